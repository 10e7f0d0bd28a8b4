package com.selvorix.base.common;

import android.content.Context;
import android.hardware.display.DisplayManager;

/**
 * Finds out whether a second display (customer screen) is attached. Callers write
 * pSecondDisplayDiscovery.Companion.isSecondDisplayAttached().
 */
public final class pSecondDisplayDiscovery {

    /**
     * Mirrors a Kotlin companion object, so Java callers keep the Companion.method() form.
     */
    public static final Companion Companion = new Companion();

    private pSecondDisplayDiscovery() {}

    public static final class Companion {
        private Companion() {}

        /** True when a presentation display other than the main one is connected. */
        public boolean isSecondDisplayAttached() {
            Context context = psCommon.getContextMain();
            // Without a context there is nothing to ask, so no second display is reported.
            if (context == null) return false;
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            return dm != null && dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION).length > 0;
        }
    }
}
