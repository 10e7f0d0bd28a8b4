/*
 * Builds an hourly sales report from ticket headers and shows it as a grid and as an inverted bar
 * chart. The main query groups accepted tickets by the two characters at position 9 of FechaCobro,
 * taken as the hour, and returns the summed Importe and the ticket count. FillCustomTable copies
 * those rows into the local TMP_TRAMOS table, which first gets one zeroed row for each hour from 0
 * to 23. The grid and chart both read TMP_TRAMOS through the comp_any source. The filter button
 * rebuilds the main query from the date range and scope editors and then refills the table.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditChartV2;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.documents.DateQueryBuilder;

public class aReportSalesHourly extends fpGenericData {
    public LinearLayout pageContainer;

    //region Action
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch(action.getToolBarAction()) {
                case Custom:
                    // Only the filter button's code is handled here; any other custom action does
                    // nothing, and every action still returns true.
                    if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange oRange;
                        oRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String scope = "", globalscope  = "";
                        globalscope = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();
                        // Maps the scope combo value to an extra Tipo condition: "B" adds no
                        // restriction, "N" keeps X, Y and Z tickets, and "F" or any other value
                        // keeps A, B and N tickets.
                        switch (globalscope) {
                            case "B":
                                scope = " ";
                                break;
                            case "F":
                                scope = " and Tipo in ('A', 'B', 'N') ";
                                break;
                            case "N":
                                scope = " and Tipo in ('X', 'Y', 'Z') ";
                                break;
                            default:
                                scope = " and Tipo in ('A', 'B', 'N') ";
                                break;
                        }
                        // With AllDates set, the query has no FechaCobro bounds and is applied and
                        // refreshed right here.
                        if (oRange.AllDates) {
                            fpGenericDataSource ds = getDataSourceById("main");
                            ds.setQuery("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' " + scope + " group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc");
                            ds.refreshCursor();
                        } else {
                            fpGenericDataSource ds = getDataSourceById("main");
                            StringBuilder oStr = new StringBuilder();
                            // FechaCobro is compared as a quoted string, so the appended date text
                            // must sort the same way as the stored values. The from-date and the
                            // connecting text are appended first. DateQueryBuilder then gets the
                            // to-date, the closing group/order text and the data source, and this
                            // branch makes no refreshCursor call of its own.
                            oStr.append("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A' " + scope + " and FechaCobro >= '");
                            DateFieldAppender.appendDateField(oRange.FromDate, oStr,"' and FechaCobro <= '");
                            DateQueryBuilder.appendDateClause(oRange.ToDate, oStr, "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc", ds);
                        }
                        // Runs after either branch, so the grid and chart are rebuilt from
                        // whatever the main cursor now holds.
                        FillCustomTable();
                    }
                    break;
            }
            return true;
        }
    };
    //endregion

    //region Constructor
    public aReportSalesHourly(Object oParentView, Context context, cGenericActivity pActivityForm) {
        // The key field, page and help text are set before the layers, and the two layers use a
        // width of 640 on screens of 8 inches or more and -1 otherwise. Both branches set a manual
        // page layout.
        super(null);
        this.context = context;
        this.keyFields.add("Codigo");
        this.instantiatePage((LinearLayout) oParentView, R.string.Ventas_por_tramo_horario);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(pActivityForm, R.string.Ayuda___Ventas_por_tramo_horario, R.string.HELPVENTASTRAMOS,
                "Ayuda___Ventas_por_tramo_horario");
        pActivityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasTramos));
        if (pBasics.isPlus8Inch()) {
            addLayer(false, 640, false);
            addLayer(false, 640, false);
            this.pageLayout = pEnum.PageLayout.Manual;
        } else {
            addLayer(false, -1, false);
            addLayer(false, -1, false);
            this.pageLayout = pEnum.PageLayout.Manual;
        }
        this.activityMenu = pActivityForm.getActivityMenu();
        this.drawerMenu = pActivityForm.getDrawerMenu();
        this.activityForm = pActivityForm;
        pActivityForm.SetTitle(getCardCaption());

        // Without this registration the filter button's custom action would not reach
        // ActionExecuteListener.
        this.setOnDataActionAlternative(ActionExecuteListener);

    }
    //endregion

    //region ReportMethods
    public void Command_Generic(pEnum.PrintAction id) {
        // Prints the grid's contents under the report title. When AllDates is set, null dates are
        // passed so no bounds are shown in the header.
        fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Gr_Documentos");
        fpEditGrid oEdit = (fpEditGrid) ((fpGatewayEditGrid) editor.getComponentReference()).getComponent();
        pDateRange oRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (oRange.AllDates)
            aReportFramework.doPrintCommand(id, oEdit, (cGenericActivity)this.activityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(null, null));
        else
            aReportFramework.doPrintCommand(id, oEdit, (cGenericActivity)this.activityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(oRange.FromDate, oRange.ToDate));
    }
    /**
     * Shared by CreateCustomTable, FillCustomTable and PrecreateLines, which all point it at the
     * comp_any source. FillCustomTable depends on it having been set by CreateCustomTable first.
     */
    public fpGenericDataSource tmpDataSource;
    public void CreateCustomTable() {
        try {
            tmpDataSource = getDataSourceById("comp_any");
            // The table is dropped and created again each time the fields are built, so every
            // opening starts with an empty TMP_TRAMOS. Any exception in these steps is reported in
            // a message instead of being thrown.
            tmpDataSource.setQuery("DROP TABLE [TMP_TRAMOS]");
            tmpDataSource.executeSQL();
            // The columns match the four comp_any fields declared in createFields. Hora is the
            // match key, and HoraReducida supplies the chart's category labels.
            tmpDataSource.setQuery("CREATE TABLE [TMP_TRAMOS] (\n" +
                    "  [Hora] nvarchar(50)\n" +
                    ", [Tickets] numeric(18,0)\n" +
                    ", [Importe] numeric(18,2)\n" +
                    ", [HoraReducida] nvarchar(50)\n" +
                    ");");
            tmpDataSource.executeSQL();
            tmpDataSource.setQuery("SELECT * FROM TMP_TRAMOS");
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }
    public void FillCustomTable() {
        try {
            // The table is cleared and then given all 24 hour rows, so hours with no sales still
            // appear with zero tickets and zero amount.
            tmpDataSource.clearData("TMP_TRAMOS");
            for (int n = 0; n <= 23; n++)
                PrecreateLines(n);
            ContentValues oValues = new ContentValues();
            // Walks the main cursor and updates the TMP_TRAMOS row whose Hora equals the row's
            // HORA text. The match only works when the hour format produces the same text as the
            // substr in the query. For example, if hour 9 formats as "09" and the query returns
            // "09", that row gets the totals; a HORA with no equal Hora leaves the table
            // unchanged.
            getDataSourceById("main").getCursor().moveToFirst();
            while (!getDataSourceById("main").getCursor().getCursor().isAfterLast()) {
                oValues = new ContentValues();
                // A null ticket count is stored as 0, while BRUTO is written exactly as getDouble
                // returns it.
                if (getDataSourceById("main").getCursor().isNull("TICKETS"))
                    oValues.put("Tickets", 0);
                else
                    oValues.put("Tickets", getDataSourceById("main").getCursor().getDouble("TICKETS"));
                oValues.put("Importe", getDataSourceById("main").getCursor().getDouble("BRUTO"));
                tmpDataSource.modify("TMP_TRAMOS", oValues, "Hora=?", new String[]{getDataSourceById("main").getCursor().getString("HORA")});
                getDataSourceById("main").getCursor().moveToNext();
            }
            // Re-querying the source lets the grid and chart pick up the updated rows.
            tmpDataSource.setQuery("SELECT * FROM TMP_TRAMOS");
            tmpDataSource.refreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }
    public void PrecreateLines(int hour) {
        // Hora and HoraReducida get the same formatted text, and both numeric columns start at
        // zero so that later updates only overwrite them.
        tmpDataSource = getDataSourceById("comp_any");
        ContentValues oValues = new ContentValues();
        oValues.put("Hora", cMainObject.INSTANCE.getHourFormat().format(hour));
        oValues.put("Tickets", 0F);
        oValues.put("Importe", 0F);
        oValues.put("HoraReducida", cMainObject.INSTANCE.getHourFormat().format(hour));
        tmpDataSource.insert("TMP_TRAMOS", oValues);
    }
    //endregion

    //region Page
    @Override
    public void close() {
        // The superclass is closed first, then the page container's views are removed and its
        // reference dropped. Because of the null check, a second close skips this step.
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    public void instantiatePage(LinearLayout oParentView, int pageTitle) {
        // viewRoot is looked up inside the container that createPage returns, so it must come
        // after createPage. The card caption is the localized page title.
        pageContainer = this.createPage(oParentView, pageTitle);
        viewRoot = (RelativeLayout)this.pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(pageTitle));
    }
    //endregion

    //region CreateDataConnection
    @Override
    public void createDataConnection() {
        // The initial query covers the last 365 days with the A, B, N ticket filter. This matches
        // the default scope and the range that manuallyCreateComponents puts into the date editor.
        pDateRange oRange = new pDateRange();
        oRange = oRange.last365Days();
        // Both branches build the same SQL. They differ only in the connection name, "main" for
        // normal users and "training" for training users.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            StringBuilder oStr = new StringBuilder();
            oStr.append("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') " + " and FechaCobro >= '");
            DateFieldAppender.appendDateField(oRange.FromDate, oStr,"' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(oRange.ToDate, oStr,
                    "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc"), "main");
        } else {
            StringBuilder oStr = new StringBuilder();
            oStr.append("SELECT substr (FechaCobro, 9, 2) \"HORA\", sum (Importe) \"BRUTO\", count(*) \"TICKETS\" FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') " + " and FechaCobro >= '");
            DateFieldAppender.appendDateField(oRange.FromDate, oStr,"' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(oRange.ToDate, oStr,
                    "' group by substr (FechaCobro, 9, 2) order by substr (FechaCobro, 9, 2) asc"), "training");
        }
        // comp_any starts with an empty query on the internal connection. Its real query is set
        // once TMP_TRAMOS exists.
        addQuery("comp_any", "", "internal");
        getDataSourceById("comp_any").activateDataConnection(false);
    }
    //endregion

    //region CreateFields
    @Override
    public void createFields() {
        // These fields mirror the TMP_TRAMOS columns so the grid columns and chart can bind to
        // them by name.
        addField("comp_any", "Hora",    "DM_NOMBRE_20",false, false);
        addField("comp_any", "Tickets", "DM_NUMERIC_0DEC",false, false);
        addField("comp_any", "Importe", "DM_MONEY",false, false);
        addField("comp_any", "HoraReducida",    "DM_NOMBRE_20",false, false);

        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 50, 71, 160, 50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);

        // The button is styled after creation by fetching it again by name, with the filter icon.
        fpEditor loComp = addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("resultado"), false, "", 0);
        loComp.setHideCaption(true);
        fpEditor oEd = getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro");
        EditorButtonStyler.styleEditorButton(oEd, true, true, R.drawable.aa_filter);

        // The grid is not selectable, and its child columns below are bound to comp_any fields.
        // Tickets and Importe show summed footers with localized labels.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("comp_any"), true, "", 0)
                .setGridSelectable(false)
                .setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Mes", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 110, cCommon.getLanguageString("Tramo"), getDataSourceById("comp_any").fieldCollectionFindByName("Hora"), "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Tickets", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Tickets"), getDataSourceById("comp_any").fieldCollectionFindByName("Tickets"), "DM_NUMERIC_0DEC", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), getDataSourceById("comp_any").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Tickets").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Tickets").setColumnOperationLiteral(cCommon.getLanguageString("Tickets: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        // Links the button to the action registered under the same name in createActions, which
        // must already exist when this line runs.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").
                setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        // The chart shares the comp_any source with the grid. Its final argument is 1, where the
        // other editors pass 0.
        addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Tramos_Horarios), getDataSourceById("comp_any"), true, "", 1);
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_tramo_horario));
        // Bars are labelled by HoraReducida and sized by Importe, so the chart shows amounts
        // rather than ticket counts.
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("HoraReducida");
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.BarInverted);
        // Creating the table last ensures TMP_TRAMOS exists before viewInitialized calls
        // FillCustomTable.
        CreateCustomTable();
    }
    //endregion

    //region Actions
    @Override
    public void createActions() {
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }
    //endregion

    @Override
    public void viewInitialized() {
        // The chart is unfrozen only when the main view is initialized, but the table is refilled
        // on every view initialization.
        if (pBasics.isEquals(actualView.getId(),"main")) {
            fpEditor editor = getDataViewById("main").EditorCollectionFindByName("Gr_Chart");
            fpEditChartV2 oEditLiquid = (fpEditChartV2) ((fpGatewayEditChart) editor.getComponentReference()).getComponent();
            oEditLiquid.Unfreeze();
        }
        FillCustomTable();
    }

    @Override
    public void manuallyDestroyComponents() {

    }

    @Override
    public void manuallyCreateComponents() {
        // Presets the date editor to the same last-365-days range used by createDataConnection, so
        // the first filter click repeats the initial period unless the user changes it.
        pDateRange oRange = new pDateRange();
        oRange = oRange.last365Days();
        fpGatewayEditDateRange oControl = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        oControl.setFromDate(oRange.FromDate);
        oControl.setToDate(oRange.ToDate);
        oControl.setDateRangeMode(pEnum.DateRangeModeEnum.Year);

    }

    /**
     * Left empty, so filtering is done only through the editors and button placed on the page.
     */
    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {

    }
}
