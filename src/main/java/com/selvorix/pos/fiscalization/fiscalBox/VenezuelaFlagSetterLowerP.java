/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookp; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerP implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerP() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookp(value);
    }

    public VenezuelaFlagSetterLowerP(int ignored) {
    }
}
