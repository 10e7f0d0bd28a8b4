/*
 * Last link of the table-join chain. After the receipts are deleted successfully it shows an
 * information message that all tickets were joined; on failure nothing is shown.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;

public class JoinTableDoneCallback implements pPark.IJoinTableTicketsDeleteReceipts {

    public final JoinTableDeleteCallback joinTableDeleteCallback;

    @Override
    public void completed(boolean successful) {
        if (successful) {
            // The park's context is reached through the delete callback and then the save
            // callback, which holds the park.
            pMessage.ShowMessage(pPark.contextOf(this.joinTableDeleteCallback.joinTableSaveCallback.park), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JoinAllTicketsCompletedSuccess), pEnum.MessageKind.Information,
                    () -> new Handler(Looper.getMainLooper()).post(() -> {
                    }));
        }
    }

    public JoinTableDoneCallback(JoinTableDeleteCallback joinTableDeleteCallback) {
        this.joinTableDeleteCallback = joinTableDeleteCallback;
    }
}
