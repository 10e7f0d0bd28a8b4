/*
 * Lists the td_CabecerasTicket rows with Estado 'D', Tipo A, B or N and a non-null UsuarioCobro,
 * newest FechaCobro first, in a grid with count and sum footers. createDataConnection registers
 * the first query for the last 30 days, and manuallyCreateComponents puts the same range into the
 * date editor. The Filtrar button is bound in createFields to the Custom action declared in
 * createActions. When it is clicked, the listener rebuilds the query from the editor's range and
 * reloads the "main" data source. Command_Generic prints the grid for the current range, and close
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
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;

public class aReportCancelledReceipts extends fpGenericData {
    /**
     * Set by instantiatePage from createPage and cleared in close; other views of the page are
     * looked up inside it.
     */
    public LinearLayout pageContainer;

    /**
     * Registered in the constructor through setOnDataActionAlternative. It acts only on a Custom
     * action whose code is Bt_ButtonTicketsFiltro, and returns true for every action, including
     * those it ignores.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {

            fpGenericDataSource mainDataSource;

            switch (action.getToolBarAction())
            {
                case Custom:
                {
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        // The range is read at click time, so the filter uses whatever the user
                        // set in the editor rather than the 30-day default.
                        pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        // With a bounded range the SQL is built in two steps: FromDate is appended
                        // with text that closes its quote and opens the upper bound, then ToDate
                        // is appended with the closing quote and the rest of the WHERE and ORDER
                        // BY.
                        if (!dateRange.AllDates) {
                            mainDataSource = getDataSourceById("main");
                            StringBuilder sbQuery = new StringBuilder();
                            sbQuery.append("SELECT * FROM td_CabecerasTicket where Estado = 'D' ");
                            sbQuery.append(" and Tipo in ('A', 'B', 'N') ");
                            sbQuery.append(" and FechaCobro >= '");
                            DateFieldAppender.appendDateField(dateRange.FromDate, sbQuery, "' and FechaCobro <= '");
                            // Appends the end date, sets the query on the data source and refreshes it
                            DateQueryBuilder.appendDateClause(dateRange.ToDate, sbQuery, "' and UsuarioCobro is not null order by FechaCobro desc", mainDataSource);
                        } else {
                            // With AllDates both FechaCobro bounds are dropped, while the Estado,
                            // Tipo and UsuarioCobro conditions and the ordering match the bounded
                            // query.
                            mainDataSource = getDataSourceById("main");
                            String query = "SELECT * FROM td_CabecerasTicket where Estado = 'D' " +
                                    " and Tipo in ('A', 'B', 'N') " +
                                    " and UsuarioCobro is not null order by FechaCobro desc";
                            // The new text is set first and refreshCursor follows, so the grid
                            // shows rows for this query and not the previous one.
                            mainDataSource.setQuery(query);
                            mainDataSource.refreshCursor();
                        }
                    }
                }
                break;
            }

            return true;
        }
    };

    /**
     * instantiatePage must run before SetTitle, because the card caption that getCardCaption
     * returns is set inside instantiatePage.
     */
    public aReportCancelledReceipts(Object pageLayout, Context context, cGenericActivity activityForm)
    {
        super(null);
        this.context = context;
        // Codigo identifies a row for the generic data layer; Caja is also added in createFields
        // with the same leading flag as Codigo.
        this.keyFields.add("Codigo");
        this.instantiatePage((LinearLayout)pageLayout,R.string.Lista_de_Tickets_Descartados);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm,R.string.Ayuda___Lista_de_Tickets_Descartados,R.string.HELPLISTATICKETSDESCARTADOS,"Ayuda___Lista_de_Tickets_Descartados");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTicketsDescartados));

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Prints the grid's current rows under the Lista_de_Tickets title, together with dates taken
     * from the same editor that the filter uses.
     */
    public void Command_Generic(pEnum.PrintAction action)
    {
        fpEditGrid objGrid;
        pDateRange dateRange;

        // The grid component is reached through its gateway, which is the component reference of
        // the Gr_Documentos editor.
        objGrid = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // When AllDates is set, null is passed for both dates instead of the editor's FromDate and
        // ToDate.
        if (dateRange.AllDates) {
            aReportFramework.doPrintCommand(action, objGrid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets), aReportFramework.getParsedDates(null, null));
        } else {
            aReportFramework.doPrintCommand(action, objGrid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Lista_de_Tickets), aReportFramework.getParsedDates(dateRange.FromDate, dateRange.ToDate));
        }
    }

    @Override
    public void createFields() {
        this.addField("main","Caja","DM_CODIGO_20",true,false,true);
        this.addField("main","Codigo","DM_NUMERIC_0DEC",true,false,true);
        this.addField("main","FechaCobro","DM_DATETIME",false,false);
        // This unbound user-name field takes UsuarioCobro as its last argument and is shown in the
        // grid by Ed_Nombre.
        this.addField("main","Unbound_NombreUsuario","DM_NOMBREUSUARIOS",false,false,true,"UsuarioCobro");
        this.addField("main","BaseImponible","DM_MONEY",false,false);
        this.addField("main","Impuestos","DM_MONEY",false,false);
        this.addField("main","Importe","DM_MONEY",false,false);
        this.addField("main","Impresiones","DM_NUMERIC_0DEC",false,false);
        this.addField("main","Tipo","DM_TIPO_TICKET",false,false);

        this.addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas",null,20,71,210,50,"",null,"DM_NOMBRE_20",0);
        this.addEditor("main",pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,330,71,0,50,cCommon.getLanguageString("Filtrar"),this.getDataSourceById("main"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
        // The filter row starts at 71 with height 50, ending at 121, so a top of 105 + 30 = 135
        // places the grid below it.
        this.addEditor("main",pEnum.EditorKindEnum.Grid,"Gr_Documentos",null,10,105 +30,-1,-1,"",this.getDataSourceById("main"),true,"",0).setGridSelectable(false).setHideCaption(true);
        // Each Edit below passes Gr_Documentos as its parent, so it becomes a grid column bound to
        // one field of the "main" data source.
        this.addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Caja",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,30,cCommon.getLanguageString("Caja"),this.getDataSourceById("main").fieldCollectionFindByName("Caja"),"DM_CODIGO_20",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Codigo",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,70,cCommon.getLanguageString("Código"),this.getDataSourceById("main").fieldCollectionFindByName("Codigo"),"DM_NUMERIC_0DEC",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Fecha",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,120,cCommon.getLanguageString("Fecha"),this.getDataSourceById("main").fieldCollectionFindByName("FechaCobro"),"DM_DATETIME",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Nombre",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,145,cCommon.getLanguageString("Usuario"),this.getDataSourceById("main").fieldCollectionFindByName("Unbound_NombreUsuario"),"DM_NOMBRE_60",0);
        // Base Imp., Impuestos and Impresiones are marked hidden in portrait orientation; the
        // other columns are not.
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Base",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Base Imp."),this.getDataSourceById("main").fieldCollectionFindByName("BaseImponible"),"DM_MONEY",0).setGridColumnPortraitHide(true);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Impuestos",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Impuestos"),this.getDataSourceById("main").fieldCollectionFindByName("Impuestos"),"DM_MONEY",0).setGridColumnPortraitHide(true);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Importe",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,100,cCommon.getLanguageString("Total"),this.getDataSourceById("main").fieldCollectionFindByName("Importe"),"DM_MONEY",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Tipo",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,70,cCommon.getLanguageString("Tipo"),this.getDataSourceById("main").fieldCollectionFindByName("Tipo"),"DM_TIPO_TICKET",0);
        this.addEditor("main",pEnum.EditorKindEnum.Edit,"Ed_Impresiones",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,80,cCommon.getLanguageString("Impresiones"),this.getDataSourceById("main").fieldCollectionFindByName("Impresiones"),"DM_NUMERIC_0DEC",0).setGridColumnPortraitHide(true);

        // Footer totals: Ed_Codigo counts the rows under "Líneas: ", and Base, Impuestos and Total
        // each show the sum of their column.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Count);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Codigo").setColumnOperationLiteral(cCommon.getLanguageString("Líneas: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Base").setColumnOperationLiteral(cCommon.getLanguageString("B.Imp: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Impuestos").setColumnOperationLiteral(cCommon.getLanguageString("Imp: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // The lookup relies on the action registered in createActions under the same name; its
        // code is the one the listener compares against.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createActions() {
        // Declared as ToolBarAction.Custom, so a click reaches the Custom case of
        // ActionExecuteListener.
        this.addAction("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
    }

    @Override
    public void createDataConnection() {
        pDateRange dateRange;

        // Uses the same helper as manuallyCreateComponents, so the first query and the editor's
        // initial range agree.
        dateRange = Last30DaysHelper.getLast30DaysRange();

        // Both branches build the same SQL text. Only the last addQuery argument differs: "main"
        // for a normal user and "training" when the core reports a training user.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT * FROM td_CabecerasTicket where Estado = 'D' ");
            sbQuery.append(" and Tipo in ('A', 'B', 'N') ");
            sbQuery.append(" and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, sbQuery, "' and FechaCobro <= '");
            // buildDateString returns the finished string for addQuery, whereas the listener's
            // path sets the query on the data source directly.
            this.addQuery("main",DateFieldStringBuilder.buildDateString(dateRange.ToDate, sbQuery, "' and UsuarioCobro is not null order by FechaCobro desc"),"main");
        } else {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append("SELECT * FROM td_CabecerasTicket where Estado = 'D' ");
            sbQuery.append(" and Tipo in ('A', 'B', 'N') ");
            sbQuery.append(" and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, sbQuery, "' and FechaCobro <= '");
            this.addQuery("main",DateFieldStringBuilder.buildDateString(dateRange.ToDate, sbQuery, "' and UsuarioCobro is not null order by FechaCobro desc"),"training");
        }
    }

    /**
     * The filter, footer and tool bars are left empty; filtering goes through the button placed
     * inside the page body.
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

    /**
     * Creates the page from the given layout and the subtitle resource. The same resource,
     * resolved through cCommon, becomes the card caption.
     */
    public void instantiatePage(LinearLayout pageLayout,int resourceSubTitle) {
        this.pageContainer = this.createPage(pageLayout,resourceSubTitle);
        // viewRoot is the assistpagebody view inside the new container, and it is where the
        // editors from createFields are placed.
        this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(resourceSubTitle));
    }

    @Override
    public void manuallyCreateComponents() {
        pDateRange dateRange;
        fpGatewayEditDateRange gateway;

        // The editor starts at the 30-day range in Month mode, so a first Filtrar click without
        // changes reproduces the initial query's bounds.
        dateRange = Last30DaysHelper.getLast30DaysRange();

        gateway = (fpGatewayEditDateRange)(this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference());
        gateway.setFromDate(dateRange.FromDate);
        gateway.setToDate(dateRange.ToDate);
        gateway.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    @Override
    public void close()
    {
        // The base close runs first. The container is then emptied and nulled, and the null check
        // lets a second close pass without error.
        super.close();

        if (this.pageContainer != null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }

    @Override
    public void refreshView() {
        fpGatewayEditGrid objGridGP;

        // After the base refresh, DoNow is called on the grid gateway. Both the editor lookup and
        // its component reference are checked for null before the call.
        super.refreshView();

        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
            objGridGP = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();

            if (objGridGP!=null) {
                objGridGP.DoNow();
            }
        }
    }
}
