/*
 * Builds a grid listing stock-controlled products whose units on hand are at or below their
 * minimum stock. createFields sets up the grid columns and then calls CreateCustomTable, which
 * drops and recreates the temporary table that the "main" data source reads from. When the view is
 * shown, viewInitialized displays a busy dialog, empties and freezes the grid, and about half a
 * second later calls FillCustomTable. FillCustomTable runs runFillStock on a background thread,
 * which fills the table and then posts back to the main thread to unfreeze the grid, requery the
 * table and dismiss the dialog. BUSY_LOCK guards the shared busyDialog field across these threads.
 */
package com.selvorix.pos.documents;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpEditGrid;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditGrid;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.HelpInfoSetter;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDocument;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.reports.aReportFramework;

public class aRaportMinimumStock  extends fpGenericData {
    /**
     * Static, so every instance shares one lock; it guards busyDialog between viewInitialized and
     * the main-thread callbacks posted by runFillStock.
     */
    public final static Object BUSY_LOCK = new Object();

    /**
     * Null means no indicator is showing: viewInitialized shows one only when this is null, and
     * both completion paths of runFillStock destroy it and reset it to null.
     */
    public inoutBusy busyDialog = null;

    public LinearLayout pageContainer;
    /**
     * Set in CreateCustomTable, which createFields calls, so it must run before viewInitialized or
     * runFillStock touch this field.
     */
    public fpGenericDataSource dataSource;

    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction dataAction) {
            // The switch has only a default branch, so every toolbar action is reported as handled
            // (true) with no further work.
            switch (dataAction.getToolBarAction()) {
                default:
                    break;
            }

            return true;
        }
    };

    public aRaportMinimumStock(Object reference, Context _context, cGenericActivity form) {
        super(null);

        context = _context;

        // Codigo matches the first column of TMP_BAJOMINIMOS and serves as the row key for the
        // grid.
        keyFields.add("Codigo");
        instantiatePage((LinearLayout)reference, R.string.Listado_Stock_Bajo_Minimos);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(form,R.string.Ayuda___Listado_Stock_Bajo_Minimos, R.string.HELPLISTADOSTOCKBAJOMINIMOS, "Ayuda___Listado_Stock_Bajo_Minimos");
        form.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoStocksMinimos));

        pageLayout = pEnum.PageLayout.Single_Actions;
        activityMenu = form.getActivityMenu();
        drawerMenu = form.getDrawerMenu();
        activityForm = form;
        form.SetTitle(getCardCaption());
        setOnDataActionAlternative(ActionExecuteListener);
    }

    public void Command_Generic(pEnum.PrintAction action) {
        // Looks up the Gr_Stocks grid in the "main" view and passes it to the shared print
        // routine, with date bounds parsed from two null arguments.
        fpEditGrid grid = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference()).getComponent();
        aReportFramework.doPrintCommand(action, grid, (cGenericActivity)activityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(null,null));
    }

    public void CreateCustomTable() {
        try {
            dataSource = getDataSourceById("main");
            // Dropping first means each creation starts from an empty table with exactly the
            // columns below; if any statement in this block throws, the remaining ones are skipped
            // and the error is shown.
            dataSource.setQuery("DROP TABLE [TMP_BAJOMINIMOS]");
            dataSource.executeSQL();

            // These columns match the keys that runFillStock puts into each ContentValues row and
            // the fields declared in createFields.
            dataSource.setQuery("CREATE TABLE [TMP_BAJOMINIMOS] (\n" +
                                    "  [Codigo] nvarchar(50)" +
                                    "\n, [Nombre] nvarchar(255)" +
                                    "\n, [Familia] nvarchar(255)" +
                                    "\n, [Unidades] numeric(18,2)" +
                                    "\n, [Coste] numeric(18,2)" +
                                    "\n, [Total] numeric(18,2)" +
                                    "\n, [Minimo] numeric(18,2)" +
                                    "\n);");
            dataSource.executeSQL();

            // Leaves the data source pointing at the temporary table, so later refreshCursor calls
            // read its rows.
            dataSource.setQuery("SELECT * FROM TMP_BAJOMINIMOS");
        }
        catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    public void FillCustomTable() {
        try {
            // Runs the product scan off the UI thread; this catch only covers starting the thread,
            // because errors inside runFillStock are reported from its own catch.
            Thread thread = new Thread(this::runFillStock);
            thread.start();
        }
        catch (Exception e) {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
        }
    }

    // Fills the temporary table with the stock-controlled products whose units are at or below their minimum
    private void runFillStock() {
        fpGenericDataSource q1 = null;
        fpGenericDataSource q2 = null;

        try {
            // Removes rows from any earlier fill before inserting new ones.
            dataSource.clearData("TMP_BAJOMINIMOS");

            q1 = new fpGenericDataSource(null);
            q1.setConnectionId("main");
            // Selects only products with ControlaStock 'S', Tipo '1' or '3', and an empty or null
            // PerteneceA, joined to their family for its name; rows are inserted in product-name
            // order.
            q1.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre");
            q1.activateDataConnection(false);

            q2 = new fpGenericDataSource(null);
            // Training users read stock from the "training" connection, while the product list in
            // q1 always comes from "main".
            if (!cCore.INSTANCE.getTrainingUsuario()) {
                q2.setConnectionId("main");
            } else {
                q2.setConnectionId("training");
            }
            q2.setQuery("select * from td_Stocks");
            q2.activateDataConnection(false);

            q1.getCursor().moveToFirst();
            while (!(q1.getCursor().getCursor().isAfterLast())) {
                ContentValues values = new ContentValues();

                values.put("Codigo", q1.getCursor().getString("A_Codigo"));
                values.put("Nombre", q1.getCursor().getString("A_Nombre"));
                values.put("Familia", q1.getCursor().getString("F_Nombre"));

                // Minimo is stored as read, but the threshold _stmin falls back to 0 when StMin is
                // null. For example, StMin 5 with 3 units gives 3 <= 5, so the row is listed; a
                // null StMin with 2 units gives 2 <= 0, so it is skipped.
                values.put("Minimo", q1.getCursor().getDouble("A_StMin"));

                double _stmin = 0;
                if (!(q1.getCursor().isNull("A_StMin")))
                    _stmin = q1.getCursor().getDouble("A_StMin");

                // Doubles single quotes in the code so it stays a valid SQL literal; a code O'K
                // becomes 'O''K'.
                q2.setQuery("select * from td_Stocks where Articulo = '" + String.valueOf(q1.getCursor().getString("A_Codigo")).replace("'", "''")+ "'");
                q2.refreshCursor();
                q2.getCursor().moveToFirst();

                if (q2.getCursor().getCount() > 0) {
                    // Only the first stock row is read, because the cursor sits on its first
                    // record; a null record counts as 0 units.
                    ContentValues row = pBasics.getRecord(q2.getCursor().getCursor());
                    if (row != null)
                        values.put("Unidades", row.getAsDouble("Unidades"));
                    else
                        values.put("Unidades",0.0f);

                    try {
                        // Cost comes from getProductPrice with the "PP" argument; if that call
                        // throws, cost is 0.
                        values.put("Coste", cDocument.getProductPrice("",q1.getCursor().getString("A_Codigo"),"PP"));
                    } catch (Exception e1) {
                        values.put("Coste",0.0f);
                    }

                    try {
                        // Total is units times cost, e.g. 4 × 2.50 = 10.00; if either value is
                        // missing, unboxing the null throws and Total becomes 0.
                        values.put("Total", values.getAsDouble("Unidades")*values.getAsDouble("Coste"));
                    } catch (Exception e1) {
                        values.put("Total",0.0f);
                    }

                    if (values.getAsDouble("Unidades") <= _stmin) {
                        dataSource.insert("TMP_BAJOMINIMOS", values);
                    }
                }
                else {
                    // With no stock row the product counts as 0 units, so it is listed whenever
                    // its minimum is 0 or more.
                    values.put("Unidades",0.0f);

                    try {
                        values.put("Coste", cDocument.getProductPrice("",q1.getCursor().getString("A_Codigo"),"PP"));
                    } catch (Exception e1) {
                        values.put("Coste",0.0f);
                    }

                    try {
                        values.put("Total", values.getAsDouble("Unidades")*values.getAsDouble("Coste"));
                    } catch (Exception e1) {
                        values.put("Total",0.0f);
                    }

                    if (values.getAsDouble("Unidades") <= _stmin) {
                        dataSource.insert("TMP_BAJOMINIMOS", values);
                    }
                }
                q1.getCursor().moveToNext();
            }

            // Both sources are closed and destroyed only after the loop finishes without an
            // exception.
            q2.closeDataConnection();
            q2.destroy();
            q2 = null;

            q1.closeDataConnection();
            q1.destroy();
            q1 = null;

            // The grid and dialog belong to the UI, so the refresh is posted to the main looper;
            // the grid is unfrozen before requerying so it takes in the new rows, then the dialog
            // is dismissed under the lock.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGridFrozen(false);
                    dataSource.setQuery("SELECT * FROM TMP_BAJOMINIMOS");
                    dataSource.refreshCursor();
                    synchronized (BUSY_LOCK) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog = null;
                    }
                }
            },100);
        } catch (Exception e) {
            // On failure the dialog is still dismissed and the grid unfrozen on the main thread,
            // so the screen does not stay blocked, and the message is shown there.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (BUSY_LOCK) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog = null;
                    }
                    setGridFrozen(false);
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, e.getMessage(), e.getStackTrace());
                }
            });
        }
    }

    public final void setGridFrozen(boolean frozen) {
        // Does nothing when the grid's gateway or its component is missing; only those two
        // references are null-checked.
        fpGatewayEditGrid g = (fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference();
        if (g != null) {
            fpEditGrid grid = (fpEditGrid)g.getComponent();
            if (grid != null) {
                grid.setFreezed(frozen);
            }
        }
    }

    @Override
    public void close() {
        // Lets the base class close first, then empties the page container and drops the reference
        // to it.
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    @Override
    public void createActions() {
    }
    @Override
    public void createDataConnection() {
        // The query text starts empty; CreateCustomTable sets it to select from the temporary
        // table.
        addQuery("main", "", "internal");
    }
    @Override
    public void createFields() {
        // Coste and Total are declared as fields, but only Codigo, Nombre, Familia, Minimo and
        // Unidades get grid editors below.
        addField("main", "Codigo", "DM_CODIGO_20", true, true);
        addField("main", "Nombre", "DM_NOMBRE_60", true, true);
        addField("main", "Familia", "DM_NOMBRE_40", false, true);
        addField("main", "Unidades", "DM_NUMERIC_3DEC", false, true);
        addField("main", "Coste", "DM_MONEY", false, true);
        addField("main", "Total", "DM_MONEY", false, true);
        addField("main", "Minimo", "DM_NUMERIC_3DEC", false, true);
        addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Stocks", null, 10, 70, -1, -1, null, getDataSourceById("main"), true,"",0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 225, 0, cCommon.getLanguageString("Nombre"), getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60",true,0);
        // The family column is hidden when the device is in portrait orientation.
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 100, 0, cCommon.getLanguageString("Familia"), getDataSourceById("main").fieldCollectionFindByName("Familia"), "DM_NOMBRE_40",true,0).setGridColumnPortraitHide(true);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Minimo", getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 90, 0, cCommon.getLanguageString("Mínimo"), getDataSourceById("main").fieldCollectionFindByName("Minimo"), "DM_NUMERIC_3DEC",true,0);
        addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 90, 0, cCommon.getLanguageString("Unidades"), getDataSourceById("main").fieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC",true,0);
        // The table is created last, after the "main" fields and editors are registered, and this
        // call also assigns dataSource.
        CreateCustomTable();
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
    }

    @Override
    public void manuallyDestroyComponents() {
    }

    public void instantiatePage(LinearLayout reference, int _inttitle) {
        pageContainer = createPage(reference, _inttitle);
        // Later layout is placed inside the page's assistpagebody container.
        viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
        setCardCaption(cCommon.getLanguageString(_inttitle));
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // After the base refresh, DoNow is called on the grid gateway when the grid editor and its
        // gateway both exist.
        if (getDataViewById("main").EditorCollectionFindByName("Gr_Stocks")!=null) {
            fpGatewayEditGrid gw=(fpGatewayEditGrid) getDataViewById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference();
            if (gw!=null)
                gw.DoNow();
        }
    }

    @Override
    public void viewInitialized() {
        super.viewInitialized();
        ((cGenericActivity)activityForm).autoCreateActionBarElements(getDataToolBarsForView(currentId));

        // Start filling the table shortly after the view is shown, while a busy indicator is displayed
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The thread only posts back to the main looper with a 500 ms delay, so
                // FillCustomTable runs on the main thread after the dialog below is shown and the
                // grid is cleared.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FillCustomTable();
                    }
                },500);
            }
        });
        thread.start();

        // Shows the busy dialog only if none is already showing, so a repeated call does not stack
        // dialogs.
        synchronized (BUSY_LOCK) {
            if (busyDialog == null) {
                busyDialog = inoutBusy.show(context, true);
            }
        }
        // The grid is unfrozen so the emptied table is displayed, then frozen again until
        // runFillStock's callback unfreezes it.
        setGridFrozen(false);
        dataSource.clearData("TMP_BAJOMINIMOS");
        dataSource.refreshCursor();
        setGridFrozen(true);
    }
}
