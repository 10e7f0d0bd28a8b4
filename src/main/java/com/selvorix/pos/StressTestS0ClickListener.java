package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the session token clear.
 */
public final class StressTestS0ClickListener implements View.OnClickListener {
    public StressTestS0ClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.clearSessionTokens(view);
    }
}
