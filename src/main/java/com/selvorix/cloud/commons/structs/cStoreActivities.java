/*
 * Holds a main activity code plus any other activity codes.
 */
package com.selvorix.cloud.commons.structs;

public class cStoreActivities {
    public String activityCode;
    public String[] otherActivities;
}
