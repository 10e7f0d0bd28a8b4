/*
 * Builds a grid report of ticket lines flagged Invitacion = 'S'. An aggregate SQL query per
 * article over a date range feeds the "main" data source. FillCustomTable copies each row into the
 * TMP_INVITACIONES table, adding article and family names and a cost taken from price lists. The
 * "comp_any" data source and the Gr_Documentos grid then read that table. The filter button
 * rebuilds the main query from the chosen dates and scope and refills the table, which needs
 * CreateCustomTable to have set compDataSource first.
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
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.assist.StringQueryBuilder;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.DateFieldAppender;
import com.selvorix.pos.commons.persistence.DateQueryBuilder;
import com.selvorix.pos.commons.persistence.DateFieldStringBuilder;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.helpers.Last30DaysHelper;

import app.db.CursorEndChecker;
import app.db.QueryRunner;

/**
 * Report page that owns two data sources: "main" holds the aggregated query result and "comp_any"
 * reads the enriched temporary table shown in the grid.
 */
public class aReportSalesComps extends fpGenericData  {
    /**
     * Container returned by createPage; close clears and drops it.
     */
    public LinearLayout pageContainer;
    /**
     * Set by CreateCustomTable to the "comp_any" source and used by FillCustomTable for clearing,
     * inserting and requerying the temporary table.
     */
    public fpGenericDataSource compDataSource;

