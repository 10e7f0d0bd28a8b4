/*
 * Sets a combo-box editor's visibility, then returns the component behind a named editor in a tax
 * card's data view.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.gateway.fpGatewayEditComboBox;

public final class ComboBoxEditorLookup {

    public static Object setVisibleAndGetComponent(fpGatewayEditComboBox fpGatewayEC_TaxCode, Boolean visible, com.selvorix.pos.assist.aTaxes.TaxCard owner, String viewCode, String codigo) {
        fpGatewayEC_TaxCode.setVisible(visible);
        return owner.getDataViewById(viewCode).EditorCollectionFindByName(codigo).getComponentReference();
    }
}
