/*
 * Receives the region list requested on a bundled build when no active subscribed bundle exists. A
 * successful result closes the progress dialog and turns the cRegion array into the page's
 * buttons. An error closes the dialog and shows a retry question, whose RetryDialogListener either
 * restarts the whole fetch through createRegions or ends the process.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

class RegionsFetchCallback implements cRestfulBase.RequestCallback {
    final SubscriptionRegionsCallback outer;
    private final ProgressDialog dialog;

    RegionsFetchCallback(final SubscriptionRegionsCallback callback, ProgressDialog progressDialog) {
        this.outer = callback;
        this.dialog = progressDialog;
    }

    @Override
    public void onStep(String theStep) {
    }

    @Override
    public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
        switch (result) {
            case Successful:
                dialog.dismiss();
                // The data is cast to cRegion[]. buildButtons accepts null and then just refreshes
                // the grid with an empty button list.
                outer.regions.buildButtons((cRegion[])data);
                break;
            case Error:
                dialog.dismiss();
                // The error message uses the page's own context, taken through the owning
                // SubscriptionRegionsCallback.
                fpGatewayMessage message = new fpGatewayMessage(aRegions.getListContext(outer.regions));
                message.setKind(pEnum.MessageKind.Error);
                message.setMessage(cCommon.getLanguageString(R.string.Error_reading_regions_from_cloud));
                message.setExtendedInfo("");
                // The Yes and No labels are literal strings and are not looked up in the language
                // tables.
                message.setTextYes("Reintentar");
                message.setTextNo("Cancelar");
                message.setOnDialogResult(new RetryDialogListener(this));
                message.RunNoModal();
                break;
        }
    }
}
