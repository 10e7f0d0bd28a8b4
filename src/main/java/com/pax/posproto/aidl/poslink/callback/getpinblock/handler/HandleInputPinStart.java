package com.pax.posproto.aidl.poslink.callback.getpinblock.handler;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 处理开始PIN输入
 */
@Keep
public interface HandleInputPinStart {
	/**处理输入PIN开始
	 *
	 * @param pinCallBack
	 * 用户输入PIN一些操作回调
	 * @param stepCallback
	 * 当前步骤回调
	 */
	void handleInputPinStart(EnterPinCallBack pinCallBack, CurrentStepCallback stepCallback);

}
