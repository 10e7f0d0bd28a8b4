package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the pending orders fetch.
 */
public final class StressTestN0ClickListener implements View.OnClickListener {
    public StressTestN0ClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.fetchPendingOrders(view);
    }
}
