/*
 * Mutable holder for one app's display data and lock state. Every field starts as null or false.
 */
package garbage.phones.cleans.lockappdata

import android.content.pm.ApplicationInfo
import android.graphics.drawable.Drawable

class MyAppLockBean {
    //应用名字
    var appName: String? = null
    //应用图标
    var appDrawIcon: Drawable? = null
    /**
     * Platform ApplicationInfo for the app; it stays null until it is assigned.
     */
    var appInfoMsg: ApplicationInfo? = null
    //应用包名
    var packageName: String? = null
    //应用是否加锁
    var appIsLock: Boolean = false
    //是否是系统应用
    var isSystemApp: Boolean = false
    //是否选择过
    var isSelect: Boolean = false

}
