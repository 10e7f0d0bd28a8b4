/*
 * Performs the emptying or cash-collection request on the automated cash machine once
 * EmptyingLoginCallback has a token, running on the thread that callback starts. The empty flag
 * picks the endpoint and also what happens after the service accepts the request. A full empty
 * hands off to waitForCommandComplete_internal on the main thread with EmptyingResultCallback as
 * the receiver, while a collection reports success at once. Rejections, unreadable bodies and
 * transport failures are reported through the exporter's SendResponseCallback with the caller's
 * callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Date;

                public class EmptyingRunnable implements Runnable {
                    public final EmptyingLoginCallback loginCallback;
                    public final String token;

                    public EmptyingRunnable(EmptyingLoginCallback loginCallback, String token) {
                        this.loginCallback = loginCallback;
                        this.token = token;
                    }

                    @Override
                    public void run() {
                        // Both endpoints share the base URL from buildBaseUrl; only the last path
                        // part differs, v2/empty when empty is true and v2/collectCash otherwise.
                        String uri = loginCallback.empty
                            ? cExporterEDRAUTOMATED.buildBaseUrl(loginCallback.edr) + "v2/empty"
                            : cExporterEDRAUTOMATED.buildBaseUrl(loginCallback.edr) + "v2/collectCash";

                        // The GET blocks this worker thread and carries the login token; a null
                        // response or a non-200 status goes to the else branch and is reported
                        // with -1.
                        final cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(uri, "GET", null, token);
                        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                            Gson gson = new Gson();
                            final cExporterEDRAUTOMATED.EdrAutomatedEmptyingResponse emptyingResponse = gson.fromJson(response.getResponse(),
                                    cExporterEDRAUTOMATED.EdrAutomatedEmptyingResponse.class);
                            // An empty body makes Gson return null; that case is reported with -2
                            // and the plain generic text, with no code appended.
                            if (emptyingResponse == null) {
                                loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_generic"));
                                return;
                            }

                            // Only code 100 moves on; the listed error codes map to their own
                            // message keys with -2, and any other code gets the generic text plus
                            // the number, e.g. the generic text followed by " 503".
                            switch (emptyingResponse.code) {
                                case 100:
                                    // The data string is held in a final local because the posted
                                    // lambda passes it on to waitForCommandComplete_internal, and
                                    // a lambda can capture only effectively final locals.
                                    final String data = emptyingResponse.data;
                                    loginCallback.edr.logExtended("Emptying ... " + emptyingResponse.data);
                                    loginCallback.edr.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_ESPERANDO_VACIADO"), cExporterPaymentSkeleton.StatusKind.Normal);
                                    if (loginCallback.empty) { // lo hacemos sólo si es un vaciado
                                        try {
                                            // The one-second pause delays the first status check;
                                            // an interrupt only cuts it short and the flow goes
                                            // on.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                        }  // short pause before polling the command status

                                        // A Handler on the main looper runs the wait on the main
                                        // thread, so this worker thread ends right after posting.
                                        // The first argument is 5 * 60000 = 300000, half the
                                        // 600000 that the refill flow passes, and the seventh
                                        // argument is false where the refill flow passes true.
                                        Handler handler = new Handler(Looper.getMainLooper());
                                        final String callToken = token;
                                        final cExporterEDRAUTOMATED.ResponseCallback callback = loginCallback.callback;
                                        handler.post(() -> loginCallback.edr.waitForCommandComplete_internal(5 * 60000D, new Date(), false, 0D, callToken, data, false, new EmptyingResultCallback(this, callback)));
                                    } else {
                                        // A cash collection skips the wait and reports success
                                        // with code 0 and null extra data as soon as the service
                                        // accepts it.
                                        loginCallback.edr.SendResponseCallback(loginCallback.callback, true, 0, true, null);
                                    }
                                    break;

                                case 401: // Unauthorized
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_unauthorized"));
                                    break;

                                case 404: // Not found
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_not_found"));
                                    break;

                                case 409: // Machine in use
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_machine_in_use"));
                                    break;

                                case 500: // Internal error
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_internal_error"));
                                    break;

                                case 422: // Payment request error
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_error_payment"));
                                    break;

                                case 423: // Request data error
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_error_data"));
                                    break;

                                default:
                                    loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_generic")
                                        + " " + emptyingResponse.code);
                                            break;
                                    }
                        } else { // error
                            // The emptying error text is sent with -1, with the raw response body
                            // added on a new line when a response exists.
                            String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_EMPTYING");
                            if (response != null)
                                errorMessage += "\n" + response.getResponse();
                            loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -1, false, errorMessage);
                        }
                    }
                }
