// Stand-in for the AEVI flow SDK (com.telbelia.sdk, not served here): only the members the POS calls.
package com.telbelia.sdk.pos.flow.model;

import org.json.JSONException;
import org.json.JSONObject;

/** What a payment flow service tells about itself. */
public class PaymentFlowServiceInfo {
    private final String vendor;
    private final String displayName;

    public PaymentFlowServiceInfo(String vendor, String displayName) {
        this.vendor = vendor;
        this.displayName = displayName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String toJson() {
        try {
            return new JSONObject().put("vendor", vendor).put("displayName", displayName).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
