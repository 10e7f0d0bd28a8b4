/*
 * Holds a single serial number string as a plain data container.
 */
package com.selvorix.cloud.commons.structs;

public class cUniqueId {
    public String serialNumber;
}
