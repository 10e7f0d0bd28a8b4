/*
 * Turns the CVV prompt step into an onEnterCVV call on the InputAccountCallback, passing a step
 * info created fresh for each call; the callback data is not read.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class EnterCVVStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        CommLog.v("onEnterCVV");
        callback.onEnterCVV(StepInfoFactory.create());
    }
}
