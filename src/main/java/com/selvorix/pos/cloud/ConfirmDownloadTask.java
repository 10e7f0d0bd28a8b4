/*
 * Asks the user to confirm a full download once the store has all required cloud data, and on
 * confirmation runs cDownloadAllData with a SetupDownloadCallback. StoreDataCheckCallback posts it
 * to the main thread, and it reaches the activity through the chain of stored callbacks.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pQuestion;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadAllData;
import com.selvorix.pos.cCommon;

public class ConfirmDownloadTask implements Runnable {
    public final StoreDataCheckCallback storeDataCheckCallback;

    public ConfirmDownloadTask(StoreDataCheckCallback storeDataCheckCallback) {
        this.storeDataCheckCallback = storeDataCheckCallback;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                cCommon.getLanguageString(com.selvorix.pos.R.string.CLOUD_CONFIRM_DOWNLOAD),
                storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity,
                cCommon.getLanguageString(com.selvorix.pos.R.string.DOWNLOAD_FROM_CLOUD),
                cCommon.getLanguageString(com.selvorix.pos.R.string.Cancelar),
                null, (r, answer) -> {
                    // No third button is given, so only OK starts the download; every other answer
                    // leaves the local data as it is.
                    if (answer == pQuestion.DialogResult.OK) {
                        new cDownloadAllData(new SetupDownloadCallback(this)).run();
                    }
                });
    }
}
