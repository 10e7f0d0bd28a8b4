package com.selvorix.cloud.commons.structs;

/**
 * Holds a demo entry with its numeric region, language and size, plus its url, names and update
 * stamp.
 */
public class cDemo {
    public int region;
    public int language;
    public int size;
    public String enabled;
    public String url;
    public String id;
    public String product;
    public String longname;
    public String shortname;
    public String updated;
}
