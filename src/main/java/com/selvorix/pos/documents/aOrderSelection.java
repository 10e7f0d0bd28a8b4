/*
 * Shows a full-screen grid of document headers from td_CabecerasDocumento that match the class in
 * CLASE, state 'A' and the account in ANALITICA, newest first, and lets the user pick one.
 * createDataConnection starts the list on the current calendar month, and the filter button
 * rebuilds the query from the on-screen date range through ActionExecuteListener. Pressing BTOK
 * reads Codigo from the current grid row and hands it to the registered OnSeleccionPedido through
 * ValueButtonClick. CLASE and ANALITICA are pasted into the query text when it is built, so they
 * must be assigned before createDataConnection or a filter runs.
 */
package com.selvorix.pos.documents;

import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.cCore;

import java.util.Calendar;
import java.util.Date;

public class aOrderSelection extends fpGenericData {
    public fpEditor editor;
    /**
     * Callback for the chosen document; in this code it is only ever called with ok set to true,
     * and cancelling never calls it.
     */
    public interface OnSeleccionPedido {
        public void pedidoSelected(boolean ok,Integer Codigo);
    }
    public OnSeleccionPedido onSeleccionPedido;

    /**
     * Both values are used verbatim inside quoted SQL literals and also decide which name column
     * createFields adds.
     */
    public String CLASE;
    public String ANALITICA;

    public aOrderSelection(Object Parent, Context context) {
        super(null);

        this.dataTable = "tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        setWindowParent(Parent);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.setHelpCaption("");
        this.setHelpMessage("");
        // The card is sized to a third of the screen in each direction, though fullScreen is also
        // set below.
        this.setCardHeight(pBasics.getScreenHeight() / 3);
        this.setCardWidth(pBasics.getScreenWidth() / 3);
        // Routes BTOK and BTCANCEL presses to TheCard_OnButtonClick.
        this.setOnUnboundExitListener(TheCard_OnButtonClick);
        this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        this.fullScreen=true;
        // Custom toolbar actions, here the filter button, are handled by ActionExecuteListener.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public void createToolBar() {

    }

