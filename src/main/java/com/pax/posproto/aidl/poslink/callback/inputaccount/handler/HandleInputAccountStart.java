package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.inputaccount.CardEventListener;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputCardNumCallback;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理输入账号
 *
 */
@Keep
public interface HandleInputAccountStart extends HandleInputArea {

    /**
     * Handles the input account step.
     *
     * @param stepCallback The current step callback.
     * @param cardEventListener 监听卡片事件
     */
    void handleInputAccount(CurrentStepCallback stepCallback, CardEventListener cardEventListener);

    /**
     * Handles a manually entered account number.
     *
     * @param accountNum Credit card number.
     * @param inputCardNumCallback 输入卡号结果侦听器
     */
    void handleInputCardNum(String accountNum, InputCardNumCallback inputCardNumCallback);

}
