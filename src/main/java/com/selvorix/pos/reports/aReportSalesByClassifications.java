/*
 * Builds a per-article sales report for a date range, widened with one column per article
 * property. createDataConnection registers a "ventas" query that totals units and amount per
 * article over the last 30 days. createFields builds the page editors and then calls
 * CreateCustomTable. That method recreates a TMP_CLA table with five fixed columns plus one "CLA"
 * column per row of t0_Propiedades, and adds a matching grid column for each. FillCustomTable
 * copies every "ventas" row into TMP_CLA, looks up the article name, family and property value
 * names, and requeries "main", which reads TMP_CLA. It runs once the view is initialized and again
 * after each filter click.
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
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.documents.DateQueryBuilder;
import com.selvorix.pos.helpers.Last30DaysHelper;

/**
 * Grid report page; "main" feeds the grid from TMP_CLA, while "ventas" holds the grouped sales
 * rows it is filled from.
 */
public class aReportSalesByClassifications extends fpGenericData {
    /**
     * Page view returned by createPage; close clears and nulls it.
     */
    public LinearLayout pageContainer;
    /**
     * Set to the "main" source at the start of CreateCustomTable and FillCustomTable, and used by
     * both for every TMP_CLA statement.
     */
    public fpGenericDataSource mainSource = null;

