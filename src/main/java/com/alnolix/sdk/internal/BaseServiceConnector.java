/*
 * Binds to a named service in a fixed service package and tracks whether the binding is live, so
 * device classes can make blocking calls on a connected binder. Subclasses supply the service
 * name, and they learn of the binder through onServiceReady and of its loss through
 * onServiceUnbinded. ensureServiceIsReady is the entry point. If the connected flag is set it
 * returns at once. Otherwise connectSync starts a bind on a helper thread and blocks the caller
 * until InternalServiceConnection reports success or bindService fails. The flag is shared between
 * the binder callbacks and callers.
 */
package com.alnolix.sdk.internal;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

public abstract class BaseServiceConnector {

    public final static String ACTION_BIND_V2 = "bind_v2";

    private static final String TAG = "IngenicoAPI";

    private static final String SERVICES_PACKAGE = "com.alnolix.service";
    private static final String MAIN_THREAD_ERROR_MESSAGE = "Ingenico API calls should not be done on main thread";

    private final Context context;

    private final Object connectedLock = new Object();
    /**
     * Read and written under connectedLock by ensureServiceIsReady and by the connection
     * callbacks.
     */
    private Boolean connected = false;

    /**
     * Kept so disconnect can unbind the same connection object that was bound; null when not
     * bound.
     */
    private ServiceConnection serviceConnection;

    protected BaseServiceConnector(final Context context) {
        // A non-application context is swapped for its Application when an Activity or Service has
        // one, so the long-lived connectors do not hold the component itself. Any other context is
        // kept as given.
        if (!(context instanceof Application)) {
            Log.w(TAG, "Service instance initialized with a non-application context may lead to a potential leak");
            final Activity activity;
            if ((context instanceof Activity) && ((activity = (Activity) context).getApplication() != null)) {
                this.context = activity.getApplication();
            } else if ((context instanceof Service)
                    && (((Service) context).getApplication() != null)) {
                this.context = ((Service) context).getApplication();
            } else {
                this.context = context;
            }
        } else {
            this.context = context;
        }
    }

    protected Context getContext() {
        return context;
    }

    protected void connect(final ConnectionListener listener) {
        serviceConnection = new InternalServiceConnection(listener);
        // BIND_AUTO_CREATE starts the service if needed. A false return means the system could not
        // bind and no connection callback will come, so the listener is told at once.
        if (!context.bindService(getBindIntent(), serviceConnection, Context.BIND_AUTO_CREATE)) {
            listener.onConnectionFailed();
        }
    }

    protected void disconnect() {
        if (serviceConnection != null) {
            // Unbinding does not fire onServiceDisconnected, so the flag is cleared here; that
            // makes the next ensureServiceIsReady bind again.
            context.unbindService(serviceConnection);
            serviceConnection = null;
            connected = false;
        }
    }

    protected abstract String getServiceName();

    protected Intent getBindIntent() {
        final Intent intent = new Intent();
        // Example: for "BuzzerService" the component is
        // com.alnolix.service/com.alnolix.service.BuzzerService.
        intent.setComponent(new ComponentName(SERVICES_PACKAGE, SERVICES_PACKAGE + "." + getServiceName()));
        intent.setAction(ACTION_BIND_V2);
        return intent;
    }

    abstract protected void onServiceReady(IBinder service);

    abstract protected void onServiceUnbinded();

    protected boolean connectSync() {
        // Connection callbacks are delivered on the main thread, so blocking that thread here
        // would wait for a callback that could never run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.e(TAG, MAIN_THREAD_ERROR_MESSAGE);
            throw new IllegalStateException(MAIN_THREAD_ERROR_MESSAGE);
        }
        // The lock and the two one-slot arrays are shared with the anonymous listener. done
        // separates "finished with failure" from "not finished yet".
        final Object locker = new Object();
        final boolean[] result = new boolean[1];
        final boolean[] done = new boolean[1];
        // The bind is started from a separate thread. onConnectionFailed fires on that thread when
        // bindService refuses, while onConnectionDone comes from the main-thread connection
        // callback.
        new Thread() {
            public void run() {
                connect(new ConnectionListener() {
                    public void onConnectionFailed() {
                        synchronized (locker) {
                            done[0] = true;
                            locker.notify();
                        }
                    }
    
                    public void onConnectionDone() {
                        // result is written before done is set under the lock, so a waiter that
                        // sees done also sees true.
                        result[0] = true;
                        synchronized (locker) {
                            done[0] = true;
                            locker.notify();
                        }
                    }
                });
            }
        }.start();
        synchronized (locker) {
            try {
                // Waits until a callback has marked the bind as done; an interrupted wake returns
                // the current result, false if not connected.
                while (!done[0]) {
                    locker.wait();
                }
            } catch (final InterruptedException e) {
                Log.d(TAG, "Error", e);
            }
        }
        // True only after onServiceConnected has run onServiceReady, so the subclass binder is in
        // place when this returns true.
        return result[0];
    }

    protected void ensureServiceIsReady() {
        synchronized (connectedLock) {
            // An existing connection lets the call go ahead even on the main thread, with only a
            // warning, since nothing has to be waited for.
            if (connected) {
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Log.w(TAG, MAIN_THREAD_ERROR_MESSAGE);
                }
                return;
            }
        }
        // Example: on first use connected is false, so connectSync blocks until the bind completes
        // and the caller can then use the binder. If bindService fails, the caller gets an
        // IllegalStateException.
        if (!connectSync()) {
            Log.d(TAG, "Error connecting to service " + getServiceName());
            throw new IllegalStateException("Connection to " + getServiceName() + " impossible, is it installed?");
        }
    }

    /**
     * Passes system connection events on to the connected flag, the subclass hooks and the
     * optional listener.
     */
    protected final class InternalServiceConnection implements ServiceConnection {

        private ConnectionListener listener;

        private InternalServiceConnection(final ConnectionListener listener) {
            this.listener = listener;
        }

        public void onServiceConnected(final ComponentName name, final IBinder service) {
            synchronized (connectedLock) {
                // The flag is set first, then onServiceReady, then the listener, so connectSync
                // returns only once the subclass binder is stored.
                BaseServiceConnector.this.connected = true;
            }
            onServiceReady(service);
            if (listener != null) {
                listener.onConnectionDone();
            }
        }

        /**
         * Called when the connection to the service is lost; the binding stays registered, so the
         * system may later call onServiceConnected again.
         */
        public void onServiceDisconnected(final ComponentName name) {
            synchronized (connectedLock) {
                BaseServiceConnector.this.connected = false;
            }
            onServiceUnbinded();
        }
    }

}
