/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookl; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerL implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerL() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookl(value);
    }

    public VenezuelaFlagSetterLowerL(int ignored) {
    }
}
