/*
 * Stateless click listener: every click hands the clicked view to a static pStressTest method,
 * with no checks of its own.
 */
package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the pending orders fetch.
 */
public final class StressTestFetchPendingOrdersClickListener implements View.OnClickListener {
    public StressTestFetchPendingOrdersClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.fetchPendingOrders(view);
    }
}
