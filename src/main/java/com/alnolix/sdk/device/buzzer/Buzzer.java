/*
 * Controls the buzzer through the bound remote buzzer service. A single static instance is created
 * on the first getInstance call. Each beep first makes sure the base connector is bound, then
 * sends the input data over the binder proxy that onServiceReady stored. Transport failures are
 * logged and rethrown in the declared checked exception. onServiceUnbinded drops the proxy until
 * the next bind.
 */
package com.alnolix.sdk.device.buzzer;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alnolix.sdk.IngenicoException;
import com.alnolix.sdk.device.buzzer.data.BuzzerInputData;
import com.alnolix.sdk.internal.BaseServiceConnector;

public final class Buzzer extends BaseServiceConnector implements IBuzzer {

    private static final String TAG = "Buzzer";

    private static IBuzzer instance;

    private BuzzerInterface binder;

    private Buzzer(final Context context) {
        super(context);
    }

    public static IBuzzer getInstance(final Context context) {
        if (instance == null) {
            instance = new Buzzer(context);
        }
        return instance;
    }

    @Override
    protected void onServiceReady(final IBinder service) {
        // Yields the local Stub in the same process, otherwise a Proxy that parcels the call.
        binder = BuzzerInterface.Stub.asInterface(service);
    }

    @Override
    protected void onServiceUnbinded() {
        binder = null;
    }

    @Override
    public void beep(final BuzzerInputData data) throws IngenicoException {
        ensureServiceIsReady();
        try {
            // The data is passed through unchanged, including null, in which case the proxy sends
            // a zero presence flag.
            binder.beep(data).getContentOrException();
        } catch (final RemoteException e) {
            Log.e(TAG, "Error connecting to BuzzerService", e);
            throw new IngenicoException(e);
        }
    }

    @Override
    protected String getServiceName() {
        return "BuzzerService";
    }
}
