/*
 * Plain holder of terminal, requester, operation identifiers and PIN for completing pairing.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoPairCompleteRequest {
    public String terminalId;
    public String requesterId;
    public String operationId;
    public String pinCode;
}
