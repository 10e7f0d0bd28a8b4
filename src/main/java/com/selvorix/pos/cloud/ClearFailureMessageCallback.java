/*
 * Runs when the user dismisses the deletion-failure alert, and reports false to the callback held
 * four enclosing links up, on TerminalCompanyCallback, if one was given.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pMessage;

public class ClearFailureMessageCallback implements pMessage.OnMessageCallback {
    public final ClearTicketsTaskCallback enclosing;

    public ClearFailureMessageCallback(ClearTicketsTaskCallback enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void MessageCallback() {
        if (enclosing.enclosing.enclosing.enclosing.callback != null)
            enclosing.enclosing.enclosing.enclosing.callback.completed(false);
    }
}
