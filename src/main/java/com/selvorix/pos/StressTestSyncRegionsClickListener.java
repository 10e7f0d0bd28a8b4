/*
 * Stateless click listener: every click hands the clicked view to a static pStressTest method,
 * with no checks.
 */
package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the region sync.
 */
public final class StressTestSyncRegionsClickListener implements View.OnClickListener {
    public StressTestSyncRegionsClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.syncRegions(view);
    }
}
