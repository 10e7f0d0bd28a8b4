/*
 * Parses callbackData as JSON and takes one of two paths: a non-empty "data" string holds an inner
 * result whose card status may go to the CardEventListener, otherwise onInputAccountStart
 * announces the start of account input. JSON errors are logged with the raw text and end handling.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import android.text.TextUtils;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts account input, or forwards card status events when the callback carries data.
 */
public class InputAccountStep implements StepHandler<InputAccountCallback> {
    
    public static final String successCode = "104800";
    public CardEventListener cardEventListener;
    
    public InputAccountStep(CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
    }

    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        try {
            JSONObject jsonObject = new JSONObject(callbackData);
            // An empty "data", as in {"data":""}, takes the start branch just like a missing one.
            if (jsonObject.has("data") && !TextUtils.isEmpty(jsonObject.optString("data"))) {
                JSONObject data = new JSONObject(jsonObject.getString("data"));
                CommLog.v(data.toString());
                String code = data.getString("code");
                // Only an exact match forwards the status; e.g. inner
                // {"code":"104800","data":{"cardStatus":"S"}} sends "S" to onEvent, while any
                // other code does nothing further. A missing key throws JSONException.
                if (successCode.equals(code)) {
                    JSONObject dataPart = data.getJSONObject("data");
                    String cardStatus = dataPart.getString("cardStatus");
                    cardEventListener.onEvent(cardStatus);
                }
            } else {
                CommLog.v("onInputAccountStart");
                callback.onInputAccountStart(StepInfoFactory.create());
            }

        } catch (JSONException e) {
            CommLog.exceptionLog(e);
            CommLog.v("Error Json:" + callbackData);
        }

    }
}
