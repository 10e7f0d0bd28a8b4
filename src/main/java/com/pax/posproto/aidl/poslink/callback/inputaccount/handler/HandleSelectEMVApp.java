package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理选择EMV APP
 * 
 */
@FunctionalInterface
@Keep
public interface HandleSelectEMVApp {
    /**
     * 处理用户选择的 EMV APP
     *
     * @param selectedAid 用户选择的EMV APP
     * @param currentStepCallback 当前步骤回调， 必要时调用。
     */
    void handleSelectEMVApp(String selectedAid, CurrentStepCallback currentStepCallback);
}
