package com.selvorix.base.common;

import android.app.Activity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Full screen and status bar of the screens. Callers write pCommonUI.Companion.x() (Java) or
 * pCommonUI.x() (Kotlin).
 */
public final class pCommonUI {

    /**
     * The one shared instance; the static methods below forward to it, so Java and Kotlin callers
     * run the same code.
     */
    public static final Companion Companion = new Companion();

    private pCommonUI() {}

    public static final class Companion {
        private Companion() {}

        /** True when the screens must not go full screen (the user turned it off). */
        public boolean byPassFullScreen() {
            return !psCommon.isFullScreenEnabled();
        }

        /**
         * Hides the status and navigation bars (immersive) when enable is set and full screen is on
         * or forced. layoutFullScreen also lays the content out under the bars. Returns whether
         * the window went full screen.
         */
        public boolean enableFullScreen(Activity activity, boolean enable, boolean forced, boolean layoutFullScreen) {
            if (activity == null || activity.getWindow() == null) return false;
            // forced skips the user's setting only; enable false always leaves the window
            // untouched and returns false.
            if (!enable || (!forced && byPassFullScreen())) return false;
            Window window = activity.getWindow();
            int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            if (layoutFullScreen) {
                // The LAYOUT_ flags lay the content out as if the bars were hidden, so it does not
                // shift when they appear; without layoutFullScreen the content stays inside the
                // bars.
                flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            // FLAG_FULLSCREEN goes on the window as well as the view flags; nothing in this class
            // clears it, and a call with enable false does not undo it.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(flags);
            return true;
        }

        public void colorizeStatusBar(Activity activity, int color) {
            if (activity == null || activity.getWindow() == null) return;
            Window window = activity.getWindow();
            // The status bar colour is only drawn while the window draws the system bar
            // backgrounds, so the flag is set before the colour.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    public static boolean byPassFullScreen() {
        return Companion.byPassFullScreen();
    }

    public static boolean enableFullScreen(Activity activity, boolean enable, boolean forced, boolean layoutFullScreen) {
        return Companion.enableFullScreen(activity, enable, forced, layoutFullScreen);
    }

    public static void colorizeStatusBar(Activity activity, int color) {
        Companion.colorizeStatusBar(activity, color);
    }
}
