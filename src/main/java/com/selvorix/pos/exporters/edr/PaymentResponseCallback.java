/*
 * Turns the result of waiting for a payment command into the answer that the payment caller
 * receives, through the exporter reached via the request task's login callback. A finished command
 * is judged paid or cancelled from the amounts the machine reports, and a failed one is sent with
 * the payment error text. When the exporter's log level is enabled, each outcome is also written
 * to the error log under the AtCash tag.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;

public class PaymentResponseCallback implements cExporterEDRAUTOMATED.ResponseCallback {
                        public final PaymentRequestTask requestTask;
                        /**
                         * The two amount parts are used only to compute amountRequested, as their
                         * sum.
                         */
                        public final double amountPart1;
                        public final double amountPart2;
                        public final cExporterEDRAUTOMATED.ResponseCallback callback;

                        public PaymentResponseCallback(PaymentRequestTask requestTask, double amountPart1, double amountPart2, cExporterEDRAUTOMATED.ResponseCallback callback) {
                            this.requestTask = requestTask;
                            this.amountPart1 = amountPart1;
                            this.amountPart2 = amountPart2;
                            this.callback = callback;
                        }

                        @Override
                        public void onResult(int errorCode, boolean commandSucceeded, Object extraData) {
                            if (commandSucceeded) {
                                if (requestTask.loginCallback.exporter.isLogLevelEnabled()) {
                                    // extraData is serialized with Gson for the log, and only the
                                    // prefix is logged when it is null.
                                    pMessage.AddErrorLog("AtCash", extraData != null ? "PaymentCompleted: " + new Gson().toJson(extraData) : "PaymentCompleted: ", null,false);
                                }
                                // On success extraData is cast without a type check, and its
                                // nested operation status is read directly.
                                cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse operationStatusResponse = (cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse) extraData;
                                cExporterEDRAUTOMATED.EdrAutomatedData data = new cExporterEDRAUTOMATED.EdrAutomatedData();
                                data.operationResult = "success";
                                data.referenceId = operationStatusResponse.cashStatus.operationStatus.operationId;

                                // For example, parts of 15.0 and 5.0 give a requested amount of
                                // 20.0.
                                data.amountRequested = amountPart1 + amountPart2;
                                // Both totals are divided by 100 and made positive, so a
                                // totalInput of 2000 gives 20.0.
                                data.amountEntered = operationStatusResponse.cashStatus.operationStatus.totalInput / 100d;
                                data.amountReturned = operationStatusResponse.cashStatus.operationStatus.totalOutput / 100d;
                                data.amountEntered = Math.abs(data.amountEntered);
                                data.amountReturned = Math.abs(data.amountReturned);

                                // A payment counts only when money went in and not all of it came
                                // back: 20.0 entered with 7.5 returned is paid, while 10.0 entered
                                // with 10.0 returned, or nothing entered, is reported with -2 and
                                // the user-cancelled text.
                                if ((data.amountEntered > 0d) && (data.amountEntered != data.amountReturned)) { // pagado
                                    requestTask.loginCallback.exporter.SendResponseCallback(callback, true, 0, true, data);
                                } else { // cancelado
                                    requestTask.loginCallback.exporter.SendResponseCallback(callback, true,-2,false, cCore.INSTANCE.getMasterLanguageString("EDR_USER_CANCELLED"));
                                }
                            } else {
                                if (requestTask.loginCallback.exporter.isLogLevelEnabled()) {
                                    pMessage.AddErrorLog("AtCash", extraData instanceof String ? "PaymentCompleted: " + extraData : "PaymentCompleted: ", null,false);
                                }
                                String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
                                if (extraData instanceof String)
                                    errorMessage += "\n" + extraData;
                                // An errorCode of -100 from the wait is passed on as -3, and any
                                // other failure code becomes -2.
                                if (errorCode == -100)
                                    requestTask.loginCallback.exporter.SendResponseCallback(callback, true, -3, false,errorMessage);
                                else
                                    requestTask.loginCallback.exporter.SendResponseCallback(callback, true, -2, false, errorMessage);
                            }
                        }
                    }
