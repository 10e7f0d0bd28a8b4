/*
 * Shows an alert with the localized Version_servidor_incompatible text on the main thread. Unlike
 * the core alerts, it holds a TicketValidationVersionListener and reaches the ticket view, flag
 * and create callback through that listener's validationCallback. If flag is set, the alert's
 * action sends null to the view's listeners. The create callback, if present, is told creation
 * failed.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class VersionMismatchAlert implements Runnable {
    /**
     * Only its validationCallback field is used, so that callback must be set before run is
     * called.
     */
    public final TicketValidationVersionListener versionCheckListener;

    public VersionMismatchAlert(TicketValidationVersionListener versionCheckListener) {
        this.versionCheckListener = versionCheckListener;
    }

    @Override
    public void run() {
        Context context = this.versionCheckListener.validationCallback.ticketView.context;
        cComponentsCommon components = cComponentsCommon.INSTANCE;
        String title = components.getMasterLanguageString("Información al usuario");

        String message = components.getMasterLanguageString("Version_servidor_incompatible");
        // Read into a local for the lambda; a false flag means no listener is notified.
        boolean flag = this.versionCheckListener.validationCallback.flag;
        pMessage.ShowMessage(
                context,
                title,
                message,
                pEnum.MessageKind.Alert,
                () -> {
                    // Each listener that is set receives null, the same as in the core validation
                    // alerts.
                    if (flag) {
                        cTicketView.OnTicketListener externalListener = this.versionCheckListener.validationCallback.ticketView.ticketListener;
                        if (externalListener != null) {
                            externalListener.onTicketReaded(null);
                        }

                        cTicketView.OnInternalNewTicketListener internalNewTicketListener = this.versionCheckListener.validationCallback.ticketView.internalNewTicketListener;
                        if (internalNewTicketListener != null) {
                            internalNewTicketListener.onNewTicketCreated(null);
                        }
                    }
                }
        );
        // Called just after ShowMessage and outside the action, so the failure result is delivered
        // regardless of flag.
        cTicketView.ICreateNewTicketCallback callback = this.versionCheckListener.validationCallback.createCallback;
        if (callback != null) {
            callback.onTicketCreated(false, null);
        }
    }
}
