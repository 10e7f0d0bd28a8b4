/*
 * Plain data holder of six public string fields; all start null and nothing validates them.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoReprintRequest {
    public String terminalId;
    public String requesterId;
    public String userId;
    public String operationId;
    public String reference;
    public String extraReference;
}
