/*
 * Runs the payment request on a worker thread after login. It stamps the exporter with a fresh
 * operation id, posts the summed amount to v2/pay and reads the application code in the reply. A
 * code of 100 carries a uuid that, after a one-second pause, is handed to the exporter's polling
 * on the main thread, with a PaymentResponseCallback receiving the outcome. Other codes become
 * localized messages sent with code -2, and a missing or non-200 HTTP response goes to
 * PaymentErrorRunnable on the main thread.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.Date;

public class PaymentRequestTask implements Runnable {
    public final PaymentLoginCallback loginCallback;
    public final String accessToken;

    public PaymentRequestTask(final PaymentLoginCallback loginCallback, final String accessToken) {
        this.loginCallback = loginCallback;
        this.accessToken = accessToken;
    }

    @Override
    public void run() {
        String lsUrl;

        // The current time in milliseconds becomes OPERATION_ID, kept on the exporter and also
        // sent as the concept, so each attempt gets its own id unless two start in the same
        // millisecond.
        Long nowMillis = new Date().getTime();
        loginCallback.exporter.OPERATION_ID = nowMillis.toString();

        lsUrl = cExporterEDRAUTOMATED.buildBaseUrl(loginCallback.exporter) + "v2/pay";
        cExporterEDRAUTOMATED.EdrAutomatedPaymentRequest paymentRequest = new cExporterEDRAUTOMATED.EdrAutomatedPaymentRequest();
        final DecimalFormat formatter = new DecimalFormat("0");
        // The amounts are summed, scaled by 100 and formatted without decimals using
        // DecimalFormat's default half-even rounding: 12.34 plus 0.5 gives 1284.
        paymentRequest.amount = formatter.format((loginCallback.firstAmount + loginCallback.secondAmount) * 100);
        paymentRequest.concept = loginCallback.exporter.OPERATION_ID;

        if (loginCallback.exporter.isLogLevelEnabled()) pMessage.AddErrorLog("AtCash",lsUrl + " with body " + new Gson().toJson(paymentRequest),null,false);
        final cHttpPaymentRequest conectCashRequest = new cHttpPaymentRequest();
        final cHttpPaymentResponse response = conectCashRequest.doRequest(lsUrl, "POST", new Gson().toJson(paymentRequest, cExporterEDRAUTOMATED.EdrAutomatedPaymentRequest.class), accessToken);

        // Only an HTTP 200 reaches the body, and the result is then decided by payError.code
        // inside the JSON, not by the HTTP status.
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            if (loginCallback.exporter.isLogLevelEnabled()) pMessage.AddErrorLog("AtCash",lsUrl + " response " + response.getResponse(),null,false);
            cExporterEDRAUTOMATED.EdrAutomatedPaymentResponse payError = new Gson().fromJson(response.getResponse(), cExporterEDRAUTOMATED.EdrAutomatedPaymentResponse.class);
            // Gson yields null for an empty body, which is reported as the generic error with code
            // -2.
            if (payError == null) {
                loginCallback.exporter.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_generic"));
                return;
            }
            final String errorCode;

            switch (payError.code) {
                case 100:
                    String  uuid = payError.data;
                    loginCallback.exporter.logExtended( "Paying ... " + payError.data);

                    if (loginCallback.exporter.isLogLevelEnabled()) pMessage.AddErrorLog("AtCash","Polling with uuid " + uuid,null,false);
                    loginCallback.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_COMPLETAR_PAGO"), cExporterPaymentSkeleton.StatusKind.Normal);

                    // The pause delays the first poll by a second; an interrupt is swallowed and
                    // only cuts the wait short.
                    try { Thread.sleep(1000); } catch (InterruptedException e) { }

                    final Handler handler2 = new Handler(Looper.getMainLooper());
                    // Polling starts on the main looper, and this task returns without answering
                    // the callback, leaving that to the PaymentResponseCallback.
                    handler2.post(() ->  waitForPaymentComplete(this,loginCallback.firstAmount,loginCallback.secondAmount,accessToken,uuid,loginCallback.callback));
                    return;
                case 401:
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_unauthorized");
                    break;
                case 404:
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_not_found");
                    break;
                case 409:
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_machine_in_use");
                    break;
                case 500:
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_internal_error");
                    break;
                case 422:
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_error_payment");
                    break;
                case 423:
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_error_data");
                    break;
                default:
                    // An unknown code keeps the generic text and appends the number, so code 503
                    // yields the generic text followed by a space and 503.
                    errorCode = cCore.INSTANCE.getMasterLanguageString("error_atcash_generic") + " " + payError.code;
            }
            // Every mapped error and the default are sent with code -2, the same code used when
            // the body does not parse.
            loginCallback.exporter.SendResponseCallback(loginCallback.callback,true,-2,false,errorCode);
        } else {
            // For a null response the log shows an empty error body.
            if (loginCallback.exporter.isLogLevelEnabled()) pMessage.AddErrorLog("AtCash",lsUrl + " error " + ((response == null)?"":response.getResponse()),null,false);
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new PaymentErrorRunnable(this,response));
        }
    }

    /**
     * Static helper called from the lambda posted to the main looper, so it runs on the main
     * thread.
     */
    private static   void waitForPaymentComplete(PaymentRequestTask thiz, double firstAmount, double secondAmount, String accessToken, String uuid, cExporterEDRAUTOMATED.ResponseCallback callback) {
        // Passes 180000, the current time, the summed amount, the token and the uuid, while the
        // new PaymentResponseCallback keeps both separate amounts and the caller's callback.
        thiz.loginCallback.exporter.waitForCommandComplete_internal(180000, new Date(), false, firstAmount + secondAmount, accessToken, uuid, false, new PaymentResponseCallback(thiz, firstAmount, secondAmount, callback));
    }
}
