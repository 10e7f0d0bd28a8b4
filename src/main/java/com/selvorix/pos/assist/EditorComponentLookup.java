/*
 * Returns the component reference of a named editor in a data view that the owner looks up by id.
 */
package com.selvorix.pos.assist;

public final class EditorComponentLookup {

    public static Object getEditorComponent(aTips owner, String viewCode, String codigo) {
        return owner.getDataViewById(viewCode).EditorCollectionFindByName(codigo).getComponentReference();
    }
}
