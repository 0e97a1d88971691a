/*
 * Shows one category of chat files (images, videos, emoji, received files, or voice for any other
 * type) chosen by an int extra, and lets the user select and delete them. onCreate sets up either
 * a 4-column grid or a vertical list, then asks MyWeixDataBackTask to load the category, passing
 * itself as the IWeiXinViewBack. wxOtherFileCallBackData refills the shared mAdapterList on the UI
 * thread. The edit toggle flips the static AppTools.FILEEDITMODLE flag, and that flag decides
 * whether an item tap selects the item or opens the file. The delete button sends the collected
 * paths to the task, and deleteDataCallBack reloads the list and leaves edit mode.
 */
package garbage.phones.cleans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.allinterface.IRecycleItemClick;
import garbage.phones.cleans.filemanager.FileOpenTools;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.viewutil.MainViewUtils;
import garbage.phones.cleans.weixinremove.IWeiXinViewBack;
import garbage.phones.cleans.weixinremove.MyFilesEntity;
import garbage.phones.cleans.weixinremove.MyWeixDataBackTask;
import garbage.phones.cleans.weixinremove.WxBottomItemAdapter;
import garbage.phones.cleans.weixinremove.WxBottomItemFileAdapter;

import java.util.ArrayList;
import java.util.List;

