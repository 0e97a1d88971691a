/*
 * Listener that DeviceBatteryDataBack calls with each DeviceBean it sends.
 */
package garbage.phones.cleans.mydialogs;

public interface IDeviceForBatteryMessageBack {

  void  batteryMessageBack(DeviceBean mOneDeviceBean);

}
