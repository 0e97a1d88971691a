/*
 * Fills three preview lists (images, videos and the audio section) from scan results that
 * FileManagerCallBack reports, and opens FileMsgItemShowActivity for a chosen category. Scanning
 * starts in onViewCreated when storage write permission is held. Without it, the fragment sets
 * resumeLoadData and MainActivity.isLoadFragmentData and turns the default text into a permission
 * prompt, so the next onResume checks again and scans. The result callback refills the lists the
 * adapters were built with, in place, and notifies the adapters on the Handler thread. Category
 * taps all reuse one FileItemEntitys and one Intent, overwriting their fields before each launch.
 */
package garbage.phones.cleans.mainfragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import garbage.phones.cleans.FileMsgItemShowActivity;
import garbage.phones.cleans.MainActivity;
import garbage.phones.cleans.R;
import garbage.phones.cleans.allinterface.ITypeRecycleItemClick;
import garbage.phones.cleans.filemanager.FileItemEntitys;
import garbage.phones.cleans.filemanager.FileManagerCallBack;
import garbage.phones.cleans.filemanager.FileManagerInfo;
import garbage.phones.cleans.filemanager.FileOpenTools;
import garbage.phones.cleans.filemanager.FragmentFileBean;
import garbage.phones.cleans.filemanager.IFileManagerCallBack;
import garbage.phones.cleans.filemanager.adapterdata.FileApkAdapter;
import garbage.phones.cleans.filemanager.adapterdata.FileImageVideoAdapter;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.PermissTools;
import garbage.phones.cleans.widgetview.ShowAllRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows image, video and audio previews in three lists and opens a category screen when a title or
 * section is tapped. Scan results arrive through IFileManagerCallBack.
 */
