/*
 * Sets the launcher's own intent as result data with the given code, then finishes it.
 */
package com.selvorix.pos;

public final class LauncherResultHelper {
    public static void finishWithResult(pConfigurationLauncher launcher, int resultCode) {
        launcher.setResult(resultCode, launcher.getIntent());
        launcher.finish();
    }
}
