/*
 * Once cDBRegionsProperties reports its sync finished, this callback calls
 * pStressTest.syncAllergens.
 */
package com.selvorix.pos;

import com.selvorix.pos.database.cDBRegionsProperties;

public final class RegionsPropertiesSyncCallback implements cDBRegionsProperties.iSyncCallback {
    public RegionsPropertiesSyncCallback() {}

    @Override
    public final void finished() {
        pStressTest.syncAllergens();
    }
}
