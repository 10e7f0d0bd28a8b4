/*
 * Builds a grid page listing out-of-stock products for the selected company and store. The grid is
 * backed by a local TMP_OUTOFSTOCK table that is rebuilt from the cloud rather than edited in
 * place. FillCustomTable syncs, fetches the cloud record, clears the table and reinserts one row
 * per product, turning scope lists into S/N flags and RFC 3339 dates into display text. The Insert
 * and Edit actions open aOutOfStockCard, a detail card sharing the page's data sources; an insert
 * goes to the cloud through OutOfStockCardBeforePost and refills the page on success. A local
 * delete triggers a cloud delete and a refill.
 */
package com.selvorix.pos.assist;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCursor;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.persistence.DomainFactory;
import com.selvorix.base.persistence.LookupConfigurer;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpCommonDomains;
import com.selvorix.base.persistence.fpDataDomain;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.cRestfulPostOutOfStockDeleteProduct;
import com.selvorix.cloud.commons.structs.cStoreActivities;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

public class aOutOfStock extends fpGenericData {
    /**
     * Shared static monitor, also returned by getLock; FillCustomTable takes it both when creating
     * the busy dialog and when destroying it from the main-looper callback.
     */
    public static final Object lock = new Object();
    /**
     * FillCustomTable shows a new dialog only while this field is null.
     */
    public inoutBusy busyDialog = null;

    public LinearLayout pageView;

    /**
     * Assigned in CreateCustomTable; the fill callbacks write into it, so it must be set before
     * the first FillCustomTable call.
     */
    public fpGenericDataSource mainDataSource;


    public interface ICustomerCreatedCallback {
        void onCreated(ContentValues contentValues);
    }

    public ICustomerCreatedCallback customerCreatedCallback;
    public void setCustomerCreatedCallback(ICustomerCreatedCallback customerCreatedCallback) {
        this.customerCreatedCallback = customerCreatedCallback;
    }

    /**
     * Registered on the main data source in createDataConnection. After a row is deleted locally,
     * it asks the cloud to delete the same product code for the selected company and store.
     */
    public fpGenericDataSource.OnAfterDelete onAfterDeleteListener = new fpGenericDataSource.OnAfterDelete() {
        @Override
        public void onAfterDelete(pCursor pCursor, ContentValues contentValues) {
            // contentValues must carry Codigo, because the cloud delete is keyed only by this
            // code.
            cRestfulBase restful = new cRestfulPostOutOfStockDeleteProduct(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), contentValues.getAsString("Codigo"));
            restful.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String s) {}

