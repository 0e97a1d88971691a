/*
 * Exercises the wx clean screen reached from the home tile, and the per-category file screen its
 * list opens, on real files written under the paths in AllFilePathUtils. setUp removes both file
 * trees and grants storage, so each test sees only the files it writes. write, day and deleteTree
 * shape those files and their dates, and text reads labels back. Scans and deletions finish
 * asynchronously, so results are polled for with Await.until before they are checked.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import garbage.phones.cleans.tools.AllFilePathUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/** The home tile's WeChat clean screen and the chat-file screen its list opens. */
@RunWith(RobolectricTestRunner.class)
public class WeiXinCleanTest {
    /**
     * Thirty-two hex digits used as the account folder name under WXLAJBASENAME.
     */
    public static final String ACCOUNT = "0123456789abcdef0123456789abcdef";

    @Before
    public void setUp() {
        // Leftovers from an earlier test would add to the sizes the screen reports.
        deleteTree(new File(AllFilePathUtils.WEIXINIMAGEPATHTWO));
        deleteTree(new File(AllFilePathUtils.LAJITWOPATH));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void wxTileSizesTicksAndCleans() throws IOException {
        // 1500 + 548 = 2048 bytes in the two app log folders show as 2.0KB; the 3072-byte log
        // shows as 3.0KB in its own row.
        File crash = write(AllFilePathUtils.WEIXINLAJIFILE1 + "/a.log", 1500, 0);
        File xlog = write(AllFilePathUtils.WEIXINLAJIFILE7 + "/b.xlog", 548, 0);
        File qqLog = write(AllFilePathUtils.QQLAJONE + "c.log", 3072, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tile = main.findViewById(R.id.wx_clean);

        // Before the package is installed the tile only toasts and starts nothing.
        tile.performClick();
        assertEquals("\u6ca1\u6709\u5b89\u88c5\u5fae\u4fe1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        PackageInfo wx = new PackageInfo();
        wx.packageName = AllFilePathUtils.WXPACKAGENAME;
        // Installing a package with this name is what lets the tile start the clean screen.
        shadowOf(main.getPackageManager()).installPackage(wx);
        tile.performClick();
        Activity clean = Robolectric.buildActivity(CleanWeiXinActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The first scan reports asynchronously; once this row is filled the other sizes are read.
        Await.until(() -> "3.0KB".equals(text(clean, R.id.qqfilesize)));
        assertEquals("2.0KB", text(clean, R.id.friend_size_text));
        assertEquals("0B", text(clean, R.id.cache_laji_size_text));

        // A category at 0B has nothing to clean and only toasts.
        clean.findViewById(R.id.wxthreeview).performClick();
        assertEquals(clean.getString(R.string.wx_no_clean_data), ShadowToast.getTextOfLatestToast());
        clean.findViewById(R.id.frgment_item_wx).performClick();
        // Ticking both filled rows selects 2048 + 3072 = 5120 bytes, shown as 5.0KB.
        clean.findViewById(R.id.qqcleanview).performClick();
        assertEquals("已选:5.0KB", text(clean, R.id.one_all_txt));
        assertTrue(clean.findViewById(R.id.qqfiledata).isSelected());

        // Cleaning deletes the files but keeps their folders, clears the ticks and resets the
        // button text; the sizes are then rescanned to 0B.
        clean.findViewById(R.id.title_clean).performClick();
        Await.until(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(crash.exists() || xlog.exists() || qqLog.exists());
        assertTrue(crash.getParentFile().isDirectory());
        assertFalse(clean.findViewById(R.id.qqfiledata).isSelected());
        assertEquals("未选择清理内容", text(clean, R.id.title_clean));
        Await.until(() -> "0B".equals(text(clean, R.id.qqfilesize)));
    }

    /** A row tapped before the first scan has reported is left unticked. */
    @Test
    public void rowTappedBeforeTheScanStaysUnticked() {
        // create() only: the row is tapped before any scan result has come back.
        Activity clean = Robolectric.buildActivity(CleanWeiXinActivity.class).create().get();
        clean.findViewById(R.id.no_use_wx).performClick();
        assertFalse(clean.findViewById(R.id.nofilecheck).isSelected());
    }

    @Test
    public void voiceRowListsVoiceByDayAndDeletesSelected() throws IOException {
        String voice2 = AllFilePathUtils.WXLAJBASENAME + ACCOUNT + "/voice2/a1/";
        // Dated noon on two days; the .txt file has the second day's date yet stays out of the
        // voice list, as that day's 1.0KB total shows.
        File older = write(voice2 + "old.amr", 2048, day(2024, 3, 9));
        File newer = write(voice2 + "new.amr", 1024, day(2024, 3, 10));
        write(voice2 + "notes.txt", 100, day(2024, 3, 10));
        Activity clean = Robolectric.buildActivity(CleanWeiXinActivity.class).setup().get();
        RecyclerView rows = clean.findViewById(R.id.recyclview);
        // Five rows on the clean screen; the voice row is found by its title, not by position.
        Await.until(() -> rows.getChildCount() == 5);
        View voiceRow = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("聊天语音".equals(((TextView) row.findViewById(R.id.show_text)).getText().toString())) {
                voiceRow = row;
            }
        }
        voiceRow.performClick();

        Intent intent = shadowOf(clean).getNextStartedActivity();
        Activity files = Robolectric.buildActivity(WxBottomItemActivity.class, intent).setup().get();
        assertEquals("聊天语音", text(files, R.id.title_text));
        RecyclerView list = files.findViewById(R.id.otherfile_recycle);
        // Four rows: a header per day, newest first, with that day's total, each followed by its
        // files.
        Await.until(() -> list.getChildCount() == 4);
        assertEquals("2024年03月10日", text(list.getChildAt(0), R.id.show_time_text));
        assertEquals("1.0KB", text(list.getChildAt(0), R.id.end_show_size_text));
        assertEquals("new.amr", text(list.getChildAt(1), R.id.filename));
        assertEquals("2024年03月09日", text(list.getChildAt(2), R.id.show_time_text));
        assertEquals("old.amr", text(list.getChildAt(3), R.id.filename));

        // Edit mode lets a tap select a file, and the button deletes the selection.
        files.findViewById(R.id.right_edit_text).performClick();
        list.getChildAt(3).performClick();
        files.findViewById(R.id.wxclean_btn).performClick();
        // Deleting a day's only file drops its header too, leaving a header and new.amr; the
        // delete button hides afterwards.
        Await.until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && list.getChildCount() == 2);
        assertFalse(older.exists());
        assertTrue(newer.exists());
        assertEquals(View.GONE, files.findViewById(R.id.wxclean_btn).getVisibility());

        // the last one: the list empties and says so
        files.findViewById(R.id.right_edit_text).performClick();
        // Row 1 is new.amr, the last file; once it is gone the list is empty, the empty text shows
        // and the edit toggle is hidden.
        list.getChildAt(1).performClick();
        files.findViewById(R.id.wxclean_btn).performClick();
        Await.until(() -> list.getChildCount() == 0);
        assertFalse(newer.exists());
        assertEquals(View.VISIBLE, files.findViewById(R.id.loadtext).getVisibility());
        assertEquals("没有数据", text(files, R.id.loadtext));
        assertEquals(View.INVISIBLE, files.findViewById(R.id.right_edit_text).getVisibility());
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static long day(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so seconds and milliseconds are 0; the month argument is
        // 1-based and Calendar's 0-based, hence month - 1; the time is noon in the default zone.
        calendar.clear();
        calendar.set(year, month - 1, dayOfMonth, 12, 0);
        return calendar.getTimeInMillis();
    }

    public static File write(String path, int size, long modified) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero-filled content of the given size; only the length matters to the screens.
            out.write(new byte[size]);
        }
        // A modified of 0 or less keeps the write time, which is now.
        if (modified > 0) {
            file.setLastModified(modified);
        }
        return file;
    }

    public static void deleteTree(File file) {
        // listFiles is null for plain files and missing paths, which ends the recursion there;
        // delete's result is ignored, so a missing path is harmless.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
