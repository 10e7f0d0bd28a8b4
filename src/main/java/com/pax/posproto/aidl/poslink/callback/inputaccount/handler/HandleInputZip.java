package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理输入ZIP逻辑
 *
 */
@FunctionalInterface
@Keep
public interface HandleInputZip {

    /**
     * Handles a manually entered ZIP code.
     *
     * @param zip ZIP number
     * @param currentStepCallback 当前步骤回调
     */
    void handleInputZip(String zip, CurrentStepCallback currentStepCallback);
}