    protected fpGenericData.OnUnboundExitListener TheCard_OnButtonClick = new fpGenericData.OnUnboundExitListener() {
        @Override
        public Boolean listener(fpEditor sender) {
            if (pBasics.isEquals(sender.getEditorName(),"BTOK")) {
                // A negative cursor position means no row is current, for example when the query
                // returned nothing, so there is no Codigo to read.
                if (getDataSourceById("main").getCursor().getCursor().getPosition()>=0) {
                    ValueButtonClick(true,getDataSourceById("main").getCursor().getInt("Codigo"));
                    return true;
                } else {
                    MessageDialogs.showAlert(
                            new fpGatewayMessage(context),
                            pEnum.MessageKind.Alert,
                            com.selvorix.pos.R.string.No_tiene_ningun_documento_seleccionado_,
                            "");
                    return false;
                }
            } else if (pBasics.isEquals(sender.getEditorName(),"BTCANCEL")) {
                // Returns true without calling the selection callback, so the caller is not
                // notified of a cancel.
                return true;
            } else return false;
        }
    };

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {

        @Override
        public boolean executeAction(fpAction arg) {
            // Only Custom actions are claimed here; every other action returns false.
            switch (arg.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(arg.getCode(), "Bt_ButtonFiltro")) {
                        pDateRange rg = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set the date conditions are left out entirely and the
                        // cursor is refreshed in place.
                        if (rg.AllDates) {
                            fpGenericDataSource ds = getDataSourceById("main");
                            ds.setQuery("SELECT * FROM td_CabecerasDocumento where Clase = '"+CLASE+"' and Estado = 'A' and Analitica = '"+ANALITICA+"' order by FechaCreacion desc");
                            ds.refreshCursor();
                        } else {
                            fpGenericDataSource ds = getDataSourceById("main");
                            StringBuilder sb = new StringBuilder();
                            // The query stays open after FechaCreacion >= ' so the two helpers can
                            // append the formatted start date, the upper-bound clause and the end
                            // date in order.
                            sb.append("SELECT * FROM td_CabecerasDocumento where Clase = '").append(CLASE).append("' and Estado = 'A'  and Analitica = '").append(ANALITICA).append("' and FechaCreacion >= '");
                            DateFieldAppender.appendDateField(rg.FromDate, sb, "' and FechaCreacion <= '");
                            // completes the query with the end date and applies it to the data source
                            DateQueryBuilder.appendDateClause(rg.ToDate, sb, "' order by FechaCreacion desc", ds);
                        }
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }

    /**
     * Always returns an empty string; the selected document reaches the caller only through the
     * callback.
     */
    public String GetCurrentValue() {
        return "";
    }


    public void ValueButtonClick(boolean Done,Integer Codigo) {
        if (onSeleccionPedido!=null) onSeleccionPedido.pedidoSelected(Done,Codigo);
    }

    /**
     * Registers the Bt_ButtonFiltro action that createFields later attaches to the filter button
     * by name.
     */
    public void createActions() {
        createDefaultActions("main", "main");
        addAction( "main",3, "Bt_ButtonFiltro", "Bt_ButtonFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    public void createDataConnection() {
        pDateRange rg = new pDateRange();
        Date midate = new Date();

        // Date takes the year as an offset from 1900 and a zero-based month, matching what getYear
        // and getMonth return, so this is the first day of the current month at midnight.
        rg.FromDate = new Date(midate.getYear(), midate.getMonth(), 1, 0, 0, 0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(rg.FromDate);
        // Calendar is set to the first of the month so getActualMaximum gives that month's length;
        // in February of a non-leap year the range ends February 28 at 23:59:59.
        rg.ToDate = new Date(midate.getYear(), midate.getMonth(), cal.getActualMaximum(Calendar.DAY_OF_MONTH), 23, 59, 59);

        boolean isTraining = cCore.INSTANCE.getTrainingUsuario();
        // Both branches build the same query text; only the last argument passed to addQuery
        // differs, "main" or "training" depending on the training flag.
        if (!isTraining) {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM td_CabecerasDocumento where Clase = '").append(CLASE).append("' and Estado = 'A'  and Analitica = '").append(ANALITICA).append("' and FechaCreacion >= '");
            DateFieldAppender.appendDateField(rg.FromDate, sb, "' and FechaCreacion <= '");

            addQuery("main", DateFieldStringBuilder.buildDateString(rg.ToDate, sb, "' order by FechaCreacion desc"), "main");
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM td_CabecerasDocumento where Clase = '").append(CLASE).append("' and Estado = 'A'  and Analitica = '").append(ANALITICA).append("' and FechaCreacion >= '");
            DateFieldAppender.appendDateField(rg.FromDate, sb, "' and FechaCreacion <= '");

            addQuery("main", DateFieldStringBuilder.buildDateString(rg.ToDate, sb, "' order by FechaCreacion desc"), "training");
        }
    }


    public void createFields() {
        addField("main", "Codigo", "DM_CODIGO_20", true, false, true);
        addField("main", "FechaCreacion", "DM_DATETIME", false, false);

        // Only classes PC, AC and AV get a name column; for any other class neither
        // Unbound_NombreAnalitica nor Ed_Nombre is added.
        if ((pBasics.isEquals("PC", CLASE)) || (pBasics.isEquals("AC", CLASE)))
            addField("main", "Unbound_NombreAnalitica", "DM_NOMBREPROVEEDORES_ACTIVOS", false, false, true, "Analitica");
        if (pBasics.isEquals("AV", CLASE))
            addField("main", "Unbound_NombreAnalitica", "DM_NOMBRECLIENTES_ACTIVOS", false, false, true, "Analitica");

        addField("main", "Importe", "DM_MONEY", false, false);

        // The date-range editor is read by name as Ed_RangoFechas when the filter runs, so
        // renaming it breaks the filter.
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 70, 217, 50, "", null, "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonFiltro", null, 330, 70, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"), false, "", 0).setHideCaption(true);
        // Looks up the button just added by name to apply the filter icon.
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro"),true,true, R.drawable.aa_filter);

        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 20, 140, -1, -1, "", getDataSourceById("main"), true, "", 0);

        // The Ed_ editors are given Gr_Documentos as their parent, so they appear as that grid's
        // columns, each bound to one field of the main data source.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("C\u00f3digo"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Fecha", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 150, cCommon.getLanguageString("Fecha"), getDataSourceById("main").fieldCollectionFindByName("FechaCreacion"), "DM_DATETIME", 0);
        if ((pBasics.isEquals("PC", CLASE)) || (pBasics.isEquals("AC", CLASE)))
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 275, cCommon.getLanguageString("Proveedor"), getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        if (pBasics.isEquals("AV", CLASE))
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 275, cCommon.getLanguageString("Cliente"), getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreAnalitica"), "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Importe"), getDataSourceById("main").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);

        // Links the button to the action created in createActions; that action must already exist
        // when createFields runs.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonFiltro"));
    }

    public void viewInitialized() {
    }


    public void dataInitialized() {

    }

    /**
     * Only one listener is kept; setting another replaces it.
     */
    public void setOnSeleccionPedido(OnSeleccionPedido listener) {
        this.onSeleccionPedido = listener;
    }

}
