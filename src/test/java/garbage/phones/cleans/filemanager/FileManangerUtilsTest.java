package garbage.phones.cleans.filemanager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * getFileType sorts the junk scan's files: logs, temp files, APKs, cache files, or none (-1).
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
        assertEquals(-1, FileManangerUtils.getFileType("/a/b.txt"));
    }
}
