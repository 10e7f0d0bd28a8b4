/*
 * Once cDBAllergens reports its sync finished, this callback calls pStressTest.resetCloudSyncTime.
 */
package com.selvorix.pos;

import com.selvorix.pos.database.cDBAllergens;

public final class AllergensSyncCallback implements cDBAllergens.iSyncCallback {
    public AllergensSyncCallback() {}

    @Override
    public final void finished() {
        pStressTest.resetCloudSyncTime();
    }
}
