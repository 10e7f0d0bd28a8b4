package com.selvorix.base.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Checks on the apps installed on the terminal.
 */
public final class pUtils {

    private pUtils() {}

    /** True when some installed app answers intents with that action. */
    public static boolean isIntentAvailable(Context context, String action) {
        if (context == null || action == null) return false;
        Intent intent = new Intent(action);
        // MATCH_DEFAULT_ONLY keeps only activities with CATEGORY_DEFAULT, the ones an implicit
        // startActivity can reach.
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }
}
