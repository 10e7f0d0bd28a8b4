/*
 * A single callback that receives a non-null list of PaymentService; there is no separate failure
 * method.
 */
package com.selnedex.agoramarketsdk.interfaces;

import com.selnedex.agoramarketsdk.model.PaymentService;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface GetAvailablePaymentServiceListener {
    void onAvailablePaymentService(@NotNull List<PaymentService> pServices);
}
