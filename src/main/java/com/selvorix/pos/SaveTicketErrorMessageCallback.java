/*
 * Handler for the alert shown when saving the current ticket fails; its MessageCallback body is
 * empty.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class SaveTicketErrorMessageCallback implements pMessage.OnMessageCallback {

    public final SaveCallback saveCallback;

    public SaveTicketErrorMessageCallback(final SaveCallback saveCallback){
        this.saveCallback = saveCallback;
    }

    @Override
    public void MessageCallback() {
    }
}
