/*
 * Stateless click listener: every click hands the clicked view to a static pStressTest method,
 * with no checks of its own.
 */
package com.selvorix.pos;

import android.view.View;

/**
 * The clicked view goes to the X report cloud send.
 */
public final class StressTestSendXReportClickListener implements View.OnClickListener {
    public StressTestSendXReportClickListener() {}

    @Override
    public final void onClick(View view) {
        pStressTest.sendXReportToCloud(view);
    }
}
