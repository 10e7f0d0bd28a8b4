package com.selvorix.pos.exporters.edr;

/**
 * Login callback that starts the pay-out once a token is available; a failed login is reported
 * with code -1 and its message, and no pay-out is started.
 */
public class PayOutAfterLogin implements cExporterEDRAUTOMATED.ILoginCallback {
    public final cExporterEDRAUTOMATED exporter;
    public final double amount;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    public PayOutAfterLogin(cExporterEDRAUTOMATED exporter, double amount, cExporterEDRAUTOMATED.ResponseCallback callback) {
        this.exporter = exporter;
        this.amount = amount;
        this.callback = callback;
    }
    @Override
    public void onLoginResult(boolean conn, String status, String responseStr, String token, String sn) {
        // Runs the HTTP request off the calling thread so the network call does not block it.
        if (conn) new Thread(new PayOutTask(this, token)).start();
        else exporter.SendResponseCallback(callback, true, -1, false, sn);
    }
}
