/*
 * Outcomes an EMV transaction can end in, delivered to the app through
 * onReturnEmvTransactionResult together with an auth code.
 */
package com.lanritec.sdk.swiper.enums;

/**
 * The result of an EMV transaction.
 */
public enum TransactionResult {
    APPROVED,
    TERMINATED,
    DECLINED,
    REVERSAL_REQUIRED,
    CANCEL,
    CAPK_FAIL,
    NOT_ICC,
    CARD_BLOCKED,
    DEVICE_ERROR,
    CARD_NOT_SUPPORTED,
    MISSING_MANDATORY_DATA,
    NO_EMV_APPS,
    INVALID_ICC_DATA,
    CONDITION_NOT_SATISFIED,
    APPLICATION_BLOCKED,
    ICC_CARD_REMOVED,
    ICC_SWIPED
}
