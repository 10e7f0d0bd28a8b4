/*
 * Builds a fiscal sales report screen that totals ticket tax lines per tax code for a date range,
 * and shows them in a grid, a bar chart and a printable two-line listing. The constructor sets up
 * the page, two layers and the action listener. The framework hooks createDataConnection,
 * createFields and createActions build the initial query, the editors and the filter action.
 * Pressing the filter button runs the listener, which rebuilds the query from the date-range
 * editor and reloads the "main" data source. Command_Generic prints whatever rows that data source
 * currently holds, headed by the same date range.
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
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.pReportsLauncher;

import java.util.Calendar;
import java.util.Date;

public class aReportFiscalSales extends fpGenericData {
    public LinearLayout pageContainer;
    /**
     * Handles toolbar actions routed here by setOnDataActionAlternative in the constructor. Only
     * the Custom action coded "Bt_ButtonTicketsFiltro" does any work; every other action falls
     * through. The listener returns true in all cases.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            pDateRange DateRange = null;
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                        // Reads the range live from the Ed_RangoFechas editor, so the query
                        // reflects what the user currently sees rather than the range used when
                        // the page opened.
                        DateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates the query drops the FechaCobro condition entirely and
                        // covers every qualifying ticket, then reloads the cursor directly.
                        if (DateRange.AllDates) {
                            fpGenericDataSource fpds = getDataSourceById("main");

                            String query = "";

                            // Each tax line's BaseCalculo, ImporteCuota and ImporteRecargo are
                            // rounded separately to the decimal count from
                            // cZReport.GetDecimales(true), then added into a gross amount. TOTAL
                            // sums these gross amounts. BASE sums each gross amount divided by (1
                            // + PorImpuesto/100), and CUOTA is TOTAL minus BASE. For example, a
                            // gross 121.00 at PorImpuesto 21 gives BASE 100.00 and CUOTA 21.00.
                            query += "select IMPT.Impuesto \"IMPUESTO\", (sum((round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"BASE\", ";
                            query += "(sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) - (sum((round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"CUOTA\", ";
                            query += "(sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) as \"TOTAL\" ";
                            query += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
                            // Joins tax lines to their ticket header on both ticket code and till
                            // (Caja), because a ticket code alone is matched together with its
                            // Caja. Only headers of type A, B or N with Estado 'A' are counted.
                            // The rate is looked up in tm_Impuestos by the line's tax code.
                            query += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto ";
                            // One row per tax code, ordered by code, which fixes the row order in
                            // the grid, chart and printout.
                            query += " group by IMPT.Impuesto order by IMPT.Impuesto asc";

                            fpds.setQuery(query);
                            fpds.refreshCursor();
                        } else {
                            // Same query as the AllDates branch, plus a FechaCobro window built
                            // from the editor's FromDate and ToDate.
                            fpGenericDataSource fpds = getDataSourceById("main");

                            String query = "";

                            query += "select IMPT.Impuesto \"IMPUESTO\", (sum((round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"BASE\", ";
                            query += "(sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) - (sum((round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"CUOTA\", ";
                            query += "(sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) as \"TOTAL\" ";
                            query += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
                            query += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto and ";
                            // The query ends with an open quote; appendDateField writes the start date,
                            // then the given text closes that literal and opens the end-date
                            // literal, so the quote characters must stay paired across these
                            // calls.
                            query += "FechaCobro >= '";

                            StringBuilder builder = new StringBuilder(query);
                            DateFieldAppender.appendDateField(DateRange.FromDate, builder, "' and FechaCobro <= '");
                            // appends the end date and the closing clause, then applies the query to fpds
                            com.selvorix.pos.documents.DateQueryBuilder.appendDateClause(DateRange.ToDate, builder, "' group by IMPT.Impuesto order by IMPT.Impuesto asc", fpds);
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Wires this page into the given activity. The activity must be a pReportsLauncher, or the
     * cast below fails with a ClassCastException.
     */
    public aReportFiscalSales(Object TargetLayout, Context Context, cGenericActivity activityForm) {
        super(null);

        this.context = Context;
        this.keyFields.add("Codigo");

        // Creates the page container and viewRoot first, so that the layers and editors added
        // later have a root view to attach to.
        this.instantiatePage((LinearLayout) TargetLayout, R.string.Ventas_Fiscales);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Ventas_Fiscales, R.string.HELPVENTASFISCALES, "Ayuda___Ventas_Fiscales");

        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasFiscales));

        // Two layers are added on both branches. On screens reported as 8 inches or more they get
        // 640 as their size argument; otherwise they get -1. Page layout is Manual either way.
        if (pBasics.isPlus8Inch()) {
            this.addLayer(false, 640, false);
            this.addLayer(false, 640, false);
            this.pageLayout = pEnum.PageLayout.Manual;
        } else {
            this.addLayer(false, -1, false);
            this.addLayer(false, -1, false);
            this.pageLayout = pEnum.PageLayout.Manual;
        }
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();

        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());

        ((pReportsLauncher) this.activityForm).print_showticketprinter = true;

        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    public void Command_Generic(pEnum.PrintAction action) {
        fpGatewayEditGrid gw_grid= (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        fpEditGrid mainGrid = (fpEditGrid) gw_grid.getComponent();

        aReportFramework.IntraListado listadoInventario = new aReportFramework.IntraListado();

        listadoInventario.dataSource = this.getDataSourceById("main");

        listadoInventario.print2Lines = true;

        listadoInventario.AddPrintField("Unbound_Nombre_Impuesto","Impuesto",18,false, 1);
        listadoInventario.AddPrintField("TOTAL","Total",-1,true, 1);
        listadoInventario.AddPrintField("BASE","Base",18,false, 2);
        listadoInventario.AddPrintField("CUOTA","Cuota",-1,true, 2);

        listadoInventario.AddPrintSumarizeField("TOTAL","Total",-1,true,1);
        listadoInventario.AddPrintSumarizeField("BASE","Base",-1,true,2);
        listadoInventario.AddPrintSumarizeField("CUOTA","Cuota",-1,true,2);

        pDateRange DateRange = (pDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // With AllDates, null dates are passed to getParsedDates so the header carries no specific
        // range. Otherwise the editor's From and To dates are used.
        if (DateRange.AllDates) {
            aReportFramework.doPrintCommand(action,mainGrid,(cGenericActivity) this.activityForm,cCommon.getLanguageString(R.string.Ventas_Fiscales),aReportFramework.getParsedDates(null,null),listadoInventario);
        } else {
            aReportFramework.doPrintCommand(action,mainGrid,(cGenericActivity) this.activityForm,cCommon.getLanguageString(R.string.Ventas_Fiscales),aReportFramework.getParsedDates(DateRange.FromDate,DateRange.ToDate),listadoInventario);
        }
    }

    @Override
    public void close() {
        super.close();

        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }

    @Override
    public void createActions() {
        // Registers the filter action under the "main" action collection. createFields later
        // fetches it by the same name to bind it to the button's click.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void createDataConnection() {
        // The initial query covers the current calendar month, from day 1 at 00:00:00 to the last
        // day at 23:59:59.
        pDateRange DateRange = new pDateRange();
        Date fecha = new Date();

        // getYear() returns the year minus 1900, and this Date constructor expects exactly that
        // offset, so the two stay consistent.
        DateRange.FromDate = new Date(fecha.getYear(),fecha.getMonth(),1,0,0,0);
        Calendar c = Calendar.getInstance();
        c.setTime(DateRange.FromDate);
        // The last day comes from the Calendar set to FromDate. For February 2024 getActualMaximum
        // returns 29, giving 29 Feb 23:59:59.
        DateRange.ToDate = new Date(fecha.getYear(),fecha.getMonth(),c.getActualMaximum(Calendar.DAY_OF_MONTH), 23,59,59);

        String query = "";
        query += "select IMPT.Impuesto \"IMPUESTO\", (sum((round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"BASE\", ";
        query += "(sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) - (sum((round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + ")) / (1.0+(TIMP.PorImpuesto/100.0)))) as \"CUOTA\", ";
        query += "(sum(round(IMPT.BaseCalculo," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteCuota," + cZReport.GetDecimales(true) + ") + round(IMPT.ImporteRecargo," + cZReport.GetDecimales(true) + "))) as \"TOTAL\" ";
        query += "from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT, tm_Impuestos TIMP  where ";
        query += "CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and TIMP.Codigo = IMPT.Impuesto and ";
        query += "FechaCobro >= '";

        StringBuilder builder = new StringBuilder(query);
        DateFieldAppender.appendDateField(DateRange.FromDate, builder, "' and FechaCobro <= '");
        // Unlike the listener, this path only produces the query string; it is then registered
        // through addQuery rather than applied to an existing data source.
        query = DateFieldStringBuilder.buildDateString(DateRange.ToDate, builder, "' group by IMPT.Impuesto order by IMPT.Impuesto asc");

        // Training users get the same query registered against the "training" connection name
        // instead of "main".
        if (!cCore.INSTANCE.getTrainingUsuario())
            this.addQuery("main",query,"main");
        else
            this.addQuery("main",query,"training");
    }

    @Override
    public void createFields() {

        // Declares the result columns with the same aliases the query produces (IMPUESTO, BASE,
        // CUOTA, TOTAL), so renaming an alias in the SQL requires renaming it here too.
        addField("main", "IMPUESTO", "DM_CODIGO_20", false, false);

        addField("main", "BASE", "DM_MONEY", false, false);
        addField("main", "CUOTA", "DM_MONEY", false, false);
        addField("main", "TOTAL", "DM_MONEY", false, false);
        // Unbound_Nombre_Impuesto takes IMPUESTO as its source column with the DM_IMPUESTOS
        // domain. The grid, chart category and printout all display it instead of the raw code.
        addField("main", "Unbound_Nombre_Impuesto", "DM_IMPUESTOS", false, true, true, "IMPUESTO");

        this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null ,20, 71, 210, 50, "", null , "DM_NOMBRE_20", 0);

        // The filter button shows only its filter icon, because its caption is hidden and the
        // styler sets the aa_filter drawable.
        this.addEditor("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro", null,330,71,0,50,cCommon.getLanguageString("Filtrar"),this.getDataSourceById("resultado"),false, "",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"),true,true,R.drawable.aa_filter);


        fpEditor edStructure;

        // The grid lists rows from "main" without selection, and its child Edit editors below
        // define its columns.
        edStructure = this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", this.getDataSourceById("main"), true, "", 0);
        edStructure.setGridSelectable(false).setHideCaption(true);

        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Impuesto",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,135,cCommon.getLanguageString("Impuesto"),this.getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Impuesto"),"DM_NOMBRE_60",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Base",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,cCommon.getLanguageString("Base"),this.getDataSourceById("main").fieldCollectionFindByName("BASE"),"DM_MONEY",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Cuota",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,cCommon.getLanguageString("Cuota"),this.getDataSourceById("main").fieldCollectionFindByName("CUOTA"),"DM_MONEY",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,cCommon.getLanguageString("Total"),this.getDataSourceById("main").fieldCollectionFindByName("TOTAL"),"DM_MONEY",0);

        // The bar chart reads the same "main" rows, plotting TOTAL per Unbound_Nombre_Impuesto,
        // and is added with final argument 1 where the grid uses 0.
        edStructure = this.addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Lista_de_Impuestos), this.getDataSourceById("main"), true, "", 1);
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_Fiscales));
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Impuesto");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("TOTAL");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

        // Each money column shows a summed footer with its own label; the sums are taken over the
        // grid rows, not recomputed in SQL.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Connects the button to the action created in createActions; without this, clicking the
        // filter would not reach ActionExecuteListener.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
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

    @Override
    public void manuallyCreateComponents() {
        pDateRange mPageRange = new pDateRange();
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        Calendar startOfYearCalendar;

        startOfYearCalendar = Calendar.getInstance();
        startOfYearCalendar.set(currentYear,0,1,0,0,0);

        mPageRange.FromDate = startOfYearCalendar.getTime();
        startOfYearCalendar = Calendar.getInstance();
        startOfYearCalendar.set(currentYear,11,31,23,59,59);
        mPageRange.ToDate = startOfYearCalendar.getTime();

        fpGatewayEditDateRange gw = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();

        gw.setFromDate(mPageRange.FromDate);
        gw.setToDate(mPageRange.ToDate);
        gw.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
    }

    @Override
    public void manuallyDestroyComponents() {

    }

    /**
     * Creates the page inside the given layout and takes the assistpagebody view as viewRoot. It
     * also sets the card caption from the string resource, which the constructor later uses as the
     * activity title.
     */
    public void instantiatePage(LinearLayout ocm, int caption) {
        this.pageContainer = this.createPage(ocm, caption);
        this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(caption));
    }
}
