/*
 * Runs FileManagerCallBack's category queries against the MediaStoreProvider that
 * FileManagerTest.useMediaStore sets up, with rows added by FileManagerTest.file. query clears a
 * flag, starts one scan and polls until the list callback has stored its result; the other two
 * callbacks are left empty. The tests check which names each category number returns, how file
 * rows group under day headers with size totals, and how scroll loads page through the results.
 */
package garbage.phones.cleans.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import garbage.phones.cleans.Await;
import garbage.phones.cleans.FileManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The category queries of FileManagerCallBack on the media-store stand-in: which files each
 * category selects, the day grouping with its size sums, and the pages of 30.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerCallBackTest {
    /**
     * Written by the callback and read by query's polling, possibly on different threads, hence
     * volatile.
     */
    private volatile boolean answered;
    private volatile List<FileManagerInfo> result;
    private final FileManagerCallBack callBack = new FileManagerCallBack(new IFileManagerCallBack() {
        @Override
        public void fileScannerClassManagerListCallBack(List<FileManagerInfo> list, boolean isLoadMore) {
            result = list;
            answered = true;
        }

        @Override
        public void fileScannerRecylcleListDataCallBack(int imageCount, int videoCount, int audioCount, List<FragmentFileBean> imageList,
                                                        List<FragmentFileBean> videoList, List<FragmentFileBean> audioList) {
        }

        @Override
        public void deleteDataCallBack(boolean isSuccess) {
        }
    });

    @Before
    public void setUp() {
        FileManagerTest.useMediaStore();
    }

    @Test
    public void eachCategorySelectsItsFiles() {
        for (String name : new String[]{"DCIM/a.png", "Music/b.mp3", "Documents/c.pdf", "Documents/d.txt", "Download/e.apk", "Download/f.zip"}) {
            FileManagerTest.file(name, 100, "2021-03-05 12:00");
        }
        assertEquals(Arrays.asList("a.png"), names(query(0, false)));
        assertEquals(Arrays.asList("c.pdf", "d.txt"), names(query(3, false)));
        assertEquals(Arrays.asList("e.apk"), names(query(5, false)));
        assertEquals(Arrays.asList("a.png", "b.mp3", "c.pdf", "d.txt", "e.apk", "f.zip"), names(query(6, false)));
        assertEquals(Arrays.asList("f.zip"), names(query(7, false)));
        // Category 4 gives a null list, not an empty one, on these files.
        assertNull(query(4, false));
    }

    @Test
    public void groupsByDayNewestFirstWithSizeSums() {
        // The media store lists the newest row first; the days run the other way
        FileManagerTest.file("Download/a.txt", 500, "2021-03-06 09:00");
        FileManagerTest.file("Download/b.txt", 1000, "2021-03-05 10:00");
        FileManagerTest.file("Download/c.txt", 2048, "2021-03-05 14:00");
        FileManagerTest.file("Download/d.txt", 3 * 1024 * 1024, "2021-03-04 12:00");
        List<String> rows = new ArrayList<>();
        for (FileManagerInfo info : query(6, false)) {
            // Type 0 rows are day headers with date and total; other rows are files with name and
            // time.
            rows.add(info.recycleViewType == 0 ? info.showTitltTimeText + " " + info.fileShowSizeText
                    : info.fileName + " " + info.fileUpdateTime);
        }
        // Day totals: 500 bytes as 500B, 1000 + 2048 = 3048 bytes as 3.0KB, 3 MiB as 3.0MB; within
        // a day the later time comes first.
        assertEquals(Arrays.asList("2021年03月06日 500B", "a.txt 09:00",
                "2021年03月05日 3.0KB", "c.txt 14:00", "b.txt 10:00",
                "2021年03月04日 3.0MB", "d.txt 12:00"), rows);
    }

    @Test
    public void pagesThirtyFilesAtATime() {
        // 35 files, z10 to z44, all at the same time.
        for (int i = 10; i < 45; i++) {
            FileManagerTest.file("Download/z" + i + ".zip", 100, "2021-03-05 12:00");
        }
        List<String> first = names(query(7, false));
        assertEquals(30, first.size());
        // The first page of 30 sorts to z15 through z44; the next scroll load gives the other
        // five, then an empty list, not null.
        assertEquals("z15.zip", first.get(0));
        assertEquals(Arrays.asList("z10.zip", "z11.zip", "z12.zip", "z13.zip", "z14.zip"), names(query(7, true)));
        assertEquals(Collections.emptyList(), query(7, true));
        // A load that is not a scroll starts again from the first page
        assertEquals(first, names(query(7, false)));
    }

    private List<FileManagerInfo> query(int category, boolean isScroll) {
        answered = false;
        // The uri comes from the same category number, so uri and category always agree.
        callBack.scannerFileClassMsgForUri(callBack.getUriByCateoryData(category), category, isScroll);
        // answered was reset first, so an earlier answer is not taken for this one.
        Await.until(() -> answered);
        return result;
    }

    /**
     * The names of the files in a result, headers left out, sorted.
     */
    private static List<String> names(List<FileManagerInfo> infos) {
        List<String> names = new ArrayList<>();
        for (FileManagerInfo info : infos) {
            if (info.recycleViewType == 1) {
                names.add(info.fileName);
            }
        }
        // Sorting makes the checks independent of the order rows come back in.
        Collections.sort(names);
        return names;
    }
}
