/*
 * Printer worker contract: print a ticket or read printer status, with results delivered through
 * the callback.
 */
package com.fenreren.api.pr_api_base.worker;

import com.fenreren.api.pr_api_base.model.PrResponse;
import com.fenreren.api.pr_api_base.model.Ticket;

import com.fenreren.api.integration.Callback;

public interface PrWorker {

    void printTicket(Ticket ticket, Callback<PrResponse> callback);

    void getPrinterStatus(Callback<PrResponse> callback);


}
