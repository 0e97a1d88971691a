/*
 * Drives MyWeixDataBackTask against files written under the WeChat paths of AllFilePathUtils and
 * checks what it reports back. The test class is itself the IWeiXinViewBack listener. Each
 * callback is queued by post, and awaitResult waits for and removes the oldest entry, so every
 * task call must be followed by exactly one awaitResult, in order. Callbacks may come from another
 * thread, which is why the queue is locked. setUp wipes the folders the tests fill and makes a new
 * task, and tearDown calls destroyWeixData.
 */
package garbage.phones.cleans.weixinremove;

import static garbage.phones.cleans.WeiXinCleanTest.ACCOUNT;
import static garbage.phones.cleans.WeiXinCleanTest.day;
import static garbage.phones.cleans.WeiXinCleanTest.deleteTree;
import static garbage.phones.cleans.WeiXinCleanTest.write;
import static org.junit.Assert.assertEquals;

import garbage.phones.cleans.Await;
import garbage.phones.cleans.tools.AllFilePathUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules behind the WeChat clean screens: junk categories, chat files by type, day groups and their sizes. */
@RunWith(RobolectricTestRunner.class)
public class MyWeixDataBackTaskTest implements IWeiXinViewBack {
    /**
     * Callback payloads, oldest first; every read or write holds this list's lock.
     */
    private final List<Object> results = new ArrayList<>();
    private MyWeixDataBackTask task;

    @Before
    public void setUp() {
        // Clearing these trees keeps files left by an earlier test out of the sizes and lists
        // checked here.
        deleteTree(new File(AllFilePathUtils.WEIXINIMAGEPATHTWO));
        deleteTree(new File(AllFilePathUtils.LAJITWOPATH));
        deleteTree(new File(AllFilePathUtils.WEIXINIMAGEANDVIDEOTWOPATH));
        deleteTree(new File(AllFilePathUtils.WEIXINJIESHOUFILE2));
        task = new MyWeixDataBackTask(this);
    }

    @After
    public void tearDown() {
        task.destroyWeixData();
    }

