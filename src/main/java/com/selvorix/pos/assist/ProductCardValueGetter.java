/*
 * Returns the current value of a named editor inside a data view of an aProducts_Card.
 */
package com.selvorix.pos.assist;

public final class ProductCardValueGetter {

    public static Object getProductCardValue(aProducts.aProducts_Card card, String viewId, String name) {
        return card.getDataViewById(viewId).EditorCollectionFindByName(name).GetCurrentValue();
    }

}
