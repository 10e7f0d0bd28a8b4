// Stand-in for the rxmessenger library (com.telbelia.android.rxmessenger, partly present here): only the members the code calls.
package com.telbelia.android.rxmessenger.client;

import android.content.ComponentName;
import android.content.Context;

import com.telbelia.android.rxmessenger.MessageConstants;

/** A channel that asks the service for the websocket channel type; its messages go over the Messenger link. */
public class ObservableWebSocketClient extends ObservableMessengerClient {
    public ObservableWebSocketClient(Context context, ComponentName serviceComponentName) {
        super(context, serviceComponentName);
    }

    @Override
    protected String getChannelType() {
        return MessageConstants.CHANNEL_WEBSOCKET;
    }
}
