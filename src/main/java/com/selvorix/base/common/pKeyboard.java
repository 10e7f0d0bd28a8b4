/*
 * Integer key codes shared across the keyboard handling. Digits 0 to 9 use their own values and
 * numeric-pad functions use 10 to 14. The tender group uses 100 to 103, daily close, cash drawer
 * and paper feed use 110 to 112, actions uses 120, and PLU keys use 201 to 224. No two constants
 * share a value.
 */
package com.selvorix.base.common;

public class pKeyboard {
    /**
     * A sentinel of -1, which lies outside every range below.
     */
    public static final int Key_Numeric_Unknown = -1;
    /**
     * Each digit key's code equals its digit, so the code can be used directly as the numeric
     * value.
     */
    public static final int Key_Numeric_0 = 0;
    public static final int Key_Numeric_1 = 1;
    public static final int Key_Numeric_2 = 2;
    public static final int Key_Numeric_3 = 3;
    public static final int Key_Numeric_4 = 4;
    public static final int Key_Numeric_5 = 5;
    public static final int Key_Numeric_6 = 6;
    public static final int Key_Numeric_7 = 7;
    public static final int Key_Numeric_8 = 8;
    public static final int Key_Numeric_9 = 9;
    /**
     * Numeric-pad function keys continue straight after the digits, from 10 to 14.
     */
    public static final int Key_Numeric_Dot = 10;
    public static final int Key_Numeric_Sign = 11;
    public static final int Key_Numeric_Multiply = 12;
    public static final int Key_Numeric_Enter = 13;
    public static final int Key_Numeric_Clear = 14;
    /**
     * The tender-related keys count up from this base, so Key_FastTender is 101 and Key_Discount
     * is 103.
     */
    public static final int Key_Tender = 100;
    public static final int Key_FastTender = Key_Tender + 1;
    public static final int Key_CustomerSearch = Key_Tender + 2;
    public static final int Key_Discount = Key_Tender + 3;
    /**
     * PLU key n has the value 200 + n. For example, Key_Plu_1 = 100 + 101 = 201 and Key_Plu_24 =
     * 224.
     */
    public static final int Key_Plu_1 = Key_Tender + 101;
    public static final int Key_Plu_2 = Key_Tender + 102;
    public static final int Key_Plu_3 = Key_Tender + 103;
    public static final int Key_Plu_4 = Key_Tender + 104;
    public static final int Key_Plu_5 = Key_Tender + 105;
    public static final int Key_Plu_6 = Key_Tender + 106;
    public static final int Key_Plu_7 = Key_Tender + 107;
    public static final int Key_Plu_8 = Key_Tender + 108;
    public static final int Key_Plu_9 = Key_Tender + 109;
    public static final int Key_Plu_10 = Key_Tender + 110;
    public static final int Key_Plu_11 = Key_Tender + 111;
    public static final int Key_Plu_12 = Key_Tender + 112;
    public static final int Key_Plu_13 = Key_Tender + 113;
    public static final int Key_Plu_14 = Key_Tender + 114;
    public static final int Key_Plu_15 = Key_Tender + 115;
    public static final int Key_Plu_16 = Key_Tender + 116;
    public static final int Key_Plu_17 = Key_Tender + 117;
    public static final int Key_Plu_18 = Key_Tender + 118;
    public static final int Key_Plu_19 = Key_Tender + 119;
    public static final int Key_Plu_20 = Key_Tender + 120;
    public static final int Key_Plu_21 = Key_Tender + 121;
    public static final int Key_Plu_22 = Key_Tender + 122;
    public static final int Key_Plu_23 = Key_Tender + 123;
    public static final int Key_Plu_24 = Key_Tender + 124;
    /**
     * These literal values fall in the gap between 103 and 201, so they clash with neither the
     * tender group nor the PLU keys.
     */
    public static final int Key_Actions = 120;
    public static final int Key_Daily_Close = 110;
    public static final int Key_Open_Cash_Drawer = 111;
    public static final int Key_Paper_feed = 112;
}
