/*
 * Holds a license's list of property/value pairs and its status.
 */
package com.selvorix.cloud.commons.structs;

public class cLicenseProperties {
    public String id;
    public String license;
    public cLicensePropertiesProperty[] properties;
    public String status;
}
