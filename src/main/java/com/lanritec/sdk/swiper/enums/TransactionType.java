package com.lanritec.sdk.swiper.enums;

/**
 * Enum used to define what type of transaction to be handled by the device.
 */
public enum TransactionType {
    GOODS,
    SERVICES,
    CASHBACK,
    INQUIRY,
    TRANSFER,
    PAYMENT,
    REFUND }
