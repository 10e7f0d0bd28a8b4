package com.alnolix.sdk.transaction.constants;

/**
 * Each value is a distinct power of two, so several payment means can be combined into one int
 * with bitwise OR and tested with AND. CHECK at 0x10 and NO_PAYMENT_MEANS at 0x20 continue the
 * same single-bit sequence.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class PaymentMeans {
    /**
     * Card Swiping
     */
    public static final int SWIPE = 1;
    /**
     * Chip-and-PIN
     */
    public static final int CONTACT_CHIP = 2;
    /**
     * Contactless transaction
     */
    public static final int CONTACTLESS = 4;
    /**
     * Card details entry
     */
    public static final int MANUAL_ENTRY = 8;
    /**
     * Check
     */
    public static final int CHECK = 0x10;
    /**
     * No card option
     */
    public static final int NO_PAYMENT_MEANS = 0x20;
    /**
     * First custom payment mean
     */
    public static final int CUSTOM_1 = 0x10000;
    /**
     * Second custom payment mean
     */
    public static final int CUSTOM_2 = 0x20000;
    /**
     * Third custom payment mean
     */
    public static final int CUSTOM_3 = 0x40000;
    /**
     * Fourth custom payment mean
     */
    public static final int CUSTOM_4 = 0x80000;
    /**
     * Fifth custom payment mean
     */
    public static final int CUSTOM_5 = 0x100000;
    /**
     * Sixth custom payment mean
     */
    public static final int CUSTOM_6 = 0x200000;
    /**
     * Seventh custom payment mean
     */
    public static final int CUSTOM_7 = 0x400000;
    /**
     * Eighth custom payment mean
     */
    public static final int CUSTOM_8 = 0x800000;

    // Private constructor keeps this a holder of constants only; it is never instantiated.
    private PaymentMeans() {
    }
}
