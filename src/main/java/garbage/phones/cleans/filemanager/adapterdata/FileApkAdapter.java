/*
 * Shows FragmentFileBean entries as rows with name, size and update time text, and reports a
 * tapped row to an ITypeRecycleItemClick callback. The adapter itself is the click listener for
 * every row it inflates. Each bind stores the row position in the view's tag, and onClick reads
 * that tag back and sends it with the fixed AppTools.recylceApkType value, so the receiver can
 * tell taps from this list apart from other lists.
 */
package garbage.phones.cleans.filemanager.adapterdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.ITypeRecycleItemClick;
import garbage.phones.cleans.filemanager.FragmentFileBean;
import garbage.phones.cleans.tools.AppTools;

import java.util.List;

public class FileApkAdapter extends RecyclerView.Adapter<FileApkAdapter.FileHolderView> implements View.OnClickListener{
    /**
     * The caller's list is held by reference, so getItemCount and each bind read its current
     * contents.
     */
    private final List<FragmentFileBean> mAdapterListData;
    private final ITypeRecycleItemClick mIRecycleViewClick;

    public FileApkAdapter(List<FragmentFileBean> adapterListData, ITypeRecycleItemClick iRecycleViewClick){
        mAdapterListData=adapterListData;
        mIRecycleViewClick=iRecycleViewClick;
    }

    @Override
    public void onClick(View v) {
        // A null callback is accepted; taps are then ignored.
        if(mIRecycleViewClick!=null){
            mIRecycleViewClick.recycleViewCallBackForType(AppTools.recylceApkType,(int)v.getTag());
        }
    }

    @NonNull
    @Override
    public FileHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate= LayoutInflater.from(parent.getContext()).inflate(R.layout.recycle_view_file_item,null);
        inflate.setOnClickListener(this);
        return new FileHolderView(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolderView holder, int position) {
        FragmentFileBean fragmentFileBean = mAdapterListData.get(position);
        holder.mApkNameText.setText(fragmentFileBean.fileName);
        holder.mEndSize.setText(fragmentFileBean.showFileSize);
        holder.mUpdateTime.setText(fragmentFileBean.fileUpdateTime);
        // The position at bind time is stored here and cast back to int in onClick; for example,
        // the third row carries tag 2.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mAdapterListData.size();
    }

     static class FileHolderView extends RecyclerView.ViewHolder{
        private final TextView mApkNameText;
        private final TextView mUpdateTime;
        private final TextView mEndSize;

        public FileHolderView(@NonNull View itemView) {
            super(itemView);
            mApkNameText=itemView.findViewById(R.id.apknames);
            mUpdateTime=itemView.findViewById(R.id.update_time);
            mEndSize=itemView.findViewById(R.id.end_size);
        }
    }
}
