package com.pax.posproto.aidl.poslink.callback.getpinblock;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.handler.HandleInputPinStart;

/**
 * 获取PINBLOCK 回调
 */
@Keep
public interface GetPINBlockCallback extends PosCallback {

	/**
	 * @param handleInputPinStart
	 * 处理输入PIN
	 */
	void onEnterPinStart(HandleInputPinStart handleInputPinStart);
}
