/*
 * Dialog listing device, battery and storage details in a RecyclerView. The constructor registers
 * a DeviceForBatteryBroad receiver on the host Activity for battery-changed and power connect and
 * disconnect broadcasts, and adds the dialog to DeviceBatteryDataBack; dismiss undoes both.
 * onCreate builds all rows on a worker thread through addTitleContentData and
 * addBottomContentData. It then posts one step to the Handler's thread that sets the title and
 * shows the rows.
 */
package garbage.phones.cleans.mydialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.DeviceForBatteryBroad;
import garbage.phones.cleans.R;
import garbage.phones.cleans.mainviewbase.BaseDialog;
import garbage.phones.cleans.tools.AppTools;
import garbage.phones.cleans.tools.DeviceMessageUtils;

import java.util.ArrayList;
import java.util.List;

public class DeviceMsgDialogDeviceFor extends BaseDialog implements IDeviceForBatteryMessageBack {


    /**
     * Created in the constructor, so it posts to the looper of the thread that builds the dialog.
     */
    private final Handler mHandler;
    private DialogDeviceMsgAdapter mDeviceAdapter;
    /**
     * Filled only by the worker thread in onCreate; the adapter never reads it directly.
     */
    private List<DeviceMsgEntity> mAdapterList;
    private TextView mDeviceMsg;
    private final DeviceForBatteryBroad mDeviceForBatteryBroad;
    private final Activity activity;

