/*
 * Handles the HTTP reply to a test-mode request and ends by calling the caller's callback through
 * datacap. A failed status check skips parsing. The JSON body is mapped with Gson to
 * PadResetResponse. An RStream status of ERROR, a null mapping or any exception reports failure.
 * Only a non-ERROR reply reports success with the parsed object attached.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.cExporterDATACAP.PadResetResponse;
import com.selvorix.pos.exporters.cExporterDATACAP.RestClient.RequestCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

public
class TestModeResetCallback implements RequestCallback {
    /**
     * Request that issued the post; it provides datacap, showErrors and the callback for every
     * path.
     */
    public final TestModeResetRequest parent;
        
	public TestModeResetCallback(TestModeResetRequest parent) {
		this.parent = parent;
	}

    @Override
    public void onResponseReceived(int responseCode, String responseMessage, String response) {
        // The body is read only when ErrorStatusGear returns false; true means failure with null
        // data.
        if (!parent.datacap.ErrorStatusGear(responseCode, responseMessage, parent.showErrors)) {
            Gson gson = GsonFactory.createGson();
            try {
                // Invalid JSON throws here and is reported by the catch as failure with null data.
                JSONObject jsonObject = new JSONObject(response);
                PadResetResponse padResponse = gson.fromJson(jsonObject.toString(), PadResetResponse.class);
                if (padResponse != null) {
                    if (pBasics.isEqualsIgnoreCase("ERROR", padResponse.RStream.status)) {
                        parent.datacap.ErrorStatusGear("Payment platform error", padResponse.RStream.message, parent.showErrors);
                        // A platform ERROR still passes the parsed response, with the flag false,
                        // so its message is available.
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, padResponse);
                    } else
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, true, padResponse);
                }
                else {
                	parent.datacap.ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "", parent.showErrors);
                	parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                }
            } catch (Exception ex) {
            	// Also catches a NullPointerException from a null RStream at the status check.
            	parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
            }
        } else
        	parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
    }

    /**
     * Transport errors are reported to the caller as a failure with no response attached.
     */
    @Override
    public void onError(Throwable ex) {
    	parent.datacap.SendResponseCallback(parent.callback, true, 0, false, null);
    }
}
