/*
 * Plain holder of the operation identifier returned when pairing completes.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoPairCompleteResponse {
    public String operationId;
}
