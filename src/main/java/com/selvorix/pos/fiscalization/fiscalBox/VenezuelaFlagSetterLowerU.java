/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHooku; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerU implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerU() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHooku(value);
    }

    public VenezuelaFlagSetterLowerU(int ignored) {
    }
}
