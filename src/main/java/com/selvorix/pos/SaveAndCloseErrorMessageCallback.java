/*
 * Handler passed with the alert shown when saving the new ticket fails; MessageCallback has an
 * empty body, so invoking it changes nothing.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class SaveAndCloseErrorMessageCallback implements pMessage.OnMessageCallback {

    public final SaveAndCloseCallback saveAndCloseCallback;

    public SaveAndCloseErrorMessageCallback(final SaveAndCloseCallback saveAndCloseCallback){
        this.saveAndCloseCallback = saveAndCloseCallback;
    }

    @Override
    public void MessageCallback() {
    }
}
