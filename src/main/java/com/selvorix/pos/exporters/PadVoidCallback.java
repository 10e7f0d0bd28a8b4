/*
 * Handles the gateway's reply to a pad void request posted by PadVoidTask and reports the outcome
 * through the owner's SendResponseCallback with the task's callback. A status that ErrorStatusGear
 * flags ends at once in failure; otherwise the body is parsed into a PadVoidResponse and its
 * RStream status decides success. Transport errors come in through onError with a status code of
 * 0.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PadVoidCallback implements cExporterDATACAP.RestClient.RequestCallback {
    /**
     * Supplies the owner used for checks and reporting and the callback that receives the result.
     */
    public final PadVoidTask task;
    public PadVoidCallback(PadVoidTask padVoidTask) {
        task = padVoidTask;
    }

    @Override
    public void onResponseReceived(int statusCode, String statusMessage, String responseBody) {
        // A true result from ErrorStatusGear means the HTTP status was taken as an error, so
        // failure is sent without reading the body.
        if (!task.owner.ErrorStatusGear(statusCode, statusMessage)){
            Gson gsonParser = GsonFactory.createGson();

            cExporterDATACAP.PadVoidResponse response = null;
            try {
                JSONObject jObject;
                // A body that is not a JSON object throws here and ends in the catch as a failure
                // with no response.
                jObject = new JSONObject(responseBody);
                String dummy = jObject.toString();
                response = gsonParser.fromJson(dummy, cExporterDATACAP.PadVoidResponse.class);
                if (response != null){
                    // ERROR, compared ignoring case, is the only failing status; every other value
                    // is reported as success with the parsed response.
                    if (pBasics.isEqualsIgnoreCase("ERROR", response.RStream.status)){
                        // This message is reported through the three-argument ErrorStatusGear and
                        // the failure carries no response, whereas other ERROR replies hand the
                        // response to the caller.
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
     * Transport errors end in a failure with no response, so the task's callback gets a result.
     */
    @Override
    public void onError(Throwable error) {
        task.owner.SendResponseCallback(task.callback, true, 0, false, null);
    }
}
