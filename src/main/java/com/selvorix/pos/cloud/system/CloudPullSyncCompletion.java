/*
 * An information-sync callback that asks SetupDownloadCallback to show its restart message once
 * the sync completes.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.pos.cCommon;

public final class CloudPullSyncCompletion implements cCommon.iInformationSyncCallback {
    public CloudPullSyncCompletion() {
    }

    @Override
    public final void completed() {
        com.selvorix.pos.cloud.system.SetupDownloadCallback.showRestartMessage();
    }
}
