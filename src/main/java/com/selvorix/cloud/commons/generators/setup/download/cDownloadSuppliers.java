/*
 * Downloads suppliers from the cloud service into the local tm_Proveedores table, either as a full
 * load or as one tracked change at a time. A full load fetches price levels and then discounts
 * into static arrays in meetRequirements, and processData fetches every supplier and inserts them
 * through genericData inside one transaction. buildValues turns the rate and discount ids on each
 * supplier into local codes by searching those static arrays, so when the arrays are still null
 * the Tarifa and Descuento codes come out null. processTracker handles a single insert, edit or
 * delete, and it first copies the arrays from cDownloadCache before fetching that supplier.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSupplier;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSuppliers;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cSupplier;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;

public class cDownloadSuppliers extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SUPPLIERS";

    /**
     * Static, so these are shared by every instance; meetRequirements, processTracker and the
     * setters replace them, and buildValues reads them for each row it builds.
     */
    public static cPriceLevel[] priceLevels = null;
    public static cDiscount[] discounts = null;

    public static void setPriceLevels(cPriceLevel[] data) {
        priceLevels = data;
    }

    public static void setDiscounts(cDiscount[] data) {
        discounts = data;
    }

    /**
     * Tarifa holds the code of the price level for the rate resolved for the selected store, and
     * it is null when nothing matches. Descuento is added only when ALLOW_GLOBAL_DISCOUNTS is on;
     * otherwise the key is absent from the values rather than set to null.
     */
    public static ContentValues buildValues(cSupplier row) {
        ContentValues values = new ContentValues();
        values.put("Codigo", row.code);
        values.put("SupplierId", row.id);
        values.put("Nombre", row.sName);

        values.put("Estado", row.status);

        values.put("Direccion", row.address);
        values.put("Poblacion", row.city);
        values.put("CPostal", row.zip);
        values.put("Provincia", row.state);

        values.put("NIF", row.cardID);
        values.put("Email", row.email);
        values.put("Telefono", row.phone);

        values.put("TipoImpuesto", row.taxKind);

        // Example: a supplier has idRate "R1" and a storeRates entry for the selected store with
        // idRate "R2", so "R2" is the id looked up in priceLevels.
        String idRate = resolveRateId(row);
        values.put("Tarifa", findPriceLevelCode(idRate));

        if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS"))
            values.put("Descuento", findDiscountCode(row.discount));

        return values;
    }

    /**
     * Linear search where the first discount whose id matches wins; the result is null when
     * discounts is unset or no id matches.
     */
    private static String findDiscountCode(String idDiscount) {
        String result = null;
        if (discounts == null)
            return result;
        for (cDiscount discount : discounts) {
            if (pBasics.isEquals(discount.id, idDiscount)) {
                result = discount.code;
                break;
            }
        }
        return result;
    }

    /**
     * Same search as findDiscountCode, but over priceLevels, and it returns the matching level's
     * code.
     */
    private static String findPriceLevelCode(String idRate) {
        String result = null;
        if (priceLevels == null)
            return result;
        for (cPriceLevel priceLevel : priceLevels) {
            if (pBasics.isEquals(priceLevel.id, idRate)) {
                result = priceLevel.code;
                break;
            }
        }
        return result;
    }

    /**
     * A per-store rate overrides the supplier's own idRate. The code falls back to idRate when
     * storeRates is null or empty, or when no entry names the selected store; the first matching
     * entry wins.
     */
    public static String resolveRateId(cSupplier data) {
        if (data.storeRates == null)
            return data.idRate;
        if (data.storeRates.size() == 0)
            return data.idRate;
        for (cSupplier.StorePriceLevel level : data.storeRates) {
            if (pBasics.isEquals(level.idStore, cCloudCommon.getSelectedStore())) {
                return level.idRate;
            }
        }
        return data.idRate;
    }

    public static void addRow(fpGenericDataSource dataSource, cSupplier row) {
        dataSource.insert("tm_Proveedores", buildValues(row));
    }

    /**
     * The row is located by oldCode rather than by the new row's code, so an update can also
     * change the Codigo value itself.
     */
    public static void modifyRow(fpGenericDataSource dataSource, cSupplier row, String oldCode) {
        dataSource.modify("tm_Proveedores", buildValues(row), "Codigo=?", new String[]{oldCode});
    }

    public static void deleteRow(fpGenericDataSource dataSource, String code) {
        dataSource.delete("tm_Proveedores", "Codigo=?", new String[]{code});
    }

    @Override
    public void createDataConnection() {
        // Opens the editable connection over tm_Proveedores that insertRows writes to during a
        // full load.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Proveedores order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_Proveedores");
    }

    /**
     * A null tracker counts as nothing to do and reports success. Insert and Edit fetch the one
     * supplier remotely, while Delete only touches the local table.
     */
    public static void processTracker(cTracker tracker, final IProcessDataCallback callback) {
        if (tracker == null) {
            if (callback != null)
                callback.completed(true);
            return;
        }
        switch (tracker.getKind()) {
            case Insert:
            case Edit: {
                // buildValues resolves codes from the static arrays, so they are overwritten with
                // the cached lists before the supplier is fetched.
                priceLevels = cDownloadCache.priceLevels;
                discounts = cDownloadCache.discounts;
                new cRestfulGetSupplier(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object param, cRestfulBase.RequestResultStatus result, Object data) {
                        if (result == cRestfulBase.RequestResultStatus.Successful) {
                            switch (tracker.getKind()) {
                                case Insert:
                                case Edit: {
                                    cSupplier row = (cSupplier) data;
                                    // Insert and Edit both delete any row under tracker.code and
                                    // then add the fresh one, rather than updating in place. An
                                    // edit therefore still works when the row is missing locally.
                                    // Each change opens its own temporary connection and destroys
                                    // it afterwards.
                                    fpGenericDataSource dataSource = createTemporalDataConnection();
                                    deleteRow(dataSource, tracker.code);
                                    addRow(dataSource, row);
                                    destroyTemporalDataConnection(dataSource);
                                    break;
                                }
                            }
                            if (callback != null)
                                callback.completed(true);
                        }else{
                            if (callback != null)
                                callback.completed(false);
                        }
                    }

                    @Override
                    public void onStep(String message) {

                    }
                }).run();
                break;
            }
            case Delete: {
                fpGenericDataSource dataSource = createTemporalDataConnection();
                // No request is made here, and the callback always reports success.
                deleteRow(dataSource, tracker.code);
                destroyTemporalDataConnection(dataSource);
                if (callback != null)
                    callback.completed(true);
                break;
            }
        }
    }

    /**
     * Recursive, with one call per row. The transaction begins at key 0 and commits once key
     * reaches rows.length, and only then is the stored callback told of completion. Example with 3
     * rows: key 0 begins the transaction and adds row 0, keys 1 and 2 add rows 1 and 2, and key 3
     * commits and completes.
     */
    public final void insertRows(cSupplier[] rows, int key) {
        if (rows.length <= key) {
            genericData.commitTransaction();
            IProcessDataCallback returnCallback = this.callback;
            if (returnCallback != null)
                returnCallback.completed(true);
            return;
        } else {
            if (key == 0)
                genericData.beginTransaction();
        }

        addRow(genericData, rows[key]);

        insertRows(rows, key + 1);
    }

    /**
     * Set by beginInsert and read by insertRows only when it finishes, so it must be assigned
     * before the recursion starts.
     */
    public IProcessDataCallback callback;

    public final void beginInsert(cSupplier[] rows, int key, final IProcessDataCallback callback) {
        this.callback = callback;
        insertRows(rows, key);
    }

    @Override
    public void meetRequirements(final IProcessDataCallback callback) {
        // The two requests are chained: discounts are requested only after price levels succeed,
        // and either failure reports false. If discounts fail, priceLevels has already been
        // replaced.
        new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object param, cRestfulBase.RequestResultStatus result, Object data) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    priceLevels = (cPriceLevel[]) data;
                    new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object param, cRestfulBase.RequestResultStatus result, Object data) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                discounts = (cDiscount[]) data;
                                if (callback != null)
                                    callback.completed(true);
                            } else {
                                if (callback != null)
                                    callback.completed(false);

                            }
                        }

                        @Override
                        public void onStep(String message) {

                        }
                    }).run();
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        }).run();
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        new cRestfulGetSuppliers(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object param, cRestfulBase.RequestResultStatus result, Object data) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    // A null result is treated as an empty download and reports success without
                    // opening a transaction.
                    if (data != null) {
                        beginInsert((cSupplier[]) data, 0, callback);
                    } else {
                        if (callback != null)
                            callback.completed(true);
                    }
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        }).run();
    }
}
