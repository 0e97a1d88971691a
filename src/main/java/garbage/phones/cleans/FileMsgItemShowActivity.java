/*
 * Shows the files of one category, passed in the intent as a Serializable FileItemEntitys, and
 * lets the user select and delete them. Image, video and APK categories use a three-column grid;
 * all other categories use a vertical list. loadFileListData asks FileManagerCallBack to scan the
 * category's URI. The results come back through the IFileManagerCallBack methods, which move to
 * the UI thread before they touch the views or mFileManagerInfoList. Paging is driven by the
 * recycler's bottom callback and guarded by hasNextPage and isReshIng. Selected items collect in
 * needDoListPath, go to FileManagerCallBack from onDelete after a confirm dialog, and
 * deleteDataCallBack reloads the list and leaves edit mode on success.
 */
package garbage.phones.cleans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garbage.phones.cleans.filemanager.FileItemEntitys;
import garbage.phones.cleans.filemanager.FileManagerCallBack;
import garbage.phones.cleans.filemanager.FileManagerInfo;
import garbage.phones.cleans.filemanager.FileManangerUtils;
import garbage.phones.cleans.filemanager.FileOpenTools;
import garbage.phones.cleans.filemanager.FragmentFileBean;
import garbage.phones.cleans.filemanager.IFileManagerCallBack;
import garbage.phones.cleans.filemanager.filemsgadapters.FilemsgListAdapters;
import garbage.phones.cleans.filemanager.filemsgadapters.FilemsgPictureAdapters;
import garbage.phones.cleans.mydialogs.DeleteDialogView;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.viewutil.MainViewUtils;
import garbage.phones.cleans.widgetview.FileItemRecycleView;

import java.util.ArrayList;
import java.util.List;

