package com.selvorix.cloud.commons.structs;

/**
 * Holds a file download url, file name, and size and expiration as doubles.
 */
public class cDownloadFileLink {
    public String url;
    public String file;
    public double size;
    public double expiration;
}
