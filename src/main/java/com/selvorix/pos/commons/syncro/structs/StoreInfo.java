/*
 * Holds store details such as address parts, phone, fax, nif, fiscalName, email, url, image, color
 * and header, freeHeader and footer texts. All of them are strings, so nothing here checks their
 * format.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class StoreInfo {
    public String idLocal;
    public String phone;
    public String fax;
    public String iName;
    public String city;
    public String district;
    public String zip;
    public String state;
    public String address;
    public String nif;
    public String urbanization;
    public String color;
    public String header;
    public String freeHeader;
    public String footer;
    public String fiscalName;
    public String email;
    public String url;
    public String image;
}
