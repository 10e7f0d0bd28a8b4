/*
 * Mirrors the cloud's sales orders for the selected company and store into the local
 * tm_SalesOrders table, plus "SORD" translations. A full download fetches every order for the
 * store. It then inserts the orders one by one inside a single transaction on the connection built
 * by createDataConnection. processTracker instead applies one tracked change through a short-lived
 * connection of its own. Inserts and updates both go through toContentValues and saveTranslations,
 * and addRow and modifyRow skip any order whose idStores lacks the selected store.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSaleOrder;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSaleOrdersStore;
import com.selvorix.cloud.commons.structs.setup.cSaleOrder;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

public class cDownloadSalesOrders extends cDownloadSkeleton{
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SALESORDERS";

    /**
     * Empties tm_SalesOrders and clears "SORD" translations with a null code, whereas deleteRow
     * passes one order's code.
     */
    public void clearAllData() {
        doDeleteTable("tm_SalesOrders");
        cTranslations.clearTranslationsForClassCode("SORD",null);
    }

    /**
     * Opens the writable connection held in genericData that addOrdersSequentially inserts
     * through; it must exist before processData runs, which the skeleton's startProcessing
     * arranges.
     */
    public void createDataConnection() {
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");

        this.genericData.setQuery("SELECT * FROM tm_SalesOrders order by Codigo");
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    /**
     * Inserts one order and its translations only when its idStores lists the currently selected
     * store; orders for other stores, or with no idStores, are dropped without notice, so a full
     * download keeps just this store's orders.
     */
    public static void addRow(fpGenericDataSource gd, cSaleOrder item) {
        if ((item.idStores == null) || (item.idStores==null)) return;
        if (!(item.idStores.contains(cCloudCommon.getSelectedStore()))) return;
        gd.insert("tm_SalesOrders", toContentValues(item));
        saveTranslations(item);
    }

    /**
     * Removes the row whose Codigo equals code, together with that order's "SORD" translations.
     */
    public static void deleteRow(fpGenericDataSource gd, String code) {
        gd.delete("tm_SalesOrders","Codigo=?", new String[] { code });
        cTranslations.clearTranslationsForClassCode("SORD",code);
    }

    /**
     * Static entry point that runs the sequential insert on the given manager's connection;
     * current should be 0 so that the transaction gets opened.
     */
    public static void addOrdersFor(cDownloadSalesOrders manager,final cSaleOrder[] orders, final int current, final IProcessDataCallback callback) {
        manager.addOrdersSequentially(orders,current,callback);
    }

    /**
     * Builds the tm_SalesOrders row. "Nombre" takes the first non-empty value from, in order: the
     * name LanguageMapLookup picks for language 0, the entry keyed by the
     * CAJA/COMPANY_DEFAULT_LANG setting, the value looked up with key 0, and finally a single
     * space.
     */
    public static ContentValues toContentValues(cSaleOrder order) {
        ContentValues cv = new ContentValues();
        cv.put("Codigo",order.code);
        if (order.nameMulti != null) {
            if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE,order.nameMulti)))
                cv.put("Nombre",(String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE,order.nameMulti));
            else {
                if (pBasics.isNotNullAndEmpty(order.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"))))
                    cv.put("Nombre",order.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG")));
                else {
                    if (pBasics.isNotNullAndEmpty(order.nameMulti.get(0)))
                        cv.put("Nombre",order.nameMulti.get(0));
                    else
                        cv.put("Nombre"," ");
                }
            }
        } else
            cv.put("Nombre"," ");
        cv.put("Estado",order.status);
        // Letters are appended in the fixed order P, O, K whatever the order inside kinds, so
        // kinds holding KSK and POS give "PK"; a non-null kinds with none of the three yields an
        // empty string, while a null one defaults to "P".
        if (order.kinds != null) {
            // One letter per channel: P = POS, O = ORD, K = KSK
            String mKinds = "";
            if (order.kinds.contains("POS")) mKinds += "P";
            if (order.kinds.contains("ORD")) mKinds += "O";
            if (order.kinds.contains("KSK")) mKinds += "K";
            cv.put("Kind",mKinds);
        } else
            cv.put("Kind","P");
        // The whole order, not only the mapped columns, is serialised to JSON in "Data", so fields
        // without a column of their own are still kept locally.
        Gson gson = new GsonBuilder().create();
        cv.put("Data",gson.toJson(order));
        cv.put("SalesOrderId", order.id);
        return cv;
    }

    /**
     * Stores one "SORD" translation per nameMulti entry: each map key is turned into a language
     * through getLanguageForIso and then GetLanguageAllFromIso, and keys that resolve to -1 are
     * skipped.
     */
    public static void saveTranslations(cSaleOrder order) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (order.nameMulti != null)
            for (Map.Entry<String,String> entry : order.nameMulti.entrySet()) {
                int LanguageAll = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                if (LanguageAll!=-1)
                    cTranslations.SetTranslationForClassCode("SORD",order.code,LanguageAll,entry.getValue());
            }
    }

    /**
     * Updates the row matching code in place only while the order still lists the selected store;
     * otherwise nothing is written and an existing row stays as it was.
     */
    public static void modifyRow(fpGenericDataSource gd, cSaleOrder item, String code) {
        if (item.idStores != null && item.idStores.contains(cCloudCommon.getSelectedStore()))  {
            gd.modify("tm_SalesOrders", toContentValues(item),"Codigo=?", new String[]{code});
            saveTranslations(item);
        }
    }

    /**
     * Inserts orders[current..] one per recursive call: index 0 opens the transaction, and once
     * current reaches orders.length the transaction is committed and completed(true) is reported.
     * With three orders the calls insert at 0, 1 and 2, then the call with 3 commits. Requires
     * genericData from createDataConnection, and orders that addRow filters out still count
     * towards success.
     */
    public final void addOrdersSequentially(final cSaleOrder[] orders, final int current, final IProcessDataCallback callback) {
        if (orders.length <= current) {
            this.genericData.commitTransaction();
            if (callback != null) callback.completed(true);
            return;
        }

        if (current == 0) this.genericData.beginTransaction();
        addRow(this.genericData,orders[current]);
        addOrdersSequentially(orders, current + 1, callback);
    }

    /**
     * Fetches all orders for the selected company and store and hands them to
     * addOrdersSequentially. A successful but null result reports success with nothing inserted,
     * and any other status reports false; the skeleton has already cleared the table before this
     * runs.
     */
    public void processData(final IProcessDataCallback callback) {
        cRestfulGetSaleOrdersStore cRestAux = new cRestfulGetSaleOrdersStore(cCloudCommon.getSelectedCompany(),cCloudCommon.getSelectedStore());
        cRestAux.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String work) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (result != null) {
                        addOrdersSequentially(((cSaleOrder[])result), 0, callback);
                    } else {
                        if (callback != null) callback.completed(true);
                    }
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        });
        cRestAux.run();

    }

    /**
     * Applies one tracked change on a temporary connection. Insert and Edit both fetch the single
     * order by tracker.idData and, on success, delete the row for tracker.code and add the fetched
     * order, so an order that no longer lists the selected store ends up removed. Delete drops the
     * row and its translations without a request, and a null tracker reports success.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert : {
                    cRestfulGetSaleOrder cr = new cRestfulGetSaleOrder(tracker.idData);
                    cr.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String work) {

                        }

                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert : {
                                        // Deleting before adding turns the insert into a
                                        // replacement, so a repeated tracker does not leave two
                                        // rows for the same code.
                                        final fpGenericDataSource temp = createTemporalDataConnection();
                                        deleteRow(temp,tracker.code);
                                        addRow(temp,(cSaleOrder)result);
                                        destroyTemporalDataConnection(temp);
                                        break;
                                    }
                                    case Edit : {
                                        final fpGenericDataSource temp = createTemporalDataConnection();
                                        deleteRow(temp,tracker.code);
                                        addRow(temp,(cSaleOrder)result);
                                        destroyTemporalDataConnection(temp);
                                        break;
                                    }
                                }
                                // Success is reported once the replacement finishes, whether or
                                // not addRow kept the order.
                                if (callback != null) callback.completed(true);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    });
                    cr.run();
                    break;
                }
                case Edit : {
                    cRestfulGetSaleOrder cr = new cRestfulGetSaleOrder(tracker.idData);
                    cr.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String work) {

                        }

                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert : {
                                        final fpGenericDataSource temp = createTemporalDataConnection();
                                        deleteRow(temp,tracker.code);
                                        addRow(temp,(cSaleOrder)result);
                                        destroyTemporalDataConnection(temp);
                                        break;
                                    }
                                    case Edit : {
                                        final fpGenericDataSource temp = createTemporalDataConnection();
                                        deleteRow(temp,tracker.code);
                                        addRow(temp,(cSaleOrder)result);
                                        destroyTemporalDataConnection(temp);
                                        break;
                                    }
                                }
                                if (callback != null) callback.completed(true);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    });
                    cr.run();
                    break;
                }
                case Delete : {
                    // Deletion needs no fetch, so the callback fires before processTracker
                    // returns.
                    final fpGenericDataSource temp = createTemporalDataConnection();
                    deleteRow(temp,tracker.code);
                    destroyTemporalDataConnection(temp);
                    if (callback != null) callback.completed(true);
                    break;
                }
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }
}
