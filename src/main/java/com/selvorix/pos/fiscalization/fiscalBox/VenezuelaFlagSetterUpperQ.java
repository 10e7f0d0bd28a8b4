/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHookQ; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterUpperQ implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterUpperQ() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHookQ(value);
    }

    public VenezuelaFlagSetterUpperQ(int ignored) {
    }
}
