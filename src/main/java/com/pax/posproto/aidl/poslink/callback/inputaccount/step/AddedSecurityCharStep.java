/*
 * Relays a keystroke notice from the secure input area to the stored EnterSecurityCallback;
 * callbackData and the PosCallback are ignored, so only the arrival of this step matters, not its
 * payload.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount.step;

import com.pax.poscomm.utils.CommLog;
import com.pax.posproto.aidl.poslink.callback.PosCallback;
import com.pax.posproto.aidl.poslink.callback.inputaccount.EnterSecurityCallback;
import com.pax.posproto.aidl.poslink.callback.step.StepHandler;

/**
 * Notifies that a character was added to the secure input area.
 */
public class AddedSecurityCharStep implements StepHandler {

    /**
     * Set once at construction and may be null, in which case every notice is dropped.
     */
    public final EnterSecurityCallback enterSecurityCallback;

    public AddedSecurityCharStep(EnterSecurityCallback enterSecurityCallback) {
        this.enterSecurityCallback = enterSecurityCallback;
    }

    @Override
    public void handle(String callbackData, PosCallback callback) {
        if (enterSecurityCallback != null) {
            CommLog.v("onAddedSecurityCharacter");
            enterSecurityCallback.onAddedSecurityCharacter();
        }
    }
}
