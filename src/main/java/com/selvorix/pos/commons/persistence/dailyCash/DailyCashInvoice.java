/*
 * Holds one daily-cash invoice entry as a mutable pair: the terminal or cashier code and the
 * receipt number. Setters only store values, with no checks or notifications.
 */
package com.selvorix.pos.commons.persistence.dailyCash;

import org.jetbrains.annotations.Nullable;

/**
 * Represents an invoice in the daily cash.
 */
public final class DailyCashInvoice {
    /**
     * Cashier's or Terminal's code
     */
    @Nullable private String terminalCode;
    /**
     * Invoice number
     */
    private int receiptNumber;

    public final int getReceiptNumber() {
        return receiptNumber;
    }

    /**
     * Null when no terminal code has been assigned, since the field has no initializer.
     */
    @Nullable
    public final String getTerminalCode() {
        return terminalCode;
    }

    public final void setReceiptNumber(int receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public final void setTerminalCode(@Nullable String terminalCode) {
        this.terminalCode = terminalCode;
    }
}
