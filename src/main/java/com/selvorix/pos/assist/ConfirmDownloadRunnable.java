/*
 * Asks whether to download the store's setup from the cloud, and starts aCloud.runSetupDownload
 * only when the user confirms. StoreDataCheckCallback posts it to the main looper once all four
 * store data flags come back true.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class ConfirmDownloadRunnable implements Runnable {

    public final StoreDataCheckCallback outer;

    public ConfirmDownloadRunnable(StoreDataCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(
            cCommon.getLanguageString(R.string.Informacion_al_usuario),
            cCommon.getLanguageString(R.string.CLOUD_CONFIRM_DOWNLOAD),
            outer.outer.context,
                cCommon.getLanguageString(R.string.DOWNLOAD_FROM_CLOUD),
                cCommon.getLanguageString(R.string.Cancelar),
                null,
                (sender, result) -> {
                    // Any result other than OK, including the cancel button, closes the dialog
                    // without downloading.
                    if (result == pQuestion.DialogResult.OK) {
                        aCloud.runSetupDownload(outer.outer.context, outer.outer.activity);
                    }
                }
        );
    }

}
