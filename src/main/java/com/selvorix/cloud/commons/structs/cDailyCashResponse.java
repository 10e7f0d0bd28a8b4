/*
 * Holds only the id returned for a daily cash record.
 */
package com.selvorix.cloud.commons.structs;

public class cDailyCashResponse {
    public String id;
}
