package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理输入CVV逻辑
 * 
 */
@Keep
public interface HandleInputCVV extends HandleInputArea {

    /**
     * Handles a manually entered CVV number.
     *
     * @param CVV CVV number
     * @param currentStepCallback 当前步骤回调
     */
    void handleInputCVV(String CVV, CurrentStepCallback currentStepCallback);

    /**
     * 跳过CVV
     *
     * @param currentStepCallback 当前步骤回调
     */
    boolean skipInputCVV(CurrentStepCallback currentStepCallback);
}
