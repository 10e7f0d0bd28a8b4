/*
 * Gives client code terminal details by calling a bound remote service. The base connector binds
 * to the service named by getServiceName. It hands over the IBinder through onServiceReady, which
 * wraps it in a TerminalInfoInterface proxy, and onServiceUnbinded clears it. getTerminalInfo
 * first calls ensureServiceIsReady, then makes the remote call and unwraps the ServiceResult.
 */
package com.alnolix.sdk.terminal;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.internal.BaseServiceConnector;

public final class TerminalInfo extends BaseServiceConnector implements ITerminalInfo {

    private static final String TAG = "TerminalInfo";

    /**
     * Created on the first getInstance call and shared by all later callers.
     */
    private static ITerminalInfo instance;

    private TerminalInfoInterface binder;

    private TerminalInfo(final Context context) {
        super(context);
    }

    /**
     * The context is only used on the first call. Later calls return the existing instance
     * whatever context they pass.
     */
    public static ITerminalInfo getInstance(final Context context) {
        if (instance == null) {
            instance = new TerminalInfo(context);
        }

        return instance;
    }

    @Override
    @SuppressWarnings("unchecked")
    public TerminalInfoResult getTerminalInfo() throws IngenicoException {
        // Must run before the binder is used, because binder is only set once onServiceReady has
        // run.
        ensureServiceIsReady();
        try {
            // The remote ServiceResult is unwrapped here, so a non-zero error code from the
            // service is rethrown as the exception that ExceptionsGenerator picks.
            return (TerminalInfoResult) binder.getTerminalInfo().getContentOrException();
        } catch (RemoteException e) {
            Log.e(TAG, "getTerminalInfo error", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    protected void onServiceReady(final IBinder service) {
        binder = TerminalInfoInterface.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    protected String getServiceName() {
        return "TerminalInfoService";
    }
}
