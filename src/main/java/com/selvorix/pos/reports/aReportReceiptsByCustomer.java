/*
 * Builds a report that counts accepted receipts per customer over a date range and shows them in a
 * grid. createDataConnection registers the source query, which defaults to the last 30 days, and
 * creates a TMP_TCL scratch table. viewInitialized and the filter button then call
 * FillCustomTable. It copies each customer's count into TMP_TCL, resolving names from tm_Clientes.
 * The filter action rebuilds the "main" query from the date-range editor before refilling.
 * Command_Generic prints or exports the grid with the same range.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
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
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;

public class aReportReceiptsByCustomer extends fpGenericData {

    /**
     * Root view returned by createPage; close() empties and releases it.
     */
    public LinearLayout pageView=null;

    @Override
    public void viewInitialized() {
        // Runs after the data connections exist, so resultDataSource has already been set by
        // CreateCustomTable.
        FillCustomTable(null,null);
    }

    /**
     * Data source over the TMP_TCL scratch table; assigned in CreateCustomTable and read by
     * FillCustomTable and the grid.
     */
    public fpGenericDataSource resultDataSource;

    public aReportReceiptsByCustomer(Object newInstance, Context context, cGenericActivity activity) {
        super(null);

        this.context=context;

        // Codigo is the key of the TMP_TCL rows the grid displays.
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) newInstance,R.string.Tickets_por_Cliente);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activity,R.string.Ayuda___Tickets_por_Cliente, R.string.HELPTICKETSPORCLIENTE,"Ayuda___Tickets_por_Cliente");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketsCliente));

        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activity.getActivityMenu();
        drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;
        activity.SetTitle(this.getCardCaption());

        // Routes toolbar and button actions, including the filter button, to
        // ActionExecuteListener.
        setOnDataActionAlternative(ActionExecuteListener);


    }

    @Override
    public void close() {
        super.close();
        // Guarded because the page may already have been released by an earlier close().
        if (this.pageView != null) {
            this.pageView.removeAllViews();
            this.pageView.removeAllViewsInLayout();
            this.pageView=null;
        }
    }

    public void instantiatePage(LinearLayout layout, int captionTitle) {
        this.pageView = this.createPage(layout, captionTitle);
        // The page body is looked up inside the created page, so instantiatePage must run before
        // anything uses viewRoot.
        this.viewRoot = (RelativeLayout)this.pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(captionTitle));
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

    @Override
    public void createActions() {
        // Registers the action that createFields later attaches to the filter button by the same
        // code.
        this.addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    public void Command_Generic(pEnum.PrintAction print) {
        // The grid and range are read at print time, so the output matches what the user currently
        // sees and the dates they chose.
        fpGatewayEditGrid resultado = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        fpEditGrid grid=(fpEditGrid)resultado.getComponent();
        pDateRange parsedDatesRange;
        parsedDatesRange = (pDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // With "all dates" selected, null bounds are passed so the printed header carries no date
        // limits.
        if (parsedDatesRange.AllDates)
            aReportFramework.doPrintCommand(print, grid,(cGenericActivity)activityForm,cCommon.getLanguageString(R.string.Tickets_por_Cliente),aReportFramework.getParsedDates(null, null));
        else
            aReportFramework.doPrintCommand(print, grid,(cGenericActivity)activityForm,cCommon.getLanguageString(R.string.Tickets_por_Cliente),aReportFramework.getParsedDates(parsedDatesRange.FromDate, parsedDatesRange.ToDate));
    }

    /**
     * Handles only the filter button's custom action; every path returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {

                        fpGenericDataSource resultado;

                        pDateRange range =(pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        // Both branches close the "main" connection, replace its query and reopen
                        // it; only the date filter differs.
                        if (range.AllDates)  {
                            resultado = getDataSourceById("main");
                            resultado.closeDataConnection();
                            // Same count per customer as the dated query, but without any
                            // FechaCobro bounds.
                            resultado.setQuery("select Cliente \"CLIENTE\", count(*) \"UNIDADES\" from td_CabecerasTicket where Estado = 'A' and Tipo in ('A', 'B', 'N') group by Cliente order by Cliente asc");
                            resultado.activateDataConnection(false);
                        } else {
                            resultado = getDataSourceById("main");
                            resultado.closeDataConnection();
                            // Estado 'A' and Tipo A, B or N restrict which ticket headers are
                            // counted; counts are grouped per customer code.
                            StringBuilder query = new StringBuilder("select Cliente \"CLIENTE\", count(*) \"UNIDADES\" from td_CabecerasTicket where Estado = 'A' ");
                            query.append(" and Tipo in ('A', 'B', 'N') ");
                            query.append(" and FechaCobro >= '");
                            // Appends the start date, then the text that closes that literal and
                            // opens the end-date comparison.
                            DateFieldAppender.appendDateField(range.FromDate, query, "' and FechaCobro <= '");
                            // Appends the end date and the grouping clause. The data source is
                            // passed so the helper can install the finished query in place of a
                            // setQuery call.
                            DateQueryBuilder.setDateQuery(range.ToDate, query, "' group by Cliente order by Cliente asc", resultado);
                            resultado.activateDataConnection(false);
                        }
                        // Rebuilds TMP_TCL from the reopened "main" cursor so the grid shows the
                        // new range.
                        FillCustomTable(null,null);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    public void createDataConnection() {

        pDateRange range;

        // The same default range is put into the date editor in manuallyCreateComponents, so the
        // first load matches the dates shown.
        range=Last30DaysHelper.getLast30DaysRange();

        // Both branches build the same SQL; they differ only in the third addQuery argument,
        // "main" or "training", chosen by the user's training flag.
        if (cCore.INSTANCE.getTrainingUsuario() == false) {
            StringBuilder query = new StringBuilder("select Cliente \"CLIENTE\", count(*) \"UNIDADES\" from td_CabecerasTicket where Estado = 'A' ");
            query.append(" and Tipo in ('A', 'B', 'N') ");
            query.append(" and FechaCobro >= '");
            DateFieldAppender.appendDateField(range.FromDate, query, "' and FechaCobro <= '");
            String finalSql = DateFieldStringBuilder.buildDateString(range.ToDate, query, "' group by Cliente order by Cliente asc");
            this.addQuery("main", finalSql, "main");
        } else {
            StringBuilder query = new StringBuilder("select Cliente \"CLIENTE\", count(*) \"UNIDADES\" from td_CabecerasTicket where Estado = 'A' ");
            query.append(" and Tipo in ('A', 'B', 'N') ");
            query.append(" and FechaCobro >= '");
            DateFieldAppender.appendDateField(range.FromDate, query, "' and FechaCobro <= '");
            String finalSql = DateFieldStringBuilder.buildDateString(range.ToDate, query, "' group by Cliente order by Cliente asc");
            this.addQuery("main", finalSql, "training");
        }


        // The empty query is replaced in CreateCustomTable, which runs against this internal
        // source.
        this.addQuery("resultado", "", "internal");

        // Must follow the addQuery above, because CreateCustomTable looks up "resultado" by id.
        CreateCustomTable();

        this.getDataSourceById("resultado").activateDataConnection(false);
    }

    /**
     * Drops and recreates TMP_TCL so each run starts with an empty table of the declared columns.
     * It then leaves a plain select as the source's query.
     */
    public void CreateCustomTable() {
        try {
            resultDataSource = this.getDataSourceById("resultado");
            // Any exception in this block, including from this drop, is reported to the user and
            // stops the rest of the block.
            resultDataSource.setQuery("DROP TABLE [TMP_TCL]");
            resultDataSource.executeSQL();
            resultDataSource.setQuery("CREATE TABLE [TMP_TCL] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Unidades] numeric (18,2)\n" +
                    ");");

            resultDataSource.executeSQL();
            resultDataSource.setQuery("SELECT * FROM TMP_TCL");
        }catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    /**
     * Merges the per-customer counts from the "main" cursor into TMP_TCL. Known customers get
     * their own row. Codes missing from tm_Clientes are summed into one row with an empty code and
     * the "VENTAS CONTADO" name. The from and to arguments are not read.
     */
    public void FillCustomTable(String from,String to) {
        try {
            // Empties the scratch table first, so a refill never adds to totals from an earlier
            // range.
            resultDataSource.clearData("TMP_TCL");

            ContentValues recordTickets, recordClientes, recordResultado;
            fpGenericDataSource fuente=this.getDataSourceById("main");
            // A separate source on the "main" connection, reused for one lookup per ticket row and
            // destroyed at the end.
            fpGenericDataSource clientes = new fpGenericDataSource(null);
            clientes.setConnectionId("main");
            clientes.setQuery("select * from tm_Clientes");
            clientes.activateDataConnection(false);

            // Walks every row of the grouped ticket query, each holding CLIENTE and UNIDADES.
            fuente.getCursor().moveToFirst();
            while (!fuente.getCursor().getCursor().isAfterLast())
            {
                //Record del ticket
                recordTickets = pBasics.getRecord(fuente.getCursor().getCursor());

                //Grabamos en la tabla temporal
                clientes.setQuery("select * from tm_Clientes where Codigo = '" + String.valueOf(recordTickets.getAsString("CLIENTE")).replace("'", "''") + "'");
                // Re-runs the lookup query that was just set.
                clientes.refreshCursor();
                clientes.getCursor().moveToFirst();
                // A customer is treated as known only when tm_Clientes returns at least one row
                // for the code. String.valueOf turns a null CLIENTE into the text "null" before
                // the lookup.
                if (clientes.getCursor().getCount() > 0)
                    recordClientes = pBasics.getRecord(clientes.getCursor().getCursor());
                else
                    recordClientes = null;

                // Upserts by code. It reads any existing TMP_TCL row first, then inserts or adds
                // UNIDADES to its Unidades.
                if (recordClientes != null) {
                    // Single quotes in the code are doubled so they stay inside the SQL literal.
                    resultDataSource.setQuery("SELECT * FROM TMP_TCL where Codigo = '" + String.valueOf(recordClientes.getAsString("Codigo")).replace("'", "''") + "'");
                    resultDataSource.refreshCursor();
                    resultDataSource.getCursor().moveToFirst();
                    if (resultDataSource.getCursor().getCount() > 0)
                        recordResultado = pBasics.getRecord(resultDataSource.getCursor().getCursor());
                    else
                        recordResultado = null;

                    if (recordResultado == null) {
                        recordResultado = new ContentValues();
                        recordResultado.put("Codigo", recordClientes.getAsString("Codigo"));
                        recordResultado.put("Nombre", recordClientes.getAsString("Nombre"));
                        recordResultado.put("Unidades", recordTickets.getAsDouble("UNIDADES"));
                        resultDataSource.insert("TMP_TCL", recordResultado);
                    } else {
                        // Adds to the running total. Example: an existing 3 plus an incoming 2 is
                        // stored as 5.
                        recordResultado.put("Unidades", recordResultado.getAsDouble("Unidades") + recordTickets.getAsDouble("UNIDADES"));
                        resultDataSource.modify("TMP_TCL", recordResultado, "Codigo=?", new String[]{recordClientes.getAsString("Codigo")});
                    }
                } else {
                    // All unmatched customer codes share the row whose Codigo is the empty string.
                    resultDataSource.setQuery("SELECT * FROM TMP_TCL where Codigo = ''");
                    resultDataSource.refreshCursor();
                    resultDataSource.getCursor().moveToFirst();
                    if (resultDataSource.getCursor().getCount() > 0)
                        recordResultado = pBasics.getRecord(resultDataSource.getCursor().getCursor());
                    else
                        recordResultado = null;

                    if (recordResultado == null) {
                        recordResultado = new ContentValues();
                        recordResultado.put("Codigo", "");
                        // Example: unknown codes X with 2 tickets and Y with 4 end up as one row
                        // with Unidades 6 under this name.
                        recordResultado.put("Nombre", cCommon.getLanguageString("VENTAS CONTADO"));
                        recordResultado.put("Unidades", recordTickets.getAsDouble("UNIDADES"));
                        resultDataSource.insert("TMP_TCL", recordResultado);
                    } else {
                        recordResultado.put("Unidades", recordResultado.getAsDouble("Unidades") + recordTickets.getAsDouble("UNIDADES"));
                        resultDataSource.modify("TMP_TCL", recordResultado, "Codigo=?", new String[]{""});
                    }
                }

                // Advancing is required, since the loop stops only when the cursor passes the last
                // row.
                fuente.getCursor().moveToNext();
            }
            // Releases the lookup source once the loop finishes.
            clientes.closeDataConnection();
            clientes.destroy();

            // Leaves the source showing the finished table sorted by name, which the grid
            // displays.
            resultDataSource.setQuery("SELECT * FROM TMP_TCL order by Nombre");
            resultDataSource.refreshCursor();

        }catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    @Override
    public void createFields() {

        // Fields of the "resultado" source must exist before the grid columns below look them up
        // by name.
        this.addField("resultado", "Codigo", "DM_CODIGO_50", true, false, true);
        this.addField("resultado", "Nombre", "DM_NOMBRE_60", true, false);
        this.addField("resultado", "Unidades", "DM_NUMERIC_0DEC", false, false);

        this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        // The button is bound to the "resultado" source and shown without its caption.
        this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), this.getDataSourceById("resultado"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
        
        // The results grid is fed by "resultado", so it shows TMP_TCL after each FillCustomTable.
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1, -1, "", this.getDataSourceById("resultado"), true, "", 0).setGridSelectable(false).setHideCaption(true);

        // This and the next two editors are the grid's columns, passed the grid editor as parent:
        // customer code, customer name and ticket count.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodFamilia", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Cliente"), this.getDataSourceById("resultado").fieldCollectionFindByName("Codigo"), "DM_CODIGO_50", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre cliente"), this.getDataSourceById("resultado").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Tickets"), this.getDataSourceById("resultado").fieldCollectionFindByName("Unidades"), "DM_NUMERIC_0DEC", 0);

        // The ticket column shows a sum footer prefixed with the "Total: " literal.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));


        // Links the button to the action registered in createActions, so a click reaches
        // ActionExecuteListener.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void manuallyCreateComponents() {

        pDateRange range;

        // Same last-30-days range that createDataConnection used for the initial query.
        range=Last30DaysHelper.getLast30DaysRange();

        fpGatewayEditDateRange rango = (fpGatewayEditDateRange) this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        rango.setFromDate(range.FromDate);
        rango.setToDate(range.ToDate);
        // Sets the date editor to month mode after filling in both bounds.
        rango.setDateRangeMode(pEnum.DateRangeModeEnum.Month);

    }
}
