/*
 * Handles the reply to the begin-maintenance-mode request that opens an upload run. On success it
 * sends a request to clear the selected company's data. It passes itself to a ClearDataCallback,
 * so that callback can reach the same upload object and completion callback.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulClearCompanyData;

public class MaintenanceStartCallback implements cRestfulBase.RequestCallback {
    public final cUploadAllData upload;
    public final cSetupData.IDeepRunCallback callback;

    public MaintenanceStartCallback(final cUploadAllData upload, final cSetupData.IDeepRunCallback callback) {
        this.upload = upload;
        this.callback = callback;
    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object item) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            cRestfulClearCompanyData restfulClearCompanyData = new cRestfulClearCompanyData(cCloudCommon.getSelectedCompany());
            restfulClearCompanyData.setRequestCallback(new ClearDataCallback(this)).run();
        } else {
            // A refused start still goes through finishProcess, which sends the end-maintenance
            // request and reports false.
            this.upload.finishProcess(false, callback);
        }
    }

    @Override
    public void onStep(String message) {

    }
}
