/*
 * Runs the first stage, then card data and PIN entry, stopping at the first stage that returns
 * false; subclasses add the host stages.
 */
package com.selvorix.pos.exporters.iPayComponents.Transactions;

import com.selvorix.pos.exporters.iPayComponents.MPOSRequest;

public class TransactionNotConcreteMoney extends TransactionFlow {
    public TransactionNotConcreteMoney(MPOSRequest mpr) {
        super(mpr);
    }


    @Override
    public boolean MakeTransaction() {
        boolean ret = false;
        ret = super.MakeTransaction();

        if (ret) {
            ret = SecondStage();
        }
        if (ret) {
            ret = ThirdStage();
        }
        return ret;
    }
}
