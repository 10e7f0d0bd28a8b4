/*
 * Turns the gateway reply to an EMVPreAuth request from PreauthThread into a call of the owner's
 * SendResponseCallback with the thread's callback, parsing it as a PadTransactionResponse. The
 * rules match the capture reply handling. HTTP-level errors, transport failures and unparseable
 * bodies fail with no payload. An ERROR status fails with the parsed object unless the message is
 * "In Process with Pay Point". Anything else succeeds. When reached through sendPayment_loop,
 * every null-payload failure here becomes code -1 in PreauthResetSignalCallback.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PreauthResponseCallback implements cExporterDATACAP.RestClient.RequestCallback {
    public final PreauthThread thread;

    public PreauthResponseCallback(final PreauthThread thread) {
        super();
        this.thread = thread;
    }

    @Override
    public void onError(final Throwable error) {
        // Code 0 marks a failure that produced no HTTP status.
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
            // Malformed JSON throws here and is reported by the catch as failure without a
            // payload.
            JSONObject jsonObject = new JSONObject(response);
            cExporterDATACAP.PadTransactionResponse r = gson.fromJson(jsonObject.toString(),cExporterDATACAP.PadTransactionResponse.class);
            if (r==null) {
                thread.owner.ErrorStatusGear(cCore.INSTANCE.getMasterLanguageString("Error parsing response from Trancloud platform. Contact dealer"), "");
                thread.owner.SendResponseCallback(thread.callback, true, code, false, null);
                return;
            }
            // A reply lacking RStream throws a NullPointerException here and is also caught as a
            // failure.
            if (pBasics.isEqualsIgnoreCase("ERROR",r.RStream.status)) {
                if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", r.RStream.message)) {
                    thread.owner.ErrorStatusGear("Payment platform error", r.RStream.message, false);
                    thread.owner.SendResponseCallback(thread.callback, true, code, false, null);
                    return;
                } else {
                    // The parsed error reply is still passed on so the caller can read the
                    // gateway's status and message.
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
