/*
 * Builds the list of selectable EMV application IDs from callbackData and offers it through
 * onSelectEMVApp with a new step info.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.CallbackJsonParser;

import java.util.ArrayList;

public class SelectEMVAIDStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        CommLog.v("onSelectAID");
        // The list is created empty here and filled in place by unpackList before being handed to
        // the callback.
        ArrayList<String> aidList = new ArrayList<>();
        CallbackJsonParser.unpackList(callbackData, aidList);
        callback.onSelectEMVApp(StepInfoFactory.create(), aidList);
    }
}
