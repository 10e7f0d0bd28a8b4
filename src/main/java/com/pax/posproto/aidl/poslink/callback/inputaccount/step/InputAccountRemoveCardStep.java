/*
 * Signals the card removal warning through onWarnRemoveCard on the InputAccountCallback with a
 * fresh step info; unlike the other prompt steps it logs nothing, and it ignores callbackData.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class InputAccountRemoveCardStep implements StepHandler<InputAccountCallback> {
    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        callback.onWarnRemoveCard(StepInfoFactory.create());
    }
}
