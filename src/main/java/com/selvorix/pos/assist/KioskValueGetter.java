/*
 * Returns the current value of a named editor inside an aKiosk data view.
 */
package com.selvorix.pos.assist;

public final class KioskValueGetter {

    public static Object getKioskValue(aKiosk kiosk, String viewId, String name) {
        return kiosk.getDataViewById(viewId).EditorCollectionFindByName(name).GetCurrentValue();
    }

}
