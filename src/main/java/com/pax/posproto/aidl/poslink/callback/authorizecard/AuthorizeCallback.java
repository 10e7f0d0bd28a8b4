package com.pax.posproto.aidl.poslink.callback.authorizecard;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;

/**
 * 授权交易回调，有通用回调已在{@link PosCallback}定义，如果有额外的回调可以在此定义扩展
 */
@Keep
public interface AuthorizeCallback extends PosCallback {

    /**
     * 开始输入PIN
     * @param handleInputPinStart 处理
     */
    void onEnterPinStart(HandleInputPinStart handleInputPinStart);
}
