/*
 * Runs the inherited first, card and PIN stages, then the host exchange through
 * FourthAndFifthStage if all of them succeeded.
 */
package com.selvorix.pos.exporters.iPayComponents.Transactions;

import com.selvorix.pos.exporters.iPayComponents.MPOSRequest;

public class TransactionPurchase extends TransactionNotConcreteMoney {

    public TransactionPurchase(MPOSRequest mpr) {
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
