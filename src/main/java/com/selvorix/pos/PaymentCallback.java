package com.selvorix.pos;

/**
 * Told when a run of payment voids ends: true once every payment was voided, false at the first
 * one that was not.
 */
public interface PaymentCallback {
    void completed(boolean ok);
}
