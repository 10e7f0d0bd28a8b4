package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the region sync.
 */
public final class StressTestM0ClickListener implements View.OnClickListener {
    public StressTestM0ClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.syncRegions(view);
    }
}
