/*
 * Opens a refill on the automated cash machine with the token that FillingLoginCallback received,
 * running on the thread that callback starts. When the service accepts the request, it sets the
 * fill dialog to an in-progress text and pauses. It then posts waitForCommandComplete_internal to
 * the main thread with a FillingResponseCallback, which delivers the final amounts to the caller.
 * Every rejection or failure before that point is reported straight away through the exporter's
 * SendResponseCallback.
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

                public class FillingRunnable implements Runnable {
                    public final FillingLoginCallback loginCallback;
                    public final String token;

                    public FillingRunnable(FillingLoginCallback loginCallback, String token) {
                        this.loginCallback = loginCallback;
                        this.token = token;
                    }

                    @Override
                    public void run() {
                        // The open call is a GET to v2/charging with value=open, the counterpart
                        // of the close request.
                        final String uri = cExporterEDRAUTOMATED.buildBaseUrl(loginCallback.edr) + "v2/charging?value=open";
                        // The request blocks this worker thread; only an HTTP 200 body is parsed,
                        // and a null response or any other status is reported with -1.
                        final cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(uri, "GET", null, token);
                        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                            Gson gson = new Gson();
                            final cExporterEDRAUTOMATED.EdrAutomatedFillingResponse fillingResponse = gson.fromJson(response.getResponse(),
                                    cExporterEDRAUTOMATED.EdrAutomatedFillingResponse.class);
                            // Gson yields null for an empty body; that case is reported with -2
                            // and the generic text, whereas ClosingRunnable uses -1 and the refill
                            // error text for the same case.
                            if (fillingResponse == null) {
                                loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -2, false, cCore.INSTANCE.getMasterLanguageString("error_atcash_generic"));
                                return;
                            }
                            // Code 100 is the only one that starts the wait; the listed codes each
                            // map to a message key with -2, and any other code gets the generic
                            // text with the number appended, e.g. the generic text followed by "
                            // 502".
                            switch (fillingResponse.code) {
                                case 100:
                                    // data is held in a final local because the posted lambda
                                    // hands it to waitForCommandComplete_internal, and a lambda
                                    // can capture only effectively final locals.
                                    final String data = fillingResponse.data;
                                    loginCallback.edr.logExtended("Filling ... " + fillingResponse.data);
                                    loginCallback.edr.setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_SURE_REFILL_IN_PROGRESS"), cExporterPaymentSkeleton.StatusKind.Normal);

                                    try {
                                        // One second passes before the first status check; an
                                        // interrupt just ends the pause early.
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                    }  // short pause before polling the command status

                                    // Posting to the main looper runs the wait on the main thread
                                    // and lets this thread finish. The first argument is 10 *
                                    // 60000 = 600000, twice the emptying flow's value, and the
                                    // seventh argument is true where the emptying flow passes
                                    // false.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    final String callToken = token;
                                    final cExporterEDRAUTOMATED.ResponseCallback callback = loginCallback.callback;
                                    handler.post(() -> loginCallback.edr.waitForCommandComplete_internal(10 * 60000D, new Date(), false, 0D, callToken, data, true, new FillingResponseCallback(this, callback)));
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
                                        + " " + fillingResponse.code);
                                    break;
                            }
                        } else { // error
                            // The refill error text goes out with -1, followed on a new line by
                            // the raw body when there was a response.
                            String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFILLING");
                            if (response!=null)
                                errorMessage+= "\n"+response.getResponse();
                            loginCallback.edr.SendResponseCallback(loginCallback.callback,true, -1,false,errorMessage);
                        }
                    }
                }