                @Override
                public void onFinished(Object o, cRestfulBase.RequestResultStatus requestResultStatus, Object o1) {
                    // Both branches refill the table from the cloud, so the grid shows the
                    // server's list whether or not the delete went through; only the message
                    // differs.
                    if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                        // The message and the refill are posted to the main looper, where the
                        // other grid and UI updates in this file also run.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(aOutOfStock.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.oos_product_removed_success), pEnum.MessageKind.Information);
                                FillCustomTable();
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(aOutOfStock.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                        cCommon.getLanguageString(R.string.oos_product_removed_failure), pEnum.MessageKind.Alert);
                                FillCustomTable();
                            }
                        });
                    }
                }
            });
            restful.run();
        }
    };

    //CONSTRUCTOR
    public aOutOfStock(Object oParent, Context oContext, cGenericActivity activityForm){
        // The base is built with a null argument; the context, key field and page are then set on
        // this instance.
        super(null);

        this.context = oContext;

        // Codigo identifies rows; the Edit caption and the cloud delete both read it.
        this.keyFields.add("Codigo");


        // Creates the page view and viewRoot before anything below uses the page; the caption
        // resource also becomes the card caption that is read for the title further down.
        this.instantiatePage((LinearLayout)oParent, R.string.list_out_out_stock_products);

        //Aquí creamos lo obligatorio
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

        // Registers this page's help caption and help text with the host activity.
        HelpInfoSetter.setHelpInfo(activityForm,
                R.string.Ayuda___oos_products,
                R.string.HELPOOSPRODUCTS,
                "Ayuda___oos_products");

        activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Customers));

        this.pageLayout = pEnum.PageLayout.Single_Actions;

        // The menus come from the host activity, which later receives the title and the action-bar
        // elements.
        this.activityMenu = activityForm.getActivityMenu();
        this.drawerMenu = activityForm.getDrawerMenu();
        this.activityForm = activityForm;

        // getCardCaption returns the caption set by instantiatePage, so this call must stay after
        // it.
        activityForm.SetTitle(this.getCardCaption());

        // Routes toolbar actions to ActionExecuteListener, which opens the detail card for Insert
        // and Edit.
        this.setOnDataActionAlternative(ActionExecuteListener);
    }

    /**
     * Recreates TMP_OUTOFSTOCK and points the data source's query at it; the method is static, so
     * it needs only the data source and a context for error messages. Every column is nvarchar, so
     * flags and dates are stored as the text produced by the get* helpers. Any exception skips the
     * remaining steps and is reported through ShowAbstractMessage. If that report throws, the
     * second exception is reported the same way, and an exception from the second report
     * propagates.
     */
    public static void CreateCustomTableInternal(fpGenericDataSource dataSource, Context oContext) {
        //Definimos la query base sobre la que trabajará nuestra card
        //nunca se recomienda un SELECT * cuando se va a hacer update/inserts/delete, pero en este caso lo hacemos porque es tabla temporal
        try {

            // Dropping first means the table starts empty, with exactly the columns below, on
            // every call.
            dataSource.setQuery("DROP TABLE [" + "TMP_OUTOFSTOCK" + "]");
            dataSource.executeSQL();

            String sSQL = "CREATE TABLE [" + "TMP_OUTOFSTOCK" + "] (\n" +
                    "  [Codigo] nvarchar(50)\n" +
                    ", [Nombre] nvarchar(80)\n" +
                    ", [ScopePos] nvarchar(1)\n" +
                    ", [ScopeKiosk] nvarchar(1)\n" +
                    ", [ScopeOrder] nvarchar(1)\n" +
                    ", [InDate] nvarchar(50)\n" +
                    ", [OutDate] nvarchar(50)\n" +
                    ");";

            dataSource.setQuery(sSQL);
            dataSource.executeSQL();

            // The select becomes the source's query only after the DDL statements; FillCustomTable
            // calls refreshCursor once it has inserted rows.
            dataSource.setQuery("SELECT * FROM TMP_OUTOFSTOCK");

        }catch(Exception err){
            try {
                cCommon.ShowAbstractMessage(oContext, pEnum.MessageKind.Error, err.getMessage(), err.getStackTrace());
            }catch(Exception eFail){
                cCommon.ShowAbstractMessage(oContext, pEnum.MessageKind.Error, eFail.getMessage(), eFail.getStackTrace());
            }
        }
    }

    /**
     * Must run after the main data source exists, because it caches that source in mainDataSource
     * for the fill callbacks.
     */
    public void CreateCustomTable() {
        mainDataSource = getDataSourceById("main");

        CreateCustomTableInternal(mainDataSource, this.context);
    }

    /**
     * Reloads the grid in three main-looper hops: it starts a sync for the POS scope, then fetches
     * the out-of-stock record from the cloud, then rebuilds the table from the record's details
     * and refreshes the cursor. The busy dialog shown at the start is destroyed only in the last
     * hop, so it stays up across both network calls.
     */
    public void FillCustomTable() {

        synchronized(aOutOfStock.getLock()) {
            if (busyDialog == null) {
                busyDialog = inoutBusy.show(context, true);
            }
        }

        //De entrada limpiamos la última petición de sincronización:
        cPersistOutOfStock.clearLastSyncDate();

        // The sync callback's result flag and barcode list are not read; the record fetch below
        // starts on every callback.
        cPersistOutOfStock.IOutOfStockCallback outOfStockCallback = new cPersistOutOfStock.IOutOfStockCallback() {
            @Override
            public void result(boolean result, ArrayList<String> listBarcode) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        cPersistOutOfStock.IOutOfStockRecordCallback outOfStockRecordCallback = new cPersistOutOfStock.IOutOfStockRecordCallback() {
                            @Override
                            public void result(boolean result, cOutOfStock oosRecord) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The table is cleared before the record is checked, so a
                                        // null record or a false result leaves the grid empty
                                        // rather than showing stale rows.
                                        mainDataSource.clear("TMP_OUTOFSTOCK");

                                        if (oosRecord != null) {
                                            oosRecord.getFilteredOutOfStockProducts(cOutOfStock.cOutOfStockScope.SCOPE_POS);
                                            if (result) {
                                                if (oosRecord.details != null) {
                                                    // One row per product. The name is looked up locally
                                                    // by code, and a scope list such as [POS, ORD]
                                                    // becomes ScopePos S, ScopeKiosk N, ScopeOrder S.
                                                    for (cOutOfStock.cOutOfStockProduct outOfStockProduct : oosRecord.details) {
                                                        ContentValues transaction = new ContentValues();

                                                        transaction.put("Codigo",outOfStockProduct.codeDetail);
                                                        transaction.put("Nombre", getProductName(outOfStockProduct.codeDetail));
                                                        transaction.put("ScopePos", getScopePos(outOfStockProduct.scopes));
                                                        transaction.put("ScopeKiosk", getScopeKiosk(outOfStockProduct.scopes));
                                                        transaction.put("ScopeOrder", getScopeOrder(outOfStockProduct.scopes));
                                                        transaction.put("InDate", getInDate(outOfStockProduct.inDate));
                                                        transaction.put("OutDate", getOutDate(outOfStockProduct.outDate));

                                                        mainDataSource.insert("TMP_OUTOFSTOCK", transaction);

                                                    }
                                                }
                                            }
                                        }

                                        // Refreshes once after all inserts, so the grid is redrawn
                                        // once with the complete list.
                                        mainDataSource.refreshCursor();

                                        synchronized(aOutOfStock.getLock()) {
                                            // Destroyed under the same lock that guards its
                                            // creation in FillCustomTable.
                                            inoutBusy.destroy(busyDialog);
                                        }
                                    }
                                });
                            }
                        };

                        //Inicia el proceso de carga del record desde cloud:
                        cPersistOutOfStock.doGetOOSProductsRecordFromCloud(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), outOfStockRecordCallback);
                    }
                });
            }
        };

        //Llamada al proceso general de sincronización de OOS Products:
        cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), cOutOfStock.cOutOfStockScope.SCOPE_POS, true, outOfStockCallback);

    }

    public static Object getLock() {
        return lock;
    }

    @Override
    public void close(){
        super.close();
        // Both view-removal calls run and then pageView is nulled; the null check makes a second
        // close do nothing here.
        if (pageView!=null) {
            pageView.removeAllViews();
            pageView.removeAllViewsInLayout();
            pageView = null;
        }
    }

    @Override
    public void createActions() {
        this.createDefaultActions("main", "main");
    }

    @Override
    public void createFields() {
        // Field names must match the TMP_OUTOFSTOCK columns, since the fill inserts rows by these
        // names and the cards read them back from the cursor.
        this.addField("main", "Codigo", "DM_CODIGO_20", Boolean.TRUE, Boolean.FALSE, Boolean.TRUE).setFieldDomainNext("NEXT_CLIENTE");
        this.addField("main", "Nombre", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);
        this.addField("main", "ScopePos", "DM_OSS_YESNO", Boolean.FALSE, Boolean.FALSE, "S");
        this.addField("main", "ScopeKiosk", "DM_OSS_YESNO", Boolean.FALSE, Boolean.FALSE, "S");
        this.addField("main", "ScopeOrder", "DM_OSS_YESNO", Boolean.FALSE, Boolean.FALSE, "S");
        this.addField("main", "InDate", "DM_NOMBRE_60", Boolean.FALSE, Boolean.FALSE);
        this.addField("main", "OutDate", "DM_NOMBRE_60", Boolean.TRUE, Boolean.FALSE);

        //======================================================
        //                             Grid
        //======================================================

        this.addEditor("main", pEnum.EditorKindEnum.Grid, "Gr_Clientes", null, 50, 90, -1, -1, "", this.getDataSourceById("main"), true, "", 0).setGridShowEmptyBody("EMPTY_VIEW_CUSTOMERS_GRID_BODY");

        //======================================================
        //                         Campos
        //======================================================
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Codigo", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 170, 70, cCommon.getLanguageString(R.string.Codigo), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_CODIGO_20", 0).setEditorBold(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_Nombre", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 325, cCommon.getLanguageString(R.string.Nombre), this.getDataSourceById("main").fieldCollectionFindByName("Nombre"), "DM_NOMBRE_60", 0).setEditorBold(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ScopePos", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("oos_pos"), this.getDataSourceById("main").fieldCollectionFindByName("ScopePos"), "DM_OSS_YESNO", 0).setEditorCentered(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ScopeKiosk", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("oos_ksk"), this.getDataSourceById("main").fieldCollectionFindByName("ScopeKiosk"), "DM_OSS_YESNO", 0).setEditorCentered(true);
        this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_ScopeOrder", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 80, cCommon.getLanguageString("oos_ord"), this.getDataSourceById("main").fieldCollectionFindByName("ScopeOrder"), "DM_OSS_YESNO", 0).setEditorCentered(true);
        // On full-size screens both date columns stay in the grid's normal layout; otherwise
        // setGridColumnRow(2) moves them to a second row.
        if (pBasics.IsFullSize()) {
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_InDate", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.oos_in_date_title), this.getDataSourceById("main").fieldCollectionFindByName("InDate"), "DM_NOMBRE_60", 0);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_OutDate", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.oos_auto_remove_title), this.getDataSourceById("main").fieldCollectionFindByName("OutDate"), "DM_NOMBRE_60", 0);
        } else {
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_InDate", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.oos_in_date_title), this.getDataSourceById("main").fieldCollectionFindByName("InDate"), "DM_NOMBRE_60", 0).setGridColumnRow(2);
            this.addEditor("main", pEnum.EditorKindEnum.Edit, "Ed_OutDate", this.getDataViewById("main").EditorCollectionFindByName("Gr_Clientes"), 50, 210, 120, cCommon.getLanguageString(R.string.oos_auto_remove_title), this.getDataSourceById("main").fieldCollectionFindByName("OutDate"), "DM_NOMBRE_60", 0).setGridColumnRow(2);
        }

        // The table is rebuilt as the last field step, so every opening of this page starts from
        // an empty TMP_OUTOFSTOCK until FillCustomTable runs.
        CreateCustomTable();
    }

    @Override
    public void createToolBar() {
        this.createDefaultToolBar("main", "main", "main", 0);
    }

    @Override
    public void createDataConnection() {
        // The main query is left empty here; CreateCustomTableInternal sets the real SELECT once
        // the table exists.
        this.addQuery("main", "", "internal");
        // Attaches the cloud delete to local deletes on this source. The detail card receives
        // these same data sources, so a delete made in the card triggers it too.
        this.getDataSourceById("main").addOnAfterDelete(onAfterDeleteListener);
    }

    /**
     * The name comes from the local article lookup by code; the rows take only the code, scopes
     * and dates from the cloud record.
     */
    public String getProductName(String sCodeArticle) {
        return cTicket.GetNombreArticulo(sCodeArticle);
    }

    /**
     * Each scope helper returns S when its code is in the list and N for a null, empty or
     * non-matching list. The codes are POS, KSK and ORD, which is the reverse of
     * aOutOfStockCard.buildScopeList.
     */
    public String getScopePos(ArrayList<String> scopes) {
        if (scopes == null) return "N";
        if (scopes.isEmpty() ) return "N";
        if (scopes.contains("POS")) return "S";
        return "N";
    }

    public String getScopeKiosk(ArrayList<String> scopes) {
        if (scopes == null) return "N";
        if (scopes.isEmpty() ) return "N";
        if (scopes.contains("KSK")) return "S";
        return "N";
    }

    public String getScopeOrder(ArrayList<String> scopes) {
        if (scopes == null) return "N";
        if (scopes.isEmpty() ) return "N";
        if (scopes.contains("ORD")) return "S";
        return "N";
    }

    /**
     * Null or empty input gives an empty string; otherwise the RFC 3339 text is parsed and
     * reformatted with pBasics.getStringFromDateTime.
     */
    public String getInDate(String oosRecordInDate) {
        if (!pBasics.isNotNullAndEmpty(oosRecordInDate)) return "";
        return pBasics.getStringFromDateTime(pBasics.getDateFromRFC3339(oosRecordInDate));
    }

    /**
     * A null or empty out date stores the localized oos_remove_manually text in the column instead
     * of a date.
     */
    public String getOutDate(String oosRecordOutDate) {
        if (!pBasics.isNotNullAndEmpty(oosRecordOutDate)) return psCommon.INSTANCE.getMasterLanguageString("oos_remove_manually");
        return pBasics.getStringFromDateTime(pBasics.getDateFromRFC3339(oosRecordOutDate));
    }

    /**
     * Returns true for the actions it consumes. Edit and Insert open the detail card; Custom and
     * Delete are consumed without doing anything here; any other action returns false.
     */
    public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
        @Override
        public boolean executeAction(fpAction oAction) {
            boolean bHandled = false;

            fpGenericData win = null;

            switch (oAction.getToolBarAction()) {
                case Edit:
                    win = new aOutOfStockCard(getWindowParent(), aOutOfStock.this.context);
                    win.setCardPreCaption(cCommon.getLanguageString(R.string.oss_remove_product).toUpperCase());
                    // The caption is built from the current cursor row, so a row must be selected;
                    // Codigo 123 with Nombre Cola gives "123 - Cola".
                    win.setCardCaption(aOutOfStock.this.getDataSourceById("main").getCursor().getString("Codigo") + " - " + aOutOfStock.this.getDataSourceById("main").getCursor().getString("Nombre"));
                    // For this non-Insert kind the card makes the product and scope editors
                    // read-only, and canEditRecord is false, while deleting stays allowed.
                    win.setCardKind(pEnum.CardKind.Edit);
                    win.setCardParent(getWindowParent());
                    // The card gets this page's data sources, so it works on the same current
                    // TMP_OUTOFSTOCK row and fires this page's delete listener.
                    win.setDataSources(getDataSources());
                    ((aOutOfStockCard) win).canDeleteRecord = true;
                    ((aOutOfStockCard) win).canEditRecord = false;
                    win.createLayout("main");
                    bHandled = true;
                    break;
                case Insert:
                    win = new aOutOfStockCard(getWindowParent(), aOutOfStock.this.context);
                    win.setCardCaption(cCommon.getLanguageString(R.string.oss_add_custom_product));
                    win.setCardKind(pEnum.CardKind.Insert);
                    win.setCardParent(getWindowParent());
                    win.setDataSources(getDataSources());
                    ((aOutOfStockCard) win).canDeleteRecord = true;
                    ((aOutOfStockCard) win).setOutOfStockCreatedCallback(new aOutOfStockCard.IOutOfStockCreatedCallback() {
                        @Override
                        public void onCreated(ContentValues contentValues) {
                            // After the cloud insert succeeds, the card's created callback posts a
                            // full refill, so the new product appears as the cloud lists it.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    FillCustomTable();
                                }
                            });
                        }
                    });
                    win.createLayout("main");
                    bHandled = true;
                    break;
                case Custom:
                case Delete:
                    bHandled = true;
                    break;
            }

            return bHandled;
        }
    };

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createFooterBar() {
    }
    @Override
    public void viewInitialized(){
        super.viewInitialized();
        ((cGenericActivity)this.activityForm).autoCreateActionBarElements(getDataToolBarsForView(this.currentId));
        // The first fill is posted rather than called directly, so it starts after the current
        // main-thread work, including this view setup, has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                FillCustomTable();
            }
        });
    }

    /**
     * Stores the page view and its assistpagebody container in viewRoot, and resolves the caption
     * resource id to text for the card caption.
     */
    public void instantiatePage(LinearLayout oParent, int sCaption) {
        pageView = createPage(oParent, sCaption);
        viewRoot = (RelativeLayout)this.pageView.findViewById(R.id.assistpagebody);
        this.setCardCaption(cCommon.getLanguageString(sCaption));
    }

    /**
     * Detail card for one out-of-stock product, opened by the page for Insert or Edit. In Insert
     * mode it collects the product, scopes and an auto-remove choice, and its before-post listener
     * sends them to the cloud. In other modes it shows the row read-only with its dates.
     */
    public static class aOutOfStockCard extends fpGenericData {
        public interface IOutOfStockCreatedCallback {
            void onCreated(ContentValues outOfStockCreated);
        }

        public ProgressDialog loadingDialog;
        public ProgressDialog progressDialog;
        public IOutOfStockCreatedCallback outOfStockCreatedCallback;
        /**
         * Product code to preselect: viewInitialized puts it in the product editor, and on an
         * Insert card that editor is made read-only.
         */
        public String preSelectedCodeDetail = null;

        /**
         * Replaced with a new object by OutOfStockCardBeforePost each time an insert request
         * starts.
         */
        public Object lock;
        protected boolean IS_LAST_OPERATION_OK = false;
        /**
         * Set to true by OutOfStockCardBeforePost when an insert request starts.
         */
        protected boolean OPERATION_IN_PROGRESS = false;
        protected String CREATE_OPERATION_NEW_CODE = null;
        public inoutBusy busyDialog = null;
        public final Object operationLock = new Object();

        // Gives the helper classes of this package access to the card's protected context
        public static Context getCardContext(aOutOfStockCard card) {
            return card.context;
        }

        /**
         * Rebuilds the global DM_ACTIVITIES lookup each time a card is constructed, first removing
         * any earlier domain from fpCommonDomains so only one remains. Keys come from the CLNT
         * COMPANY_ACTIVITIES config JSON: the main activityCode first, then otherActivities. With
         * no config, a parse failure, or no keys found, the list is a single empty key.
         */
        private void initActivitiesLookup() {
            fpDataDomain oDominio = fpCommonDomains.GetDataDomainFindById("DM_ACTIVITIES", true);
            if (oDominio != null)
                fpCommonDomains.DomainCollection.remove(oDominio);

            ArrayList<String> activityListKeys = new ArrayList<String>();
            String jsonCompanyActivities = fpConfigData.getConfig("CLNT", "COMPANY_ACTIVITIES");

            if (!pBasics.isNotNullAndEmpty(jsonCompanyActivities)) {

                activityListKeys.add("");

            } else {
                Gson gson = GsonFactory.createGson();
                try {
                    cStoreActivities activities = gson.fromJson(jsonCompanyActivities, cStoreActivities.class);
                    if (activities!=null) {
                        activityListKeys.add(activities.activityCode);
                        if (activities.otherActivities != null)
                            for (String value : activities.otherActivities)
                                activityListKeys.add(value);
                    }
                } catch (Exception ignore) {
                }
                if (activityListKeys.size()==0)
                    activityListKeys.add("");
            }

            oDominio = DomainFactory.createDomain("DM_ACTIVITIES");

            oDominio.setDomain_Align(pEnum.DataDomainAlign.Left);
            oDominio.setDomain_InfoKind(pEnum.DataDomainInfoKind.String);
            oDominio.setDomain_Kind(pEnum.DataDomainKind.LookupStatic);
            oDominio.setMustBeTranstated(false);
            oDominio.setDomain_FieldSize(20);

            // The key whose first occurrence is at position 0 is stored as " " with the default
            // caption appended and marked True; the others map to themselves and are marked False.
            // For keys A and B: " " shows "A" plus the default caption, and B shows B. Because
            // indexOf finds first occurrences, a repeat of the first key also gets " ".
            Iterator iterator = activityListKeys.iterator();
            String key;
            while (iterator.hasNext()) {
                key = (String) iterator.next();
                if (activityListKeys.indexOf(key)==0) {
                    oDominio.getDomain_Lookup().CreateValue(" ", key + " " + psCommon.INSTANCE.getMasterLanguageString("default_caption"), pEnum.gsDataDomainLookUpValueStatEnum.True);
                } else {
                    oDominio.getDomain_Lookup().CreateValue(key, key, pEnum.gsDataDomainLookUpValueStatEnum.False);
                }
            }

            // Configures the lookup as a list keyed by Key and displaying Value.
            LookupConfigurer.configureLookup(oDominio.getDomain_Lookup(), pEnum.gsDataDomainLookUpKindEnum.List, oDominio, "DM_ACTIVITIES", "Key").setLookupSourceDisplay("Value");

            // Added back to the shared collection so editors using DM_ACTIVITIES find the rebuilt
            // domain.
            fpCommonDomains.DomainCollection.add(oDominio);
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

        /**
         * Insert cards get an editable product, scope switches and an auto-remove combo whose key
         * later feeds composeToDate. Other kinds lock the product and scope editors and show the
         * in and out dates as labels read from the current row.
         */
        @Override
        public void createFields() {
            addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_Product", null, 330, 80, 400, 65, cCommon.getLanguageString("oos_selected_product_title"), this.getDataSourceById("main").fieldCollectionFindByName("Codigo"), "DM_ARTICULOS_PARAMETROS", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ScopePos", null, 160, 88, 150, 65, cCommon.getLanguageString(R.string.oss_scope_pos_title), this.getDataSourceById("main").fieldCollectionFindByName("ScopePos"), "DM_OSS_YESNO", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ScopeKiosk", null, 160, 88, 150, 65, cCommon.getLanguageString(R.string.oss_scope_ksk_title), this.getDataSourceById("main").fieldCollectionFindByName("ScopeKiosk"), "DM_OSS_YESNO", 0);
            addEditor("main", pEnum.EditorKindEnum.Switch, "Ed_ScopeOrder", null, 160, 88, 150, 65, cCommon.getLanguageString(R.string.oss_scope_ord_title), this.getDataSourceById("main").fieldCollectionFindByName("ScopeOrder"), "DM_OSS_YESNO", 0);
            if (this.getCardKind() == pEnum.CardKind.Insert) {
                addEditor("main", pEnum.EditorKindEnum.ComboBox, "Ed_OutDate", null, 330, 90, 300, 65, cCommon.getLanguageString("oos_auto_remove_title"), this.getDataSourceById("main").fieldCollectionFindByName("OutDate"), "DM_OSS_AUTODELETE", 0);
                // A preselected product fixes the product editor, leaving the user only the scopes
                // and the removal option to choose.
                if (pBasics.isNotNullAndEmpty(preSelectedCodeDetail)) {
                    this.getDataViewById("main").EditorCollectionFindByName("Ed_Product").setEditorReadOnly(true);
                }
            } else {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Product").setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_ScopePos").setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_ScopeKiosk").setEditorReadOnly(true);
                this.getDataViewById("main").EditorCollectionFindByName("Ed_ScopeOrder").setEditorReadOnly(true);
                addEditor("main", pEnum.EditorKindEnum.Label, "Ed_InDate_Info", null, 330, 90, 300, 25, composeInDateInfo(), null, "DM_NOMBRE_60", 0);
                addEditor("main", pEnum.EditorKindEnum.Label, "Ed_OutDate_Info", null, 330, 91, 300, 25, composeOutDateInfo(), null, "DM_NOMBRE_60", 0);
            }
        }

        public String composeInDateInfo() {
            return cCommon.getLanguageString("oos_in_date_title") + ": " + this.getDataSourceById("main").getCursor().getString("InDate");
        }

        public String composeOutDateInfo() {
            return cCommon.getLanguageString("oos_auto_remove_title") + ": " + this.getDataSourceById("main").getCursor().getString("OutDate");
        }

        private boolean isNumeric(String value) {
            return value.matches("^[0-9]+$");
        }

        /**
         * Maps the auto-remove combo key to a UTC RFC 3339 time counted from now: 2 is the next
         * day at 05:59:59 local time, 3 adds one day, 4 two days and 5 three days, keeping the
         * current time of day. Any other key returns null. refValue must not be null, since a
         * switch on a null String throws NullPointerException; OutOfStockCardBeforePost checks it
         * is non-empty first.
         */
        public String composeToDate(String refValue) {

            switch (refValue) {
                case "2":
                    // Example: at 14:30 on day D, adding a day gives D+1 14:30, and the set calls
                    // then give D+1 05:59:59; the millisecond field keeps its current value.
                    Calendar midnight = Calendar.getInstance();
                    midnight.setTime(new Date());
                    midnight.add(Calendar.DATE, 1);
                    midnight.set(Calendar.HOUR_OF_DAY, 5);
                    midnight.set(Calendar.MINUTE, 59);
                    midnight.set(Calendar.SECOND, 59);
                    return pBasics.getUTCRFC3339FromDateTime(midnight.getTime());

                case "3":  //Mañana
                    Calendar tomorrow = Calendar.getInstance();
                    tomorrow.setTime(new Date());
                    tomorrow.add(Calendar.DATE, 1);
                    return pBasics.getUTCRFC3339FromDateTime(tomorrow.getTime());

                case "4":  //Pasado mañana
                    Calendar afterTomorrow = Calendar.getInstance();
                    afterTomorrow.setTime(new Date());
                    afterTomorrow.add(Calendar.DATE, 2);
                    return pBasics.getUTCRFC3339FromDateTime(afterTomorrow.getTime());

                case "5":  //En tres días
                    Calendar threeDays = Calendar.getInstance();
                    threeDays.setTime(new Date());
                    threeDays.add(Calendar.DATE, 3);
                    return pBasics.getUTCRFC3339FromDateTime(threeDays.getTime());

                default:
                    return null;
            }
        }

        /**
         * Reverse of the page's scope helpers: only the exact value S adds a code, so ScopePos S,
         * ScopeKiosk N, ScopeOrder S gives [POS, ORD]. A null transaction returns null, and no S
         * values give an empty list.
         */
        public final ArrayList<String> buildScopeList(ContentValues transaction) {

            if (transaction == null) return null;

            ArrayList<String> scopeList = new ArrayList<String>();

            if (pBasics.isEquals("S", transaction.getAsString("ScopePos"))) scopeList.add("POS");
            if (pBasics.isEquals("S", transaction.getAsString("ScopeKiosk"))) scopeList.add("KSK");
            if (pBasics.isEquals("S", transaction.getAsString("ScopeOrder"))) scopeList.add("ORD");

            return scopeList;
        }

        /**
         * Same conversion as the page's getInDate and getOutDate: empty input gives "" or the
         * localized remove-manually text, and any other value is parsed as RFC 3339.
         */
        public String getInDate(String oosRecordInDate) {
            if (!pBasics.isNotNullAndEmpty(oosRecordInDate)) return "";
            return pBasics.getStringFromDateTime(pBasics.getDateFromRFC3339(oosRecordInDate));
        }

        public String getOutDate(String oosRecordOutDate) {
            if (!pBasics.isNotNullAndEmpty(oosRecordOutDate)) return psCommon.INSTANCE.getMasterLanguageString("oos_remove_manually");
            return pBasics.getStringFromDateTime(pBasics.getDateFromRFC3339(oosRecordOutDate));
        }

        /**
         * The card size is fixed at 620 wide by 580 high, and the activities lookup is rebuilt for
         * every new card.
         */
        public aOutOfStockCard(Object oParent, Context oContext) {
            super(null);


            this.keyFields.add("Codigo");
            this.context = oContext;
            this.setWindowParent(oParent);
            this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
            this.setHelpCaption("");
            this.setHelpMessage("");

            this.setCardHeight(580);
            this.setCardWidth(620);

            initActivitiesLookup();
        }
        public void setOutOfStockCreatedCallback(IOutOfStockCreatedCallback callback) {
            this.outOfStockCreatedCallback = callback;
        }

        public void setPreSelectedCodeDetail(String codeDetail) {
            this.preSelectedCodeDetail = codeDetail;
        }

        /**
         * Removes before adding, so repeated calls leave the listener registered only once; a
         * failing removal is ignored.
         */
        @Override
        public void manuallyCreateComponents() {
            try {
                this.getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ignored) {
            }
            this.getDataSourceById("main").addOnBeforePost(beforePostListener);
        }

        @Override
        public void manuallyDestroyComponents() {
            try {
                this.getDataSourceById("main").removeOnBeforePost(beforePostListener);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void viewInitialized() {
            super.viewInitialized();
            // Once the view is initialized, the preselected code is set as the product editor's
            // current value.
            if (pBasics.isNotNullAndEmpty(preSelectedCodeDetail)) {
                this.getDataViewById("main").EditorCollectionFindByName("Ed_Product").SetCurrentValue(preSelectedCodeDetail);
            }
        }

        @Override
        public void beforeClose() {
        }

        @Override
        public void createActions() {
        }

        @Override
        public void createDataConnection() {
        }

        /**
         * Created by the field initializer, before the constructor body runs, and bound to this
         * card; manuallyCreateComponents attaches it to the main data source.
         */
        public fpGenericDataSource.OnBeforePost beforePostListener = new OutOfStockCardBeforePost(this);

    }
}
