/*
 * Keeps a static handle to the application and records the first install time once. It also
 * registers a receiver for the app's own start broadcast, the minute tick, and screen on and off.
 * These events try to start the lock service and pass the screen state on to the rest of the app
 * as the app's own broadcasts.
 */
package garbage.phones.cleans;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import garbage.phones.cleans.tools.AppUtilsKt;
import garbage.phones.cleans.tools.CleanShearPrefrences;

public class MyApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        saveFirstInstalltime();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppUtilsKt.startservicebroadcast);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered in code because ACTION_TIME_TICK and the screen on and off actions reach only
        // receivers registered at runtime; the receiver lasts as long as the process.
        registerReceiver(new startLockServiceBroad(), filter);
    }

    public static MyApplication getInstance() {
        return mApplication;
    }

    /**
     * 保存首次安装时间
     */
    private void saveFirstInstalltime() {
        // -1 marks a time that has not been saved, so the value is written once; a failed package
        // lookup leaves it unsaved, and it is tried again on the next start.
        if (-1L == CleanShearPrefrences.getShearPreferencesData().getFirstInstallTime()) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                CleanShearPrefrences.getShearPreferencesData().saveFirstInstallTime(packageInfo.firstInstallTime);
            } catch (Exception e) {
            }
        }
    }


    private class startLockServiceBroad extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                // The start broadcast and each minute tick share the same path that tries to start
                // the service.
                if (AppUtilsKt.startservicebroadcast.equals(action) || Intent.ACTION_TIME_TICK.equals(action)) {
                    startLockService();
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    // Screen on sends openservicebroadcast and also tries to start the service;
                    // screen off only sends closeserverboradcast.
                    MyApplication.this.sendBroadcast(new Intent(AppUtilsKt.openservicebroadcast));
                    startLockService();

                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    MyApplication.this.sendBroadcast(new Intent(AppUtilsKt.closeserverboradcast));
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * 开启保护服务
     */
    private void startLockService() {
        try {
            // Starts the service only when a password is stored and the service is not already
            // running. Errors are ignored, so a failed start is retried on the next tick. From
            // Android 8 the app may be in the background here, where only a foreground service
            // may be started; the service goes to the foreground as it is created.
            if (!TextUtils.isEmpty(CleanShearPrefrences.getShearPreferencesData().getImageUserPassWordData()) && !AppUtilsKt.serviceIsRuning()) {
                ContextCompat.startForegroundService(this, new Intent(this, GarbeLockService.class));
            }
        } catch (Exception e) {
        }
    }

}
