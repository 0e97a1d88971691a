/*
 * Drives the main screen under Robolectric to check the home dashboard's storage, memory and
 * install-day figures, the home tiles, the settings list and the storage-permission flow. device
 * and installedAgo shape the shadowed system services and package record before openMain from
 * LaunchAndMainTest starts the screen, so they must run first. Each test reads results back
 * through text and through the shadow queues of started activities, dialogs and toasts. Started
 * intents are taken one at a time, so each click's intent is checked in order. Permission outcomes
 * are fed straight into onRequestPermissionsResult in place of a system prompt.
 */
package garbage.phones.cleans;

import static garbage.phones.cleans.LaunchAndMainTest.freshInstall;
import static garbage.phones.cleans.LaunchAndMainTest.openMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.lockappdata.ui.AppLockForStartActivity;
import garbage.phones.cleans.mydialogs.DeviceMsgDialogDeviceFor;
import garbage.phones.cleans.mydialogs.PrivateServerDialog;
import garbage.phones.cleans.mydialogs.SetPermissDialog;
import garbage.phones.cleans.mydialogs.WifiSpeedDialog;
import garbage.phones.cleans.stubs.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** The home dashboard, the settings and the storage permission. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndSettingsTest {
    /**
     * Milliseconds in a day, 86,400,000, held as long so multiples such as 12 * DAY stay in long
     * arithmetic.
     */
    private static final long DAY = 24L * 3600 * 1000;
    /**
     * Blocks that make one GiB at the shadow's block size, so counts passed to registerStats come
     * out in whole gigabytes.
     */
    private static final int GB_BLOCKS = (1 << 30) / ShadowStatFs.BLOCK_SIZE;

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone's side: external storage of totalGb with freeGb free, and 1 GB of memory free. */
    private void device(int totalGb, int freeGb) {
        // Total, free and available blocks, with free and available set equal; 64 GB with 16 free
        // gives (64 - 16) / 64 = 75% used on the home page.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), totalGb * GB_BLOCKS, freeGb * GB_BLOCKS, freeGb * GB_BLOCKS);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1 GiB available, which the home page shows as 1.0GB in its memory line.
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Installed millis before now, then started: MyApplication stores that time. */
    private void installedAgo(long millis) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Back-dates the first-install time in the shadow package manager; reinstalling the edited
        // info makes later getPackageInfo calls return it.
        info.firstInstallTime = System.currentTimeMillis() - millis;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Preferences are wiped before onCreate so the install time stored now is not hidden by
        // one saved in an earlier test.
        freshInstall();
        app.onCreate();
    }

    /**
     * Reads a TextView's text under root; an id that is absent gives a NullPointerException and
     * one that is not a TextView a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(MainActivity main, int id) {
        return text(main.getWindow().getDecorView(), id);
    }

    @Test
    public void homeShowsStorageAndMemoryUseAndTheDaysSinceInstall() throws Exception {
        device(64, 16);
        // Twelve days and one hour shows 12, so the extra hour is dropped, not rounded up.
        installedAgo(12 * DAY + 3600 * 1000);
        MainActivity main = openMain();
        assertEquals("75%", text(main, R.id.save_bf_size));
        assertTrue(text(main, R.id.save_size).endsWith(" 16.0GB/64GB"));
        // The memory percentage depends on the shadow's total memory, so only its form is checked.
        assertTrue(text(main, R.id.memeory_bf_size).matches("\\d{1,3}%"));
        assertTrue(text(main, R.id.meme_size).contains("1.0GB/"));
        assertEquals(main.getString(R.string.app_name) + main.getString(R.string.pb_txt, "12"), text(main, R.id.bottom_shjop_txt));

        // the summary box fades and shrinks as the page scrolls, and is whole again at the top
        ShadowLooper.idleMainLooper();
        View summary = main.findViewById(R.id.titi_view);
        ScrollView page = main.findViewById(R.id.scroolview);
        // Scrolling 64 px down must shrink and fade the box; back at 0, scale and alpha must be
        // exactly 1, hence the zero tolerance.
        page.scrollTo(0, 64);
        assertTrue(summary.getScaleX() < 1 && summary.getAlpha() < 1);
        page.scrollTo(0, 0);
        assertEquals(1f, summary.getAlpha(), 0);
        assertEquals(1f, summary.getScaleX(), 0);
        assertEquals(1f, summary.getScaleY(), 0);
    }

    @Test
    public void dayCountIsAtLeastOneAndPaddedToTwoDigits() throws Exception {
        // Age 0 must show 01, the floor of one day; nine days and a minute shows 09, padded to two
        // digits.
        long[] ages = {0, 9 * DAY + 60000};
        String[] shown = {"01", "09"};
        for (int i = 0; i < ages.length; i++) {
            // Each pass reinstalls and re-runs onCreate so the stored install time follows the new
            // age.
            installedAgo(ages[i]);
            MainActivity main = openMain();
            assertEquals(main.getString(R.string.app_name) + main.getString(R.string.pb_txt, shown[i]), text(main, R.id.bottom_shjop_txt));
        }
    }

    @Test
    public void homeTilesOpenTheirScreensAndDialogs() {
        // Storage is granted up front so the tiles open their screens instead of asking for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo weChat = new PackageInfo();
        // With this package installed the wx tile starts its clean screen; without it the tile
        // only toasts.
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // A connected Wi-Fi network is the state in which the network tile is expected to show the
        // speed dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = openMain();
        ShadowActivity screen = shadowOf(main);
        // Parallel arrays: the tile at index i must start the activity at index i.
        int[] tiles = {R.id.la_clean, R.id.app_manager_view, R.id.wx_clean, R.id.applock};
        Class<?>[] opened = {BreezeActivity.class, AppManagerActivity.class, CleanWeiXinActivity.class, AppLockForStartActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each check sees only the
            // intent of the click just made.
            assertEquals(opened[i].getName(), screen.getNextStartedActivity().getComponent().getClassName());
        }
        main.findViewById(R.id.dc_manager_view).performClick();
        // This tile starts an implicit intent with the power-usage summary action, so the action
        // is checked, not a class.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, screen.getNextStartedActivity().getAction());
        main.findViewById(R.id.net_manager_view).performClick();
        Dialog speed = ShadowDialog.getLatestDialog();
        assertTrue(speed instanceof WifiSpeedDialog && speed.isShowing());
        // Dismissed so that the next tile's dialog is the one showing.
        speed.dismiss();
        main.findViewById(R.id.device_manager_view).performClick();
        Dialog device = ShadowDialog.getLatestDialog();
        assertTrue(device instanceof DeviceMsgDialogDeviceFor && device.isShowing());
        device.dismiss();
    }

    @Test
    public void settingsRowsShareTheAppAndShowThePrivacyPage() {
        MainActivity main = openMain();
        main.findViewById(R.id.settingtext).performClick();
        // Lets the pager switch to the settings page and the RecyclerView lay out its rows before
        // they are counted.
        ShadowLooper.idleMainLooper();
        RecyclerView rows = main.findViewById(R.id.setting_recycleview);
        String[] names = main.getResources().getStringArray(R.array.setting_array);
        // One row per entry of setting_array, in the same order.
        assertEquals(names.length, rows.getChildCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(rows.getChildAt(i), R.id.setting_txt));
        }

        rows.getChildAt(0).performClick();
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the share is read from
        // there.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.my_shet_txrs) + main.getString(R.string.app_name), share.getStringExtra(Intent.EXTRA_TEXT));

        // Rows 1 and 2 must do nothing: no activity is queued and the latest dialog is still the
        // same object, compared by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        rows.getChildAt(1).performClick();
        rows.getChildAt(2).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog() == before);

        rows.getChildAt(3).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof PrivateServerDialog && terms.isShowing());
    }

    @Test
    public void deniedStorageGivesAToastAndADialogToTheAppSettings() {
        MainActivity main = openMain();
        // Without the storage grant this tile asks for it instead of opening its screen.
        main.findViewById(R.id.la_clean).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The request is also recorded as a started activity with this action; reading it empties
        // that queue for the check after the dialog button.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        // The denial is delivered by hand with the request's own code and permissions.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请设置存储权限", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SetPermissDialog && dialog.isShowing());
        // The dialog's button opens this app's details page in system settings and closes the
        // dialog.
        dialog.findViewById(R.id.set_permiss_btn).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void grantedStorageRefreshesHomeAndLoadsTheFilesPageThatAsked() {
        // Registers MediaStoreProvider under the media authority so the files page has a provider
        // to query once it may read storage.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        device(64, 16);
        MainActivity main = openMain();
        assertEquals("75%", text(main, R.id.save_bf_size));
        // Without the grant the files tab shows a prompt in place of the list; tapping it asks for
        // storage.
        main.findViewById(R.id.filetxt).performClick();
        ShadowLooper.idleMainLooper();
        TextView prompt = main.findViewById(R.id.default_text);
        assertEquals(main.getString(R.string.file_msg_no_permiss), prompt.getText().toString());
        prompt.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();

        // Storage changes to 32 free of 64 before the grant, so a home refresh must now show 50%
        // where 75% showed before.
        device(64, 32);
        // The shadow grant matches the result passed in, so permission checks made while handling
        // it pass.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("50%", text(main, R.id.save_bf_size));
        // The files page loads asynchronously; the prompt hides once it is done, and then the
        // count field holds a number.
        Await.until(() -> prompt.getVisibility() == View.GONE);
        assertTrue(text(main, R.id.xc_size).matches("\\d+"));
    }
}
