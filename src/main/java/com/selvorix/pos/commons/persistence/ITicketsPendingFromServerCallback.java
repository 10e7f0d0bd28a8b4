/*
 * Single-method callback that receives a boolean completion result.
 */
package com.selvorix.pos.commons.persistence;

public interface ITicketsPendingFromServerCallback {
    public void completed(boolean exitok);
}
