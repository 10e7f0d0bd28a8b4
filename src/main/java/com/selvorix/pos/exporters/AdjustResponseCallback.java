/*
 * Turns the gateway reply to a capture request sent by AdjustThread into a call of the owner's
 * SendResponseCallback, always passing the thread's callback. HTTP-level errors flagged by
 * ErrorStatusGear, transport failures and unparseable bodies report failure with no payload. A
 * parsed reply whose RStream status is ERROR reports failure with the parsed object, except the
 * "In Process with Pay Point" message, which is shown through ErrorStatusGear and sends no
 * payload. Any other reply is reported as success with the parsed response.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;

import org.json.JSONObject;

public class AdjustResponseCallback implements cExporterDATACAP.RestClient.RequestCallback {
    public final AdjustThread thread;

    public AdjustResponseCallback(final AdjustThread thread) {
        super();

        this.thread = thread;
    }

    @Override
    public void onError(final Throwable error) {
        // No HTTP status exists on a transport failure, so code 0 is reported.
        thread.owner.SendResponseCallback(thread.callback, true, 0, false, null);
    }

    @Override
    public void onResponseReceived(final int code, final String statusMessage, final String response) {

        if (thread.owner.ErrorStatusGear(code, statusMessage)) {
            thread.owner.SendResponseCallback(thread.callback, true, code, false, null);
            return;
        }

        Gson gson = GsonFactory.createGson();
        try {
            // Going through JSONObject first makes malformed text throw here, so it ends in the
            // catch below as a failure with a null payload.
            JSONObject jsonObject = new JSONObject(response);
            cExporterDATACAP.PadAdjustResponse r = gson.fromJson(jsonObject.toString(),cExporterDATACAP.PadAdjustResponse.class);
            if (r==null) {
                thread.owner.ErrorStatusGear(cCore.INSTANCE.getMasterLanguageString("Error parsing response from Trancloud platform. Contact dealer"), "");
                thread.owner.SendResponseCallback(thread.callback, true,code, false, null);
                return;
            }
            // The status is compared ignoring case; a reply without RStream throws a
            // NullPointerException here, which the catch also reports as failure.
            if (pBasics.isEqualsIgnoreCase("ERROR",r.RStream.status)) {
                if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", r.RStream.message)) {
                    thread.owner.ErrorStatusGear("Payment platform error", r.RStream.message, false);
                    thread.owner.SendResponseCallback(thread.callback, true, code, false, null);
                    return;
                } else {
                    thread.owner.SendResponseCallback(thread.callback, true, code, false, r);
                    return;
                }
            }
            thread.owner.SendResponseCallback(thread.callback, true, code, true, r);
        } catch (Exception ex){
            thread.owner.SendResponseCallback(thread.callback, true, code, false, null);
        }
    }
}
