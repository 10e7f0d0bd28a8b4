/*
 * Runs on the main thread when core validation reports NoCore, showing an alert with the localized
 * SERVER_NO_CORE text. When the validation callback's flag is set, the alert's action passes null
 * to the ticket view's reader and new-ticket listeners. Outside that action it always tells the
 * create callback, if any, that creation failed.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class CoreNotFoundAlert implements Runnable {
    public final CreateTicketValidationCallback validationCallback;

    public CoreNotFoundAlert(CreateTicketValidationCallback callback) {
        this.validationCallback = callback;
    }

    @Override
    public void run() {
        Context context = this.validationCallback.ticketView.context;
        cComponentsCommon components = cComponentsCommon.INSTANCE;
        String title = components.getMasterLanguageString("Información al usuario");

        String message = components.getMasterLanguageString("SERVER_NO_CORE");
        // Captured by the lambda below; with flag false the alert only informs and notifies no
        // listener.
        boolean flag = this.validationCallback.flag;
        pMessage.ShowMessage(
                context,
                title,
                message,
                pEnum.MessageKind.Alert,
                () -> {
                    // Null is passed to each listener that is set, so listeners must accept a null
                    // ticket here.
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
        // Reported straight after ShowMessage is called and independently of flag; when no create
        // callback was supplied nothing is reported.
        cTicketView.ICreateNewTicketCallback callback = this.validationCallback.createCallback;
        if (callback != null) {
            callback.onTicketCreated(false, null);
        }
    }
}
