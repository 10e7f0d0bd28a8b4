/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookj; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerJ implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerJ() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookj(value);
    }

    public VenezuelaFlagSetterLowerJ(int ignored) {
    }
}
