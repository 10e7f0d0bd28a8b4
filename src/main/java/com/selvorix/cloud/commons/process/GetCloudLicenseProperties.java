/*
 * Refreshes the company license properties stored in fpConfigData from the cloud and tells the
 * listener whether this worked. Without cloud configuration, and outside a link command, it only
 * clears the stored properties and reports success. Otherwise it requests the properties for the
 * selected company. A successful non-null reply is applied on the Android main thread, where the
 * stored set is cleared and refilled before the listener is called.
 */
package com.selvorix.cloud.commons.process;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetCompanyLicenseProperties;
import com.selvorix.cloud.commons.structs.cLicenseProperties;
import com.selvorix.cloud.commons.structs.cLicensePropertiesProperty;

public class GetCloudLicenseProperties {

    public interface ICloudLicensePropertiesCallback {
        void completed(boolean success);
    }

    public static void getProperties(boolean isLinkCommand, ICloudLicensePropertiesCallback listener) {
        // A link command goes to the cloud even when isConfigured is false.
        if (!cCloudCommon.isConfigured() && !isLinkCommand) {
            fpConfigData.clearAllCompanyLicenseProperties();
            if (listener != null) listener.completed(true);
            return;
        }
        final cRestfulGetCompanyLicenseProperties rLicenseProps = new cRestfulGetCompanyLicenseProperties(cCloudCommon.getSelectedCompany());
        rLicenseProps.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String Status) {

            }

            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object elementResult) {
                switch (result) {
                    case Successful:
                        // A null reply on success leaves the stored properties untouched and still
                        // reports true.
                        if (elementResult != null) {
                            // The thread only posts to a Handler on the main Looper, so the
                            // clearing, the storing and the listener call all run on the main
                            // thread.
                            Thread t = new Thread() {

                                public void run() {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            // Clearing first drops any property the reply no
                                            // longer contains; a null properties array leaves the
                                            // set empty.
                                            fpConfigData.clearAllCompanyLicenseProperties();
                                            if (elementResult != null) {
                                                if (((cLicenseProperties) elementResult).properties != null) {
                                                    for (cLicensePropertiesProperty prop : ((cLicenseProperties) elementResult).properties) {
                                                        fpConfigData.setCompanyLicenseProperty(prop.property, prop.value);
                                                    }
                                                }
                                            }
                                            if (listener != null) listener.completed(true);
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            };
                            t.start();
                        } else {
                            if (listener != null) listener.completed(true);
                        }
                        break;
                    // Statuses other than Successful and Error match no case, so the listener is
                    // not called for them.
                    case Error:
                        if (listener != null) listener.completed(false);
                        break;
                }
            }
        });
        rLicenseProps.run();
    }
}
