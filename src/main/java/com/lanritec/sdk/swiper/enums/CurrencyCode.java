package com.lanritec.sdk.swiper.enums;

/**
 * Enum used to define what type of currency to be handled by the device.
 */
public enum CurrencyCode {
    USD("840"),
    EUR("978"),
    CAD("124"),
    GBP("826");

    private String mCode;

    private CurrencyCode(final String code) {
        this.mCode = code;
    }

    public String getCode() {
        return mCode;
    }

    public static CurrencyCode fromKey(String currencyKey) {
        for (CurrencyCode code : values()) {
            if (code.getCode().equalsIgnoreCase(currencyKey)) {
                return code;
            }
        }
        return null;
    }
}
