/*
 * Plain data holder of user, password and terminal id strings.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class GetTerminalApiKeyRequest {
    public String user;
    public String password;
    public String terminalId;
}
