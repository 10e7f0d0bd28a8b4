/*
 * Listener for the local database update: marks the owner's operation successful only when the
 * result is syOK and clears the pending flag either way, without notifying any lock.
 */
package com.selvorix.pos.assist;

import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCustomers;

public class UpdateResultListener implements cDBCustomers.cCommUpdate.OnUpdateListener {

    public final CustomerCardBeforePost parent;

    public UpdateResultListener(CustomerCardBeforePost parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(syClientes.syResult result) {
        this.parent.parent.operationSucceeded = (result == syClientes.syResult.syOK);
        this.parent.parent.operationPending = false;
    }
}
