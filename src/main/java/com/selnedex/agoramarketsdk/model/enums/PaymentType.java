/*
 * Three payment kinds: a subscription, a subscription with an amount, and adding a card.
 */
package com.selnedex.agoramarketsdk.model.enums;

public enum PaymentType {
    SUSCRIPTION,
    SUSCRIPTION_AMOUNT,
    ADD_CARD
}
