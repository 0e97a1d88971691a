/*
 * Reads device facts for display: storage size and free space from StatFs on external storage,
 * memory from /proc/meminfo and ActivityManager, screen size, Build fields and battery figures.
 * The battery methods share static state. getBatteryTotal caches the capacity it reads by
 * reflection in batteryCapacity, and getBatteryLevel fills indexDianrong. hasDialiang and
 * hasDialiang2 call both of them before combining the two values. formatDuring stands alone and
 * turns a millisecond span into hours and minutes.
 */
package garbage.phones.cleans.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.view.Display;

import garbage.phones.cleans.MyApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceMessageUtils {
    //获取sd卡总容量
    public static long getSDTotalSize(){
        //获得sd卡目录file
        File path = Environment.getExternalStorageDirectory();
        //获得statfs对象
        StatFs stat = new StatFs(path.getPath());
        //获得每个区块所占用的字节数
        long blockSize = stat.getBlockSizeLong();
        //获得总区块数目
        long totalBlocks = stat.getBlockCountLong();
        // Block count times block size gives bytes, e.g. 1,000,000 blocks of 4096 bytes give
        // 4,096,000,000; both are longs, so large volumes fit.
        return totalBlocks * blockSize;
    }
    //获取系统版本
    public static String getDeivceRelease(){
       return android.os.Build.VERSION.RELEASE;
    }
    //获取系统SDK版本号
    public static String getSdkVersonNumber(){
        return android.os.Build.VERSION.SDK_INT+"";
    }
    //获取sd卡可用容量
    public static long getSdAvaliableSize(){
        //获得sd卡目录file
        File path = Environment.getExternalStorageDirectory();
        //获得statfs对象
        StatFs stat = new StatFs(path.getPath());
        //获得每个区块所占用的字节数
        long blockSize = stat.getBlockSizeLong();
        //获得可用区块数目
        long availableBlocks = stat.getAvailableBlocksLong();
        // Available blocks are the ones an ordinary app may write to, which can be fewer than the
        // free blocks; they are scaled by block size as in getSDTotalSize.
        return availableBlocks * blockSize;
    }
    //获取内存总容量（读取 /proc/meminfo 第一行，单位 kB）
    public static long getRomTotalSize(){
        String path = "/proc/meminfo";
        String memTotalKb = null;
        try{
            FileReader fileReader = new FileReader(path);
            BufferedReader br = new BufferedReader(fileReader,8192);
            // The first meminfo line reads like "MemTotal:   3891200 kB"; splitting on runs of
            // whitespace puts the number at index 1.
            memTotalKb = br.readLine().split("\\s+")[1];
            br.close();
            // The long literal 1024l makes the product a long, so kB become bytes without int
            // overflow: 3891200 kB give 3,984,588,800 bytes.
            return  Integer.parseInt(memTotalKb)*1024l;
        }catch (IOException e){
            e.printStackTrace();
        }
        // When the file can't be read, the exception is printed and 0 comes back, so callers see 0
        // for unknown.
        return 0;
    }
    //获取可用内存
    public static long getRomAvailableSize(){
        ActivityManager activityManager = (ActivityManager) MyApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem ;
    }
    //获取屏幕的分辨率
    public static int[]  getScreenSize(Activity activity){
        Display display =activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // getRealSize gives the full display in pixels, including the space taken by system bars,
        // in the current orientation.
        display.getRealSize(point);
        return new int[]{
                point.x,point.y
        };

    }
    //设备型号
    public static String getDeviceXinghao(){
        return Build.MODEL;
    }
    //获取设备的制造商
    public  static String getDeviceMenufacturer(){
        return Build.MANUFACTURER;
    }
    //获取设备的产品名
    public static String getDeivceProduct(){
        return Build.PRODUCT;
    }
    public static String getDeiviceBrand(){
        return Build.BRAND;
    }
    public static String getDeivceName(){
        return Build.DEVICE;
    }
    /**
     * Cached capacity; it stays 0 until a reflective read succeeds.
     */
    private static  double batteryCapacity;
    //通过隐藏类 PowerProfile 反射读取电池容量，读取成功后缓存
    public static double getBatteryTotal(){
        try {
            // Only a value above 1 counts as cached, so after a failed read every call tries the
            // reflection again.
            if(batteryCapacity>1){
                return batteryCapacity;
            }else {
                // PowerProfile is a hidden framework class, so it is looked up by name and built
                // with the application Context.
                Object powerProfile = Class.forName("com.android.internal.os.PowerProfile")
                        .getConstructor(Context.class)
                        .newInstance(MyApplication.getInstance());
                batteryCapacity = (Double) Class
                        .forName("com.android.internal.os.PowerProfile")
                        .getMethod("getBatteryCapacity")
                        .invoke(powerProfile);
            }
        }catch (Exception e){
        }
        // Any reflection failure is swallowed and the cached value is returned, which is 0 if no
        // read ever succeeded.
        return  batteryCapacity;
    }
    //电池电量百分比
    private  static int indexDianrong = -1;
    //估算方式
    public static float hasDialiang(){
        double batteryTotal = getBatteryTotal();
        // This call has to come before the field is read, or the field may still hold -1.
        getBatteryLevel();
        double level = indexDianrong;
        // Capacity times percentage over 100: a capacity of 4000 at 75% gives 3000.
        return (float) (batteryTotal*level/100f);
    }
    private static Intent batteryIntent;
    public static int[] formatDuring( long mss) {
        int[] hoursAndMinutes = new int[2];
        // Whole days are folded into hours, so there is no day field: 90,061,000 ms holds 1 day,
        // which gives dayHours 24.
        long dayHours = (mss / (1000 * 60 * 60 * 24))* 24;
        // The hours left within the day are added: the same input leaves 3,661,000 ms, which is 1
        // hour, so hours becomes 25.
        long hours = (mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60))+dayHours;
        // Minutes within the hour; seconds are dropped, so the example returns [25, 1].
        long minutes = (mss % (1000 * 60 * 60) / (1000 * 60));
        hoursAndMinutes[0] = (int) hours;
        hoursAndMinutes[1]=(int)minutes;
        return hoursAndMinutes;
    }
    //估算方式2
    public static float hasDialiang2(){
        double batteryTotal = getBatteryTotal();
        getBatteryLevel();
        float ratio = indexDianrong/100f;
        // Capacity minus the charged share, the counterpart of hasDialiang: 4000 at 75% gives
        // 1000.
        return (float) (batteryTotal-(ratio*batteryTotal));
    }
    public  static final int  chogndinging = 1;
    public static final int nochogndian = 2;
    public static void getBatteryLevel() {
        if(-1 == indexDianrong) {
            // BatteryManager.getIntProperty exists only from API 21, so older devices take the
            // level from the battery broadcast.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager batteryManager = (BatteryManager)
                        MyApplication.getInstance().getSystemService(Context.BATTERY_SERVICE);
                indexDianrong = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

               batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
            } else {
                if (batteryIntent == null) {
                    // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last
                    // sticky broadcast without subscribing to it, so the intent is a snapshot.
                    batteryIntent = new ContextWrapper(MyApplication.getInstance()).
                            registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                    // The level is scaled by 100 and then divided by scale in integer math: level
                    // 45 of scale 50 gives 90.
                    indexDianrong = (batteryIntent.getIntExtra("level", -1) * 100) / batteryIntent.getIntExtra("scale", -1);
                    batteryIntent.getIntExtra("voltage", 0);
                } else {
                    indexDianrong = (batteryIntent.getIntExtra("level", -1) * 100) / batteryIntent.getIntExtra("scale", -1);
                    batteryIntent.getIntExtra("voltage", 0);
                }
            }
        }
    }


}
