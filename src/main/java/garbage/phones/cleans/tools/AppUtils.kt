/*
 * Shared constants and helpers for a lock screen app: broadcast action names, permission request
 * codes, external storage paths and preference keys, plus small utilities.
 * `getLauncherPackageName` records the default home app in `systemLauncherName`, and
 * `myWindowMangerObj` caches one `WindowManager`. `serviceIsRuning` looks for the app's own
 * `GarbeLockService`, `checkSdCardPermiss` starts the storage permission request, and
 * `goHomeForAppLockWindow` sends the user to the home screen.
 */
package garbage.phones.cleans.tools

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import android.view.WindowManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import garbage.phones.cleans.MyApplication

import java.io.File

const val intentclasskey="classkey"
const val  createpassworddata="imageornumberpd"
const val IMAGEPD = 0
/**
 * Set only by `getLauncherPackageName`; stays null until that runs, or when no single launcher is
 * resolved.
 */
var systemLauncherName: String? = null

internal var windowIsShow = false
const val closeserverboradcast = "com.close.serverdata"
const val openservicebroadcast = "com.open.serverdata"
const val startservicebroadcast = "com.startmylockservices.sta"
internal val closewindowbroadcast = "close.mywindow.forscreens"
internal val LOCKPERMISSREQUEST = 2
internal val isaddResource = "isaddresource"
internal val notifictionId = -1857
private var mWindowManager: WindowManager? = null
/**
 * 获取WindowManager（首次使用时创建）
 */
val myWindowMangerObj: WindowManager?
    get() {
        // Created on first access from the application context, then the same instance is returned
        // on every later call.
        if (mWindowManager == null) {
            mWindowManager = MyApplication.getInstance()!!
                .getSystemService(Context.WINDOW_SERVICE) as WindowManager?
        }
        return mWindowManager
    }
internal val SDCARDREQUEST = 1
/** 屏幕是否亮着  */
internal var screenIsOpen = true
internal val sdcardPermission = android.Manifest.permission.WRITE_EXTERNAL_STORAGE
/**
 * Computed once when this file's top-level values are first loaded, so the path does not track
 * later storage changes.
 */
internal val basesdcardaddress = Environment.getExternalStorageDirectory().absolutePath
internal val privategonediraddress = basesdcardaddress + "/.privatedirfiles"
internal val showLockactviitypackagekey = "packages_keys"
const val selectBgResourceId = "selct_resourceids"

/**
 * 获取系统默认启动器
 *
 * @param context
 */
fun getLauncherPackageName( context:Context) {
    val intent=Intent()
    intent.action=Intent.ACTION_MAIN
    intent.addCategory(Intent.CATEGORY_HOME)
    val mResolveInfo = context.packageManager.resolveActivity(intent, 0)
    // When no default home app is chosen, Android resolves to the system chooser, whose package is
    // "android"; that case counts as no launcher.
    if ( mResolveInfo?.activityInfo == null||mResolveInfo.activityInfo.packageName=="android") {
        systemLauncherName= null
    } else {
        systemLauncherName= mResolveInfo.activityInfo.packageName
    }
}

/**
 * 检测服务是否运行
 * @return
 */
fun serviceIsRuning():Boolean {
    var isRunning=false
    val activityManager = MyApplication.getInstance()!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // `Integer.MAX_VALUE` asks for every running service rather than a limited number.
    val runningServiceList = activityManager.getRunningServices(Integer.MAX_VALUE)
    if (runningServiceList.size>0) {
        // Matched against the full class name, e.g. package "a.b" gives "a.b.GarbeLockService".
        val servicename=MyApplication.getInstance().packageName+".GarbeLockService"
        for ( serviceinfo in runningServiceList){
            val componentname = serviceinfo.service
            if (servicename==componentname.className) {
                isRunning=true
                break
            }

        }
    }
    return isRunning
}


/**
 * 检测@sdcardPermission权限
 * @return
 */
fun checkSdCardPermiss( activity:Activity):Boolean {
    // Returning false means a request was just shown; the answer arrives later in the activity's
    // permission callback with request code 1.
    if (ContextCompat.checkSelfPermission(activity, sdcardPermission) != PackageManager.PERMISSION_GRANTED) {
       ActivityCompat.requestPermissions(activity, arrayOf(sdcardPermission),
                SDCARDREQUEST)
        return false
    }else{
       return true
    }
}

/** 获取app目录  */
val privateFileDirPath: String
    get() {
        val filedir = File(privategonediraddress)
        if (!filedir.exists()) {
            // Missing directories, including parents, are created on each read of this property.
            filedir.mkdirs()
        }
        return filedir.absolutePath
    }

/**
 * 回到桌面
 */
fun  goHomeForAppLockWindow () {
    try {
       val home= Intent(Intent.ACTION_MAIN)
        home.addCategory(Intent.CATEGORY_HOME)
        // `FLAG_ACTIVITY_NEW_TASK` is needed because this starts an activity from the application
        // context, not an activity.
        home.flags= Intent.FLAG_ACTIVITY_NEW_TASK
        MyApplication.getInstance()!!.startActivity(home)
    } catch (e:Exception) {
        Log.e( "appLock", "e==" + e.message)
        try {
            // Retries without the flag; a second failure is silently ignored.
            val home = Intent(Intent.ACTION_MAIN)
            home.addCategory(Intent.CATEGORY_HOME)
            MyApplication.getInstance()!!.startActivity(home)
        } catch (mE:Exception) {

        }
    }
}
