/*
 * Plain data holder carrying a single operation id string.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class DoPairCompleteResponse {
    public String operationId;
}
