package com.pax.posproto.aidl.poslink.callback.inputaccount.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.InputAreaParams;

/**
 * 处理输入区
 *
 */
@Keep
public interface HandleInputArea {

    /**
     * 发送输入框参数
     *
     * @param inputAreaParams 输入框参数
     * @param securityCallback 输入框回调
     */
    boolean sendInputArea(InputAreaParams inputAreaParams, EnterSecurityCallback securityCallback);


    /**
     * 隐藏输入框
     */
    boolean hideInputArea();


    /**
     * 恢复输入框
     */
    boolean resumeInputArea();


    /**
     * 是否支持跳过CVV
     * @return 是否支持跳过CVV
     */
    boolean isSupportSkipInputCVV();

}
