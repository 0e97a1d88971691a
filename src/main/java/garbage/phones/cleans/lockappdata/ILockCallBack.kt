/*
 * Callback that delivers app lists, split into other apps and system apps.
 */
package garbage.phones.cleans.lockappdata

interface ILockCallBack {
        fun otherAppCallBack(myAppList:List<MyAppLockBean>)
        fun systemAppCallBack( myAppList:List<MyAppLockBean>)
}
