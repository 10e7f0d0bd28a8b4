// Stand-in for the Ingenico LAR payment API constants (com.alnolix.larpaymentapi, partly present here): only the members the code calls.
package com.alnolix.larpaymentapi.transaction.constants;

/** The kind of a transaction sent to the payment module (serialised by name). */
public enum TransactionTypes {
    SALE, VOID, REFUND
}
