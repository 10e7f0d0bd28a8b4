package com.selvorix.cloud.commons.structs;

/**
 * Describes a stored spreadsheet file with its audit fields. Its fields match cBackupElement,
 * except that length is a String here.
 */
public class cExcelInfo {
    public String id;
    public String url;
    public String license;
    public String file;
    public String fName;
    public String kind;
    public String hash;
    public String status;
    public String length;
    public String idStore;
    public String created;
    public String createdBy;
    public String updated;
    public String updatedBy;
    public String deleted;
    public String deletedBy;
}
