package com.selvorix.pos.exporters.edr;

/**
 * Login callback for opening a refill; after a successful login it starts the refill request on a
 * new thread with the returned token.
 */
public class FillingLoginCallback implements cExporterEDRAUTOMATED.ILoginCallback {
            public final cExporterEDRAUTOMATED edr;
            public final cExporterEDRAUTOMATED.ResponseCallback callback;

            public FillingLoginCallback(cExporterEDRAUTOMATED edr, cExporterEDRAUTOMATED.ResponseCallback callback) {
                this.edr = edr;
                this.callback = callback;
            }

            @Override
            public void onLoginResult(boolean success, String errorMessage, final String errorCode, final String token, String resultCode) {
                if (success) {
                    Thread thread = new Thread(new FillingRunnable(this, token));
                    thread.start();
                } else {
                    // A failed login hands its message in the last argument; it is reported with
                    // code -1 and no request is sent.
                    edr.SendResponseCallback(callback, true, -1, false, resultCode);
                }
            }
        }
