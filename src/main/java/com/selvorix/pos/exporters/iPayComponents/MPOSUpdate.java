/*
 * Runs the update flow: the base TransactionFlow transaction first, then FourthAndFifthStageUpdate
 * only if that succeeded; MakeTransaction returns true only when both succeed.
 */
package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSUpdate extends TransactionFlow {

    public MPOSUpdate(MPOSRequest request) {
        super(request);
    }

    @Override
    public boolean MakeTransaction() {
        boolean success = super.MakeTransaction();
        if (success)
        {
            if (this.FourthAndFifthStageUpdate())
                return  success;
            else
                return  false;
        }
        return false;
    }
}
