package com.telbelia.android.rxmessenger;

import io.reactivex.Completable;
import io.reactivex.Observable;

/**
 * Interface defining functionality available to a {@link ChannelClient}
 */
public interface ChannelClient {

    /**
     * Send a message to the service at the specified component
     *
     * @param message The message to send
     * @return An observable that will return the response from the service - Do NOT omit call to subscribe
     */
    Observable<String> sendMessage(String message);

    /**
     * Connect to the service, and await connection result
     *
     * @return a completable which completes on connection
     */
    Completable connect();

    /**
     * Close the connection to the service, and clear all subscribers
     * Do NOT call this method if you need to make further calls to the service, as this method will close the underlying connection.
     */
    void closeConnection();

    /**
     * @return true if connected, false otherwise.
     */
    boolean isConnected();

}
