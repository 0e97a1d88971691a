/*
 * Tests the Wi-Fi speed tile on MainActivity and WifiSpeedDialog by setting the TrafficStats
 * shadow's byte counts. A run reads both counters, stores them in AppTools.total_data and
 * AppTools.upload_data, and later reads them again; the test adds traffic only once those stored
 * readings match the counters, so only traffic inside a run forms the speed. Traffic added outside
 * a run must never show.
 */
package garbage.phones.cleans.mydialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.widget.TextView;

import garbage.phones.cleans.AppUseHistoryActviity;
import garbage.phones.cleans.Await;
import garbage.phones.cleans.MainActivity;
import garbage.phones.cleans.R;
import garbage.phones.cleans.tools.AppTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.HashSet;
import java.util.Set;

/** The Wi-Fi speed tile and dialog. */
@RunWith(RobolectricTestRunner.class)
public class WifiSpeedDialogTest {

    @Before
    public void countersGoOnFromTheLastReading() {
        // Robolectric resets its counters for each test while the app keeps its last reading:
        // a phone's counters go on from there.
        ShadowTrafficStats.setTotalRxBytes((int) AppTools.total_data);
        ShadowTrafficStats.setTotalTxBytes((int) AppTools.upload_data);
    }

    @Test
    public void wifiTileShowsSpeedsOnWifiOnlyAndOpensHistory() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // On a mobile network the tile only shows a toast.
        network(main, ConnectivityManager.TYPE_MOBILE);
        main.findViewById(R.id.net_manager_view).performClick();
        assertEquals("WiFi\u6ca1\u6709\u8fde\u63a5", ShadowToast.getTextOfLatestToast());

        network(main, ConnectivityManager.TYPE_WIFI);
        // Traffic before the dialog opens must not count toward the speeds.
        idleTraffic();
        main.findViewById(R.id.net_manager_view).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WifiSpeedDialog && dialog.isShowing());
        TextView down = dialog.findViewById(R.id.download_speed);
        TextView up = dialog.findViewById(R.id.upload_speed);
        // 4608 bytes in and 3000 out over the three measured seconds
        trafficWhileMeasuring(4608, 3000);
        // 4608/3 = 1536 bytes a second, shown as 1.5KB; 3000/3 = 1000, under 1024, so shown in
        // bytes.
        Await.until(() -> "1000B".contentEquals(up.getText()));
        assertEquals("1.5KB", down.getText().toString());

        // The history view starts AppUseHistoryActviity, recorded on the application shadow.
        dialog.findViewById(R.id.hdphview).performClick();
        assertEquals(AppUseHistoryActviity.class.getName(),
                shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachRunShowsOnlyTheTrafficOfItsThreeSeconds() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Threads alive now are noted so the end can check that each run's thread is gone.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        idleTraffic();
        WifiSpeedDialog dialog = new WifiSpeedDialog(main);
        dialog.show();
        TextView down = dialog.findViewById(R.id.download_speed);
        TextView up = dialog.findViewById(R.id.upload_speed);
        // 3·512 KiB over three seconds is 512 KiB a second, shown as 512.0KB; 3 KiB out gives
        // 1.0KB.
        trafficWhileMeasuring(3 * 512 * 1024, 3 * 1024);
        Await.until(() -> "512.0KB".contentEquals(down.getText()));
        assertEquals("1.0KB", up.getText().toString());

        // nothing sent while measuring: a zero reading is taken as it is
        idleTraffic();
        // begin_txt starts a second run on the same open dialog.
        dialog.findViewById(R.id.begin_txt).performClick();
        trafficWhileMeasuring(3 * 1024, 0);
        // 3072/3 = 1024 bytes a second gives 1.0KB; no bytes out gives 0B.
        Await.until(() -> "1.0KB".contentEquals(down.getText()));
        assertEquals("0B", up.getText().toString());
        // each run's thread ends with it
        Await.threadsEnded(before);
    }

    private static void network(MainActivity main, int type) {
        // Sets a connected active network of the given type on the ConnectivityManager shadow.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** 3 MB in and 30 KB out while the dialog was closed: no part of the speed shown. */
    private static void idleTraffic() {
        traffic(3 * 1024 * 1024, 30 * 1024);
    }

    /** Waits for the first readings of both counters, then counts traffic before the second. */
    private static void trafficWhileMeasuring(int received, int sent) {
        // Both counters must equal their stored readings first; traffic added earlier would fall
        // into the first reading and drop out of the speed.
        Await.until(() -> AppTools.total_data == TrafficStats.getTotalRxBytes()
                && AppTools.upload_data == TrafficStats.getTotalTxBytes());
        traffic(received, sent);
    }

    private static void traffic(int received, int sent) {
        // Each call adds to the current shadow totals rather than setting them from zero.
        ShadowTrafficStats.setTotalRxBytes((int) TrafficStats.getTotalRxBytes() + received);
        ShadowTrafficStats.setTotalTxBytes((int) TrafficStats.getTotalTxBytes() + sent);
    }
}
