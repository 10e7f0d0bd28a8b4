/*
 * Handles the answer to a server version check for ClientValidityListener. If the version is OK,
 * it continues ticket creation through CreateNewTicket_Internal_0 with the owner's title, message,
 * code, success flag and callback. Otherwise it posts IncompatibleVersionRunnable to the main
 * looper.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCli;

public class VersionCheckListener implements cDBCli.cCommIsVersionOK.OnListener {
    public final ClientValidityListener owner;

    public VersionCheckListener(ClientValidityListener pOwner) {
        this.owner = pOwner;
    }

    @Override
    public void onResult(syClientes.syResult pResult, boolean pIsVersionOK) {
        // Only the boolean is tested; the syResult is not read. The OK branch runs on whatever
        // thread delivers this callback, while the incompatible branch is moved to the main
        // thread.
        if (pIsVersionOK) {
            owner.view.CreateNewTicket_Internal_0(
                    owner.title,
                    owner.message,
                    owner.code,
                    owner.success,
                    owner.callback
            );
        } else {
            // Mensaje incompatibilidad (dispatch a hilo principal)
            new Handler(Looper.getMainLooper()).post(
                    new IncompatibleVersionRunnable(this)
            );
        }
    }
}
