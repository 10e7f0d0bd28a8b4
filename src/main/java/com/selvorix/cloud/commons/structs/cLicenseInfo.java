/*
 * Holds a device's license, manufacturer, product and flavour codes.
 */
package com.selvorix.cloud.commons.structs;

public class cLicenseInfo {
    // Uin attr
    public String uin;
    public String license;
    public String manufacturerCode;
    public String productCode;
    public String flavour;
}
