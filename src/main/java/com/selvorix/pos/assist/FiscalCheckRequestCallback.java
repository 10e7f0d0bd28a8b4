/*
 * Turns the reply to a remote fiscal-customer check into a dialog, and each path ends by reporting
 * to the prefetch action. A successful reply with a valid customer asks the user to confirm the
 * returned fiscal id and full name, and FiscalCustomerDialogResult handles the answer. An invalid
 * customer, an empty reply or a failed request each show an alert whose callback reports
 * completed(false). The public fields let those follow-up callbacks reach the card, the record
 * being edited and the pending action.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cCheckFiscalCustomer;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class FiscalCheckRequestCallback implements cRestfulBase.RequestCallback {

    /**
     * The record being edited; later steps write the confirmed name and fiscal id into it.
     */
    public final ContentValues values;
    public final aCustomers.aCustomerCard customerCard;
    /**
     * May be null; every callback checks for null before calling completed.
     */
    public final fpGenericData.IPrefetchAction action;

    public FiscalCheckRequestCallback(
            aCustomers.aCustomerCard customerCard,
            ContentValues values,
            fpGenericData.IPrefetchAction action
    ) {
        this.customerCard = customerCard;
        this.values = values;
        this.action = action;
    }

    @Override
    public void onFinished(Object requestBase, cRestfulBase.RequestResultStatus status, Object data) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            if (data != null) {
                // The data is cast without a type check, so a successful reply with data must
                // carry a cCheckFiscalCustomer.
                cCheckFiscalCustomer customer = (cCheckFiscalCustomer) data;
                if (customer.isValid) {
                    pQuestion.RunNoModal(
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            String.format(
                                    cCommon.getLanguageString(R.string.CUSTOMER_FISCAL_INFORMATION_OK),
                                    customer.fiscalId,
                                    customer.fullName
                            ),
                            customerCard.getContext(), new FiscalCustomerDialogResult(this, customer)
                    );
                } else {
                    pMessage.ShowMessage(
                            customerCard.getContext(),
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.CUSTOMER_FISCAL_INFORMATION_KO),
                            pEnum.MessageKind.Alert,
                            new FiscalKoMessageCallback(this)
                    );
                }
            } else {
                // A successful status with no data shows the same error text as a failed request,
                // but through its own callback.
                pMessage.ShowMessage(
                        customerCard.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.CUSTOMER_FISCAL_INFORMATION_ERROR),
                        pEnum.MessageKind.Alert,
                        new FiscalEmptyMessageCallback(this)
                );
            }
        } else {
            pMessage.ShowMessage(
                    customerCard.getContext(),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.CUSTOMER_FISCAL_INFORMATION_ERROR),
                    pEnum.MessageKind.Alert,
                    new FiscalRemoteErrorCallback(this)
            );
        }
    }

    /**
     * Progress steps are ignored; only the final result leads to a dialog.
     */
    @Override
    public void onStep(String s) {

    }
}
