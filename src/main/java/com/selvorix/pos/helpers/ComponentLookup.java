/*
 * Looks up an editor by name in the products search's data view with the given id and returns that
 * editor's component reference.
 */
package com.selvorix.pos.helpers;

public final class ComponentLookup {
    public static Object findComponentReference(cSearchProducts products, String viewId, String componentName) {
        return products.getDataViewById(viewId).EditorCollectionFindByName(componentName).getComponentReference();
    }
}
