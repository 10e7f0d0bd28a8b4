/*
 * Starts finishing post-authorization on the main thread. It counts the rows behind the
 * ticketsPostAuth data source, opens a progress dialog with that count, then closes out through
 * DoCloseAllProcess.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.components.core.UIColorAuto;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class PostAuthFinishRunnable implements Runnable {

    public final PostAuthConfirmListener confirmListener;

    public PostAuthFinishRunnable(PostAuthConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void run() {
        // The cursor count is kept in searchReceipts.ticketCount and passed to the progress dialog
        // together with 0; an empty data source gives a count of 0.
        this.confirmListener.actionListener.searchReceipts.ticketCount = this.confirmListener.actionListener.searchReceipts.getDataSourceById("ticketsPostAuth").getCursor().getCount();
        ProgressDialogCustomized.createProgressDialog(cCommon.getLanguageString(R.string.Finishing_PostAuth), "", this.confirmListener.actionListener.searchReceipts.ticketCount, 0, UIColorAuto.Auto, null);

        this.confirmListener.actionListener.searchReceipts.cHandler = new Handler(Looper.getMainLooper());

        // SUCCESSFUL_FINISHED is set before DoCloseAllProcess is called, so the close step already
        // sees the flag as true.
        this.confirmListener.actionListener.searchReceipts.SUCCESSFUL_FINISHED = true;
        this.confirmListener.actionListener.searchReceipts.DoCloseAllProcess();
    }
}
