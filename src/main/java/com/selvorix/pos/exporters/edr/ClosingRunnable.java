/*
 * Sends the request that closes a refill on the automated cash machine, using the token that a
 * successful login handed to ClosingLoginCallback. It runs on the thread that ClosingLoginCallback
 * starts, so the HTTP call here blocks only that worker thread. The base URL comes from
 * buildBaseUrl on the shared cExporterEDRAUTOMATED. Errors go back through that exporter's
 * SendResponseCallback with the callback the login callback holds, while an accepted close only
 * updates the fill dialog.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

                public class ClosingRunnable implements Runnable {
                    public final ClosingLoginCallback loginCallback;
                    public final String token;

                    public ClosingRunnable(ClosingLoginCallback loginCallback, String token) {
                        this.loginCallback = loginCallback;
                        this.token = token;
                    }

                    @Override
                    public void run() {
                        // The close call is a GET to v2/charging with value=close; the refill flow
                        // uses the same path with value=open, so the two requests differ only in
                        // that query value.
                        final String uri = cExporterEDRAUTOMATED.buildBaseUrl(loginCallback.edr) + "v2/charging?value=close";
                        // A null response and any HTTP status other than 200 both fall to the else
                        // branch, which reports -1; only a 200 body is parsed.
                        final cHttpPaymentResponse response = new cHttpPaymentRequest().doRequest(uri, "GET", null, token);
                        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
                            Gson gson = new Gson();
                            final cExporterEDRAUTOMATED.EdrAutomatedFillingResponse fillingResponse = gson.fromJson(response.getResponse(),
                                    cExporterEDRAUTOMATED.EdrAutomatedFillingResponse.class);
                            // Gson gives null for an empty body, so this guard keeps the switch
                            // from reading a null object; this case is reported with -1 and the
                            // refill error text, the same as a transport failure.
                            if (fillingResponse == null) {
                                loginCallback.edr.SendResponseCallback(loginCallback.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFILLING"));
                                return;
                            }
                            // The service's own code in the body decides the outcome, separately
                            // from the HTTP status: 100 is the only value that proceeds, the
                            // listed codes map to their own message keys with -2, and any other
                            // code gets the generic text with the number appended, e.g. code 418
                            // gives the generic message followed by " 418".
                            switch (fillingResponse.code) {
                                case 100:
                                    // On 100 the data field is only logged and the fill dialog is
                                    // set to its completing text; no response callback is sent
                                    // from this branch.
                                    loginCallback.edr.logExtended("Closing filling ... " + fillingResponse.data);
                                    loginCallback.edr.setFillDialogStatus(cCore.INSTANCE.getMasterLanguageString("EDR_FILL_COMPLETING"), cExporterPaymentSkeleton.StatusKind.Normal);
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
                            // The refill error text is reused here, and when a response exists its
                            // raw body is added on a new line so the server's reason reaches the
                            // caller.
                            String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFILLING");
                            if (response!=null)
                                errorMessage+= "\n"+response.getResponse();
                            loginCallback.edr.SendResponseCallback(loginCallback.callback,true, -1,false,errorMessage);
                        }
                    }
                }
