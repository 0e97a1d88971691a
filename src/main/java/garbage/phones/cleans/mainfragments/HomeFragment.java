/*
 * Home screen that shows used percentage and available/total text for device memory and storage, a
 * footer built from the app name and the days since first install, and a set of tool entries.
 * onCreate computes the footer text and prepares intents and the device dialog. onViewCreated
 * binds the views, fills the footer, calls updateHomeTitleView and, on API 23 and above, fades and
 * shrinks the title as the page scrolls. Storage-dependent tools check write permission and
 * request it when missing. App lock checks usage-access permission and may show PermissDialog,
 * whose OK button opens the usage-access settings; onActivityResult then reports whether access
 * was granted.
 */
package garbage.phones.cleans.mainfragments;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import garbage.phones.cleans.AppManagerActivity;
import garbage.phones.cleans.BreezeActivity;
import garbage.phones.cleans.CleanWeiXinActivity;
import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.R;
import garbage.phones.cleans.lockappdata.ui.AppLockForStartActivity;
import garbage.phones.cleans.mydialogs.DeviceMsgDialogDeviceFor;
import garbage.phones.cleans.mydialogs.PermissDialog;
import garbage.phones.cleans.mydialogs.WifiSpeedDialog;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.CleanShearPrefrences;
import garbage.phones.cleans.tools.DeviceMessageUtils;
import garbage.phones.cleans.tools.PermissTools;

