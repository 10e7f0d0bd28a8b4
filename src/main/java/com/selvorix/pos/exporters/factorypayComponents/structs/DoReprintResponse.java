/*
 * Plain holder of the operation identifier returned for a reprint request.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoReprintResponse {
    public String operationId;
}
