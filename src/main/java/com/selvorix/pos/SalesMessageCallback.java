/*
 * Message callback that, when pMessage fires it, only calls
 * RechargeCardAndAccountRunnable.scheduleCloudSync.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public final class SalesMessageCallback implements pMessage.OnMessageCallback {
    public SalesMessageCallback() {}

    @Override
    public final void MessageCallback() {
        RechargeCardAndAccountRunnable.scheduleCloudSync();
    }
}
