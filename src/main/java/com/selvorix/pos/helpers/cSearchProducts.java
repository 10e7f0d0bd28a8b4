/*
 * Shows a card with a grid of active articles from tm_Articulos. The user can narrow the list by
 * group, family and subfamily combos and by a text filter, and confirming hands the current row to
 * a registered listener. The constructor sets up the card and registers the exit and custom-action
 * listeners. createDataConnection, createFields and createActions then build the "main" data
 * source, its editors and three custom actions. viewInitialized fills the combos and links the
 * grid cursor to the image and stock editors. The combo listeners only store codes in the three
 * filter fields; the filter button action reads those fields to rebuild and refresh the article
 * query.
 */
package com.selvorix.pos.helpers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCommonClases;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.fpEditButton;
import com.selvorix.base.components.fpEditComboBox;
import com.selvorix.base.data.database.fpGenericCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditComboBox;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.CursorIntReader;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.pConfigurationSelector;

import app.db.DataSourceFactory;

import java.util.ArrayList;

/**
 * Diálogo tipo grid para buscar artículos activos (tm_Articulos con Estado = 'A').
 * Permite filtrar por grupo, familia y subfamilia y buscar por código, nombre o
 * código de barras; también permite editar un artículo o ver sus tarifas.
 *
 * Al aceptar, notifica el artículo seleccionado a {@link #onProductButtonClickListener}
 * con su código y el {@link ContentValues} completo de la fila. Retorna false
 * si el listener no está registrado.
 */
public class cSearchProducts extends fpGenericData {
    /**
     * Code of the group chosen in Ed_Groups; empty means no group restriction. It is read only
     * when the filter button action builds the article query, so choosing a combo entry does not
     * requery by itself.
     */
    public String groupFilter = "";
    /**
     * Family code chosen in Ed_Departments. Cleared whenever a new group is chosen, so a stale
     * family cannot combine with a different group.
     */
    public String departmentFilter = "";
    /**
     * Subfamily code chosen in Ed_SubDepartments. Cleared whenever the group or family changes.
     */
    public String subDepartmentFilter = "";
    /**
     * Optional preview target for CursorEvent; while it is null, CursorEvent does nothing.
     */
    public cTicketPreview ticketPreview = null;
    /**
     * Each of the three public cursor listeners forwards to CursorEvent. Position, refresh and
     * change events therefore produce the same preview update on whichever cursor a caller
     * attaches them to.
     */
    public pCursor.OnCursorPositionChange cursorPositionListener = new pCursor.OnCursorPositionChange() {
        @Override
        public void onPositionChange(pCursor internalCursor) {
            cSearchProducts.this.CursorEvent(internalCursor);
        }
    };
    public pCursor.OnCursorRefreshed cursorRefreshedListener = new pCursor.OnCursorRefreshed() {
        @Override
        public void onRefreshed(pCursor internalCursor) {
            cSearchProducts.this.CursorEvent(internalCursor);
        }
    };

    public pCursor.OnCursorChanged cursorChangedListener = new pCursor.OnCursorChanged() {
        @Override
        public void onChanged(pCursor internalCursor) {
            cSearchProducts.this.CursorEvent(internalCursor);
        }
    };
    /**
     * Configures the card as a grid before any layout is built. The window parent must be an
     * AppCompatActivity, because launchArticleEditor casts it to one. Editors created later pass a
     * layer index as their last argument: 0 for the search controls and grid, 1 for the image,
     * stock and button column.
     */
    public cSearchProducts(Object windowParent,Context context) {
        super(null);
        DONOTRESIZE = true;
        dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        setWindowParent(windowParent);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        setHelpCaption("");
        setHelpMessage("");
        setCardHeight(660);
        setCardWidth(660);
        // The exit listener validates the OK press and the action listener handles the three
        // custom buttons; both must be set before the card is shown.
        setOnUnboundExitListener(TheCard_OnButtonClick);
        setOnDataActionAlternative(ActionExecuteListener);
        UNBOUND_OK_BUTTON_CAPTION = fpGenericCommon.INSTANCE.getLanguageString("Insertar");
        UNBOUND_CANCEL_BUTTON_CAPTION = fpGenericCommon.INSTANCE.getLanguageString("Cancelar");

        // Large screens get two fixed-width layers (880 and 400). Other screens get layers with
        // width -1, and only the second layer gets the third flag set.
        if (pBasics.isPlus8Inch()) {
            addLayer(true,880,false);
            addLayer(false,400,false);
            this.pageLayout = pEnum.PageLayout.Manual;
        } else {
            addLayer(true,-1,false);
            addLayer(false,-1,true);
            this.pageLayout = pEnum.PageLayout.Manual;
        }
    }

