/*
 * Shows image or video FragmentFileBean entries as thumbnails loaded from their file paths, and
 * reports taps to an ITypeRecycleItemClick callback. The caller passes a type value at
 * construction, and every click reports that value along with the position. This lets one adapter
 * class back several lists while the receiver can still tell them apart. Binding writes the
 * position into each row's tag, and onClick reads it back; the adapter itself is the listener for
 * every inflated row.
 */
package garbage.phones.cleans.filemanager.adapterdata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.ITypeRecycleItemClick;
import garbage.phones.cleans.filemanager.FragmentFileBean;

import java.util.List;

public class FileImageVideoAdapter extends RecyclerView.Adapter<FileImageVideoAdapter.FileHolderView> implements View.OnClickListener {
    private final List<FragmentFileBean> mAdapterListData;
    private final ITypeRecycleItemClick mIRecycleViewClick;
    /**
     * Fixed for the adapter's life and passed unchanged to the callback on each tap.
     */
    private final int mRecylceType;

    public FileImageVideoAdapter(int recycleType, List<FragmentFileBean> adapterListData, ITypeRecycleItemClick iRecycleViewClick) {
        mRecylceType = recycleType;
        mAdapterListData = adapterListData;
        mIRecycleViewClick = iRecycleViewClick;
    }

    @Override
    public void onClick(View v) {
        if (mIRecycleViewClick != null) {
            mIRecycleViewClick.recycleViewCallBackForType(mRecylceType, (int) v.getTag());
        }
    }

    @NonNull
    @Override
    public FileHolderView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleview_file_imageview_item, null);
        inflate.setOnClickListener(this);
        return new FileHolderView(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull FileHolderView holder, int position) {
        FragmentFileBean fragmentFileBean = mAdapterListData.get(position);
        // Loading goes through the application instance, so Glide ties the request to the
        // application's lifecycle rather than to a screen. The same drawable shows while loading
        // and on failure. The image is center-cropped first and then its corners are rounded with
        // a 20 pixel radius, so the rounding applies to the cropped bitmap.
        Glide.with(MyApplication.getInstance()).load(fragmentFileBean.filePath)
                .placeholder(R.drawable.image_load_bg).error(R.drawable.image_load_bg).apply(new RequestOptions().transforms(new CenterCrop(), new RoundedCorners(20))).into(holder.mShowImage);
        // Read back in onClick as the tapped position.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mAdapterListData.size();
    }

    static class FileHolderView extends RecyclerView.ViewHolder {
        private final ImageView mShowImage;

        public FileHolderView(@NonNull View itemView) {
            super(itemView);
            mShowImage = itemView.findViewById(R.id.showimage);
        }
    }
}
