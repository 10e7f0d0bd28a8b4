package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

/**
 * 输入卡号参数回调，用于{@link com.pax.posproto.aidl.poslink.manager.InputAccountManager#inputCardNumber}
 */
@Keep
public interface InputCardNumCallback {
    /**
     * 成功返回卡号
     *
     * @param cardNo 卡号
     */
    void onSuccess(String cardNo);

    /**
     * 失败回调
     *
     * @param errorCode    错误代码
     * @param errorMessage 错误信息
     */
    void onFail(String errorCode, String errorMessage);


    /**
     * luhn检验结果回调
     *
     * @param result 检验结果
     */
    default void onLuhnCheckResults(String result) {

    }
}
