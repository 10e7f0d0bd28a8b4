package com.pax.posproto.aidl.poslink.callback.base;

import androidx.annotation.Keep;

/**
 * 传统终端用户输入PIN流程一些输入操作反馈回调
 */
@Keep
public interface BaseEnterPinCallback {
	/**
	 * pin码清零
	 */
	void onClearPin();

	/**
	 * 输入pin码字符时回调
	 */
	void onAddedPinCharacter();


}
