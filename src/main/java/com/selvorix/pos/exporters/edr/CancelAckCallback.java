/*
 * Adapts a message callback into a cancel-command result: when the message callback fires, any
 * supplied cancel callback is told that the cancel did not complete.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.base.common.pMessage;

public class CancelAckCallback implements pMessage.OnMessageCallback {
    public final cExporterEDRAUTOMATED owner;
    public final cExporterEDRAUTOMATED.ICancelCommandCallback callback;

    public CancelAckCallback(cExporterEDRAUTOMATED owner, cExporterEDRAUTOMATED.ICancelCommandCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void MessageCallback() {
        if (callback != null)
            callback.onCompleted(false);
    }
}
