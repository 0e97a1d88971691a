/*
 * Drives AppUseHistoryActviity under Robolectric. Each test seeds the shadow package manager with
 * installed apps and the shadow usage-stats service with foreground records, then reads the rows
 * the activity's list shows. The usage-stats app-op mode is set through usageAccess, apps through
 * install and records through used, all before open, because setup is when the activity first
 * reads them. The second test instead changes them before delivering the settings result. Rows are
 * read only after Await.until, since the list fills asynchronously. The fields app and now are
 * shared by every helper, so all timestamps in a test count back from one instant.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.appgrbageclean.AppUseHistory;
import garbage.phones.cleans.mydialogs.AppHistoryPermiss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** App usage history, with and without usage access. */
@RunWith(RobolectricTestRunner.class)
public class AppUseHistoryActviityTest {
    /**
     * One hour in milliseconds. Uses are placed at multiples of it before now, so 25 * HOUR is
     * yesterday and 72 * HOUR lies outside the two-day window the third test expects.
     */
    private static final long HOUR = 3_600_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once when the test instance is built, so every start time in a test shares one
     * reference point.
     */
    private final long now = System.currentTimeMillis();

    @Test
    public void listsAppsLongestFirstAndOpensAppSettings() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // install returns the package name, so one call both installs the app and records its use.
        used(install("com.example.notes", "Notes", 0), now - HOUR, 5 * 60_000L);
        // yesterday's use of the same app: one row with both
        used("com.example.notes", now - 25 * HOUR, 5 * 60_000L);
        // 2 * HOUR + 5_000 is 7,205,000 ms, shown as 2 hours 0 minutes 5 seconds. That beats
        // Notes' two 5-minute records (600,000 ms together), so Maps comes first.
        used(install("com.example.maps", "Maps", 0), now - 3 * HOUR, 2 * HOUR + 5_000L);
        AppUseHistoryActviity history = open();
        RecyclerView list = history.findViewById(R.id.app_use_recycleview);
        Await.until(() -> list.getChildCount() > 0);
        // Three records give two rows, because both Notes records fold into one.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Maps (运行时间2小时0分钟5秒)", row(list, 0));
        assertEquals("Notes (运行时间10分钟0秒)", row(list, 1));
        // each bar is the app's share of all the time, out of 10000
        assertEquals(9231, ((ProgressBar) list.getChildAt(0).findViewById(R.id.seekbar)).getProgress());
        // Notes gets 600,000 × 10000 / 7,805,000 ≈ 768.7, which becomes 768, so the share is cut
        // down rather than rounded. The two bars sum to 9999, not 10000.
        assertEquals(768, ((ProgressBar) list.getChildAt(1).findViewById(R.id.seekbar)).getProgress());
        // the sort's order: equal times rank equal
        assertEquals(0, new AppUseHistory().compareTo(new AppUseHistory()));

        // Clicking the top row (Maps) opens the system app-details screen for that package, given
        // as a package: URI.
        list.getChildAt(0).performClick();
        Intent settings = shadowOf(history).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.example.maps", settings.getDataString());
    }

    @Test
    public void withoutAccessExplainsAndLeadsToSettings() throws Exception {
        ComponentName access = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // A settings activity answering ACTION_USAGE_ACCESS_SETTINGS with CATEGORY_DEFAULT is
        // registered so the implicit intent resolves. startActivity adds that category, so a
        // filter without it would not match.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(access);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(access, filter);
        // a phone's default: not granted
        usageAccess(AppOpsManager.MODE_DEFAULT);
        AppUseHistoryActviity history = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The permission dialog appears during setup, with no click needed.
        assertTrue(dialog instanceof AppHistoryPermiss && dialog.isShowing());

        dialog.findViewById(R.id.to_ok_btn).performClick();
        // The dialog's OK button starts the usage-access screen for a result, so the activity can
        // react when the user returns.
        ShadowActivity.IntentForResult asked = shadowOf(history).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, asked.intent.getAction());
        // the user turns access on in the settings and comes back
        usageAccess(AppOpsManager.MODE_ALLOWED);
        used(install("com.example.notes", "Notes", 0), now - HOUR, 60_000L);
        // Delivering the result after access is granted is what makes the activity load its list.
        // The Notes record added just before is its only entry.
        shadowOf(history).receiveResult(asked.intent, Activity.RESULT_OK, null);
        RecyclerView list = history.findViewById(R.id.app_use_recycleview);
        Await.until(() -> list.getChildCount() == 1);
        // 60,000 ms reads as 1 minute 0 seconds.
        assertEquals("Notes (运行时间1分钟0秒)", row(list, 0));
    }

    @Test
    public void keepsOtherUserAppsUsedInTheLastTwoDays() throws Exception {
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // Used 72 hours ago, outside the last two days, so this app is left out despite having the
        // longest time.
        used(install("com.example.old", "Old", 0), now - 72 * HOUR, 5 * HOUR);
        // FLAG_SYSTEM marks a system app, which is dropped.
        used(install("com.example.system", "System", ApplicationInfo.FLAG_SYSTEM), now - HOUR, 4 * HOUR);
        // The app's own package is dropped too. It is already installed, so it needs no install
        // call.
        used(app.getPackageName(), now - HOUR, 3 * HOUR);
        // Zero foreground time gives no row.
        used(install("com.example.idle", "Idle", 0), now - HOUR, 0);
        // 47 hours ago is still inside two days, and 400 ms is below one second.
        used(install("com.example.blink", "Blink", 0), now - 47 * HOUR, 400);
        used(install("com.example.notes", "Notes", 0), now - HOUR, 2_000L);
        RecyclerView list = open().findViewById(R.id.app_use_recycleview);
        Await.until(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        // Of six records only Notes (2,000 ms) and Blink (400 ms) remain, longest first.
        assertEquals("Notes (运行时间2秒)", row(list, 0));
        // under a second still reads as one
        assertEquals("Blink (运行时间1秒)", row(list, 1));
    }

    /**
     * setup() runs create, start, resume and visible, so the activity's access check and list
     * loading begin before this returns.
     */
    private AppUseHistoryActviity open() {
        return Robolectric.buildActivity(AppUseHistoryActviity.class,
                new Intent(app, AppUseHistoryActviity.class)).setup().get();
    }

    private void usageAccess(int mode) throws Exception {
        // App ops are keyed by uid and package, so the uid is read from this app's installed
        // ApplicationInfo.
        int uid = app.getPackageManager().getApplicationInfo(app.getPackageName(), 0).uid;
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                uid, app.getPackageName(), mode);
    }

    /**
     * Registers a package whose display name is given directly as nonLocalizedLabel, so no label
     * resource is needed.
     */
    private String install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
        return packageName;
    }

    /** One use of the app, from its start until start + foreground time. */
    private void used(String packageName, long start, long foreground) {
        // The last time stamp is at least start + 1, so even a record with zero foreground time
        // spans a positive interval.
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                        .setFirstTimeStamp(start).setLastTimeStamp(start + Math.max(foreground, 1))
                        .setTotalTimeInForeground(foreground).build());
    }

    private static String row(RecyclerView list, int position) {
        View item = list.getChildAt(position);
        // Name and use time are joined with nothing between, so the use-time text carries its own
        // space and brackets, as the expected strings show.
        return ((TextView) item.findViewById(R.id.appnmae)).getText() + ""
                + ((TextView) item.findViewById(R.id.use_time)).getText();
    }
}
