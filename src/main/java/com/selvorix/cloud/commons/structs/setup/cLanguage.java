/*
 * Language setup record with an ISO code, an int display order, and boolean switches for status,
 * printing, kitchen and default use.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cLanguage {
    public String idCompany;
    public String code;
    public String iso;
    public String lName;
    public String url;
    public String thumbnail;
    public String color;
    public int order;
    public boolean status;
    public boolean print;
    public boolean kitchen;
    public boolean isDefault;
}
