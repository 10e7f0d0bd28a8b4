/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookP; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterUpperP implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterUpperP() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookP(value);
    }

    public VenezuelaFlagSetterUpperP(int ignored) {
    }
}
