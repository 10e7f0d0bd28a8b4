/*
 * Handler for the alert shown when unlocking the original ticket fails; its MessageCallback body
 * is empty.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class UnlockFailedMessageCallback implements pMessage.OnMessageCallback {

    public final UnlockCallback unlockCallback;

    public UnlockFailedMessageCallback(final UnlockCallback unlockCallback){
        this.unlockCallback = unlockCallback;
    }

    @Override
    public void MessageCallback() {
    }
}
