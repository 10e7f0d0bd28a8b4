/*
 * Holds a single property name and value pair.
 */
package com.selvorix.cloud.commons.structs;

public class cLicensePropertiesProperty {
    public String property;
    public String value;
}
