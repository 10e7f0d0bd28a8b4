/*
 * Maps a subscription status to the next startup step. Success or future continues after the
 * license check. Cancelled and error each show a message whose dismissal ends the process.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.bundles.cBundlesWrapper;

import java.util.Date;

public class SubscriptionStatusCallback implements cBundlesWrapper.ICheckCurrentSubscription {
    public final SubscriptionCheckRunnable checkRunnable;

    public SubscriptionStatusCallback(final SubscriptionCheckRunnable checkRunnable) {
        this.checkRunnable = checkRunnable;
    }

    @Override
    public void completed(cBundlesWrapper.CurrentSubscriptionStatus status, Date endDate) {
        TrialCheckCallback check;
        // A status not named in a case shows no message and does not continue startup.
        switch (status) {
            case success:
            // future falls through to the success case and takes the same path.
            case future:
                check = this.checkRunnable.trialCheck;
                pSplash.callProceedAfterLicenseCheck(check.splash, check.callback, true);
                break;
            case cancelled:
                // Cancelled gets an Alert message; its ExitAppOnCancelCallback kills the process
                // when the message is dismissed.
                pMessage.ShowMessage(this.checkRunnable.trialCheck.splash,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.PAY_SUBSCRIPTION_NOT_COMPLETED),
                        pEnum.MessageKind.Alert,
                        new ExitAppOnCancelCallback(this));
                break;
            case error:
                // Error uses MessageKind.Error, and the app likewise stops after the message,
                // through ExitAppOnErrorCallback.
                pMessage.ShowMessage(this.checkRunnable.trialCheck.splash,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.PAY_SUBSCRIPTION_ERROR),
                        pEnum.MessageKind.Error,
                        new ExitAppOnErrorCallback(this));
                break;
        }
    }
}
