/*
 * Holds a property code, the regions it applies to, a default flag and localized descriptions.
 */
package com.selvorix.cloud.commons.structs;

public class cRegionProperty {
    public String id;
    public String code;
    public String[] regions;
    public boolean isDefault;
    public cRegionPropertyName[] description;

    public static class cRegionPropertyName {
        public String value;
        public String key;
    }
}
