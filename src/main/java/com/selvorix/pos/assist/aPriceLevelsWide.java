/*
 * Builds an editing page where every main article appears as one grid row, with a price column and
 * a tax column for each active tariff. CreateCustomTable recreates the scratch table TMP_TARIFAS2
 * from tm_Tarifas, adding fields and grid editors as it goes. TarifasToTable then fills that table
 * from tm_Articulos and tm_TarifasArticulos. When the user confirms on close, TableToTarifas
 * writes changed cells back. A barcode typed into the filter box or sent by a serial scanner moves
 * the grid to the matching article. The field tmpTariffSource carries the scratch table between
 * these steps, so CreateCustomTable has to run first.
 */
package com.selvorix.pos.assist;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.DataSourceValueReader;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class aPriceLevelsWide extends fpGenericData {
    /**
     * Handles the custom "Bt_ButtonArticulosFiltro" action and ignores every other action. It
     * returns false on every path, including a successful barcode lookup.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom:
                    // The action is matched by the code that createActions registered, not by the
                    // object that triggered it.
                    if (pBasics.isEquals(action.getCode(),"Bt_ButtonArticulosFiltro")){
                        String lsWhere = (String) getDataViewById("main").EditorCollectionFindByName("Ed_Filtro").GetCurrentValue();
                        if (lsWhere==null) lsWhere = "";

                        // Strips CR, LF and tab characters so they are not compared against
                        // CodBarras. For example, "8412345\r\n" is looked up as "8412345".
                        lsWhere = lsWhere.replaceAll("(\\r\\n|\\r|\\n|\\t)",""); // quitar saltos de linea, si hubiera

                        if (pBasics.isNotNullAndEmpty(lsWhere)){
                            // A separate data source on the "main" connection, so the grid's own
                            // "main" source keeps its TMP_TARIFAS2 query. It is closed and
                            // destroyed below, whether or not a match is found.
                            fpGenericDataSource ds = DataSourceFactory.createDataSource(null, "main");;
                            QueryBuilderHelper.setConcatenatedQuery("select Codigo, CodBarras from tm_Articulos where CodBarras = '",sqlLiteral(lsWhere),"'", ds);
                            // When several articles share the barcode, Codigo is read from
                            // whatever row the source is positioned on after activation.
                            if (DataConnectionCounter.activateAndCountRows(ds, false) > 0){
                                lsWhere = DataSourceValueReader.readString(ds, "Codigo");
                                fpGatewayEditGrid gw = (fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").getComponentReference();
                                fpEditGrid grid = (fpEditGrid) gw.getComponent();
                                // Hands the article code to the grid with "Codigo" as the column
                                // to match, so the cursor lands on that article's row in
                                // TMP_TARIFAS2.
                                grid.SetValueNEWAndMove(lsWhere, "Codigo");
                            }
                            ds.closeDataConnection();
                            ds.destroy();
                            return false;
                        }
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    public LinearLayout pageView;
    public OnCloseActions onCloseActions;
    public fpDeviceScanner deviceScanner;
    public fpGenericDataSource tmpTariffSource;

    /**
     * Scanner callback that feeds scanned text into the same path as the search button.
     */
    public fpBaseDevice.OnSerialReceiverListener serialReceiverListener = new fpBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(final String Response) {
            // Editor and grid calls are posted to the main looper, so they run on the UI thread
            // whatever thread delivers the serial data.
            Handler mainHandler = new Handler(Looper.getMainLooper());
			Runnable myRunnable = new Runnable() {
			    @Override
			    public void run() {
                    getDataViewById("main").EditorCollectionFindByName("Ed_Filtro").SetCurrentValue(Response);
			        ActionExecuteListener.executeAction(getDataActionById("main").actionCollectionFindByName("Bt_ButtonArticulosFiltro"));
                }
            };
			mainHandler.post(myRunnable);
        }
    };

   /**
    * owner must be a LinearLayout, because it is cast and used as the parent of the page. Only
    * "Codigo" is registered as a key field, matching the key that the grid's auto-edit uses.
    */
   public aPriceLevelsWide(Object owner, Context contextt, cGenericActivity activityForm) {
        super(null);


        context = contextt;

        keyFields.add("Codigo");
        // Must run before SetTitle below, because it sets the card caption that getCardCaption
        // returns.
        instantiatePage((LinearLayout) owner, R.string.Edicion_Rapida_de_Tarifas);
        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Gestion_Rapida_de_Tarifas, R.string.HELPTARIFASWIDE, "Ayuda___Gestion_Rapida_de_Tarifas");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.PricesAdv));

        pageLayout = pEnum.PageLayout.Single;
        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        activityForm.SetTitle(getCardCaption());

        // Routes data actions through ActionExecuteListener, which is how the search button
        // reaches the barcode lookup.
        setOnDataActionAlternative(ActionExecuteListener);
    }

    @Override
    public void createFields() {
        addField("main", "Codigo", "DM_CODIGO_20", true, true);
        addField("main", "Nombre", "DM_NOMBRE_60", true, true);
        addField("main", "Familia", "DM_NOMBRE_40", false, true);
        addField("main", "CodBarras", "DM_NOMBRE_50", false, true);


        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Filtro", null, 20, 70, 200, cCommon.getLanguageString(R.string.Cod__Barras), null, "DM_NOMBRE_20", 0);
        addEditor("main", pEnum.EditorKindEnum.Button, "Bt_ButtonArticulosFiltro", null, 230, 70, 0, 55, cCommon.getLanguageString(R.string.Buscar), getDataSourceById("main"), false, "", 0).setHideCaption(true);;
        EditorButtonStyler.styleEditorButton(getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro"), true, true, R.drawable.aa_buscar);
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Tarifas", null, 20, 130, -1, -1, "", getDataSourceById("main"), false, "", 0).setGridShowEmptyBody("EMPTY_VIEW_ADVTARIFFS_GRID_BODY");
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 170, 70, 0, cCommon.getLanguageString(R.string.Codigo), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 225, 0, cCommon.getLanguageString(R.string.Nombre), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);

        // On screens where isPlus8Inch is false, the family and barcode grid columns get width 0
        // instead of 100 and 130.
        if (pBasics.isPlus8Inch()) {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 100, 0, cCommon.getLanguageString(R.string.Familia), getDataSourceById("main").fieldCollectionFindByName("Familia"), "DM_NOMBRE_40", true, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodBarras", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 130, 0, cCommon.getLanguageString(R.string.Cod__Barras), getDataSourceById("main").fieldCollectionFindByName("CodBarras"), "DM_NOMBRE_50", true, 0);
        } else {
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 0, 0, cCommon.getLanguageString(R.string.Familia), getDataSourceById("main").fieldCollectionFindByName("Familia"), "DM_NOMBRE_40", true, 0);
            addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_CodBarras", getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 0, 0, cCommon.getLanguageString(R.string.Cod__Barras), getDataSourceById("main").fieldCollectionFindByName("CodBarras"), "DM_NOMBRE_50", true, 0);
        }

        // Links the button to the action of the same name that createActions registered.
        getDataViewById("main").EditorCollectionFindByName("Bt_ButtonArticulosFiltro").setActionOnClick(getDataActionById("main").actionCollectionFindByName("Bt_ButtonArticulosFiltro"));


        // Grid edits are applied to TMP_TARIFAS2 with Codigo as key, not to the real tariff
        // tables. They reach tm_TarifasArticulos only through TableToTarifas.
        getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").setAutoEditTable("TMP_TARIFAS2");
        getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas").setAutoEditClaves(new String[]{"Codigo"});

        // Must run before TarifasToTable, because it assigns tmpTariffSource and creates the table
        // that TarifasToTable inserts into.
        CreateCustomTable();

        TarifasToTable();

        // The scanner is optional. With no device loaded, barcodes can still be typed into
        // Ed_Filtro.
        deviceScanner = dDevices.loadDeviceScanner();
        if (deviceScanner != null) {
            deviceScanner.setOnSerialReceiverListener(serialReceiverListener);
            deviceScanner.InitAsync();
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
    public void createDataConnection() {
        // The query starts empty. CreateCustomTable later reuses this "main" source, first for DDL
        // and then pointed at "SELECT * FROM TMP_TARIFAS2".
        addQuery("main", "", "internal");
    }

    @Override
    public void createActions() {
        // The action code and name are both "Bt_ButtonArticulosFiltro", the value
        // ActionExecuteListener compares against.
        addAction("main", 0, "Bt_ButtonArticulosFiltro", "Bt_ButtonArticulosFiltro", pEnum.ToolBarAction.Custom, "main");
    }

    /**
     * Rebuilds TMP_TARIFAS2 and its grid columns from the active tariffs. If the tariff query
     * fails, it returns before anything is dropped. Errors in the rebuild are shown, and the
     * cleanup of dsTariffs is still attempted.
     */
    public void CreateCustomTable() {
        String lsSQL;
        fpGenericDataSource dsTariffs = null;

        try {
            dsTariffs = new fpGenericDataSource(null);
            dsTariffs.setConnectionId("main");
            // Only tariffs with Estado 'A' produce columns. The Tipo ordering is not relied on,
            // because the two passes below filter by type themselves.
            dsTariffs.setQuery("SELECT * FROM tm_Tarifas where Estado = 'A' order by Tipo");
            dsTariffs.activateDataConnection(Boolean.FALSE);
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            return;
        }
        try {
            tmpTariffSource = getDataSourceById("main");
            // Dropping first makes the new column set match the current tariffs rather than those
            // of an earlier session.
            tmpTariffSource.setQuery("DROP TABLE [TMP_TARIFAS2]");
            tmpTariffSource.executeSQL();
            lsSQL = "CREATE TABLE [TMP_TARIFAS2] (\n";
            lsSQL += "  [Codigo] nvarchar(50)\n";
            lsSQL += ", [Nombre] nvarchar(80)\n";
            lsSQL += ", [Familia] nvarchar(50)\n";
            lsSQL += ", [CodBarras] nvarchar(50)\n";

            // The first pass adds only Tipo "1" tariffs, styled green. The second pass adds Tipo
            // "2", styled red. Tariffs of any other type get no columns. With type-1 code "01" and
            // type-2 code "02", the columns are Codigo, Nombre, Familia, CodBarras, TAR01, IMP01,
            // TAR02, IMP02.
            dsTariffs.getCursor().moveToFirst();
            while (!dsTariffs.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isEquals(dsTariffs.getCursor().getString("Tipo"), "1")) {
                    lsSQL += "\n, [TAR"+dsTariffs.getCursor().getString("Codigo")+"] numeric(18,2)";
                    addField("main", "TAR" + dsTariffs.getCursor().getString("Codigo"), "DM_MONEY", false, false);
                    // The price editor is named by the bare tariff code, while its field is
                    // "TAR"+code. The tax combo's editor and field are both "IMP"+code.
                    addEditor("main", pEnum.EditorKindEnum.Edit, dsTariffs.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, dsTariffs.getCursor().getString("Nombre"),
                            getDataSourceById("main").fieldCollectionFindByName("TAR" + dsTariffs.getCursor().getString("Codigo")), "DM_MONEY", false, 0);
                    getDataViewById("main").EditorCollectionFindByName(dsTariffs.getCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
                    lsSQL += "\n, [IMP"+dsTariffs.getCursor().getString("Codigo")+"] numeric(18,2)";
                    addField("main", "IMP" + dsTariffs.getCursor().getString("Codigo"), "DM_IMPUESTOS", false, false);
                    if (pBasics.isPlus8Inch()) {
                        addEditor("main", pEnum.EditorKindEnum.ComboBox, "IMP" + dsTariffs.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, dsTariffs.getCursor().getString("Nombre"),
                            getDataSourceById("main").fieldCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")), "DM_IMPUESTOS", false, 0);
                    } else {
                        addEditor("main", pEnum.EditorKindEnum.ComboBox, "IMP" + dsTariffs.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 0, 0, dsTariffs.getCursor().getString("Nombre"),
                            getDataSourceById("main").fieldCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")), "DM_IMPUESTOS", false, 0);
                    }
                    getDataViewById("main").EditorCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")).setColumnClass("CellGreenStyle");
                    // Tax is optional per cell. TarifasToTable leaves it unset when an article has
                    // no row for that tariff.
                    getDataViewById("main").EditorCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")).setValueMandatory(false);
                }
                dsTariffs.getCursor().moveToNext();
            }
            // Rewinds the cursor, because the first pass left it after the last row.
            dsTariffs.getCursor().moveToFirst();
            while (!dsTariffs.getCursor().getCursor().isAfterLast()) {
                if (pBasics.isEquals(dsTariffs.getCursor().getString("Tipo"), "2")) {
                    lsSQL += "\n, [TAR"+dsTariffs.getCursor().getString("Codigo")+"] numeric(18,2)";
                    addField("main", "TAR" + dsTariffs.getCursor().getString("Codigo"), "DM_MONEY", false, false);
                    addEditor("main", pEnum.EditorKindEnum.Edit, dsTariffs.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, dsTariffs.getCursor().getString("Nombre"),
                            getDataSourceById("main").fieldCollectionFindByName("TAR" + dsTariffs.getCursor().getString("Codigo")), "DM_MONEY", false, 0);
                    getDataViewById("main").EditorCollectionFindByName(dsTariffs.getCursor().getString("Codigo")).setColumnClass("CellRedStyle");
                    lsSQL += "\n, [IMP"+dsTariffs.getCursor().getString("Codigo")+"] numeric(18,2)";
                    addField("main", "IMP" + dsTariffs.getCursor().getString("Codigo"), "DM_IMPUESTOS", false, false);


                    if (pBasics.isPlus8Inch()) {
                        addEditor("main", pEnum.EditorKindEnum.ComboBox, "IMP" + dsTariffs.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 90, 0, dsTariffs.getCursor().getString("Nombre"),
                                getDataSourceById("main").fieldCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")), "DM_IMPUESTOS", false, 0);
                    } else {
                        addEditor("main", pEnum.EditorKindEnum.ComboBox, "IMP" + dsTariffs.getCursor().getString("Codigo"), getDataViewById("main").EditorCollectionFindByName("Gr_Tarifas"), 50, 210, 0, 0, dsTariffs.getCursor().getString("Nombre"),
                                getDataSourceById("main").fieldCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")), "DM_IMPUESTOS", false, 0);
                    }

                    getDataViewById("main").EditorCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")).setColumnClass("CellRedStyle");
                    getDataViewById("main").EditorCollectionFindByName("IMP" + dsTariffs.getCursor().getString("Codigo")).setValueMandatory(false);
                }
                dsTariffs.getCursor().moveToNext();
            }
            // With no active type-1 or type-2 tariffs, the table has only the four fixed columns.
            lsSQL += ");";
            tmpTariffSource.setQuery(lsSQL);
            tmpTariffSource.executeSQL();
            // From here on, tmpTariffSource reads the scratch table. TarifasToTable and
            // TableToTarifas use its column layout.
            tmpTariffSource.setQuery("SELECT * FROM TMP_TARIFAS2");
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
        }
        try {
            // Runs even when the table rebuild failed, because that failure is caught above
            // without returning.
            dsTariffs.closeDataConnection();
            dsTariffs.destroy();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            return;
        }
    }

    /**
     * Writes the scratch table back to tm_TarifasArticulos inside one transaction. Each
     * article-and-tariff pair is updated when its price or tax differs, or inserted when no row
     * exists. Each change is logged and tracked. It returns false after showing an error, and
     * canClose then keeps the page open.
     */
    public boolean TableToTarifas() {
        fpGenericDataSource dsTariffs;
        try {
            dsTariffs = new fpGenericDataSource(null);
            dsTariffs.setConnectionId("main");
            dsTariffs.setQuery("select * from tm_TarifasArticulos");
            dsTariffs.activateDataConnection(Boolean.FALSE);

            dsTariffs.beginTransaction();

            // Refreshes so the loop sees the edits saved into TMP_TARIFAS2, not the rows as first
            // loaded.
            tmpTariffSource.refreshCursor();
            tmpTariffSource.getCursor().moveToFirst();
            while (!tmpTariffSource.getCursor().getCursor().isAfterLast()) {
                // Columns 0 to 3 are the fixed article columns. From index 4 the columns come in
                // TAR/IMP pairs, so i is a price column and i+1 is its tax. substring(3) strips
                // "TAR", so "TAR01" gives tariff code "01".
                for (int i=4; i<tmpTariffSource.getCursor().getCursor().getColumnCount(); i+=2) {
                    // Codes pass through sqlLiteral so an embedded quote stays inside the literal.
                    dsTariffs.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '" + sqlLiteral(tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3)) + "' and Codigo_Articulo = '" + sqlLiteral(tmpTariffSource.getCursor().getString("Codigo")) + "'");
                    if (dsTariffs.getCursor().getCount() > 0) {
                        dsTariffs.getCursor().moveToFirst();
                        // The price is compared as a double and the tax as a string. Rows that
                        // already match are left alone, so unchanged cells produce no update, log
                        // entry or tracker record.
                        if ((tmpTariffSource.getCursor().getDouble(i)!=dsTariffs.getCursor().getDouble("Importe")) || (!pBasics.isEquals(tmpTariffSource.getCursor().getString(i+1), dsTariffs.getCursor().getString("Impuesto")))) {
                            ContentValues cv = new ContentValues();
                            cv.put("Importe", tmpTariffSource.getCursor().getDouble(i));
                            cv.put("Impuesto", tmpTariffSource.getCursor().getString(i+1));
                            dsTariffs.modify("tm_TarifasArticulos", cv, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[]{tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3), tmpTariffSource.getCursor().getString("Codigo")});
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Changed price product " + tmpTariffSource.getCursor().getString("Codigo") + " tariff " + tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3), pLogger.ConvertContentValues(cv));
                            Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Edit, tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3), tmpTariffSource.getCursor().getString("Codigo"));
                        }
                    } else {
                        // The new row takes the grid's price and tax even when both were never
                        // edited, so every missing pair is inserted on save.
                        ContentValues cv = new ContentValues();
                        cv.put("Codigo_Tarifa", tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3));
                        cv.put("Codigo_Articulo", tmpTariffSource.getCursor().getString("Codigo"));
                        cv.put("Importe", tmpTariffSource.getCursor().getDouble(i));
                        cv.put("Impuesto", tmpTariffSource.getCursor().getString(i+1));
                        dsTariffs.insert("tm_TarifasArticulos", cv);
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Programming, "Added price product " + tmpTariffSource.getCursor().getString("Codigo") + " tariff " +  tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3), pLogger.ConvertContentValues(cv));
                        Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert, tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3), tmpTariffSource.getCursor().getString("Codigo"));
                    }
                }
                tmpTariffSource.getCursor().moveToNext();
            }
            // Commit is reached only when every row and column was processed without an exception.
            dsTariffs.commitTransaction();
            dsTariffs.closeDataConnection();
            dsTariffs.destroy();
            return true;
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            return false;
        }
    }

    /**
     * Fills TMP_TARIFAS2 with one row per article, using the tariff columns that CreateCustomTable
     * created.
     */
    public void TarifasToTable() {
        fpGenericDataSource dsArticulos, dsTarifasArticulos;
        try {
            dsArticulos = new fpGenericDataSource(null);
            dsArticulos.setConnectionId("main");
            // The inner join with tm_familias drops articles whose Familia has no matching family.
            // Articles with a non-empty PerteneceA are also excluded.
            dsArticulos.setQuery("select A.Codigo \"ACodigo\", A.Nombre \"ANombre\", A.Familia \"AFamilia\", A.CodBarras \"ACodBarras\", F.Codigo \"FCodigo\", F.Nombre \"FNombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and (A.PerteneceA IS NULL or A.PerteneceA = '') order by A.Codigo");
            dsArticulos.activateDataConnection(Boolean.FALSE);
            dsTarifasArticulos = new fpGenericDataSource(null);
            dsTarifasArticulos.setConnectionId("main");
            dsTarifasArticulos.setQuery("select * from tm_TarifasArticulos");
            dsTarifasArticulos.activateDataConnection(Boolean.FALSE);

            dsArticulos.getCursor().moveToFirst();
            while (!dsArticulos.getCursor().getCursor().isAfterLast()) {
                ContentValues cv = new ContentValues();
                cv.put("Codigo", dsArticulos.getCursor().getString("ACodigo"));
                cv.put("Nombre", dsArticulos.getCursor().getString("ANombre"));
                // Stores the family name, not the family code, in the Familia column.
                cv.put("Familia", dsArticulos.getCursor().getString("FNombre"));
                cv.put("CodBarras", dsArticulos.getCursor().getString("ACodBarras"));

                // Uses the same index-4, step-2 walk over TAR/IMP column pairs as TableToTarifas.
                for (int i=4; i<tmpTariffSource.getCursor().getCursor().getColumnCount(); i+=2) {
                    dsTarifasArticulos.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_tarifa = '" + sqlLiteral(tmpTariffSource.getCursor().getCursor().getColumnName(i).substring(3)) + "' and Codigo_Articulo='" + sqlLiteral(dsArticulos.getCursor().getString("ACodigo")) + "'");
                    if (dsTarifasArticulos.getCursor().getCount() > 0) {
                        dsTarifasArticulos.getCursor().moveToFirst();
                        cv.put(tmpTariffSource.getCursor().getCursor().getColumnName(i), dsTarifasArticulos.getCursor().getDouble("Importe"));
                        cv.put(tmpTariffSource.getCursor().getCursor().getColumnName(i+1), dsTarifasArticulos.getCursor().getString("Impuesto"));
                    } else {
                        // Without a stored price, the price shows as 0 and the tax column is left
                        // unset. For example, an article priced only in tariff "01" gets TAR02 = 0
                        // and IMP02 empty.
                        cv.put(tmpTariffSource.getCursor().getCursor().getColumnName(i), 0F);
                    }
                }

                // Rows go in one by one, in article code order.
                tmpTariffSource.insert("TMP_TARIFAS2", cv);

                dsArticulos.getCursor().moveToNext();
            }
            // Reloads the cursor so the grid sees the rows just inserted.
            tmpTariffSource.refreshCursor();

            dsTarifasArticulos.closeDataConnection();
            dsTarifasArticulos.destroy();
            dsArticulos.closeDataConnection();
            dsArticulos.destroy();
        } catch (Exception ex) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, ex.getMessage(), ex.getStackTrace());
            return;
        }
    }

    @Override
    public Boolean canClose() {
        // Always returns false, so the framework does not close the page directly. Closing happens
        // in the dialog callback once the user answers.
        pQuestion pq = new pQuestion(cCommon.getLanguageString(R.string.Informacion), cCommon.getLanguageString(R.string.Desea_guardar_los_cambios_que_ha_realizado_en_las_tarifas_), context);
        pq.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.OK) {
                    // On OK, the page closes only if saving succeeded. After a failure it stays
                    // open with the edits still in place. Any other answer closes without saving.
                    if (TableToTarifas()) {
                        close();
                        if (onCloseActions != null)
                            onCloseActions.onClose();
                    }
                } else {
                    close();
                    if (onCloseActions != null)
                        onCloseActions.onClose();
                }
            }
        });
        pq.RunNoModal();
        return false;
    }

    @Override
    public void beforeClose() {
        // Invalidates the cached price and department holders, then releases the scanner. Setting
        // deviceScanner to null makes the matching code in close skip a second release.
        cPersistPrices.invalidate();
        cPersistDepartments.invalidate();
        if (deviceScanner != null) {
            deviceScanner.CloseAsync();
            deviceScanner.ClosePort();
            deviceScanner.DisposePort();
            deviceScanner = null;
        }
    }


    @Override
    public void close() {
        // Repeats the invalidation and scanner release, so both run even when beforeClose did not.
        // It then detaches the page views and drops the reference.
        super.close();
        cPersistPrices.invalidate();
        cPersistDepartments.invalidate();
        if (deviceScanner != null) {
            deviceScanner.CloseAsync();
            deviceScanner.ClosePort();
            deviceScanner.DisposePort();
            deviceScanner = null;
        }

        if (pageView != null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }

    }

    public void instantiatePage(LinearLayout lvp, int caption) {
        // The page body with id assistpagebody becomes viewRoot, and the localized caption becomes
        // the card caption.
        pageView = createPage(lvp, caption);
        viewRoot = (RelativeLayout) pageView.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(caption));
    }

    public void setOnCloseActions(OnCloseActions v) {
        this.onCloseActions = v;
    }

    /**
     * Doubles single quotes for SQL string literals, so "O'Neil" becomes "O''Neil". Null is
     * returned unchanged.
     */
    private static String sqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Notified after the page has closed from the canClose dialog, whether or not changes were
     * saved.
     */
    public interface OnCloseActions {
        void onClose();
    }

}
