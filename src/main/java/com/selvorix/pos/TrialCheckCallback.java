/*
 * Decides what happens after the bundle lookup at startup. A false result, or no active subscribed
 * bundle, triggers a bundle recheck whose callback then proceeds with startup. Otherwise the
 * remaining trial days choose between posting a subscription check, showing a reminder message, or
 * proceeding directly.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.bundles.cBundlesWrapper;
import com.selvorix.pos.commons.persistence.cCore;

public class TrialCheckCallback implements cBundlesWrapper.IBundlesCallback {
    public final pSplash splash;
    public final com.selvorix.pos.pSplash.AssistantCallback callback;

    public TrialCheckCallback(final pSplash splash, final com.selvorix.pos.pSplash.AssistantCallback callback) {
        this.splash = splash;
        this.callback = callback;
    }

    @Override
    public void completed(boolean result) {
        if (!result) {
            // Returning after each early branch keeps the trial-days code from running when the
            // lookup failed or no bundle is active.
            pSplash.callCheckBundles(this.splash, true, new SplashFallbackCallback(this));
            return;
        }
        if (cBundlesWrapper.getActiveSubscribedBundle() == null) {
            pSplash.callCheckBundles(this.splash, true, new SplashContinueCallback(this));
            return;
        }
        // remainingDays is read from the current subscription, not from the active bundle tested
        // above.
        int days = cBundlesWrapper.getEndOfTrialInformation(cBundlesWrapper.getCurrentSubscription()).remainingDays;
        // Traced: 0 days posts the subscription check; 10 shows an Information message; 3 shows an
        // Alert; -2 also shows an Alert, because it is at most 5; 7 and 12 proceed without a
        // message.
        if (days == 0) {
            // Both runnables go to the same main-looper queue, so the subscription check runs
            // after the empty one.
            new Handler(Looper.getMainLooper()).post(new NoOpRunnable(this));
            new Handler(Looper.getMainLooper()).post(new SubscriptionCheckRunnable(this));
        } else if (days % 5 == 0 || days <= 5) {
            // Trial reminder every five days, and daily during the last five
            pEnum.MessageKind kind = days <= 5 ? pEnum.MessageKind.Alert : pEnum.MessageKind.Information;
            pMessage.ShowMessage(this.splash,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cBundlesWrapper.composeTrialMessage(cBundlesWrapper.getCurrentSubscription()),
                    kind,
                    10,
                    new TrialMessageCallback(this));
        } else {
            // Reached only for more than five days that are not a multiple of five.
            pSplash.callProceedAfterLicenseCheck(this.splash, this.callback, true);
        }
    }
}
