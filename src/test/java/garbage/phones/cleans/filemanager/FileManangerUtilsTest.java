/*
 * Checks three FileManangerUtils helpers with plain paths and a real folder: the junk kind chosen
 * from a path's ending, the icon picked for a category ending, and the filtered file count from
 * GetFileInfo. The ending cases are ordered so that a path matching two rules shows which rule
 * wins.
 */
package garbage.phones.cleans.filemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import garbage.phones.cleans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * getFileType sorts the junk scan's files: logs, temp files, APKs, cache files, or none (-1);
 * getResourceForFileType gives a category row its icon by the file's ending; GetFileInfo counts a
 * folder's files.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManangerUtilsTest {

    @Test
    public void getFileTypeSortsByEnding() {
        assertEquals(FileManangerUtils.system_log_file, FileManangerUtils.getFileType("/a/b.log"));
        assertEquals(FileManangerUtils.sys_temp_file, FileManangerUtils.getFileType("/a/b.tmp"));
        assertEquals(FileManangerUtils.sys_temp_file, FileManangerUtils.getFileType("/a/b.temp"));
        // Temp endings come before ".apk", which counts anywhere in the name
        assertEquals(FileManangerUtils.sys_temp_file, FileManangerUtils.getFileType("/a/b.apk.tmp"));
        assertEquals(FileManangerUtils.no_use_apk, FileManangerUtils.getFileType("/a/b.apk"));
        assertEquals(FileManangerUtils.no_use_apk, FileManangerUtils.getFileType("/a/b.apk.bak"));
        assertEquals(FileManangerUtils.sys_file_cache, FileManangerUtils.getFileType("/a/b.dir"));
        assertEquals(FileManangerUtils.sys_file_cache, FileManangerUtils.getFileType("/a/b.cache"));
        // -1 is the no-match result, so any ending outside the known ones must give it.
        assertEquals(-1, FileManangerUtils.getFileType("/a/b.txt"));
    }

    @Test
    public void categoryRowIconFollowsTheEnding() {
        assertEquals(R.mipmap.file_view_connections, FileManangerUtils.getResourceForFileType("pdf"));
        // Upper-case ZIP still finds the zip icon, so the icon lookup ignores case.
        assertEquals(R.mipmap.file_view_zips, FileManangerUtils.getResourceForFileType("ZIP"));
        // An ending with no icon of its own falls back to the default APK icon.
        assertEquals(R.mipmap.apkdefault_icon, FileManangerUtils.getResourceForFileType("epub"));
    }

    @Test
    public void getFileInfoCountsAFoldersFilesThroughTheFilter() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "counted");
        // mkdirs returns false for a folder that already exists, so this check also ensures the
        // folder holds only the two files made here.
        assertTrue(folder.mkdirs() && new File(folder, "a.txt").createNewFile() && new File(folder, "b.jpg").createNewFile());
        // Only a.txt passes the filter, so Count is 1 though the folder holds two files.
        assertEquals(1, FileManangerUtils.GetFileInfo(folder, (dir, name) -> name.endsWith(".txt"), false).Count);
    }
}
