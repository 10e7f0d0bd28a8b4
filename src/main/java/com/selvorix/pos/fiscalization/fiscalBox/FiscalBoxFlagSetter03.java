/*
 * Passes each boolean handed to it as a FiscalBoxVenezuela.ResultCallback on to the static
 * FiscalBoxVenezuela.noOpHooki, unchanged; both constructors do nothing.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class FiscalBoxFlagSetter03 implements FiscalBoxVenezuela.ResultCallback {
    public FiscalBoxFlagSetter03() {
    }

    @Override // com.selvorix.pos.fiscalization.fiscalBox.FiscalBoxVenezuela.ResultCallback
    public final void onResult(boolean z) {
        FiscalBoxVenezuela.noOpHooki(z);
    }

    public FiscalBoxFlagSetter03(int i) {
    }
}
