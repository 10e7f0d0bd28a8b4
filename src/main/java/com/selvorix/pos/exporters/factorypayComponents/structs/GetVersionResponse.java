/*
 * Plain holder of the version name, version code and gateway version strings.
 */
package com.selvorix.pos.exporters.factorypayComponents.structs;

public class GetVersionResponse {
    public String versionName;
    public String versionCode;
    public String gatewayVersion;
}
