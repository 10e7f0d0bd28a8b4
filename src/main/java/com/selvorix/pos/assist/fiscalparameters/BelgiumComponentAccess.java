package com.selvorix.pos.assist.fiscalparameters;

/** Looks up the component behind an editor of aFiscalParametersBELGIUM. */
public final class BelgiumComponentAccess {
    /**
     * Throws if the view or the editor is not found, because each lookup result is used without a
     * null check.
     */
    public static Object getComponent(aFiscalParametersBELGIUM owner, String viewId, String editorId) {
        return owner.getDataViewById(viewId)
            .EditorCollectionFindByName(editorId)
            .getComponentReference();
    }
}
