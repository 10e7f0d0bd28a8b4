/*
 * Passes each boolean handed to it as a FiscalBoxVenezuela.ResultCallback on to the static
 * FiscalBoxVenezuela.noOpHookE, unchanged; both constructors do nothing.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class FiscalBoxFlagSetter01 implements FiscalBoxVenezuela.ResultCallback {
    public FiscalBoxFlagSetter01() {
    }

    @Override // com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela.ResultCallback
    public final void onResult(boolean z) {
        FiscalBoxVenezuela.noOpHookE(z);
    }

    public FiscalBoxFlagSetter01(int i) {
    }
}
