/*
 * Returns the component reference of a named editor inside an aFees data view.
 */
package com.selvorix.pos.assist;

public final class FeesComponentGetter {

    public static Object getFeesComponent(aFees fees, String viewId, String name) {
        return fees.getDataViewById(viewId).EditorCollectionFindByName(name).getComponentReference();
    }

}
