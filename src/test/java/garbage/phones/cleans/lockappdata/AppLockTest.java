/*
 * Drives the app-lock feature under Robolectric: a pattern is drawn on the pad views with
 * synthetic touch events, stored through CleanShearPrefrences, then checked by the entry screen,
 * the lock window and GarbeLockService. Helpers install fake launcher apps in the package manager
 * shadow, follow each started intent into a new activity controller, and find rows on the lock
 * list's pages. Tests share the stored pattern, the app table from DbBaseMessage and the window
 * manager shadow, so each test sets the pattern it needs before it starts.
 */
package garbage.phones.cleans.lockappdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import garbage.phones.cleans.Await;
import garbage.phones.cleans.GarbeLockService;
import garbage.phones.cleans.MainActivity;
import garbage.phones.cleans.R;
import garbage.phones.cleans.lockappdata.databasemsg.AppLockTable;
import garbage.phones.cleans.lockappdata.databasemsg.DbBaseMessage;
import garbage.phones.cleans.lockappdata.ui.AppLockDrawAppPasswrod;
import garbage.phones.cleans.lockappdata.ui.AppLockForStartActivity;
import garbage.phones.cleans.lockappdata.ui.CreatePassWordActivity;
import garbage.phones.cleans.lockappdata.ui.GarbageLockActivity;
import garbage.phones.cleans.tools.AppUtilsKt;
import garbage.phones.cleans.tools.CleanShearPrefrences;
import garbage.phones.cleans.widgetview.ShoAppLockForWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Setting the pattern, the lock list, entering the pattern, the lock service and window. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * Pad points are numbered 0 to 8 row by row on a 3×3 grid; drawing 0, 1, 2, 5 stores this
     * string, so it must stay in step with the draw calls.
     */
    private static final String PATTERN = "0125";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void homeTileCreatesPatternAndOpensLockList() {
        // An empty stored pattern makes the start screen send the user to pattern creation; with a
        // stored one it opens the entry screen instead.
        CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData("");
        allowUsageAccess();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.applock).performClick();
        // Each follow asserts which activity was started and builds it from that intent, so the
        // chain checks the screen order.
        Activity start = follow(main, AppLockForStartActivity.class).get();
        ActivityController<CreatePassWordActivity> create = follow(start, CreatePassWordActivity.class);
        View pad = create.get().findViewById(R.id.passimages);

        // The first drawing only asks for a repeat: the prompt changes and nothing is saved yet.
        draw(pad, 0, 1, 2, 5);
        assertEquals(text(R.string.argin_ok_pasowrd), textOf(create.get(), R.id.inputpasswords));
        assertEquals("", CleanShearPrefrences.getShearPreferencesData().getImageUserPassWordData());
        draw(pad, 0, 1, 2, 5);
        assertEquals(PATTERN, CleanShearPrefrences.getShearPreferencesData().getImageUserPassWordData());
        assertTrue(create.get().isFinishing());
        // Once saved, creation finishes and hands over to the lock list.
        assertNextIs(create.get(), GarbageLockActivity.class);
        create.destroy();
    }

    /** The pad's four-point rule as CreatePassWordActivity shows it, and a second drawing that differs. */
    @Test
    public void createRejectsShortAndMismatchedPatterns() {
        CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData("");
        ActivityController<CreatePassWordActivity> create = Robolectric.buildActivity(CreatePassWordActivity.class).setup();
        View pad = create.get().findViewById(R.id.passimages);

        // Three points are under the four needed, so the pad rejects the drawing before any first
        // drawing is kept.
        draw(pad, 0, 1, 2);
        assertEquals(text(R.string.password_error_four_txt), textOf(create.get(), R.id.inputpasswords));
        draw(pad, 0, 1, 2, 5);
        assertEquals(text(R.string.argin_ok_pasowrd), textOf(create.get(), R.id.inputpasswords));
        // A short drawing after a good first one gives the length error again, not a mismatch, and
        // leaves the good first one pending.
        draw(pad, 0, 1, 2);
        assertEquals(text(R.string.password_error_four_txt), textOf(create.get(), R.id.inputpasswords));
        // A full-length second drawing that differs gives the mismatch text; the pattern stays
        // empty and the screen stays open.
        draw(pad, 0, 3, 6, 7);
        assertEquals(text(R.string.passowrd_no_reads), textOf(create.get(), R.id.inputpasswords));
        assertEquals("", CleanShearPrefrences.getShearPreferencesData().getImageUserPassWordData());
        assertFalse(create.get().isFinishing());
        create.destroy();
    }

    @Test
    public void lockListShowsBothPagesAndTapTogglesLock() {
        // Usage access and the overlay permission are granted, then one system and one ordinary
        // launcher app are installed so each page gets a row.
        allowUsageAccess();
        ShadowSettings.setCanDrawOverlays(true);
        install("com.example.systemtool", "System Tool", true);
        install("com.example.othertool", "Other Tool", false);
        ActivityController<GarbageLockActivity> controller = Robolectric.buildActivity(GarbageLockActivity.class).setup();
        GarbageLockActivity activity = controller.get();
        // The test waits until the loading text is gone, then runs 600 ms of main-looper work so
        // the pager lays out its rows.
        Await.until(() -> activity.findViewById(R.id.loadtext).getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ViewPager pager = activity.findViewById(R.id.app_viewpager);
        // Page 0 lists system apps only.
        assertNotNull(row(pager, 0, "System Tool"));
        assertNull(row(pager, 0, "Other Tool"));

        TabLayout tabs = activity.findViewById(R.id.title_table_layout);
        // Tapping tab 1 moves to the page of the other apps.
        tabs.getTabAt(1).view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View other = row(pager, 1, "Other Tool");
        assertNull(row(pager, 1, "System Tool"));
        // The switch's enabled state shows the lock; it is read rather than assumed, so the test
        // holds whether the row starts locked or not.
        boolean wasLocked = other.findViewById(R.id.switch_view).isEnabled();
        other.performClick();
        // The toast names the tapped app's label.
        assertEquals("Other Tool 操作成功", ShadowToast.getTextOfLatestToast());
        AppLockTable table = DbBaseMessage.getInstance().getAppListTables();
        // The table is polled until the stored lock flips, then the looper runs so the row redraws
        // with the new state.
        Await.until(() -> table.queryOneLockAppForPackageName("com.example.othertool") != wasLocked);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(!wasLocked, row(pager, 1, "Other Tool").findViewById(R.id.switch_view).isEnabled());
        controller.destroy();
    }

    @Test
    public void storedPatternOpensLockListOnlyWhenRight() {
        CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData(PATTERN);
        Activity start = Robolectric.buildActivity(AppLockForStartActivity.class).setup().get();
        ActivityController<AppLockDrawAppPasswrod> entry = follow(start, AppLockDrawAppPasswrod.class);
        View pad = entry.get().findViewById(R.id.passimages);

        // A wrong pattern shows the retry text and starts nothing.
        draw(pad, 0, 3, 6, 7);
        assertEquals(text(R.string.error_psd_please_argin), textOf(entry.get(), R.id.inputpasswords));
        assertNull(shadowOf(entry.get()).getNextStartedActivity());
        assertFalse(entry.get().isFinishing());
        // The right one finishes the entry screen and opens the lock list.
        draw(pad, 0, 1, 2, 5);
        assertTrue(entry.get().isFinishing());
        assertNextIs(entry.get(), GarbageLockActivity.class);
        entry.destroy();
    }

    @Test
    public void serviceShowsLockWindowOverLockedAppAndPatternUnlocksIt() throws Exception {
        CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData("");
        // With no stored pattern a time tick starts no service; after the pattern is saved, the
        // next tick starts GarbeLockService.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
        CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData(PATTERN);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        Intent startService = shadowOf(app).getNextStartedService();
        assertEquals(GarbeLockService.class.getName(), startService.getComponent().getClassName());

        String locked = lockedApp();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        ShadowUsageStatsManager shadowUsage = Shadow.extract(usage);
        // A foreground event for the locked package, stamped now, is added to the usage stats
        // shadow so the service finds it in front.
        shadowUsage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(locked)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());

        // The service is built from the intent the tick started and given one start command.
        ServiceController<GarbeLockService> service = Robolectric.buildService(GarbeLockService.class, startService).create().startCommand(0, 1);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // the helper service it starts is one the system can make, and it stops itself
        ComponentName hop = new ComponentName(app, GarbeLockService.HopInnerService.class);
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(started -> hop.equals(started.getComponent())));
        // getServiceInfo throws NameNotFoundException for a component the manifest lacks, so this
        // call alone checks the helper is declared.
        app.getPackageManager().getServiceInfo(hop, 0);
        assertTrue(shadowOf(Robolectric.buildService(GarbeLockService.HopInnerService.class).create().startCommand(0, 1).get()).isStoppedBySelf());
        ShadowWindowManagerImpl windows = Shadow.extract(AppUtilsKt.getMyWindowMangerObj());
        // The window is added by the service's watch, so the test waits until the window manager
        // shadow holds a view.
        Await.until(() -> !windows.getViews().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View window = windows.getViews().get(0);
        assertEquals("Locked Tool", ((TextView) window.findViewById(R.id.appnames)).getText().toString());

        View pad = window.findViewById(R.id.passwordsforimages);
        // A wrong pattern on the window's own pad shows the retry text in the window.
        draw(pad, 0, 3, 6, 7);
        assertEquals(text(R.string.error_psd_please_argin), ((TextView) window.findViewById(R.id.passwordtexts)).getText().toString());
        // The right one removes the window, clears the app's lock in the table and stores the
        // package as the last app.
        draw(pad, 0, 1, 2, 5);
        assertTrue(windows.getViews().isEmpty());
        assertFalse(DbBaseMessage.getInstance().getAppListTables().queryOneLockAppForPackageName(locked));
        assertEquals(locked, CleanShearPrefrences.getShearPreferencesData().getLastAppApckageName());
        // A second start adds no second receiver or watch loop; the service's end ends both.
        service.startCommand(0, 2);
        Intent screenOn = new Intent("com.open.serverdata");
        assertEquals(1, shadowOf(app).getReceiversForIntent(screenOn).size());
        assertEquals(1, watchLoops());
        service.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(screenOn).size());
        // The loop thread ends on its own schedule, so the test waits for it rather than checking
        // at once.
        Await.until(() -> watchLoops() == 0);
        // The closed window no longer follows the pads: the right pattern on the entry screen leaves the app, locked again, locked
        DbBaseMessage.getInstance().getAppListTables().updateOneDbOpenCloseLock(true, locked);
        ActivityController<AppLockDrawAppPasswrod> entry = Robolectric.buildActivity(AppLockDrawAppPasswrod.class).setup();
        draw(entry.get().findViewById(R.id.passimages), 0, 1, 2, 5);
        assertTrue(DbBaseMessage.getInstance().getAppListTables().queryOneLockAppForPackageName(locked));
        entry.destroy();
    }

    /**
     * Counts live threads with a checkRunAppData frame anywhere on their stack; the break counts
     * each thread once even if the frame appears twice.
     */
    private static int watchLoops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if ("checkRunAppData".equals(frame.getMethodName())) {
                    loops++;
                    break;
                }
            }
        }
        return loops;
    }

    @Test
    public void twoQuickRequestsAddTheLockWindowOnce() {
        CleanShearPrefrences.getShearPreferencesData().saveImageUserPassWordData(PATTERN);
        String locked = lockedApp();
        ShoAppLockForWindow lockWindow = new ShoAppLockForWindow(app);
        // Closing first makes the count start from no lock window.
        lockWindow.closeAppLockWindow();
        lockWindow.showAppLockViewForPackageName(locked);
        lockWindow.showAppLockViewForPackageName(locked);
        // Both calls run before the looper idles, so an add posted by each would show as two
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(AppUtilsKt.getMyWindowMangerObj());
        assertEquals(1, windows.getViews().size());
        lockWindow.closeAppLockWindow();
    }

    /** Each load brings the stored apps in step with the installed ones, though their count stays. */
    @Test
    public void loadFollowsAppsRemovedAndInstalled() {
        AppLockTable table = DbBaseMessage.getInstance().getAppListTables();
        // The table is emptied so it holds only what the loads below add.
        table.deleteListAppData(table.queryAllAppMessage());
        install("com.example.systemtool", "System Tool", true);
        install("com.example.oldtool", "Old Tool", false);
        AppLockBackData data = new AppLockBackData(new ILockCallBack() {
            public void otherAppCallBack(List<MyAppLockBean> list) {
            }

            public void systemAppCallBack(List<MyAppLockBean> list) {
            }
        });
        // The test polls the sorted package list until it matches, since the load may finish after
        // this call returns.
        data.loadAllAppData();
        Await.until(() -> stored().equals(Arrays.asList("com.example.oldtool", "com.example.systemtool")));

        // Both the launcher entry and the package are removed, so oldtool is gone from either kind
        // of lookup.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "com.example.oldtool");
        shadowOf(app.getPackageManager()).deletePackage("com.example.oldtool");
        install("com.example.newtool", "New Tool", false);
        data.loadAllAppData();
        // After the second load the removed app is gone and the new one is in, the list still
        // holding two.
        Await.until(() -> stored().equals(Arrays.asList("com.example.newtool", "com.example.systemtool")));
    }

    private static List<String> stored() {
        List<String> packages = new ArrayList<>();
        for (MyAppLockBean bean : DbBaseMessage.getInstance().getAppListTables().queryAllAppMessage()) {
            packages.add(bean.getPackageName());
        }
        // sort(null) uses String's natural order, so the check does not rest on the table's row
        // order.
        packages.sort(null);
        return packages;
    }

    /** An installed app whose row in the app table is locked. */
    private String lockedApp() {
        String locked = "com.example.lockedtool";
        install(locked, "Locked Tool", false);
        MyAppLockBean bean = new MyAppLockBean();
        bean.setPackageName(locked);
        bean.setAppName("Locked Tool");
        bean.setAppIsLock(true);
        // The row goes straight into the app table with its lock set, without going through the
        // lock list.
        DbBaseMessage.getInstance().getAppListTables().insertAllApp(Collections.singletonList(bean));
        return locked;
    }

    private void allowUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode is set for this app's own uid and package, the pair a usage-access check on
        // itself looks up.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    private void install(String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // FLAG_SYSTEM decides which lock-list page the app lands on: system apps on page 0, the
        // rest on page 1.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        // nonLocalizedLabel gives the name that rows and the lock window show.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher entry is added besides the package so the app also answers a MAIN/LAUNCHER
        // intent query.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = packageName;
        launcher.activityInfo.name = packageName + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        launcher.activityInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private static Intent assertNextIs(Activity from, Class<? extends Activity> next) {
        // Takes the next recorded activity start from the shadow, so each call consumes one start;
        // the intent is returned so follow can build the activity with its extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> next) {
        return Robolectric.buildActivity(next, assertNextIs(from, next)).setup();
    }

    /** A finger goes down on the first point, moves through the others and lifts on the last. */
    private static void draw(View pad, int... points) {
        long down = SystemClock.uptimeMillis();
        // The loop runs one step past the last point so the final step lifts: for 0, 1, 2, 5 it
        // sends DOWN at 0, MOVE at 1, 2 and 5, then UP at 5.
        for (int i = 0; i <= points.length; i++) {
            int point = points[Math.min(i, points.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Points are cell centres: point 5 is column 2, row 1, so x = 2.5·width/3 and y =
            // 1.5·height/3.
            float x = (point % 3 + 0.5f) * pad.getWidth() / 3f;
            float y = (point / 3 + 0.5f) * pad.getHeight() / 3f;
            // All events share one down time and step 50 ms apart.
            MotionEvent event = MotionEvent.obtain(down, down + i * 50L, action, x, y, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling runs what the pad posted to the main looper, so callers can check results
        // straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row of the given lock-list page that shows the app name, or null. */
    private static View row(ViewPager pager, int page, String appName) {
        // Child index is taken as page index, and only rows laid out as children are searched, so
        // a row not laid out reads as null.
        RecyclerView list = pager.getChildAt(page).findViewById(R.id.pager_recycleview);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (appName.equals(((TextView) child.findViewById(R.id.appname)).getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private String text(int id) {
        return app.getString(id);
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
