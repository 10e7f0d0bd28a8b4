/*
 * Serializable pair of card UID and card type strings, public and also reachable through getters
 * and setters.
 */
package com.common.entity;

import java.io.Serializable;

public class CardTypeMsg implements Serializable {
    public String cardUID;
    public String cardType;
    /**
     * Both fields start as empty strings, not null.
     */
    public CardTypeMsg() {
        cardUID = "";
        cardType = "";
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardUID() {
        return cardUID;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardUID(String cardUID) {
        this.cardUID = cardUID;
    }

}
