/*
 * Builds a grid report that lists articles with their price under each active price level. The
 * constructor creates the page, wires help, menus and title, and createFields declares the grid
 * and its fixed Codigo, Nombre and Familia columns. It then calls CreateCustomTable, which
 * rebuilds a temporary table with one numeric column per active level and adds a matching field
 * and grid column for each, and TarifasToTable, which fills that table with one row per article.
 * mainDataSource is shared state between them: CreateCustomTable sets it and points its query at
 * the temporary table, whose column list TarifasToTable then reads, so the two must run in that
 * order. Command_Generic passes the grid to the shared print routine.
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
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;

public class aReportPriceLevels extends fpGenericData {

    /**
     * Stays null until CreateCustomTable reaches its second try block; TarifasToTable reads column
     * names from it and inserts through it.
     */
    public fpGenericDataSource mainDataSource;

    public LinearLayout page;

    public aReportPriceLevels(Object assistpage, Context context, cGenericActivity sformdesigner) {
        super(null);

        this.context = context;

        // Codigo is the key, matching the first grid column and the article code stored in it.
        this.keyFields.add("Codigo");

        // Must run before SetTitle below, because it sets the caption that getCardCaption returns.
        instantiatePage((LinearLayout) assistpage,R.string.Lista_de_Tarifas);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(sformdesigner, R.string.Ayuda___Lista_de_Tarifas, R.string.HELPLISTATARIFAS, "Ayuda___Lista_de_Tarifas");
        sformdesigner.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ReportTarifas));

        this.pageLayout = pEnum.PageLayout.Single;

        this.activityMenu = sformdesigner.getActivityMenu();
        this.drawerMenu = sformdesigner.getDrawerMenu();

        this.activityForm = sformdesigner;
        sformdesigner.SetTitle(this.getCardCaption());
    }

    @Override
    public void createFilterBar() {
    }

    public void instantiatePage(LinearLayout assistpage, int pageTitle) {

        this.page = createPage(assistpage,pageTitle);
        // The cast relies on the page layout's assistpagebody view being a RelativeLayout.
        this.viewRoot = (RelativeLayout) this.page.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(pageTitle));
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void refreshView() {
        super.refreshView();

        // Calls DoNow on the grid component only when the Gr_Tarifas editor exists and has a
        // component reference.
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas")!=null) {
            fpGatewayEditGrid editorGrid = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
            if (editorGrid!=null)
                editorGrid.DoNow();
        }
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createToolBar() {
    }

    public void Command_Generic(pEnum.PrintAction action) {

        // Unlike refreshView this lookup has no null checks, so it relies on createFields having
        // added Gr_Tarifas.
        fpEditGrid miEditGrid =  (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference()).getComponent();
        String fecha = "";

        aReportFramework.doPrintCommand(action,miEditGrid,(cGenericActivity) activityForm,cCommon.getLanguageString(R.string.Lista_de_Tarifas),fecha);
    }


    @Override
    public void createFields() {
        addField("main", "Codigo","DM_CODIGO_20",true,false);
        addField("main", "Nombre","DM_NOMBRE_60",true,false);
        addField("main", "Familia","DM_NOMBRE_40",false,false);

        // The grid is not selectable and hides its caption; the Ed_ editors below and the
        // per-level editors name it as their parent, which makes them its columns.
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", (fpEditor) null, 10, 70, -1, -1, "", getDataSourceById("main"), true, "", 0).setGridSelectable(false).setHideCaption(true);

        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, cCommon.getLanguageString("Código"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 225, cCommon.getLanguageString("Nombre"), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0);
        // Familia is dropped from the grid in portrait orientation.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 100, cCommon.getLanguageString("Familia"), getDataSourceById("main").fieldCollectionFindByName("Familia"), "DM_NOMBRE_40", 0).setGridColumnPortraitHide(true);

        // CreateCustomTable adds the TAR columns and sets the main query, and TarifasToTable fills
        // the table those columns describe, so this order must stay.
        CreateCustomTable();
        TarifasToTable();


    }

    @Override
    public void createDataConnection() {
        // The main query starts empty; CreateCustomTable later gives it DDL and finally the SELECT
        // on the temporary table.
        addQuery("main", "", "internal");
        getDataSourceById("main").activateDataConnection(false);
    }

    public void CreateCustomTable() {

        fpGenericDataSource dsTmp;
        try {
            dsTmp = new fpGenericDataSource(null);
            dsTmp.setConnectionId("main");
            // Only active levels (Estado = 'A') are read; the two passes below split them by Tipo
            // regardless of this ordering.
            dsTmp.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
            dsTmp.activateDataConnection(false);
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
            // Returning here leaves mainDataSource unset, so the grid keeps only its three fixed
            // columns.
            return;
        }
        try {

            String strCreaSQL = "";

            mainDataSource = getDataSourceById("main");

            // The table is dropped so it can be recreated with the current set of active levels as
            // columns.
            mainDataSource.setQuery("DROP TABLE [TMP_TARIFAS3]");
            mainDataSource.executeSQL();

            strCreaSQL = "CREATE TABLE [TMP_TARIFAS3] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [Familia] nvarchar(50)\n";

            // Price levels of type 1 first (green columns), then type 2 (red columns)
            dsTmp.getCursor().moveToFirst();
            while (!dsTmp.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isEquals(dsTmp.getCursor().getString("Tipo"),"1")) {
                    // A level with Codigo 05 adds column [TAR05] numeric(18,2), field TAR05 and a
                    // grid editor named 05 captioned with the level's Nombre.
                    strCreaSQL = strCreaSQL + "\n" + ", [TAR" + dsTmp.getCursor().getString("Codigo") + "] numeric(18,2)";

                    addField("main", "TAR" + dsTmp.getCursor().getString("Codigo"), "DM_MONEY", false,false);
                    addEditor("main", pEnum.EditorKindEnum.Edit,  dsTmp.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, dsTmp.getCursor().getString("Nombre"), getDataSourceById("main").fieldCollectionFindByName("TAR" + dsTmp.getCursor().getString("Codigo")), "DM_MONEY", 0);
                    getDataViewById("main").EditorCollectionFindByName(dsTmp.getCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
                }
                dsTmp.getCursor().moveToNext();
            }

            // Rewinding for a second pass places every type 2 column after all type 1 columns.
            dsTmp.getCursor().moveToFirst();
            while (!dsTmp.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isEquals(dsTmp.getCursor().getString("Tipo"),"2")) {
                    strCreaSQL = strCreaSQL + "\n" + ", [TAR" + dsTmp.getCursor().getString("Codigo") + "] numeric(18,2)";

                    addField("main", "TAR" + dsTmp.getCursor().getString("Codigo"), "DM_MONEY", false,false);
                    addEditor("main", pEnum.EditorKindEnum.Edit,  dsTmp.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, dsTmp.getCursor().getString("Nombre"), getDataSourceById("main").fieldCollectionFindByName("TAR" + dsTmp.getCursor().getString("Codigo")), "DM_MONEY", 0);
                    getDataViewById("main").EditorCollectionFindByName(dsTmp.getCursor().getString("Codigo")).setColumnClass("CellRedStyle");
                }
                dsTmp.getCursor().moveToNext();
            }

            // Closes the column list opened before the Codigo column.
            strCreaSQL = strCreaSQL + ");";
            mainDataSource.setQuery (strCreaSQL);
            mainDataSource.executeSQL();

            // From here the main source reads the temporary table, and TarifasToTable takes the
            // price column names from its cursor.
            mainDataSource.setQuery ("SELECT * FROM TMP_TARIFAS3");

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
        }
        try {
            // The level list is closed whether or not the table build succeeded.
            dsTmp.closeDataConnection();
            dsTmp.destroy();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
        }
    }

    // Escapes single quotes for use inside an SQL string literal
    private static String sqlLiteral(String value) {
        // For example O'Hara becomes O''Hara; null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    public void TarifasToTable() {

        fpGenericDataSource dsTmp;
        fpGenericDataSource dsTmpTarifas;

        try {
            dsTmp = new fpGenericDataSource(null);
            dsTmp.setConnectionId("main");
            // Only articles joined to an existing family and with PerteneceA NULL or empty are
            // listed; the Familia column receives the family's name rather than its code.
            dsTmp.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", A.CodBarras \"ACodBarras\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA IS NULL or A.PerteneceA = '') order by A.Codigo");
            dsTmp.activateDataConnection(false);

            dsTmpTarifas = new fpGenericDataSource(null);
            dsTmpTarifas.setConnectionId("main");
            // This query is replaced for each article and price column inside the loop.
            dsTmpTarifas.setQuery("select * from tm_TarifasArticulos");
            dsTmpTarifas.activateDataConnection(false);

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
            return;
        }
        try {

            dsTmp.getCursor().moveToFirst();
            while (!dsTmp.getCursor().getCursor().isAfterLast()) {

                ContentValues values = new ContentValues(); // CREAMOS ContentValues PARA INSERCION.
                values.put("Codigo",dsTmp.getCursor().getString("ACodigo"));
                values.put("Nombre",dsTmp.getCursor().getString("ANombre"));
                values.put("Familia",dsTmp.getCursor().getString("FNombre"));

                // Columns after Codigo, Nombre and Familia are the "TAR<code>" price level columns
                for (int iTarifa = 3; iTarifa < mainDataSource.getCursor().getCursor().getColumnCount(); iTarifa++) {
                    // One lookup is run per article per price level, matching both level code and
                    // article code.
                    dsTmpTarifas.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_tarifa = '" + sqlLiteral(mainDataSource.getCursor().getCursor().getColumnName(iTarifa).substring(3)) + "' and Codigo_Articulo='" + sqlLiteral(dsTmp.getCursor().getString("ACodigo"))+"'");
                    if (dsTmpTarifas.getCursor().getCount()>0) {
                        dsTmpTarifas.getCursor().moveToFirst();
                        // When several rows match, the first one's Importe is used.
                        values.put(mainDataSource.getCursor().getCursor().getColumnName(iTarifa),dsTmpTarifas.getCursor().getDouble("Importe"));
                    } else {
                        // An article with no price for this level gets 0 in that column.
                        values.put(mainDataSource.getCursor().getCursor().getColumnName(iTarifa),0f);
                    }
                }

                mainDataSource.insert("TMP_TARIFAS3", values); // INSERTAMOS
                dsTmp.getCursor().moveToNext();
            }
            // The cursor is refreshed so the grid shows the rows just inserted.
            mainDataSource.refreshCursor();

            dsTmpTarifas.closeDataConnection();
            dsTmpTarifas.destroy();

            dsTmp.closeDataConnection();
            dsTmp.destroy();

        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error,ex.getMessage(),ex.getStackTrace());
        }
    }

    @Override
    public void close() {
        super.close();
        // Clearing and nulling page lets a second close call skip this block.
        if (this.page!=null) {
            this.page.removeAllViews();
            this.page.removeAllViewsInLayout();

            this.page = null;
        }
    }
}
