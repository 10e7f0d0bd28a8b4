// Stand-in for the Ingenico LAR payment API constants (com.alnolix.larpaymentapi, partly present here): only the members the code calls.
package com.alnolix.larpaymentapi.transaction.constants;

/** Which cards a transaction accepts. */
public enum CardTypes {
    ALL_CARD_TYPES, CREDIT, DEBIT
}
