/*
 * Sets the current value of a named editor inside an aKiosk data view to a string.
 */
package com.selvorix.pos.assist;

public final class KioskValueSetter {

    public static void setKioskValue(aKiosk kiosk, String viewId, String name, String value) {
        kiosk.getDataViewById(viewId).EditorCollectionFindByName(name).SetCurrentValue(value);
    }

}
