/*
 * Backs a RecyclerView of files grouped under headers. Each MyFilesEntity's fileRecycleItemType
 * decides whether its row is a header with update time and total size, or a file row showing
 * itemDetailText, showTowFileUpdatTime and an icon loaded from fileTypeResource. The type is read
 * from the entity both when choosing the holder and when binding, so the casts in onBindViewHolder
 * match. File rows report taps through this adapter, which reads the position tagged on the row
 * and hands it to IRecycleItemClick. The selection marker follows AppTools.FILEEDITMODLE and each
 * entity's isSelect.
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

public class WxBottomItemFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * This is the caller's own list, and positions are indexes into it, so after changing it the
     * caller must notify the adapter.
     */
    private final List<MyFilesEntity> mAdapterList;
    private final LayoutInflater layoutInflater;
    /**
     * Optional; when null, taps on file rows do nothing.
     */
    private final IRecycleItemClick mIRecycleViewItemClick;

    public WxBottomItemFileAdapter(Context context, List<MyFilesEntity> mLists, IRecycleItemClick mIRecycleViewItemClick) {
        this.mAdapterList = mLists;
        this.layoutInflater = LayoutInflater.from(context);
        this.mIRecycleViewItemClick = mIRecycleViewItemClick;
    }

    @Override
    public void onClick(View v) {
        if (mIRecycleViewItemClick != null) {
            // Only file rows have this listener, and their tag holds the Integer position from the
            // latest bind.
            mIRecycleViewItemClick.recycleViewCallBack((int) v.getTag());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Headers are created without a click listener, so tapping one reports nothing.
        if (viewType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
            @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.imagevideo_titles_item, null);
            return new ImageVideoTitleHolderView(view);
        }

        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.recycle_otehrfile_item, null);
        // A single shared listener; the tag set during binding identifies the row.
        view.setOnClickListener(this);
        return new OtherContentHolderView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyFilesEntity fileContent = mAdapterList.get(position);
        // This is the same field getItemViewType returned for this position, so the holder is the
        // class created for that type.
        if (fileContent.fileRecycleItemType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
            ImageVideoTitleHolderView titleHolderView = (ImageVideoTitleHolderView) holder;
            titleHolderView.mShowTimeText.setText(fileContent.showFileUpdateTime);
            titleHolderView.mEndShowFileSize.setText(fileContent.fileShowSizeText);
        } else {
            OtherContentHolderView contentHolderView = (OtherContentHolderView) holder;
            // Edit mode shows the marker with its selected state taken from isSelect. Otherwise
            // the marker is GONE and takes no space.
            if (AppTools.FILEEDITMODLE) {
                contentHolderView.mItemStatusIcon.setVisibility(View.VISIBLE);
                contentHolderView.mItemStatusIcon.setSelected(fileContent.isSelect);
            } else {
                contentHolderView.mItemStatusIcon.setVisibility(View.GONE);
            }
            contentHolderView.mFileNameText.setText(fileContent.itemDetailText);
            contentHolderView.mFileTwoTime.setText(fileContent.showTowFileUpdatTime);
            // fileTypeResource is passed to Glide as the icon source, and the load_image_fiales
            // drawable is shown if loading fails. The application instance is used, so loads are
            // not bound to an activity lifecycle.
            Glide.with(Objects.requireNonNull(MyApplication.getInstance())).load(fileContent.fileTypeResource).error(R.drawable.load_image_fiales).into(contentHolderView.mDefaultIcon);
            // Rewritten on each bind since holders are reused for other positions.
            holder.itemView.setTag(position);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapterList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Values other than the title type are bound as file rows.
        return mAdapterList.get(position).fileRecycleItemType;
    }

    static class ImageVideoTitleHolderView extends RecyclerView.ViewHolder {
        //显示数据更新时间
        private final TextView mShowTimeText;
        //显示这个分组的文件总大小
        private final TextView mEndShowFileSize;

        ImageVideoTitleHolderView(View view) {
            super(view);
            mShowTimeText = view.findViewById(R.id.show_time_text);
            mEndShowFileSize = view.findViewById(R.id.end_show_size_text);
        }
    }

    /**
     * Holds the file row's icon, name text, second time text and selection marker.
     */
    static class OtherContentHolderView extends RecyclerView.ViewHolder {
        private final ImageView mDefaultIcon;
        private final TextView mFileNameText;
        private final TextView mFileTwoTime;
        private final ImageView mItemStatusIcon;

        OtherContentHolderView(View view) {
            super(view);
            mDefaultIcon = view.findViewById(R.id.defviewicon);
            mFileNameText = view.findViewById(R.id.filename);
            mFileTwoTime = view.findViewById(R.id.filetwotime);
            mItemStatusIcon = view.findViewById(R.id.end_select_image);
        }
    }
}
