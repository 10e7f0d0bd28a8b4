/*
 * Returns the component reference of a named editor inside a data view of an aProducts_Card.
 */
package com.selvorix.pos.assist;

public final class ProductCardComponentGetter {

    public static Object getProductCardComponent(aProducts.aProducts_Card card, String viewId, String name) {
        return card.getDataViewById(viewId).EditorCollectionFindByName(name).getComponentReference();
    }

}
