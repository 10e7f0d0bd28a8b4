/*
 * Holds an attachment as reported back, with id and creation time.
 */
package com.selvorix.cloud.commons.structs;

public class cAttachmentResult {
    public String id;
    public String scope;
    public String app;
    public String name;
    public String created;

}
