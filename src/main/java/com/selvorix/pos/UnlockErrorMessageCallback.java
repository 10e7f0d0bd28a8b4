/*
 * Handler for the alert shown when unlocking the second ticket fails; MessageCallback has an empty
 * body, so it changes no state.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class UnlockErrorMessageCallback implements pMessage.OnMessageCallback {

    public final UnlockDoneCallback unlockDoneCallback;

    public UnlockErrorMessageCallback(final UnlockDoneCallback unlockDoneCallback){
        this.unlockDoneCallback = unlockDoneCallback;
    }

    @Override
    public void MessageCallback() {
    }
}
