/*
 * Plain holder of the operation identifier returned when a pairing starts.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoPairResponse {
    public String operationId;
}
