package com.pax.poslink;

import android.content.Context;

/**
 * Builds a PosLink for one request, bound to the caller's communication settings (the context
 * the callers hold is not needed by PosLink).
 */
public final class PosLinkFactory {

    private PosLinkFactory() {
    }

    /**
     * A new PosLink is built on every call, and context is never read. The settings are applied
     * before return.
     */
    public static PosLink create(Context context, CommSetting commSetting) {
        PosLink posLink = new PosLink();
        posLink.SetCommSetting(commSetting);
        return posLink;
    }
}
