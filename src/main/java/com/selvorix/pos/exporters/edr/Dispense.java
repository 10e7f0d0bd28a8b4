/*
 * Asks the device to pay out an amount by sending a GET to the dispense endpoint under a fresh
 * timestamp refId, which is also stored in the owner's OPERATION_ID. On HTTP 200 it logs the
 * reported state, shows the waiting status and posts waitForCompletion to the main looper, which
 * waits through the exporter with a DispenseResultCallback. Otherwise it posts DispenseError with
 * the response, which may be null. Unlike DepositStart, it writes no request or response log.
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

public class Dispense implements Runnable {
    public final cExporterEDRPAYCOMPLETE owner;
    public final double amount;
    public final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public Dispense(cExporterEDRPAYCOMPLETE owner, double amount, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.owner = owner;
        this.amount = amount;
        this.callback = callback;
    }

    @Override
    public void run() {
        String operationId = String.valueOf(new Date().getTime());
        owner.OPERATION_ID = operationId;
        String url = cExporterEDRPAYCOMPLETE.getBaseUrl(owner) + "dispense" + "?user=" +
                psCommon.INSTANCE.getCurrentUser() + "&refId=" + operationId + "&amount=EUR:";
        DecimalFormat df = new DecimalFormat("0.00");
        // Uses the same cents encoding as deposits: 7.5 formats as 7.50 and is sent as 750.
        String formattedAmount = df.format(amount).replace(".", "").replace(",", "");
        url = String.format(url + formattedAmount);

        cHttpPaymentResponse currentHttpResult = new cHttpPaymentRequest().doRequest(url, "GET", null);
        if (currentHttpResult!=null && currentHttpResult.getCode() == HttpURLConnection.HTTP_OK) {
            Gson gson = new Gson();
            cPayCompleteClasses.PayCompleteStatus status = gson.fromJson(currentHttpResult.getResponse(), cPayCompleteClasses.PayCompleteStatus.class);
            if (status!=null){
                owner.logExtendedState("Voiding ... "+status.state);
            }
            owner.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_PAGO"), cExporterPaymentSkeleton.StatusKind.Normal);
            Handler handler = new Handler(Looper.getMainLooper());
            // The wait is posted rather than called directly, so it starts on the main looper.
            handler.post(() -> waitForCompletion(operationId, amount, callback));
        } else {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new DispenseError(this, currentHttpResult));
        }
    }

    /* Wait for command complete with operationId */
    private void waitForCompletion(String operationId, double amount, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        // Uses a 60000 limit, a third of the deposit wait, counted from the current time.
        // DispenseResultCallback turns the outcome into EdrPayCompleteData.
        owner.waitForCommandComplete_internal(60000, new Date(), operationId, false, amount,
                new DispenseResultCallback(this, amount, callback));
    }
}
