/*
 * The two actions a PrConfiguration can ask for: a status query or a ticket print.
 */
package com.fenreren.api.pr_api_base.model;

public enum PrAction {
    GET_PRINTER_STATUS,
    PRINT_TICKET
}
