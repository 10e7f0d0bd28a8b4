/*
 * Runs on the main thread when core validation reports CoreParametersMismatch, showing an alert
 * with the localized SERVER_CORE_PROPERTIES_MISMATCH text. If the validation callback's flag is
 * set, the action given to the alert hands null to the ticket view's ticket and new-ticket
 * listeners. Whatever the flag, the create callback, when present, is told creation failed.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class CorePropertiesMismatchAlert implements Runnable {
    public final CreateTicketValidationCallback validationCallback;

    public CorePropertiesMismatchAlert(CreateTicketValidationCallback callback) {
        this.validationCallback = callback;
    }

    @Override
    public void run() {
        Context context = this.validationCallback.ticketView.context;
        cComponentsCommon components = cComponentsCommon.INSTANCE;
        String title = components.getMasterLanguageString("Información al usuario");

        String message = components.getMasterLanguageString("SERVER_CORE_PROPERTIES_MISMATCH");
        // The lambda reads this captured copy; a false flag leaves the alert's action empty.
        boolean flag = this.validationCallback.flag;
        pMessage.ShowMessage(
                context,
                title,
                message,
                pEnum.MessageKind.Alert,
                () -> {
                    // Each listener is checked on its own, so one being unset does not stop the
                    // other from receiving null.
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
        // Placed after ShowMessage and outside the lambda, so the failure result goes out
        // regardless of flag and without being tied to the alert's action.
        cTicketView.ICreateNewTicketCallback callback = this.validationCallback.createCallback;
        if (callback != null) {
            callback.onTicketCreated(false, null);
        }
    }
}
