/*
 * Holds a named attachment with its scope, app and data string.
 */
package com.selvorix.cloud.commons.structs;

public class cAttachment {
    public String scope;
    public String app;
    public String name;
    public String data;
}
