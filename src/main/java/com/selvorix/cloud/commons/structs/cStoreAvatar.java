/*
 * Holds an avatar url and color string for a store.
 */
package com.selvorix.cloud.commons.structs;

public class cStoreAvatar {
    public String url;
    public String color;
}
