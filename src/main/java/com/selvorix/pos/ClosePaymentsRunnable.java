/*
 * Runs payment closing for the menu and hands the result, together with the report lists this
 * object carries, to PaymentsClosedCallback, which goes on to send the reports.
 */
package com.selvorix.pos;

import java.util.ArrayList;

class ClosePaymentsRunnable implements Runnable {
    final CloseAllReportsListener closeAll;
    final ArrayList<String> items;
    final ArrayList<Integer> otherItems;

    ClosePaymentsRunnable(CloseAllReportsListener closeAll, ArrayList<String> items, ArrayList<Integer> otherItems) {
        this.closeAll = closeAll;
        this.items = items;
        this.otherItems = otherItems;
    }

    @Override
    public void run() {

        cCommon.ClosePayments(this.closeAll.menu, new PaymentsClosedCallback(this));

    }
}
