/*
 * A single callback that receives two non-null strings, status first and detail second.
 */
package com.selnedex.agoramarketsdk.interfaces;

import org.jetbrains.annotations.NotNull;

public interface ProcessPaymentListener {
    void onProcessPayment(@NotNull String status, @NotNull String detail);
}
