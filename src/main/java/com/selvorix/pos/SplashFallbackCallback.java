/*
 * Used when the bundle lookup reported false. After the recheck it proceeds after the license
 * check with flag true, whatever result arrives.
 */
package com.selvorix.pos;

public class SplashFallbackCallback implements com.selvorix.pos.pSplash.BundleCallback {
    public final TrialCheckCallback trialCheck;

    public SplashFallbackCallback(final TrialCheckCallback trialCheck) {
        this.trialCheck = trialCheck;
    }

    @Override
    public void completed(boolean result) {
        pSplash.callProceedAfterLicenseCheck(this.trialCheck.splash, this.trialCheck.callback, true);
    }
}
