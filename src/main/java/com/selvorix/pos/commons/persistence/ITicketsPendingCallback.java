/*
 * Callback interface with three no-argument methods that every implementer must provide.
 */
package com.selvorix.pos.commons.persistence;

public interface ITicketsPendingCallback {
    public void onServerFailure();
    public void onTicketsPendingFullUpdated();
    public void onTicketsPendingUpdated();
}
