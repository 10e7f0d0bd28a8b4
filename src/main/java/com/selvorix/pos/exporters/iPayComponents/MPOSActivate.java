/*
 * Runs the base transaction and then FourthAndFifthStage, returning true only when both succeed;
 * the extra stage is skipped when the base transaction fails.
 */
package com.selvorix.pos.exporters.iPayComponents;

import com.selvorix.pos.exporters.iPayComponents.Transactions.TransactionFlow;

public class MPOSActivate extends TransactionFlow {
    public MPOSActivate(MPOSRequest mMPOSRequest) {
        super(mMPOSRequest);
    }

    @Override
    public boolean MakeTransaction() {
        boolean result = super.MakeTransaction();

        if (result) {
            result = FourthAndFifthStage();
            if (!result)
                return false;
        } else {
            return false;
        }
        return result;
    }
}
