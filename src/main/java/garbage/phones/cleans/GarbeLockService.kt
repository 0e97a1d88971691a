/*
 * Runs as a foreground service that keeps polling which app is in the foreground and shows a lock
 * window when that app is marked locked in the app-list table. Each start command runs
 * initServiceData, which lazily builds the system managers, the window, the notification, the
 * thread pool and a receiver, and then initThreadData, which starts one polling loop on the pool.
 * The loop reads the shared flags screenIsOpen, which the receiver sets from broadcasts, and
 * windowIsShow, which the loop sets after showing a window. onDestroy shuts the pool down, which
 * ends the loop, then releases the receiver and the window and broadcasts startservicebroadcast.
 */
package garbage.phones.cleans

import android.app.ActivityManager
import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import garbage.phones.cleans.lockappdata.AppLockNotifi
import garbage.phones.cleans.lockappdata.databasemsg.DbBaseMessage
import garbage.phones.cleans.tools.CleanShearPrefrences
import garbage.phones.cleans.tools.closeserverboradcast
import garbage.phones.cleans.tools.closewindowbroadcast
import garbage.phones.cleans.tools.getLauncherPackageName
import garbage.phones.cleans.tools.notifictionId
import garbage.phones.cleans.tools.openservicebroadcast
import garbage.phones.cleans.tools.screenIsOpen
import garbage.phones.cleans.tools.startservicebroadcast
import garbage.phones.cleans.tools.systemLauncherName
import garbage.phones.cleans.tools.windowIsShow
import garbage.phones.cleans.widgetview.ShoAppLockForWindow
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 *
 * 核心Service，app锁的后台服务
 */

class GarbeLockService : Service() {

    /**
     * The settings package is exempt from the home-screen checks, so bringing it to the front
     * never calls toLauncherView.
     */
    private val SETTINGPAG = "com.android.settings"
    private var mUsageStatsManager: UsageStatsManager? = null
    private var activityManager: ActivityManager? = null
    private var mBackThreadService: ExecutorService? = null
    private var mShoAppLockForWindow: ShoAppLockForWindow? = null
    private var mAppLockNotifi: AppLockNotifi? = null
    private var mIntent: Intent? = null
    private var mBroadIntentFilter: IntentFilter? = null
    private var mServiceBroadCast: ServiceBroadCast? = null
    /**
     * Set once the loop is queued and not cleared anywhere in this class, so later start commands
     * add no second loop.
     */
    private var isCheckingApps = false
    /**
     * Makes the windowIsShow test, the window show and the flag set one step with respect to this
     * lock.
     */
    private val windowLock = Any()

    override fun onCreate() {
        super.onCreate()
        // Any exception here is swallowed and leaves fields null; onStartCommand calls
        // initServiceData again and fills in whatever is still missing.
        try {
            getLauncherPackageName(this)
            initServiceData()
        } catch (e: Exception) {

        }
    }

