/*
 * Downloads the company's orders from the cloud into the local table tm_Orders and stores their
 * per-language names as ORDN translations. processData fetches the whole list and passes it to
 * addRows, which inserts each order through the shared genericData connection inside one
 * transaction and commits at the end. processTracker applies a single insert, edit or delete on a
 * temporary connection. The static row helpers keep the table and its translations in step and set
 * the CLNT/ORDENESPRODUCCIONSINO flag to "S" on each add or modify. Once a tracker has changed the
 * table, cPersistOrder.Initialize is called.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetOrder;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetOrders;
import com.selvorix.cloud.commons.structs.setup.cOrder;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import java.util.Map;

public class cDownloadOrders extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_ORDERS";
    public cDownloadOrders() {
        super();
    }

    @Override
    public void clearAllData() {
        // The table and its ORDN translations are cleared together, so no name outlives its row.
        doDeleteTable("tm_Orders");
        cTranslations.clearTranslationsForClassCode("ORDN",null);
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Orders order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Recursive walk over the array: index 0 begins the transaction, and each call inserts
     * orders[index]. The call whose index equals the length sets the flag ("S" when at least one
     * order arrived, "N" for an empty array), commits and reports true. For 3 orders, indexes 0, 1
     * and 2 insert and index 3 commits.
     */
    public final void addRows(final cOrder[] orders, final int index, final IProcessDataCallback callback) {
        if (orders.length<=index) {
            if (orders.length>0)
                fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO","S");
            else
                fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO","N");
            genericData.commitTransaction();
            if (callback!=null)
                callback.completed(true);
            return;
        }
        if (index==0) genericData.beginTransaction();
        addRow(genericData,orders[index]);
        addRows(orders,index+1, callback);
    }

    @Override
    public void processData(final IProcessDataCallback processCallback) {
        // Requests every order of the selected company. Success with a null result still completes
        // with true, and any other status completes with false without writing.
        new cRestfulGetOrders(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    if (result!=null)
                        addRows((cOrder[]) result,0,processCallback);
                    else if (processCallback != null) {
                        processCallback.completed(true);
                    }
                }
                else if (processCallback != null) {
                    processCallback.completed(false);
                }
            }
        }).run();
    }

    /**
     * Inserts one order row and its translations without managing a transaction, so the caller
     * supplies the connection and commits when needed. Each call also records a Configuration Edit
     * tracker.
     */
    public static void addRow(fpGenericDataSource genericData, cOrder order) {
        genericData.insert("tm_Orders",toContentValues(order));
        setTranslations(order);
        fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO","S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit,"");
    }

    /**
     * Deletes the row with this code and its ORDN translations; an unknown code changes nothing.
     */
    public static void deleteRow(fpGenericDataSource genericData, String code) {
        genericData.delete("tm_Orders","Codigo=?",new String[]{code});
        cTranslations.clearTranslationsForClassCode("ORDN",code);

    }

    /**
     * Static entry point that forwards to the instance method addRows; index must start at 0.
     */
    public static void addRowsDelegate(final cDownloadOrders downloadOrders, final cOrder[] orders, final int index, final IProcessDataCallback callback) {
        downloadOrders.addRows(orders,index,callback);
    }

    /**
     * Maps an order to a tm_Orders row. Nombre is the language-0 lookup when it passes
     * isNotNullAndEmpty; otherwise it is the default-language entry, then key 0, then a single
     * space, and a null map also gives the space.
     */
    public static ContentValues toContentValues(cOrder order) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Codigo", order.code);
        contentValues.put("OrderId", order.id);
        if ((order.nameMulti==null) || (!pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, order.nameMulti)))) {
            {
                // fall back to the company default language, then to key 0, then to a blank name
                String valueName = " ";
                if (order.nameMulti!=null) {
                    if(pBasics.isNotNullAndEmpty(order.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG")))){
                        valueName=order.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"));
                    }
                    else if (pBasics.isNotNullAndEmpty(order.nameMulti.get(0))) {
                        valueName=order.nameMulti.get(0);
                    }
                    else {
                        valueName=" ";
                    }
                    contentValues.put("Nombre", valueName);
                }
                else
                    contentValues.put("Nombre", valueName);
            }
        }
        else
            contentValues.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, order.nameMulti));
        contentValues.put("NombreCorto", order.reference);
        // The OR forces the top byte to FF, which gives an opaque ARGB value: a color of 0x00FF00
        // is stored as 0xFF00FF00.
        contentValues.put("Color", 0xFF000000L | order.color);
        contentValues.put("Orden", order.order);
        // Both boolean options are stored as letters, "A" for true and "I" for false.
        if (order.isSentOnDemand)
            contentValues.put("OnDemand", "A");
        else
            contentValues.put("OnDemand", "I");
        if (order.isServeDishes)
            contentValues.put("ServeDishes", "A");
        else
            contentValues.put("ServeDishes", "I");
        return contentValues;
    }

    /**
     * Writes one ORDN translation per name entry, converting the ISO key through getLanguageForIso
     * and then GetLanguageFromIso. Every entry is written with whatever code the conversion
     * returns; none is filtered out.
     */
    public static void setTranslations(cOrder order) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (order.nameMulti!=null) {
            for (Map.Entry<String,String> nameKey : order.nameMulti.entrySet()) {
                int languageTempCode = cTranslations.GetLanguageFromIso(psCommon.INSTANCE.getLanguageForIso(nameKey.getKey()));
                cTranslations.SetTranslationForClassCode("ORDN", order.code, languageTempCode, nameKey.getValue());
            }
        }
    }

    /**
     * Updates the row found by originalCode, which may receive a new code, then writes
     * translations under the order's current code and sets the flag and tracker as addRow does.
     */
    public static void modifyRow(fpGenericDataSource genericData, cOrder order, String originalCode) {
        genericData.modify("tm_Orders",toContentValues(order),"Codigo=?",new String[]{originalCode});
        setTranslations(order);
        fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO","S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit,"");
    }

    /**
     * Applies one tracker. Insert and Edit fetch order idData and replace the local row keyed by
     * tracker.code with a delete followed by an add, so a repeated Insert leaves no duplicate.
     * Delete removes the row locally without any request, and a null tracker completes with true
     * at once.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback completion) {
        if (tracker!=null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                {
                    cRestfulGetOrder restfulData = new cRestfulGetOrder(tracker.idData);
                    restfulData.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }
                        @Override
                        public void onFinished(final Object request, final cRestfulBase.RequestResultStatus status, final Object result) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        fpGenericDataSource tmp = createTemporalDataConnection();
                                        deleteRow(tmp,tracker.code);
                                        addRow(tmp, (cOrder) result);
                                        destroyTemporalDataConnection(tmp);
                                        // Initialize runs only after the temporary connection has
                                        // been destroyed, so it follows the finished row change;
                                        // the Delete path does the same.
                                        cPersistOrder.Initialize();
                                        break;
                                }
                                if (completion != null) {
                                    completion.completed(true);
                                }
                            }
                            else if (completion != null) {
                                // A failed fetch leaves tm_Orders untouched and reports false.
                                completion.completed(false);
                            }
                        }
                    });
                    restfulData.run();
                }
                break;
                case Delete:
                    fpGenericDataSource tmp = createTemporalDataConnection();
                    deleteRow(tmp,tracker.code);
                    destroyTemporalDataConnection(tmp);
                    cPersistOrder.Initialize();
                    if (completion != null) {
                        completion.completed(true);
                    }
                    break;
            }
        }
        else if (completion != null) {
            completion.completed(true);
        }
    }
}
