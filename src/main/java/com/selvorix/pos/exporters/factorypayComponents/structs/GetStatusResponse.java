/*
 * Plain holder of a status string and its operation identifier.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class GetStatusResponse {
    public String status;
    public String operationId;
}
