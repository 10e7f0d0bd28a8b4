package com.telbelia.android.rxmessenger;

import android.content.ComponentName;
import android.content.Context;

import com.telbelia.android.rxmessenger.client.ObservableMessengerClient;
import com.telbelia.android.rxmessenger.client.ObservableWebSocketClient;

/**
 * Creates channel clients.
 */
public final class Channels {

    /**
     * Creates a messenger channel.
     *
     * @param context                the context.
     * @param serviceComponentName   service component name.
     * @return A {@link ChannelClient}
     */
    public static ChannelClient messenger(Context context, ComponentName serviceComponentName) {
        // Each call builds a new client, and no state is shared between calls.
        return new ObservableMessengerClient(context, serviceComponentName);
    }

    /**
     * Creates a web socket channel.
     *
     * @param context                the context.
     * @param serviceComponentName   service component name.
     * @return A {@link ChannelClient}
     */
    public static ChannelClient webSocket(Context context, ComponentName serviceComponentName) {
        // Same contract as messenger, but the client uses the web socket transport.
        return new ObservableWebSocketClient(context, serviceComponentName);
    }
}
