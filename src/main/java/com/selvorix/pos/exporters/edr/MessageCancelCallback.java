/*
 * Receives the outcome of the cancel sent after the timeout message closes. It posts
 * MessageCancelDoneRunnable to the main looper whatever the boolean result is.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class MessageCancelCallback implements cExporterEDRAUTOMATED.ICancelCommandCallback {
    public final MessageCancelRunnable messageCancel;

    public MessageCancelCallback(final MessageCancelRunnable messageCancel) {
        this.messageCancel = messageCancel;
    }

    @Override
    public void onCompleted(boolean result) {
        new Handler(Looper.getMainLooper()).post(new MessageCancelDoneRunnable(this));
    }
}
