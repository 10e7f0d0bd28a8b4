/*
 * Turns the expiry prompt step into onEnterExpiryDate on the InputAccountCallback with a newly
 * created step info; callbackData is ignored and the callback must not be null, since it is called
 * directly.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class EnterExpiryStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        CommLog.v("onEnterExpiryDate");
        callback.onEnterExpiryDate(StepInfoFactory.create());
    }
}
