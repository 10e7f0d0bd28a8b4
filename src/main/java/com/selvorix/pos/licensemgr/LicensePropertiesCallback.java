/*
 * Handles the response to the license-properties request. A successful response with a result goes
 * to a LicensePropertiesThread, which applies it on the main looper. A successful empty response
 * reports null to the acquired listener on the main looper. A failed request reports null
 * directly, on the thread that delivered the callback.
 */
package com.selvorix.pos.licensemgr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class LicensePropertiesCallback implements cRestfulBase.RequestCallback {
    /**
     * Holds the acquired listener; LicensePropertiesApplier also reaches it through
     * thread.callback.
     */
    final LicensePropertiesRequestCallback requestCallback;

    public LicensePropertiesCallback(final LicensePropertiesRequestCallback _requestCallback) {
        super();
        requestCallback=_requestCallback;
    }
    @Override
    public void onStep(String message) {
    }

    @Override
    public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            if (result!=null) {
                new LicensePropertiesThread(this,result).start();
            } else {
                // Copied to a final local so the posted lambda can use it.
                final cLicenseManager.IPropertiesAcquired acquired = requestCallback.acquired;

                new Handler(Looper.getMainLooper()).post(() ->{
                    if (acquired != null) acquired.acquiredEvent(null);
                });
                return;
            }
        } else
            if (requestCallback.acquired != null) requestCallback.acquired.acquiredEvent(null);
    }
}
