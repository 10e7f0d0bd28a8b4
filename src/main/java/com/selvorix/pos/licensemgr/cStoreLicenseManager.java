/*
 * Keeps the store-level license properties, the set that applies to a store CIF.
 * getStoreLicenseProperties either clears them when no CIF is given, or fetches them from the
 * cloud and replaces the local set through applyStoreLicenseProperties. In every path the optional
 * callback's acquiredEvent is posted to the main looper. A failed or empty response leaves the
 * previous store properties untouched; only an empty CIF or a fetched array replaces them.
 */
package com.selvorix.pos.licensemgr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetStoreLicenseProperties;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.cloud.commons.structs.cLicensePropertiesProperty;

public class cStoreLicenseManager {
    public static void applyStoreLicenses(cLicenseProperties[] _licenses) {
        applyStoreLicenseProperties(_licenses);
    }

    public static void applyStoreLicenseProperties(cLicenseProperties[] _licenses) {
        // The properties of every license in the array are merged into one store-level set;
        // licenses whose properties are null are skipped.
        fpConfigData.clearAllStoreLicenseProperties();
        for (cLicenseProperties _license : _licenses) {
            if (_license.properties != null) {
                for (cLicensePropertiesProperty property : _license.properties)
                    fpConfigData.setStoreLicenseProperty(property.property, property.value);
            }
        }
    }

    public static void getStoreLicenseProperties(final String _storeCIF, final cLicenseManager.OnPropertiesAcquired callback) {
        // When pBasics.isNotNullAndEmpty rejects the CIF, the store properties are cleared by
        // applying an empty array, and the callback is still notified.
        if (!pBasics.isNotNullAndEmpty(_storeCIF)) {
            applyStoreLicenseProperties(new cLicenseProperties[0]);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (callback != null) callback.acquiredEvent();
            });
        } else {
            final cRestfulBase request = new cRestfulGetStoreLicenseProperties(_storeCIF);
            request.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {
                }

                @Override
                public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                    if (status == cRestfulBase.RequestResultStatus.Successful) {
                        if (result!=null) {
                            // The fetched array is applied on the main looper just before
                            // acquiredEvent, so the callback sees the new store properties.
                            new Thread() {
                                @Override
                                public void run() {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        applyStoreLicenseProperties((cLicenseProperties[])result);
                                        if (callback != null) callback.acquiredEvent();
                                    });
                                }
                            }.start();
                        } else {
                            // A successful but empty response keeps the previous store properties
                            // and only notifies.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (callback != null) callback.acquiredEvent();
                            });
                        }
                    } else
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (callback != null) callback.acquiredEvent();
                        });
                }
            });
            // The request is started from the calling thread; its outcome comes through the
            // onFinished callback above.
            request.run();
        }
    }

}
