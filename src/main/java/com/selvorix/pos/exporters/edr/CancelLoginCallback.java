package com.selvorix.pos.exporters.edr;

/**
 * Login result handler for cancelling; it carries the exporter and the caller's callback.
 */
public class CancelLoginCallback implements cExporterEDRAUTOMATED.ILoginCallback {
    public final cExporterEDRAUTOMATED exporter;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    public CancelLoginCallback(final cExporterEDRAUTOMATED edrautomated, final cExporterEDRAUTOMATED.ResponseCallback responseCallback) {
        this.exporter = edrautomated;
        this.callback = responseCallback;
    }

    @Override
    public void onLoginResult(boolean success, String apiKey, String userName, String accessToken, String workingSession) {
        // The workingSession value becomes the message returned on success; a failed login hands its
        // message there too, and it is reported with code -1 and no cancel is sent.
        if (success) {
            Thread thread = new Thread(new CancelRequestTask(this,accessToken,workingSession));
            thread.start();
        } else {
            exporter.SendResponseCallback(callback, true, -1, false, workingSession);
        }
    }
}
