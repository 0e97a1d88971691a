/*
 * Checks and requests the storage and phone runtime permissions, the overlay permission and
 * usage-access state. Its request codes are public constants, so the calling Activity can match
 * the answers in onActivityResult and onRequestPermissionsResult. Every storage and phone request
 * uses requestSdPermissCallBack. The overlay flow answers through AppLockForWindowBack only when
 * it can decide at once; otherwise the settings screen sends its result to the Activity.
 */
package garbage.phones.cleans.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import garbage.phones.cleans.MyApplication;
import garbage.phones.cleans.lockappdata.AppLockForWindowBack;

import java.util.List;

public class PermissTools {
    public static final int requestSdPermissCallBack = 0;
    public static final int requealertwindowpermiss = 1;
    //悬浮窗权限获取
    public static void  requestWindowAlertPermiss(Activity activity, AppLockForWindowBack back){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                if (!Settings.canDrawOverlays(MyApplication.getInstance())) {
                    //没有权限
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    // The package: URI opens the overlay page for this app instead of the list of
                    // all apps.
                    intent.setData(Uri.parse("package:" + MyApplication.getInstance().getPackageName()));
                    // No callback is made on this path; the outcome reaches the Activity as a
                    // result with request code 1.
                    activity.startActivityForResult(intent, requealertwindowpermiss);
                }else {
                    if(back!=null){
                        back.windowRequestPermissBack(true);
                    }
                }
            } catch (Exception e) {
                // No settings screen to ask on: the caller gets its answer.
                if(back!=null){
                    back.windowRequestPermissBack(false);
                }
            }
        }else {
            // Before API 23 the overlay permission is granted at install time, so the answer is
            // true at once.
            if(back!=null){
                back.windowRequestPermissBack(true);
            }
        }
    }

    /**
     * 判断当前应用是否具有应用使用详情的权限
     * @param context 上下文信息
     * @return true or false
     */
    public static boolean isStatAccessPermissionSet(Context context){
        try {
            PackageManager packageManager = context.getPackageManager();
            // AppOps checks the usage-stats operation against this app's own uid and package name.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);
            // Any exception yields false.
            return (appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName) == AppOpsManager.MODE_ALLOWED);

        }catch (Exception e){
            e.printStackTrace();
        }
        return  false;
    }

    /**
     * 判断手机里面有没有可以调到应用使用详情选项
     * @param context 上下文信息
     * @return true or false
     */
    public static boolean isNoOption(Context context){
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // MATCH_DEFAULT_ONLY keeps only activities that can handle an implicit start of this
        // intent.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity can open the usage-access settings screen, false when
        // none can.
        return list.size() > 0;
    }
    /**
     * 请求存储权限
     */
    public static void requestScCardPermiss(Activity activity){
        // The answer arrives later in the Activity's onRequestPermissionsResult with request code
        // 0.
        ActivityCompat.requestPermissions(activity,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestSdPermissCallBack);
    }

    /**
     * 请求权限
     */
    public static boolean checkAndRequestSdCardAndPhonePermiss(Activity activity){
        //先判断sd卡存储权限
        if(!checkSdCardWritePermiss(activity)&&!checkPhoneReadPermiss(activity)){

            // Both permissions are missing, so both are asked for in one dialog and the method
            // returns false.
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_PHONE_STATE},
                    requestSdPermissCallBack
            );
            return false;
        }else {
            // Only storage is missing, so it is asked for alone.
            if(!checkSdCardWritePermiss(activity)){
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        requestSdPermissCallBack
                );
                return false;
            }else {
                // Storage is granted; phone state is asked for if it is missing, but that does not
                // change the result.
                if(!checkPhoneReadPermiss(activity)){
                    ActivityCompat.requestPermissions(
                            activity,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            requestSdPermissCallBack
                    );
                }

                // True means storage write is granted: with storage granted and phone state
                // denied, this returns true while the phone request is still open.
                return true;
            }
        }

    }
    //检测sd卡的写入权限
    public static boolean checkSdCardWritePermiss(Context context){
        // Any state other than PERMISSION_GRANTED, including never having asked, returns false.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
         return false;
        }
    }
    /**
     * The same check for READ_PHONE_STATE, reachable only from within this class.
     */
    private static boolean checkPhoneReadPermiss(Context context){
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            return true;
        }else {
            return false;
        }
    }
    public static final int requestwifipermisscallback = 1;

}
