/*
 * Holds a company gallery image: url, hash, thumbnail, base64 field and audit stamps.
 */
package com.selvorix.cloud.commons.structs;

public class cCompanyGalleryImage {
    public String id;
    public String idCompany;
    public String url;
    public String hash;
    public String thumbnail;
    public String image64;
    public String created;
    public String createdBy;
    public String updated;
    public String updatedBy;
}
