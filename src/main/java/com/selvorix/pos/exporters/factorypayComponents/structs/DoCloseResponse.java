/*
 * Plain holder of the operation identifier returned for a close request.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoCloseResponse {
    public String operationId;
}
