/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookW; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterUpperW implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterUpperW() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookW(value);
    }

    public VenezuelaFlagSetterUpperW(int ignored) {
    }
}
