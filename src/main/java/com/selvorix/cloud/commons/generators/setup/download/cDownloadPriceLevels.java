/*
 * Downloads the selected company's price levels from the REST service into the local tm_Tarifas
 * table, keeping only levels linked to the selected store. meetRequirements loads the company's
 * taxes into the static taxes array; toContentValues reads that array to turn each level's tax id
 * into a tax code, so taxes must be filled before rows are built or ImpuestoTarifa stays null.
 * processData fetches every level and hands the array to insertLevels, which writes the rows
 * through genericData inside one transaction. processTracker applies a single change record
 * (delete, insert or edit) through a temporary connection and reports back through the listener's
 * completed flag.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevel;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;

public class cDownloadPriceLevels extends cDownloadSkeleton {

    /**
     * Shared by every static row builder; filled by meetRequirements, setTaxes or processTracker,
     * and read only by getTaxCode.
     */
    public static cTax[] taxes = null;

    static public String dialogSubCaption = "CLOUD_DOWNLOADING_PRICELEVELS";

    @Override
    public void meetRequirements(final cDownloadSkeleton.IProcessDataCallback listener) {
        // The outcome goes only to the listener: a successful fetch stores the tax array and
        // reports true, and any other status leaves taxes unchanged and reports false.
        new cRestfulGetTaxes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String info) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    taxes = (cTax[]) data;
                    if (listener!=null)
                        listener.completed(true);
                } else {
                    if (listener!=null)
                        listener.completed(false);
                }
            }
        }).run();
    }

    @Override
    public void clearAllData() {
        // Clears only tm_Tarifas before a full download.
        cDownloadSkeleton.doDeleteTable("tm_Tarifas");
    }

    @Override
    public void createDataConnection() {
        // The query fixes table and order, and read-only is turned off so the insert, modify and
        // delete calls in this class can write through the connection.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Tarifas order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(final cDownloadSkeleton.IProcessDataCallback listener) {
        new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String info) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    // A successful call that returns no data still counts as success: nothing is
                    // inserted and the listener gets true.
                    if (data!=null) {
                        final cPriceLevel[] internalData = (cPriceLevel[])data;
                        insertLevels(internalData,0,listener);
                    } else {
                        if (listener!=null)
                            listener.completed(true);
                    }
                } else {
                    if (listener!=null)
                        listener.completed(false);
                }
            }
        }).run();
    }

    public static void insertLevelsFrom(cDownloadPriceLevels parent, cPriceLevel[] levels, int level, final cDownloadSkeleton.IProcessDataCallback listener) {
        parent.insertLevels(levels, level, listener);
    }

    // Inserts the price levels one by one inside a single transaction, committing after the last one
    public final void insertLevels(final cPriceLevel[] levels, int level, final cDownloadSkeleton.IProcessDataCallback listener) {
        // The index walks from 0 to levels.length, so three levels give calls 0, 1 and 2 that
        // insert and a fourth call, with index 3, that commits and reports true.
        if (levels.length<=level) {
            genericData.commitTransaction();
            if (listener != null)
                listener.completed(true);
            return;
        }
        // The transaction is opened only on the first call, so all rows from one download are
        // committed together by the final call.
        if (level==0)
            genericData.beginTransaction();
        // Levels for other stores are skipped, but the index still advances so the commit is
        // reached.
        if (isInSelectedStore(levels[level]))
            addRow(genericData, levels[level]);
        insertLevels(levels, level+1, listener);
    }

    public static void setTaxes(cTax[] taxes) {
        cDownloadPriceLevels.taxes = taxes;
    }

    public static boolean isForSelectedStore(cPriceLevel level) {
        return isInSelectedStore(level);
    }

    public static boolean isInSelectedStore(cPriceLevel level) {
        // A level with no store list never matches, so it is never written.
        if (level.idStores==null) return false;
        for (String store : level.idStores) {
            if (pBasics.isEquals(store, cCloudCommon.getSelectedStore())) return true;
        }
        return false;
    }

    public static ContentValues toContentValues(cPriceLevel level) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("Codigo", level.code);
        insertValues.put("Nombre", level.rName);
        insertValues.put("Estado", level.status);
        insertValues.put("PriceLevelId", level.id);
        insertValues.put("Tipo", level.kind);
        // Stores the tax code, not the tax id, looked up in the static taxes array.
        insertValues.put("ImpuestoTarifa", getTaxCode(level.idTax));
        insertValues.put("ImpuestoIncluido", level.taxIncluded);
        insertValues.put("AskCustomer",level.askCustomer);
        // When pBasics.isNotNullAndEmpty rejects askCommensal, the column falls back to "N".
        if (!pBasics.isNotNullAndEmpty(level.askCommensal))
            insertValues.put("AskComensales","N");
        else
            insertValues.put("AskComensales",level.askCommensal);
        insertValues.put("DefaultComensales",level.defaultCommensal);
        insertValues.put("ChangePrices",level.changePrices);
        return insertValues;
    }

    public static void addRow(fpGenericDataSource adapter, cPriceLevel level) {
        ContentValues updateValues = toContentValues(level);
        adapter.insert("tm_Tarifas", updateValues);
    }

    public static String getTaxCode(String id) {
        // Returns null when taxes is not loaded or no tax has a matching id.
        if (taxes==null) return null;
        for (cTax tax : taxes) {
            if (pBasics.isEquals(tax.id,id)) return tax.code;
        }
        return null;
    }

    public static void deleteRow(fpGenericDataSource adapter, String code) {
        // Removing a level also removes the tm_TarifasArticulos rows whose Codigo_Tarifa equals
        // that code.
        adapter.delete("tm_Tarifas", "Codigo=?", new String[]{code});
        adapter.delete("tm_TarifasArticulos","Codigo_Tarifa=?",new String[]{code});
    }

    public static void modifyRow(fpGenericDataSource adapter, cPriceLevel level, String key) {
        ContentValues updateValues = toContentValues(level);
        // The row is found by key, which is matched against Codigo, while the new values may carry
        // a different Codigo.
        adapter.modify("tm_Tarifas", updateValues, "Codigo=?", new String[]{key});
    }

    static public void processTracker(final cTracker tracker, final cDownloadSkeleton.IProcessDataCallback listener) {
        // A missing tracker counts as nothing to do and reports success.
        if (tracker==null) {
            if (listener!=null)
                listener.completed(true);
            return;
        }

        switch(tracker.getKind()) {
            case Delete:
                // Deletes need no server call, so the temporary connection is opened, used and
                // released at once.
                fpGenericDataSource tempAdapter = cDownloadSkeleton.createTemporalDataConnection();
                deleteRow(tempAdapter,tracker.code);
                cDownloadSkeleton.destroyTemporalDataConnection(tempAdapter);
                if (listener!=null)
                    listener.completed(true);
                break;
            case Edit:
            case Insert: {
                // This path skips meetRequirements, so the tax list is taken from cDownloadCache
                // to fill ImpuestoTarifa.
                taxes = cDownloadCache.taxes;
                new cRestfulGetPriceLevel(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String info) {

                    }

                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            final cPriceLevel internalData = (cPriceLevel) data;
                            // A level that is not for the selected store writes nothing, yet the
                            // listener still gets true.
                            if (isInSelectedStore(internalData)) {
                                fpGenericDataSource tempAdapter = cDownloadSkeleton.createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Insert first deletes any row with the tracker's code,
                                        // and with it that code's tm_TarifasArticulos rows, so
                                        // repeating an insert leaves one row.
                                        deleteRow(tempAdapter,tracker.code);
                                        addRow(tempAdapter,internalData);
                                        break;
                                    case Edit:
                                        modifyRow(tempAdapter,internalData, tracker.code);
                                        break;
                                }
                                cDownloadSkeleton.destroyTemporalDataConnection(tempAdapter);
                            }

                            if (listener != null)
                                listener.completed(true);
                        } else {
                            if (listener != null)
                                listener.completed(false);
                        }
                    }
                }).run();
            }
            break;
        }
    }
}
