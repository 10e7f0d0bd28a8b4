/*
 * Step callback for authorization PIN entry, adding one extra notification to the generic step
 * outcome.
 */
package com.pax.posproto.aidl.poslink.callback.authorizecard;

import androidx.annotation.Keep;

import com.pax.posproto.aidl.poslink.callback.step.CurrentStepCallback;

/**
 * 授权交易输入PIN 当前步骤回调
 */
@Keep
public interface AuthorizeCurrentStepCallback extends CurrentStepCallback {
	void onLastPinTry();
}
