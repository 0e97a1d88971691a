/*
 * Stores app-lock records as rows of one SQLite table keyed by package name and converts them to
 * and from MyAppLockBean objects. The caller passes in an open SQLiteDatabase, and every method
 * runs straight against it with no transaction or caching. Inserts, updates and deletes pick rows
 * by package name. Reads rebuild beans by turning the integer lock and system columns back into
 * booleans, compared against the same constants used when writing. Icons are never stored: they
 * are loaded from the package manager at read time, through MyApplication or through the supplied
 * AppLockBackData.
 */
package garbage.phones.cleans.lockappdata.databasemsg

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.Log

import garbage.phones.cleans.MyApplication
import garbage.phones.cleans.lockappdata.AppLockBackData
import garbage.phones.cleans.lockappdata.MyAppLockBean

/**
 * Keeps only the database handle it is given; it neither opens nor closes it, so the caller
 * controls its lifetime.
 */
class AppLockTable(sqlist: SQLiteDatabase) {

    private val sqliteDataBases: SQLiteDatabase = sqlist

    /**
     * Runs one insert per bean and skips beans whose package name is null or empty. There is no
     * transaction, so an exception stops the loop and rows already inserted stay. Whether
     * duplicate package names create extra rows depends on the table schema.
     */
    fun insertAllApp(needInsterData: List<MyAppLockBean>) {
        var contentValue: ContentValues? = null
        try {
            for (bean in needInsterData) {
                if (!TextUtils.isEmpty(bean.packageName)) {
                    contentValue = ContentValues()
                    contentValue.put(packageNameKey, bean.packageName)
                    contentValue.put(appnamekey, bean.appName)
                    // true is stored as the appLock constant and false as 0; the readers compare
                    // against the same constant, so both sides must change together.
                    contentValue.put(isopenLock, if (bean.appIsLock) appLock else 0)
                    contentValue.put(isSystemApp, if (bean.isSystemApp) systemApp else 0)
                    sqliteDataBases.insert(appTableName, null, contentValue)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Each loop pass creates a new ContentValues, so this clears only the last one.
            contentValue?.clear()
        }
    }

    /**
     * Changes only the lock column of rows matching the package name; if no row matches, nothing
     * is inserted and the ignored count is 0.
     */
    fun updateOneDbOpenCloseLock(isOpen: Boolean, packageNames: String) {
        val contentValue = ContentValues()
        contentValue.put(isopenLock, if (isOpen) appLock else 0)
        // The "=?" placeholder binds the package name as an argument instead of pasting it into
        // the SQL text.
        val whereClause = packageNameKey + " =? "
        sqliteDataBases.update(appTableName, contentValue, whereClause, arrayOf(packageNames))
    }

    /**
     * Rewrites all four columns of the row found by the bean's own package name, so this cannot
     * move a record to a different package.
     */
    fun updateOneAppMessage(myAppBean: MyAppLockBean) {
        var contentValue: ContentValues? = null
        try {
            contentValue = ContentValues()
            contentValue.put(appnamekey, myAppBean.appName)
            contentValue.put(packageNameKey, myAppBean.packageName)
            contentValue.put(isopenLock, if (myAppBean.appIsLock) appLock else 0)
            contentValue.put(isSystemApp, if (myAppBean.isSystemApp) systemApp else 0)
            val whereClause = packageNameKey + " =? "
            sqliteDataBases.update(appTableName, contentValue, whereClause, arrayOf(myAppBean.packageName))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            contentValue?.clear()
        }
    }

    /**
     * Returns every row without icons, in no set order because no ORDER BY is given; an empty
     * table or an error gives an empty list.
     */
    fun queryAllAppMessage(): List<MyAppLockBean> {
        val myAppLockBeen = ArrayList<MyAppLockBean>()
        var cursor: Cursor? = null
        try {
            cursor = sqliteDataBases.query(appTableName, null, null, null, null, null, null)
            if (cursor != null) {
                if (cursor.count <= 0) {
                } else {
                    var applockBean: MyAppLockBean
                    var issystemApps: Int
                    var isOpenLock: Int
                    while (cursor.moveToNext()) {
                        applockBean = MyAppLockBean()
                        applockBean.appName = cursor.getString(cursor.getColumnIndex(appnamekey))
                        applockBean.packageName = cursor.getString(cursor.getColumnIndex(packageNameKey))
                        issystemApps = cursor.getInt(cursor.getColumnIndex(isSystemApp))
                        isOpenLock = cursor.getInt(cursor.getColumnIndex(isopenLock))
                        // Any stored value other than systemApp, such as 0, becomes false; the
                        // lock flag is read the same way below.
                        applockBean.isSystemApp = issystemApps == systemApp
                        applockBean.appIsLock = isOpenLock == appLock
                        myAppLockBeen.add(applockBean)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return myAppLockBeen
    }

    /**
     * Returns true only when a row has this package name and a lock column equal to appLock. An
     * empty name returns false without a query, and any Throwable during the query also gives
     * false.
     */
    fun queryOneLockAppForPackageName(appPackageName: String): Boolean {
        var cursor: Cursor? = null
        var isLockApp = false
        if (TextUtils.isEmpty(appPackageName)) {
            return isLockApp
        }
        try {
            val whereClause = packageNameKey + " =? and " + isopenLock + " =?"
            cursor = sqliteDataBases.query(appTableName, null, whereClause,
                    arrayOf(appPackageName, appLock.toString()), null, null, null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    // Only the first matching row is checked, so duplicate rows do not change the
                    // result.
                    if (cursor.moveToNext()) {
                        isLockApp = true
                    }
                }
            }
        } catch (e: Throwable) {
        } finally {
            cursor?.close()
        }
        return isLockApp
    }

    // Only finds apps whose lock is switched on
    fun queryOneAppMessageForAppPackageName(appPackageName: String): MyAppLockBean? {
        // Returns null when the package is missing, unlocked or the query fails. A returned bean
        // gets its name, package and icon from here, while isSystemApp and appIsLock are not read
        // from the row.
        var cursor: Cursor? = null
        var applockBean: MyAppLockBean? = null
        try {
            val whereClause = packageNameKey + " =? and " + isopenLock + " =?"
            cursor = sqliteDataBases.query(appTableName, null, whereClause,
                    arrayOf(appPackageName, appLock.toString()), null, null, null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    if (cursor.moveToNext()) {
                        applockBean = MyAppLockBean()
                        applockBean.appName = cursor.getString(cursor.getColumnIndex(appnamekey))
                        applockBean.packageName = cursor.getString(cursor.getColumnIndex(packageNameKey))
                        // If the stored package name is null, the !! throws and the catch swallows
                        // it, so the bean is returned without an icon.
                        applockBean.appDrawIcon = getAppIconForPackgeNames(applockBean.packageName!!)
                    }
                }
            }
        } catch (e: Exception) {
        } finally {
            cursor?.close()
        }
        return applockBean
    }

    /**
     * Looks up the installed app through the application's PackageManager; a package that is not
     * installed makes the lookup throw, which returns null.
     */
    private fun getAppIconForPackgeNames(packageNames: String): Drawable? {
        try {
            return MyApplication.getInstance().packageManager.getApplicationInfo(packageNames, 0)
                    .loadIcon(MyApplication.getInstance().packageManager)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    /**
     * Returns only system or only non-system rows, ordered by the lock column descending, and
     * loads one icon per row through bakcTask, so the cost grows with the row count.
     */
    fun queryAllAppMessageFroappType(isSystemApps: Boolean, bakcTask: AppLockBackData): MutableList<MyAppLockBean> {
        val allAppLocks = ArrayList<MyAppLockBean>()
        var applockBean: MyAppLockBean?
        var cursor: Cursor? = null
        // false maps to 0 just as the writers store it, so this matches rows written by
        // insertAllApp and updateOneAppMessage.
        val systemAppValue = if (isSystemApps) systemApp else 0
        try {

            val whereClause = isSystemApp + " =? "
            cursor = sqliteDataBases.query(appTableName, null, whereClause, arrayOf(systemAppValue.toString(),
            ), null, null, "$isopenLock desc")
            if (cursor != null) {
                if (cursor.count <= 0) {
                } else {
                    var issystemApps: Int
                    var isOpenLock: Int
                    while (cursor.moveToNext()) {
                        applockBean = MyAppLockBean()
                        applockBean.appName = cursor.getString(cursor.getColumnIndex(appnamekey))
                        applockBean.packageName = cursor.getString(cursor.getColumnIndex(packageNameKey))

                        // A null stored package name throws here, and the catch ends the loop,
                        // returning the rows collected so far.
                        applockBean.appDrawIcon = bakcTask.getAppIconForPackgeName(applockBean.packageName!!)

                        issystemApps = cursor.getInt(cursor.getColumnIndex(isSystemApp))
                        isOpenLock = cursor.getInt(cursor.getColumnIndex(isopenLock))
                        applockBean.isSystemApp = issystemApps == systemApp
                        applockBean.appIsLock = isOpenLock == appLock
                        // Logs every returned row at error level.
                        Log.e("appLists", "appLockEntity.packageName =" + applockBean.packageName)
                        Log.e("appLists", "openLock=" + isOpenLock)
                        allAppLocks.add(applockBean)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            cursor?.close()
        }
        return allAppLocks
    }

    /**
     * Deletes every row with this package name; a name that is not present changes nothing.
     */
    fun deleteOneAppData(appPackageName: String) {
        try {
            sqliteDataBases.delete(appTableName, packageNameKey + " =? ",
                    arrayOf(appPackageName))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Runs one delete per bean with no transaction, so an exception stops at that bean and earlier
     * deletes remain.
     */
    fun deleteListAppData(list: List<MyAppLockBean>) {
        try {
            for (bean in list) {
                sqliteDataBases.delete(appTableName, packageNameKey + " =? ",
                        arrayOf(bean.packageName))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
