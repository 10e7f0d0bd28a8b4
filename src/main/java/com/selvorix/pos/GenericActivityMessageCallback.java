package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

/**
 * The message callback runs cGenericActivity.doNothing and nothing else.
 */
public final class GenericActivityMessageCallback implements pMessage.OnMessageCallback {
    public GenericActivityMessageCallback() {}

    @Override
    public final void MessageCallback() {
        cGenericActivity.doNothing();
    }
}
