package com.pax.posproto.aidl.poslink.callback.getpinblock;

import androidx.annotation.Keep;

/**
 *
 * 拓展用户输入PIN流程一些输入操作反馈回调
 */
@Keep
public interface EnterPinCallBackExpand extends EnterPinCallBack {
	/**
	 * 触摸屏触屏回调
	 */
	void onTouchPINPad();

}
