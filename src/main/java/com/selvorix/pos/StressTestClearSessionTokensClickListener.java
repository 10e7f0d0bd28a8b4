/*
 * Stateless click listener: every click hands the clicked view to a static pStressTest method,
 * with no checks of its own.
 */
package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the session token clear.
 */
public final class StressTestClearSessionTokensClickListener implements View.OnClickListener {
    public StressTestClearSessionTokensClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.clearSessionTokens(view);
    }
}
