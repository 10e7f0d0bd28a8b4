/*
 * A ticket-refresh listener whose only active methods ask ServerService to refresh or reload
 * pending sales, and only when the connection kind is local and the license kind is SERVER. Each
 * such call waits 100 ms on the main looper, then launches a GlobalScope coroutine on the main
 * dispatcher for the suspend call. The deleted, saved and plain adapter-refresh notifications do
 * nothing.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.server.ServerService;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

public class TicketRefreshNotifier implements psCommon.iTicketRefreshCallback {

    @Override
    public void refreshTicketDeleted(String ticketCode, String ticketSerieCode, String ticketSession, Integer taxMode) {

    }

    @Override
    public void refreshTicketSaved(String ticketCode, String ticketSerieCode, Object rt) {

    }

    @Override
    public void refreshTicketAdapter() {

    }

    @Override
    public void refreshTicketAdapterAndNotify() {
        // Both conditions must hold, so any other connection kind or license kind triggers no
        // server work.
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local && cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
            Handler handler = new Handler(Looper.getMainLooper());
            // postDelayed takes milliseconds. Rapid repeated calls each schedule their own
            // refresh, and nothing merges them.
            handler.postDelayed(() -> {
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> ServerService.Companion.refreshPendingSales(continuation));
            }, 100);
        }
    }

    @Override
    public void reloadTicketAdapterAndNotify() {
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local && cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                // Uses the same gating and delay as refreshTicketAdapterAndNotify, but calls
                // reloadPendingSales instead.
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, (scope, continuation) -> ServerService.Companion.reloadPendingSales(continuation));
            }, 100);
        }
    }
}
