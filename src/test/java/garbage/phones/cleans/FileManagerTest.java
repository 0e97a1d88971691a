/*
 * Tests the files page of MainActivity and FileMsgItemShowActivity, the category screen that
 * page's titles open. Before each test, external storage is pointed at AppTools.SDCARDBASE,
 * emptied, and indexed by MediaStoreProvider registered under the media authority. The counts and
 * lists therefore come only from files the test creates with file. Each test grants storage and
 * creates its files, then opens MainActivity, switches to the files page, and either reads it or
 * follows a title's intent into the category screen. Lists fill asynchronously, so rows are read
 * through shown after Await.until, and pullDown performs the swipe-to-refresh gesture with touch
 * events.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import garbage.phones.cleans.filemanager.filemsgadapters.FilemsgPictureAdapters;
import garbage.phones.cleans.mainfragments.FileManagerFragment;
import garbage.phones.cleans.stubs.MediaStoreProvider;
import garbage.phones.cleans.tools.AppTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The files page of MainActivity and the category screen its titles open, with the
 * media-store stand-in as the phone's media provider.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    @Before
    public void setUp() {
        // Runs before each test, so no files carry over from an earlier one.
        useMediaStore();
    }

    /** One external storage for the whole run, as on a phone, holding only this test's files and indexed by the media store. */
    public static void useMediaStore() {
        // Set first, so the storage root the app uses is the folder wiped and recreated below.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(AppTools.SDCARDBASE));
        WeiXinCleanTest.deleteTree(new File(AppTools.SDCARDBASE));
        new File(AppTools.SDCARDBASE).mkdirs();
        // From here on, queries to the media authority reach MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Test
    public void filesPageShowsCountsAndPreviews() {
        grantStorage();
        file("DCIM/a.png", 100, "2021-03-05 12:00");
        file("DCIM/b.jpg", 100, "2021-03-05 12:00");
        file("Movies/c.mp4", 100, "2021-03-05 12:00");
        file("Music/d.mp3", 2048, "2021-03-04 12:00");
        file("Download/e.apk", 100, "2021-03-05 12:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the files tab shows FileManagerFragment, which filesPage finds by type.
        main.findViewById(R.id.filetxt).performClick();
        View page = filesPage(main).getView();

        // The .png and the .jpg make an image count of 2.
        Await.until(() -> "2".equals(text(page, R.id.xc_size)));
        assertEquals("1", text(page, R.id.video_size));
        assertEquals("1", text(page, R.id.apk_size));
        // With files present, the empty-state text is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.default_text).getVisibility());
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.image_recycle_view)).getAdapter().getItemCount());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.video_recycle_view)).getAdapter().getItemCount());
        // The third list: the audio file with its size and its day (from the media store's seconds)
        RecyclerView third = page.findViewById(R.id.apk_recycle_view);
        Await.until(() -> third.getChildCount() == 1);
        View row = third.getChildAt(0);
        assertEquals("d.mp3", text(row, R.id.apknames));
        // 2048 bytes shows as 2.0KB, and the day comes from the file's last-modified time on
        // 2021-03-04.
        assertEquals("2.0KB", text(row, R.id.end_size));
        assertEquals("2021-03-04", text(row, R.id.update_time));
    }

    @Test
    public void categoryGroupsByDayOpensAndDeletes() {
        grantStorage();
        // Both Documents files fall on 2021-03-05, so they form one day whose header sums 3000 +
        // 1000 = 4000 bytes, about 3.9KB.
        File report = file("Documents/report.pdf", 3000, "2021-03-05 14:00");
        File notes = file("Documents/notes.txt", 1000, "2021-03-05 10:00");
        // an e-book is a document too
        file("Books/book.epub", 500, "2021-03-04 12:00");
        // The apk is not a document, so it does not appear in this category.
        file("Download/e.apk", 100, "2021-03-05 12:00");
        FileMsgItemShowActivity category = openCategory(R.id.file_title_text_files);
        RecyclerView list = category.findViewById(R.id.item_recycleivews);

        // Five rows: two day headers and three files, newest day first. Within a day the 14:00
        // report comes before the 10:00 notes.
        Await.until(() -> shown(list).size() == 5);
        assertEquals(Arrays.asList("2021年03月05日 3.9KB", "report.pdf", "notes.txt", "2021年03月04日 500B", "book.epub"),
                shown(list));

        // A tap opens the file through the app's FileProvider with its MIME type
        list.getChildAt(1).performClick();
        // Child 1 is the report, the first file under its header.
        Intent open = shadowOf(category).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals("garbage.phones.cleans.authority", open.getData().getAuthority());

        // Edit mode: select notes.txt, delete, confirm
        category.findViewById(R.id.right_edit_text).performClick();
        // In edit mode a tap selects a file instead of opening it. Child 2 is notes.txt.
        list.getChildAt(2).performClick();
        category.findViewById(R.id.bottom_clean_btn).performClick();
        // The delete runs only after the dialog's delete button is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        // Four rows remain, and the header's total drops to 3000 bytes, about 2.9KB.
        Await.until(() -> shown(list).size() == 4);
        assertFalse(notes.exists());
        assertTrue(report.exists());
        assertEquals(Arrays.asList("2021年03月05日 2.9KB", "report.pdf", "2021年03月04日 500B", "book.epub"), shown(list));
        // The delete button is hidden again after the delete.
        assertEquals(View.GONE, category.findViewById(R.id.bottom_clean_btn).getVisibility());

        // a file that stays (a folder with a file in it now stands at its path) is a failure
        category.findViewById(R.id.right_edit_text).performClick();
        list.getChildAt(1).performClick();
        // The report is swapped for a non-empty folder of the same name, which a plain File.delete
        // cannot remove.
        assertTrue(report.delete() && new File(report, "inside").mkdirs());
        category.findViewById(R.id.bottom_clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDelete).performClick();
        // Waits for the failure toast, after which the report path still exists.
        Await.until(() -> "删除失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.exists());
    }

    /** Without a category the screen closes; a category that comes later replaces the one shown. */
    @Test
    public void categoryScreenFollowsItsIntent() {
        // Built without an intent carrying a category, the screen finishes during setup.
        assertTrue(Robolectric.buildActivity(FileMsgItemShowActivity.class).setup().get().isFinishing());
        grantStorage();
        file("DCIM/a.png", 100, "2021-03-05 12:00");
        file("Documents/report.pdf", 3000, "2021-03-05 14:00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.filetxt).performClick();
        View page = filesPage(main).getView();
        // The photos title opens the category screen for images.
        page.findViewById(R.id.file_msg_photo).performClick();
        ActivityController<FileMsgItemShowActivity> category =
                Robolectric.buildActivity(FileMsgItemShowActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RecyclerView list = category.get().findViewById(R.id.item_recycleivews);
        Await.until(() -> shown(list).contains("a.png"));

        page.findViewById(R.id.file_title_text_files).performClick();
        // newIntent hands the documents intent to the same activity instance, and its list must
        // switch to documents.
        category.newIntent(shadowOf(main).getNextStartedActivity());
        Await.until(() -> shown(list).contains("report.pdf"));
        // The earlier photo row is gone.
        assertFalse(shown(list).contains("a.png"));
    }

    @Test
    public void categoryPagesOnScrollAndRefreshesOnPull() throws Exception {
        grantStorage();
        // 35 photos, p10 to p44, all on one day. Two-digit numbers give every name the same
        // length.
        for (int i = 10; i < 45; i++) {
            file("DCIM/p" + i + ".png", 100, "2021-03-05 12:00");
        }
        // Photos show as a grid of three under full-width day headers
        FileMsgItemShowActivity category = openCategory(R.id.file_msg_photo);
        RecyclerView list = category.findViewById(R.id.item_recycleivews);
        // The first page holds 32 rows, header included.
        Await.until(() -> list.getAdapter().getItemCount() == 32);

        // Scrolling to the end asks for the next page: the last 5 files under their day header
        list.scrollToPosition(31);
        // The count rises by 6: the five remaining files and their header.
        Await.until(() -> list.getAdapter().getItemCount() == 38);

        // A pull from the top reloads the first page, which now starts with the new file
        file("DCIM/new.png", 100, "2021-03-06 12:00");
        // SwipeRefreshLayout starts no refresh while its child can still scroll up, so the test
        // waits until the list is at the top.
        list.scrollToPosition(0);
        Await.until(() -> !list.canScrollVertically(-1));
        pullDown(category.findViewById(R.id.layout_swipe_refresh));
        // 33 rows after the reload. The newer day 2021-03-06 comes first, so new.png sits right
        // after its header at row 1.
        Await.until(() -> list.getAdapter().getItemCount() == 33);
        assertEquals("new.png", shown(list).get(1));

        // a long press on a file reaches the adapter's listener
        int[] pressed = {-1};
        ((FilemsgPictureAdapters) list.getAdapter()).setOnItemClickListener(new FilemsgPictureAdapters.OnItemClickListener() {
            public void onItemClick(View view, int position) {
            }

            public void onLongClick(View view, int position) {
                pressed[0] = position;
            }
        });
        // Child 1 is new.png, and its long press must report position 1 to the replacement
        // listener.
        list.getChildAt(1).performLongClick();
        assertEquals(1, pressed[0]);
    }

    private static FileMsgItemShowActivity openCategory(int titleId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.filetxt).performClick();
        filesPage(main).getView().findViewById(titleId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Confirms the title started the category screen before building that screen with the same
        // intent.
        assertEquals(FileMsgItemShowActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(FileMsgItemShowActivity.class, intent).setup().get();
    }

    private static FileManagerFragment filesPage(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FileManagerFragment) {
                return (FileManagerFragment) fragment;
            }
        }
        // Fails the test if MainActivity holds no FileManagerFragment.
        throw new AssertionError("no files page");
    }

    /**
     * The rows on screen: a day header as "day size", a file by its name.
     */
    private static List<String> shown(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row's kind is told by the view it holds: headers have show_time_text and files
            // have file_names. Any other row is skipped.
            if (row.findViewById(R.id.show_time_text) != null) {
                rows.add(text(row, R.id.show_time_text) + " " + text(row, R.id.end_show_size_text));
            } else if (row.findViewById(R.id.file_names) != null) {
                rows.add(text(row, R.id.file_names));
            }
        }
        return rows;
    }

    /**
     * Drags down the screen and lets go. The spinner then plays its animation, whose end (a call the
     * framework makes on a drawn frame) starts the refresh; Robolectric's legacy graphics, the host's
     * on Arm and x86 alike, draw no frames, so that call is made here.
     */
    private static void pullDown(SwipeRefreshLayout swipe) throws Exception {
        long time = SystemClock.uptimeMillis();
        // Touches run down the horizontal middle of the layout.
        float x = swipe.getWidth() / 2f;
        // Starts 10 px from the top, then moves down in 30 px steps to 1000 px, a drag long enough
        // that isRefreshing is true after the lift.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 1000; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(swipe.isRefreshing());
        // onAnimationEnd is protected on View, so it is reached by reflection. invoke still
        // dispatches to the spinner's own override.
        Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        animationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Only ImageView children get the call, which skips the list.
            if (swipe.getChildAt(i) instanceof ImageView) {
                animationEnd.invoke(swipe.getChildAt(i));
            }
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static File file(String path, int size, String modified) {
        try {
            // Paths are relative to AppTools.SDCARDBASE, the storage root set in useMediaStore.
            File file = new File(AppTools.SDCARDBASE, path);
            file.getParentFile().mkdirs();
            try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
                // setLength gives the file its exact size without writing content.
                out.setLength(size);
            }
            // The time is parsed in the JVM's default time zone and stored as the file's
            // last-modified time, which decides its day group.
            file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(modified).getTime());
            return file;
        } catch (Exception e) {
            // Any exception becomes an AssertionError, so callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
