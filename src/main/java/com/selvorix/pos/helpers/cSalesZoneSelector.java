/*
 * Shows the zones in Zonas as a grid of buttons and reports the code of the one picked.
 * createDataConnection turns each Zonas entry into a button in botones, and createFields hands
 * that list to the grid, so Zonas must be filled before the data connection is created. OK reports
 * the selected button's code with 0, and Cancel reports 1 with an empty string.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pButtonSimple;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

import java.util.ArrayList;

public class cSalesZoneSelector extends fpGenericData {
    public ArrayList<ContentValues> Zonas;
    public fpEditor editor;
    public cSalesZoneSelector.OnSetValueButtonClickZonasHandler onSetValueButtonClickHandler;


    public void setOnSetValueButtonClickZonasHandler(final cSalesZoneSelector.OnSetValueButtonClickZonasHandler EventHandler) {
        onSetValueButtonClickHandler = EventHandler;
    }

    /**
     * Forwards to the handler. It returns false when no handler is registered.
     */
    public boolean OnSetValueButtonClick(int pButton, String pSelectedValue) {
        if (onSetValueButtonClickHandler != null) {
            return onSetValueButtonClickHandler.ValueButtonClick(this, pButton, pSelectedValue);
        }
        return false;
    }


    public cSalesZoneSelector(Object parentForm, Context context) {
        super(null);

        dataTable = "tm_Familias";
        keyFields.add("Codigo");

        this.context = context;
        setWindowParent(parentForm);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(660);
        setCardWidth(660);

        setOnUnboundExitListener(TheCard_OnButtonClick);
        pageLayout = pEnum.PageLayout.Simple;

        Zonas = new ArrayList<ContentValues>();
    }

    /**
     * Buttons in grid order. The grid's selected index is used directly as an index into this list
     * to recover the zone code.
     */
    protected ArrayList<pButtonSimple> botones = new ArrayList<pButtonSimple>();

    /**
     * The selected index is read from the grid before the button check. If OK is pressed with
     * nothing selected (index -1), a message asks the user to choose first and the method returns
     * false without notifying the handler.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor sender) {
            int elementIndex = -1;
            fpGatewayEditGridView gvG = (fpGatewayEditGridView) cSalesZoneSelector.this.getDataViewById("main").EditorCollectionFindByName("Grv_Articulos").getComponentReference();
            elementIndex = gvG.getSelectedElement();
            if (pBasics.isEquals(sender.getEditorName(), "BTOK")) {
                if (elementIndex >= 0) {
                    String theCodigo = botones.get(elementIndex).Codigo;
                    OnSetValueButtonClick(0, theCodigo);
                    return true;
                } else {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Debe_seleccionar_primero_una_de_las_opciones_));
                    return false;
                }
            } else if (pBasics.isEquals(sender.getEditorName(), "BTCANCEL")) {
                OnSetValueButtonClick(1, "");
                return true;
            } else
                return false;
        }
    };

    /**
     * Rebuilds the button list from scratch on each call. A null Zonas gives an empty grid. Images
     * are always null, so only code and name show.
     */
    @Override
    public void createDataConnection() {
        botones.clear();
        if (Zonas != null) {
            for (ContentValues r : Zonas) {
                pButtonSimple b = new pButtonSimple();
                b.Codigo = r.getAsString("Codigo");
                b.Nombre = r.getAsString("Nombre");
                b.Imagen = null;
                botones.add(b);
            }
        }
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void createFields() {
        // Button grid of 6 columns (2 on low layouts) and 2 rows, fed by botones rather than by a
        // data source.
        addEditor("main", pEnum.EditorKindEnum.ButtonsGrid, "Grv_Articulos", null, 20, 60, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Zonas), null, true, "", 0);
        fpEditor editorZonas = getDataViewById("main").EditorCollectionFindByName("Grv_Articulos");
        editorZonas.setGridOrderMode(pEnum.gsGridOrderModeEnum.Text);
        editorZonas.setGridViewKind(pEnum.GridViewKind.Buttons);
        editorZonas.setGridItemsType("Button");
        editorZonas.setGridCellsCanDecreaseSize(true);
        editorZonas.setGridCellsCanIncreaseSize(true);
        editorZonas.setGridCols(6);
        editorZonas.setGridColsLow(2);
        editorZonas.setGridRows(2);
        editorZonas.setGridViewButtons(botones);
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createActions() {
    }

    @Override
    public void viewInitialized() {
    }

    /**
     * Callback for the selector. Button is 0 for OK with the zone code, or 1 for cancel with an
     * empty string.
     */
    public interface OnSetValueButtonClickZonasHandler {
        Boolean ValueButtonClick(Object sender, int Button, String SelectedValue);
    }
}
