package com.selvorix.pos.exporters.iPayComponents;

/**
 * Carries a transaction's status, session ID and receipt, plus whether a complete call must
 * follow. Defaults are status 0, a null session ID and receipt, and completion required.
 */
public class MPOSTransactionEventArgs {

	/** Transaction status. */
	public int status = 0;

	/** Transaction public code. */
	public String transactionSessionID = null;

	/** Transaction receipt. */
	public Receipt receipt = null;

	/**
	 * Specifies if the system requires a complete method after the
	 * transaction has ended.
	 */
	public boolean completeMethodRequired = true;

	/**
	 * Initializes a new instance of the MPOSTransactionEventArgs class. This class
	 * represents a transaction in the terminal.
	 */
	public MPOSTransactionEventArgs() {
	}

	/**
	 * Initializes a new instance of the MPOSTransactionEventArgs class. This class
	 * represents a transaction in the terminal.
	 *
	 * @param newStatus
	 *            New Status.
	 * @param newTransactionSessionID
	 */
	public MPOSTransactionEventArgs(int newStatus, String newTransactionSessionID) {
		this.status = newStatus;
		this.transactionSessionID = newTransactionSessionID;
	}

	/**
	 * Initializes a new instance of the MPOSTransactionEventArgs class. This class
	 * represents a transaction in the terminal.
	 *
	 * @param newStatus
	 *            New Status.
	 */
	public MPOSTransactionEventArgs(int newStatus) {
		// Leaves transactionSessionID null here, unlike MPOSStatusEventArgs, which defaults to the
		// empty string.
		this.status = newStatus;
	}

	/** Gets the transaction receipt. */
	public Receipt getmReceipt() {
		return receipt;
	}

	/** Gets the transaction status. */
	public int getmStatus() {
		return status;
	}

	/** Gets the transaction public code. */
	public String getmTransactionSessionID() {
		return transactionSessionID;
	}

	/**
	 * Gets if the system requires a complete method after the
	 * transaction has ended.
	 */
	public boolean ismCompleteMethodRequired() {
		// Defaults to true, so a complete step is expected unless this is set to false.
		return completeMethodRequired;
	}

	/** Sets if the system requires a complete method. */
	public void setmCompleteMethodRequired(boolean completeMethodRequired) {
		this.completeMethodRequired = completeMethodRequired;
	}

	/** Sets the transaction receipt. */
	public void setmReceipt(Receipt receipt) {
		this.receipt = receipt;
	}

	/** Sets the transaction status. */
	public void setmStatus(int status) {
		this.status = status;
	}

	/** Sets the transaction public code. */
	public void setmTransactionSessionID(String trn) {
		this.transactionSessionID = trn;
	}
}
