/*
 * A single callback that receives a non-null PaymentStatus and a JSONObject message that may be
 * null, so implementations must check the message.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.enums.PaymentStatus;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public interface IPaymentStoreResult {
    void paymentFinished(@NotNull PaymentStatus paymentStatus, @Nullable JSONObject message);
}
