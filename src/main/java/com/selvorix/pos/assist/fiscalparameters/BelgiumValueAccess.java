package com.selvorix.pos.assist.fiscalparameters;

/** Sets the current value of an editor of aFiscalParametersBELGIUM. */
public final class BelgiumValueAccess {
    /**
     * Throws if the view or the editor is not found, because each lookup result is used without a
     * null check.
     */
    public static void setValue(aFiscalParametersBELGIUM owner, String viewId, String editorId, String value) {
        owner.getDataViewById(viewId)
            .EditorCollectionFindByName(editorId)
            .SetCurrentValue(value);
    }
}