    public aReportSalesComps(Object controller, Context context,cGenericActivity activityForm) {
        // The controller argument is not passed to the base class; it is used below, cast to
        // LinearLayout, as the parent for the page.
        super(null);
        this.context = context;

        keyFields.add("Codigo");

        // Must run before SetTitle below, because it sets the card caption that the title is read
        // from.
        instantiatePage((LinearLayout) controller, R.string.Listado_de_Invitaciones);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Listado_de_Invitaciones, R.string.HELPLISTADOINVITACIONES , "Ayuda___Listado_de_Invitaciones");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportVentasInvitaciones));

        pageLayout = pEnum.PageLayout.Single;

        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();

        this.activityForm = activityForm;

        activityForm.SetTitle(this.getCardCaption());

        // The listener field's initializer has already run by this point, since instance
        // initializers execute before the constructor body, so a non-null listener is registered.
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    @Override
    public void createDataConnection() {
        // Same range that manuallyCreateComponents puts into the date editor, so the first load
        // matches the dates the user sees.
        pDateRange dateRange = getDefaultDateRange();

        // Both branches build the same SQL and differ only in the last argument given to addQuery.
        if (cCore.INSTANCE.getTrainingUsuario() == false) {
            StringBuilder sb = new StringBuilder();
            sb.append("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ");
            sb.append(" and CABT.Tipo in ('A', 'B', 'N') ");
            sb.append(" and LINT.Estado <> 'D' and LINT.Invitacion = 'S' and FechaCobro >= '");
            // Both FechaCobro bounds are inclusive; each date helper is given the SQL text that
            // follows its date, so the quotes and the group-by clause close correctly.
            DateFieldAppender.appendDateField(dateRange.FromDate, sb, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(dateRange.ToDate, sb, "' group by LINT.Articulo order by LINT.Articulo asc"), "main");
        } else {
            StringBuilder sb =new StringBuilder();
            sb.append("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ");
            sb.append(" and CABT.Tipo in ('A', 'B', 'N') ");
            sb.append(" and LINT.Estado <> 'D' and LINT.Invitacion = 'S' and FechaCobro >= '");
            DateFieldAppender.appendDateField(dateRange.FromDate, sb, "' and FechaCobro <= '");
            addQuery("main", DateFieldStringBuilder.buildDateString(dateRange.ToDate, sb,"' group by LINT.Articulo order by LINT.Articulo asc"),"training");
        }

        // Registered with an empty query and activated; CreateCustomTable later gives it the
        // SELECT on the temporary table.
        addQuery("comp_any","","internal");
        getDataSourceById("comp_any").activateDataConnection(false);
    }

    /**
     * Shared by createDataConnection and manuallyCreateComponents so the query and the editor
     * agree.
     */
    public final pDateRange getDefaultDateRange() {

        return Last30DaysHelper.getLast30DaysRange();
    }



    @Override
    public void createFields() {
        // Field names and order match the TMP_INVITACIONES columns created in CreateCustomTable,
        // so the grid can bind to them.
        addField("comp_any", "ARTICULO","DM_CODIGO_50", false, false);
        addField("comp_any", "NOMBRE_ARTICULO","DM_NOMBRE_60", false, false);
        addField("comp_any", "NOMBRE_FAMILIA","DM_NOMBRE_60", false, false);
        addField("comp_any", "UNIDADES","DM_NUMERIC_3DEC", false, false);
        addField("comp_any", "IMPORTE","DM_MONEY", false, false);
        addField("comp_any", "COSTE","DM_MONEY", false, false);

        fpEditor editor;
        editor = addEditor("main", pEnum.EditorKindEnum.DateRange, "Ed_RangoFechas", null, 20,71, 210, 50, "",null,"DM_NOMBRE_20", 0);
        editor = addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Scope", null, 50,71, 160, 50, "",null,"DM_TIPO_TICKET_SEARCH", 0);
        // Scope must have a value, because the filter action switches on it.
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setValueMandatory(true);
        getDataViewById("main").EditorCollectionFindByName("Ed_Scope").setHideCaption(true);

        editor = addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonTicketsFiltro", null, 330, 71, 0, 50, cCommon.getLanguageString("Filtrar"), getDataSourceById("resultado"), false, "", 0);
        editor.setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true, true, R.drawable.aa_filter);

        // Grid bound to "comp_any", so it shows the enriched temporary table rather than the raw
        // "main" result; the editors that follow are its columns.
        editor = addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Documentos", null,10,135, -1, -1, "", getDataSourceById("comp_any"), true, "", 0);
        editor.setGridSelectable(false);
        editor.setHideCaption(true);

        editor = addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170, 100, cCommon.getLanguageString("Cod. Artículo"), this.getDataSourceById("comp_any").fieldCollectionFindByName("ARTICULO"), "DM_CODIGO_50", 0);
        editor = addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170, 200, cCommon.getLanguageString("Nombre Artículo"), this.getDataSourceById("comp_any").fieldCollectionFindByName("NOMBRE_ARTICULO"), "DM_NOMBRE_60", 0);
        editor = addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodArticulo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,170, 100, cCommon.getLanguageString("Familia"), this.getDataSourceById("comp_any").fieldCollectionFindByName("NOMBRE_FAMILIA"), "DM_NOMBRE_60", 0);
        // This and the units column are hidden in portrait orientation.
        editor.setGridColumnPortraitHide(true);

        editor = addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210, 110, cCommon.getLanguageString("Unidades"), this.getDataSourceById("comp_any").fieldCollectionFindByName("UNIDADES"), "DM_NUMERIC_3DEC", 0);
        editor.setGridColumnPortraitHide(true);

        editor = addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Importe",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210, 110, cCommon.getLanguageString("Total"), this.getDataSourceById("comp_any").fieldCollectionFindByName("IMPORTE"), "DM_MONEY", 0);
        editor = addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Coste",this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos"), 50,210, 110, cCommon.getLanguageString("Coste"), this.getDataSourceById("comp_any").fieldCollectionFindByName("COSTE"), "DM_MONEY", 0);

        // Units, total and cost columns get a summed value with the given label.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Unidades").setColumnOperationLiteral(cCommon.getLanguageString("Unid.: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Importe").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Coste").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Wires the button to the action created in createActions; the click is then handled by
        // ActionExecuteListener.
        this.getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(this.getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));

        // Runs after the comp_any fields exist, leaving compDataSource set for FillCustomTable.
        CreateCustomTable();

    }

    @Override
    public void manuallyCreateComponents() {
        pDateRange dateRange = getDefaultDateRange();

        // The editor's component is cast to the date range gateway to preset its bounds.
        fpGatewayEditDateRange edDateRange = (fpGatewayEditDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").getComponentReference();
        edDateRange.setFromDate(dateRange.FromDate);
        edDateRange.setToDate(dateRange.ToDate);
        // Starts the picker in month mode.
        edDateRange.setDateRangeMode(pEnum.DateRangeModeEnum.Month);
    }

    @Override
    public void createToolBar() {

    }

    @Override
    public void close() {
        super.close();

        // The null check makes a repeated close skip the view cleanup.
        if (this.pageContainer!=null) {
            this.pageContainer.removeAllViews();
            this.pageContainer.removeAllViewsInLayout();
            this.pageContainer = null;
        }
    }

    @Override
    public void createActions() {
        // Action code must equal the string tested in ActionExecuteListener, or the filter never
        // runs.
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    @Override
    public void refreshView() {
        super.refreshView();

        fpGatewayEditGrid grid;

        // Guards against both a missing grid editor and a missing component before calling DoNow
        // on the grid gateway.
        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos")!=null) {
            grid = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference();
            if (grid != null) grid.DoNow();
        }
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void viewInitialized() {
        // Fills the temporary table from the initial "main" result.
        FillCustomTable();
    }

    public void instantiatePage(LinearLayout capaDatos, int ResStringCaption) {
        this.pageContainer = createPage(capaDatos, ResStringCaption);

        // Views of the page are placed inside the assistpagebody layout of the created page.
        this.viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);

        this.setCardCaption(cCommon.getLanguageString(ResStringCaption));
    }

    /**
     * Handles only Custom actions whose code is Bt_ButtonTicketsFiltro; it returns true for every
     * action it receives.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction fpAction) {
            switch (fpAction.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(fpAction.getCode(),"Bt_ButtonTicketsFiltro")) {
                        pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
                        String scope = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Scope").GetCurrentValue();

                        // Default scope filter, kept for any scope value not listed in the switch.
                        String sScopeTipo = " and CABT.Tipo in ('A', 'B', 'N') ";

                        // "N" selects types X, Y, Z; "F" and "A" keep A, B, N; "B" removes the
                        // type condition entirely.
                        switch (scope) {
                            case "N":
                                sScopeTipo=" and CABT.Tipo in ('X', 'Y', 'Z') ";
                                break;
                            case "F":
                            case "A":
                                sScopeTipo=" and CABT.Tipo in ('A', 'B', 'N') ";
                                break;
                            case "B":
                                sScopeTipo=" ";
                                break;
                        }

                        // With AllDates the FechaCobro conditions are omitted, so every date is
                        // included.
                        if (dateRange.AllDates) {
                            fpGenericDataSource dataSource = getDataSourceById("main");
                            // The connection is closed before setQuery and reopened after, so the
                            // new SQL is what gets run.
                            dataSource.closeDataConnection();
                            dataSource.setQuery("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' " + sScopeTipo + " and LINT.Invitacion = 'S' and LINT.Estado <> 'D' group by LINT.Articulo order by LINT.Articulo asc");
                            dataSource.activateDataConnection(false);
                        } else {
                            fpGenericDataSource dataSource = getDataSourceById("main");
                            dataSource.closeDataConnection();
                            StringBuilder sb = new StringBuilder();
                            sb.append("select LINT.Articulo \"ARTICULO\", sum (LINT.Unidades) \"UNI\", sum(LINT.Unidades * LINT.ImporteUnitario) \"IMP\" from td_LineasTicket LINT, td_CabecerasTicket CABT where CABT.Codigo = LINT.CodigoTicket and CABT.Caja = LINT.CodigoCaja and CABT.Estado = 'A' ");
                            sb.append(sScopeTipo);
                            sb.append(" and LINT.Estado <> 'D' and LINT.Invitacion = 'S' and FechaCobro >= '");
                            DateFieldAppender.appendDateField(dateRange.FromDate, sb, "' and FechaCobro <= '");
                            // Unlike the initial load, this helper sets the finished query on
                            // dataSource directly.
                            DateQueryBuilder.setDateQuery(dateRange.ToDate, sb,"' group by LINT.Articulo order by LINT.Articulo asc", dataSource);
                            dataSource.activateDataConnection(false);
                        }

                        // Rebuilds the temporary table from the fresh "main" result so the grid
                        // reflects the new filter.
                        FillCustomTable();
                    }
                    break;
            }



            return true;
        }
    };

    /**
     * Prints the grid with the report title; for AllDates, null bounds are passed to
     * getParsedDates instead of the editor's dates.
     */
    public void Command_Generic(pEnum.PrintAction printAction) {
        fpEditGrid grid ;
        grid = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Documentos").getComponentReference()).getComponent();
        pDateRange dateRange = (pDateRange) getDataViewById("main").EditorCollectionFindByName("Ed_RangoFechas").GetCurrentValue();
        if (dateRange.AllDates)
            aReportFramework.doPrintCommand(printAction,grid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Listado_de_Invitaciones), aReportFramework.getParsedDates(null,null));
        else
            aReportFramework.doPrintCommand(printAction,grid, (cGenericActivity) this.activityForm, cCommon.getLanguageString(R.string.Listado_de_Invitaciones), aReportFramework.getParsedDates(dateRange.FromDate,dateRange.ToDate));
    }

    /**
     * Drops and recreates TMP_INVITACIONES so each page starts with an empty table of the expected
     * columns, then points comp_any at it.
     */
    public void CreateCustomTable() {
        try {
            compDataSource = getDataSourceById("comp_any");
            compDataSource.setQuery("DROP TABLE [TMP_INVITACIONES]");
            compDataSource.executeSQL();
            // Column names must match the fields added in createFields and the keys put in
            // FillCustomTable.
            compDataSource.setQuery("CREATE TABLE [TMP_INVITACIONES] (\n" +
                    "  [ARTICULO] nvarchar(50)\n" +
                    ", [NOMBRE_ARTICULO] nvarchar(50)\n" +
                    ", [NOMBRE_FAMILIA] nvarchar(50)\n" +
                    ", [UNIDADES] numeric(18,3)\n" +
                    ", [IMPORTE] numeric(18,3)\n" +
                    ", [COSTE] numeric(18,2)\n" +
                    ");");
            compDataSource.executeSQL();
            compDataSource.setQuery("SELECT * FROM TMP_INVITACIONES");
        } catch (Exception e) {
            // Any SQL failure is shown to the user as an error message instead of being thrown.
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Clears the table and walks the "main" cursor from first row to after-last, inserting one
     * enriched row per article, then requeries comp_any so the grid sees the new rows.
     */
    public void FillCustomTable() {
        try {
            compDataSource.clearData("TMP_INVITACIONES");
            getDataSourceById("main").getCursor().moveToFirst();
            while (getDataSourceById("main").getCursor().getCursor().isAfterLast()==false) {
                ContentValues workArticulo = new ContentValues();
                workArticulo.put("ARTICULO",getDataSourceById("main").getCursor().getString("ARTICULO"));
                // Article lookup may return null; the name and family columns are then left out of
                // the row.
                ContentValues workArticulo2 = cTicket.GetArticuloByCodigo(getDataSourceById("main").getCursor().getString("ARTICULO"));

                if (workArticulo2!=null) {
                    workArticulo.put("NOMBRE_ARTICULO",workArticulo2.getAsString("Nombre"));
                    // Family is looked up by the code stored on the article, and its name is added
                    // only if found.
                    ContentValues workFamilia = cTicket.GetFamiliaByCodigo(workArticulo2.getAsString("Familia"));
                    if (workFamilia != null)
                        workArticulo.put("NOMBRE_FAMILIA",workFamilia.getAsString("Nombre"));
                }

                workArticulo.put("UNIDADES",getDataSourceById("main").getCursor().getDouble("UNI"));
                workArticulo.put("IMPORTE",getDataSourceById("main").getCursor().getDouble("IMP"));
                // Cost is unit cost times units; e.g. unit cost 2.50 and UNI 4 give COSTE 10.0,
                // and an article with no price gives 0.
                workArticulo.put("COSTE",GetCostPerProduct(getDataSourceById("main").getCursor().getString("ARTICULO")) * getDataSourceById("main").getCursor().getDouble("UNI"));
                compDataSource.insert("TMP_INVITACIONES",workArticulo);
                getDataSourceById("main").getCursor().moveToNext();
            }
            compDataSource.setQuery("SELECT * FROM TMP_INVITACIONES");
            // Without refreshing, the grid would keep the previous cursor contents.
            compDataSource.refreshCursor();
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    /**
     * Walks active price lists of Tipo '2' in Codigo order and returns the first non-zero Importe
     * found for the article, or 0 if none has one.
     */
    public double GetCostPerProduct(String articulo) {
        double result = 0;

        fpGenericDataSource dsTarifas = app.db.DataSourceFactory.createDataSource(null,"main", "SELECT * FROM tm_Tarifas where Estado = 'A' and Tipo = '2' order by Codigo");
        QueryRunner.activateAndMoveFirst(dsTarifas,false);
        while (CursorEndChecker.isCursorAtEnd(dsTarifas)==false) {
            // A new data source is created for each price list and is destroyed before moving to
            // the next one.
            fpGenericDataSource dsTarifasArticulos = DataSourceFactory.createDataSource(null, "main");
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa='");
            sb.append(dsTarifas.getCursor().getString("Codigo"));
            sb.append("' and Codigo_Articulo='");
            sb.append(articulo);
            StringQueryBuilder.appendQuery(sb, "'",  dsTarifasArticulos);
            dsTarifasArticulos.activateDataConnection(false);
            dsTarifasArticulos.getCursor().moveToFirst();
            // A missing row leaves result unchanged, and a row priced 0 also keeps the search
            // going; e.g. lists T1 with no row and T2 with 3.5 return 3.5.
            if (dsTarifasArticulos.getCursor().getCount()>0)
                result = dsTarifasArticulos.getCursor().getDouble("Importe");
            dsTarifasArticulos.closeDataConnection();
            dsTarifasArticulos.destroy();
            if (result!=0) break;
            dsTarifas.getCursor().moveToNext();
        }
        // The outer source is closed and destroyed on every path, including after a break.
        dsTarifas.closeDataConnection();
        dsTarifas.destroy();

        return result;
    }
}
