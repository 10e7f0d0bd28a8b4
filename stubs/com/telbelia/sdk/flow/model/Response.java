// Stand-in for the AEVI flow SDK (com.telbelia.sdk, not served here): only the members the POS calls.
package com.telbelia.sdk.flow.model;

import org.json.JSONException;
import org.json.JSONObject;

/** A response of the flow app to a request: the request it answers, whether it went through, and its outcome. */
public class Response {
    private final String originatingRequestId;
    private final String type;
    private final boolean processedSuccessfully;
    private final String outcomeMessage;
    private final JSONObject data;

    public Response(String originatingRequestId, String type, boolean processedSuccessfully, String outcomeMessage, JSONObject data) {
        this.originatingRequestId = originatingRequestId;
        this.type = type;
        this.processedSuccessfully = processedSuccessfully;
        this.outcomeMessage = outcomeMessage;
        this.data = data == null ? new JSONObject() : data;
    }

    public static Response fromJson(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        return new Response(o.optString("originatingRequestId"), o.optString("type"), o.optBoolean("processedSuccessfully"),
                o.optString("outcomeMessage"), o.optJSONObject("data"));
    }

    public String getOriginatingRequestId() {
        return originatingRequestId;
    }

    public String getType() {
        return type;
    }

    public boolean wasSuccessful() {
        return processedSuccessfully;
    }

    public String getOutcomeMessage() {
        return outcomeMessage;
    }

    public JSONObject getData() {
        return data;
    }

    public String toJson() {
        try {
            return new JSONObject()
                    .put("originatingRequestId", originatingRequestId)
                    .put("type", type)
                    .put("processedSuccessfully", processedSuccessfully)
                    .put("outcomeMessage", outcomeMessage)
                    .put("data", data)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
