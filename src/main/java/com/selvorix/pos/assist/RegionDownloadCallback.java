/*
 * Handles the result of the single-region cloud request that aRegions.downloadRegion starts. On
 * success with no articles in the local database, it starts a RegionImportThread that rewrites
 * taxes, payment methods, currencies and receipt kinds from the downloaded region. With articles
 * present, it leaves those tables alone, shows an alert, and applies only the region configuration
 * once the alert is answered. On error it closes the progress dialog and reports failure after the
 * error message is acknowledged. The fields are package-visible so the import thread can read the
 * dialog, context and callback.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cRegion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

class RegionDownloadCallback implements cRestfulBase.RequestCallback {
    /**
     * True when tm_Articulos held at least one row at download time, and this selects the
     * config-only path below.
     */
    final Boolean hasArticles;
    final Context context;
    final ProgressDialog dialog;
    final com.selvorix.pos.assist.aRegions.CompletionCallback callback;

    RegionDownloadCallback(Boolean hasArticles, Context context, ProgressDialog dialog, final com.selvorix.pos.assist.aRegions.CompletionCallback callback) {
        this.hasArticles = hasArticles;
        this.context = context;
        this.dialog = dialog;
        this.callback = callback;
    }

    @Override
    public void onStep(String theStep) {
    }

    @Override
    public void onFinished(Object sender, cRestfulBase.RequestResultStatus result, Object data) {
        // Only the Successful and Error statuses are handled here.
        switch (result) {
            case Successful:
                if (hasArticles) {
                    fpGatewayMessage msgTaxes = new fpGatewayMessage(context);
                    msgTaxes.setKind(pEnum.MessageKind.Alert);
                    msgTaxes.setMessage(cCommon.getLanguageString(R.string.No_se_han_creado_los_impuestos__formas_de_pago_y_divisas_porque_existian_articulos_creados__Por_favor__cree_manualmente_los_impuestos__formas_de_pago_y_divisas_que_necesite_));
                    msgTaxes.setExtendedInfo("");
                    msgTaxes.setTextNo("*HIDE*");
                    msgTaxes.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                        public void onResult(Object sender, Boolean result) {
                            // The data object must be a cRegion. The config is applied and the
                            // dialog closed only after the alert is answered, so the progress
                            // dialog stays up until then.
                            aRegions.applyRegionConfig((cRegion)data);
                            dialog.dismiss();
                            if (callback != null)
                                callback.completed(true);
                        }
                    });
                    msgTaxes.RunNoModal();
                    // Leaving the switch here keeps the import thread below from starting when
                    // articles exist.
                    break;
                }
                // The table import runs on its own thread, and RegionImportThread posts back to
                // the main looper before it touches any UI.
                RegionImportThread thread = new RegionImportThread(this, data);
                thread.start();
                break;
            case Error:
                dialog.dismiss();
                fpGatewayMessage msg = new fpGatewayMessage(context);
                msg.setKind(pEnum.MessageKind.Error);
                msg.setMessage(cCommon.getLanguageString(R.string.Error_reading_region_from_cloud));
                msg.setExtendedInfo("");
                msg.setTextNo("*HIDE*");
                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                    public void onResult(Object sender, Boolean result) {
                        // Failure is reported only after the user answers the error message, and a
                        // null callback is skipped.
                        if (callback != null)
                            callback.completed(false);
                    }
                });
                msg.RunNoModal();
                break;
        }
    }
}
