/*
 * Plain holder of a void request: the sale request fields plus an extra reference and the
 * operation identifier of the operation being voided.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoVoidRequest {
    public String terminalId;
    public String requesterId;
    public double amount;
    public String paymentMethod;
    public String currency;
    public double cashback;
    public String extraReference;
    public String reference;
    public String userId;
    public double tip;
    public String operationId;
}
