/*
 * Maps each supported country constant to the three-letter code that Gson reads and writes in
 * JSON, so the Java constant name never appears on the wire. Renaming a constant leaves its JSON
 * form unchanged, but it changes name() and ordinal-independent code that relies on it. Only the
 * codes annotated here can be parsed; for any other code in incoming JSON, Gson yields null
 * instead of a constant.
 */
package com.lanritec.sdk.api.transaction.management;

import com.google.gson.annotations.SerializedName;

public enum IsoCountryCode {

    @SerializedName("AND")
    ANDORRA,

    @SerializedName("AUT")
    AUSTRIA,

    @SerializedName("BEL")
    BELGIUM,

    @SerializedName("BGR")
    BULGARIA,

    @SerializedName("CAN")
    CANADA,

    @SerializedName("CYP")
    CYPRUS,

    @SerializedName("CZE")
    CZECH_REPUBLIC,

    @SerializedName("DNK")
    DENMARK,

    @SerializedName("EST")
    ESTONIA,

    @SerializedName("FRO")
    FAROE_ISLANDS,

    @SerializedName("FIN")
    FINLAND,

    @SerializedName("FRA")
    FRANCE,

    @SerializedName("GUF")
    FRENCH_GUINEA,

    /**
     * GERMANY is always written as DEU, but when reading JSON Gson also accepts the alternate GER,
     * so both codes map to this one constant.
     */
    @SerializedName(value = "DEU", alternate = {"GER"})
    GERMANY,

    @SerializedName("GIB")
    GIBRALTAR,

    @SerializedName("GRC")
    GREECE,

    @SerializedName("GRL")
    GREENLAND,

    @SerializedName("HUN")
    HUNGARY,

    @SerializedName("ISL")
    ICELAND,

    @SerializedName("IRL")
    IRELAND,

    @SerializedName("IMN")
    ISLE_OF_MAN,

    @SerializedName("ISR")
    ISRAEL,

    @SerializedName("ITA")
    ITALY,

    @SerializedName("LVA")
    LAVTIA,

    @SerializedName("LIE")
    LIECHENTENSTEIN,

    @SerializedName("LTU")
    LITHUANIA,

    @SerializedName("LUX")
    LUXEMBOURG,

    @SerializedName("MLT")
    MALTA,

    @SerializedName("MTQ")
    MARTINIQUE,

    @SerializedName("MCO")
    MONCAGO,

    @SerializedName("NLD")
    NETHERLANDS,

    @SerializedName("NOR")
    NORWAY,

    @SerializedName("PRT")
    PORTUGAL,

    @SerializedName("REU")
    REUNION,

    @SerializedName("ROU")
    ROMANIA,

    @SerializedName("SMR")
    SAN_MARINO,

    @SerializedName("SVN")
    SLOVENIA,

    @SerializedName("ESP")
    SPAIN,

    @SerializedName("SWE")
    SWEDEN,

    @SerializedName("TUR")
    TURKEY,

    @SerializedName("GBR")
    UNITED_KINGDOM,

    @SerializedName("VAT")
    VATICAN,

    @SerializedName("USA")
    USA
}
