/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookm; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerM implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerM() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookm(value);
    }

    public VenezuelaFlagSetterLowerM(int ignored) {
    }
}
