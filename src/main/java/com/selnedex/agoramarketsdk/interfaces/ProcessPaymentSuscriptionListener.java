/*
 * A callback pair: onProcessPayment receives a boolean status plus non-null code and detail
 * strings, and onProcessPaymentError receives a Throwable.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ProcessPaymentSuscriptionListener {
    void onProcessPayment(boolean status, @NotNull String code, @NotNull String detail);
    void onProcessPaymentError(@NotNull Throwable throwable);
}
