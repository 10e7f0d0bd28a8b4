/*
 * Plain holder of a sale request: terminal and requester identifiers, amount, payment method,
 * currency, cashback, tip, reference and user.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoSaleRequest {
    public String terminalId;
    public String requesterId;
    public double amount;
    public String paymentMethod;
    public String currency;
    public double cashback;
    public String reference;
    public String userId;
    public double tip;
}
