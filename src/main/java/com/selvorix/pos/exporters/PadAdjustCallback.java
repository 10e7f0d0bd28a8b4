/*
 * Handles the gateway's reply to a pad adjust request posted by PadAdjustTask, ending each path in
 * a call to the owner's SendResponseCallback with the task's callback. A status that
 * ErrorStatusGear flags ends at once in failure; otherwise the body is parsed into a
 * PadAdjustResponse and its RStream status decides success. Transport errors arrive through
 * onError instead.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PadAdjustCallback implements cExporterDATACAP.RestClient.RequestCallback {
    /**
     * The task that sent the request; its owner does the status checks and reporting, and its
     * callback receives the outcome.
     */
    public final PadAdjustTask task;
    public PadAdjustCallback(PadAdjustTask padAdjustTask) {
        task = padAdjustTask;
    }

    @Override
    public void onResponseReceived(int statusCode, String statusMessage, String responseBody) {

        // ErrorStatusGear returning true means the HTTP status was treated as an error, so the
        // body is not read and failure is reported with no response.
        if (!task.owner.ErrorStatusGear(statusCode, statusMessage)){
            Gson gsonParser = GsonFactory.createGson();

            cExporterDATACAP.PadAdjustResponse response = null;
            try {
                JSONObject jObject;
                // Parsing through JSONObject first makes a malformed body throw here, so it falls
                // to the catch below and ends as a failure with no response.
                jObject = new JSONObject(responseBody);
                String dummy = jObject.toString();
                response = gsonParser.fromJson(dummy, cExporterDATACAP.PadAdjustResponse.class);
                if (response != null){
                    // Only an RStream status equal to ERROR, ignoring case, counts as failure; any
                    // other status value is passed on as success together with the parsed
                    // response.
                    if (pBasics.isEqualsIgnoreCase("ERROR", response.RStream.status)){
                        // The "In Process with Pay Point" message goes through the three-argument
                        // ErrorStatusGear and is then reported without the response object, while
                        // other ERROR replies keep the response so the caller can read its
                        // details.
                        if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", response.RStream.message)){
                            task.owner.ErrorStatusGear("Payment platform error", response.RStream.message,false);
                            task.owner.SendResponseCallback(task.callback, true, statusCode, false, null);
                        } else {
                            task.owner.SendResponseCallback(task.callback, true, statusCode, false, response);
                        }
                    } else {
                        task.owner.SendResponseCallback(task.callback, true, statusCode, true, response);
                    }
                } else {
                    task.owner.ErrorStatusGear(cCore.INSTANCE.getMasterLanguageString("Error parsing response from Trancloud platform. Contact dealer"),"");
                    task.owner.SendResponseCallback(task.callback, true, statusCode, false, null);

                }
            }catch (Exception jsonErr){
                task.owner.SendResponseCallback(task.callback, true, statusCode, false, null);
            }
        } else {
            task.owner.SendResponseCallback(task.callback, true, statusCode, false, null);
        }

    }

    /**
     * Transport errors end in a failure with no response, so the callback gets a result.
     */
    @Override
    public void onError(Throwable error) {
        task.owner.SendResponseCallback(task.callback, true, 0, false, null);
    }
}
