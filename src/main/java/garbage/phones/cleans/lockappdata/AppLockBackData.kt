/*
 * Builds the table of launchable apps that can be locked and keeps it in step with the device, by
 * scanning the package manager and reading and writing through DbBaseMessage. Every load and lock
 * update is queued on one background thread, so they run one at a time in call order, and their
 * results reach ILockCallBack on that thread rather than the caller's. A scan lists launcher
 * activities sorted by label, drops home-screen apps and this app itself, and turns each into an
 * unlocked MyAppLockBean marked as system or not. loadAllAppData fills the table on first run and
 * reconciles it with a fresh scan on later runs.
 */
package garbage.phones.cleans.lockappdata

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.drawable.Drawable

import garbage.phones.cleans.MyApplication
import garbage.phones.cleans.lockappdata.databasemsg.DbBaseMessage

import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class AppLockBackData{

    private var callBackData: ILockCallBack? = null
    private var packageManager:PackageManager? = null
    private var backExecutor:ExecutorService? = null
    /**
     * This app's package name, compared with every scanned package so the app never lists itself.
     */
    private var ownPackageName:String? = null;
    /**
     * executeLock guards only the hand-off to the executor; the database write itself runs later, on the
     * pool's one thread, after the tasks handed off before it.
     */
    private val executeLock:Object = Object()

    constructor(backData:ILockCallBack){
        callBackData = backData
        ownPackageName = MyApplication.getInstance()!!.packageName
        packageManager = MyApplication.getInstance()!!.getPackageManager()
        // One thread runs the tasks in the order they came, so the last lock toggle is the one
        // stored.
        backExecutor = Executors.newSingleThreadExecutor()
    }

    /**
     * A toggle made while a load is running is written only after that load finishes, because it
     * waits behind it in the same queue.
     */
    fun updateLockDataForDb(isOpen:Boolean, packageNames:String) {
        synchronized(executeLock) {
            backExecutor!!.execute(object : Runnable {
                override fun run() {
                    DbBaseMessage.getInstance()!!.getAppListTables().
                            updateOneDbOpenCloseLock(isOpen, packageNames)
                }
            })
        }
    }

    //加载系统app 全部
    public fun loadSystemAppData(){
        // This runs on the shared single thread, so a load queued after updateLockDataForDb sees
        // that write.
        backExecutor!!.execute(object : Runnable {
            override fun run() {
                var list:MutableList<MyAppLockBean> = DbBaseMessage.getInstance()!!.getAppListTables().
                        queryAllAppMessageFroappType(true, this@AppLockBackData)
                // An empty system-app table is taken as the first run, and the scan fills it with
                // system apps only. Non-system apps are skipped here and are stored only by
                // loadAllAppData.
                if(list.size == 0){
                    val appList:List<ResolveInfo> = getPackageListApps()
                    for(info in appList) {
                        val mbean = MyAppLockBean()
                        val pInfo = info.activityInfo
                        if(pInfo != null){
                            val packageNames:String? = pInfo.applicationInfo.packageName
                            if(packageNames != null && !packageNames.equals(ownPackageName)){
                                mbean.isSystemApp = isSystemApp(pInfo.applicationInfo)
                                // The check comes before the icon and label are loaded, so skipped
                                // apps cost no icon lookup.
                                if(!mbean.isSystemApp)
                                    continue
                                mbean.packageName = packageNames
                                mbean.appDrawIcon = getAppIconForPackgeName(packageNames)
                                mbean.appName = pInfo.loadLabel(packageManager!!).toString()
                                mbean.appIsLock = false
                                list.add(mbean)
                            }
                        }
                    }
                    // The callback gets the same list that was inserted, in the scan's label
                    // order.
                    DbBaseMessage.getInstance()!!.getAppListTables().insertAllApp(list)
                    if(callBackData != null){
                        callBackData!!.systemAppCallBack(list)
                    }
                }else{
                    if(callBackData != null){
                        callBackData!!.systemAppCallBack(list)
                    }
                }
            }
        })
    }

    //加载全部app : 先从数据库里面加载app数据， 然后再从包管理里面去 比对后去更新app数据
    fun loadAllAppData(){
        backExecutor!!.execute(object : Runnable {
            override fun run() {
                var systemAppList:MutableList<MyAppLockBean> = DbBaseMessage.getInstance()!!.getAppListTables().
                        queryAllAppMessageFroappType(true, this@AppLockBackData)
                var otherList:MutableList<MyAppLockBean> = DbBaseMessage.getInstance()!!.getAppListTables().
                        queryAllAppMessageFroappType(false, this@AppLockBackData)
                // With no stored system apps, the scan appends to the lists just queried. Both
                // lists are then inserted and reported.
                if(systemAppList.size == 0){
                    loadAppMessageForPackageMes(systemAppList, otherList)
                    DbBaseMessage.getInstance()!!.getAppListTables().insertAllApp(systemAppList)
                    DbBaseMessage.getInstance()!!.getAppListTables().insertAllApp(otherList)
                    if(callBackData != null){
                        callBackData!!.systemAppCallBack(systemAppList)
                        callBackData!!.otherAppCallBack(otherList)
                    }
                }else{
                    // Stored data is reported first so the list can show at once; the rescan below
                    // may report a second time.
                    if(callBackData != null){
                        callBackData!!.systemAppCallBack(systemAppList)
                        callBackData!!.otherAppCallBack(otherList)
                    }
                    // A fresh scan of all launcher apps, system or not, for comparison with the
                    // table.
                    var myAppList:MutableList<MyAppLockBean> = loadAppMessageForPackageMes()
                    var storedList:MutableList<MyAppLockBean> = mutableListOf()
                    storedList.addAll(systemAppList)
                    storedList.addAll(otherList)
                    // Example: the table holds a and b and the scan finds b and c. Then c goes
                    // into insertList, a goes into deleteList, and b keeps its stored lock state.
                    var deleteList:MutableList<MyAppLockBean> = mutableListOf()
                    var insertList:MutableList<MyAppLockBean> = mutableListOf()
                    // Packages are compared both ways whatever the counts, as one app may be
                    // removed and another installed between runs.
                    run {
                        var isOper = false
                        // Scanned packages missing from the table are inserted, then stored
                        // packages missing from the scan are deleted.
                        run {
                            var isMissing:Boolean = false
                            for(bean in myAppList){
                                val scannedPackage:String? = bean.packageName
                                // Each scanned bean is searched linearly through storedList, so
                                // this costs the product of the two list sizes.
                                for(storedBean in storedList){
                                    val storedPackage:String?= storedBean.packageName
                                    // isMissing ends true only when no entry in storedList matched.
                                    // scannedPackage is non-null, because scanned beans are built only
                                    // with a package name.
                                    if(scannedPackage!! == storedPackage){
                                        isMissing = false
                                        break
                                    }else{
                                        isMissing = true
                                    }
                                }
                                if(isMissing){
                                    insertList.add(bean)
                                }
                            }
                        }
                        run {
                            var isMissing:Boolean = false
                            for(storedBean in storedList){
                                val storedPackage:String?= storedBean.packageName
                                for(bean in myAppList){
                                    val scannedPackage:String? = bean.packageName
                                    // If the scan returned nothing, isMissing stays false and
                                    // nothing is deleted.
                                    if(scannedPackage!! == storedPackage){
                                        isMissing = false
                                        break
                                    }else{
                                        isMissing = true
                                    }
                                }
                                if(isMissing){
                                    deleteList.add(storedBean)
                                }
                            }
                        }
                        // Inserts run before deletes. The two lists never share a package, because
                        // inserted packages are absent from storedList and deleted ones come from
                        // it, so the order does not change the result.
                        if(insertList.size > 0){
                            DbBaseMessage.getInstance()!!.getAppListTables().insertAllApp(insertList)
                            isOper = true
                        }
                        if(deleteList.size > 0){
                            DbBaseMessage.getInstance()!!.getAppListTables().deleteListAppData(deleteList)
                            isOper = true
                        }
                        // The table is queried again only when something changed, so the callbacks
                        // fire a second time only then.
                        if(isOper){
                            systemAppList = DbBaseMessage.getInstance()!!.getAppListTables().
                                    queryAllAppMessageFroappType(true, this@AppLockBackData)
                            otherList = DbBaseMessage.getInstance()!!.getAppListTables().
                                    queryAllAppMessageFroappType(false, this@AppLockBackData)
                            if(callBackData != null){
                                callBackData!!.systemAppCallBack(systemAppList)
                                callBackData!!.otherAppCallBack(otherList)
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Results are per launcher activity, so an app with two launcher entries gives two ResolveInfo
     * items and, later, two beans.
     */
    private fun getPackageListApps():MutableList<ResolveInfo>{
        var launcherIntent = Intent(Intent.ACTION_MAIN, null)
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        var pack:MutableList<ResolveInfo> = packageManager!!.queryIntentActivities(launcherIntent, 0)
        //排序
        Collections.sort(pack, ResolveInfo.DisplayNameComparator(packageManager!!))
        // Home-screen apps are removed in place; the same list object is returned.
        removeHomeListFroList(pack)
        return pack
    }

    /**
     * Removes from appList each launcher entry whose package also has a CATEGORY_HOME activity.
     * Because of the break, only the first matching launcher entry is taken for each home
     * activity. Matches are collected first and removed together, so an exception thrown before
     * removeAll leaves appList unchanged.
     */
    private fun removeHomeListFroList(appList:MutableList<ResolveInfo>){
        try{
            if(appList.size > 0) {
                //获取含home的activity
                var homeIntent = Intent(Intent.ACTION_MAIN, null)
                homeIntent.addCategory(Intent.CATEGORY_HOME)
                val listHome:List<ResolveInfo> = packageManager!!.queryIntentActivities(homeIntent, 0)
                var homeApps:MutableList<ResolveInfo> = mutableListOf()
                if(listHome.size > 0){
                    for(homes in listHome){
                        val activityInfo: ActivityInfo? = homes.activityInfo
                        if(activityInfo != null){
                            val paName = activityInfo.applicationInfo.packageName
                            if(paName != null){
                                for(appEntry in appList){
                                    var mactivityInfo: ActivityInfo? = appEntry.activityInfo
                                    if(mactivityInfo != null){
                                        var packageName:String? = mactivityInfo.applicationInfo.packageName
                                        if(packageName != null){
                                            if(paName == packageName){
                                                homeApps.add(appEntry)
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                if(homeApps.size > 0){
                    appList.removeAll(homeApps)
                }
            }
        }catch (ex:Exception){

        }
    }

    /**
     * Fills the two given lists in place instead of returning a new one, so the caller can pass
     * lists already read from the table and split by isSystemApp.
     */
    private fun loadAppMessageForPackageMes(systemMyAppList:MutableList<MyAppLockBean>,
                                            otherMyAppList:MutableList<MyAppLockBean>):Unit{
        val appList:List<ResolveInfo> = getPackageListApps()
        for(info in appList) {
            val mbean = MyAppLockBean()
            val pInfo = info.activityInfo
            if(pInfo != null){
                val packageNames:String? = pInfo.applicationInfo.packageName
                if(packageNames != null && !packageNames.equals(ownPackageName)){
                    mbean.packageName = packageNames
                    mbean.appDrawIcon = getAppIconForPackgeName(packageNames)
                    mbean.appName = pInfo.loadLabel(packageManager!!).toString()
                    mbean.isSystemApp = isSystemApp(pInfo.applicationInfo)
                    mbean.appIsLock = false
                    if(mbean.isSystemApp){
                        systemMyAppList.add(mbean)
                    }else{
                        otherMyAppList.add(mbean)
                    }
                }
            }
        }
    }

    /**
     * Builds beans the same way as the overload above, but puts every app in one list with
     * isSystemApp set, for the reconcile pass.
     */
    private fun loadAppMessageForPackageMes(): MutableList<MyAppLockBean>{
        var lists:MutableList<MyAppLockBean> = mutableListOf()
        val appList:List<ResolveInfo> = getPackageListApps()
        for(info in appList) {
            val mbean = MyAppLockBean()
            val pInfo = info.activityInfo
            if(pInfo != null){
                val packageNames:String? = pInfo.applicationInfo.packageName
                if(packageNames != null && !packageNames.equals(ownPackageName)){
                    mbean.packageName = packageNames
                    mbean.appDrawIcon = getAppIconForPackgeName(packageNames)
                    mbean.appName = pInfo.loadLabel(packageManager!!).toString()
                    mbean.isSystemApp = isSystemApp(pInfo.applicationInfo)
                    mbean.appIsLock = false
                    lists.add(mbean)
                }
            }
        }
        return lists
    }

    private fun isSystemApp(pInfo: ApplicationInfo):Boolean {
        // Tests only the FLAG_SYSTEM bit; updated system apps keep that bit and so still count as
        // system apps.
        return (pInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
    }

    /**
     * Returns null when the lookup or icon load throws, for example for a package uninstalled
     * since the scan. The bean then has no icon.
     */
    fun getAppIconForPackgeName(packageNames:String):Drawable?{
        try{
            return packageManager!!.getApplicationInfo(packageNames, 0).loadIcon(packageManager!!)
        }catch (ex:Exception) {
            ex.printStackTrace()
        }
        return null
    }

}
