/*
 * Plain holder of terminal and requester identifiers for a version query.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class GetVersionRequest {
    public String terminalId;
    public String requesterId;
}
