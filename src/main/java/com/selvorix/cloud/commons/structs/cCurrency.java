/*
 * Holds a currency definition with its decimals, position flags, store id and image bytes.
 */
package com.selvorix.cloud.commons.structs;

public class cCurrency {
    public String code;
    public String name;
    public String symbol;
    public int decimals;
    public boolean rightposition;
    public boolean defaultcurrency;
    public String status;
    public String storeid;
    public byte[] image;
}
