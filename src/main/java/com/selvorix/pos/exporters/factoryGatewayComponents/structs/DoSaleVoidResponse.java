/*
 * Plain data holder of result strings and double amounts, plus a nested InfoExtra detail object
 * that starts null.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoSaleVoidResponse {
    public String operationId;
    public String result;
    public String paymentMethod;
    public String reference;
    public String dateTime;
    public String currency;
    public double amount;
    public double tip;
    public double cashback;
    public InfoExtra infoExtra;
}
