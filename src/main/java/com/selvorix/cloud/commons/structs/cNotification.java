/*
 * Describes a notification: its app, scope, type and class, a priority, a payload and attachments.
 */
package com.selvorix.cloud.commons.structs;

public class cNotification {
    public String app;
    public String scope;
    public String ntype;
    public String nclass;
    public int priority;

    /**
     * A non-static inner class, so a cPayload instance is tied to an enclosing cNotification.
     */
    public class cPayload
    {
        public String from;
        public String title;
        public String body;
        public String bodyHtml;
        public String attachUrl;
    }
    public cPayload payload;

    public String[] attachments;
}