    @Override
    public void createDataConnection() {
        // The same 30-day range is written into the date editor in manuallyCreateComponents, so
        // the first load and the editor show the same period.
        pDateRange range = Last30DaysHelper.getLast30DaysRange();

        StringBuilder s = new StringBuilder("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' ");
        // Both branches append identical SQL; the only difference is the third argument to
        // addQuery, "main" normally and "training" when the training flag is set.
        if(!cCore.INSTANCE.getTrainingUsuario()) {
            s.append(" and CABT.Tipo in ('A', 'B', 'N') ");
            s.append(" and LINT.Estado <> 'D'");
            s.append(" and FechaCobro >= '");
            // The from date goes between the quotes opened on the line above, followed by the text
            // that closes the lower bound and opens the upper one; the next call adds the to date
            // and the grouping tail.
            DateFieldAppender.appendDateField(range.FromDate, s, "' and FechaCobro <= '");
            addQuery("ventas", DateFieldStringBuilder.buildDateString(range.ToDate, s, "' group by LINT.Articulo order by TART.Nombre asc"), "main");
        } else {
            s.append(" and CABT.Tipo in ('A', 'B', 'N') ");
            s.append(" and LINT.Estado <> 'D'");
            s.append(" and FechaCobro >= '");
            DateFieldAppender.appendDateField(range.FromDate, s, "' and FechaCobro <= '");
            addQuery("ventas", DateFieldStringBuilder.buildDateString(range.ToDate, s, "' group by LINT.Articulo order by TART.Nombre asc"), "training");
        }
        getDataSourceById("main").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        // These five fields match the five fixed TMP_CLA columns created in CreateCustomTable;
        // property fields are added later by that method.
        addField("main", "ARTICULO", "DM_CODIGO_50", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE);
        addField("main", "UNI", "DM_NUMERIC_3DEC", Boolean.FALSE, Boolean.FALSE);
        addField("main", "IMP", "DM_MONEY", Boolean.FALSE, Boolean.FALSE);
        addField("main", "NOMBRE", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);
        addField("main", "FAMILIA", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);

        addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null,20,71,210,50,"", null, "DM_NOMBRE_20", 0);
        // Its value is read as a String in the listener and must be one of the scope codes
        // switched on there; it is marked mandatory.
        addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 50, 71, 160, 50, "", null,"DM_TIPO_TICKET_SEARCH",0);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);

        // The click is wired below to the action registered in createActions under the same name.
        addEditor("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null, 330,71,0,50, cCommon.getLanguageString("Filtrar"), getDataSourceById("main"),Boolean.FALSE,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), Boolean.TRUE, true, R.drawable.aa_filter);

        // Editors created with this grid as their parent become its columns, including the
        // property columns added in CreateCustomTable, so this must run first.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null,10,135,-1,-1,"",getDataSourceById("main"),Boolean.TRUE,"",0).setGridSelectable(false).setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100, cCommon.getLanguageString("Cod. Artículo"), getDataSourceById("main").fieldCollectionFindByName("ARTICULO"),"DM_CODIGO_50",0);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,200, cCommon.getLanguageString("Nombre Artículo"), getDataSourceById("main").fieldCollectionFindByName("NOMBRE"),"DM_NOMBRE_60",0);
        // Family column is hidden in portrait orientation.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,170,100, cCommon.getLanguageString("Familia"), getDataSourceById("main").fieldCollectionFindByName("FAMILIA"),"DM_NOMBRE_60",0).setGridColumnPortraitHide(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110, cCommon.getLanguageString("Unidades"), getDataSourceById("main").fieldCollectionFindByName("UNI"),"DM_NUMERIC_3DEC",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe", getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,110, cCommon.getLanguageString("Total"), getDataSourceById("main").fieldCollectionFindByName("IMP"),"DM_MONEY",0);

        // Units and total columns show sums with a translated prefix.
        getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // The action code checked in ActionExecuteListener is "Bt_ButtonTicketsFiltro", so the
        // name here, in createActions and in the listener must stay equal.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));

        // Registers "main" with an empty query; CreateCustomTable then points it at TMP_CLA.
        addQuery("main", "", "internal");
        CreateCustomTable();
    }

    /**
     * Called from the constructor; creates the page, takes its body layout as viewRoot, and sets
     * the card caption from the string id.
     */
    public void instantiatePage(LinearLayout parentCatalogActivityContainer, int id) {
        pageContainer = createPage(parentCatalogActivityContainer, id);
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(id));
    }

    /**
     * No filter bar; filtering is done by the editors on the page.
     */
    @Override
    public void createFilterBar() {
    }

    @Override
    public void createActions() {
        // Custom toolbar action whose code the listener matches to rerun the report.
        addAction("main", 0,"Bt_ButtonTicketsFiltro","Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom,"main");
    }

    @Override
    public void createToolBar() {
    }

    @Override
    public void createFooterBar() {
    }

    /**
     * Seeds the date editor with the initial 30-day range and switches it to month mode.
     */
    @Override
    public void manuallyCreateComponents() {
        pDateRange range = Last30DaysHelper.getLast30DaysRange();
        fpGatewayEditDateRange rangeView = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        rangeView.setFromDate(range.FromDate);
        rangeView.setToDate(range.ToDate);
        rangeView.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }
    /**
     * First fill of TMP_CLA from the initial "ventas" result.
     */
    @Override
    public void viewInitialized() {
        FillCustomTable();
    }
    /**
     * After the base refresh, forces the grid to update; both lookups are checked so the call is
     * skipped if the editor or its component is absent.
     */
    @Override
    public void refreshView() {

        super.refreshView();
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Documentos") != null) {
            fpGatewayEditGrid ge = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if(ge != null) ge.DoNow();
        }

    }
        /**
         * Handles the filter button; it returns true for every action, including ones it does not
         * match.
         */
        public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(), "Bt_ButtonTicketsFiltro")) {
                        pDateRange rango = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String sFiltro = "";
                        String sAmbito = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();

                        // Scope code maps to a ticket type clause: "B" gives no type filter, "N"
                        // gives ('X','Y','Z'), and "F" or any other value gives ('A','B','N'), the
                        // same set used by the initial query.
                        switch (sAmbito) {
                            case "B":
                                sFiltro = " ";
                                break;
                            case "F":
                                sFiltro = " and CABT.Tipo in ('A', 'B', 'N') ";
                                break;
                            case "N":
                                sFiltro = " and CABT.Tipo in ('X', 'Y', 'Z') ";
                                break;
                            default:
                                sFiltro = " and CABT.Tipo in ('A', 'B', 'N') ";
                        }
                        // With AllDates set, the date clauses are left out entirely and "ventas"
                        // is requeried at once.
                        if (rango.AllDates) {
                            getDataSourceById("ventas").setQuery("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' " + sFiltro + " and LINT.Estado <> 'D' group by LINT.Articulo order by TART.Nombre asc");
                            getDataSourceById("ventas").refreshCursor();
                        } else {
                            // Same base query plus scope clause, then the line-state and date
                            // bounds are appended as in createDataConnection.
                            StringBuilder s = new StringBuilder("select LINT.Articulo \"ARTICULO\", (sum (LINT.Unidades)) \"UNI\", (sum(LINT.ImporteTotal)) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT, tm_Articulos TART where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and TART.Codigo = LINT.Articulo and CABT.Estado = 'A' " + sFiltro);
                            s.append(" and LINT.Estado <> 'D'");
                            s.append(" and FechaCobro >= '");
                            DateFieldAppender.appendDateField(rango.FromDate, s, "' and FechaCobro <= '");
                            // The "ventas" source is passed in along with the closing text; this
                            // branch makes no separate refreshCursor call, unlike the AllDates
                            // branch.
                            DateQueryBuilder.appendDateClause(rango.ToDate, s, "' group by LINT.Articulo order by TART.Nombre asc", getDataSourceById("ventas"));
                        }
                        // Rebuilds TMP_CLA from the new "ventas" rows so the grid reflects the
                        // filter.
                        FillCustomTable();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * The TMP_CLA schema depends on the current property list, so the table is dropped and
     * recreated, and one field and grid editor is added per property.
     */
    public void CreateCustomTable()
    {
        try
        {

            mainSource = getDataSourceById("main");
            String sQuery = "";

            // Drop and create share one try block, so an exception from either skips every later
            // step and is reported in the catch.
            mainSource.setQuery("DROP TABLE [TMP_CLA]");
            mainSource.executeSQL();

            // The column list is left open so property columns can be appended; the closing
            // parenthesis is added after the loop.
            sQuery = "CREATE TABLE [TMP_CLA] (\n" +
                    "  [ARTICULO] nvarchar(50)\n" +
                    ", [UNI] numeric (18,3)\n" +
                    ", [IMP] numeric (18,2)\n" +
                    ", [NOMBRE] nvarchar(50)\n" +
                    ", [FAMILIA] nvarchar(50)\n";

            // Temporary source on the "main" connection; ordering by Nombre sets the order of
            // property columns in the table and the grid.
            fpGenericDataSource tmpSourceProp = new fpGenericDataSource(null);
            tmpSourceProp.setConnectionId("main");
            tmpSourceProp.setQuery("SELECT * FROM t0_Propiedades order by Nombre");
            tmpSourceProp.activateDataConnection(false);

            // One extra column and grid editor per property
            tmpSourceProp.getCursor().moveToFirst();
            while(!tmpSourceProp.getCursor().getCursor().isAfterLast()) {

                ContentValues r = pBasics.getRecord(tmpSourceProp.getCursor().getCursor());
                // Example: a property with Codigo "7" and Nombre "Color" yields column CLA7
                // varchar(60), field CLA7, and a green grid column captioned "Color".
                sQuery += ", " + " [CLA" + r.getAsString("Codigo") + "] varchar(60)\n";
                addField("main", "CLA" + r.getAsString("Codigo"), "DM_NOMBRE_60", Boolean.FALSE, Boolean.TRUE);
                addEditor("main", pEnum.EditorKindEnum.Edit, "CLA" + r.getAsString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"),50,210,90, r.getAsString("Nombre"), getDataSourceById("main").fieldCollectionFindByName("CLA" + r.getAsString("Codigo")),"DM_NOMBRE_60",0);
                getDataViewById("main").EditorCollectionFindByName("CLA" + r.getAsString("Codigo")).setColumnClass("CellGreenStyle");
                tmpSourceProp.getCursor().moveToNext();
            }
            // The temporary source is closed and destroyed once the loop ends.
            tmpSourceProp.closeDataConnection();
            tmpSourceProp.destroy();

            sQuery += ");";

            mainSource.setQuery(sQuery);
            mainSource.executeSQL();
            // From here "main" reads TMP_CLA; rows arrive only when FillCustomTable runs.
            mainSource.setQuery("SELECT * FROM TMP_CLA");
        } catch (Exception e) {
            // Any failure is shown to the user as an error message with its stack trace; it is not
            // rethrown.
            cCommon.ShowAbstractMessage(context,  pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace());
        }
    }

    /**
     * Replaces TMP_CLA's rows with one row per "ventas" row, enriched with name, family and one
     * value per property column.
     */
    public void FillCustomTable()
    {
        try
        {
            mainSource = getDataSourceById("main");
            String sPQuery = "";

            // Emptying the table first means repeated fills replace rows rather than add to them.
            mainSource.clearData("TMP_CLA");

            // Three helper sources are opened once and reused, with each query replaced per
            // lookup; their first queries only open the connections.
            fpGenericDataSource tmpSourcePV = new fpGenericDataSource(null);
            fpGenericDataSource tmpSourceP = new fpGenericDataSource(null);
            fpGenericDataSource tmpSourceA = new fpGenericDataSource(null);

            tmpSourcePV.setConnectionId("main");
            tmpSourcePV.setQuery("select * from t0_PropiedadesValores");
            tmpSourcePV.activateDataConnection(false);

            tmpSourceP.setConnectionId("main");
            tmpSourceP.setQuery("select * from tm_ArticulosPropiedades");
            tmpSourceP.activateDataConnection(false);

            tmpSourceA.setConnectionId("main");
            tmpSourceA.setQuery("select A.Codigo \"A.Codigo\", A.Nombre \"A.Nombre\", A.Familia \"A.Familia\", F.Codigo \"F.Codigo\", F.Nombre \"F.Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia order by A.Codigo");
            tmpSourceA.activateDataConnection(false);

            // Walks every grouped sales row; the cursor is moved to the first row here, so
            // leftover position from earlier fills does not matter.
            getDataSourceById("ventas").getCursor().moveToFirst();
            while(!getDataSourceById("ventas").getCursor().getCursor().isAfterLast()) {
                ContentValues r = pBasics.getRecord(getDataSourceById("ventas").getCursor().getCursor());

                ContentValues record = new ContentValues();
                record.put("ARTICULO", r.getAsString("ARTICULO"));
                record.put("UNI", r.getAsDouble("UNI"));
                record.put("IMP", r.getAsDouble("IMP"));

                // If the article has no joined family row, NOMBRE and FAMILIA stay unset in the
                // record.
                sPQuery = "select A.Codigo \"A.Codigo\", A.Nombre \"A.Nombre\", A.Familia \"A.Familia\", F.Codigo \"F.Codigo\", F.Nombre \"F.Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.Codigo = '" + sqlString(r.getAsString("ARTICULO")) + "' order by A.Codigo";
                tmpSourceA.setQuery(sPQuery);
                tmpSourceA.refreshCursor();
                if (tmpSourceA.getCursor().getCount() > 0){
                    tmpSourceA.getCursor().moveToFirst();
                    ContentValues r2 = pBasics.getRecord(tmpSourceA.getCursor().getCursor());
                    record.put("NOMBRE", r2.getAsString("A.Nombre"));
                    record.put("FAMILIA", r2.getAsString("F.Nombre"));

                }

                // Columns after the five fixed ones are the "CLA" + property code columns
                for (int i=5; i<mainSource.getCursor().getCursor().getColumnCount();i++) {
                    // Reads column names from TMP_CLA's current cursor, which matches the table as
                    // created by CreateCustomTable.
                    String sCampo = mainSource.getCursor().getCursor().getColumnNames()[i];
                    // Strips the "CLA" prefix to recover the property code, e.g. "CLA7" gives "7".
                    String sColumna = sCampo.substring(3);

                    // Finds this article's value for the property; with no row the column gets an
                    // empty string.
                    sPQuery = "select * from tm_ArticulosPropiedades where Codigo_Articulo = '" + sqlString(r.getAsString("ARTICULO")) + "' and Codigo_Propiedad = '" + sqlString(sColumna) + "'";
                    tmpSourceP.setQuery(sPQuery);
                    tmpSourceP.refreshCursor();

                    if (tmpSourceP.getCursor().getCursor().getCount() > 0) {
                            tmpSourceP.getCursor().moveToFirst();
                        ContentValues r2 = pBasics.getRecord(tmpSourceP.getCursor().getCursor());

                        sPQuery = "select * from t0_PropiedadesValores where Codigo_Propiedad = '" + sqlString(sColumna) + "' and Codigo = '" + sqlString(r2.getAsString("Valor_Propiedad")) + "'";
                        tmpSourcePV.setQuery(sPQuery);
                        tmpSourcePV.refreshCursor();

                        // If the stored value has an entry in t0_PropiedadesValores its Nombre is
                        // shown, otherwise the raw Valor_Propiedad is kept.
                        if (tmpSourcePV.getCursor().getCount() > 0){
                            tmpSourcePV.getCursor().moveToFirst();
                        record.put(sCampo, tmpSourcePV.getCursor().getString("Nombre"));
                        }
                        else
                            record.put(sCampo, r2.getAsString("Valor_Propiedad"));
                    }
                    else
                        record.put(sCampo, "");
                }
                // One TMP_CLA row per sales row, then the sales cursor advances.
                mainSource.insert("TMP_CLA", record);
                getDataSourceById("ventas").getCursor().moveToNext();
            }
            tmpSourceP.closeDataConnection();
            tmpSourceP.destroy();
            tmpSourcePV.closeDataConnection();
            tmpSourcePV.destroy();
            tmpSourceA.closeDataConnection();
            tmpSourceA.destroy();

            // Requery so the grid shows the rows just inserted.
            mainSource.setQuery("SELECT * FROM TMP_CLA");
            mainSource.refreshCursor();

        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context,  pEnum.MessageKind.Error,e.getMessage(),e.getStackTrace());
        }
    }
    /**
     * Doubles single quotes for use inside a quoted SQL literal, e.g. O'Neil becomes O''Neil; a
     * null value becomes the text "null" through String.valueOf.
     */
    private static String sqlString(String value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Prints or exports the grid with the report title and the chosen period; with AllDates both
     * dates are passed as null.
     */
    public void Command_Generic(pEnum.PrintAction printAction) {
        fpGatewayEditGrid g = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
        fpEditGrid gr = (fpEditGrid) g.getComponent();

        pDateRange rango = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();

        if (rango.AllDates) {
            aReportFramework.doPrintCommand(printAction, gr, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones_de_Articulo), aReportFramework.getParsedDates(null, null));
        } else {
            aReportFramework.doPrintCommand(printAction, gr, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_Clasificaciones_de_Articulo), aReportFramework.getParsedDates(rango.FromDate, rango.ToDate));
        }
    }
    /**
     * After the base close, empties the page container and drops the reference; the null check
     * lets a second close do nothing here.
     */
    @Override
    public void close() {
        super.close();

        if(pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    /**
     * instantiatePage must run before SetTitle, since the title is read from the card caption it
     * sets; the listener is registered last so filter clicks reach ActionExecuteListener.
     */
    public aReportSalesByClassifications(Object holder, Context context, cGenericActivity activityForm) {
        super(null);
        this.context = context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) holder, R.string.Ventas_por_Clasificaciones_de_Articulo);
        // Ponemos como "dato maestro" la lista, para que se indique que el editor maneja grids.
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        // The help entry and help section are attached to the hosting activity, not to this page.
        HelpInfoSetter.setHelpInfo(activityForm,R.string.Ayuda___Ventas_por_clasificacionesde_articulo,R.string.HELPVENTASPORCLASIFICACION,"Ayuda___Ventas_por_clasificacionesde_articulo");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasClasificaciones));
        // Indicamos que el editor maneja una sola página
        this.pageLayout = pEnum.PageLayout.Single;

        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

}
