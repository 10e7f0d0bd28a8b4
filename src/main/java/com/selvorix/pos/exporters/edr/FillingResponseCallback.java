/*
 * Receives the outcome of waiting for a refill command and turns it into the result that the
 * refill caller gets, through the exporter reached via FillingRunnable's login callback. On
 * success it builds an EdrAutomatedData from the operation status; otherwise it sends the refill
 * error text with -2.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class FillingResponseCallback implements cExporterEDRAUTOMATED.ResponseCallback {
                        public final FillingRunnable runnable;
                        public final cExporterEDRAUTOMATED.ResponseCallback callback;

                        public FillingResponseCallback(FillingRunnable runnable, cExporterEDRAUTOMATED.ResponseCallback callback) {
                            this.runnable = runnable;
                            this.callback = callback;
                        }

                        @Override
                        public void onResult(int errorCode, boolean commandSucceeded, Object extraData) {
                            // On success extraData must be an EdrAutomatedOperationStatusResponse,
                            // since it is cast and its nested cashStatus.operationStatus is read
                            // without checks.
                            if (commandSucceeded) {
                                cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse operationStatusResponse = (cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse) extraData;
                                cExporterEDRAUTOMATED.EdrAutomatedData data = new cExporterEDRAUTOMATED.EdrAutomatedData();
                                data.operationResult = "success";
                                data.referenceId = operationStatusResponse.cashStatus.operationStatus.operationId;
                                // A refill has no requested amount, so it is set to zero.
                                data.amountRequested = 0d;
                                // Both totals are divided by 100 and then made positive, so a
                                // totalOutput of -1250 becomes 12.5.
                                data.amountEntered = operationStatusResponse.cashStatus.operationStatus.totalInput / 100d;
                                data.amountReturned = operationStatusResponse.cashStatus.operationStatus.totalOutput / 100d;
                                data.amountEntered = Math.abs(data.amountEntered);
                                data.amountReturned = Math.abs(data.amountReturned);
                                runnable.loginCallback.edr.SendResponseCallback(callback, true, 0, true, data);
                            } else {
                                String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REFILLING");
                                // Only a String extraData is appended, on a new line, to the error
                                // text.
                                if (extraData instanceof String)
                                    errorMessage += "\n" + extraData;
                                runnable.loginCallback.edr.SendResponseCallback(callback, true, -2, false, errorMessage);
                            }
                        }
                    }
