/*
 * Plain holder of the API key returned for a terminal.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class GetTerminalApiKeyResponse {
    public String apiKey;
}
