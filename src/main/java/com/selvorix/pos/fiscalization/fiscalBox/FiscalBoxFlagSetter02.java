/*
 * Passes each boolean handed to it as a FiscalBoxVenezuela.ResultCallback on to the static
 * FiscalBoxVenezuela.noOpHookd, unchanged; both constructors do nothing.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class FiscalBoxFlagSetter02 implements FiscalBoxVenezuela.ResultCallback {
    public FiscalBoxFlagSetter02() {
    }

    @Override // com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela.ResultCallback
    public final void onResult(boolean z) {
        FiscalBoxVenezuela.noOpHookd(z);
    }

    public FiscalBoxFlagSetter02(int i) {
    }
}