public class FileMsgItemShowActivity extends Activity implements IFileManagerCallBack, DeleteDialogView.DeleteBack, View.OnClickListener {
    private TextView                 mTitleTextView;
    private ProgressBar              mProgressBar;
    private TextView                 mLoadingText;
    /**
     * Category being shown; it stays null when the intent has no usable extra, and the activity
     * then finishes.
     */
    private FileItemEntitys          mFileItemEntity;
    private FileItemRecycleView      mRecyclerView;
    private SwipeRefreshLayout       mSwipeRefreshLayout;
    private View                     mEmptyView;
    private FilemsgListAdapters      mFilemsgListAdapters;
    /**
     * Backing list that both adapters hold by reference; once created it is only cleared and
     * refilled in place, so an adapter sees changes after notifyDataSetChanged.
     */
    private List<FileManagerInfo>    mFileManagerInfoList;
    private View                     mLoadingView;
    private TextView                 mWcDeleteBtn;
    private FileManagerCallBack      mBackTask;
    private TextView                 mRightEditBtn;
    /**
     * Items chosen for deletion, in the order they were tapped; checkTitleViewStatus empties it
     * whenever edit mode ends.
     */
    private List<FileManagerInfo>    needDoListPath;
    private DeleteDialogView         mDeleteDialog;
    private ProgressDialog           deleteDialog;
    /**
     * Grid adapter; it stays null until the grid is first built and is used only while
     * isLoadImageAndVideoAdapter is true.
     */
    private FilemsgPictureAdapters   mClassRecycleAdapter = null;
    /**
     * Becomes true after any page returns files and false after an empty page, so paging goes on
     * until a page comes back empty.
     */
    private boolean                  hasNextPage;
    /**
     * Set while a load-more request is pending so that repeated bottom callbacks don't stack
     * requests; both result callbacks clear it.
     */
    private boolean                  isReshIng;
    /**
     * Set in initIntentData; it also decides which of the two adapters every later call updates.
     */
    private boolean                  isLoadImageAndVideoAdapter;//是否加载图片和视频的菜单

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewUtils.transparencyBar(this, true);
        setContentView(R.layout.activity_file_item_show_layout);
        this.isReshIng = false;
        this.isLoadImageAndVideoAdapter = false;
        // The order matters: views must exist before initIntentData sets the title, and mBackTask
        // must exist before loadFileListData uses it.
        initView();
        initData();
        initIntent();
        // Without a category to show the activity is already finishing.
        if (mFileItemEntity == null) {
            return;
        }
        if (isLoadImageAndVideoAdapter) {
            initVideoAndImageRecycleView();
        } else {
            initOtherFileRecycleView();
        }
        // A first load shows the spinner overlay; fileScannerClassManagerListCallBack fills the
        // list later.
        loadFileListData(true, false);
        setListeners();
    }

    private void initView() {
        mTitleTextView = findViewById(R.id.filetitle);
        mRightEditBtn = findViewById(R.id.right_edit_text);
        mSwipeRefreshLayout = findViewById(R.id.layout_swipe_refresh);
        mLoadingView = findViewById(R.id.load_views);
        mProgressBar = mLoadingView.findViewById(R.id.load_icon);
        mLoadingText = mLoadingView.findViewById(R.id.loadtext);
        mEmptyView = mLoadingView.findViewById(R.id.empty_view);
        mRecyclerView = findViewById(R.id.item_recycleivews);
        findViewById(R.id.left_back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileMsgItemShowActivity.this.finish();
            }
        });
        // FILELISTISEDIT is a static flag in FileManangerUtils, so edit mode is shared across
        // instances. It is reset in onDestroy and checkTitleViewStatus, which onNewIntent calls.
        mRightEditBtn.setOnClickListener(view -> {
            if (FileManangerUtils.FILELISTISEDIT) {
                checkTitleViewStatus();
            } else {
                FileManangerUtils.FILELISTISEDIT = true;
                mRightEditBtn.setText("取消编辑");
                mWcDeleteBtn.setVisibility(View.VISIBLE);
            }
            // Redraws whichever adapter is current so its rows can show or hide their selection
            // state.
            if (isLoadImageAndVideoAdapter) {
                mClassRecycleAdapter.notifyDataSetChanged();
            } else {
                mFilemsgListAdapters.notifyDataSetChanged();
            }
        });
        // The delete button is found after the edit listener is set; this works because the
        // listener reads it only when clicked.
        mWcDeleteBtn = findViewById(R.id.bottom_clean_btn);
        mWcDeleteBtn.setOnClickListener(this);
    }

    /**
     * Leaves edit mode and drops every pending selection, with the items' isSelected flags.
     */
    private void checkTitleViewStatus() {
        FileManangerUtils.FILELISTISEDIT = false;
        mRightEditBtn.setText("编辑");
        mWcDeleteBtn.setVisibility(View.GONE);
        for (FileManagerInfo item : mFileManagerInfoList) {
            item.isSelected = false;
        }
        needDoListPath.clear();
    }

    private void initData() {
        needDoListPath = new ArrayList<>();
        // Hands this activity to the scanner, so scan and delete results arrive through the
        // overridden callback methods below.
        mBackTask = new FileManagerCallBack(FileMsgItemShowActivity.this);
    }

    private void initIntent() {
        Intent intent = getIntent();
        // A null intent shows a toast and finishes; onCreate then stops because mFileItemEntity is
        // still null.
        if (intent == null) {
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initIntentData(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest category.
        setIntent(intent);
        // Edit mode and selections from the previous category are dropped before the new one is
        // read.
        checkTitleViewStatus();
        initIntentData(intent);
        // The new category may need the other adapter, and its files replace the old ones.
        if (mFileItemEntity == null) {
            return;
        }
        if (isLoadImageAndVideoAdapter) {
            initVideoAndImageRecycleView();
        } else {
            initOtherFileRecycleView();
        }
        loadFileListData(true, false);
    }

    private void initIntentData(Intent intent) {
        mFileItemEntity = (FileItemEntitys) intent.getSerializableExtra("show_item_file");
        if (mFileItemEntity == null) {
            Toast.makeText(this, "没有数据", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        int fileStyleType = mFileItemEntity.fileStyleType;
        // Image, video and APK types choose the grid; every other type chooses the list.
        isLoadImageAndVideoAdapter = AppTools.SHOWTYPE_IMAGE == fileStyleType || AppTools.SHOWTYPE_VIDEO == fileStyleType || AppTools.SHOWTYPE_APK == fileStyleType;
        mTitleTextView.setText(mFileItemEntity.dirFileName);
    }

    private void loadFileListData(boolean isFirstLoad, boolean isLoadMoreData) {
        // Only a first load resets the overlay to its spinner; refresh and load-more keep the
        // current rows on screen.
        if (isFirstLoad) {
            mLoadingView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
            mLoadingText.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        // isLoadMoreData goes through to the scanner and comes back in the callback, where it
        // decides whether the results replace or extend the list.
        mBackTask.scannerFileClassMsgForUri(Uri.parse(mFileItemEntity.fileIntentForUri), mFileItemEntity.fileStyleType, isLoadMoreData);
    }

    public void setListeners() {
        mSwipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // A pull refresh reloads from the start without the overlay, so its results replace
            // the list.
            mSwipeRefreshLayout.setRefreshing(true);
            loadFileListData(false, false);
        });

    }

    private void initOtherFileRecycleView() {
        // Clears the shared list before the new adapter is attached, so rows from a previous
        // category don't show.
        initListData();
        mFilemsgListAdapters = new FilemsgListAdapters(FileMsgItemShowActivity.this, mFileManagerInfoList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(FileMsgItemShowActivity.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mFilemsgListAdapters);
        // At the bottom of the list, the next page is fetched only when the last page had files
        // and no load-more is pending; the adapter shows its loading footer meanwhile.
        mRecyclerView.setOnBottomCallback(() -> {
            if (hasNextPage && !isReshIng) {
                mFilemsgListAdapters.loadingMore(true);
                isReshIng = true;
                loadFileListData(false, true);
            }
        });
        mFilemsgListAdapters.setOnItemClickListener(new FilemsgListAdapters.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Any exception here, such as one from a position outside the list, is swallowed,
                // so the click does nothing.
                try {
                    // In edit mode a tap toggles selection instead of opening the file.
                    if (FileManangerUtils.FILELISTISEDIT) {
                        refReshAdpaterListData(mFileManagerInfoList.get(position));
                        mFilemsgListAdapters.notifyDataSetChanged();
                    } else {
                        try {
                            FileOpenTools.openFileForFilePath(FileMsgItemShowActivity.this, mFileManagerInfoList.get(position).filePath);
                        } catch (Exception e) {
                            Toast.makeText(MyApplication.getInstance(), "打开文件失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });

    }


    private void initListData() {
        if (mFileManagerInfoList == null) {
            mFileManagerInfoList = new ArrayList<>();
        } else {
            mFileManagerInfoList.clear();
        }
        mRecyclerView.setHasFixedSize(true);
    }

    private void initVideoAndImageRecycleView() {
        initListData();
        // Three spans per row: each content cell takes one span, so three thumbnails share a row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FileMsgItemShowActivity.this, 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading footer and row types 0 and 3 take the full width
                if (mFileManagerInfoList.size() == position) {
                    // The footer sits at index size, just after the last item; for example, with
                    // 10 items, position 10 returns 3 and fills the row.
                    return 3;
                }
                FileManagerInfo entity = mFileManagerInfoList.get(position);
                return (entity.recycleViewType == AppTools.IMAGEFILEADAPTERTITLETYPE || 3 == entity.recycleViewType) ? 3 : 1;
            }
        });
        mClassRecycleAdapter = new FilemsgPictureAdapters(FileMsgItemShowActivity.this, mFileManagerInfoList);
        mRecyclerView.setAdapter(mClassRecycleAdapter);
        mRecyclerView.setOnBottomCallback(() -> {
            if (hasNextPage && !isReshIng) {
                mClassRecycleAdapter.loadingMore(true);
                isReshIng = true;
                loadFileListData(false, true);
            }
        });
        mClassRecycleAdapter.setOnItemClickListener(new FilemsgPictureAdapters.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    if (FileManangerUtils.FILELISTISEDIT) {
                        refReshAdpaterListData(mFileManagerInfoList.get(position));
                        mClassRecycleAdapter.notifyDataSetChanged();
                    } else {
                        try {
                            FileOpenTools.openFileForFilePath(FileMsgItemShowActivity.this, mFileManagerInfoList.get(position).filePath);
                        } catch (Exception e) {
                            Toast.makeText(MyApplication.getInstance(), "打开文件失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

    }


    /**
     * Finds the tapped item by filePath among rows of the content type only, so title rows are
     * never selected, and flips its isSelected flag. The tapped msg object is what enters or
     * leaves needDoListPath. For example, tapping an unselected photo marks it and appends it;
     * tapping it again clears the flag and removes it.
     */
    private void refReshAdpaterListData(FileManagerInfo msg) {
        for (FileManagerInfo item : mFileManagerInfoList) {
            if (AppTools.IMAGEFILEADAPTERCONTENTTYPE != item.recycleViewType) {
                continue;
            }
            if (item.filePath.equals(msg.filePath)) {
                if (item.isSelected) {
                    item.isSelected = false;
                    needDoListPath.remove(msg);
                } else {
                    item.isSelected = true;
                    needDoListPath.add(msg);
                }
            }
        }
    }

    @Override
    public void fileScannerClassManagerListCallBack(final List<FileManagerInfo> list, final boolean isLoadMoreData) {
        // An empty or null page is handled as a failure: on a first load it shows the empty view,
        // and on a load-more it ends paging.
        if (list == null || list.size() <= 0) {
            loadFileClassMessageFail(isLoadMoreData);
            return;
        }
        // The list and the views are changed here, so the whole update runs on the UI thread.
        runOnUiThread(() -> {
            mRightEditBtn.setVisibility(View.VISIBLE);
            isReshIng = false;
            // Any non-empty page assumes more may follow; paging stops only when a later page
            // comes back empty.
            hasNextPage = true;
            if (isLoadImageAndVideoAdapter) {
                mClassRecycleAdapter.loadingMore(false);
            } else {
                mFilemsgListAdapters.loadingMore(false);
            }
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.VISIBLE);
            mLoadingView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
            mLoadingText.setVisibility(View.GONE);
            // A first load or refresh replaces the list and a load-more appends to it; for
            // example, 20 shown items plus a 20-item page gives 40.
            if (!isLoadMoreData) {
                mFileManagerInfoList.clear();
            }
            mFileManagerInfoList.addAll(list);
            if (isLoadImageAndVideoAdapter) {
                mClassRecycleAdapter.notifyDataSetChanged();
            } else {
                mFilemsgListAdapters.notifyDataSetChanged();
            }
        });
    }

    /**
     * Setting hasNextPage to false stops the bottom callback from asking for more.
     */
    public void loadFileClassMessageFail(boolean isLoadMore) {
        runOnUiThread(() -> {
            hasNextPage = false;
            isReshIng = false;
            if (!isLoadMore) {
                mSwipeRefreshLayout.setRefreshing(false);
                mRecyclerView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.VISIBLE);
                mRightEditBtn.setVisibility(View.GONE);
            } else {
                if (isLoadImageAndVideoAdapter) {
                    mClassRecycleAdapter.loadingMore(false);
                } else {
                    mFilemsgListAdapters.loadingMore(false);
                }
            }
        });
    }

    @Override
    public void fileScannerRecylcleListDataCallBack(int imageCount, int videoCount, int audioCount, List<FragmentFileBean> imageList, List<FragmentFileBean> videoList, List<FragmentFileBean> audioList) {

    }

    @Override
    public void deleteDataCallBack(boolean isSuccess) {
        // On success the list reloads from its first page and checkTitleViewStatus clears edit
        // mode and the selection.
        runOnUiThread(() -> {
            deleteDialog.cancel();
            if (isSuccess) {
                Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                loadFileListData(true, false);
                checkTitleViewStatus();
            } else {
                Toast.makeText(this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the shared static flag so the next screen opens outside edit mode.
            FileManangerUtils.FILELISTISEDIT = false;
            if (mBackTask != null) {
                mBackTask = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottom_clean_btn) {
            // A delete needs at least one selected item.
            if (needDoListPath.size() == 0) {
                Toast.makeText(this, "请先选择文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The confirm dialog is built once and reused; when the user confirms, it calls back
            // into onDelete here.
            if (mDeleteDialog == null) {
                mDeleteDialog = new DeleteDialogView(FileMsgItemShowActivity.this, this);
            }
            mDeleteDialog.show();
        }
    }

    @Override
    public void onDelete() {
        // The progress dialog is reused across deletes, and deleteDataCallBack cancels it.
        if (deleteDialog == null) {
            deleteDialog = new ProgressDialog(this);
            deleteDialog.setMessage(getString(R.string.delete_fileing));
        }
        deleteDialog.show();
        // Passes the live selection list; it is emptied only after a successful delete, through
        // checkTitleViewStatus.
        mBackTask.onDeleteSelectDataForFilePathList(needDoListPath);
    }
}
