/*
 * Receiver that, for every broadcast, posts a ScreenRunnable to the main looper with a two-second
 * delay. Its static syncPendingSales pushes pending tickets when a user is set, choosing a remote
 * or local sync by connection kind.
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

public class rScreen extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // 2000 ms later. The intent is never inspected, so any broadcast it receives triggers
        // this.
        mainHandler.postDelayed(new ScreenRunnable(), 2000);
    }

    public static void syncPendingSales() {
        // Without a user code, null or empty, no sync of either kind starts.
        if (pBasics.isNotNullAndEmpty(cCore.INSTANCE.getCodigoUsuario())) {
            // Remote connections get a reconnect check first, so the sync runs on a live client.
            if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                ClientServiceV2.Companion.reconnectIfNecessary();
                cTicketsPending.INSTANCE.performRemoteSync(false);
            } else {
                cTicketsPending.INSTANCE.performLocalSync();
            }
        }
    }
}
