/*
 * Plain data holder of terminal and requester id strings.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoPairRequest {
    public String terminalId;
    public String requesterId;
}
