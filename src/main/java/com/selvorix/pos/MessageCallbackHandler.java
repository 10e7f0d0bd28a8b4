/*
 * Answers each pMessage callback by scheduling a cloud refresh through
 * RechargeCardAndAccountRunnable.scheduleCloudRefresh.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public final class MessageCallbackHandler implements pMessage.OnMessageCallback {
    public MessageCallbackHandler() {
    }

    @Override
    public final void MessageCallback() {
        RechargeCardAndAccountRunnable.scheduleCloudRefresh();
    }
}
