/*
 * Holder of public fields with no logic of its own, passed by
 * DeviceBatteryDataBack.sendAllBackListenerData to each listener. toString labels its output
 * BatteryMessageEntity and prints every field except indexChongDianStatus and indexUseTime.
 */
package garbage.phones.cleans.mydialogs;

public class DeviceBean {
    public String healthStatus;
    public int currentDianRong;
    public int AllTotal;
    public String pluggedType;
    public float voltage;
    public float temperature;
    public String chongDianStauts;
    public String technology;// 电池类型
    public double totalSize;
    public float hasDianLiang;
    public int indexChongDianStatus;
    public long indexUseTime;

    /**
     * Fields are joined as given, so a null String field prints as the word null.
     */
    @Override
    public String toString() {
        return "BatteryMessageEntity{" +
                "healthStatus='" + healthStatus + '\'' +
                ", currentDianRong=" + currentDianRong +
                ", AllTotal=" + AllTotal +
                ", pluggedType='" + pluggedType + '\'' +
                ", voltage=" + voltage +
                ", temperature=" + temperature +
                ", chongDianStauts='" + chongDianStauts + '\'' +
                ", technology='" + technology + '\'' +
                ", totalSize=" + totalSize+
                ", hasDianLiang=" + hasDianLiang+
                '}';
    }
}
