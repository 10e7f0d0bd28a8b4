// Stand-in for the AEVI flow SDK (com.telbelia.sdk, not served here): only the members the POS calls.
package com.telbelia.sdk.pos.flow.model;

import org.json.JSONException;
import org.json.JSONObject;

/** The outcome of a payment flow: approved or declined, and the amount processed. */
public class PaymentResponse {
    public enum Outcome {
        APPROVED, PARTIALLY_APPROVED, DECLINED, FAILED
    }

    private final String originatingRequestId;
    private final Outcome outcome;
    private final long totalAmountProcessed;
    private final String currency;
    private final String failureMessage;

    public PaymentResponse(String originatingRequestId, Outcome outcome, long totalAmountProcessed, String currency, String failureMessage) {
        this.originatingRequestId = originatingRequestId;
        this.outcome = outcome;
        this.totalAmountProcessed = totalAmountProcessed;
        this.currency = currency;
        this.failureMessage = failureMessage;
    }

    public static PaymentResponse fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new PaymentResponse(o.optString("originatingRequestId"), Outcome.valueOf(o.optString("outcome", "FAILED")),
                o.optLong("totalAmountProcessed"), o.optString("currency"), o.optString("failureMessage"));
    }

    public String getOriginatingRequestId() {
        return originatingRequestId;
    }

    public Outcome getOutcome() {
        return outcome;
    }

    public long getTotalAmountProcessed() {
        return totalAmountProcessed;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFailureMessage() {
        return failureMessage;
    }

    public String toJson() {
        try {
            return new JSONObject()
                    .put("originatingRequestId", originatingRequestId)
                    .put("outcome", outcome.name())
                    .put("totalAmountProcessed", totalAmountProcessed)
                    .put("currency", currency)
                    .put("failureMessage", failureMessage)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
