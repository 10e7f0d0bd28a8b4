/*
 * Passes the first value unpacked from callbackData to onSelectLanguage on the
 * InputAccountCallback, along with a step info created for this call.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.CallbackJsonParser;

public class SelectLanguageStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        CommLog.v("onSelectLanguage");
        String[] values = CallbackJsonParser.unpackValues(callbackData);
        // Only index 0 is used, so an empty unpacked array would throw
        // ArrayIndexOutOfBoundsException.
        callback.onSelectLanguage(StepInfoFactory.create(), values[0]);
    }
}
