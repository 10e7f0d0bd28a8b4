/*
 * Builds a sales-by-customer report by summing ticket Importe per Cliente over rows whose Estado
 * is 'A', within a date range and a Tipo filter. The summed rows come from the "main" data source
 * and are merged into a scratch table TMP_TCL1, which the grid reads through the "resultado" data
 * source. createDataConnection builds the queries and recreates TMP_TCL1, createFields binds the
 * grid columns to resultado's fields, and viewInitialized does the first fill. The filter button
 * rebuilds main's query and refills the table. Each Cliente is looked up in tm_Clientes; codes not
 * found there are pooled into one row with an empty code.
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

/**
 * Grid-kind generic data page whose whole state lives in the data sources "main" and "resultado",
 * the page views, and the temp table.
 */
public class aReportSalesByCustomer extends fpGenericData {

    /**
     * Page created by instantiatePage; close empties it and drops the reference.
     */
    public LinearLayout pageView;

    /**
     * Points at the "resultado" source once CreateCustomTable has run, and FillCustomTable uses it
     * without fetching it again, so the table must be created before any fill.
     */
    public fpGenericDataSource resultDataSource;

    /**
     * caller must be a LinearLayout, because instantiatePage casts it to host the report page.
     */
    public aReportSalesByCustomer(Object caller, Context context, cGenericActivity activityForm)
    {
        super(null);

        this.context = context;

        // "Codigo" is also the key column of TMP_TCL1 and of the resultado fields added in
        // createFields.
        keyFields.add("Codigo");

        // Must come before SetTitle below, since it sets the card caption that getCardCaption
        // reads.
        this.instantiatePage((LinearLayout) caller, R.string.Ventas_por_Cliente);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Ventas_por_Cliente, R.string.HELPVENTASPORCLIENTE, "Ayuda___Ventas_por_Cliente");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasClientes));

        this.pageLayout = pEnum.PageLayout.Single;

        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(this.getCardCaption());

        // The listener field's initializer has already run by this point, because field
        // initializers execute right after super(), so a non-null listener is registered.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public void close() {
        // The base class is closed first; the view is then emptied and released only if a page was
        // built.
        super.close();
        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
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
        // The action code equals the filter button's name, which is both what
        // ActionExecuteListener compares against and what createFields uses to link the button.
        this.addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");

    }

    @Override
    public void createDataConnection() {

        // The same helper supplies the editor's initial range in manuallyCreateComponents, so the
        // first query and the displayed dates match.
        pDateRange loRange = com.selvorix.pos.helpers.Last30DaysHelper.getLast30DaysRange();

        // Both branches build identical SQL and differ only in the connection id given to
        // addQuery: "main" normally, "training" when the training flag is set.
        if (cCore.INSTANCE.getTrainingUsuario()== false) {

            StringBuilder query = new StringBuilder();
            query.append("select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' ");
            query.append(" and Tipo in ('A', 'B', 'N') ");
            query.append(" and FechaCobro >= '");
            // The literals leave a quote open before each date, so the two helpers place the
            // from-date and the to-date inside quotes, giving "FechaCobro >= '<from>' and
            // FechaCobro <= '<to>' group by Cliente ...".
            DateFieldAppender.appendDateField(loRange.FromDate,query,"' and FechaCobro <= '");
            this.addQuery("main", DateFieldStringBuilder.buildDateString(loRange.ToDate, query,"' group by Cliente order by Cliente asc"), "main");

        } else {
            StringBuilder query = new StringBuilder();
            query.append("select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' ");
            query.append(" and Tipo in ('A', 'B', 'N') ");
            query.append(" and FechaCobro >= '");
            DateFieldAppender.appendDateField(loRange.FromDate,query,"' and FechaCobro <= '");
            this.addQuery("main", DateFieldStringBuilder.buildDateString(loRange.ToDate, query,"' group by Cliente order by Cliente asc"), "training");
        }

        // Registered with an empty query on the "internal" connection; CreateCustomTable later
        // points it at TMP_TCL1.
        this.addQuery("resultado","","internal");

        // Must follow the addQuery for "resultado", because CreateCustomTable fetches that source
        // by id.
        CreateCustomTable();

        fpGenericDataSource loDT = this.getDataSourceById("resultado");
        // Activated only after CreateCustomTable has set its SELECT over the freshly created
        // table.
        loDT.activateDataConnection(false);
    }

    @Override
    public void createFields() {

        // The three fields mirror TMP_TCL1's columns, so rows inserted by FillCustomTable show up
        // in the grid.
        this.addField("resultado", "Codigo", "DM_CODIGO_50", true,false,true);
        this.addField("resultado", "Nombre", "DM_NOMBRE_60", true,false);
        this.addField("resultado", "Importe", "DM_MONEY", false,false);

        this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);
        this.addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 50, 71, 160, 50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
        // A value is required because the listener switches on this combo's current value as a
        // String.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);
        this.addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("resultado"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        // The grid shows resultado, i.e. TMP_TCL1, not the raw grouped query in main.
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 135, -1,-1, "", this.getDataSourceById("resultado") , true, "", 0).setGridSelectable(false).setHideCaption(true);
        // This and the next two editors take the grid as parent and become its columns, each bound
        // to one resultado field.
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodFamilia", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 100, cCommon.getLanguageString("Cod. Cliente"), this.getDataSourceById("resultado").fieldCollectionFindByName("Codigo"), "DM_CODIGO_50", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170, 200, cCommon.getLanguageString("Nombre cliente"), this.getDataSourceById("resultado").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210, 110, cCommon.getLanguageString("Total"), this.getDataSourceById("resultado").fieldCollectionFindByName("Importe"), "DM_MONEY", 0);
        // The Importe column gets a summed footer with the "Total: " caption.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Links the button to the action registered in createActions, so a click reaches
        // ActionExecuteListener with code "Bt_ButtonTicketsFiltro".
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));

    }

    @Override
    public void viewInitialized() { FillCustomTable(null,null); }

    @Override
    public void manuallyCreateComponents() {
        // Sets the date editor to the range the initial query used and switches it to month mode.
        pDateRange loRange = com.selvorix.pos.helpers.Last30DaysHelper.getLast30DaysRange();
        ((fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).setFromDate(loRange.FromDate);
        ((fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).setToDate(loRange.ToDate);
        ((fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference()).setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    /**
     * Handles only the filter button: it rebuilds main's query from the editors, reruns it and
     * refills TMP_TCL1. Every action returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch(action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        String SQLTypeFilter = "";
                        pDateRange loDateRange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String lcTypeFilter = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();

                        // A string switch on a null value would throw, which the mandatory flag on
                        // Ed_Scope is there to prevent. "A", "F" and any unknown value keep the
                        // initial Tipo set; "B" drops the Tipo restriction; "N" selects
                        // ('X','Y','Z').
                        switch (lcTypeFilter) {
                            case "A":
                            case "F":
                                SQLTypeFilter = " and Tipo in ('A', 'B', 'N') ";
                                break;
                            case "B":
                                SQLTypeFilter = " ";
                                break;
                            case "N":
                                SQLTypeFilter = " and Tipo in ('X', 'Y', 'Z') ";
                                break;
                            default:
                                SQLTypeFilter = " and Tipo in ('A', 'B', 'N') ";
                                break;
                        }

                        // With AllDates, the FechaCobro bounds are left out. For scope "B", the
                        // text reads "... Estado = 'A' group by Cliente ...", because the " "
                        // filter keeps the words apart.
                        if (loDateRange.AllDates) {
                            fpGenericDataSource loDT = getDataSourceById("main");
                            // The connection is closed before the query is replaced and reopened
                            // after it, so the new SQL is what gets executed.
                            loDT.closeDataConnection();
                            loDT.setQuery("select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A'" + SQLTypeFilter + "group by Cliente order by Cliente asc");
                            loDT.activateDataConnection(false);
                        } else {
                            fpGenericDataSource loDT = getDataSourceById("main");
                            loDT.closeDataConnection();
                            StringBuilder query = new StringBuilder();
                            query.append("select Cliente \"CLIENTE\", sum (Importe) \"IMPORTE\" from td_CabecerasTicket where Estado = 'A' ");
                            query.append(SQLTypeFilter);
                            query.append(" and FechaCobro >= '");
                            DateFieldAppender.appendDateField(loDateRange.FromDate,query,"' and FechaCobro <= '");
                            // Unlike the initial build, the finished text goes to DateQueryBuilder
                            // together with loDT instead of to setQuery here.
                            DateQueryBuilder.setDateQuery(loDateRange.ToDate, query,"' group by Cliente order by Cliente asc", loDT);
                            loDT.activateDataConnection(false);
                        }
                        // Rebuilds TMP_TCL1 from the rerun main results so the grid reflects the
                        // new filter.
                        FillCustomTable(null,null);
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Prints or exports the grid contents under the report title. The date text is built from the
     * editor's range, or from nulls when AllDates is set.
     */
    public void Command_Generic(pEnum.PrintAction action) {
        fpEditGrid list = (fpEditGrid)((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        pDateRange loRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if (loRange.AllDates)
            com.selvorix.pos.reports.aReportFramework.doPrintCommand(action,list, (com.selvorix.pos.cGenericActivity) activityForm, com.selvorix.pos.cCommon.getLanguageString(R.string.Ventas_por_Cliente),aReportFramework.getParsedDates(null,null));
        else
            com.selvorix.pos.reports.aReportFramework.doPrintCommand(action,list, (com.selvorix.pos.cGenericActivity) activityForm,com.selvorix.pos.cCommon.getLanguageString(R.string.Ventas_por_Cliente),aReportFramework.getParsedDates(loRange.FromDate,loRange.ToDate));
    }

    /**
     * Drops and recreates TMP_TCL1 empty, then leaves resultado's query as a select over it. Any
     * exception is shown as an error message and skips the remaining steps.
     */
    public void CreateCustomTable()
    {
        try {
            resultDataSource = this.getDataSourceById("resultado");

            resultDataSource.setQuery("DROP TABLE [TMP_TCL1]");
            resultDataSource.executeSQL();

            // Columns: Codigo up to 50 chars, Nombre up to 80, and Importe numeric(18,2).
            resultDataSource.setQuery("CREATE TABLE [TMP_TCL1] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Importe] numeric (18,2)\n" +
                    ");");

            resultDataSource.executeSQL();

            // Only set here, not run; the caller activates the connection.
            resultDataSource.setQuery("SELECT * FROM TMP_TCL1");

        } catch (Exception error) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, error.getMessage(), error.getStackTrace());
        }
    }

    /**
     * Rebuilds TMP_TCL1 from main's current cursor: one row per known customer code, plus one
     * pooled row for codes missing from tm_Clientes, then reorders resultado by name.
     */
    public void FillCustomTable(String fromDate, String toDate) {
        try {
            // Emptied first so a refill after filtering does not add onto the previous totals.
            resultDataSource.clearData("TMP_TCL1");
            fpGenericDataSource dt = this.getDataSourceById("main");
            // A separate lookup source on the "main" connection, re-queried for each row and
            // destroyed after the loop.
            fpGenericDataSource TMP_tm_Clientes = new fpGenericDataSource(null);

            TMP_tm_Clientes.setConnectionId("main");
            TMP_tm_Clientes.setQuery("select * from tm_Clientes");
            TMP_tm_Clientes.activateDataConnection(false);

            ContentValues old = null;
            ContentValues mtrMax;

            dt.getCursor().moveToFirst();
            while(!dt.getCursor().getCursor().isAfterLast()){

                // Holds one grouped row of main, with the CLIENTE and IMPORTE aliases from its
                // query.
                ContentValues oldClient = pBasics.getRecord(dt.getCursor().getCursor());

                // Quotes are doubled so customer codes cannot break out of the SQL literal
                TMP_tm_Clientes.setQuery("select * from tm_Clientes where Codigo = '" + String.valueOf(oldClient.getAsString("CLIENTE")).replace("'", "''") + "'");
                TMP_tm_Clientes.refreshCursor();
                TMP_tm_Clientes.getCursor().moveToFirst();
                // A code with no tm_Clientes match leaves old null and is pooled below.
                if (TMP_tm_Clientes.getCursor().getCount() > 0)
                    old = pBasics.getRecord(TMP_tm_Clientes.getCursor().getCursor());
                else
                    old = null;

                // Checks whether TMP_TCL1 already has a row for this customer code, so it is
                // either inserted or added to.
                if (old != null) {
                    resultDataSource.setQuery("SELECT * FROM TMP_TCL1 where Codigo = '" + String.valueOf(old.getAsString("Codigo")).replace("'", "''") + "'");
                    resultDataSource.refreshCursor();
                    resultDataSource.getCursor().moveToFirst();
                    if (resultDataSource.getCursor().getCount() > 0)
                        mtrMax = pBasics.getRecord(resultDataSource.getCursor().getCursor());
                    else
                        mtrMax = null;
                    // A missing row is inserted with the customer's code and name; an existing row
                    // has this IMPORTE added to its stored Importe.
                    if (mtrMax == null){
                        mtrMax = new ContentValues();
                        mtrMax.put("Codigo",old.getAsString("Codigo"));
                        mtrMax.put("Nombre",old.getAsString("Nombre"));
                        mtrMax.put("Importe",oldClient.getAsDouble("IMPORTE"));
                        resultDataSource.insert("TMP_TCL1", mtrMax);
                    }else {
                        ContentValues rec =new ContentValues();
                        rec.put("Importe",mtrMax.getAsDouble("Importe") +  oldClient.getAsDouble("IMPORTE"));
                        resultDataSource.modify("TMP_TCL1", rec,"Codigo=?", new String[]{old.getAsString("Codigo")});
                    }
                } else {
                    // All unmatched codes share the empty-code row. For example, unmatched sums of
                    // 12.50 and 7.50 first insert ("", VENTAS CONTADO, 12.50) and then update it
                    // to 20.00.
                    resultDataSource.setQuery("SELECT * FROM TMP_TCL1 where Codigo = ''");
                    resultDataSource.refreshCursor();
                    resultDataSource.getCursor().moveToFirst();
                    if (resultDataSource.getCursor().getCount() > 0)
                        mtrMax = pBasics.getRecord(resultDataSource.getCursor().getCursor());
                    else
                        mtrMax = null;
                    if (mtrMax == null){
                        mtrMax = new ContentValues();
                        mtrMax.put("Codigo","");
                        mtrMax.put("Nombre",cCommon.getLanguageString("VENTAS CONTADO"));
                        mtrMax.put("Importe",oldClient.getAsDouble("IMPORTE"));
                        resultDataSource.insert("TMP_TCL1", mtrMax);
                    }else {
                        ContentValues rec =new ContentValues();
                        rec.put("Importe",mtrMax.getAsDouble("Importe") +  oldClient.getAsDouble("IMPORTE"));
                        resultDataSource.modify("TMP_TCL1", rec,"Codigo=?", new String[]{""});
                    }
                }
                // Advancing here ends the loop once the cursor is after its last row; an empty
                // main result skips the loop entirely.
                dt.getCursor().moveToNext();
            }

            TMP_tm_Clientes.closeDataConnection();
            TMP_tm_Clientes.destroy();

            // Final order is by Nombre, even though main is grouped and ordered by Cliente.
            resultDataSource.setQuery("SELECT * FROM TMP_TCL1 order by Nombre");
            resultDataSource.refreshCursor();
        } catch (Exception error) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, error.getMessage(), error.getStackTrace());
        }
    }

    /**
     * Builds the page inside caller, takes its body container as viewRoot, and sets the translated
     * title as the card caption.
     */
    public void instantiatePage(LinearLayout caller, int title) {
        pageView = this.createPage(caller, title);

        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(com.selvorix.pos.cCommon.getLanguageString(title));
        return;
    }

}
