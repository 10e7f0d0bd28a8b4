package com.selvorix.pos.commons.persistence;

public final class CurrencySymbolAppender {
    /**
     * Puts the current locale's currency symbol before str, after whatever the builder already
     * holds.
     */
    public static String appendCurrencySymbol(cCore cCore, StringBuilder stringBuilder, String str) {
        stringBuilder.append(cCore.getCurrentLocaleCurrency().getSymbol());
        stringBuilder.append(str);
        return stringBuilder.toString();
    }
}
