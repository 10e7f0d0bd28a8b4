/*
 * Answers the floor plan designer's request for a new element by opening an insert card on the
 * puestos data source. A PuestoInsertListener carrying the requested code and scale is registered
 * as the after-insert listener. The dismiss cleanup and the window-close cleanup both get that
 * same instance, so whichever path closes the card removes exactly that listener.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.plan.FlatDesign;

public class NewElementListener implements FlatDesign.OnFlatDesignListener {

    public final aZonesAndTables owner;
    public final FlatDesign design;

    public NewElementListener(aZonesAndTables owner, FlatDesign design) {
        this.owner = owner;
        this.design = design;
    }

    @Override
    public boolean onCreateNewElement(String newPuestoCode, float actualScale) {
        PuestoInsertListener itemListener = new PuestoInsertListener(this, newPuestoCode, actualScale);

        aZonesAndTables.aTables_Card f = owner.new aTables_Card(owner.getWindowParent(), aZonesAndTables.contextOf(owner));
        f.setCardCaption(cCommon.getLanguageString(R.string.Crear_nuevo_Puesto));
        f.setCardKind(pEnum.CardKind.Insert);
        f.setCardParent(owner.getWindowParent());
        f.setDataSources(owner.getDataSources());
        f.setOnDialogDismissListener(new DialogDismissCleanup(this, itemListener));
        f.setOnWindowCloseListener(new WindowCloseCleanup(this, itemListener));
        // Registered before the layout is built, so it is in place for the insert the card
        // performs.
        owner.getDataSourceById("puestos").addOnAfterInsert(itemListener);
        f.createLayout("puestos");
        return false;
    }
}
