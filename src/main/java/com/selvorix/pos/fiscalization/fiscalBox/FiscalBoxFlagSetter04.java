/*
 * Passes each boolean handed to it as a FiscalBoxVenezuela.ResultCallback on to the static
 * FiscalBoxVenezuela.noOpHookr, unchanged; both constructors do nothing.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class FiscalBoxFlagSetter04 implements FiscalBoxVenezuela.ResultCallback {
    public FiscalBoxFlagSetter04() {
    }

    @Override // com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela.ResultCallback
    public final void onResult(boolean z) {
        FiscalBoxVenezuela.noOpHookr(z);
    }

    public FiscalBoxFlagSetter04(int i) {
    }
}
