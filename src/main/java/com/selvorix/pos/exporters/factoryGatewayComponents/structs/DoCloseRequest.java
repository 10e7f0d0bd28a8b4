/*
 * Plain data holder of three strings, with no behaviour or validation.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoCloseRequest {
    public String terminalId;
    public String requesterId;
    public String userId;
}
