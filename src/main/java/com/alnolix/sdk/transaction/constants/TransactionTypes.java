package com.alnolix.sdk.transaction.constants;

/**
 * Plain int codes, not bit flags: values are compared for equality and cannot be combined. The
 * numbering has gaps, so a new type must not reuse an existing number.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class TransactionTypes {
    /**
     * Sale transaction
     */
    public static final int SALE = 0;
    /**
     * Void transaction
     */
    public static final int VOID = 2;
    /**
     * Refund transaction
     */
    public static final int REFUND = 20;
    /**
     * Preauthorization transaction
     */
    public static final int PRE_AUTHORIZATION = 30;
    /**
     * Preauthorization cancel transaction
     */
    public static final int PRE_AUTHORIZATION_CANCEL = 31;
    /**
     * Preauthorization completion transaction
     */
    public static final int PRE_AUTHORIZATION_COMPLETION = 32;
    /**
     * Payment with cash out transaction
     */
    public static final int PAYMENT_WITH_CASH_OUT = 33;
    /**
     * Cash out withdrawal transaction
     */
    public static final int CASH_OUT_WITHDRAWAL = 34;
    /**
     * Mail Order/Telephone Order transaction
     */
    public static final int MOTO = 35;

    // Private constructor keeps this a holder of constants only.
    private TransactionTypes() {
    }
}
