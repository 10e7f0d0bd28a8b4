/*
 * Handles the reply to the clear-company-data request. On success it resumes the upload at the
 * languages step, using the owner's upload object and completion callback. On any other status it
 * calls finishProcess with a failure result, which still ends maintenance mode.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class ClearDataCallback implements cRestfulBase.RequestCallback {
    public final MaintenanceStartCallback owner;

    public ClearDataCallback(final MaintenanceStartCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object item) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            owner.upload.deepRunStep(com.selvorix.cloud.commons.generators.setup.upload.cUploadAllData.Step.languages, owner.callback);
        } else {
            owner.upload.finishProcess(false, owner.callback);
        }
    }

    @Override
    public void onStep(String message) {

    }

}
