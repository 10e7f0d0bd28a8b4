/*
 * Holds the process-wide second display presentation and the shared display link, and gives one
 * entry point that creates the presentation on first use before running a ready callback.
 */
package com.selvorix.pos.devices;

import com.selvorix.base.common.pIntegratedDisplay;

import org.jetbrains.annotations.Nullable;

public class pIntegratedDisplayCommon {
    public static SecondDisplayPresentation mSecondDisplay;
    public static pIntegratedDisplay.iIntegratedDisplayLink mIntegratedDisplayLink = new IntegratedDisplayLinkImpl();

    /**
     * On first use the initializer's result is stored and may be null, and ready runs after that.
     * Later calls run ready straight away. A null started is allowed and only skips the callback.
     */
    public static void startSecondDisplay(final iSecondDisplayStarted started) {
        if (mSecondDisplay == null) {
            CommonVariables.Companion.initializeSecondDisplay(new CommonVariables.Companion.iInitializationCallback() {
                @Override
                public void initialized(@Nullable SecondDisplayPresentation secondDisplay) {
                    mSecondDisplay = secondDisplay;
                    if (started != null)
                        started.ready();
                }
            });
        } else {
            if (started != null)
                started.ready();
        }
    }

    public interface iSecondDisplayStarted {
        void ready();
    }
}
