/*
 * Plain holder of terminal, requester and user identifiers for a close request.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoCloseRequest {
    public String terminalId;
    public String requesterId;
    public String userId;
}
