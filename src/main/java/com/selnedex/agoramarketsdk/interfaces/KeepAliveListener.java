package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.Nullable;

/**
 * Listener for the keep-alive response.
 */
public interface KeepAliveListener {
    /**
     * Gets the response received.
     * @param ok if the result is successful.
     * @param message the response, may be null.
     */
    void onResponse(boolean ok, @Nullable String message);
}