    public DeviceMsgDialogDeviceFor(Context context) {
        super(context);
        mHandler=new Handler();
        mDeviceForBatteryBroad=new DeviceForBatteryBroad();
        // The context must be an Activity, or this cast throws ClassCastException; the receiver is
        // registered on that Activity and removed in dismiss.
        activity=(Activity)context;
        IntentFilter mIntentFilter=new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);//电量改变
        mIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);//接通充电
        mIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);//断开充电

        activity.registerReceiver(mDeviceForBatteryBroad,mIntentFilter);
        // The listener is added here, not in onCreate, so it stays in the list from construction
        // until dismiss.
        DeviceBatteryDataBack.getInstance().addOneCallBackListener(this);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_device_layout);

        mDeviceMsg = findViewById(R.id.title_device_msg);
        RecyclerView mRecyclerView = findViewById(R.id.device_msg_recycleview);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL); // 设置 recyclerview 布局方式为竖直方向
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        // Rows are built into mAdapterList off the main thread and handed to the list shown on it.
        mAdapterList = new ArrayList<>();
        List<DeviceMsgEntity> shownList = new ArrayList<>();
        mDeviceAdapter = new DialogDeviceMsgAdapter(getContext(), shownList);
        mRecyclerView.setAdapter(mDeviceAdapter);

        findViewById(R.id.device_title_back).setOnClickListener(view -> {
            dismiss();
        });

        // Rows are built on a thread of its own, and the adapter gets them once, on the main
        // thread, at the end. The order of add calls is the row order: each title comes before its
        // rows, for device, battery and software in turn.
        new Thread(()->{
            addTitleContentData(R.string.mydevice_txt);

            int[] needShowDevice = {R.string.device_h_w,
                    R.string.device_allmsg, R.string.device_pro,
                    R.string.device_names,
                    R.string.device_ppname,
            };
            // The screen size is shown as the second array entry, an x, then the first entry.
            int[] mScreen = DeviceMessageUtils.getScreenSize(activity);
            String mWHName = mScreen[1] + "x" + mScreen[0];

            String deviceXinghao=DeviceMessageUtils.getDeviceXinghao();
            String deviceManufacturer=DeviceMessageUtils.getDeviceMenufacturer();
            String deivceProduct=DeviceMessageUtils.getDeivceProduct();
            String deiviceBrand=DeviceMessageUtils.getDeiviceBrand();
            String[] mWhmsgData = {mWHName,
                    deviceXinghao,
                    deviceManufacturer,
                    deivceProduct,
                    deiviceBrand};
            addBottomContentData(needShowDevice, mWhmsgData);
            addTitleContentData(R.string.my_battory_txt);
            int mAllBatteryData[] = {
                    R.string.index_bar_dl,
                    R.string.max_allmsg,
                    R.string.haisdl_indexmsg,
            };
            double batteryTotal = DeviceMessageUtils.getBatteryTotal();
            float remainingCharge = DeviceMessageUtils.hasDialiang();
            // Share of remaining charge in the total, truncated to a whole percent below. For
            // example, 2000 of 4000 gives 0.5 and 50%, and 3030 of 4000 gives 75.75 and 75%.
            float remainingRatio = (float) (remainingCharge / batteryTotal);
            String[] mBatteryMessage = {
                    remainingCharge + " mAH",// 当前剩余总电量
                    batteryTotal + " mAH",// 总的电量容量
                    (int) (remainingRatio * 100) + "%",//百分比
            };
            addBottomContentData(mAllBatteryData, mBatteryMessage);
            addTitleContentData(R.string.mysoft_txt);

            int mSystemLabelData[] = {
                    R.string.memory_space_size,
                    R.string.soft_space_size,
                    R.string.soft_sys,
                    R.string.soft_verson,
                    R.string.soft_sys_sdk_version,
            };

            String mTotalSize = AppTools.appByteForStringData(DeviceMessageUtils.getRomTotalSize());
            // A non-empty result from showRunRamDataForTotalSize replaces the formatted byte
            // string; an empty one keeps it.
            String mTotalShowSize = AppTools.showRunRamDataForTotalSize(mTotalSize);
            if (!TextUtils.isEmpty(mTotalShowSize)) {
                mTotalSize = mTotalShowSize;
            }
            String mSdTotalSizeData = AppTools.appByteForStringData(DeviceMessageUtils.getSDTotalSize());
            // A formatted size of 0B is shown as the device_fail text instead; the SD free space
            // below follows the same rule.
            if ("0B".equals(mSdTotalSizeData)) {
                mSdTotalSizeData = getContext().getResources().getString(R.string.device_fail);
            } else {
                // mTotalShowSize is reused here; the ROM value was already copied into mTotalSize
                // above.
                mTotalShowSize = AppTools.showSdCardDataForTotalSize(mSdTotalSizeData);
                if (!TextUtils.isEmpty(mTotalShowSize)) {
                    mSdTotalSizeData=mTotalShowSize;
                }
            }
            String mSdAvliable = AppTools.appByteForStringData(DeviceMessageUtils.getSdAvaliableSize());
            if ("0B".equals(mSdAvliable)) {
                mSdAvliable = getContext().getResources().getString(R.string.device_fail);
            }

            // Order must match mSystemLabelData, since addBottomContentData pairs them by index.
            String mSystemValues[] = {
                    mTotalSize,//内存空间总量
                    mSdTotalSizeData,//SD卡空间总量
                    mSdAvliable,//SD卡可用空间
                    DeviceMessageUtils.getDeivceRelease(),//Android 系统的版本名称
                    DeviceMessageUtils.getSdkVersonNumber()//Android sdk的 版本号
            };
            addBottomContentData(mSystemLabelData, mSystemValues);
            // This step touches views and the shown list, so both change only on the Handler's
            // thread.
            mHandler.post(()->{
                mDeviceMsg.setText(deviceManufacturer+" "+ deviceXinghao);
                // Copies all rows at once, and then one notifyDataSetChanged redraws the whole
                // list.
                shownList.addAll(mAdapterList);
                mDeviceAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    /**
     * Appends a title row holding a string resource id, which the adapter shows through
     * setText(int).
     */
    private void addTitleContentData(int mNameTitle) {
        DeviceMsgEntity mIndexEntity = new DeviceMsgEntity();
        mIndexEntity.itemType = DialogDeviceMsgAdapter.typeFortitletype;
        mIndexEntity.titleText = mNameTitle;
        mAdapterList.add(mIndexEntity);
    }

    /**
     * Pairs labels and values by index; mValues must be at least as long as the label array, or
     * this throws ArrayIndexOutOfBoundsException. Each pair becomes one content row, appended
     * after the earlier rows.
     */
    private void addBottomContentData(int[] mDeviceNameTypeCode, String mValues[]) {
        for (int i = 0, length = mDeviceNameTypeCode.length; i < length; i++) {
            DeviceMsgEntity mIndexDta = new DeviceMsgEntity();
            mIndexDta.itemType = DialogDeviceMsgAdapter.typecontenttype;
            mIndexDta.typeContexttext = mDeviceNameTypeCode[i];
            mIndexDta.contentText = mValues[i];
            mAdapterList.add(mIndexDta);
        }
    }


    @Override
    public void batteryMessageBack(DeviceBean mOneDeviceBean) {
    }

    @Override
    public void dismiss() {
        // Removes the listener and the receiver before the real dismiss. unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered, as on a second dismiss;
        // the catch absorbs it, and super.dismiss still runs.
        try {
            DeviceBatteryDataBack.getInstance().removeOneCallBackListener(this);
            if (null != mDeviceForBatteryBroad && null != activity) {
                activity.unregisterReceiver(mDeviceForBatteryBroad);
            }
        } catch (Exception e) {

        }
        super.dismiss();
    }
}
