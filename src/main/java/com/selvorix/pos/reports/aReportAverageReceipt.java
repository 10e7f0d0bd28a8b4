/*
 * Builds an average-receipt report: one row holding the summed Importe and Comensales of ticket
 * headers with Estado 'A' and Tipo A, B or N, plus TM, which is Importe divided by Comensales. The
 * "main" source runs the aggregate query. FillCustomTable copies its result into the scratch table
 * TMP_TME, which backs the "resultado" source and the grid. The date range starts at the last 30
 * days. The filter button rewrites the "main" query for the chosen range and refills the table.
 * CreateCustomTable must run before FillCustomTable, because it sets the shared resultSource
 * field.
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
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.helpers.Last30DaysHelper;

public class aReportAverageReceipt extends fpGenericData {

    /**
     * Set by CreateCustomTable and used by FillCustomTable. Until CreateCustomTable runs it is
     * null, and a fill would fail inside FillCustomTable's catch and show an error message.
     */
    public fpGenericDataSource resultSource;
    /**
     * Created in instantiatePage. close clears its views and sets it to null, so close can run
     * more than once.
     */
    public LinearLayout page;

    public aReportAverageReceipt(Object PaneContainer, Context context, cGenericActivity activityForm) {
        super(null);

        this.context=context;
        keyFields.add("Codigo");
        // The page must exist before the help and title calls below, because instantiatePage also
        // sets the card caption that SetTitle reads.
        instantiatePage((LinearLayout)PaneContainer,R.string.Ticket_Medio);

        this.gsGenericDataKind= pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Ticket_Medio, R.string.HELPTICKETMEDIO, "Ayuda___Ticket_Medio");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketMedio));

        this.pageLayout= pEnum.PageLayout.Single;
        this.activityMenu=activityForm.getActivityMenu();
        this.drawerMenu=activityForm.getDrawerMenu();
        this.activityForm=activityForm;


        activityForm.SetTitle(getCardCaption());

        // Routes toolbar and button actions to ActionExecuteListener, which handles only the
        // filter button.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public void createFields() {
        // The three fields mirror the columns of TMP_TME, so their names must match the CREATE
        // TABLE statement and the keys used in FillCustomTable.
        addField("resultado","Importe","DM_MONEY",true,false,true);
        addField("resultado","Comensales","DM_NUMERIC_0DEC",true,false);

        addField("resultado","TM","DM_MONEY",false,false);

        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20, 86-15, 210, 60, "", null, "DM_NOMBRE_20", 0);

        addEditor("main",pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro",null,330,71,0,50, cCommon.getLanguageString("Filtrar"),getDataSourceById("resultado"),false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10, 150-15, -1, -1, "", getDataSourceById("resultado"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        // The grid column editors pass Gr_Documentos as their parent. The names Ed_CodFamilia,
        // Ed_CodArticulo and Ed_Importe are bound to Importe, Comensales and TM, so lookups must
        // use these names and not the field names.
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_CodFamilia",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Importe"),getDataSourceById("resultado").fieldCollectionFindByName("Importe"),"DM_MONEY",0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_CodArticulo",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200,cCommon.getLanguageString("Comensales"),getDataSourceById("resultado").fieldCollectionFindByName("Comensales"),"DM_NUMERIC_0DEC",0);
        addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170+40,110,cCommon.getLanguageString("Ticket Medio"),getDataSourceById("resultado").fieldCollectionFindByName("TM"),"DM_MONEY",0);

        // The summary row sums TM. The aggregate query yields a single row, so the total equals
        // that row's average. For example, 300.00 over 12 diners shows Total: 25.00.
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Links the button to the action from createActions. That action must already exist,
        // otherwise actionCollectionFindByName would have nothing to return here.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createActions() {
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createDataConnection() {
        StringBuilder sql;

        // Fixes the first query to the same last-30-days range that manuallyCreateComponents shows
        // in the date editor, so the grid matches the editor on first display.
        pDateRange dr = Last30DaysHelper.getLast30DaysRange();

        // Training mode check
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            // Both branches build the same SQL. They differ only in the last argument passed to
            // addQuery, "main" here and "training" below.
            sql = new StringBuilder("select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" " +
                    "from td_CabecerasTicket " +
                    "where Estado = 'A'  and Tipo in ('A', 'B', 'N')  " +
                    "and FechaCobro >= '");
            // Appends the start date, then the separator, giving text like FechaCobro >= '<from>'
            // and FechaCobro <= '.
            DateFieldAppender.appendDateField(dr.FromDate, sql, "' and FechaCobro <= '");
            // Appends the end date and the closing quote, then registers the finished string as
            // the "main" query.
            addQuery("main",DateFieldStringBuilder.buildDateString(dr.ToDate, sql, "' "),"main");
        } else {
            sql = new StringBuilder("select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" " +
                    "from td_CabecerasTicket " +
                    "where Estado = 'A'  and Tipo in ('A', 'B', 'N')  " +
                    "and FechaCobro >= '");
            DateFieldAppender.appendDateField(dr.FromDate, sql, "' and FechaCobro <= '");
            addQuery("main",DateFieldStringBuilder.buildDateString(dr.ToDate, sql, "' "),"training");
        }


        // Starts with an empty query. CreateCustomTable then sets it to SELECT * FROM TMP_TME
        // before the connection is activated.
        addQuery("resultado","","internal");
        CreateCustomTable();
        getDataSourceById("resultado").activateDataConnection(false);
    }

    /**
     * Fills the scratch table once the view exists, so the first grid shows the result for the
     * default range.
     */
    @Override
    public void viewInitialized() {
        FillCustomTable();
    }

    @Override
    public void manuallyCreateComponents() {
        pDateRange dr = Last30DaysHelper.getLast30DaysRange();
        fpGatewayEditDateRange dr1 = (fpGatewayEditDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dr1.setFromDate(dr.FromDate);
        dr1.setToDate(dr.ToDate);
        // Month mode only sets how the editor moves through ranges. The starting dates still come
        // from the last-30-days range set above.
        dr1.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    /**
     * Always returns true, whatever action arrives. Any action other than Custom, or a Custom
     * action with another code, does nothing.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {

        @Override
        public boolean executeAction(fpAction Action) {
            pDateRange dr;
            fpGenericDataSource geds;

            switch (Action.getToolBarAction()) {
                case Custom:

                    if (pBasics.isEquals(Action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        dr = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        // With AllDates set, the query drops the FechaCobro bounds and totals
                        // every matching ticket header.
                        if (dr.AllDates) {
                            geds = getDataSourceById("main");
                            // The connection is closed before its query is replaced and reopened,
                            // so the cursor that FillCustomTable reads holds the new result.
                            geds.closeDataConnection();

                            String sql = "select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" " +
                                    "from td_CabecerasTicket " +
                                    "where Estado = 'A' " +
                                    "and Tipo in ('A', 'B', 'N') ";
                            geds.setQuery(sql);
                            geds.activateDataConnection(false);
                        } else {
                            geds = getDataSourceById("main");
                            geds.closeDataConnection();

                            StringBuilder sql = new StringBuilder("select sum(Comensales) \"COMENSALES\", sum(Importe) \"IMPORTE\" " +
                                    "from td_CabecerasTicket " +
                                    "where Estado = 'A' " +
                                    " and Tipo in ('A', 'B', 'N') " +
                                    " and FechaCobro >= '");

                            DateFieldAppender.appendDateField(dr.FromDate, sql, "' and FechaCobro <= '");
                            // Unlike the startup path, this helper writes the finished date query
                            // straight into geds, so no separate setQuery call is needed.
                            DateQueryBuilder.setDateQuery(dr.ToDate, sql, "' ", geds);
                            geds.activateDataConnection(false);
                        }
                        // Runs after either branch has reopened "main", so TMP_TME is rebuilt from
                        // the new cursor.
                        FillCustomTable();

                    }
                    break;
            }

            return true;
        }
    };

    /**
     * Prints or exports the grid for the given action. When AllDates is set it passes null bounds
     * in place of the editor's dates, so the printout is not labelled with a range.
     */
    public void Command_Generic(pEnum.PrintAction action) {
        String title = cCommon.getLanguageString(R.string.Ticket_Medio);

        pDateRange dr;
        dr = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        // Unwraps the gateway component to reach the fpEditGrid that the print framework expects.
        fpEditGrid doc = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

        if (dr.AllDates)
            aReportFramework.doPrintCommand(action, doc, (cGenericActivity) activityForm, title, aReportFramework.getParsedDates(null, null));
        else
            aReportFramework.doPrintCommand(action, doc, (cGenericActivity) activityForm, title, aReportFramework.getParsedDates(dr.FromDate, dr.ToDate));
    }


    @Override
    public void close() {
        // The base class closes first. The page is then emptied and released so its views are not
        // kept alive.
        super.close();
        if (page!=null) {
            page.removeAllViews();
            page.removeAllViewsInLayout();
            page=null;
        }
    }

    public void instantiatePage(LinearLayout ParentContainer,int ID) {
        page = createPage(ParentContainer,ID);
        // viewRoot must be the assistpagebody layout inside the new page; the editors placed in
        // createFields depend on this root.
        viewRoot = (RelativeLayout) page.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(ID));
    }

    /**
     * Recreates the scratch table on every data connection, so old rows or an older column layout
     * never survive. The DROP fails when the table does not yet exist; executeSQL then only
     * returns false, so the first run still creates it.
     */
    public void CreateCustomTable() {
        try {
            // Caches the "resultado" source in the field. FillCustomTable reuses it rather than
            // looking it up again.
            resultSource = getDataSourceById("resultado");
            String statment = "";

            resultSource.setQuery("DROP TABLE [TMP_TME]");
            resultSource.executeSQL();
            statment = "CREATE TABLE [TMP_TME] (";
            statment += "\n  [Importe] numeric (18,2)";
            statment += "\n, [Comensales] numeric (18,0)";
            statment += "\n, [TM] numeric (18,2)";
            statment += "\n);";
            resultSource.setQuery(statment);
            resultSource.executeSQL();
            // Sets the query that the "resultado" source will run when its connection is
            // activated. The table is still empty at that point.
            resultSource.setQuery("SELECT * FROM TMP_TME");
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    public void FillCustomTable() {
        try {
            // Empties the table first, so applying the filter again replaces the previous row
            // instead of adding a second one.
            resultSource.clearData("TMP_TME");
            fpGenericDataSource rentasource = getDataSourceById("main");
            rentasource.getCursor().moveToFirst();
            // Walks every row of the "main" cursor. An aggregate query without GROUP BY returns
            // exactly one row, even when no tickets match; in that case the sums are null.
            while (!rentasource.getCursor().getCursor().isAfterLast()) {
                ContentValues rec = pBasics.getRecord(rentasource.getCursor().getCursor());
                ContentValues nrec=new ContentValues();

                // The column aliases IMPORTE and COMENSALES from the query are read here, so
                // renaming them in any of the three SQL strings would break this copy.
                nrec.put("Importe",rec.getAsDouble("IMPORTE"));
                nrec.put("Comensales",rec.getAsInteger("COMENSALES"));
                try {
                    // Importe divided by Comensales, e.g. 150.00 / 6 gives 6 at 25.00. Zero
                    // Comensales stores TM as 0, and the catch fires when a value is missing and
                    // unboxing a null throws. That case also stores TM as 0.
                    if (rec.getAsInteger("COMENSALES")==0)
                        nrec.put("TM",0f);
                    else
                        nrec.put("TM",rec.getAsDouble("IMPORTE")/rec.getAsInteger("COMENSALES"));
                } catch (Exception ee) {
                    nrec.put("TM",0f);
                }
                // Each source row becomes one TMP_TME row with the same Importe and Comensales and
                // the computed TM.
                resultSource.insert("TMP_TME", nrec);
                rentasource.getCursor().moveToNext();
            }
            // Reapplying the query and refreshing the cursor makes the grid show the rows just
            // inserted.
            resultSource.setQuery("SELECT * FROM TMP_TME");
            resultSource.refreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }
}
