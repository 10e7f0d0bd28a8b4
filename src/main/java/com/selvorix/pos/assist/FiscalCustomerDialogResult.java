/*
 * Acts on the user's answer to the fiscal-customer confirmation. On OK, it posts a step to the
 * main thread that copies the verified full name and fiscal id into Nombre and NIF. That step then
 * asks the customer card whether the NIF already exists, and NifCheckResultCallback completes the
 * action with the answer. Any other answer posts completed(false) to the action, if one is set.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.cloud.commons.structs.cCheckFiscalCustomer;

public class FiscalCustomerDialogResult implements pQuestion.OnDialogResult {

    public final FiscalCheckRequestCallback callback;
    public final cCheckFiscalCustomer customer;

    public FiscalCustomerDialogResult(
            FiscalCheckRequestCallback fiscalCheckRequestCallback,
            cCheckFiscalCustomer customer
    ) {
        this.callback = fiscalCheckRequestCallback;
        this.customer = customer;
    }

    /**
     * Overwrites Nombre and NIF before the existence check, so the check uses the fiscal id
     * returned by the lookup rather than the typed one.
     */
    public static void applyFiscalCustomer(
            FiscalCustomerDialogResult fiscalCustomerDialogResult,
            ContentValues values,
            cCheckFiscalCustomer customer,
            fpGenericData.IPrefetchAction action
    ) {
        values.put("Nombre", customer.fullName);
        values.put("NIF", customer.fiscalId);
        fiscalCustomerDialogResult.callback.customerCard.checkNifExists(
                values.getAsString("Codigo"),
                values.getAsString("DocumentKind"),
                values.getAsString("NIF"),
                new NifCheckResultCallback(
                        fiscalCustomerDialogResult,
                        action
                )
        );
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            // Both branches hand their work to the main looper, so the values and the action are
            // handled on the main thread whichever thread delivers the answer.
            new Handler(Looper.getMainLooper()).post(
                    () -> FiscalCustomerDialogResult.applyFiscalCustomer(
                            this,
                            callback.values,
                            customer,
                            callback.action
                    )
            );
        } else {
            new Handler(Looper.getMainLooper())
                    .post(
                            () -> {
                                if (callback.action != null) {
                                    callback.action.completed(false);
                                }
                            }
                    );
        }
    }
}
