/*
 * Holds the context and the target service component that client subclasses use. The
 * package-private constructor sets both fields once.
 */
package com.telbelia.android.rxmessenger.client;

import android.content.ComponentName;
import android.content.Context;

public abstract class BaseChannelClient {

    protected final Context context;
    final ComponentName serviceComponentName;

    BaseChannelClient(Context context, ComponentName serviceComponentName) {
        this.context = context;
        this.serviceComponentName = serviceComponentName;
    }

}
