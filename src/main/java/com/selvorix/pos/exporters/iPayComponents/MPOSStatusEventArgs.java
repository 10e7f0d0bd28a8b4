package com.selvorix.pos.exporters.iPayComponents;

/**
 * Holds a terminal status and the session ID it refers to. Until they are set, status is -1 and
 * the session ID is the empty string.
 */
public class MPOSStatusEventArgs {

    /** Transaction status. */
    public int status = -1;

    /** Transaction public code. */
    public String transactionSessionID = "";

    /**
     * Initializes a new instance of the MPOSStatusEventArgs class. This class represents the status received
     * from the terminal.
     */
    public MPOSStatusEventArgs() {
    }

    /**
     * Initializes a new instance of the MPOSStatusEventArgs class. This class represents
     * the status received from the terminal.
     *
     * @param newStatus New Status.
     * @param newTransactionSessionID
     */
    public MPOSStatusEventArgs(int newStatus, String newTransactionSessionID) {
        this.status = newStatus;
        // Stored as given. A null session ID replaces the empty default.
        this.transactionSessionID = newTransactionSessionID;
    }

    /**
     * Initializes a new instance of the MPOSStatusEventArgs class. This class represents
     * the status received from the terminal.
     *
     * @param newStatus New Status.
     */
    public MPOSStatusEventArgs(int newStatus) {
        // Leaves transactionSessionID as the empty string, not null.
        this.status = newStatus;
    }

    /**
     * Gets the status.
     *
     * @return the status.
     */
    public int getmStatus() {
        return status;
    }

    /**
     * Gets the transaction public code.
     *
     * @return the transaction public code.
     */
    public String getmTransactionSessionID() {
        return transactionSessionID;
    }

    /**
     * Sets the status as the given value.
     *
     * @param status
     *            will be the new status.
     */
    public void setmStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the transaction public code.
     *
     * @param trn
     *            will be the new transaction public code.
     */
    public void setmTransactionSessionID(String trn) {
        this.transactionSessionID = trn;
    }
}
