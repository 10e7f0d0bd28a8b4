/*
 * Plain data holder pairing an operation id with a status string.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoActivateResponse {
    public String operationId;
    public String status;
}
