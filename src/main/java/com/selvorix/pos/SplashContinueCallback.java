/*
 * After the bundle recheck, continues startup via callProceedAfterLicenseCheck with the trial
 * check's splash and callback and flag true, ignoring the result.
 */
package com.selvorix.pos;

public class SplashContinueCallback implements com.selvorix.pos.pSplash.BundleCallback {
    public final TrialCheckCallback trialCheck;

    public SplashContinueCallback(final TrialCheckCallback trialCheck) {
        this.trialCheck = trialCheck;
    }

    @Override
    public void completed(boolean result) {
        pSplash.callProceedAfterLicenseCheck(this.trialCheck.splash, this.trialCheck.callback, true);
    }
}
