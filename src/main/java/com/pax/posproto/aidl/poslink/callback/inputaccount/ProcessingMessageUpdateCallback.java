/*
 * Receives a new title and message while secure-input processing is under way.
 */
package com.pax.posproto.aidl.poslink.callback.inputaccount;

import androidx.annotation.Keep;

/**
 * 安全输入中，更新处理信息回调
 */
@Keep
public interface ProcessingMessageUpdateCallback {
    void onUpdate(String title, String message);
}
