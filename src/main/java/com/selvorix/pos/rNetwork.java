/*
 * Broadcast receiver that schedules a NetworkRunnable on the main thread two seconds after any
 * broadcast. Its static syncPendingSales syncs pending tickets for a signed-in user, remotely or
 * locally depending on the connection kind.
 */
package com.selvorix.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicketsPending;

public class rNetwork extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The delay is 2000 milliseconds. The intent's action is never checked, and onReceive
        // returns at once.
        mainHandler.postDelayed(new NetworkRunnable(), 2000);
    }

    public static void syncPendingSales() {
        // A null or empty user code means nothing is synced.
        if (pBasics.isNotNullAndEmpty(cCore.INSTANCE.getCodigoUsuario())) {
            // Any non-local connection is reconnected if needed before the remote sync runs.
            if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                ClientServiceV2.Companion.reconnectIfNecessary();
                cTicketsPending.INSTANCE.performRemoteSync(false);
            } else {
                cTicketsPending.INSTANCE.performLocalSync();
            }
        }
    }
}
