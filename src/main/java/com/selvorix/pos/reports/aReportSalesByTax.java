/*
 * Builds a report of sales per tax code over paid tickets, with a grid, a bar chart, column totals
 * and a printable listing. The constructor builds the page and registers the action listener. The
 * framework hooks set up the query, fields, editors, the filter action and the date editor's
 * starting range. Pressing the filter button runs the listener, which rebuilds the query from the
 * chosen range on the "main" data source. Command_Generic prints from that same data source, using
 * the range currently held by the "Ed_RangoFechas" editor.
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

import java.util.Calendar;
import java.util.Date;

public class aReportSalesByTax extends fpGenericData {
    /**
     * Reacts only to Custom toolbar actions and returns true for every action, handled or not.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction _action) {
            switch (_action.getToolBarAction()) {
                case Custom:
                    // Only the filter button's code does anything here; any other Custom action
                    // code falls through to the break.
                    if (pBasics.isEquals(_action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        // The cast expects the date range editor to hand back a pDateRange.
                        pDateRange selDRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        fpGenericDataSource ds;
                        // When AllDates is set the query has no FechaCobro condition at all, so
                        // every paid ticket counts.
                        if (selDRange.AllDates) {
                            ds = getDataSourceById("main");
                            // The rounding precision is inserted between the SQL fragments
                            StringBuilder query = new StringBuilder("select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
                            // Each amount is rounded per tax line before summing. CUOTA adds the
                            // rounded quota and surcharge sums, and TOTAL adds base, quota and
                            // surcharge. For example, base 100.00, quota 21.00 and surcharge 5.20
                            // for one tax give CUOTA 26.20 and TOTAL 126.20.
                            DecimalFlagAppender.appendDecimals(true, query, ")) \"BASE\", (sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
                            DecimalFlagAppender.appendDecimals(true, query, "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
                            // The two TOTAL roundings here take cZReport.GetDecimales(true)
                            // directly rather than going through DecimalFlagAppender. The join
                            // matches tax lines to headers by ticket code and till, and keeps
                            // ticket types A, B and N in state A, one row per tax in ascending
                            // order.
                            ds.setQuery(query.append(cZReport.GetDecimales(true)).append("))+sum(round(IMPT.ImporteRecargo,").append(cZReport.GetDecimales(true)).append("))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' group by IMPT.Impuesto order by IMPT.Impuesto asc").toString());
                            // The cursor has to be refreshed so the grid and chart show the new
                            // query's rows.
                            ds.refreshCursor();
                        } else {
                            // Same query as above, plus an inclusive FechaCobro window whose
                            // bounds are written into the SQL as quoted text.
                            ds = getDataSourceById("main");
                            StringBuilder query = new StringBuilder("select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
                            DecimalFlagAppender.appendDecimals(true, query, ")) \"BASE\", (sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
                            DecimalFlagAppender.appendDecimals(true, query, "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
                            DecimalFlagAppender.appendDecimals(true, query, "))+sum(round(IMPT.ImporteRecargo,", true, "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and FechaCobro >= '");
                            // Writes the From date after the opening quote, then the fragment that
                            // closes it and opens the upper bound.
                            DateFieldAppender.appendDateField(selDRange.FromDate, query, "' and FechaCobro <= '");
                            // This branch has no setQuery or refreshCursor; the data source is
                            // passed to appendDateClause along with the closing group and order
                            // clause.
                            DateQueryBuilder.appendDateClause(selDRange.ToDate, query, "' group by IMPT.Impuesto order by IMPT.Impuesto asc", ds);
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
     * Set by instantiatePage and released in close.
     */
    public LinearLayout pageContainer = null;

    /**
     * The caller must be a LinearLayout and webForm a pReportsLauncher, since both are cast.
     * Records are keyed on "Codigo".
     */
    public aReportSalesByTax(Object caller, Context context, cGenericActivity webForm) {
        super(null);

        this.context = context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout)caller,  R.string.Ventas_por_Impuesto);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(webForm, R.string.Ayuda___Ventas_por_Impuesto, R.string.HELPVENTASIMPUESTO, "Ayuda___Ventas_por_Impuesto");
        webForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasImpuestos));
        // Either way two layers are added and the layout is Manual. Only the width changes, 640 on
        // larger screens and -1 otherwise. In createFields the chart alone passes 1 as its
        // editor's last argument; the others pass 0.
        if (pBasics.isPlus8Inch()) {
            addLayer(false,640, false);
            addLayer(false, 640, false);
            pageLayout = pEnum.PageLayout.Manual;
        } else {
            addLayer(false, -1, false);
            addLayer(false, -1, false);
            pageLayout = pEnum.PageLayout.Manual;
        }
        activityMenu = webForm.getActivityMenu();
        drawerMenu = webForm.getDrawerMenu();
        activityForm = webForm;
        ((cGenericActivity) activityForm).SetTitle(getCardCaption());

        ((pReportsLauncher) activityForm).print_showticketprinter = true;

        // Without this the filter button's action never reaches executeAction.
        setOnDataActionAlternative(ActionExecuteListener);
    }
    /**
     * The page body is looked up as a RelativeLayout and becomes the view root. The caption is the
     * translated page title.
     */
    public void instantiatePage(LinearLayout parent, int pageTitle) {
        pageContainer = createPage(parent, pageTitle);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(pageTitle));
    }
    @Override
    public void close() {
        // The base class closes first, then the page views are dropped; the null check makes a
        // repeated close skip this part.
        super.close();

        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void createDataConnection() {
        // The starting range is the current calendar year, from 1 Jan at 00:00:00 to 31 Dec at
        // 23:59:59, the same range the date editor starts on.
        pDateRange selDRange = new pDateRange();
        Date dtCurrent = new Date();
        // getYear() returns the year minus 1900 and this constructor takes the same offset, so the
        // range lands on the current year. Month 0 is January and 11 is December, with zero
        // milliseconds.
        selDRange.FromDate = new Date(dtCurrent.getYear(),0,1,0,0,0);
        Calendar cal = Calendar.getInstance();
        cal.setTime(selDRange.FromDate);
        selDRange.ToDate = new Date(dtCurrent.getYear(),11,31,23,59,59);
        // Training users get an identical query registered against "training" instead of "main".
        // The first load always uses the year window, never all dates.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            StringBuilder query = new StringBuilder("select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
            DecimalFlagAppender.appendDecimals(true, query, ")) \"BASE\", (sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
            DecimalFlagAppender.appendDecimals(true, query, "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
            DecimalFlagAppender.appendDecimals(true, query, "))+sum(round(IMPT.ImporteRecargo,", true, "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and FechaCobro >= '");
            DateFieldAppender.appendDateField(selDRange.FromDate, query, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(selDRange.ToDate, query, "' group by IMPT.Impuesto order by IMPT.Impuesto asc"), "main");
        } else {
            StringBuilder query = new StringBuilder("select IMPT.Impuesto \"IMPUESTO\", sum(round(IMPT.BaseCalculo,");
            DecimalFlagAppender.appendDecimals(true, query, ")) \"BASE\", (sum(round(IMPT.ImporteCuota,", true, "))+sum(round(IMPT.ImporteRecargo,");
            DecimalFlagAppender.appendDecimals(true, query, "))) \"CUOTA\", (sum(round(IMPT.BaseCalculo,", true, "))+sum(round(IMPT.ImporteCuota,");
            DecimalFlagAppender.appendDecimals(true, query, "))+sum(round(IMPT.ImporteRecargo,", true, "))) \"TOTAL\" from td_ImpuestosTicket IMPT, td_CabecerasTicket CABT where CABT.Codigo = IMPT.CodigoTicket and CABT.Caja = IMPT.CodigoCaja  and CABT.Tipo in ('A', 'B', 'N')  and CABT.Estado = 'A' and FechaCobro >= '");
            DateFieldAppender.appendDateField(selDRange.FromDate, query, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(selDRange.ToDate, query, "' group by IMPT.Impuesto order by IMPT.Impuesto asc"), "training");
        }
    }

    @Override
    public void createFields() {
        addField("main","IMPUESTO","DM_CODIGO_20",false,false);
        addField("main","BASE","DM_MONEY",false,false);
        addField("main","CUOTA","DM_MONEY",false,false);
        addField("main","TOTAL","DM_MONEY",false,false);
        // This unbound field is not a query column; it is tied to IMPUESTO through the
        // DM_IMPUESTOS domain. It is what the grid shows under "Impuesto", the chart uses for
        // categories, and the printout lists.
        addField("main","Unbound_Nombre_Impuesto","DM_IMPUESTOS",false,true,true,"IMPUESTO");

        addEditor("main", pEnum.EditorKindEnum.DateRange,"Ed_RangoFechas",null,20,71,210,50,"",null,"DM_NOMBRE_20", 0);
        // The filter button hides its caption and is styled with the filter icon on the next line.
        addEditor("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,0,50,cCommon.getLanguageString("Filtrar"),getDataSourceById("resultado"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"),true,true, R.drawable.aa_filter);

        // The grid reads the "main" data source, and the four Edit editors below become its
        // columns because they name Gr_Documentos as their parent.
        addEditor("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,135,-1,-1,"",getDataSourceById("main"),true,"",0).setGridSelectable(false).setHideCaption(true);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Impuesto",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,135,cCommon.getLanguageString("Impuesto"),getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Impuesto"),"DM_NOMBRE_60", 0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Base",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,cCommon.getLanguageString("Base"),getDataSourceById("main").fieldCollectionFindByName("BASE"),"DM_MONEY", 0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Cuota",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,cCommon.getLanguageString("Cuota"),getDataSourceById("main").fieldCollectionFindByName("CUOTA"),"DM_MONEY", 0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90,cCommon.getLanguageString("Total"),getDataSourceById("main").fieldCollectionFindByName("TOTAL"),"DM_MONEY", 0);

        // The chart shares the grid's data source and position, drawing one bar per tax from
        // TOTAL.
        addEditor("main",pEnum.EditorKindEnum.Chart,"Gr_Chart",null,10,135,-1,-1,cCommon.getLanguageString(R.string.Lista_de_Impuestos),getDataSourceById("main"),true,"",1);

        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(cCommon.getLanguageString(R.string.Ventas_por_Impuesto));
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Unbound_Nombre_Impuesto");
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("TOTAL");
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.Bar);
        getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartInitiallyFreezed(false);

        // Each money column shows a summed total under its translated label, such as "Base: ".
        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("Base: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Cuota").setColumnOperationLiteral(cCommon.getLanguageString("Cuota: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // The action is found by name, so the one added in createActions must already exist when
        // this runs.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    /**
     * No toolbar, footer or filter bar; the date editor and filter button in createFields take the
     * filter role.
     */
    @Override
    public void createToolBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createActions() {
        // The code matches the one checked in the listener, and the Custom kind routes it to that
        // case.
        addAction("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro",pEnum.ToolBarAction.Custom,"main");
    }

    @Override
    public void manuallyCreateComponents() {
        // The date editor starts on the whole current year, 1 Jan 00:00:00 to 31 Dec 23:59:59, in
        // Year mode. This matches the range the first query loads.
        pDateRange NDRange = new pDateRange();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Calendar.set leaves milliseconds untouched, so both bounds keep the milliseconds of the
        // moment they were created. A fresh instance is used for ToDate so it takes none of
        // FromDate's fields.
        Calendar ccDate = Calendar.getInstance();
        ccDate.set(currentYear,0,1,0,0,0);
        NDRange.FromDate = ccDate.getTime();
        ccDate = Calendar.getInstance();
        ccDate.set(currentYear,11,31,23,59,59);
        NDRange.ToDate = ccDate.getTime();
        // The editor's component is cast to the date range gateway so its bounds and Year mode can
        // be set.
        fpGatewayEditDateRange _DEDateRange = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        _DEDateRange.setFromDate(NDRange.FromDate);
        _DEDateRange.setToDate(NDRange.ToDate);
        _DEDateRange.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
    }

    @Override
    public void manuallyDestroyComponents() {

    }

    public void Command_Generic(pEnum.PrintAction Action) {
        // The printout is built from the grid behind Gr_Documentos together with the "main" data
        // source.
        fpGatewayEditGrid _DEGrid = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        fpEditGrid _Grid = (fpEditGrid) _DEGrid.getComponent();
        aReportFramework.IntraListado intraListado = new aReportFramework.IntraListado();
        intraListado.dataSource = getDataSourceById("main");
        // Each tax prints on two lines, the name (width 18) and total first, then base and quota.
        // The summary rows follow the same two-line split.
        intraListado.print2Lines = true;
        intraListado.AddPrintField("Unbound_Nombre_Impuesto", "Impuesto", 18, false, 1);
        intraListado.AddPrintField("TOTAL", "Total", -1, true, 1);

        intraListado.AddPrintField("BASE", "Base", 18, false, 2);
        intraListado.AddPrintField("CUOTA", "Cuota", -1, true, 2);

        intraListado.AddPrintSumarizeField("TOTAL", "Total", -1, true, 1);
        intraListado.AddPrintSumarizeField("BASE", "Base", -1, true, 2);
        intraListado.AddPrintSumarizeField("CUOTA", "Cuota", -1, true, 2);
        pDateRange selDRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // With AllDates the printed header gets null dates; otherwise it shows the selected
        // bounds, even if the grid was last filtered with a different range.
        if (selDRange.AllDates)
            aReportFramework.doPrintCommand(Action, _Grid, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_Impuesto), aReportFramework.getParsedDates(null,null), intraListado);
        else
            aReportFramework.doPrintCommand(Action, _Grid, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_Impuesto), aReportFramework.getParsedDates(selDRange.FromDate, selDRange.ToDate), intraListado);
    }
}
