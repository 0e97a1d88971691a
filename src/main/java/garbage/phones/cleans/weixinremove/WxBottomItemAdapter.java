/*
 * Feeds a RecyclerView from a flat list of MyFilesEntity in which each entry's fileRecycleItemType
 * picks its row: either a group header showing an update time and size text, or a content row
 * whose filePath Glide loads into an ImageView. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all key on that same field, so each position gets the holder class its bind
 * code casts to. Content rows share this adapter as their click listener. Binding stores the
 * position in the row's tag, and onClick passes it to the IRecycleItemClick callback.
 */
package garbage.phones.cleans.weixinremove;

import android.annotation.SuppressLint;
import android.content.Context;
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
import garbage.phones.cleans.tools.AppTools;

import java.util.List;
import java.util.Objects;

public class WxBottomItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Held by reference, not copied, so the caller's later edits show up here only after a notify
     * call.
     */
    private final List<MyFilesEntity> mAdapterList;
    private final LayoutInflater layoutInflater;
    /**
     * May be null, in which case row clicks are ignored.
     */
    private final IRecycleItemClick mIRecycleViewItemClick;

    /**
     * item分别显示代表的意义
     * 0:显示第一写文件大小和总文件大小的标题显示
     * 1:显示内容图片
     *
     * @param context
     * @param mItemImageVideoList
     */
    public WxBottomItemAdapter(Context context, List<MyFilesEntity> mItemImageVideoList, IRecycleItemClick recycleItemClick) {
        this.layoutInflater = LayoutInflater.from(context);
        this.mAdapterList = mItemImageVideoList;
        mIRecycleViewItemClick = recycleItemClick;
    }

    @Override
    public void onClick(View v) {
        if (mIRecycleViewItemClick != null) {
            // The tag is the Integer position written in onBindViewHolder. Only content rows carry
            // this listener and that tag.
            mIRecycleViewItemClick.recycleViewCallBack((int) v.getTag());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Header rows get no click listener, so they never reach onClick.
        if (viewType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.imagevideo_titles_item, null);
            return new ImageVideoTitleHolderView(view);
        }
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.imagevideo_content_item, null);
        // One listener serves all content rows; the row's tag tells which position was tapped.
        view.setOnClickListener(this);
        return new ImageVideoContentHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyFilesEntity mItemImageVideo = mAdapterList.get(position);
        if (mItemImageVideo.fileRecycleItemType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
            ImageVideoTitleHolderView titleHolderView = (ImageVideoTitleHolderView) holder;
            titleHolderView.mShowTimeText.setText(mItemImageVideo.showFileUpdateTime);
            titleHolderView.mEndShowFileSize.setText(mItemImageVideo.fileShowSizeText);
        } else {
            ImageVideoContentHolderView contentHolderView = (ImageVideoContentHolderView) holder;
            // The global edit flag is read on every bind, so toggling edit mode only takes effect
            // on rows that are rebound. When it is on, the icon's selected state mirrors isSelect.
            if (AppTools.FILEEDITMODLE) {
                contentHolderView.mItemStatusIcon.setVisibility(View.VISIBLE);
                contentHolderView.mItemStatusIcon.setSelected(mItemImageVideo.isSelect);
            } else {
                contentHolderView.mItemStatusIcon.setVisibility(View.GONE);
            }

            // Glide is tied to the application rather than to an activity, and it shows
            // load_image_fiales when loading the path fails. requireNonNull throws if the
            // application instance is not set.
            Glide.with(Objects.requireNonNull(MyApplication.getInstance())).load(mItemImageVideo.filePath).error(R.drawable.load_image_fiales).into(contentHolderView.mShowMainFileIcon);
            // Reset on each bind because recycled holders move between positions.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any value other than the title type yields a content row.
        return mAdapterList.get(position).fileRecycleItemType;
    }

    @Override
    public int getItemCount() {
        return mAdapterList.size();
    }

    static class ImageVideoTitleHolderView extends RecyclerView.ViewHolder {
        //显示数据更新时间
        private final TextView mShowTimeText;
        //显示这个分组的文件总大小
        private final TextView mEndShowFileSize;

        public ImageVideoTitleHolderView(View view) {
            super(view);
            mShowTimeText = view.findViewById(R.id.show_time_text);
            mEndShowFileSize = view.findViewById(R.id.end_show_size_text);
        }

    }

    static
    class ImageVideoContentHolderView extends RecyclerView.ViewHolder {
        private final ImageView mShowMainFileIcon;
        private final ImageView mItemStatusIcon;

        public ImageVideoContentHolderView(View view) {
            super(view);
            mShowMainFileIcon = view.findViewById(R.id.show_image);
            mItemStatusIcon = view.findViewById(R.id.edit_select_image);
        }
    }
}
