/*
 * Callback for a preceding request. On success it starts a cRestfulGetLicenseProperties request
 * for the license, with a LicensePropertiesCallback that carries the acquired listener forward. It
 * then starts cloud-level and store-level property refreshes. Any other status reports null to
 * acquired.
 */
package com.selvorix.pos.licensemgr;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.process.GetCloudLicenseProperties;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetLicenseProperties;

public class LicensePropertiesRequestCallback implements cRestfulBase.RequestCallback {
    final String license;
    final cLicenseManager.IPropertiesAcquired acquired;

    public LicensePropertiesRequestCallback(String pLicense,cLicenseManager.IPropertiesAcquired pAcquired) {
        license=pLicense;
        acquired=pAcquired;
    }
    @Override
    public void onStep(String message) {
    }

    @Override
    public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
        switch (status) {
            case Successful:
                final cRestfulBase request2 = new cRestfulGetLicenseProperties(license);
                request2.setRequestCallback(new LicensePropertiesCallback(this));
                // The two refreshes below pass null callbacks, so their completion is not reported
                // to acquired; only request2's chain notifies it.
                request2.run();

                GetCloudLicenseProperties.getProperties(false,null);
                // A null or empty selected store makes getStoreLicenseProperties clear the store
                // properties instead of calling the cloud.
                cStoreLicenseManager.getStoreLicenseProperties(cCloudCommon.getSelectedStore(),null);
                break;
            default:
                if (acquired != null) acquired.acquiredEvent(null);
                break;
        }
    }
}
