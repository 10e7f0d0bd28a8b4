/*
 * Builds a monthly sales report page with a date-range picker, a ticket-type selector, a filter
 * button, a grid and a chart. The "main" data source holds a query that sums base, tax and gross
 * amount of tickets with Estado 'A', grouped by characters 5–6 of FechaCobro. FillCustomTable
 * copies those sums into the temporary table TMP_VENTMES, which is read through the "comp_any"
 * source. TMP_VENTMES is always pre-seeded with twelve zero rows, "01" to "12", so months with no
 * sales still appear. CreateCustomTable must run before FillCustomTable, because it sets
 * compAnySource. The filter button rebuilds the "main" query and refills the table; printing reads
 * the same table.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditChartV2;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.base.persistence.fpDataDomainWrapper;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DecimalFlagAppender;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.pReportsLauncher;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * Report page for monthly sales. The "main" source reads ticket totals, and the "comp_any" source
 * reads the twelve-row TMP_VENTMES table that the grid and chart display.
 */
public class aReportMonthlySales extends fpGenericData {
    /**
     * Page view returned by createPage. close() empties it and sets it to null.
     */
    public LinearLayout pageContainer;
    /**
     * The "comp_any" data source. It is assigned only in CreateCustomTable and is then used for
     * every TMP_VENTMES drop, create, clear, insert, update and requery.
     */
    public fpGenericDataSource compAnySource;

