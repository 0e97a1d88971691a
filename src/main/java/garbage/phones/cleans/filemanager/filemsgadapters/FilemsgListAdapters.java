/*
 * Lists FileManagerInfo entries in a RecyclerView that mixes date header rows, file rows and one
 * trailing load-more footer, and forwards taps and long presses on file rows to an
 * OnItemClickListener. Each data row's view type comes from its recycleViewType. The footer sits
 * at index mListData.size(), one past the data, which is why getItemCount adds one and why
 * getItemViewType and onBindViewHolder both test that index first. loadingMore switches the
 * footer's visibility and rebinds only that row. File rows show a selection marker only while the
 * shared FileManangerUtils.FILELISTISEDIT flag is set.
 */
package garbage.phones.cleans.filemanager.filemsgadapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.filemanager.FileIconHelper;
import garbage.phones.cleans.filemanager.FileManagerInfo;
import garbage.phones.cleans.filemanager.FileManangerUtils;
import garbage.phones.cleans.tools.AppTools;

import java.util.List;

public class FilemsgListAdapters extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Held by reference, and the footer's position moves with its size, so any change to it needs
     * a notify call to keep positions in step with the shown rows.
     */
    private final List<FileManagerInfo> mListData;
    private final LayoutInflater mInflate;
    private final FileIconHelper mFileIconHelper;
    private OnItemClickListener mOnItemClickListener = null;
    private boolean isLoadingMore = false; // 是否正在加载更多

    public FilemsgListAdapters(Activity mContext, List<FileManagerInfo> listData) {
        mInflate = LayoutInflater.from(mContext);
        mListData = listData;
        // Built with the application instance rather than the passed activity; it sets each file
        // row's icon.
        mFileIconHelper = new FileIconHelper(MyApplication.getInstance());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * 上拉加载更多
     */
    public void loadingMore(boolean isLoadingMore) {
        this.isLoadingMore = isLoadingMore;
        // The footer's index equals the data size, so this rebinds just that row; with 5 entries
        // the footer is position 5 and its visibility follows the new flag.
        notifyItemChanged(mListData.size());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // 3 is reserved for the footer, so data entries must not carry recycleViewType 3. Header
        // and footer rows get no listeners, so only file rows reach onClick and onLongClick.
        if (3 == viewType) {//底部
            View inflate = mInflate.inflate(R.layout.file_def_loadings, parent, false);
            return new FootViewHolder(inflate);
        } else if (viewType == AppTools.IMAGEFILEADAPTERTITLETYPE) {//日期
            View inflate = mInflate.inflate(R.layout.imagevideo_titles_item, null);
            return new ImageVideoTitleHolderView(inflate);
        }
        View inflate = mInflate.inflate(R.layout.item_file_o_itemlayout, parent, false);
        inflate.setOnClickListener(this);
        inflate.setOnLongClickListener(this);
        return new ContentViewHolder(inflate);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        //判断是否到达底部.
        if (position == mListData.size()) {
            // The footer row stays in the list at all times; with the flag off it is hidden with
            // GONE rather than removed, so the item count does not change.
            FootViewHolder footVh = (FootViewHolder) holder;
            if (isLoadingMore) {
                footVh.rootView.setVisibility(View.VISIBLE);
            } else {
                footVh.rootView.setVisibility(View.GONE);
            }
        } else {
            FileManagerInfo fileManagerInfo = mListData.get(position);
            // The holder is chosen from the same recycleViewType that getItemViewType returned for
            // this position, so this cast matches the holder built in onCreateViewHolder.
            if (fileManagerInfo.recycleViewType == AppTools.IMAGEFILEADAPTERTITLETYPE) {
                ImageVideoTitleHolderView imageVideoTitleHolderView = ((ImageVideoTitleHolderView) holder);
                imageVideoTitleHolderView.mShowTimeText.setText(fileManagerInfo.showTitltTimeText);
                imageVideoTitleHolderView.mEndShowFileSize.setText(fileManagerInfo.fileShowSizeText);
            } else {
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                contentViewHolder.fileNmae.setText(fileManagerInfo.fileName);
                mFileIconHelper.setIcon(fileManagerInfo, contentViewHolder.dirOrFileImage);
                contentViewHolder.fileTimeOrDirSize.setText(fileManagerInfo.fileUpdateTime);
                // The flag is read at bind time, so a change shows only on rows bound afterwards.
                if (FileManangerUtils.FILELISTISEDIT) {
                    contentViewHolder.mEditImage.setVisibility(View.VISIBLE);
                    contentViewHolder.mEditImage.setSelected(fileManagerInfo.isSelected);
                } else {
                    contentViewHolder.mEditImage.setVisibility(View.GONE);
                }
                // Only file rows are tagged, and only they carry listeners, so the int cast in
                // onClick and onLongClick finds a tag.
                holder.itemView.setTag(position);
            }
        }
    }

    private void setSelectData(FileManagerInfo fileManagerInfo) {
        // Toggles the entry in place and rebinds every row, since the marker reads isSelected on
        // bind.
        fileManagerInfo.isSelected = !fileManagerInfo.isSelected;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer, so an empty list still reports a count of 1.
        return mListData.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == mListData.size()) {
            return 3;
        }
        return mListData.get(position).recycleViewType;
    }

    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onLongClick(v, (int) v.getTag());
        }
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private static class ContentViewHolder extends RecyclerView.ViewHolder {
        private final ImageView dirOrFileImage;
        private final TextView fileNmae;
        private final TextView fileTimeOrDirSize;
        private final ImageView mEditImage;

        private ContentViewHolder(View itemView) {
            super(itemView);
            dirOrFileImage = itemView.findViewById(R.id.file_or_dir_image);
            fileNmae = itemView.findViewById(R.id.file_names);
            fileTimeOrDirSize = itemView.findViewById(R.id.dir_number_or_file_time);
            mEditImage = itemView.findViewById(R.id.edit_image);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * 底部ViewHolder
     */
    public static class FootViewHolder extends RecyclerView.ViewHolder {
        /**
         * The whole inflated footer layout, whose visibility onBindViewHolder toggles.
         */
        public View rootView;

        public FootViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
        }
    }

    static class ImageVideoTitleHolderView extends RecyclerView.ViewHolder {
        private final TextView mShowTimeText;
        private final TextView mEndShowFileSize;

        public ImageVideoTitleHolderView(@NonNull View itemView) {
            super(itemView);
            mShowTimeText = itemView.findViewById(R.id.show_time_text);
            mEndShowFileSize = itemView.findViewById(R.id.end_show_size_text);
        }
    }
}
