/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookJ; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterUpperJ implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterUpperJ() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookJ(value);
    }

    public VenezuelaFlagSetterUpperJ(int ignored) {
    }
}
