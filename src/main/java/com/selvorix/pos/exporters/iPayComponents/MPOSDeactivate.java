/*
 * Runs the deactivation flow: the base TransactionFlow transaction runs first, and
 * FourthAndFifthStage is called only if it succeeds, so MakeTransaction returns true only when
 * both succeed.
 */
package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSDeactivate extends TransactionFlow {
    public MPOSDeactivate(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean success = super.MakeTransaction();
        if (success)
        {
            if (this.FourthAndFifthStage())
                return  success;
            else
                return  false;
        }
        return false;
    }
}
