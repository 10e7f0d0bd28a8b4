/*
 * Receives the login outcome for a payment made of two amounts. On success it starts a worker
 * thread running PaymentRequestTask with the access token, and that task reads the amounts and
 * callback back from this object. On failure it answers with code -1 and a null message, unlike
 * CancelLoginCallback, which passes its text along.
 */
package com.selvorix.pos.exporters.edr;

public class PaymentLoginCallback implements cExporterEDRAUTOMATED.ILoginCallback {
    public final cExporterEDRAUTOMATED exporter;
    public final double firstAmount;
    public final double secondAmount;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    public PaymentLoginCallback(final cExporterEDRAUTOMATED edrautomated, final double firstValue, final double secondValue, final cExporterEDRAUTOMATED.ResponseCallback responseCallback) {
        this.exporter = edrautomated;
        this.firstAmount = firstValue;
        this.secondAmount = secondValue;
        this.callback = responseCallback;
    }

    @Override
    public void onLoginResult(boolean success, String apiKey, String userName, String accessToken, String workingSession) {
        if (success) {
            Thread thread = new Thread(new PaymentRequestTask(this,accessToken));
            thread.start();
        } else {
            exporter.SendResponseCallback(callback,true,-1,false,null);
        }
    }
}
