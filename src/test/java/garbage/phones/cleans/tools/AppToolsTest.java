/*
 * Pins the texts AppTools builds from byte counts, from size texts and from millisecond durations.
 * Cases sit at unit edges and rounding ties, so a changed threshold or rounding mode shows up as a
 * different string.
 */
package garbage.phones.cleans.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AppTools' size and time texts, and the rounding to marketed memory and storage sizes. */
@RunWith(RobolectricTestRunner.class)
public class AppToolsTest {

    @Test
    public void sizeTextUsesTheLargestUnitWithOneDecimal() {
        // Negative sizes print as zero bytes.
        assertEquals("0B", AppTools.appByteForStringData(-5));
        assertEquals("0B", AppTools.appByteForStringData(0));
        // Below 1024 the count prints whole, with no decimal.
        assertEquals("1023B", AppTools.appByteForStringData(1023));
        assertEquals("1.0KB", AppTools.appByteForStringData(1024));
        assertEquals("1.5KB", AppTools.appByteForStringData(1536));
        // 1280 is 1.25 KB and prints 1.2, 1792 is 1.75 and prints 1.8: ties go to the even digit.
        assertEquals("1.2KB", AppTools.appByteForStringData(1280));
        assertEquals("1.8KB", AppTools.appByteForStringData(1792));
        // 1048575 bytes is 1023.999 KB, which rounds to 1024.0 yet stays in KB, as the unit is
        // picked before rounding.
        assertEquals("1024.0KB", AppTools.appByteForStringData(1024 * 1024 - 1));
        assertEquals("1.0MB", AppTools.appByteForStringData(1024 * 1024));
        assertEquals("10.5MB", AppTools.appByteForStringData(11010048));
        assertEquals("1.0GB", AppTools.appByteForStringData(1024L * 1024 * 1024));
        // GB is the largest unit, so 2 TiB prints as 2048.0GB.
        assertEquals("2048.0GB", AppTools.appByteForStringData(2048L * 1024 * 1024 * 1024));
    }

    @Test
    public void totalsRoundToMarketedSizes() {
        // 0.5GB gives an empty text though 600.0MB gives 1GB, so the same amount in another unit
        // can give another result.
        assertEquals("", AppTools.showRunRamDataForTotalSize("0.5GB"));
        assertEquals("2GB", AppTools.showRunRamDataForTotalSize("2.0GB"));
        // RAM totals go up to the next marketed size: 3.7 to 4, 11.2 to 12, 20.0 to 32.
        assertEquals("4GB", AppTools.showRunRamDataForTotalSize("3.7GB"));
        assertEquals("8GB", AppTools.showRunRamDataForTotalSize("7.6GB"));
        assertEquals("12GB", AppTools.showRunRamDataForTotalSize("11.2GB"));
        assertEquals("32GB", AppTools.showRunRamDataForTotalSize("20.0GB"));
        assertEquals("1GB", AppTools.showRunRamDataForTotalSize("600.0MB"));
        assertEquals("512MB", AppTools.showRunRamDataForTotalSize("300.0MB"));
        assertEquals("", AppTools.showRunRamDataForTotalSize("12B"));

        // Storage rounds differently: 1.5GB goes down to 1GB, while 5.0 goes up to 8 and 600.0GB
        // to 1T.
        assertEquals("1GB", AppTools.showSdCardDataForTotalSize("1.5GB"));
        assertEquals("8GB", AppTools.showSdCardDataForTotalSize("5.0GB"));
        assertEquals("64GB", AppTools.showSdCardDataForTotalSize("50.0GB"));
        assertEquals("128GB", AppTools.showSdCardDataForTotalSize("110.3GB"));
        assertEquals("512GB", AppTools.showSdCardDataForTotalSize("512.0GB"));
        assertEquals("1T", AppTools.showSdCardDataForTotalSize("600.0GB"));
        assertEquals("256MB", AppTools.showSdCardDataForTotalSize("200.0MB"));
        assertEquals("128MB", AppTools.showSdCardDataForTotalSize("100.0MB"));
        assertEquals("", AppTools.showSdCardDataForTotalSize("12B"));
    }

    @Test
    public void timeTextShowsMinutesWheneverHoursShow() {
        // 3725999 ms is 3725 whole seconds, 1 hour 2 minutes 5 seconds; the 999 ms are dropped.
        assertEquals("1小时2分钟5秒", AppTools.getTimeFromInt(3725999));
        assertEquals("1小时0分钟0秒", AppTools.getTimeFromInt(3600000));
        // With no hours the text starts at minutes, and with no minutes at seconds.
        assertEquals("2分钟0秒", AppTools.getTimeFromInt(120000));
        assertEquals("5秒", AppTools.getTimeFromInt(5000));
    }
}
