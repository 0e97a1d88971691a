/*
 * Checks the splash screen's first-run dialog, the saved choice that skips it later, the delayed
 * hand-off to MainActivity, and the main screen's tab switching. freshInstall and openMain are
 * shared with other tests. freshInstall empties the prefs file and drops the cached prefs
 * singleton so the next access builds one over the empty file. openMain marks the dialog as
 * handled, runs the splash past its delay and builds MainActivity from the intent it started.
 * Calling freshInstall before anything reads the prefs keeps values from earlier tests out.
 */
package garbage.phones.cleans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import garbage.phones.cleans.mainfragments.FileManagerFragment;
import garbage.phones.cleans.mainfragments.HomeFragment;
import garbage.phones.cleans.mainfragments.SettingFragment;
import garbage.phones.cleans.mydialogs.LauncherDialog;
import garbage.phones.cleans.mydialogs.PrivateServerDialog;
import garbage.phones.cleans.tools.CleanShearPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

/** The launch screen and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndMainTest {

    /** A new install: this test's prefs file is emptied and the singleton an earlier test made is dropped. */
    public static CleanShearPrefrences freshInstall() {
        // commit writes synchronously, so the cleared file is in place before the singleton is
        // rebuilt.
        RuntimeEnvironment.getApplication().getSharedPreferences("clean_shear_file", Context.MODE_PRIVATE).edit().clear().commit();
        // Nulling the static field through reflection makes getShearPreferencesData build a new
        // instance instead of returning one holding an earlier test's values.
        ReflectionHelpers.setStaticField(CleanShearPrefrences.class, "mBratterSharedPreferences", null);
        return CleanShearPrefrences.getShearPreferencesData();
    }

    /** A later run: the splash opens MainActivity after its delay; the started intent is followed. */
    static MainActivity openMain() {
        // With the first-run choice saved the splash shows no dialog and only waits to start
        // MainActivity.
        CleanShearPrefrences.getShearPreferencesData().saveFirstShowDialogStatus();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // 1700 ms covers the splash delay, which the exit test pins between 1600 and 1700 ms of
        // looper time.
        ShadowLooper.idleMainLooper(1700, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launch).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void firstRunDialogShowsTermsAndStartSavesTheChoiceAndOpensMain() {
        CleanShearPrefrences prefs = freshInstall();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LauncherDialog && dialog.isShowing());
        assertEquals(launch.getString(R.string.pri_title_use_txt) + launch.getString(R.string.app_name),
                ((TextView) dialog.findViewById(R.id.shotext)).getText().toString());

        dialog.findViewById(R.id.ystk).performClick();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms instanceof PrivateServerDialog && terms.isShowing());
        // Idling runs any posted work before the WebView's last loaded URL is read.
        ShadowLooper.idleMainLooper();
        assertEquals("file:///android_asset/cleanweb.html",
                shadowOf((WebView) terms.findViewById(R.id.webs_layout)).getLastLoadedUrl());
        // Back closes only the terms dialog; the first-run dialog stays open beneath it.
        terms.findViewById(R.id.title_back).performClick();
        assertFalse(terms.isShowing());
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.start_app).performClick();
        assertFalse(dialog.isShowing());
        // Start saves the choice, so later launches skip the dialog.
        assertFalse(prefs.isNeedShowFirstDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }

    @Test
    public void exitClosesTheAppAndOnlyAStartedRunSkipsTheDialogLater() {
        CleanShearPrefrences prefs = freshInstall();
        LaunchActivity first = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Exit finishes the splash without starting anything and without saving the choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.exit_).performClick();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertTrue(prefs.isNeedShowFirstDialog());

        // Since exit saved nothing, the next launch shows the dialog again.
        LaunchActivity second = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        again.findViewById(R.id.start_app).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());

        LaunchActivity later = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // No new dialog: the latest is still the one dismissed on the second launch.
        assertTrue(ShadowDialog.getLatestDialog() == again && !again.isShowing());
        // Nothing has started after 1600 ms and MainActivity has after 100 ms more, so the delay
        // lies between the two.
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(later).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void tabTextsSwitchThePagesAndMarkTheSelectedOne() {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        TextView[] tabs = {main.findViewById(R.id.hometext), main.findViewById(R.id.filetxt), main.findViewById(R.id.settingtext)};
        Class<?>[] shown = {HomeFragment.class, FileManagerFragment.class, SettingFragment.class};
        assertEquals(3, pages.getCount());
        // Visits each tab, then returns to the first to check switching back; a tab is clicked
        // only when not current, so the first visit checks the initial page.
        for (int tab : new int[]{0, 1, 2, 0}) {
            if (tab != pager.getCurrentItem()) {
                tabs[tab].performClick();
                ShadowLooper.idleMainLooper();
            }
            assertEquals(tab, pager.getCurrentItem());
            // The resumed checks rely on getItem handing back the fragments the pager holds; only
            // the shown page's fragment is resumed and only its tab is selected.
            assertTrue(shown[tab].isInstance(pages.getItem(tab)) && pages.getItem(tab).isResumed());
            for (int other = 0; other < 3; other++) {
                assertEquals(other == tab, tabs[other].isSelected());
                assertEquals(other == tab, pages.getItem(other).isResumed());
            }
        }
    }
}
