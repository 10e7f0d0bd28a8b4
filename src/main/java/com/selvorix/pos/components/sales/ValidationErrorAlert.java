/*
 * Runs on the main thread when core validation ends with Error, showing an alert with the
 * localized IO_ERROR text. With the validation callback's flag set, the action given to the alert
 * sends null to the ticket view's ticket and new-ticket listeners. Separately, the create
 * callback, if present, learns that creation failed.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class ValidationErrorAlert implements Runnable {
    public final CreateTicketValidationCallback validationCallback;

    public ValidationErrorAlert(CreateTicketValidationCallback callback) {
        this.validationCallback = callback;
    }

    @Override
    public void run() {
        Context context = this.validationCallback.ticketView.context;
        cComponentsCommon components = cComponentsCommon.INSTANCE;
        String title = components.getMasterLanguageString("Información al usuario");

        String message = components.getMasterLanguageString("IO_ERROR");
        // Copied into a local for the lambda; when false the action is a no-op.
        boolean flag = this.validationCallback.flag;
        pMessage.ShowMessage(
                context,
                title,
                message,
                pEnum.MessageKind.Alert,
                () -> {
                    // Listeners are notified only on this path and only if set, each receiving
                    // null because no ticket exists.
                    if (flag) {
                        cTicketView.OnTicketListener externalListener = this.validationCallback.ticketView.ticketListener;
                        if (externalListener != null) {
                            externalListener.onTicketReaded(null);
                        }

                        cTicketView.OnInternalNewTicketListener internalNewTicketListener = this.validationCallback.ticketView.internalNewTicketListener;
                        if (internalNewTicketListener != null) {
                            internalNewTicketListener.onNewTicketCreated(null);
                        }
                    }
                }
        );
        // Sits outside the lambda right after ShowMessage, so the failed result reaches the create
        // callback whether or not flag is set.
        cTicketView.ICreateNewTicketCallback callback = this.validationCallback.createCallback;
        if (callback != null) {
            callback.onTicketCreated(false, null);
        }
    }
}
