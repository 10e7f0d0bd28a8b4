/*
 * A setup-data callback that passes the success flag of a finished setup download straight to
 * cCloudPull.onSetupDownloadResult.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.cloud.commons.generators.setup.cSetupData;

public final class CloudPullSetupCompletion implements cSetupData.ISetupCallback {
    public CloudPullSetupCompletion() {
    }

    @Override
    public final void completed(boolean success) {
        cCloudPull.onSetupDownloadResult(success);
    }
}
