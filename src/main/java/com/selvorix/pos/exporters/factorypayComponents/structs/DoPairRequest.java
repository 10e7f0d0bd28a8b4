/*
 * Plain holder of terminal and requester identifiers for starting a pairing.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoPairRequest {
    public String terminalId;
    public String requesterId;
}
