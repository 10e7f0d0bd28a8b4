/*
 * Builds a sales-by-article report screen: a grid lists each article with its summed units and
 * summed line totals from accepted tickets, filtered by a date range and a ticket-type scope. The
 * constructor sets up the page and links the activity, and the fpGenericData hook methods register
 * the filter action, the initial query, the fields and editors, and the default date range. All of
 * them share the data source, data view and action set named "main". Pressing the filter button
 * runs ActionExecuteListener, which rebuilds the SQL from the current editor values and refreshes
 * the data source. Command_Generic prints or exports the grid through aReportFramework.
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
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DecimalFlagAppender;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.pReportsLauncher;

/**
 * A grid-kind data page over one query, with training users getting a separate statement that has
 * no join to tm_Articulos and no rounding in the filter path.
 */
public class aReportSalesByProduct extends fpGenericData {
    /**
     * The caller must also be a pReportsLauncher, because it is cast to one below, and a different
     * activity type throws ClassCastException.
     */
    public aReportSalesByProduct(Object objectRoot, Context context, cGenericActivity caller) {
        super(null);

        this.context = context;
        keyFields.add("Codigo");

        // Must run before the title is set, because instantiatePage is what stores the card
        // caption that getCardCaption returns.
        instantiatePage((LinearLayout) objectRoot,R.string.Ventas_por_Articulo);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(caller, R.string.Ayuda___Ventas_por_Articulo, R.string.HELPVENTASPORARTICULO, "Ayuda___Ventas_por_Articulo");
        caller.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasArticulo));

        pageLayout = pEnum.PageLayout.Single;

        activityMenu = caller.getActivityMenu();
        drawerMenu = caller.getDrawerMenu();

        activityForm = caller;

        caller.SetTitle(getCardCaption());
        ((pReportsLauncher)activityForm).print_showticketprinter = true;

        // Routes data actions to the listener below, which handles the filter button.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public void createToolBar() {

    }
    /**
     * No filter or footer bar; the filter controls are ordinary editors placed in the page body by
     * createFields.
     */
    @Override
    public void createFilterBar() {}
    @Override
    public void createFooterBar() {}
    @Override
    public void createActions() {
        // Registers the custom action whose code the listener matches and which createFields
        // attaches to the filter button.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * Prints with the given action the rows currently in the grid, along with the report title and
     * the chosen date range.
     */
    public void Command_Generic(pEnum.PrintAction printAction) {
        fpGatewayEditGrid gateway;

        // Throws ClassCastException or NullPointerException if the grid editor is missing or is
        // not backed by an fpGatewayEditGrid.
        gateway = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        fpEditGrid editGrid = (fpEditGrid)gateway.getComponent();

        aReportFramework.IntraListado intraListado = new aReportFramework.IntraListado();
        intraListado.dataSource = getDataSourceById("main");
        // With print2Lines set, each field passes a final argument of 1 or 2, and the article code
        // and name use 1 while units and total use 2.
        intraListado.print2Lines = true;
        intraListado.AddPrintField("ARTICULO", "Cod. Artículo", 12, false, 1);
        intraListado.AddPrintField("Unbound_Nombre_Articulo", "Nombre Artículo", -1, false, 1);
        intraListado.AddPrintField("UNI", "Unidades", 18, true,2);
        intraListado.AddPrintField("IMP", "Total", -1, true,2);
        // Units and total are added again as summarized fields so the printout carries their
        // totals as well.
        intraListado.AddPrintSumarizeField("UNI", "Unidades", -1,true, 1);
        intraListado.AddPrintSumarizeField("IMP", "Total", -1,true, 2);

        pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // When the range covers all dates, null bounds are parsed in place of the editor's dates,
        // so any dates still held in the range are ignored.
        if (dateRange.AllDates)
            aReportFramework.doPrintCommand(printAction, editGrid, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_Articulo), aReportFramework.getParsedDates(null, null), intraListado);
        else
            aReportFramework.doPrintCommand(printAction, editGrid, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_Articulo), aReportFramework.getParsedDates(dateRange.FromDate, dateRange.ToDate), intraListado);
    }

    @Override
    public void close() {
        super.close();
        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }
    @Override
    public void createDataConnection() {
        String trainingSQL = "";
        String normalSQL = "";
        // The same helper seeds the date editor in manuallyCreateComponents, so the first grid
        // contents match the range the user first sees.
        pDateRange dateRange = Last30DaysHelper.getLast30DaysRange();

        if (!cCore.INSTANCE.getTrainingUsuario()) {
            // The SQL is put together in sb across helper calls, each given the literal text that
            // follows its part, and the final call returns the finished string.
            StringBuilder sb = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");

            DecimalFlagAppender.appendDecimals(false, sb, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and LINT.Estado <> 'D' and FechaCobro >= '");

            DateFieldAppender.appendDateField(dateRange.FromDate, sb, "' and FechaCobro <= '");

            // Regular users get the join to tm_Articulos so rows can be ordered by article name;
            // the training statement below groups by article with no ordering.
            normalSQL = DateFieldStringBuilder.buildDateString(dateRange.ToDate, sb, "' group by LINT.Articulo order by TART.Nombre asc");
        } else {
            StringBuilder trainingSb = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");

            DecimalFlagAppender.appendDecimals(false, trainingSb, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and LINT.Estado <> 'D' and FechaCobro >= '");

            DateFieldAppender.appendDateField(dateRange.FromDate, trainingSb, "' and FechaCobro <= '");

            trainingSQL = DateFieldStringBuilder.buildDateString(dateRange.ToDate, trainingSb, "' group by LINT.Articulo");
        }

        // Exactly one of the two strings is filled, and the flag is read again to pick it; the
        // query is registered under "main" in both cases, with "main" or "training" as the last
        // argument.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            addQuery("main", normalSQL, "main");
        } else {
            addQuery("main", trainingSQL, "training");
        }
    }
    @Override
    public void createFields() {
        addField("main", "ARTICULO", "DM_CODIGO_50", true, false, true);
        addField("main", "UNI", "DM_NUMERIC_3DEC", false, false);
        addField("main", "IMP", "DM_MONEY", false, false);
        // Both unbound fields pass ARTICULO as their last argument, so the article name and family
        // columns are tied to the grouped article code, which the query itself does not select.
        addField("main", "Unbound_Nombre_Articulo", "DM_ARTICULOS", false, false, true, "ARTICULO");
        addField("main", "Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, false, true, "ARTICULO");

        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20,71,210,50, "", null, "DM_NOMBRE_20", 0);
        // The scope combo is marked mandatory, since the listener switches on its value as a
        // String and a null value there throws NullPointerException.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 50,71,160,50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330,71,0,50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);
        // The grid reads from the "main" data source and is not selectable; the Edit editors that
        // follow use it as their parent and become its columns.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null, 10,135,-1,-1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,100, cCommon.getLanguageString("Cod. Artículo"), getDataSourceById("main").fieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,150, cCommon.getLanguageString("Nombre Artículo"), getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", 0);
        // The family column is hidden in portrait orientation.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170,100, cCommon.getLanguageString("Familia"), getDataSourceById("main").fieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210,110, cCommon.getLanguageString("Unidades"), getDataSourceById("main").fieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210,110, cCommon.getLanguageString("Total"), getDataSourceById("main").fieldCollectionFindByName("IMP"), "DM_MONEY", 0);

        // Units and total columns show a summed footer value preceded by the given literal.
        getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Links the button to the action from createActions, so a click reaches
        // ActionExecuteListener with code Bt_ButtonTicketsFiltro.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }
    @Override
    public void manuallyCreateComponents() {
        pDateRange dateRange = Last30DaysHelper.getLast30DaysRange();

        fpGatewayEditDateRange dateRangeField = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        dateRangeField.setFromDate(dateRange.FromDate);
        dateRangeField.setToDate(dateRange.ToDate);
        dateRangeField.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }
    @Override
    public void refreshView() {
        super.refreshView();

        fpGatewayEditGrid gateway;

        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")==null)
            return;

        gateway = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        if (gateway==null) return;
        gateway.DoNow();
    }

    /**
     * Rebuilds and runs the report query from the current date range and scope; any other action
     * or code falls through and still returns true.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction aSource) {
            switch (aSource.getToolBarAction()) {
                case Custom :
                    if (pBasics.isEquals(aSource.getCode(),"Bt_ButtonTicketsFiltro")) {
                        pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        String sScope = "";

                        String sScopeS = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();
                        // Maps the combo value to an extra CABT.Tipo condition. For example "B"
                        // yields a single space, so no type restriction is added, while "F" and
                        // any unmatched value both restrict to 'A', 'B' and 'N'.
                        switch (sScopeS) {
                            case "N" : sScope = " and CABT.Tipo in ('X', 'Y', 'Z') "; break;
                            case "B" : sScope = " "; break;
                            case "F" : sScope = " and CABT.Tipo in ('A', 'B', 'N') "; break;
                            default: sScope = " and CABT.Tipo in ('A', 'B', 'N') "; break;
                        }

                        // Four variants: regular or training user, each with all dates or a
                        // bounded range.
                        if (!cCore.INSTANCE.getTrainingUsuario()) {
                            // With all dates, the FechaCobro conditions are left out entirely and
                            // the query is applied and refreshed right here.
                            if (dateRange.AllDates) {
                                fpGenericDataSource dataSource = getDataSourceById("main");
                                StringBuilder sb = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");

                                DecimalFlagAppender.appendDecimals(false, sb, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' ");

                                // The scope text goes right after the Estado condition, and its
                                // leading and trailing spaces keep the SQL tokens apart.
                                String sqlString = sb.append(sScope)
                                        .append(" and LINT.Estado <> 'D' group by LINT.Articulo order by TART.Nombre asc").toString();

                                dataSource.setQuery(sqlString);
                                dataSource.refreshCursor();
                            } else {
                                fpGenericDataSource dataSource = getDataSourceById("main");
                                StringBuilder sb = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");

                                DecimalFlagAppender.appendDecimals(false, sb, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' ");

                                // The same statement as above, with both FechaCobro bounds added
                                // between the quote fragments.
                                sb.append(sScope);
                                sb.append(" and LINT.Estado <> 'D' and FechaCobro >= '");

                                DateFieldAppender.appendDateField(dateRange.FromDate, sb, "' and FechaCobro <= '");

                                // This branch does not call setQuery or refreshCursor itself; the
                                // data source is passed to the helper together with the builder
                                // and the closing text.
                                DateQueryBuilder.appendDateClause(dateRange.ToDate, sb, "' group by LINT.Articulo order by TART.Nombre asc", dataSource);
                            }
                        } else {
                            if (dateRange.AllDates) {
                                fpGenericDataSource dataSource = getDataSourceById("main");
                                // Training statements sum raw units and amounts with no rounding
                                // and no article join, so rows are not ordered by name.
                                String sqlString = "select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' " + sScope + " and LINT.Estado <> 'D' group by LINT.Articulo";
                                dataSource.setQuery(sqlString);
                                dataSource.refreshCursor();
                            } else {
                                fpGenericDataSource dataSource = getDataSourceById("main");
                                StringBuilder sb = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.ImporteTotal) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ");
                                sb.append(sScope);
                                sb.append(" and LINT.Estado <> 'D' and FechaCobro >= '");

                                DateFieldAppender.appendDateField(dateRange.FromDate, sb, "' and FechaCobro <= '");

                                DateQueryBuilder.appendDateClause(dateRange.ToDate, sb, "' group by LINT.Articulo", dataSource);
                            }
                        }
                    }
                    break;
            }
            // Always reports the action as handled.
            return true;
        }
    };

    /**
     * Holds the page created in instantiatePage; close empties it and sets it back to null.
     */
    public LinearLayout pageContainer;
    /**
     * Creates the page inside the given root, keeps the body view found by R.id.assistpagebody as
     * viewRoot, and stores the translated caption.
     */
    public void instantiatePage(LinearLayout linearRoot, int caption){
        pageContainer = createPage(linearRoot,caption);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }
}
