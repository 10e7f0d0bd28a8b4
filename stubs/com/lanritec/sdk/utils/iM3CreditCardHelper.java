// Stand-in for the LanriTec SDK utilities (com.lanritec.sdk.utils, not in the first commit): only the members the SDK code calls.
package com.lanritec.sdk.utils;

import com.lanritec.sdk.api.transaction.CardType;

/** Tells a card's brand from the leading digits of its (masked) number. */
public final class iM3CreditCardHelper {
    private iM3CreditCardHelper() {
    }

    public static CardType getCardType(String pan) {
        if (pan == null) {
            return CardType.NOT_SET;
        }
        String digits = pan.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return CardType.NOT_SET;
        }
        int two = digits.length() >= 2 ? Integer.parseInt(digits.substring(0, 2)) : -1;
        int four = digits.length() >= 4 ? Integer.parseInt(digits.substring(0, 4)) : -1;
        if (digits.startsWith("4")) {
            return CardType.VISA;
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return CardType.MASTER_CARD;
        }
        if (two == 34 || two == 37) {
            return CardType.AMERICAN_EXPRESS;
        }
        if (four == 6011 || two == 65 || (four >= 6440 && four <= 6499)) {
            return CardType.DISCOVER;
        }
        if (two == 36 || two == 38 || (four >= 3000 && four <= 3059)) {
            return CardType.DINERS_CLUB;
        }
        if (four >= 3528 && four <= 3589) {
            return CardType.JCB;
        }
        if (two == 50 || (two >= 56 && two <= 69)) {
            return CardType.MAESTRO;
        }
        return CardType.NOT_SET;
    }
}
