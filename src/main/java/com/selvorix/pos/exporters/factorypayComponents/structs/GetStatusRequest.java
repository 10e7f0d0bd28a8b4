/*
 * Plain holder of terminal and requester identifiers for a status query.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class GetStatusRequest {
    public String terminalId;
    public String requesterId;
}