public class HomeFragment extends Fragment implements View.OnClickListener, PermissDialog.PermissDialogClickBack {
    private TextView mMemoryBFText;
    private TextView mMemorySizeText;
    private TextView mCcKSize;
    private TextView mCcKHisBf;
    private View mRootView, mTitleView;
    private Intent mAppManagerIntent;
    private PermissDialog mPermissDialog;
    private Intent mLockViewIntent;
    /**
     * Request code for the usage-access settings screen; onActivityResult only reacts to this
     * value.
     */
    private final int LOCKPERMISSREQUEST = 1;
    /**
     * Twice the title's measured height, set after layout in onViewCreated. It stays 0 until then,
     * and the scroll listener skips scaling while it is 0, which also avoids dividing by zero.
     */
    private int titleViewHeight;
    private Intent mLjCleanIntent, mWeiXinCleanIntent;
    private DeviceMsgDialogDeviceFor mDeviceMsgDialog;
    private WifiSpeedDialog mWifiSpeedDialog;
    /**
     * Footer text prepared in onCreate. onViewCreated falls back to "1" if it is empty.
     */
    private String showHopData;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDeviceMsgDialog = new DeviceMsgDialogDeviceFor(getActivity());
        mAppManagerIntent = new Intent(getActivity(), AppManagerActivity.class);
        mLjCleanIntent = new Intent(getActivity(), BreezeActivity.class);
        // Whole days since first install, truncated: milliseconds / 1000 / 3600 / 24. For example,
        // 36 hours (129,600,000 ms) gives 1, and 50 hours gives 2.
        long showDay = (System.currentTimeMillis() - CleanShearPrefrences.getShearPreferencesData()
                .getFirstInstallTime()) / 1000 / 3600 / 24;
        // Values of 0 or below, such as on the first day or with a clock set before the stored
        // install time, are shown as day 1.
        if (showDay <= 1) showDay = 1;
        String showData = "";
        // Pads single-digit counts to two characters: 5 becomes "05", while 12 stays "12".
        if (showDay <= 9) {
            showData = "0" + showDay;
        } else {
            showData = "" + showDay;
        }
        // pb_txt is a format string that receives the padded day count. The result is appended
        // directly after the app name.
        String guardDaysText = String.format(MyApplication.getInstance().getResources().getString(R.string.pb_txt), showData);
        showHopData = MyApplication.getInstance().getResources().getString(R.string.app_name) + guardDaysText;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (null == mRootView) {
            // Inflated only once and returned again on later onCreateView calls, so onViewCreated
            // binds listeners to the same views each time.
            mRootView = inflater.inflate(R.layout.fragment_home, null);
        }
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleView = mRootView.findViewById(R.id.titi_view);
        mRootView.findViewById(R.id.app_manager_view).setOnClickListener(this);
        mMemoryBFText = mRootView.findViewById(R.id.memeory_bf_size);
        mMemorySizeText = mRootView.findViewById(R.id.meme_size);
        mCcKHisBf = mRootView.findViewById(R.id.save_bf_size);
        mCcKSize = mRootView.findViewById(R.id.save_size);
        mRootView.findViewById(R.id.applock).setOnClickListener(this);
        mRootView.findViewById(R.id.device_manager_view).setOnClickListener(this);
        mRootView.findViewById(R.id.la_clean).setOnClickListener(this);
        mRootView.findViewById(R.id.wx_clean).setOnClickListener(this);
        mRootView.findViewById(R.id.dc_manager_view).setOnClickListener(this);
        mRootView.findViewById(R.id.net_manager_view).setOnClickListener(this);
        // post runs after layout, when getHeight is no longer 0. Doubling the height makes the
        // fade finish at twice the title height. For example, a height of 100 gives 200.
        mTitleView.post(() -> titleViewHeight = mTitleView.getHeight() * 2);
        ScrollView scrollViewHome = mRootView.findViewById(R.id.scroolview);
        // View.setOnScrollChangeListener exists only from API 23; on older devices the title stays
        // at full size and opacity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Fade and shrink the title as the page scrolls
            scrollViewHome.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                if (scrollY != 0 && titleViewHeight != 0) {
                    // Alpha and scale fall linearly with scroll distance. With titleViewHeight
                    // 200, scrollY 50 gives 1 - 50/200 = 0.75, and scrollY 200 gives 0.
                    mTitleView.setAlpha((float) (1 - ((double) scrollY) / ((double) titleViewHeight)));
                    mTitleView.setScaleX((float) (1 - ((double) scrollY) / ((double) titleViewHeight)));
                    mTitleView.setScaleY((float) (1 - ((double) scrollY) / ((double) titleViewHeight)));
                } else {
                    mTitleView.setAlpha(1.0f);
                    mTitleView.setScaleX(1.0f);
                    mTitleView.setScaleY(1.0f);
                }
            });
        }
        TextView shjopTxt = mRootView.findViewById(R.id.bottom_shjop_txt);
        if (TextUtils.isEmpty(showHopData)) {
            showHopData = "1";
        }
        shjopTxt.setText(showHopData);
        // Fills the memory and storage figures once the views are bound. The method is public so
        // it can be called again to refresh them.
        updateHomeTitleView();
    }

    /**
     * Used percentage is (total - available) / total * 100, truncated to an int. For example, 64
     * GB total with 16 GB available gives 75%. A total of 0 makes the double division NaN, which
     * casts to 0 and shows "0%". Any exception, such as from views not yet bound, is swallowed and
     * leaves the text unchanged.
     */
    public void updateHomeTitleView() {
        try {
            long romAllSize = DeviceMessageUtils.getRomTotalSize();
            long romAvaliableSize = DeviceMessageUtils.getRomAvailableSize();
            mMemoryBFText.setText(((int) (((double) (romAllSize - romAvaliableSize) / (double) romAllSize) * 100)) + "%");
            String allShowText = AppTools.appByteForStringData(romAllSize);
            // Uses the adjusted total text from showRunRamDataForTotalSize when it returns
            // something non-empty; otherwise keeps the plain formatted byte size.
            String showBytext = AppTools.showRunRamDataForTotalSize(allShowText);
            if (!TextUtils.isEmpty(showBytext)) {
                allShowText = showBytext;
            }
            String memoryAvailText = AppTools.appByteForStringData(romAvaliableSize) + "/" + allShowText;
            mMemorySizeText.setText("\u5185\u5b58\uff1a" + memoryAvailText);
            long allCCKSize = DeviceMessageUtils.getSDTotalSize();
            long ccKAvilableSize = DeviceMessageUtils.getSdAvaliableSize();
            String allshowCCKStr = AppTools.appByteForStringData(allCCKSize);
            // Same substitution for storage, through showSdCardDataForTotalSize.
            String shwodsdCckttext = AppTools.showSdCardDataForTotalSize(allshowCCKStr);
            if (!TextUtils.isEmpty(shwodsdCckttext)) {
                allshowCCKStr = shwodsdCckttext;
            }
            String storageAvailText = AppTools.appByteForStringData(ccKAvilableSize) + "/" + allshowCCKStr;
            // Same truncated percentage formula as for memory, applied to the SD totals.
            mCcKHisBf.setText(((int) (((double) (allCCKSize - ccKAvilableSize) / (double) allCCKSize) * 100)) + "%");
            mCcKSize.setText("\u5b58\u50a8: " + storageAvailText);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the permission dialog only when usage-access is not granted and
     * PermissTools.isNoOption is true; in every other case it opens the lock screen directly. The
     * dialog and the intent are each created once and reused.
     */
    private void openAppLockActivity() {
        if (!PermissTools.isStatAccessPermissionSet(getActivity()) && PermissTools.isNoOption(requireActivity())) {
            if (null == mPermissDialog) {
                mPermissDialog = new PermissDialog(requireActivity(), this);
            }
            mPermissDialog.show();
        } else {
            if (null == mLockViewIntent) {
                mLockViewIntent = new Intent(getActivity(), AppLockForStartActivity.class);
            }
            startActivity(mLockViewIntent);
        }
    }

    @Override
    public void onClick(View view) {
        int cId = view.getId();
        if (R.id.applock == cId) {
            openAppLockActivity();
        } else if (R.id.app_manager_view == cId) { //app 管理
            // App manager, the cleaner-related entries and the clean screen all need storage write
            // permission. Without it they only request it, and the user has to tap again after
            // granting it.
            if (PermissTools.checkSdCardWritePermiss(getActivity())) {
                startActivity(mAppManagerIntent);
            } else {
                PermissTools.requestScCardPermiss(getActivity());
            }
        } else if (R.id.wx_clean == cId) {
            // The clean screen opens only when AppTools.haiHaveWxApp returns true; otherwise a
            // short toast is shown and no permission is requested.
            if (AppTools.haiHaveWxApp(requireActivity())) {
                if (PermissTools.checkSdCardWritePermiss(getActivity())) {
                    if (null == mWeiXinCleanIntent) {
                        mWeiXinCleanIntent = new Intent(getActivity(), CleanWeiXinActivity.class);
                    }
                    startActivity(mWeiXinCleanIntent);
                } else {
                    PermissTools.requestScCardPermiss(getActivity());
                }
            } else {
                Toast.makeText(getActivity(), "\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.dc_manager_view == cId) {
            // No app may handle ACTION_POWER_USAGE_SUMMARY. startActivity then throws
            // ActivityNotFoundException, which is caught here and turned into a toast.
            try {
                Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(getActivity(), "\u7cfb\u7edf\u4e0d\u652f\u6301", Toast.LENGTH_SHORT).show();
            }

        } else if (R.id.net_manager_view == cId) {//wifi
            // The speed dialog is shown only when AppTools.isWifi reports WiFi; it is created on
            // the first use and reused afterwards.
            if (AppTools.isWifi(requireActivity())) {
                if (null == mWifiSpeedDialog) {
                    mWifiSpeedDialog = new WifiSpeedDialog(requireActivity());
                }
                mWifiSpeedDialog.show();
            } else {
                Toast.makeText(getActivity(), "WiFi\u6ca1\u6709\u8fde\u63a5", Toast.LENGTH_SHORT).show();
            }
        } else if (R.id.la_clean == cId) {
            if (PermissTools.checkSdCardWritePermiss(getActivity())) {
                startActivity(mLjCleanIntent);
            } else {
                PermissTools.requestScCardPermiss(getActivity());
            }
        } else if (R.id.device_manager_view == cId) {
            mDeviceMsgDialog.show();
        }
    }

    @Override
    public void onPermissOkClick() {
        // Opens the system usage-access settings. The return arrives in onActivityResult under
        // LOCKPERMISSREQUEST.
        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), LOCKPERMISSREQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen's resultCode is not relied on; the permission is checked again
        // directly and a success or failure toast is shown. The lock screen itself is not opened
        // here.
        if (LOCKPERMISSREQUEST == requestCode) {
            if (PermissTools.isStatAccessPermissionSet(getActivity())) {
                Toast.makeText(getActivity(), "\u83b7\u53d6\u6743\u9650\u6210\u529f", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "\u83b7\u53d6\u6743\u9650\u5931\u8d25", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
