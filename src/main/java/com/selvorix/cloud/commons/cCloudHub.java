/*
 * Decides whether a given hub is licensed for a store and keeps the answer in static fields shared
 * by every caller. While nothing is cached, a call starts a worker thread that runs a REST request
 * for the store's enabled hubs, and the request callback fills the cache and reports through the
 * listener. Once cached, later calls answer at once with the stored value, whatever store or hub
 * they ask about. A non-successful status leaves the cache unset so the next call asks again.
 */
package com.selvorix.cloud.commons;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.hub.cRestfulGetHubEnabledForStore;
import com.selvorix.cloud.commons.structs.hub.cHubEnabledForStore;

public class cCloudHub {
    /**
     * Gets one yes/no answer, on the caller's thread when the value is cached or from the request
     * callback otherwise.
     */
    public interface iCloudHubListener {
        void resolved(boolean isEnabled);
    }

    /**
     * Becomes true after any Successful response, even one with no data.
     */
    public static boolean isCached = false;
    /**
     * Only meaningful while isCached is true.
     */
    public static boolean isEnabled = false;

    /**
     * A null callback is allowed, in which case the call only updates the cache. Calls made before
     * the first answer arrives each start their own request.
     */
    public static void isHubLicenseActiveForTheStore(final String storeId, final String hubId, final iCloudHubListener callback) {
        if (isCached) {
            psCommon.INSTANCE.isExtendedLog();
            if (callback != null) callback.resolved(cCloudHub.isEnabled);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                cRestfulGetHubEnabledForStore request = new cRestfulGetHubEnabledForStore(storeId);

                request.setReturnInMainThread(true);
                request.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String _stepText) {

                    }

                    @Override
                    public void onFinished(Object oid, cRestfulBase.RequestResultStatus status, Object data) {
                        switch (status) {
                            case Successful:
                                if (data != null) {
                                    // The hub counts as enabled if any item's id matches hubId;
                                    // for ids {"a","b"} and hubId "b" the loop resolves true at
                                    // the second item.
                                    cHubEnabledForStore[] result = (cHubEnabledForStore[]) data;
                                    for (cHubEnabledForStore item : result) {
                                        if (pBasics.isEquals(item.id, hubId)) {
                                            psCommon.INSTANCE.isExtendedLog();
                                            isCached = true;
                                            isEnabled = true;
                                            if (callback != null) callback.resolved(true);
                                            // Returning here stops the not-found branch below from
                                            // also reporting false.
                                            return;
                                        }
                                    }
                                    psCommon.INSTANCE.isExtendedLog();
                                    isCached = true;
                                    isEnabled = false;
                                    if (callback != null) callback.resolved(false);
                                } else {
                                    psCommon.INSTANCE.isExtendedLog();
                                    isCached = true;
                                    isEnabled = false;
                                    if (callback != null) {
                                        callback.resolved(false);
                                    }
                                }
                                break;
                            // Every other status reports false without caching, so it can be
                            // retried.
                            default:
                                psCommon.INSTANCE.isExtendedLog();
                                isCached = false;
                                isEnabled = false;
                                if (callback != null) callback.resolved(false);
                                break;
                        }
                    }
                });
                request.run();
            }
        }).start();
    }

    /**
     * Ignores storeId and never reads or changes the cache.
     */
    public static void isHubLicenseActiveForTheStoreLegacy(final String storeId, final iCloudHubListener callback) {
        // Always reports the hub license as active.
        if (callback != null) callback.resolved(true);
    }
}
