/*
 * Holds a single url string as a plain data container.
 */
package com.selvorix.cloud.commons.structs;

public class cRestUserAvatar {
    public String url;
}
