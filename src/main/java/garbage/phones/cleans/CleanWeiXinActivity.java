/*
 * Shows a cleaning screen whose content comes from a background scan run by MyWeixDataBackTask,
 * with five fixed category rows plus a list of other file groups. onCreate builds the views and
 * starts the scan, and the task answers through the IWeiXinViewBack callbacks.
 * updateWxTitleDataBck fills the adapter list and stores noModList, whose positions 0 to 4 back
 * the five rows. Tapping a row toggles its check image and its entry in needRemoveList together,
 * and the selected total is recomputed. The clean button sends the selection to the task, and
 * cleanWeiXinTitleDataBack resets the selection and starts a new scan.
 */
package garbage.phones.cleans;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import garbage.phones.cleans.allinterface.IRecycleItemClick;
import garbage.phones.cleans.mainviewbase.BaseActivity;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.weixinremove.IWeiXinViewBack;
import garbage.phones.cleans.weixinremove.MyFilesEntity;
import garbage.phones.cleans.weixinremove.MyWeixDataBackTask;
import garbage.phones.cleans.weixinremove.MyWxDataRecycleAdapter;
import garbage.phones.cleans.widgetview.ShowAllRecycleView;

import java.util.ArrayList;
import java.util.List;

public class CleanWeiXinActivity extends BaseActivity implements View.OnClickListener , IWeiXinViewBack, IRecycleItemClick {
    /**
     * List owned by the adapter; it is cleared and refilled in place so the reference the adapter
     * holds stays valid.
     */
    private List<MyFilesEntity> mAdapterList;
    /**
     * Entities currently ticked; each entry corresponds to one selected check image, and the list
     * is what the clean button sends to the task.
     */
    private List<MyFilesEntity> needRemoveList;
    /**
     * Null until the first scan result arrives; afterwards index 0 is the no_use_wx row, 1 the
     * frgment_item_wx row, 2 wxthreeview, 3 wxviews and 4 qqcleanview.
     */
    private List<MyFilesEntity> noModList;
    /**
     * True from the moment a clean is requested until cleanWeiXinTitleDataBack runs, so a second
     * request is refused meanwhile.
     */
    private boolean isCleanTitleIng = false;
    private MyWeixDataBackTask mMyWeixDataBackTask;
    private View mTitleCleanView;
    private ImageView mTitleUpDown;
    private TextView mOneAllText;
    private TextView mCleanBtnText;
    private TextView mMainTitleSizeText;
    private View mTopClickView;
    private ImageView mTopclickImage;
    private ShowAllRecycleView mEndRecycleView;
    private MyWxDataRecycleAdapter mMyWxDataRecycleAdapter;
    private View mNoUseFileView;
    private TextView mEndNoUseText;
    private ImageView mEndNoUseImage;
    private View mFriendView;
    private TextView mEndFriendText;
    private ImageView mEndFriendImage;
    private View mCacheLView;
    private TextView mEndLjiText;
    private ImageView mEndLjImage;
    private View mUpdateCView;
    private TextView mEndUpdateText;
    private ImageView mEndUpdateImage;
    private View mQqCacheView;
    private TextView mEndQqText;
    private ImageView mEndQqImage;
    /**
     * Built once and reused for every list tap; only its position extra changes between launches.
     */
    private Intent mWeDetailIntent;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_clean_layout);
        mWeDetailIntent = new Intent(this, WxBottomItemActivity.class);
        findViewById(R.id.wx_exit).setOnClickListener(this);
        // Created before any listener can fire, since both click handling and the total display
        // read it.
        needRemoveList = new ArrayList<>();
        initView();
        initRecycleView();
        // The task gets this activity as its callback target, and the scan starts right away, so
        // results can arrive before any user input.
        mMyWeixDataBackTask = new MyWeixDataBackTask(this);
        mMyWeixDataBackTask.WeiXinNoWorryCleanData();


    }

    private void initView(){
        mTitleUpDown = findViewById(R.id.up_down);
        mTitleCleanView = findViewById(R.id.fx_clean_wx);
        mOneAllText = findViewById(R.id.one_all_txt);
        mCleanBtnText = findViewById(R.id.title_clean);
        mCleanBtnText.setOnClickListener(this);
        mMainTitleSizeText = findViewById(R.id.wx_file_has_size);

        mTopClickView = findViewById(R.id.one_click_clean);
        mTopClickView.setOnClickListener(this);
        mTopclickImage = findViewById(R.id.wx_right_select);
        mEndRecycleView = findViewById(R.id.recyclview);

        mNoUseFileView = findViewById(R.id.no_use_wx);
        mNoUseFileView.setOnClickListener(this);
        mFriendView = findViewById(R.id.frgment_item_wx);
        mFriendView.setOnClickListener(this);
        mCacheLView = findViewById(R.id.wxthreeview);
        mCacheLView.setOnClickListener(this);
        mUpdateCView = findViewById(R.id.wxviews);
        mUpdateCView.setOnClickListener(this);
        mQqCacheView = findViewById(R.id.qqcleanview);
        mQqCacheView.setOnClickListener(this);

        mEndNoUseText = findViewById(R.id.nofile_size_text);
        mEndFriendText = findViewById(R.id.friend_size_text);
        mEndLjiText = findViewById(R.id.cache_laji_size_text);
        mEndUpdateText = findViewById(R.id.update_file_size_text);
        mEndQqText = findViewById(R.id.qqfilesize);
        mEndNoUseImage = findViewById(R.id.nofilecheck);
        mEndFriendImage = findViewById(R.id.friendcheck);
        mEndLjImage = findViewById(R.id.cache_lajicheck);
        mEndUpdateImage = findViewById(R.id.update_file_lajicheck);
        mEndQqImage = findViewById(R.id.qqfiledata);
    }

    /**
     * The adapter keeps a reference to mAdapterList, which is why later updates mutate that list
     * instead of replacing it.
     */
    private void initRecycleView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mEndRecycleView.setLayoutManager(linearLayoutManager);
        mAdapterList = new ArrayList<>();
        mMyWxDataRecycleAdapter = new MyWxDataRecycleAdapter(mAdapterList, this);
        mEndRecycleView.setAdapter(mMyWxDataRecycleAdapter);
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
        if(clickId == R.id.wx_exit){
            finish();
        }else if(clickId == R.id.title_clean){
            // An empty selection is rejected before the busy check, so this message wins even
            // while a clean is running.
            if(needRemoveList.size() == 0){
                Toast.makeText(this, "请先选择需要清理的数据", Toast.LENGTH_SHORT).show();
                return;
            }
            if(isCleanTitleIng){
                Toast.makeText(this, "正在清理，请稍后", Toast.LENGTH_SHORT).show();
                return;
            }
            // The flag is set before the task call, so repeated taps get the wait message until
            // the completion callback clears it.
            isCleanTitleIng = true;
            mMyWeixDataBackTask.beginCleanWeXtitleData(needRemoveList);
        }else if(clickId == R.id.one_click_clean){
            // Toggles the category panel open or closed and swaps the arrow icon to match.
            if(View.GONE ==  mTitleCleanView.getVisibility()){
                mTitleCleanView.setVisibility(View.VISIBLE);
                mTitleUpDown.setImageResource(R.mipmap.app_donws_icons);
            }else{
                mTitleCleanView.setVisibility(View.GONE);
                mTitleUpDown.setImageResource(R.mipmap.weixn_title_down);
            }
        }else if(null == noModList){
            // The rows below can be ticked only once the first scan has reported them.
            return;
        }else if(clickId == R.id.no_use_wx){
            // Each of the five rows reads its fixed index in noModList; a row whose entity has
            // fileSize 0 cannot be ticked and only shows a message.
            MyFilesEntity filesEntity = noModList.get(0);
            if(0 == filesEntity.fileSize){
                Toast.makeText(this, R.string.wx_no_clean_data, Toast.LENGTH_SHORT).show();
                return;
            }
            checkWxCleanImageStatus(filesEntity,0);
        }else if(clickId == R.id.frgment_item_wx){
            MyFilesEntity filesEntity = noModList.get(1);
            if(0 == filesEntity.fileSize){
                Toast.makeText(this, R.string.wx_no_clean_data, Toast.LENGTH_SHORT).show();
                return;
            }
            checkWxCleanImageStatus(filesEntity,1);
        }else if(clickId == R.id.wxthreeview){
            MyFilesEntity filesEntity = noModList.get(2);
            if(0 == filesEntity.fileSize){
                Toast.makeText(this, R.string.wx_no_clean_data, Toast.LENGTH_SHORT).show();
                return;
            }
            checkWxCleanImageStatus(filesEntity,2);
        }else if(clickId == R.id.wxviews){
            MyFilesEntity filesEntity = noModList.get(3);
            if(0 == filesEntity.fileSize){
                Toast.makeText(this, R.string.wx_no_clean_data, Toast.LENGTH_SHORT).show();
                return;
            }
            checkWxCleanImageStatus(filesEntity,3);
        }else if(clickId == R.id.qqcleanview){
            MyFilesEntity filesEntity = noModList.get(4);
            if(0 == filesEntity.fileSize){
                Toast.makeText(this, R.string.wx_no_clean_data, Toast.LENGTH_SHORT).show();
                return;
            }
            checkWxCleanImageStatus(filesEntity,4);
        }
    }

    /**
     * The check image's selected state decides whether to add or remove the entity, so the image
     * and needRemoveList flip together. For example, tapping row 0 whose entity holds 2048 bytes
     * selects the image and adds it; tapping again deselects it and removes it. An unknown wxType
     * changes nothing but still refreshes the totals.
     */
    private void checkWxCleanImageStatus(MyFilesEntity entity, int wxType){
        if(null == entity){
            return;
        }
        try{
            switch (wxType){
                case 0:
                    if(!mEndNoUseImage.isSelected()){
                        mEndNoUseImage.setSelected(true);
                        needRemoveList.add(entity);
                    }else{
                        mEndNoUseImage.setSelected(false);
                        needRemoveList.remove(entity);
                    }
                    break;
                case 1:
                    if(!mEndFriendImage.isSelected()){
                        mEndFriendImage.setSelected(true);
                        needRemoveList.add(entity);
                    }else{
                        mEndFriendImage.setSelected(false);
                        needRemoveList.remove(entity);
                    }
                    break;
                case 2:
                    if(!mEndLjImage.isSelected()){
                        mEndLjImage.setSelected(true);
                        needRemoveList.add(entity);
                    }else{
                        mEndLjImage.setSelected(false);
                        needRemoveList.remove(entity);
                    }
                    break;
                case 3:
                    if(!mEndUpdateImage.isSelected()){
                        mEndUpdateImage.setSelected(true);
                        needRemoveList.add(entity);
                    }else{
                        mEndUpdateImage.setSelected(false);
                        needRemoveList.remove(entity);
                    }
                    break;
                case 4:
                    if(!mEndQqImage.isSelected()){
                        mEndQqImage.setSelected(true);
                        needRemoveList.add(entity);
                    }else{
                        mEndQqImage.setSelected(false);
                        needRemoveList.remove(entity);
                    }
                    break;
            }
            // Totals are recomputed after every toggle, so the labels always reflect
            // needRemoveList.
            updateCenterCleanShowView();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Sums fileSize over the selection and formats it with AppTools.appByteForStringData into
     * three labels; for entities of 1024 and 2048 bytes, the formatter receives 3072. With nothing
     * selected, fixed zero texts are shown.
     */
    private void updateCenterCleanShowView(){
        if(needRemoveList.size() > 0){
            long hasAll = 0;
            for (MyFilesEntity e : needRemoveList){
                hasAll += e.fileSize;
            }
            String sizeShow = AppTools.appByteForStringData(hasAll);
            mOneAllText.setText("已选:" + sizeShow);
            mCleanBtnText.setText("立刻清理 ("+ sizeShow+")");
            mMainTitleSizeText.setText(sizeShow);
        }else{
            mOneAllText.setText("已选:0B");
            mCleanBtnText.setText("未选择清理内容");
            mMainTitleSizeText.setText("0B");
        }
    }

    @Override
    public void initWxAdapterBack(List<MyFilesEntity> mAdapterData) {}

    @Override
    public void wxOtherFileCallBackData(List<MyFilesEntity> fileEntityList) {}

    /**
     * Applies a scan result on the UI thread: it replaces the adapter content, stores the category
     * list and writes the five size labels.
     */
    @Override
    public void updateWxTitleDataBck(List<MyFilesEntity> noModList, List<MyFilesEntity> mAdapterData) {
        runOnUiThread(() -> {
            try{
                mAdapterList.clear();
                mAdapterList.addAll(mAdapterData);
                mMyWxDataRecycleAdapter.notifyDataSetChanged();
                // Stored before the labels are written, so the rows become clickable even if a
                // later label update throws.
                CleanWeiXinActivity.this.noModList = noModList;
                mEndNoUseText.setText(noModList.get(0).fileShowSizeText);
                mEndFriendText.setText(noModList.get(1).fileShowSizeText);
                mEndLjiText.setText(noModList.get(2).fileShowSizeText);
                mEndUpdateText.setText(noModList.get(3).fileShowSizeText);
                mEndQqText.setText(noModList.get(4).fileShowSizeText);
            }catch (Exception e){}
        });
    }

    @Override
    public void cleanWeiXinTitleDataBack() {
        // Runs after deletion finishes; needRemoveList is cleared before the totals refresh so the
        // labels show zero, and the check images are then deselected to match.
        runOnUiThread(() -> {
            isCleanTitleIng = false;
            Toast.makeText(CleanWeiXinActivity.this, "清理完成", Toast.LENGTH_SHORT).show();
            needRemoveList.clear();
            // A fresh scan reloads the sizes; its result returns through updateWxTitleDataBck.
            mMyWeixDataBackTask.WeiXinNoWorryCleanData();
            updateCenterCleanShowView();
            mEndNoUseImage.setSelected(false);
            mEndFriendImage.setSelected(false);
            mEndLjImage.setSelected(false);
            mEndUpdateImage.setSelected(false);
            mEndQqImage.setSelected(false);
        });
    }

    @Override
    protected void onDestroy() {
        // The task is released and nulled before super.onDestroy, and the null check keeps a
        // repeated call harmless.
        if(null != mMyWeixDataBackTask){
            mMyWeixDataBackTask.destroyWeixData();
            mMyWeixDataBackTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void deleteDataCallBack(boolean isDelete) {

    }

    @Override
    public void recycleViewCallBack(int currPosition) {
        // Opens WxBottomItemActivity with the tapped list position stored under
        // AppTools.STARTFILEITEMKEY.
        mWeDetailIntent.putExtra(AppTools.STARTFILEITEMKEY,currPosition);
        startActivity(mWeDetailIntent);
    }
}
