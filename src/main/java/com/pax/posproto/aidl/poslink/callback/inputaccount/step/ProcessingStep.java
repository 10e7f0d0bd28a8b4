/*
 * Reports a processing step: a code and a message unpacked from callbackData go, in that order, to
 * onProcessing on the InputAccountCallback along with a step info created for this call, after
 * both are logged.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.StepInfoFactory;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAccountCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;
import com.pax.posproto.aidl.poslink.callback.utils.CallbackJsonParser;

public class ProcessingStep implements StepHandler<InputAccountCallback> {

    public ProcessingMessageUpdateCallback processingMessageUpdateCallback;

    public ProcessingStep(ProcessingMessageUpdateCallback processingMessageUpdateCallback) {
        this.processingMessageUpdateCallback = processingMessageUpdateCallback;
    }

    @Override
    public void handle(String callbackData, InputAccountCallback callback) {
        String[] values = CallbackJsonParser.unpackValues(callbackData);
        // Positions are fixed: index 0 is the code and index 1 the message, so the unpacked array
        // needs at least two entries or an ArrayIndexOutOfBoundsException is thrown.
        String code = values[0];
        String msg = values[1];
        CommLog.v(String.format("onProcessing: code:%s, msg:%s", code, msg));
        callback.onProcessing(StepInfoFactory.create(), code, msg);
    }
}
