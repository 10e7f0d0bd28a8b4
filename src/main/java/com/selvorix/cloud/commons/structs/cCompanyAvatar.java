/*
 * Holds an avatar image url and a color string.
 */
package com.selvorix.cloud.commons.structs;

public class cCompanyAvatar {
    public String url;
    public String color;
}
