/*
 * Builds a report screen that lists discarded ticket lines (line Estado 'D' with a non-null
 * UsuarioDescarte) whose ticket header is not itself 'D' and has type A, B or N, newest discard
 * first. createDataConnection loads the last 30 days at start, and manuallyCreateComponents puts
 * the same range into the date range editor so the list and the filter agree. createFields binds
 * the filter button to the action that createActions registers under the same name; a click
 * reaches ActionExecuteListener, which rebuilds the query from the editor's current range.
 * Command_Generic hands the grid and the chosen range to aReportFramework for printing, and close
 * releases the page views.
 */
package com.selvorix.pos.reports;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;

public class aReportCancelledLines extends fpGenericData {

    public LinearLayout pageContainer;

    public aReportCancelledLines(Object activityForm, Context context, cGenericActivity activity) {
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");

        // Creates the page and sets viewRoot and the card caption; this must run before SetTitle
        // below, which reads getCardCaption.
        instantiatePage((LinearLayout)activityForm, R.string.Lista_de_Lineas_Descartadas);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Lista_de_Lineas_Descartadas, R.string.HELPLISTALINEASDESCARTADAS, "Ayuda___Lista_de_Lineas_Descartadas");

        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportLineasDescartadas));
        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activity.getActivityMenu();
        this.drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;
        activity.SetTitle(this.getCardCaption());
        // Sends toolbar and editor actions to ActionExecuteListener instead of the default
        // handling.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Reacts only to a Custom action whose code is Bt_ButtonTicketsFiltro; any other action is
     * ignored, yet true is still returned.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            switch (action.getToolBarAction()) {
                case Custom:

                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        // Reads the range the user set in the date range editor, not the 30-day
                        // range the screen opened with.
                        fpEditor filterEditor = getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas");
                        pDateRange range = (pDateRange)filterEditor.GetCurrentValue();
                        // With AllDates the query has no FechaDescarte bounds at all; otherwise it
                        // keeps only discards between FromDate and ToDate, both bounds inclusive.
                        if (range.AllDates) {
                            fpGenericDataSource dataSource = getDataSourceById("main");
                            dataSource.setQuery("SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' " +
                                    " and tCAB.Tipo in ('A', 'B', 'N') " +
                                    " and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D'" +
                                    " and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc");
                            // Reloads the grid cursor with the unbounded query just set.
                            dataSource.refreshCursor();
                        } else {
                            fpGenericDataSource dataSource = getDataSourceById("main");
                            // The text ends with an opening quote, so the date appended next sits
                            // inside the SQL string literal and each suffix starts by closing it.
                            StringBuilder query = new StringBuilder("SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' " +
                                    " and tCAB.Tipo in ('A', 'B', 'N') " +
                                    " and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D' " +
                                    " and tLIN.FechaDescarte >= '");
                            // Appends FromDate and then the upper-bound text, which leaves another
                            // quote open for ToDate.
                            DateFieldAppender.appendDateField(range.FromDate, query, "' and tLIN.FechaDescarte <= '");
                            // Appends ToDate and the closing clause; dataSource is passed to the
                            // helper, and this branch makes no setQuery or refreshCursor call of
                            // its own.
                            DateQueryBuilder.appendDateClause(range.ToDate, query, "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc", dataSource);

                        }
                    }
                    break;
            }
            // Returns true for every action, handled or not.
            return true;
        }

    };

    @Override
    public void createFields() {
        // Fields of the "main" source that back the grid columns; CodigoCaja and CodigoTicket
        // identify the ticket that the line belongs to.
        this.addField("main", "CodigoCaja","DM_CODIGO_20", true, false, true);
        this.addField("main", "CodigoTicket","DM_NUMERIC_0DEC", true, false, true);
        this.addField("main", "FechaDescarte","DM_DATETIME", false, false);
        // Unbound fields take a column name as their last argument, here UsuarioDescarte and
        // Articulo from the selected line rows, with user and article domains.
        this.addField("main", "Unbound_NombreUsuario","DM_NOMBREUSUARIOS", false, false, true, "UsuarioDescarte");
        this.addField("main", "Unbound_NombreArticulo","DM_ARTICULOS", false, false, true, "Articulo");
        this.addField("main", "Unidades","DM_NUMERIC_3DEC", false, false);
        this.addField("main", "ImporteTotal","DM_MONEY", false, false);
        // The date range editor and the filter button share row y 71, at x 20 and x 330; the grid
        // below at y 135 gets -1 for both sizes.
        addEditor("main",pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,210,50,"",null, "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), this.getDataSourceById("main"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Documentos", null, 10, 135, -1, -1, "", this.getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        // Caja and Código columns are hidden in portrait, leaving date, user, article, units and
        // total.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Caja", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 50, cCommon.getLanguageString("Caja"), this.getDataSourceById("main").fieldCollectionFindByName("CodigoCaja"), "DM_CODIGO_20", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString("Código"), this.getDataSourceById("main").fieldCollectionFindByName("CodigoTicket"), "DM_NUMERIC_0DEC", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Fecha", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 120, cCommon.getLanguageString("Fecha"), this.getDataSourceById("main").fieldCollectionFindByName("FechaDescarte"), "DM_DATETIME",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Usuario"), this.getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreUsuario"), "DM_NOMBRE_60",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Articulo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 145, cCommon.getLanguageString("Articulo"), this.getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreArticulo"), "DM_NOMBRE_60",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Unidades", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Unidades"), this.getDataSourceById("main").fieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC",0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Importe", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 100, cCommon.getLanguageString("Total"), this.getDataSourceById("main").fieldCollectionFindByName("ImporteTotal"), "DM_MONEY",0);
        // Grid footer: a count of lines under Código and sums of units and amount, each with its
        // own label.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        // Links the button click to the action from createActions; the listener matches it by the
        // same code.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createDataConnection() {
        // Same 30-day range that manuallyCreateComponents shows in the editor, so the first load
        // matches the displayed filter.
        pDateRange range = Last30DaysHelper.getLast30DaysRange();
        StringBuilder query = new StringBuilder("SELECT tLIN.* from td_CabecerasTicket tCAB, td_LineasTicket tLIN where tCAB.Estado <> 'D' " +
                " and tCAB.Tipo in ('A', 'B', 'N') " +
                " and tCAB.Caja = tLIN.CodigoCaja and tCAB.Codigo = tLIN.CodigoTicket and tLIN.Estado = 'D' " +
                " and tLIN.FechaDescarte >= '");
        DateFieldAppender.appendDateField(range.FromDate, query, "' and tLIN.FechaDescarte <= '");
        // Finishes the query as a plain string for addQuery, while the filter path appends to the
        // data source through DateQueryBuilder.
        String resultQuery = DateFieldStringBuilder.buildDateString(range.ToDate, query, "' and tLIN.UsuarioDescarte is not null order by tLIN.FechaDescarte desc");

        // The SQL is the same for every user; only the connection id differs, "training" for a
        // training user and "main" otherwise.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            this.addQuery("main",resultQuery,"main");
        } else {
            this.addQuery("main",resultQuery,"training");
        }
    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createActions() {
        // The Custom kind is what routes this action to the Custom case in ActionExecuteListener.
        this.addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void manuallyCreateComponents() {
        // Seeds the date range component directly through its gateway and sets Month as its range
        // mode.
        pDateRange range = Last30DaysHelper.getLast30DaysRange();
        fpEditor editor = this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas");
        fpGatewayEditDateRange component = (fpGatewayEditDateRange)editor.getComponentReference();
        component.setFromDate(range.FromDate);
        component.setToDate(range.ToDate);
        component.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    /**
     * Builds the page inside the placeholder; viewRoot is the assistpagebody layout of that page,
     * and the caption is the localized title.
     */
    public void instantiatePage(LinearLayout pagePlaceholder, int customTitle) {
        pageContainer = this.createPage(pagePlaceholder, customTitle);
        this.viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(customTitle));
    }

    @Override
    public void refreshView() {
        // After the base refresh, asks the grid gateway to act at once; both null checks skip this
        // when the grid or its component is not built yet.
        super.refreshView();
        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos") != null) {
            fpGatewayEditGrid gw = (fpGatewayEditGrid)this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (gw != null) gw.DoNow();
        }
    }
    @Override
    public void close() {
        // Base cleanup runs first; then the page views are removed and the reference dropped, and
        // the null check makes a second close do nothing.
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }
    /**
     * Prints or exports the grid as it stands, titled with the Lista_de_Tickets string; the casts
     * require the grid gateway's component to be an fpEditGrid.
     */
    public void Command_Generic(pEnum.PrintAction paction) {
        fpEditGrid mainProductGrid = (fpEditGrid)((fpGatewayEditGrid)this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        fpEditor filterEditor = this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas");
        pDateRange range = (pDateRange)filterEditor.GetCurrentValue();
        // AllDates passes null for both bounds to getParsedDates; otherwise the editor's FromDate
        // and ToDate are passed.
        if (range.AllDates) {
            aReportFramework.doPrintCommand(paction, mainProductGrid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets),aReportFramework.getParsedDates(null,null));
        }
        else {
            aReportFramework.doPrintCommand(paction, mainProductGrid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets),aReportFramework.getParsedDates(range.FromDate,range.ToDate));
        }
    }
}
