/*
 * Builds a per-user clock-in/clock-out report from presence events in tm_Presence, pairing each
 * entry event ("I") with the exit that follows it into rows of the temporary table TMP_WIWO, which
 * a grid then shows with a summed duration column. createDataConnection registers the "winwout"
 * event query and the "main" source, and creates TMP_WIWO through CreateCustomTable.
 * viewInitialized and the filter button both rebuild the winwout query from the date-range and
 * user editors, then call FillCustomTable, which refills TMP_WIWO and requeries "main". Durations
 * are stored as whole seconds and turned into milliseconds only for display. Command_Generic
 * prints the same grid, choosing its column layout from the configured printer's line width.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pDateRange;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditDateRange;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.pReportsLauncher;

import java.util.Calendar;
import java.util.Date;

public class aReportUsersWorkinWorkout extends fpGenericData {
    /**
     * Page view created by instantiatePage; close empties it and sets it to null.
     */
    public LinearLayout pageContainer;

    /**
     * Set by CreateCustomTable to the "main" data source; FillCustomTable writes through it, so
     * CreateCustomTable must run first, as createDataConnection arranges.
     */
    public fpGenericDataSource tmpDataSource;

    public aReportUsersWorkinWorkout(Object Activity, Context ctx, cGenericActivity Form) {
        // context is assigned before instantiatePage so the page is built with a context, and the
        // launcher cast further down means Form must be a pReportsLauncher or construction throws
        // ClassCastException.
        super(null);
        context = ctx;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) Activity,R.string.Entradas_Salidas_por_Usuario);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(Form,R.string.Ayuda___Informe_WinWout,R.string.HELPWINWOUTEMPLEADOS,"Ayuda___Informe_WinWout");
		Form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportEntradasSalidasEmpleados));
        // Both branches add the same layer and set a Manual page layout, so the result is the same
        // whatever the screen size.
        if (pBasics.isPlus8Inch()) {
            addLayer(false,-1,false);
            this.pageLayout = pEnum.PageLayout.Manual;
        } else  {
            addLayer(false,-1,false);
            this.pageLayout= pEnum.PageLayout.Manual;
        }
        this.activityMenu = Form.getActivityMenu();
        this.drawerMenu = Form.getDrawerMenu();
        this.activityForm = Form;
        Form.SetTitle(this.getCardCaption());
        ((pReportsLauncher)activityForm).print_showticketprinter = true;
        // Toolbar and button actions are routed to ActionExecuteListener below.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Handles only the Custom action with code Bt_ButtonTicketsFiltro; every other action falls
     * through, and true is returned in all cases.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction argAction) {
            switch (argAction.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(argAction.getCode(),"Bt_ButtonTicketsFiltro")) {
                        pDateRange iDates = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // The user code comes from the combo box and is escaped before it is
                        // placed inside the quoted SQL literal.
                        String usuario = escapeSqlLiteral((String)getDataViewById("main").EditorCollectionFindByName("Cb_Usuario").GetCurrentValue());
                        // With AllDates the query filters by user only; otherwise the range bounds
                        // are appended through the date helpers, and the finished string is passed
                        // with the data source to DateQueryBuilder.
                        if (iDates.AllDates) {
                            fpGenericDataSource ds = getDataSourceById("winwout");
                            ds.setQuery("select * from tm_Presence where Codigo_Usuario = '"+usuario+"' order by Fecha_Evento asc");
                            ds.refreshCursor();
                        } else {
                            fpGenericDataSource ds = getDataSourceById("winwout");
                            StringBuilder sb = new StringBuilder("select * from tm_Presence where Codigo_Usuario = '").append(usuario).append("' and Fecha_Evento >= '");
                            DateFieldAppender.appendDateField(iDates.FromDate,sb,"' and Fecha_Evento <= '");
                            DateQueryBuilder.appendDateClause(iDates.ToDate,sb,"' order by Fecha_Evento asc",ds);
                        }
                        // Runs after the winwout query has been replaced, so the pairing reads the
                        // newly filtered events.
                        FillCustomTable();
                    }
                    break;
            }
            return true;
        }
    };

    // Doubles single quotes so the user code can be placed inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        // A null value is returned unchanged; for example O'Neil becomes O''Neil, which SQL reads
        // back as one quote.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Prints or previews the report grid, taking rows from the "main" source, which holds TMP_WIWO
     * after filtering.
     */
    public void Command_Generic(pEnum.PrintAction PrintAction) {
        fpEditGrid fpgrid = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        aReportFramework.IntraListado intraListado = new aReportFramework.IntraListado();
        intraListado.dataSource = this.getDataSourceById("main");
        intraListado.print2Lines = false;

        fpDevicePrinter oDv = dDevices.loadDevicePrinter();
        // Starts at 40 characters. "60" raises it to 56, "57NOCOMPRESS" lowers it to 32, and "57"
        // and "80NOCOMPRESS" keep 40; with no printer configured it stays 40.
        int iMaxInLine = 40;
        if (oDv != null) {
            if (pBasics.isEqualsIgnoreCase("57", oDv.Get_Command_Length()))
                iMaxInLine = 40;
            if (pBasics.isEqualsIgnoreCase("60", oDv.Get_Command_Length()))
                iMaxInLine = 56;
            if (pBasics.isEqualsIgnoreCase("80NOCOMPRESS", oDv.Get_Command_Length()))
                iMaxInLine = 40;
            if (pBasics.isEqualsIgnoreCase("57NOCOMPRESS", oDv.Get_Command_Length()))
                iMaxInLine = 32;
        }

        if (iMaxInLine == 56) {
            intraListado.print2Lines = false;
            intraListado.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 12, false, 1);
            intraListado.AddPrintField("FEC_IN", "__WIn", 15, true, 1);
            intraListado.AddPrintField("FEC_OUT", "__WOut", 15, true, 1);
            intraListado.AddPrintField("HOURS", "__WDuration", -1, true, 1);
        } else {
            intraListado.print2Lines = true;
            intraListado.AddPrintField("Unbound_Nombre_Usuario", "Usuario", 12, false, 1);
            intraListado.AddPrintField("HOURS", "__WDuration", -1, true, 1);
            intraListado.AddPrintField("FEC_IN", "__WIn", 15, true, 2);
            intraListado.AddPrintField("FEC_OUT", "__WOut", 15, true, 2);
        }


        pDateRange iDates = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // AllDates passes null bounds to getParsedDates; otherwise the editor's from and to dates
        // head the printout.
        if (iDates.AllDates)
            aReportFramework.doPrintCommand(PrintAction, fpgrid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aReportFramework.getParsedDates(null, null), intraListado);
        else
            aReportFramework.doPrintCommand(PrintAction, fpgrid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Ventas_por_Usuario), aReportFramework.getParsedDates(iDates.FromDate, iDates.ToDate), intraListado);
    }


    /**
     * Builds the page in the given layout, keeps its body view as viewRoot and sets the localized
     * caption, which the constructor then uses as the window title.
     */
    public void instantiatePage(LinearLayout oLayout,int captionResource){
        this.pageContainer= createPage(oLayout,captionResource);
        this.viewRoot= (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(captionResource));
    }

    @Override
    public void close() {
        super.close();

        // Clears child views and drops the reference, so a second close does nothing here.
        if (this.pageContainer != null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }
    @Override
    public void createActions(){
        // Registers the filter action that createFields later attaches to the
        // Bt_ButtonTicketsFiltro button.
        this.addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void createFields() {
        // These four field names match the TMP_WIWO columns created in CreateCustomTable, so the
        // grid can read the table directly.
        this.addField("main", "USUARIO", "DM_CODIGO_20", false, false);
        this.addField("main", "FEC_IN", "DM_DATETIME", false, false);
        this.addField("main", "FEC_OUT", "DM_DATETIME", false, false);
        this.addField("main", "HOURS", "DM_NOMBRE_60", false, false);

        // Unbound_Nombre_Usuario is declared with USUARIO as its linked field, though
        // FillCustomTable also writes the name into the table.
        this.addField("main", "Unbound_Nombre_Usuario", "DM_NOMBREUSUARIOS", false, true, true, "USUARIO");

        // The date range and user combo drive the winwout query in both viewInitialized and the
        // filter action.
        this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Cb_Usuario", null, 20, 71, 200, 50, "", null, "DM_USUARIOS", 0);
        this.getDataViewById("main").EditorCollectionFindByName("Cb_Usuario").setHideCaption(true);
        this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), this.getDataSourceById("main"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        // The grid is read-only (not selectable) and is bound to "main", which shows TMP_WIWO; the
        // Ed_ editors that follow are its columns.
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", this.getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Usuario", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Usuario"), this.getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Usuario"), "DM_NOMBRE_60", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_FecIn", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("__WIn"), this.getDataSourceById("main").fieldCollectionFindByName("FEC_IN"), "DM_DATETIME", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_FecOut", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("__WOut"), this.getDataSourceById("main").fieldCollectionFindByName("FEC_OUT"), "DM_DATETIME", 0);
        // The duration column is hidden in portrait; its raw value is seconds and is formatted by
        // the listeners below.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Duracion", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("__WDuration"), this.getDataSourceById("main").fieldCollectionFindByName("HOURS"), "DM_NUMERIC_3DEC", 0).setGridColumnPortraitHide(true);


        this.getDataViewById("main").EditorCollectionFindByName("Ed_Duracion").setCustomizeValueListener(new fpEditor.OnCustomizeValueListener() {
            @Override
            public Object CustomizeValue(Object params, fpEditor editor, Object value, pCursor cursor) {
           // The cell value arrives as a string of seconds. A null or unparsable value counts as 0
           // and shows as blank; "5400" becomes 5,400,000 ms for getDurationBreakdown.
           double dValue=0;
           if (value != null) {
               try {
                   dValue = Double.parseDouble((String)value);
               }
               catch (Exception ex){
                   dValue = 0;
               }
           }
            if (dValue == 0)
                  return "";
             else
                  return cZReport.getDurationBreakdown((long)(dValue*1000));
            }

            @Override
            public Integer CustomizeColor(Object params, fpEditor editor, Object value, pCursor cursor) {
                return null;
            }
        });

        // The footer sum arrives as an object that is cast to Double; a value of another type
        // fails the cast and is treated as 0, which shows as blank.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Duracion").setSummarizeCustomizeValueListener(new fpEditor.OnSummarizeCustomizeValueListener() {
            @Override
            public Object CustomizeValue(Object params, fpEditor editor, Object value, pCursor cursor) {
                // Like the cell formatter, this multiplies seconds by 1000 before
                // getDurationBreakdown, so a 9000-second total is passed as 9,000,000 ms.
                double dValue=0;
                if (value != null) {
                    try {
                        dValue = (Double)value;
                    }
                    catch (Exception ex){
                        dValue = 0;
                    }
                }
                if (dValue == 0)
                    return "";
                else
                    return cZReport.getDurationBreakdown((long)(dValue*1000));
            }

            @Override
            public Integer CustomizeColor(Object params, fpEditor editor, Object value, pCursor cursor) {
                return null;
            }
        });
        // Sums the HOURS seconds across all grid rows under a localized "Total: " label.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Duracion").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Duracion").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Looks up the action registered in createActions, so that action must already exist when
        // this line runs.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }
    @Override
    public void  createFilterBar() {

    }

    @Override
    public void manuallyCreateComponents() {
        // Presets the date editor to the current month: day 1 at 00:00:00 through the last day at
        // 23:59:59, so a 30-day month ends on day 30.
        pDateRange iDates = new pDateRange();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int month = Calendar.getInstance().get(Calendar.MONTH);
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.set(year,month,1,0,0,0);
        iDates.FromDate = fromCalendar.getTime();
        Calendar toCalendar = Calendar.getInstance();
        // getActualMaximum is read while toCalendar still holds today's date, which is in the same
        // month as year and month, so the last day is correct.
        toCalendar.set(year,month,toCalendar.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);
        iDates.ToDate = toCalendar.getTime();

        fpGatewayEditDateRange dr = (fpGatewayEditDateRange)this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dr.setFromDate(iDates.FromDate);
        dr.setToDate(iDates.ToDate);
        // Month mode matches the whole-month range set just above.
        dr.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    @Override
    public void manuallyDestroyComponents() {

    }
    @Override
    public void createToolBar() {

    }

    @Override
    public void createFooterBar() {

    }
    /**
     * Sets up the data sources once: "winwout" for raw events and "main" for the temporary table
     * the grid reads.
     */
    @Override
    public void createDataConnection(){
        pDateRange iDates = new pDateRange();
        Date fechaActual = new Date();
        // The deprecated Date constructor takes getYear as the years since 1900 and getMonth as
        // 0-based, which are exactly what these getters return, so this again spans the whole
        // current month.
        iDates.FromDate = new Date(fechaActual.getYear(), fechaActual.getMonth(), 1,0,0,0);
        Calendar c = Calendar.getInstance();
        c.setTime(iDates.FromDate);
        iDates.ToDate = new Date(fechaActual.getYear(), fechaActual.getMonth(), c.getActualMaximum(Calendar.DAY_OF_MONTH),23,59,59);

        // The event query goes to the "main" connection normally and to "training" when the core
        // reports a training user; the SQL is the same in both branches.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            StringBuilder sb = new StringBuilder("select * from tm_Presence where Codigo_Usuario = '' and Fecha_Evento >= '");
            DateFieldAppender.appendDateField(iDates.FromDate,sb,"' and Fecha_Evento <= '");
            this.addQuery("winwout", DateFieldStringBuilder.buildDateString(iDates.ToDate,sb,"' order by Fecha_Evento asc"), "main");
        } else {
            StringBuilder sb = new StringBuilder("select * from tm_Presence where Codigo_Usuario = '' and Fecha_Evento >= '");
            DateFieldAppender.appendDateField(iDates.FromDate,sb,"' and Fecha_Evento <= '");
            this.addQuery("winwout", DateFieldStringBuilder.buildDateString(iDates.ToDate,sb,"' order by Fecha_Evento asc"), "training");
        }
        // "main" starts with an empty query on the internal connection; CreateCustomTable sets its
        // real query.
        this.addQuery("main", "", "internal");
        this.CreateCustomTable();
        this.getDataSourceById("main").activateDataConnection(false);
    }

    /**
     * Recreates TMP_WIWO on the "main" source: drop, create, then point the source at SELECT *
     * FROM TMP_WIWO.
     */
    public void CreateCustomTable() {
        try {
            tmpDataSource = this.getDataSourceById("main");
            // Dropping first discards rows and columns from any earlier run. An exception at any
            // step stops the method and shows an error message.
            tmpDataSource.setQuery("DROP TABLE [TMP_WIWO]");
            tmpDataSource.executeSQL();
            String sql = "";
            sql = sql + "CREATE TABLE [TMP_WIWO] (\n";
            sql = sql + "  [USUARIO] nvarchar(20)\n";
            sql = sql + ", [FEC_IN] nvarchar(40)\n";
            sql = sql + ", [FEC_OUT] nvarchar(40)\n";
            // HOURS holds whole seconds between entry and exit, not hours.
            sql = sql + ", [HOURS] numeric(10)\n";
            sql = sql + ", [Unbound_Nombre_Usuario] nvarchar(100)\n";
            sql = sql + ")";
            sql = sql + ";";
            tmpDataSource.setQuery(sql);
            tmpDataSource.executeSQL();

            tmpDataSource.setQuery("SELECT * FROM TMP_WIWO");

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * Walks the winwout events in Fecha_Evento order and builds one TMP_WIWO row per entry/exit
     * pair; any failure shows an error message instead of propagating.
     */
    public void FillCustomTable() {
        try {
            // Clears the table first so each filter run replaces the rows rather than adding to
            // them.
            this.tmpDataSource.clearData("TMP_WIWO");
            ContentValues valores = null;
            getDataSourceById("winwout").getCursor().moveToFirst();
            String sEntrada="";
            Date dtEntrada = null,dtSalida = null;
            // The loop relies on the ascending date order of the query, since each exit closes the
            // most recent open row.
            while (!getDataSourceById("winwout").getCursor().getCursor().isAfterLast()) {
                if (pBasics.isEquals("I", getDataSourceById("winwout").getCursor().getString("Tipo_Evento"))) {
                    // Me encuentro una Entrada antes de una Salida
                    // Si ya se han acumulado todos los datos de la entrada pones el registro como cerrado
                    // y continuas
                    if (dtEntrada != null && valores != null) {
                        // An entry that is still open when another entry arrives is written with
                        // an empty FEC_OUT and HOURS 0.
                        this.tmpDataSource.insert("TMP_WIWO",valores);
                        valores = null;
                    }
                }
                // A new row starts for the current event. An exit with no open row therefore gets
                // an empty FEC_IN and HOURS 0.
                if (valores == null) {
                    valores = new ContentValues();
                    valores.put("USUARIO", getDataSourceById("winwout").getCursor().getString("Codigo_Usuario"));
                    valores.put("Unbound_Nombre_Usuario", cTicket.getNombreUsuario(getDataSourceById("winwout").getCursor().getString("Codigo_Usuario")));
                    valores.put("FEC_IN", "");
                    valores.put("FEC_OUT", "");
                    valores.put("HOURS",0);
                }
                if (pBasics.isEquals("I", getDataSourceById("winwout").getCursor().getString("Tipo_Evento"))) {
                    valores.put("FEC_IN", getDataSourceById("winwout").getCursor().getString("Fecha_Evento"));
                    // dtEntrada marks the row as holding an entry, which the duplicate-entry check
                    // above tests.
                    dtEntrada = pBasics.getDateFromField(getDataSourceById("winwout").getCursor().getString("Fecha_Evento"));
                } else {
                    valores.put("FEC_OUT", getDataSourceById("winwout").getCursor().getString("Fecha_Evento"));
                    sEntrada = valores.getAsString("FEC_IN");
                    String sSalida = valores.getAsString("FEC_OUT");
                    // The duration is set only when both timestamps are present. For example,
                    // entry 08:00:00 and exit 12:30:00 give 16,200,000 ms divided by 1000, so
                    // HOURS is 16200.
                    if (pBasics.isNotNullAndEmpty(sEntrada) && pBasics.isNotNullAndEmpty(sSalida)) {
                        dtEntrada = pBasics.getDateFromField(sEntrada);
                        dtSalida = pBasics.getDateFromField(sSalida);
                        cZReport.getDurationBreakdown(dtSalida.getTime() - dtEntrada.getTime());
                        valores.put("HOURS",((dtSalida.getTime() - dtEntrada.getTime()) / (long)1000));
                    }

                    // Every exit closes its row, so the next event starts a new one.
                    this.tmpDataSource.insert("TMP_WIWO",valores);
                    valores = null;
                    dtEntrada = null;
                }
                getDataSourceById("winwout").getCursor().moveToNext();
            }
            // An entry left open after the last event is still written, with no exit and 0
            // seconds.
            if (valores != null) {
                this.tmpDataSource.insert("TMP_WIWO",valores);
            }
            // Requerying "main" makes the grid show the rebuilt rows.
            this.tmpDataSource.setQuery("SELECT * FROM TMP_WIWO");
            this.tmpDataSource.refreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    /**
     * After the base refresh, DoNow is called on the grid gateway only when both the editor and
     * its component exist.
     */
    @Override
    public void refreshView(){
        super.refreshView();
        if(this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null){
            fpGatewayEditGrid grid= (fpGatewayEditGrid)this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if(grid!=null)
                grid.DoNow();
        }
    }

    /**
     * Runs the same query and pairing as the filter button, using the editors' initial values (the
     * current month), so the grid is filled when the view first appears.
     */
    @Override
    public void viewInitialized() {
        pDateRange iDates = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        String usuario = escapeSqlLiteral((String)getDataViewById("main").EditorCollectionFindByName("Cb_Usuario").GetCurrentValue());
        if (iDates.AllDates) {
            fpGenericDataSource ds = getDataSourceById("winwout");
            ds.setQuery("select * from tm_Presence where Codigo_Usuario = '"+usuario+"' order by Fecha_Evento asc");
            ds.refreshCursor();
        } else {
            fpGenericDataSource ds = getDataSourceById("winwout");
            StringBuilder sb = new StringBuilder("select * from tm_Presence where Codigo_Usuario = '").append(usuario).append("' and Fecha_Evento >= '");
            DateFieldAppender.appendDateField(iDates.FromDate,sb,"' and Fecha_Evento <= '");
            DateQueryBuilder.appendDateClause(iDates.ToDate,sb,"' order by Fecha_Evento asc",ds);
        }
        FillCustomTable();
    }

}