    /**
     * Reads Caja and Codigo from the current row of the "tickets" data source, loads that ticket
     * through cTicket and shows it in the preview. Any exception is printed and swallowed, and the
     * method always returns null.
     */
    public Boolean CursorEvent(pCursor it) {
        if (ticketPreview!=null) {
            try {
                // A negative position means the cursor is empty or before its first row, so there
                // is no ticket to show.
                if (this.getDataSourceById("tickets").getCursor().getCursor().getPosition() >= 0) {
                    String Caja = this.getDataSourceById("tickets").getCursor().getString("Caja");
                    int Codigo = this.getDataSourceById("tickets").getCursor().getInt("Codigo");
                    // hay que mostrar el ticketpreview y pasarle el ticket
                    this.ticketPreview.ShowTicket(cTicket.getzTicket().GetTicketByCodigo(Caja, Codigo), null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Callback for a confirmed selection: a position, the article code and all columns of the
     * selected row.
     */
    public interface OnProductButtonClickListener {
        Boolean ProductButtonClick(int Position, String code, ContentValues row);
    }

    public OnProductButtonClickListener onProductButtonClickListener;
    /**
     * Returns the listener's answer, or false when no listener is registered.
     * TheCard_OnButtonClick always passes 0 as the position.
     */
    public boolean ProductButtonClick(int seleccionados, String articulo, ContentValues articuloData) {
        if (this.onProductButtonClickListener != null) {
            return this.onProductButtonClickListener.ProductButtonClick(seleccionados, articulo, articuloData);
        }
        return false;
    }

    public void setOnProductButtonClickListener(OnProductButtonClickListener onProductButtonClickListener) {
        this.onProductButtonClickListener = onProductButtonClickListener;
    }

    /**
     * Doubles every single quote so the value can sit inside a '...' SQL literal; for example D'Or
     * becomes D''Or. A null input is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Saves the cursor's internalPosition, re-runs the current query and tries to move back to the
     * same index. If the move throws, for example because the list got shorter, the cursor stays
     * where the refresh left it.
     */
    public void RefreshProductos() {
        fpGenericDataSource ds = this.getDataSourceById("main");
        int position = ds.getCursor().internalPosition;
        ds.refreshCursor();
        try {
            ds.getCursor().moveToPosition(position);
        } catch (Exception e) {
            // si no se puede restaurar la posición se deja la actual
        }
    }

    /**
     * On compact screens the three combos start hidden and Ed_More reveals them. The combos are
     * filled on every screen size; the empty codes load all families and all subfamilies. The last
     * step links the grid cursor to the image and stock editors.
     */
    @Override
    public void viewInitialized () {
        if (!pBasics.IsFullSize()) {
            hideGroupsCombo();
            hideDepartmentsCombo();
            hideSubDepartmentsCombo();
        }
        refreshGroupsCombo();
        refreshDepartmentsCombo("");
        refreshSubDepartmentsCombo("");

        // The NoCreate lookup expects the "main" data source already made by createDataConnection.
        this.getDataSourceByIdNoCreate("main").getCursor().addOnCursorPositionChange(new pCursor.OnCursorPositionChange() {
            @Override
            public void onPositionChange(pCursor internalCursor) {
                if (internalCursor!=null) {
                    if (internalCursor.getCursor().getPosition()>=0) {
                        // A non-empty Url column wins over the stored Imagen blob as the image
                        // source.
                        if (pBasics.isNotNullAndEmpty(internalCursor.getString("Url"))) {
                            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(internalCursor.getString("Url"));
                        }
                        else {
                            getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(internalCursor.getBlob("Imagen"));
                        }
                        // A fresh cArticulo is built for each row change with controlastock set,
                        // so FillStocksInfo can report the stock of that article code.
                        final cPersistProducts.cArticulo articulo = new cPersistProducts.cArticulo();
                        articulo.codigo = internalCursor.getString("Codigo");
                        articulo.controlastock = true;
                        articulo.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistProducts.cArticulo updatedArticulo) {
                                // The editor update is posted to the main looper, so it runs on
                                // the UI thread whichever thread delivers onStockInfoUpgraded.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(() -> updateStockDisplay(articulo));
                            }

                            private void updateStockDisplay(cPersistProducts.cArticulo articulo) {
                                getDataViewById("main").EditorCollectionFindByName("Ed_Stock").SetCurrentValue(String.valueOf(articulo.stockactual));
                            }
                        });
                        // Stock is filled asynchronously through the listener above; Ed_Stock
                        // keeps its previous text until the callback arrives.
                        articulo.FillStocksInfo();

                    }
                    else {
                        // With no current row, the image is cleared and the stock text emptied, so
                        // values from the last article do not linger.
                        getDataViewById("main").EditorCollectionFindByName("Ed_Imagen").SetCurrentValue(null);
                        getDataViewById("main").EditorCollectionFindByName("Ed_Stock").SetCurrentValue("");
                    }
                }
            }
        });

    }


    /**
     * Does nothing on full-size screens, where the combos are never hidden. Both lookups must
     * succeed because Ed_SubDepartments is not created when the hierarchy has a single level.
     */
    public final void hideSubDepartmentsCombo() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_SubDepartments")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_SubDepartments")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_SubDepartments");
            if (gateway.getComponent()!=null) ((fpEditComboBox) gateway.getComponent()).setVisibility(View.GONE);
        }
    }

    /**
     * Same guard as hideSubDepartmentsCombo; Ed_Departments exists in both layouts, but its
     * component may not be created yet.
     */
    public final void hideDepartmentsCombo() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_Departments")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_Departments")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_Departments");
            if (gateway.getComponent()!=null) ((fpEditComboBox) gateway.getComponent()).setVisibility(View.GONE);
        }
    }

    /**
     * Same guard; Ed_Groups is absent when isSingleLevelHierarchy was true at field creation.
     */
    public final void hideGroupsCombo() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_Groups")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_Groups")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_Groups");
            if (gateway.getComponent()!=null) ((fpEditComboBox) gateway.getComponent()).setVisibility(View.GONE);
        }
    }

    /**
     * Same guard; Ed_More is only created on compact screens.
     */
    public final void hideMoreButton() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_More")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_More")!=null)) {
            fpGatewayEditButton gateway = (fpGatewayEditButton) ComponentLookup.findComponentReference(this,"main","Ed_More");
            if (gateway.getComponent()!=null) ((fpEditButton) gateway.getComponent()).setVisibility(View.GONE);
        }
    }

    /**
     * Mirror of hideSubDepartmentsCombo, making the combo VISIBLE instead of GONE.
     */
    public final void showSubDepartmentsCombo() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_SubDepartments")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_SubDepartments")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_SubDepartments");
            if (gateway.getComponent()!=null) ((fpEditComboBox) gateway.getComponent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of hideDepartmentsCombo.
     */
    public final void showDepartmentsCombo() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_Departments")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_Departments")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_Departments");
            if (gateway.getComponent()!=null) ((fpEditComboBox) gateway.getComponent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of hideGroupsCombo.
     */
    public final void showGroupsCombo() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_Groups")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_Groups")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_Groups");
            if (gateway.getComponent()!=null) ((fpEditComboBox) gateway.getComponent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirror of hideMoreButton; the filter button action calls it to bring Ed_More back after
     * hiding the combos.
     */
    public final void showMoreButton() {
        if (pBasics.IsFullSize()) return;
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_More")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_More")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditButton) ComponentLookup.findComponentReference(this,"main","Ed_More");
            if (gateway.getComponent()!=null) ((fpEditButton) gateway.getComponent()).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs SELECT count(*) on tm_Groups and reads column 0 of the first row when at least one row
     * comes back. The data source is closed and destroyed before returning, so each call opens its
     * own connection. Returns true when the count is above zero.
     */
    public final boolean hasGroups() {
        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main", "SELECT count(*) FROM tm_Groups");
        int count = 0;
        if (DataConnectionCounter.activateAndCountRows(ds,true)>0) {
            count = CursorIntReader.readFirstInt(ds, 0);
        }
        ds.closeDataConnection();
        ds.destroy();

        return count>0;
    }

    /**
     * Same pattern as hasGroups, over tm_SubFamilias.
     */
    public final boolean hasSubFamilies() {
        fpGenericDataSource ds = DataSourceFactory.createDataSource(null,"main", "SELECT count(*) FROM tm_SubFamilias");
        int count = 0;
        if (DataConnectionCounter.activateAndCountRows(ds,true)>0) {
            count = CursorIntReader.readFirstInt(ds, 0);
        }
        ds.closeDataConnection();
        ds.destroy();

        return count>0;
    }

    /**
     * True only when both tables are empty. For example, 0 groups and 5 subfamilies gives false,
     * so createFields builds all three combos. Runs two count queries on every call.
     */
    public final boolean isSingleLevelHierarchy() {
        return !hasGroups() && !hasSubFamilies();
    }

    public final ArrayList<pCommonClases.ComboBoxData> loadGroupItems() {
        ArrayList<pCommonClases.ComboBoxData> retorno = new ArrayList<pCommonClases.ComboBoxData>();
        retorno.add(new pCommonClases.ComboBoxData("", cCommon.getLanguageString("Todos")));
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        ds.setQuery("SELECT * FROM tm_Groups order by Nombre asc");
        ds.activateDataConnection(true);
        pCursor cr = ds.getCursor();
        cr.moveToFirst();
        while (!cr.getCursor().isAfterLast()) {
            retorno.add(new pCommonClases.ComboBoxData(cr.getString("Codigo"),cr.getString("Nombre")));
            cr.moveToNext();
        }
        ds.closeDataConnection();
        ds.destroy();
        return retorno;
    }

    public final ArrayList<pCommonClases.ComboBoxData> loadDepartmentItems(String groupCode) {
        ArrayList<pCommonClases.ComboBoxData> retorno = new ArrayList<pCommonClases.ComboBoxData>();
        retorno.add(new pCommonClases.ComboBoxData("", cCommon.getLanguageString("Todos")));
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        if (pBasics.isNotNullAndEmpty(groupCode))
            ds.setQuery("SELECT * FROM tm_familias where Grupo = '" + escapeLiteral(groupCode) + "' order by Nombre asc");
        else
            ds.setQuery("SELECT * FROM tm_familias order by Nombre asc");

        ds.activateDataConnection(true);
        pCursor cr = ds.getCursor();
        cr.moveToFirst();
        while (!cr.getCursor().isAfterLast()) {
            retorno.add(new pCommonClases.ComboBoxData(cr.getString("Codigo"),cr.getString("Nombre")));
            cr.moveToNext();
        }
        ds.closeDataConnection();
        ds.destroy();
        return retorno;
    }

    /**
     * Same as loadDepartmentItems but over tm_subfamilias, filtered by Familia.
     */
    public final ArrayList<pCommonClases.ComboBoxData> loadSubDepartmentItems(String departmentCode) {
        ArrayList<pCommonClases.ComboBoxData> retorno = new ArrayList<pCommonClases.ComboBoxData>();
        retorno.add(new pCommonClases.ComboBoxData("", cCommon.getLanguageString("Todos")));
        fpGenericDataSource ds = new fpGenericDataSource(null);
        ds.setConnectionId("main");
        if (pBasics.isNotNullAndEmpty(departmentCode))
            ds.setQuery("SELECT * FROM tm_subfamilias where Familia = '" + escapeLiteral(departmentCode) + "' order by Nombre asc");
        else
            ds.setQuery("SELECT * FROM tm_subfamilias order by Nombre asc");

        ds.activateDataConnection(true);
        pCursor cr = ds.getCursor();
        cr.moveToFirst();
        while (!cr.getCursor().isAfterLast()) {
            retorno.add(new pCommonClases.ComboBoxData(cr.getString("Codigo"),cr.getString("Nombre")));
            cr.moveToNext();
        }
        ds.closeDataConnection();
        ds.destroy();
        return retorno;
    }

    /**
     * Replaces the combo's items with a fresh load from the database. Does nothing when Ed_Groups
     * or its component is absent.
     */
    public final void refreshGroupsCombo() {
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_Groups")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_Groups")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_Groups");
            if (gateway.getComponent()!=null) {
                ((fpEditComboBox) gateway.getComponent()).setComboBoxData(loadGroupItems());
            }
        }
    }

    /**
     * Reloads families for the given group; pass "" to list them all.
     */
    public final void refreshDepartmentsCombo(String groupCode) {
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_Departments")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_Departments")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_Departments");
            if (gateway.getComponent()!=null) {
                ((fpEditComboBox) gateway.getComponent()).setComboBoxData(loadDepartmentItems(groupCode));
            }
        }
    }

    /**
     * Reloads subfamilies for the given family; pass "" to list them all.
     */
    public final void refreshSubDepartmentsCombo(String departmentCode) {
        if ((getDataViewById("main").EditorCollectionFindByName("Ed_SubDepartments")!=null) && (ComponentLookup.findComponentReference(this,"main","Ed_SubDepartments")!=null)) {
            fpGatewayEditBaseControl gateway = (fpGatewayEditComboBox) ComponentLookup.findComponentReference(this,"main","Ed_SubDepartments");
            if (gateway.getComponent()!=null) {
                ((fpEditComboBox) gateway.getComponent()).setComboBoxData(loadSubDepartmentItems(departmentCode));
            }
        }
    }

    /**
     * Reacts only to the BTOK editor while the "main" view is active; any other editor or view
     * returns true at the end. Returns false each time it shows a message instead of selecting.
     */
    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor editor) {
            if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                if (pBasics.isEquals(actualView.getId(),"main")) {
                    if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                        // The row's Estado must be 'A'; otherwise the user is told to pick an
                        // active article and nothing is passed on.
                        if (pBasics.isEquals(getDataSourceById("main").getCursor().getString("Estado"),"A")) {
                            // The full row is copied into ContentValues with pBasics.getRecord.
                            // The listener's result is ignored and true is returned either way.
                            ProductButtonClick(0,getDataSourceById("main").getCursor().getString("Codigo"), pBasics.getRecord(getDataSourceById("main").getCursor().getCursor()));
                            return true;
                        }
                        else {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Ha seleccionado un Artículo que no está activo. Por favor, seleccione un artículo activo."));
                            return false;
                        }
                    }
                    else {
                        // No current row (position below zero) means nothing was selected.
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No ha seleccionado ningún artículo."));
                        return false;
                    }
                }
            }
            return true;
        }
    };

    /**
     * The three code checks run one after another, not as else-if, and each matches a different
     * code. The listener returns true for every Custom action, even one whose code matches none of
     * them, and false for every other toolbar action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonArticulosEditar")) {
                        // Without the UP_CONFIGURACION permission, or with no current row or an
                        // empty code, the button does nothing and shows no message.
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CONFIGURACION)) {
                            if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                                String Codigo = getDataSourceById("main").getCursor().getString("Codigo");
                                if (pBasics.isNotNullAndEmpty(Codigo)) {
                                    launchArticleEditor(Codigo);
                                }
                            }
                        }
                    }
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonArticulosTarifas")) {
                        if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                            String Codigo = getDataSourceById("main").getCursor().getString("Codigo");
                            String PerteneceA = getDataSourceById("main").getCursor().getString("PerteneceA");
                            // Rows with a non-empty PerteneceA return at once and open no rates
                            // card.
                            if (pBasics.isNotNullAndEmpty(PerteneceA)) return true;
                            ContentValues article = pBasics.getRecord(getDataSourceById("main").getCursor().getCursor());
                            // articleRecord is assigned before createLayout. TarifasToTable
                            // returns without adding rows when articleRecord is still null.
                            TarifasCard tarifasCard = new TarifasCard(getWindowParent(), context);
                            tarifasCard.setCardCaption(cCommon.getLanguageString("Tarifas del Artículo"));
                            tarifasCard.setCardKind(pEnum.CardKind.Unbound);
                            tarifasCard.setCardParent(getWindowParent());
                            tarifasCard.articleRecord = article;
                            tarifasCard.createLayout("main");
                        }
                    }
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonArticulosFiltro")) {
                        // Hides the combos again and brings back Ed_More before requerying. On
                        // full-size screens these calls return early.
                        showMoreButton();
                        hideGroupsCombo();
                        hideDepartmentsCombo();
                        hideSubDepartmentsCombo();
                        // The filter text is read from the editor at press time; the cast assumes
                        // the edit editor holds a String.
                        String filtro = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                        String selectedGroup = "";
                        String selectedDepartment = "";
                        String selectedSubDepartment = "";

                        if (pBasics.isNotNullAndEmpty(groupFilter)) {
                            // A group is applied through a subquery on the families of that group,
                            // because tm_Articulos is matched on Familia and SubFamilia, not on a
                            // group column. All category clauses join with AND, so group, family
                            // and subfamily can narrow each other.
                            selectedGroup = " and Familia in (SELECT Codigo from tm_Familias where Grupo = '" +  escapeLiteral(groupFilter) + "') ";
                        }
                        if (pBasics.isNotNullAndEmpty(departmentFilter)) {
                            selectedDepartment = " and Familia = '" + escapeLiteral(departmentFilter) + "' ";
                        }
                        if (pBasics.isNotNullAndEmpty(subDepartmentFilter)) {
                            selectedSubDepartment = " and SubFamilia = '" + escapeLiteral(subDepartmentFilter) + "' ";
                        }
                        if (pBasics.isNotNullAndEmpty(filtro)) {
                            // Wildcards go on both ends before Normalize and quoting. For example,
                            // "cola" becomes '%cola%' and is matched against Codigo, Nombre and
                            // CodBarras with OR.
                            filtro = "%" + filtro + "%";
                            String filtroLiteral = escapeLiteral(pBasics.Normalize(filtro));
                            fpGenericDataSource ds = getDataSourceById("main");
                            // Example with groupFilter G1 and text cola: "... where Estado = 'A'
                            // and Familia in (SELECT Codigo from tm_Familias where Grupo = 'G1')
                            // and (Codigo like '%cola%' or ...) order by Nombre asc".
                            ds.setQuery("SELECT * FROM tm_Articulos where Estado = 'A'" + selectedGroup + selectedDepartment + selectedSubDepartment + " and (Codigo like '" + filtroLiteral + "' or Nombre like '" + filtroLiteral + "'" + " or CodBarras like '" + filtroLiteral + "') order by Nombre asc");
                            ds.refreshCursor();
                        }
                        else {
                            fpGenericDataSource ds = getDataSourceById("main");
                            // With no text, only the Estado and category clauses remain. With no
                            // category either, this is the same list as the initial query.
                            ds.setQuery("SELECT * FROM tm_Articulos where Estado = 'A' " + selectedGroup + selectedDepartment + selectedSubDepartment + " order by Nombre asc");
                            ds.refreshCursor();
                        }
                    }

                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * Read-only grid of the rate amounts for one article, built in a scratch table TMP_TARIFAS10
     * on the "internal" connection. createDataConnection registers "tarifas" with an empty query.
     * createFields adds fields and editors, then creates the table and fills it from tm_Tarifas
     * and tm_TarifasArticulos. Being an inner class, each instance is tied to the cSearchProducts
     * that created it.
     */
    public class TarifasCard extends fpGenericData {
        public ContentValues articleRecord;
        public fpGenericDataSource tarifasDataSource;

        /**
         * Mirrors the outer constructor's grid setup. Its exit listener accepts every button
         * press, and the page layout is a single non-scrolling page.
         */
        public TarifasCard(Object windowParent,Context context) {
            super(null);
            dataTable = "tm_Familias";
            keyFields.add("Codigo");
            this.context = context;
            setWindowParent(windowParent);
            gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            setHelpCaption("");
            setHelpMessage("");
            setCardHeight(660);
            setCardWidth(660);
            setOnUnboundExitListener(new fpGenericData.OnUnboundExitListener() {
                @Override
                public Boolean listener(fpEditor editor) {
                    return true;
                }
            });
            this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        }

        /**
         * Fields come first because the column editors look them up by name. The grid comes before
         * its columns, which take Gr_Tarifas as their parent. The table is created and filled only
         * after the editors exist.
         */
        @Override
        public void createFields() {
            addField("tarifas","Codigo","DM_CODIGO_20",true,true);
            addField("tarifas","Nombre","DM_NOMBRE_60",true,true);
            addField("tarifas","TipoTarifa","DM_TIPO_TARIFA",true,true);
            addField("tarifas","Importe","DM_MONEY",false,false);

            // The grid binds to the "tarifas" data source, whose query CreateCustomTable points at
            // TMP_TARIFAS10.
            addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Tarifas",null,30,70,550,300,cCommon.getLanguageString("Lista de Artículos / Tarifas"),getDataSourceById("tarifas"),true,"",0);

            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,170,70,0,cCommon.getLanguageString("Código"),getDataSourceById("tarifas").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",true,0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,195,0,cCommon.getLanguageString("Nombre"),getDataSourceById("tarifas").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",true,0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,100,0,cCommon.getLanguageString("Tipo"),getDataSourceById("tarifas").fieldCollectionFindByName("TipoTarifa"),"DM_TIPO_TARIFA",true,0);
            addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,90,0,cCommon.getLanguageString("Importe"),getDataSourceById("tarifas").fieldCollectionFindByName("Importe"),"DM_MONEY",true,0);

            CreateCustomTable();
            TarifasToTable();
        }

        /**
         * Leaves "tarifas" pointing at SELECT * FROM TMP_TARIFAS10, so the refreshCursor in
         * TarifasToTable reads the rows just inserted. Any exception is shown to the user as an
         * error message.
         */
        public void CreateCustomTable() {
            try {
                tarifasDataSource = getDataSourceById("tarifas");
                // The table is dropped before it is created so every opening starts from an empty
                // table. The first DROP may fail when the table does not exist yet; that error
                // is caught inside executeSQL, which returns false, so the CREATE still runs.
                tarifasDataSource.setQuery("DROP TABLE [TMP_TARIFAS10]");
                tarifasDataSource.executeSQL();
                tarifasDataSource.setQuery("CREATE TABLE [TMP_TARIFAS10] (\n" +
                        "  [Codigo] nvarchar(50)\n" +
                        ", [Nombre] nvarchar(80)\n" +
                        ", [TipoTarifa] nvarchar(1)\n" +
                        ", [Importe] numeric(18,2));");
                tarifasDataSource.executeSQL();
                // This query has to be set last; executeSQL above ran the DROP and CREATE
                // statements through the same data source.
                tarifasDataSource.setQuery("SELECT * FROM TMP_TARIFAS10");
            }
            catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        /**
         * Clears the scratch table, then adds one row per active rate in tm_Tarifas, ordered by
         * Tipo. Each row takes the rate's code, name and type, and the amount stored for this
         * article in tm_TarifasArticulos, or 0 when none is stored. Example: active rates T1 and
         * T2, with only T1 priced at 2.50 for the article, give (T1, 2.5) and (T2, 0). Errors are
         * shown as a message and stop the fill.
         */
        public void TarifasToTable() {
            try {
                // Without an article record no rows are added, and the grid shows the empty table.
                if (articleRecord==null) return;
                tarifasDataSource.clearData("TMP_TARIFAS10");
                fpGenericDataSource ds = new fpGenericDataSource(null);
                ds.setConnectionId("main");
                ds.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
                ds.activateDataConnection(false);
                pCursor cr = ds.getCursor();
                cr.moveToFirst();
                while (!cr.getCursor().isAfterLast()) {
                    // An Insert card kind skips the per-article lookup and writes 0 for every
                    // rate.
                    if ((articleRecord!=null) && (getCardKind()!=pEnum.CardKind.Insert)) {
                        fpGenericDataSource dsAct = new fpGenericDataSource(null);
                        dsAct.setConnectionId("main");
                        // One extra query per rate, keyed by the article code and the rate code,
                        // both quoted through escapeLiteral.
                        dsAct.setQuery("select * from tm_TarifasArticulos where Codigo_Articulo = '" + escapeLiteral(articleRecord.getAsString("Codigo")) + "' and Codigo_Tarifa = '" + escapeLiteral(cr.getString("Codigo")) + "'");
                        dsAct.activateDataConnection(false);
                        ContentValues value = new ContentValues();
                        value.put("Codigo",cr.getString("Codigo"));
                        value.put("Nombre",cr.getString("Nombre"));
                        value.put("TipoTarifa",cr.getString("Tipo"));
                        pCursor cr2 = dsAct.getCursor();
                        cr2.moveToFirst();
                        // Only the first matching row is read after moveToFirst; an empty result
                        // yields amount 0.
                        if (cr2.getCount()>0) {
                            value.put("Importe",cr2.getDouble("Importe"));
                        }
                        else {
                            value.put("Importe",0);
                        }
                        tarifasDataSource.insert("TMP_TARIFAS10",value);
                        // The per-rate data source is closed and destroyed inside the loop, so
                        // only one extra connection is open at a time.
                        dsAct.closeDataConnection();
                        dsAct.destroy();
                    }
                    else {
                        ContentValues value = new ContentValues();
                        value.put("Codigo",cr.getString("Codigo"));
                        value.put("Nombre",cr.getString("Nombre"));
                        value.put("TipoTarifa",cr.getString("Tipo"));
                        value.put("Importe",0);
                        tarifasDataSource.insert("TMP_TARIFAS10",value);
                    }
                    cr.moveToNext();
                }
                ds.closeDataConnection();
                ds.destroy();
                // Re-runs SELECT * FROM TMP_TARIFAS10 so the grid shows the rows inserted above.
                tarifasDataSource.refreshCursor();
            } catch (Exception e) {
                cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
            }
        }

        /**
         * The empty query is replaced later by CreateCustomTable; activating now opens the
         * "internal" connection that the DROP and CREATE statements use.
         */
        @Override
        public void createDataConnection() {
            addQuery("tarifas","","internal");
            getDataSourceById("tarifas").activateDataConnection(false);
        }

        /**
         * No actions or bars: the rates card only displays data and closes through its exit
         * listener.
         */
        @Override
        public void createActions() {
        }

        @Override
        public void createToolBar() {
        }

        @Override
        public void createFilterBar() {
        }

        @Override
        public void createFooterBar() {
        }
    }

    public fpEditor.OnCurrentValueChangedListener groupChangedListener = new fpEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object oldValue, Object newValue) {
            if (newValue != null)
                if (newValue instanceof pCommonClases.ComboBoxData) {
                    groupFilter = ((pCommonClases.ComboBoxData)newValue).getItemCodigo();
                    departmentFilter = "";
                    subDepartmentFilter = "";
                    refreshDepartmentsCombo(groupFilter);
                    refreshSubDepartmentsCombo("");
                }
        }
    };

    /**
     * A new family clears the subfamily filter and reloads subfamilies for that family only; the
     * group filter stays as it was.
     */
    public fpEditor.OnCurrentValueChangedListener departmentChangedListener = new fpEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object oldValue, Object newValue) {
            if (newValue != null)
                if (newValue instanceof pCommonClases.ComboBoxData) {
                    departmentFilter = ((pCommonClases.ComboBoxData)newValue).getItemCodigo();
                    subDepartmentFilter = "";
                    refreshSubDepartmentsCombo(departmentFilter);
                }
        }
    };

    /**
     * The last level has no dependants; it only stores the code for the next filter press.
     */
    public fpEditor.OnCurrentValueChangedListener subDepartmentChangedListener = new fpEditor.OnCurrentValueChangedListener() {
        @Override
        public void OnCurrentValueChanged(Object oldValue, Object newValue) {
            if (newValue != null)
                if (newValue instanceof pCommonClases.ComboBoxData) {
                    subDepartmentFilter = ((pCommonClases.ComboBoxData)newValue).getItemCodigo();
                }
        }
    };

    /**
     * Opens pConfigurationSelector on the Articulos assist page for this code, with resize and
     * auto-modify flags set. The window parent must be an AppCompatActivity. The request code 104
     * identifies the result in that activity's onActivityResult.
     */
    public final void launchArticleEditor(String articleCode) {
        Intent intent = new Intent((AppCompatActivity)this.getWindowParent(), pConfigurationSelector.class);
        Bundle b = new Bundle();
        intent.putExtra("LAUNCH",Integer.valueOf(cCommon.AssistPagesEnum.Articulos.value()));
        intent.putExtra("DATAEXTRA", articleCode);
        intent.putExtra("ALLOWRESIZE", true);
        intent.putExtra("AUTOMODIFY", true);
        ((AppCompatActivity)this.getWindowParent()).startActivityForResult(intent, 104);
    }

    @Override
    public void manuallyCreateComponents() {
        super.manuallyCreateComponents();
    }

    @Override
    public void manuallyDestroyComponents() {
        super.manuallyDestroyComponents();
    }

    /**
     * The initial list holds all active articles by name, the same result as pressing filter with
     * no text and no category chosen.
     */
    @Override
    public void createDataConnection() {
        addQuery("main","SELECT * FROM tm_Articulos where Estado = 'A' order by Nombre asc","main");
    }

    /**
     * The Unbound_ fields take their last argument (Familia, Codigo) as the column they are keyed
     * on. Unbound_Stock_Articulo uses a training stock domain while the current user is in
     * training mode.
     */
    @Override
    public void createFields() {
        addField("main","Codigo","DM_CODIGO_20",true,false,true);
        addField("main","Nombre","DM_NOMBRE_60",true,false);
        addField("main","Familia","DM_CODIGO_20",true,false);
        addField("main","CodBarras","DM_CODIGO_20",false,false);
        addField("main","Estado","DM_ESTADO",true,false,"A");
        addField("main","PrecioLibre","DM_ESTADO",true,false,"N");
        addField("main","Tipo","DM_CODIGO_20",true,false,"1");
        addField("main","Orden","DM_ORDEN_ARTICULOS",true,false);
        addField("main","Imagen","DM_IMAGEN",false,true,"noimage.png");
        addField("main","IVA","DM_IMPUESTOS",true,false);
        addField("main","HasChildren","DM_NOMBRE_20",true,false);
        addField("main","Unbound_Nombre_Familia","DM_NOMBREFAMILIAS",false,false,true,"Familia");
        if (!cCore.INSTANCE.getTrainingUsuario())
            addField("main", "Unbound_Stock_Articulo", "DM_STOCKNORMAL", false, false, true, "Codigo");
        else
            addField("main", "Unbound_Stock_Articulo", "DM_STOCKTRAINING", false, false, true, "Codigo");

        // Decided once at field creation. Tables empty of groups and subfamilies get only the
        // family combo; otherwise the group, family and subfamily combos are all created.
        // Full-size screens use width 160, compact screens 120.
        if (isSingleLevelHierarchy()) {
            if (pBasics.IsFullSize()) {
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Departments",null,20,100,160,cCommon.getLanguageString("Familias"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Departments").addOnCurrentValueChangedListener(departmentChangedListener);
            }
            else {
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Departments",null,20,100,120,cCommon.getLanguageString("Familias"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Departments").addOnCurrentValueChangedListener(departmentChangedListener);
            }
        }
        else {
            if (pBasics.IsFullSize()) {
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Groups",null,20,100,160,cCommon.getLanguageString("Grupos"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Groups").addOnCurrentValueChangedListener(groupChangedListener);
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Departments",null,21,100,160,cCommon.getLanguageString("Familias"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Departments").addOnCurrentValueChangedListener(departmentChangedListener);
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_SubDepartments",null,22,100,160,cCommon.getLanguageString("SubFamilias"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_SubDepartments").addOnCurrentValueChangedListener(subDepartmentChangedListener);
            }
            else {
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Groups",null,20,100,120,cCommon.getLanguageString("Grupos"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Groups").addOnCurrentValueChangedListener(groupChangedListener);
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Departments",null,21,100,120,cCommon.getLanguageString("Familias"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_Departments").addOnCurrentValueChangedListener(departmentChangedListener);
                addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_SubDepartments",null,22,100,120,cCommon.getLanguageString("SubFamilias"),null,null,0);
                getDataViewById("main").EditorCollectionFindByName("Ed_SubDepartments").addOnCurrentValueChangedListener(subDepartmentChangedListener);
            }
        }

        // Free text matched against code, name and barcode when the filter button is pressed.
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Filtro",null,30,100,170,cCommon.getLanguageString("Filtro"),null,"DM_NOMBRE_20",0);


        // The filter button shows only its image; clicking runs the Bt_ButtonArticulosFiltro
        // action through ActionExecuteListener.
        addEditor("main", pEnum.EditorKindEnum.Button,"Bt_ButtonArticulosFiltro",null,230,100,65,65,cCommon.getLanguageString("Filtrar"),getDataSourceById("main"),false,"",0).setHideCaption(true);
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setbW(true).setButtonOnlyImage(true)
                .setButtonDrawableResource(R.drawable.aa_filter);

        // Ed_More exists only on compact screens. Pressing it hides itself and shows the combos;
        // the filter action later reverses this.
        if (!pBasics.IsFullSize()) {
            addEditor("main", pEnum.EditorKindEnum.Button,"Ed_More",null,231,100,65,65,cCommon.getLanguageString("More"),null,"DM_NOMBRE_20",0).setHideCaption(true);
            EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Ed_More"), true, true, R.drawable.show_options);
            getDataViewById("main").EditorCollectionFindByName("Ed_More").setOnControlClickListener(new fpEditor.OnEditorControlClickListener() {
                @Override
                public void onClick(Object control, fpEditor editor) {
                    hideMoreButton();
                    showGroupsCombo();
                    showDepartmentsCombo();
                    showSubDepartmentsCombo();
                }
            });
        }

        // The article grid; the three column editors below take it as their parent.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Articulos",null,20,160,-1,-1,"",getDataSourceById("main"),true,"",0).setHideCaption(true);

        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,170,70,cCommon.getLanguageString("Código"),getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,325,cCommon.getLanguageString("Nombre"),getDataSourceById("main").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",getDataViewById("main").EditorCollectionFindByName("Gr_Articulos"),50,210,100,cCommon.getLanguageString("Familia"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Familia"),"DM_NOMBRE_60",0);

        // Image, stock and the buttons go on layer 1, the side column; the image is filled by the
        // cursor listener set in viewInitialized.
        addEditor("main", pEnum.EditorKindEnum.Image,"Ed_Imagen",null,620,160,150,150,cCommon.getLanguageString("Imagen"),getDataSourceById("main").fieldCollectionFindByName("Imagen"),"DM_IMAGEN",1).setImageRounded(true);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Stock",null,620,330,155,65,cCommon.getLanguageString("Stock"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Stock_Articulo"),"DM_NUMERIC_3DEC",true,1);

        addEditor("main",pEnum.EditorKindEnum.Button,"Bt_ButtonArticulosTarifas",null,620,390,-2,65,cCommon.getLanguageString("Tarifas"),getDataSourceById("main"),false,"",1);
        // The Editar button is only added when the CAJA/TIPOINSTALACION setting is "1" and
        // cCloudCommon.isSetupLinkAlive() returns false. Its action is still registered in
        // createActions either way.
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "TIPOINSTALACION"), "1") && !cCloudCommon.isSetupLinkAlive()) {
            addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosEditar", null, 620, 390, -2, 65, cCommon.getLanguageString("Editar"), getDataSourceById("main"), false, "", 1);
            getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosEditar").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonArticulosEditar"));
        }
        // Each button is wired to the action of the same name registered in createActions.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosTarifas").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonArticulosTarifas"));

        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonArticulosFiltro"));
    }

    /**
     * Three Custom actions whose codes ActionExecuteListener compares against; a renamed code here
     * needs the same change there and in createFields.
     */
    @Override
    public void createActions() {
        addAction("main",0,"Bt_ButtonArticulosEditar","Bt_ButtonArticulosEditar", pEnum.ToolBarAction.Custom,"main");
        addAction("main",0,"Bt_ButtonArticulosFiltro","Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom,"main");
        addAction("main",0,"Bt_ButtonArticulosTarifas","Bt_ButtonArticulosTarifas", pEnum.ToolBarAction.Custom,"main");
    }

    /**
     * The search card has no toolbar, filter bar or footer bar; its controls live in the "main"
     * view.
     */
    @Override
    public void createToolBar() {
    }
    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }
}
