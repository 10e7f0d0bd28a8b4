/*
 * Receives the cloud's answer about which companies this terminal is already linked to, and
 * decides how selection of the chosen company goes on. If no other company is reported it goes
 * straight to the final stage. If another company is linked it asks whether to clear local data
 * first, and ClearDataDialogResult and the callbacks it chains read favorite, context and callback
 * back through their enclosing fields. A failed request shows an error and reports false.
 */
package com.selvorix.pos.cloud;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cCompanyWithFavorite;
import com.selvorix.cloud.commons.structs.cTerminalCompanyData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class TerminalCompanyCallback implements cRestfulBase.RequestCallback {
    /**
     * Company the user picked; its companyinfo.id is compared with the server's list and it is
     * passed on to the final stage.
     */
    public final cCompanyWithFavorite favorite;
    public final Context context;
    /**
     * May be null, and every use in this file checks it first; it receives the outcome of the
     * whole selection.
     */
    public final pCompanyAndStorePageSelectCompanyActivity.ISelectCompanyCallback callback;

    public TerminalCompanyCallback(cCompanyWithFavorite favorite, Context context, pCompanyAndStorePageSelectCompanyActivity.ISelectCompanyCallback callback) {
        this.favorite = favorite;
        this.context = context;
        this.callback = callback;
    }

    /**
     * Progress descriptions are ignored.
     */
    @Override
    public void onStep(String description) {
    }

    @Override
    public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object extraData) {

        if (result == cRestfulBase.RequestResultStatus.Successful) {

            // true unless the terminal is linked to some other company
            boolean sameCompany = true;

            // Null extraData, a null idCompanies array or an empty one all leave sameCompany true.
            if (extraData != null) {
                String[] idCompanies = ((cTerminalCompanyData) extraData).idCompanies;

                if (idCompanies != null) {
                    // One differing id is enough to mark the terminal as linked elsewhere, and the
                    // loop does not stop early. Example: chosen id A with server ids A and B gives
                    // false; server ids A alone gives true.
                    for (String idCompany : idCompanies) {

                        if (!pBasics.isEquals(idCompany, this.favorite.companyinfo.id)) {
                            sameCompany = false;
                        }
                    }
                }
            }

            if (sameCompany) {
                // Same handling as FinalStageCallback: failure becomes a no-license alert and
                // false, or true in batch-based mode.
                pCompanyAndStorePageSelectCompanyActivity.gotoSelectCompanyFinalStage(this.favorite, new pCompanyAndStorePageSelectCompanyActivity.ISelectCompanyCallback() {
                    @Override
                    public void completed(boolean b) {
                        if (!b) {
                            if (!psCommon.currentPragma.isBatchBased) {
                                pMessage.ShowMessage(TerminalCompanyCallback.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.COMPANY_WITHOUT_LICENSE), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        if (callback != null) callback.completed(false);
                                    }
                                });
                            } else {
                                // En el modo solo batches, vamos a aceptar la seleccionen aunque no pertenezca a una licencia
                                if (callback != null) callback.completed(true);
                            }
                        } else {
                            if (callback != null) callback.completed(b);
                        }
                    }
                });
            } else {

                // Three-button question; ClearDataDialogResult handles its OK and NEUTRAL results.
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.FULL_CLEAR_RECOMMENDED),
                        this.context,
                        cCommon.getLanguageString(R.string.Borrar),
                        cCommon.getLanguageString(R.string.Cancelar),
                        cCommon.getLanguageString(R.string.Clear_Continuar),
                        new ClearDataDialogResult(this));


            }
        } else {
            // Every non-Successful status lands here; the callback gets false only after the error
            // message is dismissed.
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CANT_SELECT_COMPANY_NOW), pEnum.MessageKind.Error, new pMessage.OnMessageCallback() {
                @Override
                public void MessageCallback() {

                    if (callback != null) callback.completed(false);
                }
            });

        }
    }
}
