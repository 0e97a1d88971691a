/*
 * Runs AppLockTable against a real SQLite database opened through AppLockDbHelp: rows go in with
 * insertAllApp, are read back by app type or by package, and are flipped with
 * updateOneDbOpenCloseLock. Each test instance opens its own writable database and the After hook
 * closes it.
 */
package garbage.phones.cleans.lockappdata.databasemsg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import garbage.phones.cleans.lockappdata.AppLockBackData;
import garbage.phones.cleans.lockappdata.ILockCallBack;
import garbage.phones.cleans.lockappdata.MyAppLockBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The app table's rules that the lock list and the lock service rest on. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTableTest {
    private final SQLiteDatabase database = new AppLockDbHelp(RuntimeEnvironment.getApplication()).getWritableDatabase();
    private final AppLockTable table = new AppLockTable(database);

    @After
    public void closeDatabase() {
        database.close();
    }

    @Test
    public void typeQuerySplitsSystemAppsAndListsLockedFirst() {
        // Three rows are marked system, one with a blank package name, yet the system query
        // returns two, so blank-package rows are left out.
        table.insertAllApp(Arrays.asList(bean("com.example.a", true, false), bean("com.example.b", true, true),
                bean("com.example.c", false, true), bean("", true, true)));
        // The callback ignores both lists; it only gives the type query an AppLockBackData to
        // take.
        AppLockBackData backData = new AppLockBackData(new ILockCallBack() {
            @Override
            public void otherAppCallBack(List<MyAppLockBean> myAppList) {
            }

            @Override
            public void systemAppCallBack(List<MyAppLockBean> myAppList) {
            }
        });

        List<MyAppLockBean> system = table.queryAllAppMessageFroappType(true, backData);
        assertEquals(2, system.size());
        // Locked rows come first: b, locked, before a, unlocked.
        assertEquals("com.example.b", system.get(0).getPackageName());
        assertTrue(system.get(0).getAppIsLock() && system.get(0).isSystemApp());
        assertEquals("com.example.a", system.get(1).getPackageName());
        assertFalse(system.get(1).getAppIsLock());
        List<MyAppLockBean> other = table.queryAllAppMessageFroappType(false, backData);
        assertEquals(1, other.size());
        assertEquals("com.example.c", other.get(0).getPackageName());
        assertFalse(other.get(0).isSystemApp());
    }

    @Test
    public void lockQueriesFindOnlyLockedApps() {
        table.insertAllApp(Arrays.asList(bean("com.example.d", false, false)));
        assertFalse(table.queryOneLockAppForPackageName("com.example.d"));
        // The by-package lookup returns null for an unlocked row, so it finds locked apps only.
        assertNull(table.queryOneAppMessageForAppPackageName("com.example.d"));
        // A package with no row reads as unlocked rather than failing.
        assertFalse(table.queryOneLockAppForPackageName("com.example.missing"));

        table.updateOneDbOpenCloseLock(true, "com.example.d");
        assertTrue(table.queryOneLockAppForPackageName("com.example.d"));
        // Once locked, the lookup returns the stored row with its name.
        assertEquals("name of com.example.d", table.queryOneAppMessageForAppPackageName("com.example.d").getAppName());

        table.updateOneDbOpenCloseLock(false, "com.example.d");
        assertFalse(table.queryOneLockAppForPackageName("com.example.d"));
    }

    private static MyAppLockBean bean(String packageName, boolean system, boolean locked) {
        MyAppLockBean bean = new MyAppLockBean();
        bean.setPackageName(packageName);
        // The name is derived from the package so name checks can predict it.
        bean.setAppName("name of " + packageName);
        bean.setSystemApp(system);
        bean.setAppIsLock(locked);
        return bean;
    }
}
