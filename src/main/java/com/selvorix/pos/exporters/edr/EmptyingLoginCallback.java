package com.selvorix.pos.exporters.edr;

/**
 * Login callback for the emptying flow; the empty flag picks between a full empty and a cash
 * collection, and the callback receives the final result, or the login's error when it fails.
 */
public class EmptyingLoginCallback implements cExporterEDRAUTOMATED.ILoginCallback {
            public final cExporterEDRAUTOMATED edr;
            public final boolean empty;
            public final cExporterEDRAUTOMATED.ResponseCallback callback;

            public EmptyingLoginCallback(cExporterEDRAUTOMATED edr, boolean empty, cExporterEDRAUTOMATED.ResponseCallback callback) {
                this.edr = edr;
                this.empty = empty;
                this.callback = callback;
            }

            @Override
            public void onLoginResult(boolean success, String errorMessage, final String errorCode, final String token, String resultCode) {
                if (success) {
                    Thread thread = new Thread(new EmptyingRunnable(this, token));
                    thread.start();
                } else {
                    // A failed login hands its message in the last argument; it is reported with
                    // code -1 and no emptying is started.
                    edr.SendResponseCallback(callback, true, -1, false, resultCode);
                }
            }
        }
