package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

/**
 * 输入账户阶段卡事件监听
 */
@Keep
public interface CardEventListener {
    /**
     * @param event
     * 见{@link CardEvent}
     */
    void onEvent(String event);
}
