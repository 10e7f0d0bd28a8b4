/*
 * Plain string holder for card and transaction details returned with a sale or void: card brand,
 * masked holder data, expiry, entry method, dates, trace, RRN, auth code and merchant, store and
 * terminal identifiers.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class InfoExtra {
    public String aid;
    public String cardBrand;
    public String transactionDate;
    public String transactionTime;
    public String cardHolderNumber;
    public String rrn;
    public String extraReference;
    public String traceNumber;
    public String merchantId;
    public String storeId;
    public String terminalId;
    public String authCode;
    public String cardHolderType;
    public String cardHolderExpires;
    public String entryMethod;
    public String cardHolderName;
}
