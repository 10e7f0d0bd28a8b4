/*
 * Plain data holder of sixteen public string fields, all null until set; it is nested inside
 * DoSaleVoidResponse, and dates and times stay as unparsed strings.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class InfoExtra {
    public String traceNumber;
    public String authCode;
    public String rrn;
    public String aid;
    public String entryMethod;
    public String cardHolderNumber;
    public String cardHolderExpires;
    public String cardHolderName;
    public String merchantId;
    public String terminalId;
    public String storeId;
    public String cardBrand;
    public String extraReference;
    public String transactionDate;
    public String transactionTime;
    public String cardHolderType;
}
