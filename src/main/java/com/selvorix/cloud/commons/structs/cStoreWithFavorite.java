/*
 * Wraps a store with a favorite flag and a separate avatar.
 */
package com.selvorix.cloud.commons.structs;

public class cStoreWithFavorite {
    public cStore storeinfo;
    public boolean favorite;

    public cStoreAvatar avatar;

    /**
     * Only avatar is created here; storeinfo stays null and favorite stays false.
     */
    public cStoreWithFavorite() {
        avatar = new cStoreAvatar();
    }
}
