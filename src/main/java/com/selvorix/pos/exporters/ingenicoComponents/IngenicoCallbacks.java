/*
 * Keeps one process-wide binding to the Ingenico payment service through static state that any
 * caller can share. initConnection stores the caller's callback and binds only when no service
 * proxy is held yet. The ServiceConnection then turns the binder into an IIngenicoPaymentService
 * proxy and forwards connect or disconnect to whichever callback was stored last.
 * getPaymentService returns that proxy, which stays null until the connection arrives and again
 * after closeConnection or a disconnect.
 */
package com.selvorix.pos.exporters.ingenicoComponents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentService;

public class IngenicoCallbacks {
    /**
     * Static state shared by every caller; the proxy is set only in onServiceConnected and cleared
     * on disconnect or close.
     */
    private static IIngenicoPaymentService mIngenicoPaymentService;
    private static boolean mIsBound;
    private static IIngenicoCallback ingenicoCallback;
    private static String TAG = "IngenicoCallbacks";

    public interface IIngenicoCallback {
        public void onServiceConnected(IIngenicoPaymentService ingenicoPaymentService);
        public void onServiceDisconnected();
        public void onError();
    }

    /**
     * A single static ServiceConnection object, so unbindService in closeConnection matches the
     * one passed to bindService.
     */
    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            Log.d(TAG, "Service Connected");
            mIngenicoPaymentService = IIngenicoPaymentService.Stub.asInterface(iservice);
            if (ingenicoCallback != null) ingenicoCallback.onServiceConnected(mIngenicoPaymentService);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Service Disconnected");
            mIngenicoPaymentService = null;
            if (ingenicoCallback != null) ingenicoCallback.onServiceDisconnected();
        }
    };

    /**
     * The stored callback is replaced on every call, but if a proxy already exists no bind happens
     * and the new callback does not get onServiceConnected; it should read getPaymentService
     * instead.
     */
    public static void initConnection(Context context, IIngenicoCallback thisCallback) {
        ingenicoCallback = thisCallback;
        if (mIngenicoPaymentService == null) {
            Intent serviceIntent = new Intent("IngenicoPaymentService");
            serviceIntent.setPackage(psCommon.ingenicoPaymentServiceUri);
            serviceIntent.putExtra("apiKey", psCommon.ingenicoApiKey);
            // When bindService returns false, no connection callback will follow, so onError is
            // the caller's only signal.
            if (context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                mIsBound = true;
            } else {
                mIsBound = false;
                if (ingenicoCallback != null) ingenicoCallback.onError();
            }
        }
    }

    public static void closeConnection(Context context) {
        context.unbindService(mServiceConnection);
        mIngenicoPaymentService = null;
    }

    public static IIngenicoPaymentService getPaymentService() {
        return mIngenicoPaymentService;
    }

}
