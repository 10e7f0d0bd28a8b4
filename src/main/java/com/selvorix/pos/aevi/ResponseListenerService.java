/*
 * Receives generic responses, status updates and errors for non-payment requests from the SDK
 * listener base. It forwards them to the request-response slot of AeviCallbacks. Each event is
 * logged first, but only when extended logging is switched on.
 */
package com.selvorix.pos.aevi;

import android.util.Log;

import com.telbelia.sdk.flow.model.Response;
import com.telbelia.sdk.flow.service.BaseResponseListenerService;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.aeviComponents.AeviCallbacks;

public class ResponseListenerService extends BaseResponseListenerService {

    @Override
    protected void notifyGenericResponse(Response response) {
        // Logging uses the JSON form of the response.
        if (psCommon.isExtendedLog)
            Log.i("AEVI_RESPONSE","Generic: "+response.toJson());
        AeviCallbacks.performRequestResponseNotifyResponse(response);
    }

    @Override
    protected void notifyStatusUpdateResponse(Response response) {
        if (psCommon.isExtendedLog)
            Log.i("AEVI_RESPONSE","Status: "+response.toJson());
        // Status updates reach the same notifyResponse callback as generic responses, so the
        // receiver can tell them apart only from the response itself.
        AeviCallbacks.performRequestResponseNotifyResponse(response);
    }

    @Override
    protected void notifyError(String requestId, String error) {
        if (psCommon.isExtendedLog)
            Log.i("AEVI_RESPONSE","Error: "+error);
        AeviCallbacks.performRequestResponseNotifyError(requestId, error);
    }
}
