/*
 * Runs the inherited first, card and PIN stages, then relays data to the host until stage 5 if all
 * of them succeeded.
 */
package com.selvorix.pos.exporters.iPayComponents.Transactions;

import com.selvorix.pos.exporters.iPayComponents.MPOSRequest;

public class TransactionVoid extends TransactionNotConcreteMoney {
    public TransactionVoid(MPOSRequest mpr) {
        super(mpr);
    }



    @Override
    public boolean MakeTransaction() {
        boolean ret = super.MakeTransaction();
        if (ret) {
            ret = FourthAndFifthStage();
        }
        return ret;
    }
}
