/*
 * Plain holder of a sale or void result: amount, cashback, tip, currency, method, result,
 * date-time, operation identifier, reference and an InfoExtra card detail block.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoSaleVoidResponse {
    public String dateTime;
    public double amount;
    public String result;
    public String operationId;
    public String paymentMethod;
    public String currency;
    public double cashback;
    public String reference;
    public double tip;
    public InfoExtra infoExtra;
}
