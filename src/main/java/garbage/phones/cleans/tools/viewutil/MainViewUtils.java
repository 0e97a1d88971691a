/*
 * Window helpers that let an activity's or a dialog's content draw under a transparent status bar,
 * plus a screen-width reader.
 */
package garbage.phones.cleans.tools.viewutil;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MainViewUtils {

    /**
     * Makes the activity's status bar transparent; isDarkText asks for dark status-bar text.
     */
    public static void transparencyBar(Activity activity, boolean isDarkText) {
        transparencyBar(activity.getWindow(), isDarkText);
    }

    public static void transparencyBar(Dialog dialog, boolean isDarkText) {
        transparencyBar(dialog.getWindow(), isDarkText);
    }

    private static void transparencyBar(Window window, boolean isDarkText) {
        if (window == null) {
            return;
        }
        // The translucent flag would override the colour set below, so it is cleared, and drawing
        // system bar backgrounds must be on for setStatusBarColor to apply.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Content is laid out as if the status bar were absent, so it starts at the top edge of
        // the screen.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // The light-status-bar flag exists only from API 23; older devices keep light text
        // whatever isDarkText asks.
        if (isDarkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * The screen's width in pixels.
     */
    public static int screenWdithSize(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
