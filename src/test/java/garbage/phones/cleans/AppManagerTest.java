/*
 * Drives the app manager end to end under Robolectric. Each test installs fake packages through
 * the shadow package manager, each with an APK of a chosen byte size, and writes files under
 * external storage's Android/data per package, so the sizes shown on screen follow from known
 * numbers. Screens are reached from MainActivity as a user would reach them. Background work is
 * waited for with Await.until, and work posted to the main thread is run with idleMainLooper
 * before views and toasts are checked.
 */
package garbage.phones.cleans;

import static garbage.phones.cleans.BreezeCleanTest.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import garbage.phones.cleans.appgrbageclean.AppCleanBean;
import garbage.phones.cleans.appgrbageclean.AppCleanTaskData;
import garbage.phones.cleans.appgrbageclean.IAppCleanCallBack;
import garbage.phones.cleans.tools.AppTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The app manager's two tabs, and the rules AppCleanTaskData lists apps and files by. */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Per-package data folders are looked up here; each test writes its files beneath it.
     */
    private final File data = new File(Environment.getExternalStorageDirectory(), "Android/data");

    @Test
    public void cacheTabDeletesTheSelectedFileAndScansAgain() throws Exception {
        // No launcher entry and an empty APK, so only its data files matter in this test.
        install("com.example.notes", "Notes", 0, 0, false);
        File cache = file(new File(data, "com.example.notes/cache/a.bin"), 1024);
        File kept = file(new File(data, "com.example.notes/files/b.txt"), 2048);
        AppManagerActivity activity = openAppManager();
        // Waits for the scan to finish, marked by the loading view being hidden.
        Await.until(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);

        ExpandableListView list = activity.findViewById(R.id.app_clean_expandab);
        View group = list.getChildAt(0);
        assertEquals("Notes", text(group, R.id.appname));
        // 1024 plus 2048 bytes is 3072, shown as 3.0KB.
        assertEquals("3.0KB", text(group, R.id.shot_title_size));
        // The click expands the group, and idling the looper lets its child rows be laid out
        // before they are searched.
        list.performItemClick(group, 0, 0);
        ShadowLooper.idleMainLooper();
        tick(list, "a.bin");
        TextView clean = activity.findViewById(R.id.clean_btn);
        // The button text ends with the selected size, 1024 bytes here.
        assertTrue(clean.getText().toString().endsWith("(1.0KB)"));

        clean.performClick();
        // Waits for the rebuilt list, in which b.txt is the group's one child.
        Await.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 1);
        assertFalse(cache.exists());
        assertTrue(kept.exists());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // the deleted file is no longer selected
        assertEquals(activity.getString(R.string.mas_clean_txt), clean.getText().toString());
        // With nothing selected the button only shows a toast.
        clean.performClick();
        assertEquals("请先选择数据", ShadowToast.getTextOfLatestToast());

        // the app's last file: its group goes too
        ShadowLooper.idleMainLooper();
        tick(list, "b.txt");
        clean.performClick();
        Await.until(() -> list.getExpandableListAdapter().getGroupCount() == 0);
        assertFalse(kept.exists());
        // With no groups left the loading view is shown again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
    }

    /**
     * Child rows come after the group row, so the search starts at 1; every row whose name matches
     * gets its selector clicked.
     */
    private static void tick(ExpandableListView list, String fileName) {
        for (int index = 1; index < list.getChildCount(); index++) {
            if (fileName.equals(text(list.getChildAt(index), R.id.filename))) {
                list.getChildAt(index).findViewById(R.id.child_right_select).performClick();
            }
        }
    }

    @Test
    public void uninstallTabBacksUpUninstallsAndDropsRemovedApp() throws Exception {
        // Both are launcher apps, with APKs of 6000 and 5000 bytes.
        install("com.example.notes", "Notes", 6000, 0, true);
        install("com.example.notes.pro", "Notes Pro", 5000, 0, true);
        AppManagerActivity activity = openAppManager();
        TabLayout tabs = activity.findViewById(R.id.title_table_layout);
        // Switches to the second tab, then waits for that page's own loading view to hide.
        tabs.getTabAt(1).view.performClick();
        Await.until(() -> activity.findViewById(R.id.app_loading).getVisibility() == View.GONE);

        RecyclerView list = activity.findViewById(R.id.app_uninstall_recycleview);
        assertEquals(2, list.getAdapter().getItemCount());
        // The 6000-byte app is listed first, so row 1 is Notes Pro; 5000 / 1024 is 4.88, shown as
        // 4.9KB.
        View row = list.getChildAt(1);
        assertEquals("Notes Pro", text(row, R.id.appname));
        assertEquals("4.9KB", text(row, R.id.shosize));
        // The row click toggles the selection; idling the looper lets the rebound row show it.
        row.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(list.getChildAt(1).findViewById(R.id.right_select).isSelected());

        // Waiting on the toast waits for the copy to finish.
        activity.findViewById(R.id.app_save_txt).performClick();
        Await.until(() -> "备份成功".equals(ShadowToast.getTextOfLatestToast()));
        // The copy carries the app's label as its name and all 5000 bytes of the APK.
        File backup = new File(AppTools.SDCARDBASE + "/phoneClean/appupsPath/Notes Pro.apk");
        assertEquals(5000, backup.length());
        assertFalse(list.getChildAt(1).findViewById(R.id.right_select).isSelected());

        // a copy that can't be written (a file stands where the backup folder goes) is a failure
        File folder = backup.getParentFile();
        WeiXinCleanTest.deleteTree(folder);
        // A one-byte file now takes the folder's path, so the folder cannot be made.
        file(folder, 1);
        list.getChildAt(1).performClick();
        activity.findViewById(R.id.app_save_txt).performClick();
        Await.until(() -> "备份失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(folder.delete());

        // a selection made before the page's view is made again is gone with the old list
        list.getChildAt(1).performClick();
        Fragment page = activity.getSupportFragmentManager().getFragments().get(1);
        // Detaching and attaching the page with commitNow destroys and recreates its view at once.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        Await.until(() -> list.getChildCount() == 2 && !list.getChildAt(1).findViewById(R.id.right_select).isSelected());
        activity.findViewById(R.id.app_save_txt).performClick();
        assertEquals("请先选择应用", ShadowToast.getTextOfLatestToast());

        list.getChildAt(1).performClick();
        // Uninstall is asked of the system with ACTION_DELETE for the package URI; the shadow
        // application records the intent instead of running it.
        activity.findViewById(R.id.app_clean_btn).performClick();
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes.pro", uninstall.getDataString());

        // The shadow does not remove the package on its own, so the test removes it and sends the
        // removal broadcast that the page reacts to.
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes.pro");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes.pro")));
        ShadowLooper.idleMainLooper();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Notes", text(list.getChildAt(0), R.id.appname));
    }

    @Test
    public void taskDataListsOnlyInstalledUserAppsWithTheirFiles() throws Exception {
        // Notes and Big are launcher apps, Blank has neither a launcher entry nor APK bytes, and
        // System carries FLAG_SYSTEM.
        install("com.example.notes", "Notes", 5000, 0, true);
        install("com.example.big", "Big", 9000, 0, true);
        install("com.example.blank", "Blank", 0, 0, false);
        install("com.example.system", "System", 7000, ApplicationInfo.FLAG_SYSTEM, true);
        file(new File(data, "com.example.notes/a/b/c.bin"), 1536);
        file(new File(data, "com.example.notes/empty.txt"), 0);
        file(new File(data, "com.example.blank/zero.txt"), 0);
        // twenty folders side by side: each is one level down
        for (int folder = 0; folder < 20; folder++) {
            file(new File(data, "com.example.blank/f" + folder + "/z.txt"), 0);
        }
        // Big gets an empty data folder, with no files to list.
        new File(data, "com.example.big").mkdirs();
        file(new File(data, "com.example.system/s.bin"), 10);
        // A folder for a package that is not installed, and one for this app itself.
        file(new File(data, "com.gone.app/g.bin"), 10);
        file(new File(data, app.getPackageName() + "/own.bin"), 10);

        List<Object> result = new ArrayList<>();
        // The callbacks only collect results, so the list size shows how many have arrived: two
        // after the cache scan, three after the app list.
        AppCleanTaskData task = new AppCleanTaskData(new IAppCleanCallBack() {
            public void appCacheCallBackView(List<AppCleanBean> groups, List<List<AppCleanBean>> children) {
                result.add(groups);
                result.add(children);
            }
            public void appBackUpsCallBack(boolean isSuccess) { }
            public void appListCallBack(List<AppCleanBean> apps) {
                result.add(apps);
            }
            public void deleteAppCacheFileCallBack() { }
        });
        task.searchCacheFileForAppData();
        Await.until(() -> result.size() == 2);
        List<AppCleanBean> groupList = (List<AppCleanBean>) result.get(0);
        List<String> groups = new ArrayList<>();
        List<String> notes = new ArrayList<>();
        int blankFiles = 0;
        for (int index = 0; index < groupList.size(); index++) {
            groups.add(groupList.get(index).appName + ":" + groupList.get(index).gropuShowSize);
            if ("Blank".equals(groupList.get(index).appName)) {
                blankFiles = ((List<List<AppCleanBean>>) result.get(1)).get(index).size();
            }
            if ("Notes".equals(groupList.get(index).appName)) {
                for (AppCleanBean bean : ((List<List<AppCleanBean>>) result.get(1)).get(index)) {
                    notes.add(bean.childName + ":" + bean.childShowSize);
                }
            }
        }
        // Sorted so the assertions do not depend on the order in which the task lists apps.
        groups.sort(null);
        notes.sort(null);
        // Only Blank and Notes have files: Big's folder is empty, and System, the uninstalled
        // package and this app's own folder are left out; Notes' 1536 bytes show as 1.5KB.
        assertEquals("[Blank:0.06B, Notes:1.5KB]", groups.toString());
        // c.bin lies three folders down, so files are collected from any depth.
        assertEquals("[c.bin:1.5KB, empty.txt:0.06B]", notes.toString());
        // zero.txt plus the twenty z.txt files.
        assertEquals(21, blankFiles);

        task.queryAllOtherAppList();
        Await.until(() -> result.size() == 3);
        List<String> apps = new ArrayList<>();
        for (AppCleanBean bean : (List<AppCleanBean>) result.get(2)) {
            apps.add(bean.appName + ":" + bean.showAppSize);
        }
        // Blank, with no launcher entry, and System are missing; 9000 / 1024 is 8.79, shown as
        // 8.8KB, and Big comes before Notes.
        assertEquals("[Big:8.8KB, Notes:4.9KB]", apps.toString());
        task.destroyBeezeBackData();
    }

    private AppManagerActivity openAppManager() {
        shadowOf(app).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the started activity instead of launching it, so its intent is taken
        // and the next activity is built from it.
        main.findViewById(R.id.app_manager_view).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(AppManagerActivity.class, next).setup().get();
    }

    /** Installs an app whose APK, of the given size, lies in this app's files. */
    private void install(String packageName, String label, int apkSize, int flags, boolean launcher)
            throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        // FLAG_SYSTEM passed here is what marks the system-app case.
        info.applicationInfo.flags = flags;
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // The length of this file is the size the app lists show.
        File apk = file(new File(app.getFilesDir(), packageName + ".apk"), apkSize);
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // A MAIN/LAUNCHER intent filter makes the package count as launchable.
        if (launcher) {
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private static String text(View parent, int id) {
        TextView view = parent.findViewById(id);
        // Null for a missing view, so an assertEquals on it fails with a message rather than an
        // exception.
        return view == null ? null : view.getText().toString();
    }
}
