package com.selnedex.agoramarketsdk.interfaces;

/**
 * Listener to know if the SDK call timed out.
 */
public interface TimeoutListener {
    /**
     * The event was a timeout.
     */
    void onTimeout();
}
