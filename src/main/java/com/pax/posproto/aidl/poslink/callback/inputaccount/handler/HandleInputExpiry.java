package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理输入有效期
 *
 */
@FunctionalInterface
@Keep
public interface HandleInputExpiry {

    /**
     * Handles a manually entered expiry date.
     *
     * @param expiryDate Expiry date.
     * @param currentStepCallback 当前步骤回调
     */
    void handleInputExpiry(String expiryDate, CurrentStepCallback currentStepCallback);
}
