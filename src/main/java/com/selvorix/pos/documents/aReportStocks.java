/*
 * Builds a current-stock report page around a grid bound to the TMP_STOCKS table. That table is
 * dropped and recreated while the fields are created, then filled in the background with one row
 * per stock-controlled product, holding its units, unit cost and their product. After the view is
 * initialized, a worker thread schedules the fill on the main looper, which starts a second
 * worker, while a busy dialog shows and the grid is frozen. The fill posts back to the main looper
 * to unfreeze the grid, reload TMP_STOCKS and close the dialog, or to close it and show the error.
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
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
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

public class aReportStocks extends fpGenericData {

    /**
     * Static, so every instance shares it; it guards the check, creation and destruction of
     * busyDialog.
     */
    public static final Object lock = new Object();
    /**
     * Page built by createPage in instantiatePage; close empties it and drops the reference.
     */
    public LinearLayout pageContainer;

    /**
     * The 'main' data source, assigned in CreateCustomTable; the clear in viewInitialized, the
     * background inserts and the final reload all go through it, so it must be set before
     * viewInitialized runs.
     */
    public fpGenericDataSource tmpDataSource;

    /**
     * Returns true for every action, Custom or any other; the constructor installs it as the
     * alternative data-action handler.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction (fpAction action) {
            switch (action.getToolBarAction()) {
                case Custom: {
                    return true;
                }
                default: {
                    return true;
                }
            }
        }
    };

    public aReportStocks(Object layout, Context context, cGenericActivity activityForm) {
        super(null);

        this.context = context;

        // Codigo is the key field of the report rows.
        keyFields.add("Codigo");

        // instantiatePage sets the card caption that SetTitle reads below, so it has to run first.
        instantiatePage((LinearLayout) layout, R.string.Listado_Stock_Actual);

        gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        HelpInfoSetter.setHelpInfo(activityForm,
                R.string.Ayuda___Listado_Stock_Actual,
                R.string.HELPLISTADOSTOCKACTUAL,
                "Ayuda___Listado_Stock_Actual");
        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.ListadoInventario));

        pageLayout = pEnum.PageLayout.Single_Actions;

        activityMenu = activityForm.getActivityMenu();
        drawerMenu = activityForm.getDrawerMenu();

        this.activityForm = activityForm;
        activityForm.SetTitle(this.getCardCaption());
        this.setOnDataActionAlternative(this.ActionExecuteListener);
    }

    public void close() {
        // The base close runs first; the null check makes a second call skip the view cleanup.
        super.close();
        if (pageContainer != null) {
            pageContainer.removeAllViews();
            pageContainer.removeAllViewsInLayout();
            pageContainer = null;
        }
    }

    public void instantiatePage(LinearLayout layout, int titleRes) {
        // viewRoot is the assistpagebody view inside the page that createPage builds in the given
        // layout.
        pageContainer=createPage(layout,titleRes);
        viewRoot = (RelativeLayout)pageContainer.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(titleRes));
    }
    public void viewInitialized () {
        super.viewInitialized();
        ((cGenericActivity)this.activityForm).autoCreateActionBarElements(this.getDataToolBarsForView(this.currentId));

        // The fill is started indirectly: this thread only posts FillCustomTable to the main
        // looper 500 ms later, so when this method runs on the main thread the clearing below
        // finishes before any row is inserted.
        new Thread(this::scheduleFillTable).start();
        synchronized (lock) {
            // Opens a busy dialog only if none is showing; fillStockRows destroys it and resets it
            // to null on success and on failure.
            if (busyDialog == null)
                busyDialog = inoutBusy.show(context,true);
        }

        // Empty the temporary table while the grid is unfrozen, then freeze it until the fill completes
        this.setGridFrozen(false);
        tmpDataSource.clearData("TMP_STOCKS");
        tmpDataSource.refreshCursor();
        this.setGridFrozen(true);
    }
    /**
     * This page creates no filter, tool or footer bar.
     */
    public void createFilterBar() {

    }
    public void createToolBar() {

    }
    public void createFooterBar() {

    }

    public void createDataConnection() {
        // Registers the 'main' query with an empty statement on the internal connection;
        // CreateCustomTable later points it at TMP_STOCKS.
        this.addQuery("main", "", "internal");
    }

    /**
     * Busy dialog shown while the table fills; only created or destroyed under lock.
     */
    public inoutBusy busyDialog=null;
    public void createFields() {
        this.addField("main", "Codigo", "DM_CODIGO_20", true, true);
        this.addField("main", "Nombre", "DM_NOMBRE_60", true, true);
        this.addField("main", "Familia", "DM_NOMBRE_40", false, true);
        this.addField("main", "Unidades", "DM_NUMERIC_3DEC", false, true);
        this.addField("main", "Coste", "DM_MONEY", false, true);
        this.addField("main", "Total", "DM_MONEY", false, true);

        // The grid is bound to the whole 'main' source; each column editor below is a child of
        // Gr_Stocks, bound to one field with its own width and a translated caption.
        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Stocks", null, 10, 70, -1, -1, null, this.getDataSourceById("main"), true, "", 0);

        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 170, 70, 0, cCommon.getLanguageString("Código"), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", true, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 225, 0, cCommon.getLanguageString("Nombre"), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", true, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Familia", this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 100, 0, cCommon.getLanguageString("Familia"), this.getDataSourceById("main").fieldCollectionFindByName("Familia"), "DM_NOMBRE_40", true, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Unidades", this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 90, 0, cCommon.getLanguageString("Unidades"), this.getDataSourceById("main").fieldCollectionFindByName("Unidades"), "DM_NUMERIC_3DEC", true, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Coste", this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 90, 0, cCommon.getLanguageString("Coste Unit."), this.getDataSourceById("main").fieldCollectionFindByName("Coste"), "DM_MONEY", true, 0);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Total", this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks"), 50, 210, 90, 0, cCommon.getLanguageString("Total"), this.getDataSourceById("main").fieldCollectionFindByName("Total"), "DM_MONEY", true, 0);

        // The Total column shows a footer sum labelled 'Total: '; rows with totals 10 and 5.5 give
        // 15.5.
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Total").setColumnOperationKind(pEnum.ColumnOperationKindEnum.Sum);
        this.getDataViewById("main").EditorCollectionFindByName("Ed_Total").setColumnOperationLiteral(cCommon.getLanguageString("Total: "));

        // Takes the 'main' source into tmpDataSource and rebuilds TMP_STOCKS.
        this.CreateCustomTable();
    }

    /**
     * Freezes or unfreezes the grid; does nothing while the grid has no component reference or
     * component.
     */
    private void setGridFrozen(boolean freezed) {
        fpGatewayEditBaseControl helper = (fpGatewayEditGrid) this.getDataViewById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference();
        if (helper != null) {
            fpEditGrid grid = (fpEditGrid) helper.getComponent();
            if (grid!=null) grid.setFreezed(freezed);
        }
    }

    // Runs on a worker thread: fills TMP_STOCKS with one row per stock-controlled product
    private void fillStockRows() {
        try {
            // Product query: stock-controlled articles of type 1 or 3 with an empty or null
            // PerteneceA, each joined to its family and ordered by name, with columns aliased
            // under A_ and F_ prefixes.
            fpGenericDataSource articulos = new fpGenericDataSource(null);
            articulos.setConnectionId("main");
            articulos.setQuery("select A.Codigo \"A_Codigo\", A.Nombre \"A_Nombre\", A.Familia \"A_Familia\", A.StMin \"A_StMin\", F.Codigo \"F_Codigo\", F.Nombre \"F_Nombre\" from tm_Articulos A, tm_familias F where F.Codigo = A.Familia and A.ControlaStock = 'S' and (A.Tipo='1' or A.Tipo='3') and (A.PerteneceA is null or A.PerteneceA = '') order by A.Nombre");
            articulos.activateDataConnection(false);

            fpGenericDataSource stocks = new fpGenericDataSource(null);
            // Stock rows come from the training connection when the current user is in training
            // mode, otherwise from main.
            if (!cCore.INSTANCE.getTrainingUsuario())
                stocks.setConnectionId("main");
            else
                stocks.setConnectionId("training");
            // This query only opens the connection; the loop replaces its statement for each
            // product.
            stocks.setQuery("select * from td_Stocks");
            stocks.activateDataConnection(false);

            articulos.getCursor().moveToFirst();
            // Walks the product cursor until it is past the last row; an empty product result
            // inserts nothing.
            while (!articulos.getCursor().getCursor().isAfterLast()) {
                ContentValues fila = new ContentValues();
                fila.put("Codigo", articulos.getCursor().getString("A_Codigo"));
                fila.put("Nombre", articulos.getCursor().getString("A_Nombre"));
                // Familia holds the family name from tm_familias, not its code.
                fila.put("Familia", articulos.getCursor().getString("F_Nombre"));
                // The product code is embedded in the SQL with each single quote doubled, so a
                // code O'1 becomes 'O''1'.
                stocks.setQuery("select * from td_Stocks where Articulo = '" + String.valueOf(articulos.getCursor().getString("A_Codigo")).replace("'", "''") + "'");
                stocks.refreshCursor();
                stocks.getCursor().moveToFirst();
                // Units are read from the first td_Stocks row of the product; the cost is looked
                // up whatever the units are.
                if (stocks.getCursor().getCount() > 0) {
                    ContentValues valores = pBasics.getRecord(stocks.getCursor().getCursor());
                    if (valores != null) {
                        fila.put("Unidades", valores.getAsDouble("Unidades"));
                    } else {
                        fila.put("Unidades", 0.0f);
                    }
                    try {
                        // Here a price lookup failure gives a cost of 0, as in the no-stock branch
                        // below.
                        fila.put("Coste", cDocument.getProductPrice("", articulos.getCursor().getString("A_Codigo"), "PP"));
                    } catch (Exception e) {
                        fila.put("Coste", 0.0f);
                    }
                    // getAsDouble gives null for a missing or non-numeric value, and unboxing that
                    // null throws, so Total falls back to 0; 4 units at a cost of 2.5 give 10.
                    try {
                        fila.put("Total", fila.getAsDouble("Unidades") * fila.getAsDouble("Coste"));
                    } catch (Exception e) {
                        fila.put("Total", 0.0f);
                    }
                    tmpDataSource.insert("TMP_STOCKS", fila);
                } else {
                    pBasics.getRecord(stocks.getCursor().getCursor());
                    // A product with no stock row still gets a row, with 0 units and 0 total but
                    // its looked-up cost.
                    fila.put("Unidades", 0.0f);
                    try {
                        fila.put("Coste", cDocument.getProductPrice("", articulos.getCursor().getString("A_Codigo"), "PP"));
                    } catch (Exception e) {
                        fila.put("Coste", 0.0f);
                    }
                    fila.put("Total", 0.0f);
                    tmpDataSource.insert("TMP_STOCKS", fila);
                }
                articulos.getCursor().moveToNext();
            }
            // Both helper sources are closed and destroyed before the UI is touched.
            stocks.closeDataConnection();
            stocks.destroy();

            articulos.closeDataConnection();
            articulos.destroy();

            // After a 100 ms delay on the main looper, this unfreezes the grid, reloads TMP_STOCKS
            // into it and closes the busy dialog.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setGridFrozen(false);
                    tmpDataSource.setQuery("SELECT * FROM TMP_STOCKS");
                    tmpDataSource.refreshCursor();
                    synchronized (lock) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog = null;
                    }
                }
            }, 100);
        } catch (Exception e) {
            // On any failure the busy dialog is closed and the grid unfrozen right away, and the
            // exception's message and stack trace are shown.
            final Handler handler = new Handler(Looper.getMainLooper());
            final Exception fe = e;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        inoutBusy.destroy(busyDialog);
                        busyDialog = null;
                    }
                    setGridFrozen(false);
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Error, fe.getMessage(),fe.getStackTrace());
                }
            });
        }
    }

    public void Command_Generic(pEnum.PrintAction printAction) {
        // Passes the Gr_Stocks grid component, the activity, a translated title and the dates from
        // getParsedDates(null, null) to aReportFramework.doPrintCommand.
        fpEditGrid g = (fpEditGrid)((fpGatewayEditGrid)getDataViewById("main").EditorCollectionFindByName("Gr_Stocks").getComponentReference()).getComponent();
        aReportFramework.doPrintCommand(printAction, g, (cGenericActivity) activityForm, cCommon.getLanguageString(R.string.Ventas_por_tramo_horario), aReportFramework.getParsedDates(null,null));
    }

    public void CreateCustomTable() {
        // Drops TMP_STOCKS and then recreates it with six columns matching the fields, then points
        // the source at it; any exception is shown as an error message.
        try {
            tmpDataSource = this.getDataSourceById("main");
            String command;
            command = "DROP TABLE [TMP_STOCKS]";
            tmpDataSource.setQuery(command);
            tmpDataSource.executeSQL();

            command = "CREATE TABLE [TMP_STOCKS] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(255)\n" +
                    ", [Familia] nvarchar(255)\n" +
                    ", [Unidades] numeric(18,2)\n" +
                    ", [Coste] numeric(18,2)\n" +
                    ", [Total] numeric(18,2)\n" +
                    ");";
            tmpDataSource.setQuery(command);
            tmpDataSource.executeSQL();

            tmpDataSource.setQuery("SELECT * FROM TMP_STOCKS");
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    public void createActions() {}

    /**
     * The catch only covers starting the thread; fillStockRows reports failures inside the fill
     * itself.
     */
    public void FillCustomTable() {
        try {
            new Thread(this::fillStockRows).start();
        } catch (Exception e) {
            cCommon.ShowAbstractMessage(this.context, pEnum.MessageKind.Error, e.getMessage(),e.getStackTrace());
        }
    }

    public void manuallyCreateComponents() {}
    public void manuallyDestroyComponents() {}

    /**
     * Runs on the worker started in viewInitialized and only posts FillCustomTable to the main
     * looper after 500 ms.
     */
    private void scheduleFillTable() {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                FillCustomTable();
            }
        }, 500);
    }
}
