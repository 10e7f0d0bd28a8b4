/*
 * Step callback that also receives the step's remaining JSON result fields.
 */
package com.pax.posproto.aidl.poslink.callback.step;

import org.json.JSONObject;

public interface JsonStepCallback extends CurrentStepCallback {
    void onResultJson(JSONObject obj);
}
