/*
 * Plain data holder carrying a single id field and no behaviour.
 */
package com.selvorix.cloud.commons.structs.hub;

public class cHubEnabledForStore {
    public String id;
}
