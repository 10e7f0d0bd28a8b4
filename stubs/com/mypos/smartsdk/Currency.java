// Stand-in for the myPOS Smart SDK (com.mypos.smartsdk, not served here): only the members the POS calls.
package com.mypos.smartsdk;

/** The currencies a payment is asked in. */
public enum Currency {
    /**
     * This stub has only four currencies; the SDK's enum lists more.
     */
    EUR, BGN, GBP, USD
}
