/*
 * Shows an alert that the store data check against the cloud failed. StoreDataCheckCallback posts
 * it to the main looper when the store data request does not come back Successful, and the context
 * comes from that callback's SetupCheckCallback.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class NoStoreDataErrorRunnable implements Runnable {

    public final StoreDataCheckCallback outer;

    public NoStoreDataErrorRunnable(StoreDataCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
            outer.outer.context,
            cCommon.getLanguageString(R.string.Informacion_al_usuario),
            cCommon.getLanguageString(R.string.NO_STORE_DATA_IN_CLOUD_ERROR),
                pEnum.MessageKind.Alert
        );
    }

}
