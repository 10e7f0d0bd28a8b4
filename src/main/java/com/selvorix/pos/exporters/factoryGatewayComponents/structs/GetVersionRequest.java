/*
 * Plain data holder of terminal and requester id strings.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class GetVersionRequest {
    public String terminalId;
    public String requesterId;
}
