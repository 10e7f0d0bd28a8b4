/*
 * Holds company data, a main and a headquarters address, and an avatar color and url.
 */
package com.selvorix.cloud.commons.structs;

public class cCompany {
    public String id;
    public String owner;
    public String licenseCode;
    public String code;
    public String cName;
    public String idRegion;
    public String color;
    public String created;
    public cAddress address;
    public cAddress headquarter;
    public Avatar avatar;

    /**
     * A nested avatar with the same fields as cCompanyAvatar, but a separate type.
     */
    public static class Avatar {
        public String color;
        public String url;
    }
}