    /**
     * Builds the page, registers "Codigo" as key field, sets help text, adds two layers and routes
     * data actions to ActionExecuteListener. The activity must also be a pReportsLauncher, or the
     * cast below throws.
     */
    public aReportMonthlySales(Object view, Context new_context, cGenericActivity activity) {
        super(null);
        context = new_context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout)view, R.string.Ventas_Mensuales);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Ventas_Mensuales, R.string.HELPVENTASMENSUALES, "Ayuda___Ventas_Mensuales");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasMensuales));

        // On screens reported as 8 inch or larger, both layers get width 640. Otherwise they get
        // -1. Layout is manual in both cases.
        if (pBasics.isPlus8Inch()) {
            addLayer(false, 640, false);
            addLayer(false, 640, false);
            pageLayout = pEnum.PageLayout.Manual;
        } else {
            addLayer(false, -1, false);
            addLayer(false, -1, false);
            pageLayout = pEnum.PageLayout.Manual;
        }
        activityMenu = activity.getActivityMenu();
        drawerMenu = activity.getDrawerMenu();
        activityForm = activity;

        ((cGenericActivity) activityForm).SetTitle(getCardCaption());

        pReportsLauncher reportsLauncher = (pReportsLauncher)activityForm;
        // Makes the launcher offer the ticket printer when this report is printed.
        reportsLauncher.print_showticketprinter = true;

        // Without this, the filter button's Custom action would not reach the listener below.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Handles toolbar actions. Only the Custom action coded "Bt_ButtonTicketsFiltro" does any
     * work, and the method returns true for every action.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch(action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                        // Maps the ticket-type selector to a Tipo filter. "F", and any unlisted
                        // value, keep types A, B and N. "N" keeps X, Y and Z. "B" applies no type
                        // filter.
                        String ScopeSQL = "";
                        pDateRange thisRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String ScopeBy = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();
                        switch (ScopeBy) {
                            case "F" :
                                ScopeSQL = " and Tipo in ('A', 'B', 'N') ";
                                break;
                            case "N" :
                                ScopeSQL = " and Tipo in ('X', 'Y', 'Z') ";
                                break;
                            case "B" :
                                ScopeSQL = " ";
                                break;
                            default:
                                ScopeSQL = " and Tipo in ('A', 'B', 'N') ";
                                break;
                        }
                        // When "all dates" is chosen, the query has no FechaCobro bounds. Rows
                        // from different years then fall into the same month group, because only
                        // characters 5–6 form the key.
                        if (thisRange.AllDates) {
                            fpGenericDataSource settingsSource = getDataSourceById("main");
                            StringBuilder builder = new StringBuilder("SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,");
                            DecimalFlagAppender.appendDecimals(true, builder, ")) \"BI\", sum (round(Impuestos,", true, ")) \"IMP\", sum (round(Importe,");
                            // The value from cZReport.GetDecimales(true) becomes the rounding
                            // precision of Importe. The query is refreshed right away so that
                            // FillCustomTable reads the new totals.
                            settingsSource.setQuery(builder.append(cZReport.GetDecimales(true)).append(")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A' ").append(ScopeSQL).append(" group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc").toString());
                            settingsSource.refreshCursor();
                        } else {
                            fpGenericDataSource settingsSource = getDataSourceById("main");
                            StringBuilder builder = new StringBuilder("SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,");
                            DecimalFlagAppender.appendDecimals(true, builder, ")) \"BI\", sum (round(Impuestos,", true, ")) \"IMP\", sum (round(Importe,");
                            builder.append(cZReport.GetDecimales(true));
                            builder.append(")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A' ");
                            builder.append(ScopeSQL);
                            // Bounds the range inclusively on both ends: FechaCobro >= from and <=
                            // to.
                            builder.append(" and FechaCobro >= '");
                            DateFieldAppender.appendDateField(thisRange.FromDate, builder, "' and FechaCobro <= '");
                            // Appends the end date and the grouping, then sets the query on the data source
                            DateQueryBuilder.appendDateClause(thisRange.ToDate, builder, "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc", settingsSource);
                        }
                        // Copies the refreshed "main" rows into TMP_VENTMES so that the grid and
                        // chart update.
                        FillCustomTable();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Declares the "comp_any" fields, which match the TMP_VENTMES columns one for one. It then
     * lays out the filter editors, the grid with its four columns and the chart, and finally
     * creates the temporary table. It relies on the "main" and "comp_any" data sources already
     * existing.
     */
    @Override
    public void createFields() {
        addField("comp_any","MES", "DM_MESES",false, false);
        addField("comp_any","BI", "DM_MONEY",false, false);
        addField("comp_any","IMP", "DM_MONEY",false, false);
        addField("comp_any","BRUTO", "DM_MONEY",false, false);
        addField("comp_any","Unbound_Nombre_Mes", "DM_NOMBRE_60",false, false);

        /* ************************************************************************************************************ */
        /* EDITORES PARA LA PRIMERA CAPA                                                                                */
        /* ************************************************************************************************************ */
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        // The ticket-type combo is mandatory, so a scope value is expected when the filter runs.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 50, 71, 160, 50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);

        addEditor("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("resultado"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        // The grid is bound to "comp_any". Rows are not selectable. The Ed_ editors below are its
        // columns, because each one names the grid as its parent.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", getDataSourceById("comp_any"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Mes", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 70, cCommon.getLanguageString(R.string.Mes), getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Mes"), "DM_NOMBRE_50", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Base", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString(R.string.Base_Imp_), getDataSourceById("comp_any").fieldCollectionFindByName("BI"), "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Impuestos", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString(R.string.Impuestos), getDataSourceById("comp_any").fieldCollectionFindByName("IMP"), "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString(R.string.Total), getDataSourceById("comp_any").fieldCollectionFindByName("BRUTO"), "DM_MONEY", 0);

        // The chart sits on layer 1 at the same position as the grid on layer 0. It plots BRUTO
        // per month name.
        addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Meses), getDataSourceById("comp_any"), true, "", 1);
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_Mensuales));
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Mes");
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("BRUTO");

        // These three columns show a column sum with the literal set below, giving totals for
        // base, taxes and gross.
        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);

        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString(R.string.B_Imp__));
        getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString(R.string.Imp__));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString(R.string.Total__));

        // Ties the button to the Custom action registered in createActions. The action name must
        // match the check in ActionExecuteListener.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));

        CreateCustomTable();
    }

    @Override
    public void createActions() {
        // Registers the Custom action that the filter button fires.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * Sets the initial "main" query to the current calendar year with the default A, B and N
     * ticket types. It also attaches "comp_any" to the internal connection with an empty query.
     */
    @Override
    public void createDataConnection() {
        pDateRange thisRange = new pDateRange();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal = Calendar.getInstance();
        // Calendar months are zero-based: 0 is January and 11 is December. The range therefore
        // runs from 1 January 00:00:00 to 31 December 23:59:59 of the current year.
        cal.set(year, 0, 1, 0, 0, 0);
        thisRange.FromDate = cal.getTime();
        cal = Calendar.getInstance();
        cal.set(year, 11, 31, 23, 59, 59);
        thisRange.ToDate = cal.getTime();

        // Both branches build the same SQL. They differ only in the connection name: "main" for
        // normal users and "training" when the user is in training mode.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            StringBuilder builder = new StringBuilder("SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,");
            DecimalFlagAppender.appendDecimals(true, builder, ")) \"BI\", sum (round(Impuestos,", true, ")) \"IMP\", sum (round(Importe,");
            builder.append(cZReport.GetDecimales(true));
            builder.append(")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
            DateFieldAppender.appendDateField(thisRange.FromDate, builder, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(thisRange.ToDate, builder, "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc"), "main");
        } else {
            StringBuilder builder = new StringBuilder("SELECT substr (FechaCobro, 5, 2) \"MES\", sum (round(BaseImponible,");
            DecimalFlagAppender.appendDecimals(true, builder, ")) \"BI\", sum (round(Impuestos,", true, ")) \"IMP\", sum (round(Importe,");
            builder.append(cZReport.GetDecimales(true));
            builder.append(")) \"BRUTO\" FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N')  and FechaCobro >= '");
            DateFieldAppender.appendDateField(thisRange.FromDate, builder, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(thisRange.ToDate, builder, "' group by substr (FechaCobro, 5, 2) order by substr (FechaCobro, 5, 2) asc"), "training");
        }
        // Activated with false. The temporary table and its SELECT are set up later by
        // CreateCustomTable.
        addQuery("comp_any","", "internal");
        getDataSourceById("comp_any").activateDataConnection(false);
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {

    }

    /**
     * Inflates the page into pageBody, finds the assistpagebody layout as viewRoot and uses the
     * translated title as the card caption.
     */
    public void instantiatePage(LinearLayout pageBody, int Title) {
        pageContainer = this.createPage(pageBody, Title);

        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(Title));
    }

    /**
     * Sets the date-range editor to the same current-year range used by createDataConnection, in
     * Year mode. The picker then matches the initial query.
     */
    @Override
    public void manuallyCreateComponents() {
        pDateRange thisRange = new pDateRange();

        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        cal = Calendar.getInstance();
        cal.set(year, 0, 1, 0, 0, 0);
        thisRange.FromDate = cal.getTime();
        cal = Calendar.getInstance();
        cal.set(year, 11, 31, 23, 59, 59);
        thisRange.ToDate = cal.getTime();

        fpGatewayEditDateRange dateRangeEdit = (fpGatewayEditDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dateRangeEdit.setFromDate(thisRange.FromDate);
        dateRangeEdit.setToDate(thisRange.ToDate);
        dateRangeEdit.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
    }

    @Override
    public void manuallyDestroyComponents() {

    }

    /**
     * Recreates TMP_VENTMES from scratch and leaves "SELECT * FROM TMP_VENTMES" as the comp_any
     * query. Any exception, including one from DROP or CREATE, is shown to the user and not
     * rethrown.
     */
    public void CreateCustomTable() {
        try {
            compAnySource = getDataSourceById("comp_any");
            compAnySource.setQuery("DROP TABLE [TMP_VENTMES]");
            compAnySource.executeSQL();
            // MES holds the two-character month code, "01" to "12". Money columns are
            // numeric(18,2).
            String SQLStr = "CREATE TABLE [TMP_VENTMES] (\n" +
                    "  [MES] nvarchar(2)\n" +
                    ", [BI] numeric(18,2)\n" +
                    ", [IMP] numeric(18,2)\n" +
                    ", [BRUTO] numeric(18,2)\n" +
                    ", [Unbound_Nombre_Mes] nvarchar(50)\n" +
                    ");";
            compAnySource.setQuery(SQLStr);
            compAnySource.executeSQL();
            compAnySource.setQuery("SELECT * FROM TMP_VENTMES");
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Rebuilds TMP_VENTMES in two passes. First it inserts twelve zero rows, each with its month
     * name. Then it overwrites BI, IMP and BRUTO for every "main" row whose MES matches. If
     * compAnySource has not been set yet, the exception goes to the error message.
     */
    public void FillCustomTable() {
        try {
            compAnySource.clearData("TMP_VENTMES");
            fpDataDomain domain = fpDataDomainWrapper.InstanciaDomain("DM_MESES");
            // The "00" pattern zero-pads the month number. For example, 3 becomes "03", which
            // matches the two characters taken from FechaCobro.
            DecimalFormat rsDecimalFormat = new DecimalFormat("00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
            for(int scan = 1; scan<=12;scan++) {
                ContentValues insertValues = new ContentValues();
                insertValues.put("MES", rsDecimalFormat.format((long)scan));
                insertValues.put("BI", 0.0f);
                insertValues.put("IMP", 0.0f);
                insertValues.put("BRUTO", 0.0f);
                // The month name comes from the DM_MESES domain, keyed by the same two-digit code.
                insertValues.put("Unbound_Nombre_Mes", (String)domain.ResolveValue(rsDecimalFormat.format((long)scan)));
                compAnySource.insert("TMP_VENTMES", insertValues);
            }

            fpGenericDataSource sourceOriginalTotalesTicket = getDataSourceById("main");
            sourceOriginalTotalesTicket.getCursor().moveToFirst();
            // Walks the "main" cursor from its first row. Each row updates at most one TMP_VENTMES
            // row. A MES value outside "01" to "12" matches nothing, so it is silently ignored.
            while(!sourceOriginalTotalesTicket.getCursor().getCursor().isAfterLast()) {
                ContentValues updateValues = new ContentValues();
                updateValues.put("BI", sourceOriginalTotalesTicket.getCursor().getDouble("BI"));
                updateValues.put("IMP", sourceOriginalTotalesTicket.getCursor().getDouble("IMP"));
                updateValues.put("BRUTO", sourceOriginalTotalesTicket.getCursor().getDouble("BRUTO"));
                compAnySource.modify("TMP_VENTMES", updateValues, "MES = ?", new String[]{sourceOriginalTotalesTicket.getCursor().getString("MES")} );

                sourceOriginalTotalesTicket.getCursor().moveToNext();
            }
            // Requeries so that the grid and chart see the updated rows.
            compAnySource.setQuery("SELECT * FROM TMP_VENTMES");
            compAnySource.refreshCursor();

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * When the "main" view initializes, unfreezes its chart. The temporary table is then refilled
     * for every view that initializes.
     */
    @Override
    public void viewInitialized() {
        if (pBasics.isEquals(actualView.getId(), "main")) {
            fpGatewayEditChart gw;
            gw = (fpGatewayEditChart) getDataViewById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference();
            com.selvorix.base.components.fpEditChartV2 chart = (fpEditChartV2)gw.getComponent();
            chart.Unfreeze();
        }
        FillCustomTable();
    }

    public void Command_Generic(pEnum.PrintAction command) {
            pDateRange thisRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

            fpEditGrid dataGrid = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
            aReportFramework.IntraListado oneList = new aReportFramework.IntraListado();
            oneList.dataSource = getDataSourceById("comp_any");
            oneList.print2Lines = true;

            oneList.AddPrintField("Unbound_Nombre_Mes","Mes",18, false, 1);
            oneList.AddPrintField("BRUTO","Total",-1, true, 1);

            oneList.AddPrintField("BI","Base_Imponible",18, false, 2);
            oneList.AddPrintField("IMP","Impuestos",-1, true, 2);

            oneList.AddPrintSumarizeField("BRUTO","IMPORTE_TOTAL",-1, true, 1);
            oneList.AddPrintSumarizeField("BI","BASE_IMP_TOTAL",-1, true, 2);
            oneList.AddPrintSumarizeField("IMP","IMPUESTOS_TOTAL",-1, true, 3);

            if (thisRange.AllDates)
                aReportFramework.doPrintCommand(command, dataGrid, (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_Mensuales), aReportFramework.getParsedDates(null, null), oneList);
            else
                aReportFramework.doPrintCommand(command, dataGrid, (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_Mensuales), aReportFramework.getParsedDates(thisRange.FromDate, thisRange.ToDate), oneList);
    }

    /**
     * Closes the base page, then removes all child views and drops the page reference.
     */
    @Override
    public void close() {
        super.close();

        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }
}
