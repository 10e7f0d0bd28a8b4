/*
 * Listener for the local database insert: records success only when the result is syOK, stores the
 * returned id as the assigned code and clears the pending flag.
 */
package com.selvorix.pos.assist;

import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCustomers;

public class InsertResultListener implements cDBCustomers.cCommInsert.OnInsertListener {

    public final CustomerCardBeforePost parent;

    public InsertResultListener(CustomerCardBeforePost parent) {
        this.parent = parent;
    }

    @Override
    public void onResult(syClientes.syResult result, String id) {
        this.parent.parent.operationSucceeded = (result == syClientes.syResult.syOK);
        // The id is stored whatever the result, so assignedCode can end up holding null.
        this.parent.parent.assignedCode = id;
        if (this.parent.parent.operationSucceeded && id != null) {
            this.parent.parent.operationPending = false;
        } else {
            this.parent.parent.operationPending = false;
        }
    }
}
