/*
 * Response carrying the printer status as a raw int, set once in the constructor and read-only
 * afterwards.
 */
package com.fenreren.api.pr_api_base.model;

import com.fenreren.api.integration.Response;

public class PrResponse implements Response {
    private int printerStatus;

    public PrResponse(int printerStatus) {
        this.printerStatus = printerStatus;
    }

    public int getPrinterStatus() {
        return printerStatus;
    }
}
