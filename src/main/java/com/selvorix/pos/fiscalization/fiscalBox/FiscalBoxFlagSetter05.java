/*
 * Passes each boolean handed to it as a FiscalBoxVenezuela.ResultCallback on to the static
 * FiscalBoxVenezuela.noOpHookI, unchanged; both constructors do nothing.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class FiscalBoxFlagSetter05 implements FiscalBoxVenezuela.ResultCallback {
    public FiscalBoxFlagSetter05() {
    }

    @Override // com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela.ResultCallback
    public final void onResult(boolean z) {
        FiscalBoxVenezuela.noOpHookI(z);
    }

    public FiscalBoxFlagSetter05(int i) {
    }
}