    @Test
    public void scanSizesFiveCategoriesUnderAccountFolders() throws IOException {
        write(AllFilePathUtils.WXLAJBASENAME + ACCOUNT + "/image2/x", 100, 0);
        write(AllFilePathUtils.FRIENDCACHEFILE + "/" + ACCOUNT + "/sns/y", 200, 0);
        // This folder is named by the account without its first character, and the expected sizes
        // show its 400 bytes are counted in no category.
        write(AllFilePathUtils.WXLAJBASENAME + ACCOUNT.substring(1) + "/image2/z", 400, 0);
        write(AllFilePathUtils.WEIXINLAJIFILE3 + "/a", 10, 0);
        write(AllFilePathUtils.WEIXINLAJIFILE11 + "/b", 20, 0);
        write(AllFilePathUtils.WEIXINLAJIFILE10 + "/c", 30, 0);
        write(AllFilePathUtils.QQLAJTWO + "d", 40, 0);

        task.WeiXinNoWorryCleanData();
        List<MyFilesEntity> titles = awaitResult();
        long[] sizes = new long[titles.size()];
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = titles.get(i).fileSize;
        }
        // Trace: 100 + 200 from the two account folders give the first 300. The second category
        // finds nothing. 10 + 20 from two folders give the third 30, which is why it holds two
        // paths. c gives 30 and d gives 40.
        assertEquals("[300, 0, 30, 30, 40]", Arrays.toString(sizes));
        assertEquals("300B", titles.get(0).fileShowSizeText);
        assertEquals(2, titles.get(2).fileItemPathList.size());
    }

    @Test
    public void chatFilesAreSortedByType() throws IOException {
        String pictures = AllFilePathUtils.WEIXINIMAGEANDVIDEOTWOPATH + "/";
        long time = day(2024, 3, 10);
        write(pictures + "a.jpg", 10, time);
        // The upper-case extension still counts as a picture, so the type match ignores case.
        write(pictures + "b.PNG", 20, time - 1000);
        write(pictures + "c.mp4", 30, time);
        write(pictures + "d", 40, time);
        // A zero-byte picture and a file with no extension must appear in neither the picture list
        // nor the video list.
        write(pictures + "e.jpg", 0, time);
        write(AllFilePathUtils.WXLAJBASENAME + ACCOUNT + "/emoji/f", 50, time);
        write(AllFilePathUtils.WXLAJBASENAME + ACCOUNT + "/emoji/g", 60, time - 1000);

        assertEquals("[a.jpg, b.PNG]", fileNames(0));
        assertEquals("[c.mp4]", fileNames(1));
        assertEquals("[f, g]", fileNames(4));
    }

    @Test
    public void receivedFilesAreGroupedByDayNewestFirstWithSizeSums() throws IOException {
        write(AllFilePathUtils.WEIXINJIESHOUFILE + "a.pdf", 1024, day(2024, 3, 10));
        // Both received-file folders are merged. b is an hour later than a.pdf on the same day, so
        // it is listed first.
        write(AllFilePathUtils.WEIXINJIESHOUFILE2 + "b", 512, day(2024, 3, 10) + 3600_000);
        write(AllFilePathUtils.WEIXINJIESHOUFILE + "c.zip", 100, day(2024, 3, 9));
        // Same month and day as the first group but a year earlier, so grouping must use the full
        // date, not just month and day.
        write(AllFilePathUtils.WEIXINJIESHOUFILE2 + "d.txt", 200, day(2023, 3, 10));

        // Type 3 lists received files, one header row per day followed by that day's files.
        task.loadWxOtherFileData(3);
        List<String> rows = new ArrayList<>();
        for (MyFilesEntity entity : this.<List<MyFilesEntity>>awaitResult()) {
            rows.add(entity.fileRecycleItemType == 0
                    ? entity.showFileUpdateTime + " " + entity.fileShowSizeText : entity.itemDetailText);
        }
        // The first header sums 1024 + 512 = 1536 bytes, shown as 1.5KB.
        assertEquals("[2024年03月10日 1.5KB, b, a.pdf, 2024年03月09日 100B, c.zip, 2023年03月10日 200B, d.txt]",
                rows.toString());
    }

    @Test
    public void deleteReportsWhetherTheFileWentAway() throws IOException {
        File file = write(AllFilePathUtils.WEIXINJIESHOUFILE + "a.pdf", 10, 0);
        task.deleteOhterFileListForPath(Arrays.asList(file.getPath()));
        assertEquals(true, awaitResult());
        // The file is already gone, so the second delete reports false.
        task.deleteOhterFileListForPath(Arrays.asList(file.getPath()));
        assertEquals(false, awaitResult());
    }

    /**
     * Loads one file type and keeps only rows of type 1, dropping day headers.
     */
    private String fileNames(int type) {
        task.loadWxOtherFileData(type);
        List<String> names = new ArrayList<>();
        for (MyFilesEntity entity : this.<List<MyFilesEntity>>awaitResult()) {
            if (entity.fileRecycleItemType == 1) {
                names.add(entity.itemDetailText);
            }
        }
        return names.toString();
    }

    /**
     * Waits through Await.until until some callback has queued a payload, then removes the oldest.
     * The cast is unchecked, so the caller's expected type must match the callback that actually
     * fired.
     */
    @SuppressWarnings("unchecked")
    private <T> T awaitResult() {
        Await.until(() -> {
            synchronized (results) {
                return !results.isEmpty();
            }
        });
        synchronized (results) {
            return (T) results.remove(0);
        }
    }

    private void post(Object result) {
        synchronized (results) {
            results.add(result);
        }
    }

    @Override
    public void wxOtherFileCallBackData(List<MyFilesEntity> entities) {
        post(entities);
    }

    /**
     * Only the title list is queued and the rows are dropped. The two callbacks below queue
     * nothing, so no awaitResult may wait on them.
     */
    @Override
    public void updateWxTitleDataBck(List<MyFilesEntity> titles, List<MyFilesEntity> rows) {
        post(titles);
    }

    @Override
    public void cleanWeiXinTitleDataBack() {
    }

    @Override
    public void initWxAdapterBack(List<MyFilesEntity> title) {
    }

    @Override
    public void deleteDataCallBack(boolean isSuccess) {
        post(isSuccess);
    }
}
