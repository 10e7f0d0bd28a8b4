/*
 * Runs on the main thread when core validation reports IsCore, showing an alert with the localized
 * SERVER_IS_CORE text. When the validation callback's flag is set, the action handed to the alert
 * tells the ticket view's listeners with null. Separately, and whatever the flag, it reports a
 * failed creation to the create callback.
 */
package com.selvorix.pos.components.sales;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class CoreIsAlert implements Runnable {
    public final CreateTicketValidationCallback validationCallback;

    public CoreIsAlert(CreateTicketValidationCallback callback) {
        this.validationCallback = callback;
    }

    @Override
    public void run() {
        Context context = this.validationCallback.ticketView.context;
        cComponentsCommon components = cComponentsCommon.INSTANCE;
        String title = components.getMasterLanguageString("Información al usuario");

        String message = components.getMasterLanguageString("SERVER_IS_CORE");
        // The flag is copied into a local that the lambda captures; when it is false the alert's
        // action does nothing.
        boolean flag = this.validationCallback.flag;
        pMessage.ShowMessage(
                context,
                title,
                message,
                pEnum.MessageKind.Alert,
                () -> {
                    // Both listeners receive null because no ticket came out of this path, and a
                    // listener that is not set is skipped.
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
        // This runs right after the ShowMessage call rather than inside the action, so the
        // creation failure is reported even when flag is false; a null callback is skipped.
        cTicketView.ICreateNewTicketCallback callback = this.validationCallback.createCallback;
        if (callback != null) {
            callback.onTicketCreated(false, null);
        }
    }
}
