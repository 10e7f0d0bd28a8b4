/*
 * Describes one stored backup file: its link, hash, status, length in an int, store, and the
 * created, updated and deleted audit fields.
 */
package com.selvorix.cloud.commons.structs;

public class cBackupElement {
    public String id;
    public String url;
    public String license;
    public String file;
    public String fName;
    public String kind;
    public String hash;
    public String status;
    public int length;
    public String idStore;
    public String created;
    public String createdBy;
    public String updated;
    public String updatedBy;
    public String deleted;
    public String deletedBy;
}
