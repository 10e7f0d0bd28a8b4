/*
 * Ends the timeout-message chain on the main thread by running the completion held by the
 * TimeoutRunnable that showed the message, reached through MessageCancelRunnable and
 * MessageDismissCallback.
 */
package com.selvorix.pos.exporters.edr;

public class MessageCancelDoneRunnable implements Runnable {
    public final MessageCancelCallback messageCancelCallback;

    public MessageCancelDoneRunnable(final MessageCancelCallback messageCancelCallback) {
        this.messageCancelCallback = messageCancelCallback;
    }

    @Override
    public void run() {
        // The PaymentCompletionCallback is always running on GUI thread
        com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion =
                messageCancelCallback.messageCancel.messageDismiss.timeout.completion;
        // No call is made when the caller gave no completion.
        if (completion != null)
            completion.onCompleted();
    }
}
