/*
 * Reports a failed payment request to the caller. It takes the payment error text, adds the raw
 * response body on a new line when a response exists, and sends the result with -1 through the
 * exporter and callback held by the task's login callback. A null response sends the text alone.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;

            public class PaymentErrorRunnable implements Runnable {
                public final PaymentRequestTask requestTask;
                public final cHttpPaymentResponse response;

                public PaymentErrorRunnable(PaymentRequestTask requestTask, cHttpPaymentResponse response) {
                    this.requestTask = requestTask;
                    this.response = response;
                }

                @Override
                public void run() {
                    String errorMessage = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
                    if (response!=null)
                        errorMessage+= "\n"+response.getResponse();
                    requestTask.loginCallback.exporter.SendResponseCallback(requestTask.loginCallback.callback,true, -1,false,errorMessage);
                }
            }
