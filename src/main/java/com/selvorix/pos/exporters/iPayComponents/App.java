package com.selvorix.pos.exporters.iPayComponents;

import android.app.Activity;

/**
 * The activity the iPAY terminal reports to; its notifications run on that activity's UI thread.
 */
public class App {
    /**
     * This stays null until an activity registers, so callers must handle null.
     */
    private static Activity currentActivity = null;

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }
}
