/*
 * Builds a report page that compares two price levels item by item in one grid. The constructor
 * sets up the page, help and title and registers an action listener. The framework callbacks then
 * define the internal query "comp_any", its fields, the two price-level combo boxes, the filter
 * button and the grid. createFields ends by recreating a temporary table and filling it with no
 * price levels. When the filter button is pressed with both combo boxes set, FillCustomTable reads
 * items and their prices from the "main" connection, writes one row per item into the temporary
 * table and re-reads it so the grid shows the result.
 */
package com.selvorix.pos.reports;

import android.content.ContentValues;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.EditorButtonStyler;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

public class aReportPriceLevelsComparison extends fpGenericData {

    public LinearLayout pageContainer;
    /**
     * Set by CreateCustomTable; FillCustomTable uses it without a null check, so CreateCustomTable
     * must run first, as createFields does.
     */
    public fpGenericDataSource compSource;

    /**
     * The first argument is cast to LinearLayout, so any other type throws ClassCastException.
     * Field initializers run right after super(null), so ActionExecuteListener is already assigned
     * when it is registered at the end.
     */
    public aReportPriceLevelsComparison(Object o, Context context, cGenericActivity activityForm)
    {
        super(null);

        this.context = context;
        keyFields.add("Codigo");
        instantiatePage((LinearLayout) o, R.string.Comparativa_de_Tarifas);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Comparativa_de_Tarifas,R.string.HELPCOMPARATIVATARIFAS,"Ayuda___Comparativa_de_Tarifas");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportComparativaTarifas));
        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Reacts only to Custom actions whose code is "Bt_ButtonTicketsFiltro"; every action, handled
     * or not, returns true. Both combo values must be non-null and non-empty, otherwise an alert
     * is shown and no query runs.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonTicketsFiltro"))
                    {
                        // The combo values are cast to String, so a non-String value would throw
                        // ClassCastException here.
                        String _tar1 = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Tarifa1").GetCurrentValue();
                        String _tar2 = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Tarifa2").GetCurrentValue();
                        if ((pBasics.isNotNullAndEmpty(_tar1))&&(pBasics.isNotNullAndEmpty(_tar2)))
                            FillCustomTable(_tar1,_tar2);
                        else
                            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Seleccione_correctamente_la_Tarifa1_y_la_Tarifa2), "");
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Reaches the grid component through the "Gr_Tarifas" editor and its gateway and hands it to
     * the shared print command with the report title.
     */
    public void Command_Generic(pEnum.PrintAction Action) {

        fpEditGrid g = (fpEditGrid) ((fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference()).getComponent();
        aReportFramework.doPrintCommand(Action, g, (cGenericActivity)this.activityForm,cCommon.getLanguageString(R.string.Comparativa_de_Tarifas),"");

    }


    @Override
    public void close() {
        super.close();
        // After the base close, empties the container and drops the reference; a second call finds
        // it null and does nothing more.
        if (pageContainer!=null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void createDataConnection() {
        // The query starts with empty SQL on the "internal" connection; CreateCustomTable later
        // points it at TMP_COMTAR.
        addQuery("comp_any","","internal");
        getDataSourceById("comp_any").activateDataConnection(false);
    }

    @Override
    public void createFields() {
        // Field names match the TMP_COMTAR columns, so rows inserted there appear in these fields.
        addField("comp_any","Codigo","DM_CODIGO_20",true, true);
        addField("comp_any","Nombre","DM_NOMBRE_60",true, true);
        addField("comp_any","Familia","DM_NOMBRE_40",false, true);
        addField("comp_any","Tarifa1","DM_MONEY",false, true);
        addField("comp_any","Tarifa2","DM_MONEY",false, true);
        addField("comp_any","Diferencia","DM_MONEY",false, true);
        addField("comp_any","Margen","DM_MONEY",false, true);
        // Both combo boxes use the DM_TARIFAS domain; the listener reads their current values as
        // the two price-level codes.
        addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tarifa1",null,20,70,150,65,cCommon.getLanguageString("Tarifa 1"),null,"DM_TARIFAS",0);
        addEditor("main", pEnum.EditorKindEnum.ComboBox,"Ed_Tarifa2",null,220,70,150,65,cCommon.getLanguageString("Tarifa 2"),null,"DM_TARIFAS",0);
        addEditor("main", pEnum.EditorKindEnum.Button,"Bt_ButtonTicketsFiltro",null,420,70,0,65,cCommon.getLanguageString("Filtrar"),getDataSourceById("comp_any"),false,"",0).setHideCaption(true);
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro"), true,true,R.drawable.aa_filter);
        // The grid is bound to "comp_any"; the Ed_ editors below take it as parent and act as its
        // columns.
        addEditor("main", pEnum.EditorKindEnum.Grid,"Gr_Tarifas",null,10,130,-1,-1,"",getDataSourceById("comp_any"),true,"",0).setGridSelectable(false).setHideCaption(true);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Codigo",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,170,70,0,cCommon.getLanguageString("Código"),getDataSourceById("comp_any").fieldCollectionFindByName("Codigo"),"DM_CODIGO_20",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Nombre",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,225,0,cCommon.getLanguageString("Nombre"),getDataSourceById("comp_any").fieldCollectionFindByName("Nombre"),"DM_NOMBRE_60",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Familia",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,100,0,cCommon.getLanguageString("Familia"),getDataSourceById("comp_any").fieldCollectionFindByName("Familia"),"DM_NOMBRE_40",true,0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Tarifa1",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,90,0,cCommon.getLanguageString("Tarifa1"),getDataSourceById("comp_any").fieldCollectionFindByName("Tarifa1"),"DM_MONEY",false,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Tarifa2",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,90,0,cCommon.getLanguageString("Tarifa2"),getDataSourceById("comp_any").fieldCollectionFindByName("Tarifa2"),"DM_MONEY",false,0);
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Diferencia",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,90,0,cCommon.getLanguageString("Diferencia"),getDataSourceById("comp_any").fieldCollectionFindByName("Diferencia"),"DM_MONEY",false,0);
        // The margin column is shown with a two-decimal percent domain even though its field uses
        // DM_MONEY, and it is hidden in portrait like Familia.
        addEditor("main", pEnum.EditorKindEnum.Edit,"Ed_Margen",getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"),50,210,90,0,cCommon.getLanguageString("% Margen"),getDataSourceById("comp_any").fieldCollectionFindByName("Margen"),"DM_PERCENT_2DEC",false,0).setGridColumnPortraitHide(true);
        // Links the button to the action with the same name added in createActions.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonTicketsFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        // The table must exist before FillCustomTable clears it; the call with nulls leaves it
        // empty, so the grid starts with no rows.
        CreateCustomTable();
        FillCustomTable(null,null);
    }

    @Override
    public void createActions() {
        addAction("main", 0, "Bt_ButtonTicketsFiltro", "Bt_ButtonTicketsFiltro", pEnum.ToolBarAction.Custom, "comp_any");
    }

    @Override
    public void createFilterBar() {

    }

    @Override
    public void createFooterBar() {

    }

    @Override
    public void createToolBar() {

    }

    public void instantiatePage(LinearLayout o,int title) {
        this.pageContainer = this.createPage(o, title);
        viewRoot = (RelativeLayout) this.pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(title));
    }

    @Override
    public void refreshView() {
        super.refreshView();
        if (this.getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas") != null) {
            fpGatewayEditGrid g = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
            if (g!=null)
                g.DoNow();
        }
    }


    // Recreates the temporary comparison table in the internal database
    public void CreateCustomTable() {
        try {
            compSource = getDataSourceById("comp_any");
            // Dropping before creating discards rows and structure from an earlier run, so each
            // setup starts from an empty table.
            compSource.setQuery("DROP TABLE [TMP_COMTAR]");
            compSource.executeSQL();
            compSource.setQuery("CREATE TABLE [TMP_COMTAR] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(100)\n" +
                    ", [Familia] nvarchar(50)\n" +
                    ", [Tarifa1] numeric(18,2)\n" +
                    ", [Tarifa2] numeric(18,2)\n" +
                    ", [Diferencia] numeric(18,2)\n" +
                    ", [Margen] numeric(18,2)\n" +
                    ");");
            compSource.executeSQL();
            // Leaves the query on the new table so later refreshCursor calls read its rows.
            compSource.setQuery("SELECT * FROM TMP_COMTAR");
        } catch (Exception ex) {
            // Failures are shown to the user with the stack trace and not rethrown.
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    public void FillCustomTable(String Tar1,String Tar2) {
        try {
            fpGenericDataSource da;
            compSource.clearData("TMP_COMTAR");
            // With no first price level, the cleared table is re-read so the grid shows no rows.
            if (!pBasics.isNotNullAndEmpty(Tar1) || !pBasics.isNotNullAndEmpty(Tar1)) {
                compSource.setQuery("SELECT * FROM TMP_COMTAR");
                compSource.refreshCursor();
                return;
            }

            // Lists items whose PerteneceA is null or empty, joined to their family by code and
            // ordered by item code; an item whose family code matches no family row is left out.
            fpGenericDataSource da2 = new fpGenericDataSource(null);
            da2.setConnectionId("main");
            da2.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA is null or A.PerteneceA = '') order by A.Codigo");
            da2.activateDataConnection(false);
            // Opens on all prices; its query is replaced for each item and price level inside the
            // loop.
            da = new fpGenericDataSource(null);
            da.setConnectionId("main");
            da.setQuery("select * from tm_TarifasArticulos");
            da.activateDataConnection(false);


            // Inserts exactly one row for each item returned by da2.
            da2.getCursor().moveToFirst();
            while (!da2.getCursor().getCursor().isAfterLast()) {
                ContentValues data = new ContentValues();
                data.put("Codigo", da2.getCursor().getString("ACodigo"));
                data.put("Nombre", da2.getCursor().getString("ANombre"));
                data.put("Familia", da2.getCursor().getString("FNombre"));
                // Codes are escaped before being placed inside the quoted literals, so a quote in
                // a code cannot end the literal early.
                da.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSql(Tar1) + "' and Codigo_Articulo = '" + escapeSql(da2.getCursor().getString("ACodigo")) + "'");
                da.refreshCursor();
                if (da.getCursor().getCount() > 0) {
                    da.getCursor().moveToFirst();
                    // If several price rows match, only the first one's Importe is used.
                    data.put("Tarifa1", da.getCursor().getDouble("Importe"));
                } else {
                    // A missing price counts as 0 and is stored as a Float; getAsDouble below
                    // converts it to Double.
                    data.put("Tarifa1", 0F);
                }
                da.setQuery("select * from tm_TarifasArticulos where Codigo_Tarifa = '" + escapeSql(Tar2) + "' and Codigo_Articulo = '" + escapeSql(da2.getCursor().getString("ACodigo")) + "'");
                da.refreshCursor();
                if (da.getCursor().getCount() > 0) {
                    da.getCursor().moveToFirst();
                    data.put("Tarifa2", da.getCursor().getDouble("Importe"));
                } else {
                    data.put("Tarifa2", 0F);
                }
                // Difference is second minus first: Tarifa1 8 and Tarifa2 10 give Diferencia 2 and
                // Margen 2 / 10 * 100 = 20.
                data.put("Diferencia",data.getAsDouble("Tarifa2")-data.getAsDouble("Tarifa1"));

                // A zero second price gets 1000 as margin instead of a division by zero
                if (data.getAsDouble("Tarifa2")==0)
                    data.put("Margen",1000d);
                else
                    data.put("Margen", pBasics.roundd(((double)data.getAsDouble("Diferencia")/(double)data.getAsDouble("Tarifa2"))*100d,2));

                compSource.insert("TMP_COMTAR", data);
                da2.getCursor().moveToNext();
            }
            // Re-reads the filled table so the grid shows the new rows.
            compSource.setQuery("SELECT * FROM TMP_COMTAR");
            compSource.refreshCursor();

            // Both temporary sources are closed and destroyed once the loop ends, since they are
            // created anew on each call.
            da.closeDataConnection();
            da.destroy();
            da2.closeDataConnection();
            da2.destroy();


        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // A null stays null; A'B becomes A''B.
        return value == null ? null : value.replace("'", "''");
    }

}
