/*
 * Plain data holder with public, mutable string fields and no behaviour.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoActivateRequest {
    public String operationId;
    public String terminalId;
    public String requesterId;
}
