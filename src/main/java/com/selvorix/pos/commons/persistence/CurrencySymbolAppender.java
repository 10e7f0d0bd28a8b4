package com.selvorix.pos.commons.persistence;

public final class CurrencySymbolAppender {
    /**
     * Puts the current locale's currency symbol before suffix, after whatever the builder already
     * holds.
     */
    public static String appendCurrencySymbol(cCore core, StringBuilder builder, String suffix) {
        builder.append(core.getCurrentLocaleCurrency().getSymbol());
        builder.append(suffix);
        return builder.toString();
    }
}
