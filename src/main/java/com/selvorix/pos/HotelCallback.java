package com.selvorix.pos;

/**
 * Told when sending a ticket to the hotel system as a room charge has ended, so the payment can go on.
 */
public interface HotelCallback {
    /**
     * Called once the send has ended, whether it succeeded or failed.
     */
    void finished(boolean isSuccess);
}
