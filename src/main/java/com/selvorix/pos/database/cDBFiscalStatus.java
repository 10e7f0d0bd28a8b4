/*
 * Checks the remaining fiscal folios for the selected store and warns the user, then lets the
 * caller continue. Sync skips the check when cloud ticket sending is disabled, for windows and
 * android connections, for any region code other than "19", and when isPanamaFiscalizationEnabled
 * is false. Otherwise it runs a cRestfulGetFiscalStatus request, and its onFinished posts the
 * outcome to the main looper to show an alert. Every branch ends by calling finished on a non-null
 * callback, either directly or from the action passed to pMessage.ShowMessage, so callers can
 * chain work after it.
 */
package com.selvorix.pos.database;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetFiscalStatus;
import com.selvorix.cloud.commons.structs.cFiscalStatus;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;

public class cDBFiscalStatus {
    /**
     * Signals that the status check is over; callers may pass null.
     */
    public interface iSyncCallback{
        void finished();
    }
    public static void Sync(iSyncCallback callback){
        if (!psCommon.INSTANCE.isSendTicketToCloudEnabled()){
            if (callback!=null)
                callback.finished();

        }else{
            // The windows and android connection kinds finish at once without contacting the
            // cloud.
            switch (cCore.INSTANCE.getConnectionKind())
            {
                case windows:
                case android:
                    if (callback!=null)
                        callback.finished();
                    break;
                default:
                    // The region is compared as a string code, and only "19" leads to the fiscal
                    // status request.
                    switch(psCommon.INSTANCE.getCurrentRegion())
                    {
                        case "19":
                            if (cSignatureSkeleton.isPanamaFiscalizationEnabled()){
                                // The request is built for the store chosen in the cloud settings;
                                // run() starts it, and the outcome arrives through onFinished.
                                cRestfulBase base = new cRestfulGetFiscalStatus(cCloudCommon.getSelectedStore());
                                base.setRequestCallback(new cRestfulBase.RequestCallback() {
                                    @Override
                                    public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object response) {
                                        if (status== cRestfulBase.RequestResultStatus.Successful){
                                            // Posting to the main looper runs the alert code on
                                            // the UI thread, whatever thread onFinished is called
                                            // on.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                cFiscalStatus fiscalStatus = (cFiscalStatus) response;
                                                if (fiscalStatus!=null){
                                                    // The warning threshold is inclusive, so 500
                                                    // remaining folios shows the low-sheets alert and
                                                    // 501 continues silently. The count is inserted into
                                                    // the LOW_REMAINING_SHEETS text with String.format.
                                                    if (fiscalStatus.folios<=500){
                                                        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("LOW_REMAINING_SHEETS"),fiscalStatus.folios), pEnum.MessageKind.Alert,() -> {
                                                            if (callback!=null)
                                                                callback.finished();
                                                        });
                                                    }else{
                                                        if (callback!=null)
                                                            callback.finished();
                                                    }
                                                }else{
                                                    // A successful request with a null response is
                                                    // reported with the same error alert as a failed
                                                    // request.
                                                    pMessage.ShowMessage(psCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_GET_FISCAL_STATUS"), pEnum.MessageKind.Alert,() -> {
                                                        if (callback!=null)
                                                            callback.finished();
                                                    });
                                                }

                                            });
                                        }else{
                                            // Any non-Successful status shows the error alert and
                                            // then finishes.
                                            new Handler(Looper.getMainLooper()).post(() -> {
                                                pMessage.ShowMessage(psCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_GET_FISCAL_STATUS"), pEnum.MessageKind.Alert,() -> {
                                                    if (callback!=null)
                                                        callback.finished();
                                                });
                                            });
                                        }
                                    }

                                    // Progress messages from the request are ignored.
                                    @Override
                                    public void onStep(String message) {

                                    }
                                });
                                base.run();
                            }else{
                                if (callback!=null)
                                    callback.finished();
                            }

                            break;
                        default:
                            if (callback!=null)
                                callback.finished();
                            break;
                    }
            }
        }
    }
}
