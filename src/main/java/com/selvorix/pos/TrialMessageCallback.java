/*
 * Once the trial reminder is dismissed, resumes startup via callProceedAfterLicenseCheck with the
 * trial check's splash and callback and flag true.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class TrialMessageCallback implements pMessage.OnMessageCallback {
    public final TrialCheckCallback trialCheck;

    public TrialMessageCallback(final TrialCheckCallback trialCheck) {
        this.trialCheck = trialCheck;
    }

    @Override
    public void MessageCallback() {
        pSplash.callProceedAfterLicenseCheck(this.trialCheck.splash, this.trialCheck.callback, true);
    }
}
