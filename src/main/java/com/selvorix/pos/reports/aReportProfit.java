/*
 * Builds a per-article profit report: sold units and totals are summed from ticket lines, each
 * article is costed from a tariff price, and the results are shown in a grid with summed footer
 * columns. The "main" source holds the aggregated sales query, and FillCustomTable copies its rows
 * into the temporary table TMP_LVB behind the "comp_any" source, adding cost, margin and margin
 * percentage. The "tarifas" and "precios" sources are reused as shared cursors while each row is
 * costed. At start-up, createDataConnection creates the table and the first query covers the last
 * 30 days. viewInitialized fills the table, and the filter button later re-queries "main" with the
 * chosen date range and ticket scope before refilling.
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
import com.selvorix.base.data.fpConfigData;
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
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;

/**
 * Report page built on fpGenericData; the framework calls the overridden create methods to set up
 * its sources, fields, editors and actions.
 */
public class aReportProfit extends fpGenericData {
    /**
     * Page created by instantiatePage; close empties it and drops the reference.
     */
    public LinearLayout pageContainer;
    /**
     * The "comp_any" source, set in CreateCustomTable and reused by FillCustomTable, so the table
     * must be created before any fill.
     */
    public fpGenericDataSource tempSource;
    public aReportProfit(Object view, Context context, cGenericActivity activity) {
        super(null);

        this.context  = context;
        // Rows are keyed by the Codigo field.
        this.keyFields.add("Codigo");

        // Builds the page inside the given view before any caption or title is read, since
        // getCardCaption below returns the caption set there.
        instantiatePage((LinearLayout)view, R.string.Beneficios_por_Periodo);

        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activity, R.string.Ayuda___Beneficios_por_Periodo, R.string.HELPBENEFICIOPERIODO, "Ayuda___Beneficios_por_Periodo");
        activity.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasBeneficios));

        this.pageLayout = pEnum.PageLayout.Single;
        this.activityMenu = activity.getActivityMenu();
        this.drawerMenu = activity.getDrawerMenu();
        this.activityForm = activity;
        activity.SetTitle(getCardCaption());

        // Routes toolbar and button actions to ActionExecuteListener, which handles the filter
        // button.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public void close() {
        super.close();

        // Only runs when a page was created, so calling close a second time does nothing here
        // after the base close.
        if (this.pageContainer != null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }

    // region Actions

    public void Command_Generic(pEnum.PrintAction PAction) {
        fpEditGrid CurrentGrid;

        // Reaches the grid control behind the "Gr_Documentos" editor so its rows can be printed.
        CurrentGrid = (fpEditGrid) ((fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();

        pDateRange ARange = (pDateRange)this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        // When the range covers all dates, null bounds are passed to getParsedDates; otherwise the
        // editor's from and to dates are used.
        if (ARange.AllDates)
            aReportFramework.doPrintCommand(PAction, CurrentGrid, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Beneficios_por_Periodo),aReportFramework.getParsedDates(null, null));
        else
            aReportFramework.doPrintCommand(PAction, CurrentGrid, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Beneficios_por_Periodo),aReportFramework.getParsedDates(ARange.FromDate, ARange.ToDate));
    }

    public void CreateCustomTable() {
        try {
            tempSource = this.getDataSourceById("comp_any");
            // Drops the table first so it is rebuilt empty with this column layout. An exception
            // from any statement ends the sequence and is shown to the user as an error message.
            tempSource.setQuery("DROP TABLE [TMP_LVB]");
            tempSource.executeSQL();

            // Columns match the comp_any fields declared in createFields: article code, units with
            // 3 decimals and money values with 2.
            String sql = "CREATE TABLE [TMP_LVB] (\n" +
                    "  [ARTICULO] nvarchar(50)\n" +
                    ", [UNI] numeric(18,3)\n" +
                    ", [IMP] numeric (18,2)\n" +
                    ", [COSTE] numeric (18,2)\n" +
                    ", [MARGEN] numeric (18,2)\n" +
                    ", [PORBENEFICIO] numeric (18,2)\n" +
                    ");";
            tempSource.setQuery(sql);
            tempSource.executeSQL();

            // Points the source at the new table so the grid reads from it.
            tempSource.setQuery("SELECT * FROM TMP_LVB");
        }
        catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    public void FillCustomTable() {
        try {
            ContentValues rec;
            Double Coste;

            // Empties TMP_LVB so each fill replaces the previous result rather than adding to it.
            tempSource.clearData("TMP_LVB");

            fpGenericDataSource mainSource = this.getDataSourceById("main");
            // Walks every row of the aggregated sales query from the first; rows that cannot be
            // read as a record are skipped.
            mainSource.getCursor().moveToFirst();
            while (!mainSource.getCursor().getCursor().isAfterLast() ) {
                rec = pBasics.getRecord(mainSource.getCursor().getCursor());

                if (rec != null) {
                    ContentValues record = new ContentValues();
                    record.put("ARTICULO", rec.getAsString("ARTICULO"));
                    record.put("UNI", rec.getAsDouble("UNI"));
                    record.put("IMP", rec.getAsDouble("IMP"));
                    // Unit price comes from getArticlePrice; only the article code argument is
                    // filled here.
                    Coste = getArticlePrice("", rec.getAsString("ARTICULO"),"");
                    // Cost is units times that price, for example 3 units at 6.00 give COSTE
                    // 18.00.
                    record.put("COSTE", (rec.getAsDouble("UNI")*Coste));
                    // Continuing the example, IMP 30.00 minus COSTE 18.00 gives MARGEN 12.00, and
                    // the percentage below is 12 / 18 * 100 = 66.67.
                    record.put("MARGEN", record.getAsDouble("IMP")-record.getAsDouble("COSTE"));
                    // without a known cost the margin is reported as a fixed 1000%
                    if (record.getAsDouble("COSTE") == 0.00)
                        record.put("PORBENEFICIO", 1000.0F);
                    else
                        record.put("PORBENEFICIO", (record.getAsDouble("MARGEN") / record.getAsDouble("COSTE"))*100);
                    // Each sales row yields exactly one report row.
                    tempSource.insert("TMP_LVB", record);
                }
                mainSource.getCursor().moveToNext();
            }
            // Re-runs the select so the grid's cursor sees the rows just inserted.
            tempSource.setQuery("SELECT * FROM TMP_LVB");
            tempSource.refreshCursor();
        }
        catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    // first non-zero price of the article in a type "2" tariff, tax added unless IVASINO is "S"
    public final Double getArticlePrice(String plistprice,String pdefprice,String pgroupprice) {
        // Client setting read on every call; "S" means the tariff amount is used as it stands.
        String ivasino = fpConfigData.getConfig("CLNT", "IVASINO");
        // Returns 0 when the code matches no article.
        ContentValues Articulo = cTicket.GetArticuloByCodigo(pdefprice);
        Double PrecioFinal = Double.valueOf(0);
        if (Articulo == null) return PrecioFinal;
        // An article with a non-empty PerteneceA is priced under that code instead of its own.
        if (pBasics.isNotNullAndEmpty(Articulo.getAsString("PerteneceA")))
            pdefprice = Articulo.getAsString("PerteneceA");

        // Moves the shared "tarifas" cursor, which lists active tariffs ordered by name, so
        // earlier callers' positions are lost.
        getDataSourceById("tarifas").getCursor().moveToFirst();

        while (!getDataSourceById("tarifas").getCursor().getCursor().isAfterLast ()) {
            // Only tariffs whose Tipo is "2" are examined; others are skipped.
            if (pBasics.isEquals(getDataSourceById("tarifas").getCursor().getString("Tipo"),"2")) {
                // Looks up this tariff's price row for the article; this re-queries the shared
                // "precios" source each time.
                ContentValues precio1 = getTariffRecord(getDataSourceById("tarifas").getCursor().getString("Codigo"), pdefprice);
                ContentValues _Impuesto = cTicket.GetImpuestoByCodigo(Articulo.getAsString("IVA"));
                if (precio1 != null) {
                    if (pBasics.isEquals(ivasino, "S"))
                        PrecioFinal = precio1.getAsDouble("Importe");
                    else {
                        Double vPrecio1 = precio1.getAsDouble("Importe");
                        // Adds the tax share rounded to the currency decimals, for example Importe
                        // 10.00 with PorImpuesto 21 and 2 decimals gives 10.00 + 2.10 = 12.10.
                        PrecioFinal = vPrecio1 + cCore.INSTANCE.roundd(_Impuesto.getAsDouble("PorImpuesto") * vPrecio1 / 100, cMainObject.INSTANCE.getCurrencyDecimals());
                    }
                    // A zero price in one tariff does not stop the search; the next type "2"
                    // tariff is tried.
                    if(PrecioFinal!=0)
                        return PrecioFinal;
                }
            }
            getDataSourceById("tarifas").getCursor().moveToNext();
        }
        // Reached with 0 when no type "2" tariff has a non-zero price for the article.
        return PrecioFinal;
    }

    public final ContentValues getTariffRecord(String codTariff, String codArticulo) {
        // Both codes pass through escapeSql before being placed in the quoted literals.
        getDataSourceById("precios").setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '"+escapeSql(codTariff)+"' and Codigo_Articulo = '"+escapeSql(codArticulo)+"'");
        getDataSourceById("precios").refreshCursor();
        getDataSourceById("precios").getCursor().moveToFirst();
        // Returns the first matching price row, or null when the tariff has no price for this
        // article.
        if (getDataSourceById("precios").getCursor().getCount()>0) return pBasics.getRecord(getDataSourceById("precios").getCursor().getCursor());
        return null;
    }

    // doubles single quotes so a value can sit inside an SQL string literal
    private static String escapeSql(String value) {
        // A null value stays null; for example O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }
    // endregion Actions

    // region implementación de métodos de la clase fpGenericData

    @Override
    public void createDataConnection() {
        // Same last-30-days range that manuallyCreateComponents puts in the date editor, so the
        // first grid matches the shown range.
        pDateRange ARange = Last30DaysHelper.getLast30DaysRange();
        // The training flag only picks the connection name given to the main query; the SQL text
        // is the same in both branches.
        Boolean Entrenamiento = cCore.INSTANCE.getTrainingUsuario();

        if (!Entrenamiento) {
            StringBuilder Query = new StringBuilder("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and LINT.Estado <> 'D' and FechaCobro >= '");
            DateFieldAppender.appendDateField(ARange.FromDate, Query, "' and FechaCobro <= '");
            // Sums units and line totals per article for accepted tickets of types A, B and N,
            // skipping lines in state D, and orders the result by article code.
            addQuery("main", DateFieldStringBuilder.buildDateString(ARange.ToDate, Query, "' group by LINT.Articulo order by LINT.Articulo asc"),"main");
        } else {
            StringBuilder Query = new StringBuilder("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A'  and CABT.Tipo in ('A', 'B', 'N')  and LINT.Estado <> 'D' and FechaCobro >= '");
            DateFieldAppender.appendDateField(ARange.FromDate, Query, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(ARange.ToDate, Query, "' group by LINT.Articulo order by LINT.Articulo asc"),"training");
        }
        // Temporary table source on the "internal" connection; its query is set by
        // CreateCustomTable just after.
        addQuery("comp_any", "","internal");
        CreateCustomTable();
        getDataSourceById("comp_any").activateDataConnection(false);
        // Sources read by the costing methods and by the lookup fields.
        addQuery("tarifas", "SELECT * FROM tm_Tarifas where Estado = 'A' order by Nombre", "main");
        addQuery("precios", "SELECT * FROM tm_TarifasArticulos", "main");
        addQuery("articulos", "SELECT * FROM tm_Articulos order by Codigo", "main");
        addQuery("impuestos", "SELECT * FROM tm_Impuestos order by Codigo", "main");
        addQuery("familias", "SELECT * FROM tm_Familias order by Codigo", "main");
     }

    @Override
    public void createFields() {
        // Fields mirror the TMP_LVB columns; ARTICULO is passed differently from the other columns
        // in the boolean flags.
        addField("comp_any", "ARTICULO", "DM_CODIGO_50", true, false, true);
        addField("comp_any", "UNI", "DM_NUMERIC_3DEC", false, false);
        addField("comp_any", "IMP", "DM_MONEY", false, false);
        addField("comp_any", "COSTE", "DM_MONEY", false, false);
        addField("comp_any", "MARGEN", "DM_MONEY", false, false);
        addField("comp_any", "PORBENEFICIO", "DM_PERCENT_2DEC", false, false);
        // Unbound name and family fields take ARTICULO as their link value, so they are not stored
        // in TMP_LVB.
        addField("comp_any", "Unbound_Nombre_Articulo", "DM_ARTICULOS", false, false,true, "ARTICULO");
        addField("comp_any", "Unbound_Nombre_Familia", "DM_ARTICULOSFAMILIAS", false, false,true, "ARTICULO");

        // Date range editor whose value drives both printing and the filter query.
        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,20, 71, 210, 50, "", null, "DM_NOMBRE_20", 0);

        // Ticket scope selector; its value "B", "N" or other chooses the type clause in the filter
        // action.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null,50, 71, 160, 50, "",null, "DM_TIPO_TICKET_SEARCH", 0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null,330,  71, 0,  50, cCommon.getLanguageString("Filtrar"),getDataSourceById("main"), false, "", 0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        // Grid bound to the temporary table; the editors below with the grid as parent become its
        // columns.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null,10, 135, -1, -1, "", getDataSourceById("comp_any"), true, "", 0).setGridSelectable(false).setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170,100, cCommon.getLanguageString("Cod. Artículo"),getDataSourceById("comp_any").fieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170,200, cCommon.getLanguageString("Nombre Artículo"),getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Articulo"), "DM_NOMBRE_60", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 170,100, cCommon.getLanguageString("Familia"),getDataSourceById("comp_any").fieldCollectionFindByName("Unbound_Nombre_Familia"), "DM_NOMBRE_60", 0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,90, cCommon.getLanguageString("Unidades"),getDataSourceById("comp_any").fieldCollectionFindByName("UNI"), "DM_NUMERIC_3DEC", 0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,90, cCommon.getLanguageString("Total"),getDataSourceById("comp_any").fieldCollectionFindByName("IMP"), "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,90, cCommon.getLanguageString("Coste"),getDataSourceById("comp_any").fieldCollectionFindByName("COSTE"), "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Margen", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,90, cCommon.getLanguageString("Margen"),getDataSourceById("comp_any").fieldCollectionFindByName("MARGEN"), "DM_MONEY", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_PorMargen", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50, 210,90, cCommon.getLanguageString("% Margen"),getDataSourceById("comp_any").fieldCollectionFindByName("PORBENEFICIO"), "DM_PERCENT_2DEC", 0).setGridColumnPortraitHide(true);

        // Importe, Coste and Margen columns show summed footers; the percentage is not summed.
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        getDataViewById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationLiteral(cCommon.getLanguageString("Coste: "));

        getDataViewById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Margen").setColumnOperationLiteral(cCommon.getLanguageString("Margen: "));

        // Links the button's click to the action named in createActions, so both names must stay
        // the same.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
    }

    @Override
    public void createActions() {
        final String LOCAL_PARAMETER = "main";
        // Registers the filter button as a Custom action, which ActionExecuteListener matches by
        // its code.
        addAction(LOCAL_PARAMETER, 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, LOCAL_PARAMETER);
    }

    @Override
    public void createFilterBar() {}

    @Override
    public void createToolBar() {}

    @Override
    public void createFooterBar() {}

    public void instantiatePage(LinearLayout view, int stringId) {
        pageContainer = createPage(view, stringId);
        // Report editors are placed into the page body view with id assistpagebody.
        viewRoot =  (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(stringId));
    }

    // endregion

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction ActionObject) {
            switch (ActionObject.getToolBarAction()) {
                case Custom:
                    // Only the filter button's code is handled; other custom actions fall through
                    // and still return true.
                    if (pBasics.isEquals(ActionObject.getCode(),"Bt_ButtonTicketsFiltro")) {
                        pDateRange ARange = (pDateRange)getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String TipoTicket =((String)getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue());

                        String STipos = "";

                        // "B" adds no type clause, so all ticket types count; "N" limits to types
                        // X, Y and Z; "F" and any other value keep types A, B and N as in the
                        // start-up query.
                        switch (TipoTicket) {
                            case "B":
                                STipos = " ";
                                break;
                            case "N":
                                STipos = " and CABT.Tipo in ('X', 'Y', 'Z') ";
                                break;
                            case "F":
                            default:
                                STipos = " and CABT.Tipo in ('A', 'B', 'N') ";
                                break;
                        }

                        // With all dates the query has no FechaCobro bounds and is refreshed here
                        // directly.
                        if (ARange.AllDates) {
                            fpGenericDataSource targetSource = getDataSourceById("main");
                            targetSource.setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' "
                                    + STipos + " and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
                            targetSource.refreshCursor();
                        }
                        else {
                            fpGenericDataSource targetSource = getDataSourceById("main");
                            // With a range, the bounded query is completed by DateQueryBuilder,
                            // which is given the closing group and order text and the main source.
                            StringBuilder query = new StringBuilder("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ")
                                    .append(STipos).append(" and LINT.Estado <> 'D' and FechaCobro >= '");
                            DateFieldAppender.appendDateField(ARange.FromDate, query, "' and FechaCobro <= '");
                            DateQueryBuilder.appendDateClause(ARange.ToDate, query, "' group by LINT.Articulo order by LINT.Articulo asc", targetSource);
                        }
                        // Rebuilds TMP_LVB from the refreshed sales rows, so the grid shows the
                        // filtered result.
                        FillCustomTable();
                    }
                    break;
                default:
                    break;
            }
            // Returns true for every action, whichever branch ran.
            return true;
        }
    };

    @Override
    public void manuallyCreateComponents() {
        pDateRange ARange = Last30DaysHelper.getLast30DaysRange();

        // Presets the date editor so it shows the range the initial query already used.
        fpGatewayEditDateRange VRange = (fpGatewayEditDateRange)this.getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        VRange.setFromDate(ARange.FromDate);
        VRange.setToDate(ARange.ToDate);
        // Sets the date range editor to Month mode.
        VRange.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // The grid refresh is skipped when the grid editor or its component does not exist yet.
        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos") != null) {
            fpGatewayEditGrid thisGrid = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (thisGrid!=null)
                thisGrid.DoNow();
        }
    }

    @Override
    public void viewInitialized() {
        // Fills the table once the view exists, using the last-30-days result loaded by
        // createDataConnection.
        FillCustomTable();
    }
}
