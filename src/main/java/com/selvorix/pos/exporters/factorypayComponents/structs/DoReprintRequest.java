/*
 * Plain holder of terminal, requester, user and reference identifiers selecting a receipt to
 * reprint.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class DoReprintRequest {
    public String terminalId;
    public String requesterId;
    public String userId;
    public String extraReference;
    public String reference;
    public String operationId;
}