public class WxBottomItemActivity extends Activity implements View.OnClickListener,
        IRecycleItemClick, IWeiXinViewBack{

    private TextView mLoadText;
    private RecyclerView mOtherFileRecycleView;
    /**
     * The one backing list for whichever adapter is live, and the grid's span lookup reads it too.
     * It is refilled in place with clear/addAll, so the adapters keep seeing the same list.
     */
    private List<MyFilesEntity> mAdapterList;
    private TextView mTitleEditText;
    private WxBottomItemAdapter mWxBottomItemAdapter;
    private TextView mWcDeleteBtn;
    /**
     * Paths of the items selected in edit mode. They are handed to the task on delete and emptied
     * by checkDeleteOver.
     */
    private List<String> needDoListPath;
    private MyWeixDataBackTask mTaskData;
    /**
     * AppTools category read from the intent. It is kept so the same category can be reloaded
     * after a successful delete.
     */
    private int showType;
    private WxBottomItemFileAdapter mWxBottomItemFileAdapter;
    /**
     * Created on the first delete and reused after that; deleteDataCallBack cancels it.
     */
    private ProgressDialog deleteDialog;

    /**
     * True for image, video and emoji types. It chooses which adapter is live; the other adapter
     * field stays null.
     */
    private boolean isImageOrVideoStyle =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainViewUtils.transparencyBar(this,true);
        setContentView(R.layout.wx_clean_file_layout);
        Intent mIntent = getIntent();
        if (mIntent == null){
            finish();
            return;
        }
        // The default of -1 marks an absent extra, and the screen closes.
        showType = mIntent.getIntExtra(AppTools.STARTFILEITEMKEY,-1);
        if (-1 == showType){
            finish();
            return;
        }
        mWcDeleteBtn = findViewById(R.id.wxclean_btn);
        mWcDeleteBtn.setOnClickListener(this);

        initView(showType);
        needDoListPath = new ArrayList<>();

        if (AppTools.SHOWTYPE_IMAGE == showType || AppTools.SHOWTYPE_VIDEO == showType ||  AppTools.SHOWTYPE_EMOJE == showType){
            //显示图片的样式
            isImageOrVideoStyle = true;
            initImageVideoRecycleView();
        }else {
            initOtherFileRecycleView();
        }

        // Loading starts only after the list and adapter exist, because the callback writes into
        // mAdapterList and notifies the adapter.
        mTaskData = new MyWeixDataBackTask(this);
        mTaskData.loadWxOtherFileData(showType);
    }

    /**
     * Picks the title from showType. Any value other than image, video, file or emoji gets the
     * voice title.
     */
    private void initView(int showType) {
        mOtherFileRecycleView = findViewById(R.id.otherfile_recycle);
        mLoadText = findViewById(R.id.loadtext);
        mTitleEditText = findViewById(R.id.right_edit_text);
        mTitleEditText.setOnClickListener(this);
        findViewById(R.id.left_back_view).setOnClickListener(this);
        TextView titleText = findViewById(R.id.title_text);
        if (showType == AppTools.SHOWTYPE_IMAGE){
            //微信图片
            titleText.setText("聊天图片");
        }else if (AppTools.SHOWTYPE_VIDEO == showType){
            //微信视频
            titleText.setText("聊天视频");
        }else if (AppTools.SHOWTYPE_FILE == showType){
            titleText.setText("接收的文件");
        }else if (AppTools.SHOWTYPE_EMOJE == showType){
            titleText.setText("聊天表情");
        }else {
            titleText.setText("聊天语音");
        }
    }

    /**
     * Vertical list used for received files and voice, bound to WxBottomItemFileAdapter.
     */
    private void initOtherFileRecycleView() {
        mOtherFileRecycleView = findViewById(R.id.otherfile_recycle);
        mOtherFileRecycleView.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mOtherFileRecycleView.setLayoutManager(mLayoutManager);
        mAdapterList = new ArrayList<>();
        mWxBottomItemFileAdapter = new WxBottomItemFileAdapter(this, mAdapterList, this);
        mOtherFileRecycleView.setAdapter(mWxBottomItemFileAdapter);
    }

    /**
     * Title rows take all 4 spans, so each header gets a row of its own, while content cells take
     * 1 span each. For example, a header followed by 6 images lays out as the header row, a row of
     * 4 and a row of 2.
     */
    private void initImageVideoRecycleView() {
        RecyclerView mRecyclerView = findViewById(R.id.file_item_recycleview);
        mRecyclerView.setVisibility(View.VISIBLE);
        GridLayoutManager mGridLayoutManage = new GridLayoutManager(this,4);
        mGridLayoutManage.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (mAdapterList.get(position).fileRecycleItemType == AppTools.IMAGEFILEADAPTERTITLETYPE){
                    return 4;
                }else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManage);
        // The list is assigned after the lookup is built. This works because the lookup reads the
        // field only when layout runs.
        mAdapterList = new ArrayList<>();
        mWxBottomItemAdapter = new WxBottomItemAdapter(this, mAdapterList, this);
        mRecyclerView.setAdapter(mWxBottomItemAdapter);
    }

    /**
     * Leaves edit mode. It resets the shared static flag, hides the delete button and empties the
     * selected paths and the items' marks.
     */
    private void checkDeleteOver(){
        // The flag is static, so clearing it here also changes how recycleViewCallBack treats the
        // next tap. The caller must notify the adapter to redraw.
        AppTools.FILEEDITMODLE = false;
        mTitleEditText.setText("编辑");
        mWcDeleteBtn.setVisibility(View.GONE);
        for (MyFilesEntity mFileEntity: mAdapterList){
            mFileEntity.isSelect = false;
        }
        needDoListPath.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back_view:
                finish();
                break;
            case R.id.wxclean_btn:
                // With nothing selected, the user gets a toast, and no dialog or delete runs.
                if (needDoListPath.size() == 0){
                    Toast.makeText(this,"请先选择文件",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is shown before the delete starts, because deleteDataCallBack cancels
                // it when the result comes back.
                showDeleteDialog();
                mTaskData.deleteOhterFileListForPath(needDoListPath);
                break;
            case R.id.right_edit_text:
                if (AppTools.FILEEDITMODLE){
                    checkDeleteOver();
                }else {
                    AppTools.FILEEDITMODLE = true;
                    mTitleEditText.setText("取消编辑");
                    mWcDeleteBtn.setVisibility(View.VISIBLE);
                }
                // Redraws every item so that selection marks appear or disappear with the mode.
                if (isImageOrVideoStyle){
                    mWxBottomItemAdapter.notifyDataSetChanged();
                }else {
                    mWxBottomItemFileAdapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private void showDeleteDialog(){
        if (deleteDialog == null){
            deleteDialog = new ProgressDialog(this);
            deleteDialog.setMessage(getString(R.string.delete_fileing));
        }
        deleteDialog.show();
    }

    @Override
    public void updateWxTitleDataBck(List<MyFilesEntity> myFilesEntityList, List<MyFilesEntity> childFilesList) {

    }

    @Override
    public void wxOtherFileCallBackData(List<MyFilesEntity> mList) {
        // Both branches do the same steps on different adapters. A null or empty list shows the
        // no-data text and hides the edit toggle. The adapter is updated inside runOnUiThread, so
        // the callback may arrive on any thread.
        if (isImageOrVideoStyle){
            runOnUiThread(() -> {
                if (mList != null && mList.size() > 0){
                    mAdapterList.clear();
                    mAdapterList.addAll(mList);
                    mWxBottomItemAdapter.notifyDataSetChanged();
                    mLoadText.setVisibility(View.GONE);
                    mTitleEditText.setVisibility(View.VISIBLE);
                }else {
                    mAdapterList.clear();
                    mWxBottomItemAdapter.notifyDataSetChanged();
                    mLoadText.setVisibility(View.VISIBLE);
                    mLoadText.setText("没有数据");
                    mTitleEditText.setVisibility(View.INVISIBLE);
                }
                // The delete button is hidden after every load.
                mWcDeleteBtn.setVisibility(View.GONE);
            });
        }else {
            runOnUiThread(() -> {
                if (mList != null && mList.size() > 0){
                    mAdapterList.clear();
                    mAdapterList.addAll(mList);
                    mWxBottomItemFileAdapter.notifyDataSetChanged();
                    mLoadText.setVisibility(View.GONE);
                    mTitleEditText.setVisibility(View.VISIBLE);
                }else {
                    mAdapterList.clear();
                    mWxBottomItemFileAdapter.notifyDataSetChanged();
                    mLoadText.setVisibility(View.VISIBLE);
                    mLoadText.setText("没有数据");
                    mTitleEditText.setVisibility(View.INVISIBLE);
                }
                mWcDeleteBtn.setVisibility(View.GONE);
            });
        }
    }

    @Override
    public void deleteDataCallBack(boolean isSuccess) {
        runOnUiThread(() -> {
            deleteDialog.cancel();
            if (isSuccess){
                Toast.makeText(WxBottomItemActivity.this,"删除成功",
                        Toast.LENGTH_SHORT).show();
                // On success, the same category is reloaded and edit mode is left, which clears
                // the selected paths. On failure the selection stays, so the user can retry.
                mTaskData.loadWxOtherFileData(showType);
                checkDeleteOver();
            }else {
                Toast.makeText(WxBottomItemActivity.this,"删除失败",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The flag is static and outlives this screen, so it is reset to keep the next screen out
        // of edit mode.
        AppTools.FILEEDITMODLE = false;
        super.onDestroy();
    }

    @Override
    public void cleanWeiXinTitleDataBack() {

    }

    @Override
    public void initWxAdapterBack(List<MyFilesEntity> mTitleDataList) {

    }

    @Override
    public void recycleViewCallBack(int currPosition) {
        // The position indexes mAdapterList, the same list the live adapter shows.
        MyFilesEntity mFilesEntity = mAdapterList.get(currPosition);
        if (AppTools.FILEEDITMODLE){
            // Every content entry whose path equals the tapped one is toggled, and header rows are
            // skipped. If two unselected entries share a path, both become selected and the path
            // is added twice.
            for (MyFilesEntity mFileEntity: mAdapterList){
                if (mFileEntity.fileRecycleItemType != AppTools.IMAGEFILEADAPTERCONTENTTYPE){ continue;}
                if (mFileEntity.filePath.equals(mFilesEntity.filePath)){
                    if (mFileEntity.isSelect){
                        mFileEntity.isSelect = false;
                        needDoListPath.remove(mFilesEntity.filePath);
                    }else {
                        mFileEntity.isSelect = true;
                        needDoListPath.add(mFilesEntity.filePath);
                    }
                }
            }
            if (isImageOrVideoStyle){
                mWxBottomItemAdapter.notifyDataSetChanged();
            }else {
                mWxBottomItemFileAdapter.notifyDataSetChanged();
            }
        }else {
            //文件点击事件，打开该item
            try {
                FileOpenTools.openFileForFilePath(this,mFilesEntity.filePath);
            }catch (Exception e){
                Toast.makeText(this,"打开失败",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
