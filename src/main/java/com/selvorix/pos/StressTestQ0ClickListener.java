package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the X report cloud send.
 */
public final class StressTestQ0ClickListener implements View.OnClickListener {
    public StressTestQ0ClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.sendXReportToCloud(view);
    }
}
