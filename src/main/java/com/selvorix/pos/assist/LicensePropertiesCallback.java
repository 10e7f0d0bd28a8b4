/*
 * Once the license properties are acquired, it posts an ActivationResultRunnable to the main
 * looper, so the result dialog for the stored fetch callback is shown on the UI thread.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.licensemgr.cLicenseManager;

public class LicensePropertiesCallback implements cLicenseManager.OnPropertiesAcquired {
    public final FetchLicenseCallback fetchCallback;

    public LicensePropertiesCallback(FetchLicenseCallback fetchCallback) {
        super();
        this.fetchCallback = fetchCallback;
    }

    @Override
    public void acquiredEvent() {
        new Handler(Looper.getMainLooper()).post(new ActivationResultRunnable(this));
    }
}
