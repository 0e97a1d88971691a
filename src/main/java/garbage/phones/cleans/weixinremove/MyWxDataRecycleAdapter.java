/*
 * Shows each category row as an icon and a label in a RecyclerView, and reports taps by adapter
 * position. The list is held by reference, so changes to it by the caller show after a notify
 * call.
 */
package garbage.phones.cleans.weixinremove;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.IRecycleItemClick;

import java.util.List;

public class MyWxDataRecycleAdapter extends RecyclerView.Adapter<MyWxDataRecycleAdapter.WeiXinHolderView>implements View.OnClickListener {

    private final IRecycleItemClick mIRecycleItemClick;
    private final List<MyFilesEntity> mAdapterList;

    public MyWxDataRecycleAdapter(List<MyFilesEntity> dataList, IRecycleItemClick recycleItemClick){
        this.mAdapterList =dataList;
        this.mIRecycleItemClick =recycleItemClick;
    }

    @Override
    public void onClick(View v) {
        if (null != mIRecycleItemClick) {
            // The tag is the position stored at bind time, so a click reports the row's last bound
            // position.
            mIRecycleItemClick.recycleViewCallBack((Integer) v.getTag());
        }
    }

    @NonNull
    @Override
    public WeiXinHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout's root layout params are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.weixin_recycle_item, null);
        view.setOnClickListener(this);
       return new WeiXinHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull WeiXinHolderView holder, int position) {
        MyFilesEntity entity= mAdapterList.get(position);
        // topIcon is a resource id, and Glide loads it bound to the application context rather
        // than to a screen.
        Glide.with(MyApplication.getInstance()).load(entity.topIcon).into(holder.mStartImage);
        holder.mStartText.setText(entity.itemDetailText);
        // The position is re-tagged on every bind, because recycled views move between positions.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mAdapterList.size();
    }

    static class WeiXinHolderView extends RecyclerView.ViewHolder{
        private final ImageView mStartImage;
        private final TextView mStartText;

        public WeiXinHolderView(@NonNull View itemView) {
            super(itemView);
            mStartImage= itemView.findViewById(R.id.start_image);
            mStartText= itemView.findViewById(R.id.show_text);
        }
    }

}
