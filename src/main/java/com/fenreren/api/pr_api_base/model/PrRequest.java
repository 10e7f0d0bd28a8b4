/*
 * Request wrapping the Ticket to print; the ticket is set once at construction and has no setter.
 */
package com.fenreren.api.pr_api_base.model;

import com.fenreren.api.integration.Request;

public class PrRequest implements Request {
    private Ticket ticket;

    public PrRequest(Ticket ticket) {
        this.ticket = ticket;
    }

    public Ticket getTicket() {
        return ticket;
    }
}
