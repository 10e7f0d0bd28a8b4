/*
 * Keeps the local price-level table tm_Tarifas in line with the server, either by a full download
 * or by applying one tracker change at a time. For a full download, createDataConnection must open
 * the writable genericData first. processData then fetches every price level, and addRowsRecursive
 * inserts them one by one before reporting success. processTracker works on its own temporary
 * connection instead: Insert and Edit fetch the single item by its code, while Delete removes it
 * locally without any request. Removing a price level also deletes its tm_TarifasArticulos rows.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevel;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevels;
import com.selvorix.pos.commons.syncro.structs.PriceLevel;

public class DownloadPriceLevels extends DownloadSkeleton{

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PRICELEVELS";

    /**
     * Inserts the element at index and then recurses with index+1, so recursion depth equals the
     * array length. With 3 levels it inserts 0, 1 and 2, then index 3 >= length reports true. An
     * empty array completes at once.
     */
    public final void addRowsRecursive(final PriceLevel[] priceLevels, final int index, final IProcessDataCallback callback) {
        if (priceLevels.length<=index) {
            if (callback!=null)
                callback.completed(true);
        } else {
            addRow(genericData, priceLevels[index]);
            addRowsRecursive(priceLevels, index+1, callback);
        }
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        RestfulServerGetPriceLevels rt=new RestfulServerGetPriceLevels();
        rt.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object data, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                if (resultStatus== cRestfulBase.RequestResultStatus.Successful) {
                    // A successful request with null data is treated as having nothing to insert
                    // and reports success. A failed request reports false.
                    if (resultData!=null)
                        addRowsRecursive((PriceLevel[])resultData, 0, callback);
                    else if (callback!=null)
                        callback.completed(true);
                } else if (callback!=null)
                    callback.completed(false);
            }

            @Override
            public void onStep(String information) {

            }
        });
        rt.run();
    }



    /**
     * A null tracker counts as nothing to do and reports success. Each tracker is applied on its
     * own short-lived connection, not on genericData.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Edit:
                case Insert:
                    RestfulServerGetPriceLevel rt=new RestfulServerGetPriceLevel(tracker.getCode());
                    rt.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object data, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                            if (resultStatus==cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource temporalConnection=null;
                                // The temporary connection is released right after the write and
                                // before the callback, so the callback never sees an open
                                // connection.
                                temporalConnection = createTemporalDataConnection();
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // Deleting the row before inserting it means a repeated
                                        // Insert replaces the row instead of duplicating it. It
                                        // also clears that code's tm_TarifasArticulos rows.
                                        deleteRow(temporalConnection, tracker.getCode());
                                        addRow(temporalConnection, (PriceLevel) resultData);
                                        break;
                                    case Edit:
                                        // The row is matched by the tracker's code but rewritten
                                        // with the server's values, Codigo included. A code change
                                        // on the server therefore carries over to the local row.
                                        modifyRow(temporalConnection, (PriceLevel) resultData, tracker.getCode());
                                        break;
                                }
                                destroyTemporalDataConnection(temporalConnection);
                                if (callback!=null)
                                    callback.completed(true);
                            } else if (callback!=null)
                                callback.completed(false);
                        }

                        @Override
                        public void onStep(String information) {

                        }
                    });
                    rt.run();
                    break;
                case Delete:
                    // Delete needs no server data, so it runs synchronously and reports success
                    // right away.
                    fpGenericDataSource temporalConnection = createTemporalDataConnection();
                    deleteRow(temporalConnection, tracker.getCode());
                    destroyTemporalDataConnection(temporalConnection);
                    if (callback!=null)
                        callback.completed(true);
                    break;
            }
        } else
            if (callback!=null)
                callback.completed(true);
    }

    public static void addRow(fpGenericDataSource genericData, PriceLevel row) {
        genericData.insert("tm_Tarifas", toContentValues(row));
    }

    public static void deleteRow(fpGenericDataSource genericData, String id) {
        genericData.delete("tm_Tarifas", "Codigo=?", new String[]{id});
        // Price-item rows that belong to this level are removed together with the level, so none
        // are left pointing at a missing code.
        genericData.delete("tm_TarifasArticulos", "Codigo_Tarifa=?", new String[]{id});
    }

    public static void modifyRow(fpGenericDataSource genericData, PriceLevel row, String rid) {
        genericData.modify("tm_Tarifas", toContentValues(row), "Codigo=?", new String[]{rid});
    }



    /**
     * Maps each PriceLevel field onto its tm_Tarifas column. addRow and modifyRow both use it, so
     * inserted and edited rows get the same columns.
     */
    public static ContentValues toContentValues(PriceLevel row) {
        ContentValues retorno = new ContentValues();

        retorno.put("Codigo", row.code);
        retorno.put("PriceLevelId", row.id);
        retorno.put("Nombre", row.rName);
        retorno.put("Estado", row.status);
        retorno.put("Tipo", row.kind);
        retorno.put("ImpuestoTarifa", row.tax);
        retorno.put("ImpuestoIncluido", row.taxIncluded);
        retorno.put("AskCustomer", row.askCustomer);
        retorno.put("AskComensales", row.askGuests);
        retorno.put("DefaultComensales", row.defaultGuests);
        retorno.put("ChangePrices", row.changePrices);

        return retorno;
    }

    @Override
    public void createDataConnection() {
        // Opens the main connection in writable mode so that addRowsRecursive can insert through
        // genericData. The rows are ordered by Codigo.
        genericData=new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Tarifas order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // Only tm_Tarifas is emptied here. tm_TarifasArticulos rows are removed only per code,
        // through deleteRow.
        doDeleteTable("tm_Tarifas");
    }

}
