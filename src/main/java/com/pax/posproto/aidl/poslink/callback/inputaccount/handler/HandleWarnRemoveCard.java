package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理移除卡片事件
 *
 */
@Keep
public interface HandleWarnRemoveCard {

    /**
     * 处理移除卡片提示
     *
     * @param currentStepCallback 当前步骤回调， 必要时调用。
     */
    void handleWarnRemoveCard(CurrentStepCallback currentStepCallback);
}
