/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookv; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerV implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerV() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookv(value);
    }

    public VenezuelaFlagSetterLowerV(int ignored) {
    }
}
