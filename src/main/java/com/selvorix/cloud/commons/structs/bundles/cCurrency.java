/*
 * Plain data holder describing a currency: its identity, display symbol, formatting fields, a
 * conversion factor and a default flag; it has no behaviour of its own.
 */
package com.selvorix.cloud.commons.structs.bundles;

public class cCurrency {
    public String id;
    public String code;
    public String cName;
    public String url;
    public String thumbnail;
    public String status;
    public String iso;
    public String symbol;
    public int decimals;
    public String decimal;
    public String thousand;
    public String right;
    public String color;
    public double conversion;
    public boolean isDefault;
}
