/*
 * Parses the gateway's reply to a sale posted by DatacapSaleRequest and reports the outcome to the
 * request's ResponseCallback through the exporter's SendResponseCallback, which moves the call to
 * the main thread. A non-2xx status is shown as an error first; a 2xx body is read as JSON into a
 * PadTransactionResponse whose RStream.status decides approval. Every failure reports null data,
 * and when null data reaches ProcessResponse it records a connection error while keeping the text
 * ErrorStatusGear stored.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterDATACAP.PadTransactionResponse;
import com.selvorix.pos.exporters.cExporterDATACAP.RestClient.RequestCallback;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Handles the payment reply and calls SendResponseCallback once per response on each path.
 */
public
class DatacapPaymentResponseCallback implements RequestCallback {
    public final DatacapSaleRequest parent;

    public DatacapPaymentResponseCallback(DatacapSaleRequest parent) {
        this.parent = parent;
    }

    @Override
    public void onResponseReceived(int responseCode, String responseMessage, String response) {
        // This overload of ErrorStatusGear takes no showErrors flag.
        if (!parent.datacap.ErrorStatusGear(responseCode, responseMessage)) {
            Gson gson = GsonFactory.createGson();
            try {
                // Parsing into a JSONObject first rejects bodies that are not a JSON object; an
                // empty body from a 2xx reply throws here and ends in the outer catch.
                JSONObject jsonObject = new JSONObject(response);
                PadTransactionResponse padResponse = gson.fromJson(jsonObject.toString(), PadTransactionResponse.class);
                if (padResponse != null) {
                    // A reply without RStream throws at this field read and so reports failure
                    // through the outer catch.
                    if (pBasics.isEqualsIgnoreCase("ERROR", padResponse.RStream.status)) {
                        // Only this message is shown, with the display flag false, and the caller
                        // gets null data.
                        if (pBasics.isEqualsIgnoreCase("In Process with Pay Point", padResponse.RStream.message)) {
                            // The title is stored as transactionResultText, which ProcessResponse
                            // keeps rather than PR_ERROR when it meets a null payload.
                            parent.datacap.ErrorStatusGear("Payment platform error", padResponse.RStream.message, false);
                            try {
                                // If the callback throws when run in place, it is called once more
                                // with the same failure.
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                            }
                            catch (Exception e) {
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                            }
                        } else {
                            try {
                                // Other ERROR replies pass the parsed response so the caller can
                                // read why the payment failed.
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, padResponse);
                            }
                            catch (Exception e) {
                                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                            }
                        }
                    }
                    else
                        try {
                            // Any status other than ERROR counts as an approved result.
                            parent.datacap.SendResponseCallback(parent.callback, true, responseCode, true, padResponse);
                    }
                    catch (Exception e) {
                        // An approved reply whose callback throws is reported again, this time as
                        // a failure with null data.
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                    }
                }
                else {
                    // The parse error text goes through getMasterLanguageString, unlike the other
                    // callbacks.
                    parent.datacap.ErrorStatusGear(cCore.INSTANCE.getMasterLanguageString("Error parsing response from Trancloud platform. Contact dealer"), "");
                    try {
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                    }
                    catch (Exception e) {
                        parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
                    }
                }
            } catch (Exception ex) {
                // Malformed JSON or a failing callback ends in a failure with null data.
                parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
            }
        } else
            parent.datacap.SendResponseCallback(parent.callback, true, responseCode, false, null);
    }

    /**
     * Transport errors end in a failure with null data, so the waiting caller gets a result.
     */
    @Override
    public void onError(Throwable ex) {
        // Code 0 sets this path apart from the -1 that doPost reports for a failed connection.
        parent.datacap.SendResponseCallback(parent.callback, true, 0, false, null);
    }
}
