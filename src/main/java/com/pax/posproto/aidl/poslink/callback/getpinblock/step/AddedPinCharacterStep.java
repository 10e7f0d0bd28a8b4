/*
 * Turns an added-PIN-character step into an onAddedPinCharacter notification; the message body and
 * the transaction callback are ignored.
 */
package com.pax.posproto.aidl.poslink.callback.getpinblock.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.getpinblock.EnterPinCallBack;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

public class AddedPinCharacterStep implements StepHandler {

	public final EnterPinCallBack pinCallback;

	public AddedPinCharacterStep(EnterPinCallBack pinCallback) {
		this.pinCallback = pinCallback;
	}

	@Override
	public void handle(String body, PosCallback callback) {
		// A null pinCallback makes the step a silent no-op, not an error.
		if (pinCallback != null) {
			CommLog.v("onAddedPinCharacter");
			pinCallback.onAddedPinCharacter();
		}
	}
}
