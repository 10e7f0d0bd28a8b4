/*
 * Holds a single photo id string.
 */
package com.selvorix.cloud.commons.structs;

public class cCustomize {
    public String idphoto;
}
