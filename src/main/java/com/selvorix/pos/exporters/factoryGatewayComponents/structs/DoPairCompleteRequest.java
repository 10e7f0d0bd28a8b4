/*
 * Plain data holder of four public strings, including a PIN code.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoPairCompleteRequest {
    public String operationId;
    public String terminalId;
    public String requesterId;
    public String pinCode;
}
