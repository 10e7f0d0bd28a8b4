package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataConnections;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.database.cPersistMedios;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * The pos layer's data services (psCommon.dataServices): the server's push of its pending commits
 * to the connected clients, and the caches and connections that are taken again after a sync.
 */
public class DataServices implements psCommon.iDataServices {

    /**
     * Tells every client connected to the embedded server's websocket that there are pending
     * commits ("PENDING_COMMITS"); each client then syncs them (ClientServiceV2). Deferred by
     * 100 ms on the main looper, as TicketRefreshNotifier defers its refresh.
     */
    @Override
    public void firePendingCommits() {
        // Each call schedules its own push after the delay; calls are not merged. GlobalScope is
        // not tied to any screen, so closing one does not cancel the push.
        new Handler(Looper.getMainLooper()).postDelayed(() ->
                BuildersKt.launch(GlobalScope.INSTANCE, Dispatchers.getMain(), CoroutineStart.DEFAULT, new DispatchToAllFunction()), 100);
    }

    /**
     * The caches that a finished download takes again besides the per-class ones
     * (clearAllCaches): the payment media and the devices.
     */
    @Override
    public void clearCache() {
        cPersistMedios.Initialize();
        dDevices.clearCachedDevices();
    }

    /**
     * The program's database connections, registered again when they are missing (as the startup
     * sequence does), so the screens' data sources find them.
     */
    @Override
    public void reloadDatabases() {
        // If only the "main" connection is missing, every connection is filled again, not just
        // that one.
        if (cSequence.fpGenericDataConnectionsMissing()
                || fpGenericDataConnections.INSTANCE.getDataConnectionById("main") == null)
            cCore.INSTANCE.fillDatabases(null, cMainObject.INSTANCE.getDataConnections());
    }
}
