/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookA; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterUpperA implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterUpperA() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookA(value);
    }

    public VenezuelaFlagSetterUpperA(int ignored) {
    }
}
