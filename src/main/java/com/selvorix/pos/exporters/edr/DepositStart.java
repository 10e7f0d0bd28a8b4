/*
 * Starts a cash deposit for the base amount plus the extra amount. It generates an operation id,
 * sends a GET to the depositStart endpoint and, on HTTP 200, logs the reported state, sets the
 * waiting status and posts waitForCompletion to the main looper. Any other outcome is logged when
 * logging is on and reported by posting PaymentFailureRunnable with the raw response, which may be
 * null. The request itself runs on whichever thread calls run.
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
import java.text.DecimalFormat;
import java.util.Date;

public class DepositStart implements Runnable {
    public final cExporterEDRPAYCOMPLETE owner;
    public final double baseAmount;
    public final double extraAmount;
    public final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public DepositStart(cExporterEDRPAYCOMPLETE owner, double baseAmount, double extraAmount,
                 cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.owner = owner;
        this.baseAmount = baseAmount;
        this.extraAmount = extraAmount;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The current time in epoch milliseconds, as a decimal string, serves as the refId and is
        // also stored on the owner in OPERATION_ID.
        String operationId = String.valueOf(new Date().getTime());
        owner.OPERATION_ID = operationId;
        String url = cExporterEDRPAYCOMPLETE.getBaseUrl(owner) + "depositStart" + "?user=" +
                psCommon.INSTANCE.getCurrentUser() + "&refId=" + operationId + "&amount=EUR:";
        double totalAmount = baseAmount + extraAmount;
        DecimalFormat df = new DecimalFormat("0.00");
        // The amount is sent in cents. For 10.00 + 2.50 the total 12.5 formats as 12.50 (or 12,50
        // in comma locales), and stripping both separators leaves 1250, giving amount=EUR:1250.
        String formattedAmount = df.format(totalAmount).replace(".", "").replace(",", "");
        url = String.format(url + formattedAmount);

        if (owner.isLogLevelEnabled())
            com.selvorix.base.common.pMessage.AddErrorLog("PayComplete", url, null, false);
        cHttpPaymentResponse currentHttpResult = new cHttpPaymentRequest().doRequest(url, "GET", null);
        // A null result and any status other than 200 both take the failure branch.
        if (currentHttpResult!=null && currentHttpResult.getCode() == HttpURLConnection.HTTP_OK) {
            Gson gson = new Gson();
            cPayCompleteClasses.PayCompleteStatus status=gson.fromJson(currentHttpResult.getResponse(), cPayCompleteClasses.PayCompleteStatus.class);
            if (status != null) {
                owner.logExtendedState("Paying ... " + status.state);
            }
            owner.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_PAGO"),
                    cExporterPaymentSkeleton.StatusKind.Normal);

            if (owner.isLogLevelEnabled())
                com.selvorix.base.common.pMessage.AddErrorLog("PayComplete",
                        currentHttpResult.getResponse(), null, false);
            // Esperar a que se complete el pago
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(() -> waitForCompletion(operationId, baseAmount, extraAmount, callback));
        } else {
            if (owner.isLogLevelEnabled())
                com.selvorix.base.common.pMessage.AddErrorLog("PayComplete",
                        currentHttpResult != null ? "Response error: " + currentHttpResult.getResponse() : "Response error",
                        null, false);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PaymentFailureRunnable(this, currentHttpResult));
        }
    }

    /**
     * Runs on the main looper. Base and extra are summed for the wait, while PaymentResultCallback
     * receives them separately; the wait limit is 180000 and starts from the current time.
     */
    private void waitForCompletion(String operationId, double baseAmount, double extraAmount,
                                   cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        owner.waitForCommandComplete_internal(180000, new Date(), operationId, false,
                baseAmount+extraAmount, new PaymentResultCallback(this, baseAmount, extraAmount, callback));
    }
}
