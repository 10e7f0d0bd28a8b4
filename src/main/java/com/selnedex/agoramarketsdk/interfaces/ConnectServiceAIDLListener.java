/*
 * Two argument-free callbacks, one for a successful connection and one for failure.
 */
package com.selnedex.agoramarketsdk.interfaces;

public interface ConnectServiceAIDLListener {
    void onConnectionSuccess();
    void onConnectionFailure();
}
