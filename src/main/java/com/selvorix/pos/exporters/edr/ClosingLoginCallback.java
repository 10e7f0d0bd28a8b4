package com.selvorix.pos.exporters.edr;

/**
 * Login callback for closing a refill; after a successful login it runs the close request on a
 * new thread.
 */
public class ClosingLoginCallback implements cExporterEDRAUTOMATED.ILoginCallback {
            public final cExporterEDRAUTOMATED edr;
            public final cExporterEDRAUTOMATED.ResponseCallback callback;

            public ClosingLoginCallback(cExporterEDRAUTOMATED edr, cExporterEDRAUTOMATED.ResponseCallback callback) {
                this.edr = edr;
                this.callback = callback;
            }

            @Override
            public void onLoginResult(boolean success, String errorMessage, final String errorCode, final String token, String resultCode) {
                if (success) {
                    Thread thread = new Thread(new ClosingRunnable(this, token));
                    thread.start();
                } else {
                    // A failed login hands its message in the last argument; it is reported with
                    // code -1 and no request is sent.
                    edr.SendResponseCallback(callback, true, -1, false, resultCode);
                }
            }
        }
