package com.telbelia.android.rxmessenger;

import android.os.IBinder;
import android.os.Message;

import io.reactivex.Observable;

/**
 * Interface defining functionality available to a {@link ChannelService}
 */
public interface ChannelServer extends IBinder.DeathRecipient {

    /**
     * Servers are also IBinder.DeathRecipient, so implementations receive binderDied when the
     * client's binder dies. Listeners added here are told when a client is disposed or closed, and
     * can be removed with removeClientListener.
     */
    interface ClientListener {
        void onClientDispose();

        void onClientClosed();
    }

    /**
     * Add a listener to this server
     *
     * @param clientListener The {@link ClientListener}
     */
    void addClientListener(ClientListener clientListener);

    /**
     * Remove a listener from this server
     *
     * @param clientListener The {@link ClientListener}
     */
    void removeClientListener(ClientListener clientListener);

    /**
     * Get the last message received
     *
     * @return The last message received
     */
    String getLastMessageBlocking();

    /**
     * Subscribe to message requests from the client
     *
     * @return Observable of the messages from the client
     */
    Observable<String> subscribeToMessages();

    /**
     * Send a message to the client
     *
     * @param message The message to send
     * @return True if send was successful, false otherwise
     */
    boolean send(String message);

    /**
     * Send an error to the client
     *
     * @param error The error
     * @return True if send was successful, false otherwise
     */
    boolean send(MessageException error);

    /**
     * Handles an incoming message
     */
    void handleMessage(Message message);

    /**
     * Returns the name of the package that is the service client
     *
     * @return client package name
     */
    String getClientPackageName();

    /**
     * Every implementation can do the steps required to dispose correctly of the client
     */
    void disposeClient();

    /**
     * Closes the connection to the client.
     */
    void closeClient();

    /**
     * Sends an end stream indication to the client
     */
    boolean sendEndStream();

}
