/*
 * Asks the device to cancel a running deposit by sending a GET to the depositCancel endpoint with
 * the current user and the operation's refId. On HTTP 200 the JSON body is parsed into a
 * PayCompleteStatus, its state is logged and the payment dialog shows a cancelling status; the
 * callback is not called on this path. On a null response or any other code, DepositCancelError is
 * posted to the main looper and reports the failure through the callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class DepositCancel implements Runnable {
    public final cExporterEDRPAYCOMPLETE owner;
    public final String operationId;
    public final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public DepositCancel(cExporterEDRPAYCOMPLETE owner, String operationId,
                  cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.owner = owner;
        this.operationId = operationId;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The operationId is put into refId as given, without URL encoding.
        String url = cExporterEDRPAYCOMPLETE.getBaseUrl(owner) + "depositCancel" + "?user=" +
                psCommon.INSTANCE.getCurrentUser() + "&refId=" + operationId;

        cHttpPaymentResponse cancelObject = new cHttpPaymentRequest().doRequest(url, "GET", null);
        if (cancelObject!=null && cancelObject.getCode() == HttpURLConnection.HTTP_OK) {
            Gson gson = new Gson();
            cPayCompleteClasses.PayCompleteStatus status=gson.fromJson(cancelObject.getResponse(), cPayCompleteClasses.PayCompleteStatus.class);
            // Gson returns null for an empty body, so the state log is skipped in that case while
            // the dialog status is still updated.
            if (status!=null)
                owner.logExtendedState("Cancelling ... "+status.state);
            owner.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_PAYMENT_CANCELLING"), cExporterPaymentSkeleton.StatusKind.Normal);
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DepositCancelError(this, cancelObject));
        }
    }
}
