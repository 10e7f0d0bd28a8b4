/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookk; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerK implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerK() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookk(value);
    }

    public VenezuelaFlagSetterLowerK(int ignored) {
    }
}
