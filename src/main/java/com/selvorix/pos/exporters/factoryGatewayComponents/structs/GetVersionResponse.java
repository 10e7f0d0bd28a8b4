/*
 * Plain data holder of three version strings, with no behaviour.
 */
package com.selvorix.pos.exporters.factoryGatewayComponents.structs;

public class GetVersionResponse {
    public String versionName;
    public String versionCode;
    public String gatewayVersion;
}
