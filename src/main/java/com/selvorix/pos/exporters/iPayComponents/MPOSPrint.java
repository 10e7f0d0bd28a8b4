/*
 * Runs the base TransactionFlow transaction unchanged, adding no further stages, and returns its
 * success flag.
 */
package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSPrint extends TransactionFlow {
    public MPOSPrint(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        return super.MakeTransaction();
    }
}
