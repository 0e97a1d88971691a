/*
 * Tests the junk scan two ways: through the screens, from MainActivity's clean tile to
 * BreezeActivity, and directly through BreezeBackImpl with a callback that captures the grouped
 * result. Files are created at exact lengths under the shadow external storage, so sizes and group
 * boundaries can be checked to the byte. The last-clean time saved through CleanShearPrefrences
 * decides whether the first group gets a row. For that reason the direct test saves a time before
 * each scan.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import garbage.phones.cleans.breeze.BreezeChildsEntity;
import garbage.phones.cleans.breeze.BreezeGroupsEntity;
import garbage.phones.cleans.breeze.cleantask.BreezeBackImpl;
import garbage.phones.cleans.breeze.cleantask.BreezeCleanDao;
import garbage.phones.cleans.tools.CleanShearPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The junk scan and clean, and the rules BreezeBackImpl sorts files into groups by. */
@RunWith(RobolectricTestRunner.class)
public class BreezeCleanTest {

    @Test
    public void homeTileScansJunkAndCleansTheSelectedGroup() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // 2048 bytes is shown as 2.0KB.
        File log = file(new File(root, "junk/old.log"), 2048);
        File tmp = file(new File(root, "junk/keep.tmp"), 100);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.la_clean).performClick();
        // The tile's click starts BreezeActivity, and that same intent is used to build it, so any
        // extras it carries reach the screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        BreezeActivity breeze = Robolectric.buildActivity(BreezeActivity.class, next).setup().get();
        // The test treats the loading text turning GONE as the end of the scan.
        Await.until(() -> breeze.findViewById(R.id.load_txt).getVisibility() == View.GONE);

        ExpandableListView list = breeze.findViewById(R.id.cleans_recycleview);
        // Seven groups, matching the seven lists the direct scan returns.
        assertEquals(7, list.getExpandableListAdapter().getGroupCount());
        // Group 4 holds .log files outside Android/data, so only old.log lands there.
        View logGroup = group(list, 4);
        assertEquals("日志文件", text(logGroup, R.id.title_def_text));
        assertEquals("2.0KB", text(logGroup, R.id.title_size));
        // Untick the preselected background row (if any), then tick the log group.
        if (list.getExpandableListAdapter().getChildrenCount(0) > 0) {
            group(list, 0).findViewById(R.id.right_edit_icon).performClick();
        }
        group(list, 4).findViewById(R.id.right_edit_icon).performClick();
        ShadowLooper.idleMainLooper();
        // The selected total in the title equals the log group alone, so the tmp file's 100 bytes
        // are not counted.
        assertEquals("2.0KB", text(breeze.getWindow().getDecorView(), R.id.title_view_txt));

        breeze.findViewById(R.id.mastclean).performClick();
        Await.until(() -> {
            // Each round moves the main looper's clock on by one second so delayed messages run,
            // until the activity finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return breeze.isFinishing();
        });
        assertFalse(log.exists());
        // The tmp file was in an unselected group, so it survives.
        assertTrue(tmp.exists());
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scanSortsFilesIntoTheSevenGroups() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        file(new File(root, "a/x.log"), 10);
        file(new File(root, "a/y.tmp"), 20);
        file(new File(root, "a/z.temp"), 30);
        file(new File(root, "a/old.apk"), 40);
        file(new File(root, "a/old.apk.1"), 50);
        // A zero-length .cache file is still found, and its expected size is 6, not 0.
        file(new File(root, "a/b.cache"), 0);
        file(new File(root, "a/c.dir"), 70);
        // A .log under Android/data goes to group 5, not group 4.
        file(new File(root, "Android/data/com.some.app/d.log"), 80);
        file(new File(root, "a/big.bin"), 10 * 1024 * 1024 + 1);
        // Exactly 10 MiB (10,485,760 bytes) is not large enough. Only big.bin, one byte larger,
        // reaches group 6.
        file(new File(root, "a/edge.bin"), 10 * 1024 * 1024);
        // A small .txt matches no group.
        file(new File(root, "a/small.txt"), 90);

        // A clean saved as just now leaves the first group empty.
        CleanShearPrefrences.getShearPreferencesData().savePrivTime(System.currentTimeMillis());
        List<List<BreezeChildsEntity>> groups = scan();
        assertEquals(0, groups.get(0).size());
        assertEquals("[b.cache:6, c.dir:70]", names(groups.get(1)));
        // old.apk.1 sorts first because '.' comes before ':'. Both the apk and its numbered copy
        // count as apk files.
        assertEquals("[old.apk.1:50, old.apk:40]", names(groups.get(2)));
        assertEquals("[y.tmp:20, z.temp:30]", names(groups.get(3)));
        assertEquals("[x.log:10]", names(groups.get(4)));
        assertEquals("[d.log:80]", names(groups.get(5)));
        assertEquals("[big.bin:10485761]", names(groups.get(6)));

        // A clean over 68 s ago gives a preselected background row of 3000 to 32700 bytes.
        CleanShearPrefrences.getShearPreferencesData().savePrivTime(System.currentTimeMillis() - 69000);
        List<BreezeChildsEntity> background = scan().get(0);
        assertEquals(1, background.size());
        assertTrue(background.get(0).bottomIsSelect);
        long size = background.get(0).bottomItemSize;
        // 3000 to 32700 in steps of 300 gives 100 possible sizes, from 10 × 300 to 109 × 300.
        assertTrue(size >= 3000 && size <= 32700 && size % 300 == 0);
    }

    private static List<List<BreezeChildsEntity>> scan() {
        // BreezeBackImpl is handed seven empty group entities, one for each group.
        List<BreezeGroupsEntity> groupList = new ArrayList<>();
        for (int index = 0; index < 7; index++) {
            groupList.add(new BreezeGroupsEntity());
        }
        List<List<List<BreezeChildsEntity>>> result = new ArrayList<>();
        // Only refReshChildViewBack is recorded, and the other callbacks do nothing.
        BreezeBackImpl impl = new BreezeBackImpl(new BreezeCleanDao.HomeCleanBackView() {
            public void initGroupViewCallBack(List<BreezeGroupsEntity> data) { }
            public void scannerViewCallBack(String path) { }
            public void scannerFileSizeBack(long size) { }
            public void refReshChildViewBack(List<List<BreezeChildsEntity>> data) {
                result.add(data);
            }
            public void cleanProgressBarSize(long now, long total) { }
            public void deleteDataCallBack(boolean done) { }
        });
        impl.beginScannerDirFile(groupList);
        // Waits for the first grouped result, and destroyThread is called before that result is
        // returned.
        Await.until(() -> !result.isEmpty());
        impl.destroyThread();
        return result.get(0);
    }

    private static String names(List<BreezeChildsEntity> list) {
        List<String> names = new ArrayList<>();
        for (BreezeChildsEntity entity : list) {
            names.add(entity.bottomFileName + ":" + entity.bottomItemSize);
        }
        // sort(null) uses natural String order, so the scan's file order does not affect the
        // comparison.
        names.sort(null);
        return names.toString();
    }

    /** Scrolls the group's row into view, as a user would, and returns it. */
    private static View group(ExpandableListView list, int group) {
        // setSelectedGroup scrolls the group into view, and idling lets the list lay out so its
        // child rows exist.
        list.setSelectedGroup(group);
        ShadowLooper.idleMainLooper();
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // ListView keeps children only for visible rows, so the flat position becomes a child
        // index by subtracting the first visible position.
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static File file(File file, long length) throws Exception {
        file.getParentFile().mkdirs();
        // setLength makes the file exactly that long without writing any bytes, so large sizes
        // such as 10 MiB cost little.
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(length);
        }
        return file;
    }
}
