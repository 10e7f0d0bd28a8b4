/*
 * Plain data holder carrying a single apiKey string.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class GetTerminalApiKeyResponse {
    public String apiKey;
}
