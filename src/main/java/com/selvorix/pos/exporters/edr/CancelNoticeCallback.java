/*
 * When the message callback fires, reports false to the cancel-command callback given at
 * construction; a null callback makes the notification a no-op, so callers may leave it out.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.base.common.pMessage;

public class CancelNoticeCallback implements pMessage.OnMessageCallback {
    public final cExporterEDRAUTOMATED owner;
    public final cExporterEDRAUTOMATED.ICancelCommandCallback callback;

    public CancelNoticeCallback(cExporterEDRAUTOMATED owner, cExporterEDRAUTOMATED.ICancelCommandCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void MessageCallback() {
        if (callback != null)
            callback.onCompleted(false);
    }
}
