package com.selvorix.pos;

import com.selvorix.pos.server.generators.SyncData;

/**
 * Hands the sync result flag to pMainMenu.doNothingBoolean.
 */
public final class SyncDataCompletedCallback implements SyncData.ISyncData {
    public SyncDataCompletedCallback() {}

    @Override public final void completed(boolean result) {
        pMainMenu.doNothingBoolean(result);
    }
}
