/*
 * Exposes cash drawer operations through a bound remote service. getInstance hands out a single
 * instance kept in a static field. Each call first runs ensureServiceIsReady, so the base class
 * binds if needed and onServiceReady stores the binder proxy; the call is then forwarded over that
 * proxy. Transport failures are logged and rethrown wrapped in the checked exception the methods
 * declare. When the service goes away the proxy is dropped, and the next call binds again.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.internal.BaseServiceConnector;

public final class CashDrawer extends BaseServiceConnector implements ICashDrawer {

    private static final String TAG = "CashDrawer";

    private static ICashDrawer instance;

    private CashDrawerInterface binder;

    private CashDrawer(final Context context) {
        super(context);
    }

    /**
     * The context passed on the first call is the one kept; later calls return the same instance
     * and ignore their argument.
     */
    public static ICashDrawer getInstance(final Context context) {
        if (instance == null) {
            instance = new CashDrawer(context);
        }
        return instance;
    }

    @Override
    public CashDrawerInfoResult getCashDrawerInfo() throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The content unwrapped from the service result is cast, so the service has to put a
            // CashDrawerInfoResult in it or the cast throws ClassCastException.
            return (CashDrawerInfoResult) binder.getCashDrawerInfo().getContentOrException();
        } catch (final RemoteException e) {
            Log.e(TAG, "getCashDrawerInfo error", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    public void open() throws IngenicoException {
        ensureServiceIsReady();
        try {
            binder.open().getContentOrException();
        } catch (final RemoteException e) {
            Log.e(TAG, "open failed", e);
            throw new IngenicoException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onServiceReady(final IBinder service) {
        // asInterface gives back the local Stub object when the service runs in this process,
        // otherwise a Proxy that parcels each call.
        binder = CashDrawerInterface.Stub.asInterface(service);
    }

    /** {@inheritDoc} */
    @Override
    protected void onServiceUnbinded() {
        // Cleared so no stale proxy outlives the connection; ensureServiceIsReady rebinds before
        // the next call uses the field.
        binder = null;
    }

    /** {@inheritDoc} */
    @Override
    protected String getServiceName() {
        // getBindIntent joins this name with the service package to form the component to bind.
        return "CashDrawerService";
    }

}