public class FileManagerFragment extends Fragment implements View.OnClickListener, ITypeRecycleItemClick, IFileManagerCallBack {
    private View mRootView;
    private TextView mDefaulText;
    private TextView mXcSize, mVideoSize, mAudioSize;
    private ShowAllRecycleView mImageRecycleView, mVideoRecycleView, mAudioRecycleView;
    private Handler mHandler;
    /**
     * These list objects are passed to the adapters in onCreate and are never reassigned.
     * fileScannerRecylcleListDataCallBack only clears and refills them, so the adapters and
     * recycleViewCallBackForType always index the same instances.
     */
    private List<FragmentFileBean> imageResultList, vidoeResultList, audioResultList;
    private FileImageVideoAdapter mImageAdapter, mVideoAdapter;
    private FileApkAdapter mFileApkAdapter;
    /**
     * Set only when onViewCreated finds no storage permission. onResume consumes it once to retry
     * the scan after the user answers the permission request.
     */
    private boolean resumeLoadData;
    private FileManagerCallBack mFileManagerCallBack;
    /**
     * Built once in onCreate and reused for every category tap. onClick overwrites the
     * "show_item_file" extra each time, so only the latest category is sent.
     */
    private Intent showItemFileIntent;
    /**
     * A single shared instance: each category case rewrites dirFileName, fileIntentForUri and
     * fileStyleType before putting it into the Intent.
     */
    private FileItemEntitys mFileItemEntitys;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumeLoadData = false;
        // The no-argument Handler binds to the looper of the thread running onCreate, the main
        // thread here. Scan results posted through it therefore touch views on the UI thread.
        mHandler = new Handler();
        imageResultList = new ArrayList<>();
        vidoeResultList = new ArrayList<>();
        audioResultList = new ArrayList<>();
        mImageAdapter = new FileImageVideoAdapter(AppTools.recylceImageType, imageResultList, this);
        mVideoAdapter = new FileImageVideoAdapter(AppTools.recycleVideoType, vidoeResultList, this);
        mFileApkAdapter = new FileApkAdapter(audioResultList, this);
        mFileManagerCallBack = new FileManagerCallBack(this);
        showItemFileIntent = new Intent(getActivity(), FileMsgItemShowActivity.class);
        mFileItemEntitys = new FileItemEntitys();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated only once. A later onCreateView returns the same root, so the view fields found
        // in initView still point into the visible hierarchy.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.fragment_file, null);
        }
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the permission check, so only the first resume after a
        // missing-permission start retries. If permission is still absent then, nothing scans
        // until loadData is called.
        if (resumeLoadData) {
            resumeLoadData = false;
            if (null != mFileManagerCallBack && PermissTools.checkSdCardWritePermiss(getActivity()))
                mFileManagerCallBack.scannerFileInitData();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        initAllRecycleView();
        // Normally already created in onCreate; this guard recreates it if it is missing, so
        // scannerFileInitData below is never called on null.
        if (null == mFileManagerCallBack) {
            mFileManagerCallBack = new FileManagerCallBack(this);
        }
        // Scans right away only with write permission; otherwise the else branch switches the
        // screen into its permission-prompt state.
        if (PermissTools.checkSdCardWritePermiss(getActivity()))
            mFileManagerCallBack.scannerFileInitData();
        else {
            MainActivity mainActivity = (MainActivity) getActivity();
            // If the fragment is no longer attached, it returns before setting either flag, so
            // onResume will not retry either.
            if (null == mainActivity) return;
            mainActivity.isLoadFragmentData = true;
            resumeLoadData = true;
            mDefaulText.setText(R.string.file_msg_no_permiss);
            // Tapping the placeholder asks the activity to request storage permission. The scan
            // then runs from onResume through resumeLoadData.
            mDefaulText.setOnClickListener(v -> PermissTools.requestScCardPermiss(mainActivity));
        }

    }

    /**
     * Starts a scan without checking storage permission, so callers must make sure permission is
     * already granted.
     */
    public void loadData() {
        if (null != mFileManagerCallBack) {
            mFileManagerCallBack.scannerFileInitData();
        }
    }

    /**
     * Must run after mRootView is inflated. Every section title and preview area is routed to this
     * fragment's onClick.
     */
    private void initView() {
        mDefaulText = mRootView.findViewById(R.id.default_text);
        mRootView.findViewById(R.id.xc_image_view).setOnClickListener(this);
        mRootView.findViewById(R.id.file_msg_photo).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_video).setOnClickListener(this);
        mRootView.findViewById(R.id.video_layout_view).setOnClickListener(this);
        mRootView.findViewById(R.id.apk_layout_view).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_apk).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_voice).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_files).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_zip).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_down).setOnClickListener(this);
        mRootView.findViewById(R.id.file_title_text_shouc).setOnClickListener(this);
        mXcSize = mRootView.findViewById(R.id.xc_size);
        mVideoSize = mRootView.findViewById(R.id.video_size);
        mAudioSize = mRootView.findViewById(R.id.apk_size);
        mImageRecycleView = mRootView.findViewById(R.id.image_recycle_view);
        mVideoRecycleView = mRootView.findViewById(R.id.video_recycle_view);
        mAudioRecycleView = mRootView.findViewById(R.id.apk_recycle_view);
    }

    /**
     * Called after initView, because the three RecyclerViews must be found before adapters and
     * layout managers can be attached.
     */
    private void initAllRecycleView() {
        mImageRecycleView.setAdapter(mImageAdapter);
        mVideoRecycleView.setAdapter(mVideoAdapter);
        mAudioRecycleView.setAdapter(mFileApkAdapter);
        // Images and videos scroll horizontally and audio files vertically. Each RecyclerView gets its
        // own LayoutManager, because one manager cannot be attached to two RecyclerViews.
        LinearLayoutManager layoutManagerImage = new LinearLayoutManager(getActivity());
        layoutManagerImage.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager layoutManagerVideo = new LinearLayoutManager(getActivity());
        layoutManagerVideo.setOrientation(LinearLayoutManager.HORIZONTAL);
        LinearLayoutManager layoutManagerAudio = new LinearLayoutManager(getActivity());
        layoutManagerAudio.setOrientation(LinearLayoutManager.VERTICAL);
        mImageRecycleView.setLayoutManager(layoutManagerImage);
        mVideoRecycleView.setLayoutManager(layoutManagerVideo);
        mAudioRecycleView.setLayoutManager(layoutManagerAudio);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each case follows one pattern. It fills the shared mFileItemEntitys with a label, the
        // category Uri from getUriByCateoryData as a string, and the SHOWTYPE constant, then
        // launches FileMsgItemShowActivity. Ids are paired so that a section's preview area and
        // its title open the same category. The apk_* ids belong to the audio section (mAudioSize,
        // mAudioRecycleView), so apk_layout_view opens the voice category, while
        // file_title_text_apk opens APK.
        switch (v.getId()) {
            case R.id.xc_image_view:
            case R.id.file_msg_photo://相册
                mFileItemEntitys.dirFileName = "\u76f8\u518c";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_IMAGE)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_IMAGE;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            case R.id.file_title_text_video:
            case R.id.video_layout_view:// 视频
                mFileItemEntitys.dirFileName = "\u89c6\u9891";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_VIDEO)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_VIDEO;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            case R.id.file_title_text_apk:// apk
                mFileItemEntitys.dirFileName = "APK";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_APK)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_APK;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            case R.id.apk_layout_view:
            case R.id.file_title_text_voice://音频
                mFileItemEntitys.dirFileName = "\u97f3\u4e50";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_VOICE)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_VOICE;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            case R.id.file_title_text_files: // 文件
                mFileItemEntitys.dirFileName = "\u6587\u4ef6";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_FILE)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_FILE;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            case R.id.file_title_text_zip://zip
                mFileItemEntitys.dirFileName = "Zip";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_ZIP)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_ZIP;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            case R.id.file_title_text_down: //下载
                mFileItemEntitys.dirFileName = "\u4e0b\u8f7d";
                mFileItemEntitys.fileIntentForUri = mFileManagerCallBack.getUriByCateoryData(AppTools.SHOWTYPE_DOWNLOAD)
                        .toString();
                mFileItemEntitys.fileStyleType = AppTools.SHOWTYPE_DOWNLOAD;
                showItemFileIntent.putExtra("show_item_file", mFileItemEntitys);
                startActivity(showItemFileIntent);
                break;
            // The favourites title is registered for clicks but its case launches nothing.
            case R.id.file_title_text_shouc://收藏
                break;
        }

    }

    /**
     * Maps an item tap back to a file path. The type picks the list and the index picks the entry
     * within it; any type other than the image or video constant falls through to the audio list.
     * For example, type recycleVideoType with index 2 opens vidoeResultList.get(2).filePath. An
     * out-of-range index, or any failure while opening, is caught and ignored, so the tap simply
     * does nothing.
     */
    @Override
    public void recycleViewCallBackForType(int type, int index) {
        try {
            if (type == AppTools.recylceImageType) {
                FileOpenTools.openFileForFilePath(getActivity(), imageResultList.get(index).filePath);
            } else if (AppTools.recycleVideoType == type) {
                FileOpenTools.openFileForFilePath(getActivity(), vidoeResultList.get(index).filePath);
            } else {
                FileOpenTools.openFileForFilePath(getActivity(), audioResultList.get(index).filePath);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteDataCallBack(boolean isSuccess) {

    }

    @Override
    public void fileScannerClassManagerListCallBack(List<FileManagerInfo> infos, boolean isLoadMore) {
    }

    /**
     * The size counts arrive separately from the lists and are only shown as text, so the number
     * shown need not match the number of preview items. All work is posted to mHandler, so view
     * changes and list updates run on the main thread no matter which thread delivers the result.
     */
    @Override
    public void fileScannerRecylcleListDataCallBack(int imageSize, int videoSize, int audioSize,
                                                    List<FragmentFileBean> imageList, List<FragmentFileBean> vidoeList, List<FragmentFileBean> audioList) {
        mHandler.post(() -> {
            // Hides the placeholder, including the permission prompt, once any scan result
            // arrives.
            mDefaulText.setVisibility(View.GONE);
            mXcSize.setText("" + imageSize);
            mVideoSize.setText("" + videoSize);
            mAudioSize.setText("" + audioSize);
            // Each list is cleared and then refilled in place, so the adapters keep their list
            // references. notifyDataSetChanged afterwards makes them rebind all items.
            imageResultList.clear();
            imageResultList.addAll(imageList);
            vidoeResultList.clear();
            vidoeResultList.addAll(vidoeList);
            audioResultList.clear();
            audioResultList.addAll(audioList);
            mImageAdapter.notifyDataSetChanged();
            mVideoAdapter.notifyDataSetChanged();
            mFileApkAdapter.notifyDataSetChanged();
        });
    }
}
