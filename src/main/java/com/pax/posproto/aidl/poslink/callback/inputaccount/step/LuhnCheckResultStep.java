/*
 * Reads the "state" field from callbackData and hands it to the stored InputCardNumCallback as the
 * Luhn check result; the value is passed through as text, without interpretation here.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forwards the Luhn check state to the card number callback.
 */
public class LuhnCheckResultStep implements StepHandler {

    public InputCardNumCallback inputCardNumCallback;

    public LuhnCheckResultStep(InputCardNumCallback inputCardNumCallback) {
        this.inputCardNumCallback = inputCardNumCallback;
    }

    @Override
    public void handle(String callbackData, PosCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(callbackData);
            // optString yields an empty string when "state" is absent, so {} still reaches
            // onLuhnCheckResults with "".
            String state = jsonObject.optString("state");

            if (inputCardNumCallback != null) {
                inputCardNumCallback.onLuhnCheckResults(state);
            }
        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            CommLog.v("Error Json:" + callbackData);
        }
    }
}
