/*
 * Callbacks through which connect reports whether a service bind succeeded or failed.
 */
package com.alnolix.sdk.internal;

public interface ConnectionListener {
    void onConnectionFailed();

    void onConnectionDone();
}
