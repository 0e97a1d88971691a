/*
 * Turns battery broadcasts into a DeviceBean and hands it to DeviceBatteryDataBack for its
 * listeners. For a battery-changed broadcast, it copies health, level, scale, plug type, voltage,
 * temperature, status and technology into the bean and estimates the remaining use time from
 * DeviceMessageUtils figures. Power-connected refreshes the capacity figures and marks charging,
 * while power-disconnected only marks the end of charging. One bean instance is reused across
 * broadcasts, so fields an action does not set keep their earlier values.
 */
package garbage.phones.cleans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import garbage.phones.cleans.mydialogs.DeviceBatteryDataBack;
import garbage.phones.cleans.mydialogs.DeviceBean;
import garbage.phones.cleans.tools.DeviceMessageUtils;

import java.text.DecimalFormat;

public class DeviceForBatteryBroad extends BroadcastReceiver {
    /**
     * Reused for every broadcast; the null checks below recreate it if it is ever missing.
     */
    private DeviceBean mDeviceBean;
    public DeviceForBatteryBroad() {
        mDeviceBean = new DeviceBean();
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent){
            return;
        }
        String action = intent.getAction();
        if(Intent.ACTION_BATTERY_CHANGED.equals(action)){
            // A missing health extra defaults to the good-health code, so the bean then reports
            // the good-health text.
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD); // 健康值.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0); // 当前电量：
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0); // 最大电量值：
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0); // 当前充电类型.
            int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0); // 当前电池伏数.
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); // 电池温度
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);//充电状态
            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);//技术

            if(null == mDeviceBean){
                mDeviceBean = new DeviceBean();
            }
            mDeviceBean.healthStatus = BrattyHealthStatus(health);
            mDeviceBean.currentDianRong = level;
            mDeviceBean.AllTotal = scale;
            mDeviceBean.pluggedType = getPlugged(plugged);
            // The extras arrive in millivolts and tenths of a degree Celsius, so 4200 becomes 4.2
            // volts and 315 becomes 31.5 degrees.
            mDeviceBean.voltage = voltage/1000f;
            mDeviceBean.temperature = temperature/10f;
            // cdStatus also writes indexChongDianStatus when charging, which is why the bean must
            // exist before this call.
            mDeviceBean.chongDianStauts = cdStatus(status);
            mDeviceBean.technology = technology;
            //得到容量
            double totalSize = DeviceMessageUtils.getBatteryTotal();
            //得到电池使还可以用的电量
            float hasDianl = DeviceMessageUtils.hasDialiang();
            mDeviceBean.totalSize = totalSize;
            mDeviceBean.hasDianLiang = hasDianl;
            //获取剩余的电量可以使用的时间（小时），按每小时耗电量估算
            double hasLeaveUseTime = hasDianl/96;
            if(hasLeaveUseTime <= 0){
                hasLeaveUseTime = hasDianl/90;
            }
            if(hasLeaveUseTime <= 0){
                hasLeaveUseTime = hasDianl/75;
            }
            // The whole hours are split from the fraction: from 15.625, intForHours is 15 and the
            // fraction 0.625 is converted to minutes below.
            int intForHours = (int) hasLeaveUseTime;
            System.out.println(intForHours);
            DecimalFormat df=new DecimalFormat("#");//取整
            // DecimalFormat with the pattern "#" rounds to a whole number using half-even
            // rounding, so 0.625 times 60 gives 37.5, which is formatted as "38".
            int hasFenhh = Integer.parseInt(df.format((float) (hasLeaveUseTime-intForHours)*60));
            //计算要用多出分钟
            System.out.println(hasFenhh);
            // Converts the hour part to milliseconds, so 15 hours gives 54,000,000.
            long mineHours = (3600*1000)*intForHours;//得到毫秒的时间
            if(mineHours <= 0){
                mineHours = 0L;
            }
            // The minute part in milliseconds is 2,280,000 for 38 minutes; a zero result is
            // replaced by 1, giving a total of 56,280,000 in the example.
            long mintues = (60*1000)*hasFenhh;
            if(mintues <= 0){
                mintues = 1L;
            }
            mDeviceBean.indexUseTime = mineHours + mintues;
            DeviceBatteryDataBack.getInstance().sendAllBackListenerData(mDeviceBean);
        }else if(Intent.ACTION_POWER_CONNECTED.equals(action)){
            //当手机充电的时候开始监听
            //得到容量
            double totalSize = DeviceMessageUtils.getBatteryTotal();
            //得到电池使还可以用的电量
            float hasDianl = DeviceMessageUtils.hasDialiang();
            if(null == mDeviceBean){
                mDeviceBean = new DeviceBean();
            }
            mDeviceBean.totalSize = totalSize;
            mDeviceBean.hasDianLiang = hasDianl;
            // The value 1 marks charging, the same value cdStatus sets for a charging status.
            mDeviceBean.indexChongDianStatus = 1;
            DeviceBatteryDataBack.getInstance().sendAllBackListenerData(mDeviceBean);
        }else if(Intent.ACTION_POWER_DISCONNECTED.equals(action)){
            //当手机充电结束时候的状态
            if(null == mDeviceBean){
                mDeviceBean = new DeviceBean();
            }
            // The value 2 marks that charging has ended; the other bean fields keep whatever
            // earlier broadcasts stored.
            mDeviceBean.indexChongDianStatus = 2;
            DeviceBatteryDataBack.getInstance().sendAllBackListenerData(mDeviceBean);
        }
    }

    /**
     * 电池的好坏
     */
    private String BrattyHealthStatus(  int bratty){
        // Health codes without a case below, such as cold, keep this good-health text.
        String healthText = MyApplication.getInstance().getResources().getString(R.string.mydive_status);
        switch (bratty){
            case BatteryManager.BATTERY_HEALTH_UNKNOWN://1
                healthText = MyApplication.getInstance().getResources().getString(R.string.mydive_status_no);
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                healthText = MyApplication.getInstance().getResources().getString(R.string.mydive_status);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                healthText = MyApplication.getInstance().getResources().getString(R.string.mydive_status_dc_re);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                healthText = MyApplication.getInstance().getResources().getString(R.string.mydive_status_nody);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                healthText = MyApplication.getInstance().getResources().getString(R.string.mydive_status_dy_height);
                break;
        }
        return healthText;
    }

    private String cdStatus( int status){
        // Status codes without a case below keep the unknown-status text.
        String defualt = MyApplication.getInstance().getResources().getString(R.string.deviceno_status);
        switch (status){
            case BatteryManager.BATTERY_STATUS_UNKNOWN://1
                defualt = MyApplication.getInstance().getResources().getString(R.string.deviceno_status);
                break;
            case BatteryManager.BATTERY_STATUS_CHARGING://2
                defualt = MyApplication.getInstance().getResources().getString(R.string.mybroading);
                mDeviceBean.indexChongDianStatus = 1;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING://3
                defualt = MyApplication.getInstance().getResources().getString(R.string.deviceout);
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING://4
                defualt = MyApplication.getInstance().getResources().getString(R.string.deviceno_batt);
                break;
            case BatteryManager.BATTERY_STATUS_FULL://5
                defualt = MyApplication.getInstance().getResources().getString(R.string.deviceman_d);
                break;
        }
        return defualt;
    }

    /**
     * 获取充电方式
     */
    private String  getPlugged( int plugType){
        // A plug value of 0 means the device runs on battery; values not listed below keep the
        // same no-charger text.
        String plugText = MyApplication.getInstance().getResources().getString(R.string.mybroad_type_no);
        switch (plugType) {
            case 0:
                plugText = MyApplication.getInstance().getResources().getString(R.string.mybroad_type_no);
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugText = MyApplication.getInstance().getResources().getString(R.string.mybroad_type_usb);
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugText = MyApplication.getInstance().getResources().getString(R.string.mybroad_type_cdq);
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugText = MyApplication.getInstance().getResources().getString(R.string.mybroad_type_no_lines);
                break;
        }
        return plugText;
    }
}
