// Stand-in for the PAX POSLink SDK (not served here): only the members the POS calls.
package com.pax.poslink.internal;

import android.content.Context;

/** Tells whether a call comes from inside this application (its own context). */
public final class InternalCallChecker {
    private InternalCallChecker() {
    }

    public static boolean verifyInternalCall(Context context) {
        if (context == null || context.getApplicationContext() == null || context.getApplicationInfo() == null) {
            return false;
        }
        return context.getPackageName().equals(context.getApplicationContext().getApplicationInfo().packageName);
    }
}
