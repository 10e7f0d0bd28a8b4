/*
 * Runs the base TransactionFlow transaction, then FifthStage only if that succeeded, and returns
 * true only when both report success; a no-argument constructor is also provided.
 */
package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSGetTrnData extends TransactionFlow {
    public MPOSGetTrnData(MPOSRequest request) {

        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean success = super.MakeTransaction();
        if (success)
        {
            if (this.FifthStage())
                return  success;
            else
                return  false;
        }
        return false;
    }

    public MPOSGetTrnData() {
    }
}
