/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookS; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterUpperS implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterUpperS() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookS(value);
    }

    public VenezuelaFlagSetterUpperS(int ignored) {
    }
}
