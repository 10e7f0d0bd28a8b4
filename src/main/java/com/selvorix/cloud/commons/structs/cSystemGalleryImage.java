/*
 * Describes a gallery image with its category, tags, audit fields, url and thumbnail.
 */
package com.selvorix.cloud.commons.structs;

public class cSystemGalleryImage {
    public String id;
    public String category;
    public String createdBy;
    public String updatedBy;
    public String[] tags;
    public String created;
    public String updated;
    public String url;
    public String thumbnail;

}