    /**
     * Each member is created only while it is still null, so repeated calls reuse earlier objects.
     * Only startForeground and the close-window broadcast run on every call.
     */
    private fun initServiceData() {
        try {
            if (null == mIntent) {
                mIntent = Intent(startservicebroadcast)
            }
            if (null == activityManager) {
                activityManager = MyApplication.getInstance()!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            }
            // UsageStatsManager is fetched only on API 22 and up, the same split that
            // loadTaskTopAppPackageName uses.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (null == mUsageStatsManager) {
                    mUsageStatsManager = MyApplication.getInstance()!!.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
                }
            }
            if (null == mShoAppLockForWindow) {
                mShoAppLockForWindow = ShoAppLockForWindow(baseContext)
            }
            if (null == mAppLockNotifi) {
                mAppLockNotifi = AppLockNotifi(this)
            }
            if (null == mBackThreadService) {
                mBackThreadService = Executors.newFixedThreadPool(5)
            }
            // The same notification id is used on every call, so the foreground notification is
            // replaced rather than added again.
            startForeground(notifictionId, mAppLockNotifi!!.showNotitifData())
            // Tells any lock window that is still open to close when the service starts.
            sendBroadcast(Intent(closewindowbroadcast))
            if (null == mBroadIntentFilter) {
                mBroadIntentFilter = IntentFilter()
                mBroadIntentFilter!!.addAction(closeserverboradcast)
                mBroadIntentFilter!!.addAction(openservicebroadcast)
            }
            // One receiver for the service's life, whatever the number of start commands
            if (null == mServiceBroadCast) {
                val serviceBroadCast = ServiceBroadCast()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13 a runtime receiver must declare whether it is exported;
                    // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
                    registerReceiver(serviceBroadCast, mBroadIntentFilter, Context.RECEIVER_NOT_EXPORTED)
                } else {
                    registerReceiver(serviceBroadCast, mBroadIntentFilter)
                }
                mServiceBroadCast = serviceBroadCast
            }
        } catch (e: Exception) {

        }

    }

    //给线程池添加任务
    private fun checkDataForBackThread() {
        // The pool is still null here only if initServiceData threw before it created one.
        if (null == mBackThreadService) {
            mBackThreadService = Executors.newFixedThreadPool(5)
        }
        // One watch loop for the service's life, whatever the number of start commands
        if (isCheckingApps) {
            return
        }
        isCheckingApps = true
        // If the first run throws, the catch starts the loop again on the same pool thread.
        mBackThreadService!!.execute {
            try {
                checkRunAppData()
            } catch (e: Exception) {
                checkRunAppData()
            }
        }
    }

    //返回桌面
    private fun toLauncherView() {
        // Closes the lock window and calls updateOneDbOpenCloseLock with true for the package
        // saved in preferences, then clears that name so later visits to the home screen skip the
        // update.
        try {
            sendBroadcast(Intent(closewindowbroadcast))
            val lastPackageName = CleanShearPrefrences.getShearPreferencesData().lastAppApckageName
            if (!TextUtils.isEmpty(lastPackageName)) {
                DbBaseMessage.getInstance().appListTables.updateOneDbOpenCloseLock(true, lastPackageName!!)
                CleanShearPrefrences.getShearPreferencesData().saveLastAppPackageNames("")
            }
        } catch (e: Exception) {

        }

    }

    /*监控App操作  判断程序前台运行app Android5.0+*/
    private fun checkRunAppData() {
        // The lazy lookup covers the case where initServiceData failed before it set the manager.
        if (null == activityManager) {
            activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        //monitoring, until onDestroy shuts the pool down
        while (!mBackThreadService!!.isShutdown) {
            //判断当前屏幕是否显示
            if (!screenIsOpen) {
                // While the screen is off, the loop queries no usage events and only waits in 500
                // ms steps.
                sleepThreads(500)
            } else {
                val packageName = loadTaskTopAppPackageName()
                //判断包名
                if (!TextUtils.isEmpty(packageName) && packageName != this.packageName) {
                    //设置界面不做桌面判断
                    if (SETTINGPAG != packageName) {
                        // Checks the cached launcher name first, then any package whose name
                        // contains launcher or that handles the home intent.
                        if (!TextUtils.isEmpty(systemLauncherName) && systemLauncherName!! == packageName) {
                            toLauncherView()
                        } else if (isLauncheHomeApp(packageName)) {
                            toLauncherView()
                        }
                    }

                    synchronized(windowLock) {
                        if (!windowIsShow) {
                            //判断app是否是被锁定app
                            if (DbBaseMessage.getInstance().appListTables.queryOneLockAppForPackageName(packageName)) {
                                //开启窗口
                                if (null == mShoAppLockForWindow) {
                                    mShoAppLockForWindow = ShoAppLockForWindow(baseContext)
                                }
                                mShoAppLockForWindow!!.showAppLockViewForPackageName(packageName)
                                // Set under the lock, so later cycles show no further window while
                                // the flag stays true; the 419 ms sleep makes this cycle about 747
                                // ms with the 328 ms sleep below.
                                windowIsShow = true
                                sleepThreads(419)
                            }
                        }
                    }
                }
                //睡眠
                sleepThreads(328)
            }
            // Runs on every cycle, so the notification refreshes about every 500 ms while the
            // screen is off and at least every 328 ms while it is on.
            mAppLockNotifi!!.updateNotifyData()

        }
    }

    /**
     * com.android.launcher3 matches on the substring alone; a package name without launcher still
     * matches if it resolves CATEGORY_HOME.
     */
    private fun isLauncheHomeApp(runningAppName: String): Boolean {
        return runningAppName.contains("launcher") || launcherPackageName().contains(runningAppName)
    }

    /**
     * Queries the package manager on each call, and a call happens on every cycle in which the
     * cached launcher name does not match.
     */
    private fun launcherPackageName(): List<String> {
        val intent = Intent(Intent.ACTION_MAIN)
        intent.addCategory(Intent.CATEGORY_HOME)
        val launcherApps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        return launcherApps.map { it.activityInfo.packageName }
    }

    //睡眠
    private fun sleepThreads(times: Long) {
        // An interrupt from shutdownNow is swallowed here, so the loop ends only when its
        // isShutdown check runs.
        try {
            Thread.sleep(times)
        } catch (e: Exception) {

        }

    }

    /*获取前台运行的app包名*/
    private fun loadTaskTopAppPackageName(): String {
        // Stays empty if no app moved to the foreground within the window, and the loop then skips
        // every check for that cycle.
        var packageNames = ""
        if (null == activityManager) {
            activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (null == mUsageStatsManager) {
                mUsageStatsManager = getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager?
            }
            val timeEnd = System.currentTimeMillis()
            val event = UsageEvents.Event()
            //查询最近10秒内的事件
            val usageEvents = mUsageStatsManager!!.queryEvents(timeEnd - (1000 * 10), timeEnd)
            // Events come in time order, so the last MOVE_TO_FOREGROUND wins: A at 8 s ago and B
            // at 3 s ago gives B.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event)
                if (UsageEvents.Event.MOVE_TO_FOREGROUND == event.eventType) {
                    packageNames = event.packageName
                }
            }
        } else {
            // On releases before API 22 the package comes from the top activity of the first
            // running task.
            val forGround = activityManager!!.getRunningTasks(1)
            if (forGround.isNotEmpty()) {
                packageNames = forGround[0].topActivity!!.packageName
            }
        }
        return packageNames
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Binding is not supported: a bind gets no interface.
        return null
    }

    override fun onDestroy() {
        if (null != mBackThreadService) {
            // Interrupts the loop thread and makes isShutdown true, which ends the while loop.
            mBackThreadService!!.shutdownNow()
        }
        if (null != mServiceBroadCast) {
            unregisterReceiver(mServiceBroadCast)
            mServiceBroadCast = null
        }
        if (null != mShoAppLockForWindow) {
            mShoAppLockForWindow!!.closeAppLockWindow()
            mShoAppLockForWindow!!.removeViewBroadCast()
            mShoAppLockForWindow = null
        }
        if (null == mIntent) {
            mIntent = Intent(startservicebroadcast)
        }
        // Sent as the service is torn down, so a receiver of startservicebroadcast can start it
        // again.
        sendBroadcast(mIntent)
        if (null != mAppLockNotifi) {
            mAppLockNotifi!!.cancleNotification()
        }
        super.onDestroy()
    }

    //START CAREATE
    private fun initThreadData() {
        try {
            //开启通知栏提醒
            if (null == mAppLockNotifi) {
                mAppLockNotifi = AppLockNotifi(this)
            }
            //开启线程监控
            checkDataForBackThread()
            //进程守护
            startService(Intent(this, HopInnerService::class.java))
        } catch (e: Exception) {
            //开启线程监控
            checkDataForBackThread()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        initServiceData()
        initThreadData()
        // Service's default result is START_STICKY for current target SDKs, so the system restarts
        // the service after it is killed.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 常住进程的修改: a nested class, so that the system can create it
     */
    class HopInnerService : Service() {
        override fun onBind(intent: Intent?): IBinder? {
            throw UnsupportedOperationException("onBind")
        }

        override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
            // The notification needs the app's channel from Android 8 on.
            startForeground(notifictionId, AppLockNotifi(this).showNotitifData())
            // Stops right after the foreground call, so this helper lives only for one start
            // command.
            stopSelf()
            return super.onStartCommand(intent, flags, startId)
        }

    }

    private inner class ServiceBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent is ignored; only the two registered actions change state.
            if (null == intent) {
                return
            }
            when (intent.action) {
                closeserverboradcast -> {
                    // The polling loop reads this shared flag to switch between its idle and
                    // active paths.
                    screenIsOpen = false
                }
                openservicebroadcast -> {
                    screenIsOpen = true
                }
            }
        }
    }
}
