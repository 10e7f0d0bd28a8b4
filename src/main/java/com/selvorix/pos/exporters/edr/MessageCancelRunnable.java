/*
 * After the timeout message is dismissed, asks the exporter to cancel the payment with the
 * TimeoutRunnable's context, passing a MessageCancelCallback for the outcome.
 */
package com.selvorix.pos.exporters.edr;

public class MessageCancelRunnable implements Runnable {
    public final MessageDismissCallback messageDismiss;

    public MessageCancelRunnable(final MessageDismissCallback messageDismiss) {
        this.messageDismiss = messageDismiss;
    }

    @Override
    public void run() {
        messageDismiss.timeout.exporter.doPaymentCancel(
                messageDismiss.timeout.context,
                new MessageCancelCallback(this)
        );
    }
}
