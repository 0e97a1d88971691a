/*
 * Checks two stored rules in CleanShearPrefrences under Robolectric. The first-install time is
 * copied from the package info on the first application start and is never overwritten afterwards.
 * A clean is allowed when no time is saved, and otherwise only once enough time has passed since
 * the saved one.
 */
package garbage.phones.cleans.tools;

import static garbage.phones.cleans.LaunchAndMainTest.freshInstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored first-install and clean-time rules (the first-run dialog flag: LaunchAndMainTest). */
@RunWith(RobolectricTestRunner.class)
public class CleanShearPrefrencesTest {

    /**
     * Reinstalls this app's package info in the shadow package manager with a new
     * firstInstallTime, so the next onCreate reads the given value.
     */
    private void setInstallTime(Application app, long time) throws Exception {
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.firstInstallTime = time;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void firstInstallTimeIsSavedOnceAndKeptOnLaterStarts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CleanShearPrefrences prefs = freshInstall();
        // Before any onCreate has stored a time, the getter gives -1.
        assertEquals(-1L, prefs.getFirstInstallTime());
        setInstallTime(app, 1000L);
        app.onCreate();
        assertEquals(1000L, prefs.getFirstInstallTime());
        // A second start with a different package time must leave the first stored value, 1000, in
        // place.
        setInstallTime(app, 2000L);
        app.onCreate();
        assertEquals(1000L, prefs.getFirstInstallTime());
    }

    @Test
    public void cleaningIsAllowedWithNoSavedTimeAndAgainOnly68SecondsAfterTheLast() {
        CleanShearPrefrences prefs = freshInstall();
        assertTrue(prefs.isCanCleanForTime());
        // The boundary lies between 67 and 68 seconds. A save 67000 ms back still blocks cleaning,
        // and one 68000 ms back allows it.
        prefs.savePrivTime(System.currentTimeMillis() - 67000);
        assertFalse(prefs.isCanCleanForTime());
        prefs.savePrivTime(System.currentTimeMillis() - 68000);
        assertTrue(prefs.isCanCleanForTime());
    }
}
