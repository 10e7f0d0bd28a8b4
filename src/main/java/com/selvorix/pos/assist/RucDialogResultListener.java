/*
 * Receives the answer to the dialog that offers a customer built from a RUC lookup. On a true
 * answer it creates the customer from the response and then calls methodUnboundOkNotOverride with
 * the lookup's sender and editor, in that order. When called off the main thread, it posts
 * RucDialogAsyncRunnable so the same steps run on the main looper.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.cloud.commons.structs.cRucInformationResponse;

public class RucDialogResultListener implements inoutMessageBox.OnDialogResult {
    public final RucLookupCompletedCallback lookup;
    public final cRucInformationResponse response;

    public RucDialogResultListener(RucLookupCompletedCallback rucLookupCompletedCallback, cRucInformationResponse rucInformationResponse) {
        this.lookup = rucLookupCompletedCallback;
        this.response = rucInformationResponse;
    }

    @Override
    public void onResult(Object dialogInstance, Boolean success) {
        // Comparing the current looper with the main one tells whether the steps can run directly
        // or must be posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            if (success.booleanValue()) {
                lookup.owner.CreateCustomer(response);
                lookup.owner.methodUnboundOkNotOverride(lookup.sender, lookup.editor);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new RucDialogAsyncRunnable(this, success));
        }
    }
}
