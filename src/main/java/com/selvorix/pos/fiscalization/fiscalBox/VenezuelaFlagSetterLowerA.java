/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHooka; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerA implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerA() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHooka(value);
    }

    public VenezuelaFlagSetterLowerA(int ignored) {
    }
}
