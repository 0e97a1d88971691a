/*
 * Process-wide registry of IDeviceForBatteryMessageBack listeners, created lazily on the first
 * getInstance. sendAllBackListenerData hands one DeviceBean to every non-null listener, in the
 * order the listeners were added.
 */
package garbage.phones.cleans.mydialogs;

import java.util.ArrayList;
import java.util.List;

public class DeviceBatteryDataBack {

    private static  DeviceBatteryDataBack mDeviceBatteryDataBack;
    private final List<IDeviceForBatteryMessageBack> callBackList;

    private DeviceBatteryDataBack() {
        callBackList = new ArrayList<>();
    }

    public static DeviceBatteryDataBack getInstance(){
        if (null==mDeviceBatteryDataBack){
            mDeviceBatteryDataBack=new DeviceBatteryDataBack();
        }
        return mDeviceBatteryDataBack;
    }

    public void addOneCallBackListener(IDeviceForBatteryMessageBack mOneDeviceForBatteryMessageBack){
        // Skips a listener already in the list (by equals), so one listener gets each message only
        // once.
        if (!callBackList.contains(mOneDeviceForBatteryMessageBack)){
            callBackList.add(mOneDeviceForBatteryMessageBack);
        }

    }

    public void removeOneCallBackListener(IDeviceForBatteryMessageBack mOneDeviceForBatteryMessageBack){
        callBackList.remove(mOneDeviceForBatteryMessageBack);
    }

    public void  cleanCallBackListener(){
        callBackList.clear();
    }


    public void sendAllBackListenerData(DeviceBean mOneDeviceBean){
        if (callBackList.size()>0){
            for (IDeviceForBatteryMessageBack tempBack:callBackList){
                // A null listener can be stored, since contains(null) is false the first time, so
                // it is skipped here.
                if (null==tempBack){
                    continue;
                }
                tempBack.batteryMessageBack(mOneDeviceBean);
            }
        }
    }

}
