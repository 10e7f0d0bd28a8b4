package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.inputaccount.ProcessingMessageUpdateCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理收款中状态
 *
 */
@FunctionalInterface
@Keep
public interface HandleProcessing {
    /**
     * 处理收款中状态，可通过回调刷新UI
     *
     * @param processingMessageUpdateCallback 刷新UI支持
     * @param currentStepCallback 当前步骤回调，必要时调用
     */
    void handleProcessing(ProcessingMessageUpdateCallback processingMessageUpdateCallback, CurrentStepCallback currentStepCallback);
}
