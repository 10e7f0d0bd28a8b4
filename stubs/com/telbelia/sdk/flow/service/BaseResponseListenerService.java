// Stand-in for the AEVI flow SDK (com.telbelia.sdk, not served here): only the members the POS calls.
package com.telbelia.sdk.flow.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbelia.sdk.flow.model.Response;

import org.json.JSONException;

/**
 * Receives the flow app's responses, started with the response as JSON (extra "response") and its kind (extra
 * "type": "generic", "statusUpdate" or "error", the error with "requestId" and "error"), and hands them to the
 * subclass.
 */
public abstract class BaseResponseListenerService extends Service {
    protected abstract void notifyGenericResponse(Response response);

    protected abstract void notifyStatusUpdateResponse(Response response);

    protected abstract void notifyError(String requestId, String error);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String type = intent.getStringExtra("type");
            if ("error".equals(type)) {
                notifyError(intent.getStringExtra("requestId"), intent.getStringExtra("error"));
            } else {
                try {
                    Response response = Response.fromJson(intent.getStringExtra("response"));
                    if ("statusUpdate".equals(type)) {
                        notifyStatusUpdateResponse(response);
                    } else {
                        notifyGenericResponse(response);
                    }
                } catch (JSONException | NullPointerException e) {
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
