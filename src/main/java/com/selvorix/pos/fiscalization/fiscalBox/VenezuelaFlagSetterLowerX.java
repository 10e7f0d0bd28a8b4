/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookx; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerX implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerX() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookx(value);
    }

    public VenezuelaFlagSetterLowerX(int ignored) {
    }
}
