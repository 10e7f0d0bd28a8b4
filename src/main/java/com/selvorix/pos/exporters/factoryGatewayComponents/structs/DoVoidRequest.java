/*
 * Plain data holder for a void, with the sale fields plus operation id and extra reference; the
 * numeric fields are doubles defaulting to 0.0.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoVoidRequest {
    public String terminalId;
    public String requesterId;
    public String userId;
    public String operationId;
    public String paymentMethod;
    public String currency;
    public double amount;
    public String reference;
    public String extraReference;
    public double tip;
    public double cashback;
}
