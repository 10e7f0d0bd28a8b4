/*
 * Builds a month-by-month comparison of paid ticket totals for two years. The results go into an
 * internal table, TMP_COMPANY, which feeds a two-series line chart in the "main" view and a grid
 * in the "grid" view. createDataConnection registers the "comp_any" source. createFields declares
 * its fields, editors and chart wiring, then calls CreateCustomTable to drop and recreate the
 * table. manuallyCreateComponents pushes the stored ranges into the date-range editors of the
 * shown view. viewInitialized and the filter button then run FillCustomTable, which inserts one
 * row per month. The fields range1, range2, rangeMode and rangeMode2 carry the user's selection
 * across view switches.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.FrameLayout;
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
import com.selvorix.base.data.fpGenericDataView;
import com.selvorix.base.gateway.fpGatewayEditChart;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

import java.util.Calendar;
import java.util.Date;

public class aReportYearlyEvolution extends fpGenericData {
    /**
     * Stays null until manuallyCreateComponents first runs, so a null value here marks the first
     * display and triggers the current-year and previous-year defaults.
     */
    public pDateRange range1 = null;
    public pDateRange range2 = null;
    public LinearLayout pageLayout;
    public fpGenericDataSource customSource;
    /**
     * Kept alongside the ranges so the Year/other range mode of each editor can be restored on the
     * newly shown view.
     */
    public pEnum.DateRangeModeEnum rangeMode;
    public pEnum.DateRangeModeEnum rangeMode2;
    /**
     * Handles only Custom toolbar actions and returns true for every one of them, even when the
     * code is not the filter button. Every other toolbar action kind returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                        // The four helper calls each return actualView, so both ranges and both
                        // modes are read from the view currently on screen and saved into the
                        // fields before the table is refilled.
                        range1 = (pDateRange) getDataViewById(actualViewForFilterStart(aReportYearlyEvolution.this).getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        range2 = (pDateRange) getDataViewById(actualViewForFilterEnd(aReportYearlyEvolution.this).getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();
                        rangeMode = ((fpGatewayEditDateRange) getDataViewById(actualViewForModeStart(aReportYearlyEvolution.this).getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).getDateRangeMode();
                        rangeMode2 = ((fpGatewayEditDateRange) getDataViewById(actualViewForModeEnd(aReportYearlyEvolution.this).getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference()).getDateRangeMode();
                        // FillCustomTable reads the editors again itself rather than using range1
                        // and range2, so the fields only matter for later view restores.
                        FillCustomTable();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    /**
     * The context is set before instantiatePage, and the caption set inside instantiatePage is
     * what SetTitle reads a few steps later. The action listener is installed last, once the form
     * references are stored.
     */
    public aReportYearlyEvolution(Object layout, Context actContext, cGenericActivity activityForm) {
        super(null);
        this.context = actContext;
        keyFields.add("Codigo");
        // The same string resource is used both for the page caption and as the print title in
        // Command_Generic.
        instantiatePage((LinearLayout) layout, R.string.Comparativa_Anual_Ventas);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Comparativa_Anual_Ventas, R.string.HELPCOMPARATIVAMENSUALVENTAS, "Ayuda___Comparativa_Anual_Ventas");

        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEvolucionAnual));

        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());

        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    /**
     * This helper and the three below all return the same actualView; the listener uses them to
     * locate the editors for start and end values and modes.
     */
    public static fpGenericDataView actualViewForFilterStart(aReportYearlyEvolution evolution) {
        return evolution.actualView;
    }

    public static fpGenericDataView actualViewForFilterEnd(aReportYearlyEvolution evolution) {
        return evolution.actualView;
    }

    public static fpGenericDataView actualViewForModeStart(aReportYearlyEvolution evolution) {
        return evolution.actualView;
    }

    public static fpGenericDataView actualViewForModeEnd(aReportYearlyEvolution evolution) {
        return evolution.actualView;
    }

    /**
     * Prints only while the grid view is shown; in any other view the method returns without doing
     * anything. Each range is widened to its whole calendar year before printing.
     */
    public void Command_Generic(pEnum.PrintAction pAction) {
        if (!pBasics.isEquals(this.actualView.getId(), "grid"))
            return;

        // The grid component is always taken from the "grid" view, while the ranges are read from
        // the active view, which is the grid here because of the guard above.
        fpEditGrid grid = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference()).getComponent();
        pDateRange range = (pDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        pDateRange range2 = (pDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

        // Date.getYear returns years since 1900, so 1900 is added back when building the Calendar
        // bounds.
        int ano1    = range.FromDate.getYear();
        int ano2    = range2.FromDate.getYear();

        Calendar calendar;
        calendar = Calendar.getInstance();
        // Example: a range starting 15 March 2023 gives getYear 123, so the bounds become 1
        // January 2023 00:00:00 to 31 December 2023 23:59:59. Calendar months are 0-based, so 0 is
        // January and 11 is December.
        calendar.set(ano1 + 1900, 0, 1, 0, 0, 0);
        Date fromDate1 = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.set(ano1 + 1900, 11, 31, 23, 59, 59);
        Date toDate1 = calendar.getTime();

        calendar = Calendar.getInstance();
        calendar.set(ano2 + 1900, 0, 1, 0, 0, 0);
        Date fromDate2 = calendar.getTime();
        calendar = Calendar.getInstance();
        calendar.set(ano2 + 1900, 11, 31, 23, 59, 59);
        Date toDate2 = calendar.getTime();

        // The four year bounds are passed through aReportFramework.getParsedDates, and the result
        // goes to doPrintCommand together with the grid and the localized report title.
        aReportFramework.doPrintCommand(pAction, grid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Comparativa_Anual_Ventas), aReportFramework.getParsedDates(fromDate1,toDate1,fromDate2,toDate2));
    }

    /**
     * Recreates TMP_COMPANY on the data source registered by createDataConnection, so it must run
     * after that source exists. Any exception lands in the catch and shows an error message. A
     * failure at the DROP step skips the CREATE and the final SELECT.
     */
    public void CreateCustomTable() {
        try {
            this.customSource = this.getDataSourceById("comp_any");
            customSource.setQuery("DROP TABLE [TMP_COMPANY]");
            customSource.executeSQL();
            // The column names and types match the fields declared on "comp_any" in createFields:
            // a text month label and four numeric(18,2) values.
            customSource.setQuery("CREATE TABLE [TMP_COMPANY] (\n" +
                    "  [Mes] nvarchar(50)\n" +
                    ", [Importe] numeric(18,2)\n" +
                    ", [Importe2] numeric(18,2)\n" +
                    ", [Diferencia] numeric(18,2)\n" +
                    ", [Porcentaje] numeric(18,2)\n" +
                    ");");

            customSource.executeSQL();
            // Leaves the source pointed at a plain SELECT of the table, which FillCustomTable
            // later refreshes.
            customSource.setQuery("SELECT * FROM TMP_COMPANY");
        }
        catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(),ex.getStackTrace());
        }
    }

    /**
     * For each month from January to December, sums paid tickets in the first range's year and in
     * the second range's year. It then derives the difference and the ratio and inserts one row
     * per month.
     */
    public void FillCustomTable() {
        ContentValues values = null;

        try {

            // Emptying the table first keeps repeated fills from piling up rows from earlier
            // selections.
            this.customSource.clearData("TMP_COMPANY");

            // Users flagged for training read ticket data through the "training" connection;
            // everyone else uses "main".
            String dataBase = "main";
            if (cCore.INSTANCE.getTrainingUsuario())
                dataBase = "training";

            pDateRange range = (pDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
            pDateRange range2 = (pDateRange) getDataViewById(actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").GetCurrentValue();

            // These values are years since 1900. That is the form the deprecated Date(year, month,
            // day, ...) constructor below expects, and 1900 is added only for the chart titles.
            int ano1    = range.FromDate.getYear();
            int ano2    = range2.FromDate.getYear();

            // The series titles are set on the main view's chart even when the grid view is the
            // one being filled.
            getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle(String.valueOf(ano1+1900));
            getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title(String.valueOf(ano2+1900));

            // i is the 0-based month used by the Date constructor, while GetMes expects 1 to 12,
            // hence i+1.
            for (int i = 0; i<=11; i++) {

                // Bloque 1

                pDateRange rango = new pDateRange();
                // Month bounds run from day 1 at 00:00:00 to the last day at 23:59:59. Example:
                // ano1 124 and i 1 give 1 February 2024, where getActualMaximum returns 29, so
                // ToDate is 29 February 2024 23:59:59.
                rango.FromDate = new Date(ano1, i, 1, 0, 0, 0);
                Calendar miCal = Calendar.getInstance();
                miCal.setTime(rango.FromDate);
                int ultimoDia = miCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                rango.ToDate = new Date(ano1, i, ultimoDia, 23, 59, 59);

                values = new ContentValues();
                // The Spanish month name from GetMes is passed through getLanguageString for
                // display.
                values.put("Mes",cCommon.getLanguageString(GetMes(i+1)));

                fpGenericDataSource sql = new fpGenericDataSource(null);
                sql.setConnectionId(dataBase);
                // Sums Importe over ticket headers with Estado 'A' and Tipo A, B or N whose
                // FechaCobro falls within the month. The dates are written as text literals by
                // pBasics.getFieldFromDate. A month with no matching tickets gives a single row
                // whose SUM is NULL, which is stored as 0.
                sql.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') " +
                        " and FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and FechaCobro <= '" +
                        pBasics.getFieldFromDate(rango.ToDate) + "'");
                sql.activateDataConnection(false);
                if (sql.getCursor().getCount() > 0) {
                    sql.getCursor().moveToFirst();
                    if (sql.getCursor().isNull("IMPORTE")) values.put("Importe",0f);
                    else values.put("Importe",sql.getCursor().getDouble("IMPORTE"));
                }
                // Each query gets its own source, which is closed and destroyed right after
                // reading, so none stays open across the loop.
                sql.closeDataConnection(); sql.destroy();

                // Bloque 2

                rango = new pDateRange();
                // Same month, same filter, but for the second range's year; the total goes into
                // Importe2.
                rango.FromDate = new Date(ano2, i, 1, 0, 0, 0);
                miCal = Calendar.getInstance();
                miCal.setTime(rango.FromDate);
                ultimoDia = miCal.getActualMaximum(Calendar.DAY_OF_MONTH);
                rango.ToDate = new Date(ano2, i, ultimoDia, 23, 59, 59);

                sql = new fpGenericDataSource(null);
                sql.setConnectionId(dataBase);
                sql.setQuery("SELECT sum (Importe) \"IMPORTE\" FROM td_CabecerasTicket where Estado = 'A'  and Tipo in ('A', 'B', 'N') " +
                        " and FechaCobro >= '" + pBasics.getFieldFromDate(rango.FromDate) + "' and FechaCobro <= '" +
                        pBasics.getFieldFromDate(rango.ToDate) + "'");
                sql.activateDataConnection(false);
                if (sql.getCursor().getCount() > 0) {
                    sql.getCursor().moveToFirst();
                    if (sql.getCursor().isNull("IMPORTE")) values.put("Importe2",0f);
                    else values.put("Importe2",sql.getCursor().getDouble("IMPORTE"));
                }
                sql.closeDataConnection(); sql.destroy();

                // Bloque 3

                values.put("Diferencia",values.getAsDouble("Importe2")-values.getAsDouble("Importe"));


                // Bloque 4

                if (values.getAsDouble("Diferencia")==0) values.put("Porcentaje",0f);
                else {
                    // The ratio is taken against the first year and rounded to 2 decimals, for
                    // example 300 / 1200 = 0.25. An unchanged month stores 0, and a zero
                    // first-year amount with a nonzero difference stores the fixed value 1000
                    // instead of dividing.
                    if (values.getAsDouble("Importe")!=0) {
                        values.put("Porcentaje", pBasics.roundd(values.getAsDouble("Diferencia") / values.getAsDouble("Importe"), 2));
                    } else {
                        values.put("Porcentaje",1000f);
                    }
                }
                customSource.insert("TMP_COMPANY", values);
            }
            // Resetting the query and refreshing the cursor lets the chart and the grid, both
            // bound to "comp_any", read the newly inserted rows.
            customSource.setQuery("SELECT * FROM TMP_COMPANY");
            customSource.refreshCursor();
        }
        catch (Exception ex) {
            // Rows inserted before an exception stay in the table; the error is only shown to the
            // user.
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(),ex.getStackTrace());
        }
    }

    /**
     * Maps 1 to 12 to Spanish month names, which are then used as language lookup keys. Any other
     * number returns "Mes incorrecto".
     */
    public String GetMes(int iMes) {
        String retorno = "Mes incorrecto";

        switch (iMes) {
            case 1 :
                retorno = "Enero";
                break;
            case 2 :
                retorno = "Febrero";
                break;
            case 3 :
                retorno = "Marzo";
                break;
            case 4 :
                retorno = "Abril";
                break;
            case 5 :
                retorno = "Mayo";
                break;
            case 6 :
                retorno = "Junio";
                break;
            case 7 :
                retorno = "Julio";
                break;
            case 8 :
                retorno = "Agosto";
                break;
            case 9 :
                retorno = "Septiembre";
                break;
            case 10 :
                retorno = "Octubre";
                break;
            case 11 :
                retorno = "Noviembre";
                break;
            case 12 :
                retorno = "Diciembre";
                break;
        }
        return retorno;
    }



    // ----------------------------------------------------------------

    @Override
    public void close() {
        // The base class is closed first, then the page layout is emptied and the reference
        // released.
        super.close();

        if (this.pageLayout != null) {
            this.pageLayout.removeAllViews();
            this.pageLayout.removeAllViewsInLayout();
            this.pageLayout = null;
        }
    }

    @Override
    public void createActions() {
        // Both views get the filter action and a ChangeView action under the same name
        // "ButtonGrid", each pointing to the other view, so the one button toggles between chart
        // and grid.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, null);
        addAction("grid", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, null);
        addAction("main", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "grid");
        addAction("grid", 0, "ButtonGrid", "ButtonGrid", pEnum.ToolBarAction.ChangeView, "main");
    }

    @Override
    public void createDataConnection() {
        // The query text starts empty on the "internal" connection; CreateCustomTable supplies the
        // real SQL later.
        addQuery("comp_any", "", "internal");
        this.getDataSourceById("comp_any").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        // These names must match the TMP_COMPANY columns, since the chart and grid read them
        // through this source.
        addField("comp_any", "Mes", "DM_NOMBRE_60", false, false);
        addField("comp_any", "Importe", "DM_MONEY", false, false);
        addField("comp_any", "Importe2", "DM_MONEY", false, false);
        addField("comp_any", "Diferencia", "DM_MONEY", false, false);
        addField("comp_any", "Porcentaje", "DM_PERCENT_2DEC", false, false);

        // The full-size and compact layouts differ only in the width of Bt_ButtonGrid, 100 versus
        // 60.
        if (pBasics.IsFullSize()) {
            addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
            this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
            addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 50, cCommon.getLanguageString("Vista Rejilla"), getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);

        } else {

            addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
            this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
            addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 60, 50, cCommon.getLanguageString("Vista Rejilla"), getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);

        }


        // Define el grafico


        addEditor("main", pEnum.EditorKindEnum.Chart, "Gr_Chart", null, 10, 135, -1, -1, cCommon.getLanguageString(R.string.Evolucion_Anual_Ventas), getDataSourceById("comp_any"), true, "", 0);
        // "TITULO" is only an initial caption; FillCustomTable replaces both series titles with
        // the selected years.
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeriesTitle("TITULO");
        // Series one plots Importe by Mes and series two plots Importe2 by Mes, drawn as lines on
        // two axes.
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategoryField("Mes");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValueField("Importe");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartSeries2Title("TITULO");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartCategory2Field("Mes");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartValue2Field("Importe2");
        this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").setChartType(pEnum.ChartType.LineTwoAxis);
        // The main view's buttons are bound to the main view's actions. The filter reaches
        // ActionExecuteListener, and ButtonGrid switches to the grid view.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("ButtonGrid"));

        // The grid view repeats the range editors and filter button. Its view button is labelled
        // "Vista Gráfica" and switches back to the chart.
        if (pBasics.IsFullSize()) {
            addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
            this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
            addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 100, 50, cCommon.getLanguageString("Vista Gráfica"), getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);
            this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("grid").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
            this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.getDataActionById("grid").actionCollectionFindByName("ButtonGrid"));

        } else {

            addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("grid", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas2", null, 330, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
            addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 640, 71, 0, 50, cCommon.getLanguageString("Filtrar"), null, false, "", 0).setHideCaption(true);
            this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setbW(true).setButtonOnlyImage(true).setButtonDrawableResource(R.drawable.aa_filter);
            addEditor("grid", pEnum.EditorKindEnum.Button, "Bt_ButtonGrid", null, 900, 71, 60, 50, cCommon.getLanguageString("Vista Gráfica"), getDataSourceById("comp_any"), false, "", 0).setHideCaption(true);
            this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("grid").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
            this.getDataViewById("grid").EditorCollectionFindByName("Bt_ButtonGrid").setActionOnClick(this.getDataActionById("grid").actionCollectionFindByName("ButtonGrid"));

        }

        // rejilla

        addEditor("grid", pEnum.EditorKindEnum.Grid, "Gr_Ventas", null, 10, 135, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, "", getDataSourceById("comp_any"), true, "", 0).setGridSelectable(false).setHideCaption(true);

        // Each grid column is bound to a "comp_any" field; the Porcentaje column is hidden in
        // portrait orientation.
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 170, 70, 0, cCommon.getLanguageString("Mes"), getDataSourceById("comp_any").fieldCollectionFindByName("Mes"), "DM_CODIGO_20", true, 0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 1"), getDataSourceById("comp_any").fieldCollectionFindByName("Importe"), "DM_MONEY", true, 0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Importe2", getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Importe 2"), getDataSourceById("comp_any").fieldCollectionFindByName("Importe2"), "DM_MONEY", true, 0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Diferencia", getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 225, 0, cCommon.getLanguageString("Diferencia"), getDataSourceById("comp_any").fieldCollectionFindByName("Diferencia"), "DM_MONEY", true, 0);
        addEditor("grid", pEnum.EditorKindEnum.Edit, "Ed_Porcentaje", getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas"), 50, 210, 100, 0, cCommon.getLanguageString("Porcentaje"), getDataSourceById("comp_any").fieldCollectionFindByName("Porcentaje"), "DM_PERCENT_2DEC", true, 0).setGridColumnPortraitHide(true);


        // Runs at the end of createFields, once the "comp_any" fields are declared, so the table
        // is recreated each time fields are built.
        this.CreateCustomTable();
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    /**
     * Builds the page into the given layout, uses its assistpagebody element as viewRoot, and sets
     * the localized caption from the same resource id.
     */
    public void instantiatePage(LinearLayout layout, int viewID) {
        this.pageLayout = createPage(layout, viewID);
        viewRoot = (RelativeLayout) this.pageLayout.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(viewID));
    }

    @Override
    public void createToolBar() {

    }

    /**
     * On first display, sets the two editors of the active view to the current year and the
     * previous year in Year mode. Example: in 2025 they cover 1 January to 31 December 2025 and
     * 2024. Afterwards, it copies the stored ranges and modes into whichever view is shown, since
     * each view has its own editor instances.
     */
    @Override
    public void manuallyCreateComponents() {

        // Current settings of the ranges Ed_RangoFechas and Ed_RangoFechas2

        if (this.range1 == null) {

            this.range1 = new pDateRange();
            Calendar calendar;
            // Calendar.YEAR is the full year, so no 1900 offset is needed here, unlike the getYear
            // values used elsewhere.
            int ano1 = Calendar.getInstance().get(Calendar.YEAR);
            calendar = Calendar.getInstance();
            calendar.set(ano1, 0, 1, 0, 0, 0);
            this.range1.FromDate = calendar.getTime();
            calendar = Calendar.getInstance();
            calendar.set(ano1, 11, 31, 23, 59, 59);
            this.range1.ToDate = calendar.getTime();

            fpGatewayEditDateRange dR = (fpGatewayEditDateRange) this.getDataViewById(this.actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
            dR.setFromDate(this.range1.FromDate);
            dR.setToDate(this.range1.ToDate);
            dR.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
            this.rangeMode = pEnum.DateRangeModeEnum.Year;

            this.range2 = new pDateRange();
            int ano2 = Calendar.getInstance().get(Calendar.YEAR)-1;
            calendar = Calendar.getInstance();
            calendar.set(ano2, 0, 1, 0, 0, 0);
            this.range2.FromDate = calendar.getTime();
            calendar = Calendar.getInstance();
            calendar.set(ano2, 11, 31, 23, 59, 59);
            this.range2.ToDate = calendar.getTime();

            dR = (fpGatewayEditDateRange) this.getDataViewById(this.actualView.getId()).EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
            dR.setFromDate(this.range2.FromDate);
            dR.setToDate(this.range2.ToDate);
            dR.setDateRangeMode(pEnum.DateRangeModeEnum.Year);
            this.rangeMode2 = pEnum.DateRangeModeEnum.Year;
        }
        else {
            // Only the editors of the active view are updated; the other view is restored when it
            // becomes active.
            if (pBasics.isEquals(this.actualView.getId(),"main")) {
                fpGatewayEditDateRange dR = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
                dR.setFromDate(this.range1.FromDate);
                dR.setToDate(this.range1.ToDate);
                dR.setDateRangeMode(this.rangeMode);

                dR = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
                dR.setFromDate(this.range2.FromDate);
                dR.setToDate(this.range2.ToDate);
                dR.setDateRangeMode(this.rangeMode2);
            }
            else {
                fpGatewayEditDateRange dR = (fpGatewayEditDateRange) this.getDataViewById("grid").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
                dR.setFromDate(this.range1.FromDate);
                dR.setToDate(this.range1.ToDate);
                dR.setDateRangeMode(this.rangeMode);

                dR = (fpGatewayEditDateRange) this.getDataViewById("grid").EditorCollectionFindByName("Ed_RangoFechas2").getComponentReference();
                dR.setFromDate(this.range2.FromDate);
                dR.setToDate(this.range2.ToDate);
                dR.setDateRangeMode(this.rangeMode2);
            }
        }

    }

    @Override
    public void manuallyDestroyComponents() {

    }

    @Override
    public void refreshView() {
        // After the base refresh, asks the grid gateway to apply its pending work through DoNow.
        // Both the editor and its component reference are checked for null first.
        super.refreshView();

        if (this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas") != null) {
            fpGatewayEditGrid gateway = (fpGatewayEditGrid) this.getDataViewById("grid").EditorCollectionFindByName("Gr_Ventas").getComponentReference();
            if (gateway != null)
                gateway.DoNow();
        }
    }

    @Override
    public void viewInitialized() {
        // On the main view the chart component is unfrozen before the table is refilled. Every
        // view initialization then calls FillCustomTable, so switching views recomputes the rows
        // from that view's editors.
        if (pBasics.isEquals(this.actualView.getId(), "main")) {
            fpEditChartV2 originalChart = (fpEditChartV2) ((fpGatewayEditChart) this.getDataViewById("main").EditorCollectionFindByName("Gr_Chart").getComponentReference()).getComponent();
            originalChart.Unfreeze();
        }
        FillCustomTable();
    }
}
