/*
 * Mirrors the server's orders into the local tm_Orders table and keeps their names as "ORDN"
 * translations. A full download runs processData, which calls RestfulServerGetOrders and passes
 * the result to insertOrdersFrom. That method adds each order through addRow and then records in
 * the "ORDENESPRODUCCIONSINO" client setting whether any orders came back. processTracker applies
 * one change by code: it either refetches and replaces that order or deletes it, then calls
 * cPersistOrder.Initialize. addRow, modifyRow and deleteRow keep the table row and its
 * translations in step, both keyed by the order code.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetOrder;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetOrders;
import com.selvorix.pos.commons.syncro.structs.Order;

import java.util.Map;

public class DownloadOrders
    extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_ORDERS";

    @Override
    public void createDataConnection() {
        // Opens a writable source on the "main" connection over tm_Orders ordered by Codigo.
        // insertOrdersFrom writes every downloaded row through this shared genericData field.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Orders order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(DownloadSkeleton.IProcessDataCallback completion) {
        // Requests all orders asynchronously, and the callback below is the only place completion
        // is reported. A successful call with a null result reports true without inserting
        // anything and without touching the config flag. Any other status reports false.
        new RestfulServerGetOrders().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (result != null)
                        insertOrdersFrom((Order[]) result, 0, completion);
                    else {
                        if (completion != null)
                            completion.completed(true);
                    }
                } else {
                    if (completion != null)
                        completion.completed(false);
                }
            }
        }).run();
    }

    /**
     * Inserts orders[i..] by recursing once per element, so the call depth equals the number of
     * orders left. With three orders it inserts at i=0, 1 and 2, then reaches the else branch at
     * i=3. The flag is then written "S" for a non-empty array or "N" for an empty one, and
     * completion reports true.
     */
    public final void insertOrdersFrom(Order[] orders, int i, DownloadSkeleton.IProcessDataCallback completion) {
        if (orders.length > i) {
            addRow(genericData,orders[i]);
            insertOrdersFrom(orders,i + 1, completion);
        } else {
            if (orders.length > 0)
                fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO","S");
            else
                fpConfigData.setConfig("CLNT","ORDENESPRODUCCIONSINO","N");
            if (completion != null)
                completion.completed(true);
        }
    }

    @Override
    public void clearAllData() {
        // Deletes every order row. Passing null as the code drops all ORDN translations, whereas
        // deleteRow passes a single code.
        super.doDeleteTable("tm_Orders");
        cTranslations.clearTranslationsForClassCode("ORDN",null);
    }

    /**
     * Static entry point that forwards to insertOrdersFrom on the given instance, so the rows go
     * through that instance's genericData.
     */
    public static void dispatchOrders(DownloadOrders self, Order[] result, int i, DownloadSkeleton.IProcessDataCallback completion) {
        self.insertOrdersFrom(result,i,completion);
    }

    /**
     * Maps one Order to the tm_Orders columns. Nombre takes the value LanguageMapLookup returns
     * for index 0 from nameMulti, or "" when the map is null. Both booleans are stored as "A" for
     * true and "I" for false.
     */
    public static ContentValues buildOrderValues(Order vo) {
        ContentValues values;
        values = new ContentValues();
        values.put("Codigo",vo.code);
        values.put("OrderId",vo.id);
        if (vo.nameMulti != null)
            values.put("Nombre",(String) LanguageMapLookup.getValueForLanguage(0,psCommon.INSTANCE,vo.nameMulti));
        else
            values.put("Nombre","");
        values.put("NombreCorto",vo.reference);
        values.put("Color",Long.valueOf(vo.color));
        values.put("Orden",vo.order);
        if (vo.isSentOnDemand)
            values.put("OnDemand","A");
        else
            values.put("OnDemand","I");
        if (vo.isServeDishes)
            values.put("ServeDishes","A");
        else
            values.put("ServeDishes","I");
        return values;
    }

    public static void addRow(fpGenericDataSource genericData, Order vo) {
        ContentValues values;
        values = buildOrderValues(vo);
        genericData.insert("tm_Orders",values);
        saveOrderTranslations(vo);
    }

    /**
     * Updates the row whose Codigo equals code, which can differ from vo.code. Translations are
     * then saved under vo.code.
     */
    public static void modifyRow(fpGenericDataSource genericData, Order vo,String code) {
        ContentValues values;
        values = buildOrderValues(vo);
        genericData.modify("tm_Orders",values,"Codigo=?",new String[] { code});
        saveOrderTranslations(vo);
    }

    public static void deleteRow(fpGenericDataSource genericData, String code) {
    genericData.delete("tm_Orders","Codigo=?",new String[] { code});
    cTranslations.clearTranslationsForClassCode("ORDN",code);
    }

    public static void saveOrderTranslations(Order vo) {
        int languageId;
        psCommon Common;
        Common = psCommon.INSTANCE;
        cTranslations.GetLanguageIsoFromCode(0);
        // Each nameMulti key is turned into a language through psCommon.getLanguageForIso and then
        // into an id. Entries whose id resolves to -1 are skipped rather than stored.
        if (vo.nameMulti != null) {
            for (Map.Entry<String, String> entry : vo.nameMulti.entrySet()) {
                languageId = cTranslations.GetLanguageAllFromIso(Common.getLanguageForIso(entry.getKey()));
                if (languageId!=-1)
                    cTranslations.SetTranslationForClassCode("ORDN",vo.code,languageId,entry.getValue());
            }
        }
    }

    public static void processTracker(final Tracker tracker,final DownloadSkeleton.IProcessDataCallback completion) {
        fpGenericDataSource genericData;
        RestfulServerGetOrder getOrder;
        cRestfulBase.RequestCallback requestCallback;

        // A null tracker counts as nothing to do and is reported as success.
        if (tracker == null) {
            if (completion != null)
                completion.completed(true);
            return;
        }

        // A kind value other than Insert, Edit or Delete matches no case, so completion is not
        // called for it.
        switch (tracker.getKindValue()) {
            case Insert:
            case Edit:
                // Insert and Edit are handled alike: the current order is fetched by the tracker
                // code and the local copy is replaced.
                getOrder = new RestfulServerGetOrder(tracker.getCode());
                requestCallback = new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                        fpGenericDataSource genericData;
                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            switch (tracker.getKindValue()) {
                                case Edit:
                                case Insert:
                                    // Deleting before adding makes the replace work whether or not
                                    // a row for this code already exists, so an Insert for a known
                                    // code does not leave two rows. The temporary connection is
                                    // destroyed before cPersistOrder.Initialize runs.
                                    genericData = createTemporalDataConnection();
                                    deleteRow(genericData,tracker.getCode());
                                    addRow(genericData,(Order) result);
                                    destroyTemporalDataConnection(genericData);
                                    cPersistOrder.Initialize();
                                    break;
                            }
                            if (completion != null)
                                completion.completed(true);
                        } else {
                            if (completion != null)
                                completion.completed(false);
                        }
                    }
                };
                getOrder.setRequestCallback(requestCallback).run();
                break;
            case Delete:
                // Delete sends no request: it removes the row and its translations locally and
                // reports success at once.
                genericData = createTemporalDataConnection();
                deleteRow(genericData,tracker.getCode());
                destroyTemporalDataConnection(genericData);
                cPersistOrder.Initialize();
                if (completion != null)
                    completion.completed(true);
                break;
        }
    }
}
