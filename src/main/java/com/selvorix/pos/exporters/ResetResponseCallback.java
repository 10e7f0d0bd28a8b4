/*
 * Turns the HTTP reply to a reset request into a result for the caller through
 * datacap.SendResponseCallback. It applies the same status check, JSON parse and ERROR test as the
 * other response handlers, plus one extra case. When the platform says ERROR with the fixed
 * in-process message checked below, the failure goes out with null data rather than the parsed
 * response. Each report sits in its own try, so a throwing first call is followed by a second call
 * reporting failure with null data.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.cExporterDATACAP.PadResetResponse;
import com.selvorix.pos.exporters.cExporterDATACAP.RestClient.RequestCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

public
class ResetResponseCallback implements RequestCallback {
    public final ResetRequest parent;

    public ResetResponseCallback(ResetRequest parent) {
        this.parent = parent;
    }

    @Override
    public void onResponseReceived(int responseCode, String responseMessage, String response) {
        // A true result from ErrorStatusGear skips parsing and reports failure with null data.
        if (!parent.datacap.ErrorStatusGear(responseCode, responseMessage, parent.showErrors)) {
            Gson gson = GsonFactory.createGson();
            try {
                // A body that is not a JSON object throws here and goes to the outer catch.
                JSONObject jsonObject = new JSONObject(response);
                PadResetResponse padResponse = gson.fromJson(jsonObject.toString(), PadResetResponse.class);
                if (padResponse != null) {
                    if (pBasics.isEqualsIgnoreCase("ERROR", padResponse.RStream.status)) {
                        parent.datacap.ErrorStatusGear("Payment platform error", padResponse.RStream.message, parent.showErrors);
                        // The match ignores case, so an all-lowercase message also takes this
                        // branch; ErrorStatusGear has already been given the message just above.
                        if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", padResponse.RStream.message)) {
                            try {
                                // Try and catch send the same failure with null data, so the
                                // caller gets this outcome whether or not the first attempt
                                // throws.
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                            }
                            catch (Exception e) {
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                            }
                        } else {
                            try {
                                // Any other platform error passes the parsed response with the
                                // flag false, so the caller can read RStream.message.
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, padResponse);
                            }
                            catch (Exception e) {
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                            }
                        }
                    }
                    else
                        try {
                        // Only a non-ERROR status sends the flag as true; if that call throws, the
                        // catch downgrades the result to failure with null data.
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, true, padResponse);
                    }
                    catch (Exception e) {
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                    }
                }
                else {
                    parent.datacap.ErrorStatusGear("Error parsing response from Trancloud platform. Contact dealer", "", parent.showErrors);
                    try {
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                    }
                    catch (Exception e) {
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                    }
                }
            } catch (Exception ex) {
                // Reached on a parse error, or when a retry inside a catch throws. A null RStream
                // also ends here, through a NullPointerException at the status check.
                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
            }
        }
        else {
            parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
        }
    }

    /**
     * Transport errors end in a failure with null data, so the caller gets a result.
     */
    @Override
    public void onError(Throwable ex) {
        parent.datacap.SendResponseCallback(parent.callback, true, 0, false, null);
    }
}
