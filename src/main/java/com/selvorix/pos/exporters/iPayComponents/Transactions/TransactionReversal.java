package com.selvorix.pos.exporters.iPayComponents.Transactions;

import com.selvorix.pos.exporters.iPayComponents.MPOSRequest;

/**
 * A reversal skips the card and PIN stages and goes from the first stage straight to the host
 * exchange.
 */
public class TransactionReversal extends TransactionFlow {
    public TransactionReversal(MPOSRequest mpr) {
        super(mpr);
    }

    /**
     * @return - Returns true if it is success else returns false
     */
    @Override
    public boolean MakeTransaction() {
        boolean ret = super.MakeTransaction();
        if (ret) {
            ret = FourthAndFifthStage();
        }
        return ret;
    }
}
