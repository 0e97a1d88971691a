/*
 * Tests three device features. The battery tile starts the power-usage screen, or shows a toast
 * when nothing resolves it. The device-info dialog builds its rows on a worker thread, posts them
 * to the main thread, and keeps a battery receiver registered only while it is showing.
 * DeviceForBatteryBroad turns battery broadcast extras into texts delivered to listeners of the
 * DeviceBatteryDataBack singleton. Dialog rows are read by binding them through the adapter rather
 * than from laid-out children. Storage sizes come from ShadowStatFs figures registered before
 * MainActivity starts.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.mydialogs.DeviceBatteryDataBack;
import garbage.phones.cleans.mydialogs.DeviceBean;
import garbage.phones.cleans.mydialogs.DeviceMsgDialogDeviceFor;
import garbage.phones.cleans.mydialogs.IDeviceForBatteryMessageBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

/** The battery tile, the device info dialog and the battery receiver's texts. */
@RunWith(RobolectricTestRunner.class)
public class DeviceToolsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void batteryTileOpensUsageScreenOrToast() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With activity checks on, starting an activity that nothing resolves throws, so the first
        // click ends in the toast instead of a started intent.
        shadowOf(app).checkActivities(true);
        main.findViewById(R.id.dc_manager_view).performClick();
        assertEquals("\u7cfb\u7edf\u4e0d\u652f\u6301", ShadowToast.getTextOfLatestToast());

        // Registering a settings activity for ACTION_POWER_USAGE_SUMMARY with CATEGORY_DEFAULT
        // makes the same click resolve and start it.
        ComponentName usage = new ComponentName("com.android.settings", "com.android.settings.PowerUsage");
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_USAGE_SUMMARY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usage);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usage, filter);
        main.findViewById(R.id.dc_manager_view).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceTileShowsRowsAndKeepsReceiverUntilDismissed() throws Exception {
        // 15,000,000 blocks of 4 KB (57.2 GB, sold as 64 GB), 10 GB of them available
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 15_000_000, 3_000_000, 2_621_440);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The thread snapshot is taken after MainActivity is set up, so only threads started by
        // the click are waited for below.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        main.findViewById(R.id.device_manager_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DeviceMsgDialogDeviceFor && dialog.isShowing());
        TextView header = dialog.findViewById(R.id.title_device_msg);
        RecyclerView rows = dialog.findViewById(R.id.device_msg_recycleview);
        // the rows are built on a thread that ends, and reach the list only on the main thread
        Await.threadsEnded(before);
        // The row thread has ended but its result still waits in the main looper, so the list
        // stays empty until the looper is idled.
        assertEquals(0, rows.getAdapter().getItemCount());
        // Await.until idles the looper, after which the header reads manufacturer and model
        // separated by a space. contentEquals compares the String with the CharSequence text.
        Await.until(() -> (Build.MANUFACTURER + " " + Build.MODEL).contentEquals(header.getText()));
        // Row 0 is a title row, so row returns only its title.
        assertEquals(app.getString(R.string.mydevice_txt), row(rows, 0));
        // the capacity in the phone's power profile
        assertEquals(app.getString(R.string.max_allmsg) + "=1000.0 mAH", row(rows, 8));
        // Rows 12 and 13 show the storage figures registered above.
        assertEquals(app.getString(R.string.soft_space_size) + "=64GB", row(rows, 12));
        assertEquals(app.getString(R.string.soft_sys) + "=10.0GB", row(rows, 13));
        // The battery receiver stays registered while the dialog is open.
        assertTrue(hasBatteryReceiver());

        // The back control dismisses the dialog, and dismissing also unregisters the receiver.
        dialog.findViewById(R.id.device_title_back).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(hasBatteryReceiver());
    }

    @Test
    public void batteryBroadcastTexts() {
        // A one-element array lets the lambda store the last bean delivered.
        DeviceBean[] last = new DeviceBean[1];
        IDeviceForBatteryMessageBack back = bean -> last[0] = bean;
        // The listener joins a process-wide singleton, so it is removed in finally and cannot
        // outlive the test.
        DeviceBatteryDataBack.getInstance().addOneCallBackListener(back);
        try {
            // onReceive is called directly, without registering the receiver.
            DeviceForBatteryBroad broad = new DeviceForBatteryBroad();
            // health, status, plug type, then the texts each maps to
            int[][] cases = {
                    {BatteryManager.BATTERY_HEALTH_UNKNOWN, BatteryManager.BATTERY_STATUS_UNKNOWN, 0,
                            R.string.mydive_status_no, R.string.deviceno_status, R.string.mybroad_type_no},
                    {BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC,
                            R.string.mydive_status_dc_re, R.string.mybroading, R.string.mybroad_type_cdq},
                    {BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_STATUS_DISCHARGING, BatteryManager.BATTERY_PLUGGED_USB,
                            R.string.mydive_status_nody, R.string.deviceout, R.string.mybroad_type_usb},
                    {BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, BatteryManager.BATTERY_STATUS_NOT_CHARGING, BatteryManager.BATTERY_PLUGGED_WIRELESS,
                            R.string.mydive_status_dy_height, R.string.deviceno_batt, R.string.mybroad_type_no_lines},
                    {BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_STATUS_FULL, 3,
                            R.string.mydive_status, R.string.deviceman_d, R.string.mybroad_type_no},
            };
            // Each case sends only health, status and plug extras. The last case uses plug type 3,
            // which equals none of the AC, USB or wireless constants and reads the same as 0.
            for (int[] c : cases) {
                broad.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_HEALTH, c[0])
                        .putExtra(BatteryManager.EXTRA_STATUS, c[1])
                        .putExtra(BatteryManager.EXTRA_PLUGGED, c[2]));
                // The bean must reach the listener within onReceive, because last[0] is read right
                // after the call.
                assertEquals(app.getString(c[3]), last[0].healthStatus);
                assertEquals(app.getString(c[4]), last[0].chongDianStauts);
                assertEquals(app.getString(c[5]), last[0].pluggedType);
            }
            // a missing health reads as good
            broad.onReceive(app, new Intent(Intent.ACTION_BATTERY_CHANGED));
            assertEquals(app.getString(R.string.mydive_status), last[0].healthStatus);
        } finally {
            DeviceBatteryDataBack.getInstance().removeOneCallBackListener(back);
        }
    }

    private boolean hasBatteryReceiver() {
        // Searches the receivers the shadow application holds for ACTION_BATTERY_CHANGED for one
        // of type DeviceForBatteryBroad.
        for (BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED))) {
            if (r instanceof DeviceForBatteryBroad) {
                return true;
            }
        }
        return false;
    }

    /** Binds one row through the dialog's adapter: "label=value", or the title alone. */
    @SuppressWarnings("unchecked")
    private static String row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // The holder is created and bound directly, so any position can be read whether or not the
        // dialog's list has been laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        TextView title = holder.itemView.findViewById(R.id.title_text);
        // Title rows carry title_text. Other rows are read as label and value joined by an equals
        // sign.
        if (title != null) {
            return title.getText().toString();
        }
        return ((TextView) holder.itemView.findViewById(R.id.left_type_content)).getText() + "="
                + ((TextView) holder.itemView.findViewById(R.id.end_content_text)).getText();
    }
}
