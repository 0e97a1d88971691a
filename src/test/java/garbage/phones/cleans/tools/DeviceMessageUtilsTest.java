/*
 * Checks that DeviceMessageUtils.getRomTotalSize equals the MemTotal line of the host's
 * /proc/meminfo, converted from kB to bytes, so it needs a host that has that file.
 */
package garbage.phones.cleans.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/** The memory total that the home page and the device info rows show. */
@RunWith(RobolectricTestRunner.class)
public class DeviceMessageUtilsTest {

    @Test
    public void memoryTotalIsMeminfosFirstLineInBytes() throws Exception {
        // "MemTotal:       3904512 kB"
        String first = Files.readAllLines(Paths.get("/proc/meminfo")).get(0);
        // Stripping every non-digit leaves only the kB count, so the example line gives 3904512 ×
        // 1024 = 3998220288 bytes.
        assertEquals(Long.parseLong(first.replaceAll("\\D", "")) * 1024, DeviceMessageUtils.getRomTotalSize());
    }
}
