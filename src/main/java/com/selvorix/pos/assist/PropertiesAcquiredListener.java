/*
 * Third link of the chain: when license properties are acquired, it posts an
 * ActivationMessageRunnable to the main looper, so the result dialog is always built on the UI
 * thread whichever thread delivers the event.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.licensemgr.cLicenseManager;

public class PropertiesAcquiredListener implements cLicenseManager.OnPropertiesAcquired {
    public final LicenseForcedListener owner;

    public PropertiesAcquiredListener(final LicenseForcedListener owner) {
        this.owner = owner;
    }

    @Override
    public void acquiredEvent() {
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new ActivationMessageRunnable(this));
    }
}
