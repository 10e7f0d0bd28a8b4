// Stand-in for the AEVI flow SDK (com.telbelia.sdk, not served here): only the members the POS calls.
package com.telbelia.sdk.pos.flow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbelia.sdk.pos.flow.model.PaymentResponse;

import org.json.JSONException;

/**
 * Receives the payment flow's outcome, started with the payment response as JSON (extra "response"), or an error
 * (extras "requestId" and "error"), and hands it to the subclass.
 */
public abstract class BasePaymentResponseListenerService extends Service {
    protected abstract void notifyResponse(PaymentResponse response);

    protected abstract void notifyError(String requestId, String error);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (intent.hasExtra("error")) {
                notifyError(intent.getStringExtra("requestId"), intent.getStringExtra("error"));
            } else {
                try {
                    notifyResponse(PaymentResponse.fromJson(intent.getStringExtra("response")));
                } catch (JSONException | NullPointerException | IllegalArgumentException e) {
                    notifyError(intent.getStringExtra("requestId"), "Unreadable response: " + e.getMessage());
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
