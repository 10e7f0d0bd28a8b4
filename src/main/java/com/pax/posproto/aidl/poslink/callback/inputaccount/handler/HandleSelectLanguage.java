package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理选择语言事件
 *
 */
@FunctionalInterface
@Keep
public interface HandleSelectLanguage {

    /**
     * 设置语言
     *
     * @param currentStepCallback 当前步骤回调， 必要时调用。
     */
    void handleSelectLanguage(CurrentStepCallback currentStepCallback);
}
