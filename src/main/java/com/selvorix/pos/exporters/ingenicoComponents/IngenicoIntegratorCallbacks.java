package com.selvorix.pos.exporters.ingenicoComponents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorService;

/**
 * Static holder for the one bound integrator service of the process, as IngenicoCallbacks is for
 * the payment service. A new initConnection replaces the callback, so only the latest caller is
 * notified.
 */
public class IngenicoIntegratorCallbacks {
    private static IIngenicoIntegratorService mIngenicoIntegratorService;
    private static boolean mIsBound;
    private static IIngenicoIntegratorCallback integratorCallback;
    private static String TAG = "IngenicoIntegratorCallbacks";

    public interface IIngenicoIntegratorCallback {
        public void onServiceConnected(IIngenicoIntegratorService ingenicoIntegratorService);
        public void onServiceDisconnected();
        public void onError();
    }

    private static ServiceConnection mServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder iservice) {
            Log.d(TAG, "Service Connected");
            // asInterface wraps the binder in the service interface so its calls can be made.
            mIngenicoIntegratorService = IIngenicoIntegratorService.Stub.asInterface(iservice);
            if (integratorCallback != null) integratorCallback.onServiceConnected(mIngenicoIntegratorService);
        }

        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "Service Disconnected");
            // The binding itself stays, so mIsBound is left as is. The system reconnects through
            // onServiceConnected if the service comes back.
            mIngenicoIntegratorService = null;
            if (integratorCallback != null) integratorCallback.onServiceDisconnected();
        }
    };

    /**
     * Binds the integrator service; when it is already bound the callback gets the held service
     * at once. A service that cannot be bound is reported through onError.
     */
    public static void initConnection(Context context, IIngenicoIntegratorCallback thisCallback) {
        integratorCallback = thisCallback;
        if (mIngenicoIntegratorService == null) {
            // The explicit package is required, because implicit service intents are rejected on
            // current Android.
            Intent serviceIntent = new Intent("IngenicoIntegratorService");
            serviceIntent.setPackage(psCommon.ingenicoIntegratorServiceUri);
            serviceIntent.putExtra("apiKey", psCommon.ingenicoIntegratorApiKey);
            // True only means the bind was requested. The service arrives later through
            // onServiceConnected.
            if (context.bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                mIsBound = true;
            } else {
                mIsBound = false;
                // False means the service was not found or may not be bound, and no callback to
                // onServiceConnected follows.
                if (integratorCallback != null) integratorCallback.onError();
            }
        } else if (integratorCallback != null) {
            integratorCallback.onServiceConnected(mIngenicoIntegratorService);
        }
    }

    /**
     * Unbinds when bound; the held service is dropped either way.
     */
    public static void closeConnection(Context context) {
        // Unbinding a connection that is not bound throws, hence the flag.
        if (mIsBound) {
            context.unbindService(mServiceConnection);
            mIsBound = false;
        }
        // The held service is cleared so that the next initConnection binds again.
        mIngenicoIntegratorService = null;
    }
}
