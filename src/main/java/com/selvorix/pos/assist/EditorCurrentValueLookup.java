/*
 * Returns the current value of a named editor in a data view obtained through
 * getDataViewByIdNoCreate.
 */
package com.selvorix.pos.assist;

public final class EditorCurrentValueLookup {

    public static Object getEditorCurrentValue(aTips owner, String viewCode, String codigo) {
        return owner.getDataViewByIdNoCreate(viewCode).EditorCollectionFindByName(codigo).GetCurrentValue();
    }
}
