/*
 * Plain holder of user, password and terminal identifier for requesting a terminal API key.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class GetTerminalApiKeyRequest {
    public String user;
    public String password;
    public String terminalId;
}
