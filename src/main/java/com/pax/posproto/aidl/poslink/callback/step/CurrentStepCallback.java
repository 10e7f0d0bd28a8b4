/*
 * Callback reporting whether a step succeeded, or failed with a code and message.
 */
package com.pax.posproto.aidl.poslink.callback.step;

import androidx.annotation.Keep;

@Keep
public interface CurrentStepCallback {
    void onSuccess();

    void onFail(String code, String msg);
}
