/*
 * Currency setup record: decimals is an int and conversion a double; apart from the isDefault
 * flag, every other field is a string.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cCurrency {
    public String id;
    public String idCompany;
    public String code;
    public String cName;
    public String right;
    public String thumbnail;
    public String color;
    public String url;
    public String status;
    public String symbol;
    public boolean isDefault;
    public String iso;
    public int decimals;
    public double conversion;
}
