/*
 * Plain data holder for a sale; amount, tip and cashback are doubles defaulting to 0.0, the rest
 * are strings.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoSaleRequest {
    public String terminalId;
    public String requesterId;
    public String userId;
    public String paymentMethod;
    public String currency;
    public double amount;
    public String reference;
    public double tip;
    public double cashback;
}
