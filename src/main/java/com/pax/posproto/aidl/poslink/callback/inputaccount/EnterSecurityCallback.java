/*
 * Receives one notification per character added to or deleted from a secure input field.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

/**
 * 输入过程中一些操作回调
 */
@Keep
public interface EnterSecurityCallback {
    void onAddedSecurityCharacter();

    void onDeletedSecurityCharacter();
}
