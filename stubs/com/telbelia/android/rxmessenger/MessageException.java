// Stand-in for the rxmessenger library (com.telbelia.android.rxmessenger, partly present here): only the members the code calls.
package com.telbelia.android.rxmessenger;

import org.json.JSONException;
import org.json.JSONObject;

/** An error sent over a channel: a code and a message, carried as JSON. */
public class MessageException extends Exception {
    private final String code;

    public MessageException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", code).put("message", getMessage()).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public static MessageException fromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            return new MessageException(o.optString("code"), o.optString("message"));
        } catch (JSONException e) {
            return new MessageException("unknown", json);
        }
    }
}
