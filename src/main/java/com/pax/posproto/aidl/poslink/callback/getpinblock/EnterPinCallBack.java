package com.pax.posproto.aidl.poslink.callback.getpinblock;

import androidx.annotation.Keep;

/**
 * 用户输入PIN流程一些输入操作反馈回调
 */
@Keep
public interface EnterPinCallBack {
	/**
	 * pin码清零
	 */
	void onClearPin();

	/**
	 * 输入pin码字符
	 */
	void onAddedPinCharacter();

}
