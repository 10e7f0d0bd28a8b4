/*
 * Handler passed with the delete-error alert; MessageCallback has an empty body, so invoking it
 * changes no state.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class DeleteErrorMessageCallback implements pMessage.OnMessageCallback{

    public final DeleteCallback deleteCallback;

    public DeleteErrorMessageCallback(final DeleteCallback deleteCallback){
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void MessageCallback() {
    }
}
