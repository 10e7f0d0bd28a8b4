/*
 * Runs on the main looper when an active subscribed bundle blocks region changes. It closes the
 * progress dialog and shows an alert whose ClosePageCallback closes the page and finishes the
 * activity once the user acknowledges it.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;

class SubscriptionWarningRunnable implements Runnable {
    final SubscriptionRegionsCallback outer;
    private final ProgressDialog dialog;

    SubscriptionWarningRunnable(final SubscriptionRegionsCallback callback, ProgressDialog progressDialog) {
        this.outer = callback;
        this.dialog = progressDialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
        pMessage.ShowMessage(aRegions.getPageContext(outer.regions), cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCommon.getLanguageString(R.string.CANT_CHANGE_REGION_SUSCRIPTION), pEnum.MessageKind.Alert, new ClosePageCallback(this));
    }
}
