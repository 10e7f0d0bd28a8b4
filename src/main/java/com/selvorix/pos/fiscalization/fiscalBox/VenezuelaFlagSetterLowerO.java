/*
 * Forwards every boolean passed to onResult to FiscalBoxVenezuela.noOpHooko; both constructors do
 * nothing, and the int argument is ignored.
 */
package com.selvorix.pos.fiscalization.fiscalBox;

public final class VenezuelaFlagSetterLowerO implements FiscalBoxVenezuela.ResultCallback {
    public VenezuelaFlagSetterLowerO() {
    }

    @Override
    public final void onResult(boolean value) {
        FiscalBoxVenezuela.noOpHooko(value);
    }

    public VenezuelaFlagSetterLowerO(int ignored) {
    }
}
