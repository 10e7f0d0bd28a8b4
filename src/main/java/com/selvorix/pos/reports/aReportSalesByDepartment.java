/*
 * Builds a report that totals ticket sales per family for display in a grid. A "main" query sums
 * units and amounts per article from ticket lines joined to their headers, over the last 30 days
 * at first. FillCustomTable then walks that cursor and looks up each article's family in
 * tm_Articulos and tm_Familias. It adds the article totals into one row per family in the TMP_LVF
 * table, which backs the "resultado" source shown by the grid. The filter button rebuilds the main
 * query from the date range and scope editors and refills the table, and Command_Generic prints
 * the grid. CreateCustomTable must run before any FillCustomTable call because it assigns
 * resultSource, which the fill reads and writes.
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
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.DecimalFlagAppender;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;
import com.selvorix.pos.pReportsLauncher;

/**
 * Grid-kind page whose visible data comes only from the "resultado" source; the ticket query in
 * "main" is never bound to an editor and is read only while filling TMP_LVF.
 */
public class aReportSalesByDepartment extends fpGenericData {

    /**
     * The parent must be a LinearLayout and the form a pReportsLauncher, since both are cast
     * without checks and a mismatch throws ClassCastException.
     */
    public aReportSalesByDepartment(Object parent, Context context, cGenericActivity form)  {
        super(null);

        LinearLayout container;

        this.context = context;

        // Names the Codigo column that identifies one family row in TMP_LVF and in the "resultado"
        // fields.
        this.keyFields.add("Codigo");

        container = (LinearLayout) parent;

        // Must come before SetTitle below, because it sets the card caption that getCardCaption
        // returns and also assigns pageContainer and viewRoot.
        this.instantiatePage(container, R.string.Ventas_por_Familia);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(form,R.string.Ayuda___Ventas_por_Familia,R.string.HELPVENTASPORFAMILIA,"Ayuda___Ventas_por_Familia");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasFamilias));

        this.pageLayout = pEnum.PageLayout.Single;

        this.activityMenu = form.getActivityMenu();
        this.drawerMenu = form.getDrawerMenu();

        this.activityForm = form;
        form.SetTitle(this.getCardCaption());

        ((pReportsLauncher)this.activityForm).print_showticketprinter = true;

        // The listener field is already initialised here, since Java runs field initialisers right
        // after the super call and before the rest of the constructor body.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Creates the page inside the container and uses its assistpagebody view, cast to
     * RelativeLayout, as the root for the editors; cap is a string resource id that also becomes
     * the caption.
     */
    public void instantiatePage(LinearLayout container,int cap) {
        RelativeLayout body;

        pageContainer = createPage(container, cap);
        body = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);

        viewRoot = body;

        setCardCaption(cCommon.getLanguageString(cap));
    }

    @Override
    public void close() {
        // The base close runs first; the null check then lets a second close call skip the view
        // cleanup instead of failing.
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    public LinearLayout pageContainer;

    @Override
    public void createActions() {
        // The code string is what the listener compares against, and createFields attaches this
        // action to the button of the same name.
        addAction("main",0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
    }

    @Override
    public void createDataConnection() {
        pDateRange fechas;

        // The same helper is called again in manuallyCreateComponents, so the first query and the
        // date editor start on the same range.
        fechas = Last30DaysHelper.getLast30DaysRange();

        fpGenericDataSource ds;
        ds = null;

        // Both branches build identical SQL; only the last addQuery argument differs, "main" for
        // normal users and "training" for training users.
        if (!cCore.INSTANCE.getTrainingUsuario()) {
            // Keeps header Estado 'A' with types A, B or N, drops lines with Estado 'D', and
            // groups by article; the aliases ARTICULO, UNI and IMP are the names FillCustomTable
            // reads back.
            StringBuilder builder = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");
            DecimalFlagAppender.appendDecimals(false, builder, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and LINT.Estado <> 'D' and FechaCobro >= '");
            DateFieldAppender.appendDateField(fechas.FromDate, builder, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(fechas.ToDate, builder, "' group by LINT.Articulo order by LINT.Articulo asc"), "main");
        } else {
            StringBuilder builder = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");
            DecimalFlagAppender.appendDecimals(false, builder, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and LINT.Estado <> 'D' and FechaCobro >= '");
            DateFieldAppender.appendDateField(fechas.FromDate, builder, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(fechas.ToDate, builder, "' group by LINT.Articulo order by LINT.Articulo asc"), "training");
        }

        // Starts with an empty query; CreateCustomTable gives it the TMP_LVF select before the
        // connection is activated below.
        addQuery("resultado","","internal");

        // Must follow the "resultado" addQuery, since it fetches that source by id, and precede
        // activation so the source opens on SELECT * FROM TMP_LVF.
        CreateCustomTable();

        ds = getDataSourceById("resultado");
        ds.activateDataConnection(Boolean.FALSE);
    }

    @Override
    public void createFields() {

        // These four fields mirror the TMP_LVF columns one for one; only Codigo passes a sixth
        // argument.
        addField("resultado","Codigo","DM_CODIGO_50",Boolean.TRUE,Boolean.FALSE,Boolean.TRUE);
        addField("resultado","Nombre","DM_NOMBRE_60",Boolean.TRUE,Boolean.FALSE);
        addField("resultado","Unidades","DM_NUMERIC_3DEC",Boolean.FALSE,Boolean.FALSE);
        addField("resultado","Importe","DM_MONEY",Boolean.FALSE,Boolean.FALSE);

        // Shifts the date range and scope editors together; for example the date range lands at 20
        // and the scope combo at 50.
        int iOffset = 20;

        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, (0+iOffset), 71, 210, 50, "", null, "DM_NOMBRE_20", 0);

        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, (30+iOffset), 71, 160, 50, "", null, "DM_TIPO_TICKET_SEARCH", 0);
        // The listener switches on this combo's string value, and a Java switch on a null String
        // throws NullPointerException, so a value must always be chosen.
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);

        addEditor("main",pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("resultado"), Boolean.FALSE,  "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"),Boolean.TRUE,true, R.drawable.aa_filter);

        // The -1 width and height are passed for the grid, which is bound to "resultado" and so
        // shows the per-family rows.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Documentos",null, 10, 135, -1, -1, "", getDataSourceById("resultado"), Boolean.TRUE,  "", 0).setGridSelectable(false).setHideCaption(true);

        // Each column editor is parented to the grid and bound to one "resultado" field by name,
        // so the lookups above must find fields declared earlier in this method.
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_CodFamilia",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100,cCommon.getLanguageString("Cod. Familia"),getDataSourceById("resultado").fieldCollectionFindByName("Codigo"),"DM_CODIGO_50", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_CodArticulo",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200,cCommon.getLanguageString("Familia"),getDataSourceById("resultado").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Unidades",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Unidades"),getDataSourceById("resultado").fieldCollectionFindByName("Unidades"),"DM_NUMERIC_3DEC", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Importe",getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110,cCommon.getLanguageString("Total"),getDataSourceById("resultado").fieldCollectionFindByName("Importe"),"DM_MONEY", 0);

        // Both numeric columns get a summed footer, labelled "Unid.: " and "Total: ".
        getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));

        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Clicking the button fires the action created in createActions, which reaches
        // ActionExecuteListener.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));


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
    public void manuallyCreateComponents() {
        pDateRange fechas;

        fechas = Last30DaysHelper.getLast30DaysRange();

        fpGatewayEditDateRange dateRangeGateway;
        // The editor's component reference is cast to the date range gateway to set its dates
        // directly.
        dateRangeGateway = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();

        dateRangeGateway.setFromDate(fechas.FromDate);
        dateRangeGateway.setToDate(fechas.ToDate);
        // Shows the 30-day range on the editor in Month mode, matching the range used by the first
        // query.
        dateRangeGateway.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    /**
     * Describes the printed columns and the summed totals for the report framework, then hands
     * over the grid and the date text; when AllDates is set, null dates are parsed instead of the
     * range bounds.
     */
    public void Command_Generic(pEnum.PrintAction pa) {

        aReportFramework.IntraListado il = new aReportFramework.IntraListado();

        // Unwraps the grid editor's gateway to reach the fpEditGrid that the print command
        // receives.
        fpEditGrid gridref = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

        il.dataSource = getDataSourceById("resultado");
        il.print2Lines = true;
        il.AddPrintField("Codigo", "Cod. Familia", 14,false,1);
        il.AddPrintField("Nombre", "Familia", -1,false,1);
        il.AddPrintField("Unidades", "Unidades", 18,false,2);
        il.AddPrintField("Importe", "Total", -1,true,2);

        il.AddPrintSumarizeField("Unidades", "Unidades", -1,true,1);
        il.AddPrintSumarizeField("Importe", "Total", -1,true,2);

        // Read at print time, so the printed dates follow the editor even if the filter was not
        // applied after the last change.
        pDateRange rangofechas = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if (rangofechas.AllDates)
            aReportFramework.doPrintCommand(pa,gridref,(cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_por_Familia),aReportFramework.getParsedDates(null,null),il);
        else
            aReportFramework.doPrintCommand(pa,gridref,(cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_por_Familia),aReportFramework.getParsedDates(rangofechas.FromDate,rangofechas.ToDate),il);

    }

    /**
     * Handles only Custom actions whose code is Bt_ButtonTicketsFiltro and returns true for every
     * action it receives.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener()  {
        @Override
        public boolean executeAction(fpAction action) {

            pDateRange rangofechas;

            switch(action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro")) {
                        fpGenericDataSource ds;

                        rangofechas = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

                        String sScopeFilter = "";
                        String filterTicketTypes = "(CABT.Tipo in ('A', 'B', 'N') )";
                        String scope = (String)getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();
                        // "B" applies no type filter, "N" keeps types X, Y and Z, and "A" or any
                        // other value keeps A, B and N; every case overwrites the initial value
                        // above.
                        switch (scope)  {
                            case "B":
                                filterTicketTypes = " ";
                                break;
                            case "A":
                                filterTicketTypes = " and CABT.Tipo in ('A', 'B', 'N') ";
                                break;
                            case "N":
                                filterTicketTypes = " and CABT.Tipo in ('X', 'Y', 'Z') ";
                                break;
                            default:
                                filterTicketTypes = " and CABT.Tipo in ('A', 'B', 'N') ";
                                break;
                        }
                        sScopeFilter = filterTicketTypes;

                        // With AllDates the FechaCobro bounds are left out entirely, and the query
                        // is set and refreshed directly.
                        if (rangofechas.AllDates) {

                            ds = getDataSourceById("main");

                            StringBuilder builder = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");
                            DecimalFlagAppender.appendDecimals(false, builder, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ");
                            // The scope filter text starts with " and", so it can follow the
                            // Estado condition with no extra joiner.
                            ds.setQuery(builder.append(sScopeFilter).append(" and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc").toString());

                            ds.refreshCursor();
                        } else {
                            ds = getDataSourceById("main");

                            StringBuilder builder = new StringBuilder("select LINT.Articulo \"ARTICULO\", sum (round(LINT.Unidades,");
                            DecimalFlagAppender.appendDecimals(false, builder, ")) \"UNI\", sum(round(LINT.ImporteTotal,", true, ")) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ");
                            builder.append(sScopeFilter);
                            builder.append(" and LINT.Estado <> 'D' and FechaCobro >= '");
                            DateFieldAppender.appendDateField(rangofechas.FromDate, builder, "' and FechaCobro <= '");
                            // Receives the main source along with the builder and closing
                            // fragment, so setting the finished query on ds is left to
                            // DateQueryBuilder.
                            DateQueryBuilder.appendDateClause(rangofechas.ToDate, builder, "' group by LINT.Articulo order by LINT.Articulo asc", ds);

                        }


                        // Rebuilds TMP_LVF from the newly refreshed main cursor; the date
                        // arguments are passed as null.
                        FillCustomTable(null,null);


                    }
                    break;
                default:
                    break;
            }

            return true;
        }
    };

    public fpGenericDataSource resultSource;

    /**
     * Drops and recreates TMP_LVF, so each page creation starts with an empty table; any exception
     * is shown as an error message instead of being thrown.
     */
    public void CreateCustomTable() {

        try {
            resultSource = getDataSourceById("resultado");

            resultSource.setQuery("DROP TABLE [TMP_LVF]");
            resultSource.executeSQL();

            // Codigo holds up to 50 characters and Nombre up to 80; both numeric columns keep two
            // decimals.
            resultSource.setQuery("CREATE TABLE [TMP_LVF] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Unidades] numeric (18,2)\n" +
                    ", [Importe] numeric (18,2)\n" +
                    ");");
            resultSource.executeSQL();

            // Only sets the query; it is opened by activateDataConnection in createDataConnection.
            resultSource.setQuery("SELECT * FROM TMP_LVF");
        }catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(),ex.getStackTrace());
        }
    }


    @Override
    public void viewInitialized() {
        // Fills the table once the view exists, using the 30-day query from createDataConnection.
        FillCustomTable(null, null);
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String quoteSql(String value) {
        // Example: O'Neil becomes O''Neil. A null comes back unchanged, and string concatenation
        // then writes the text null inside the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Clearing TMP_LVF first keeps totals from piling up across repeated filters. Two lookup
     * sources are created for this call only and destroyed after the loop.
     */
    public void FillCustomTable(String sDateFrom,String sDateTo) {
        fpGenericDataSource origin;
        fpGenericDataSource familias;
        fpGenericDataSource articulos;

        ContentValues row;
        ContentValues row_familia;
        ContentValues row_articulo;

        try {
            resultSource.clearData("TMP_LVF");

            origin = getDataSourceById("main");

            articulos = new fpGenericDataSource(null);
            articulos.setConnectionId("main");
            articulos.setQuery("select * from tm_Articulos");
            articulos.activateDataConnection(Boolean.FALSE);

            familias = new fpGenericDataSource(null);
            familias.setConnectionId("main");
            familias.setQuery("select * from tm_Familias");
            familias.activateDataConnection(Boolean.FALSE);

            // Walks every grouped article row of the main cursor, one row per article code.
            origin.getCursor().moveToFirst();

            while (!origin.getCursor().getCursor().isAfterLast()) {
                row = pBasics.getRecord(origin.getCursor().getCursor());

                // An article code missing from tm_Articulos leaves row_articulo null, so that
                // row's units and amount are left out of every family total.
                articulos.setQuery("select * from tm_Articulos where Codigo = '" + quoteSql(row.getAsString("ARTICULO")) + "'");
                articulos.refreshCursor();
                articulos.getCursor().moveToFirst();

                row_articulo = null;

                if (articulos.getCursor().getCount() > 0) row_articulo = pBasics.getRecord(articulos.getCursor().getCursor());

                if (row_articulo != null) {

                    // The family lookup uses the article's Familia column; an unknown family code
                    // also drops the row.
                    familias.setQuery("select * from tm_Familias where Codigo = '" + quoteSql(row_articulo.getAsString("Familia")) + "'");
                    familias.refreshCursor();
                    familias.getCursor().moveToFirst();

                    row_familia = null;

                    if (familias.getCursor().getCount() > 0) row_familia = pBasics.getRecord(familias.getCursor().getCursor());

                    if (row_familia != null) {

                        // Reuses resultSource to check whether this family already has a total
                        // row.
                        resultSource.setQuery("SELECT * FROM TMP_LVF where Codigo = '" + quoteSql(row_familia.getAsString("Codigo")) + "'");
                        resultSource.refreshCursor();
                        resultSource.getCursor().moveToFirst();

                        ContentValues resrow = null;

                        if (resultSource.getCursor().getCount() > 0) resrow = pBasics.getRecord(resultSource.getCursor().getCursor());

                        // Example: articles X (UNI 2, IMP 5.00) and Y (UNI 3, IMP 7.50) in family
                        // F; X inserts F with 2 and 5.00, then Y updates F to 5 and 12.50.
                        if (resrow  == null) {
                            ContentValues values = new ContentValues();

                            values.put("Codigo", row_familia.getAsString("Codigo"));
                            values.put("Nombre", row_familia.getAsString("Nombre"));
                            values.put("Unidades", row.getAsDouble("UNI"));
                            values.put("Importe", row.getAsDouble("IMP"));

                            resultSource.insert("TMP_LVF", values);
                        } else {
                            ContentValues values = new ContentValues();
                            Double totuni = resrow.getAsDouble("Unidades");
                            Double totimp = resrow.getAsDouble("Importe");

                            values.put("Unidades", totuni + row.getAsDouble("UNI"));
                            values.put("Importe", totimp + row.getAsDouble("IMP"));

                            // Writes only the two summed columns back, matching the row on its
                            // family code.
                            resultSource.modify("TMP_LVF", values, "Codigo=?", new String[]{ row_familia.getAsString("Codigo")});

                        }

                    }
                }

                origin.getCursor().moveToNext();
            }

            // Frees the lookup sources, which are created anew on every fill.
            familias.closeDataConnection();
            familias.destroy();

            articulos.closeDataConnection();
            articulos.destroy();

            // The loop left resultSource filtered to a single family, so the query is reset to all
            // rows and refreshed for the grid.
            resultSource.setQuery("SELECT * FROM TMP_LVF");
            resultSource.refreshCursor();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, ex.getMessage(),ex.getStackTrace());
        }
    }

}
/*
* (codigo,nombre,unidades,importe)
*
* tomar todas las lineas de los tickets obteniendo ids de familia
*
* el tickets[i].unidades -> tablatotales[idfamilia].unidades
* el tickets[i].importextotal -> tablatotales[idfamilia].importe
*
* */
