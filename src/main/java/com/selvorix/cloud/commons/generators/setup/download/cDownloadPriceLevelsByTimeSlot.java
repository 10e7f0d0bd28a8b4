/*
 * Downloads the selected company's price time slots into the local tm_PricesTimeSlot table,
 * keeping only slots linked to the selected store. processData fetches all slots and passes them
 * to insertSlots, which writes them through genericData inside one transaction. Each row holds the
 * slot's code, name, status and id, a start and end timestamp built from its dates, and the whole
 * slot serialized as JSON. processTracker applies a single change record (delete, insert or edit)
 * through a temporary connection and reports through the listener's completed flag.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPricesTimeSlot;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPricesTimeSlots;
import com.selvorix.cloud.commons.structs.setup.cPricesTimeSlot;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class cDownloadPriceLevelsByTimeSlot extends cDownloadSkeleton {

    static public String dialogSubCaption = "CLOUD_DOWNLOADING_PRICESTIMESLOT";

    @Override
    public void clearAllData() {
        // Clears only tm_PricesTimeSlot before a full download.
        cDownloadSkeleton.doDeleteTable("tm_PricesTimeSlot");
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // The query fixes table and order, and read-only is turned off so the row helpers can
        // write through this connection.
        genericData.setQuery("SELECT * FROM tm_PricesTimeSlot order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(final cDownloadSkeleton.IProcessDataCallback listener) {
        new cRestfulGetPricesTimeSlots(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String info) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    // A successful call with no data writes nothing and still reports true.
                    if (data!=null) {
                        final cPricesTimeSlot[] internalData = (cPricesTimeSlot[])data;
                        insertSlots(internalData,0, listener);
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

    public static void insertSlotsFrom(cDownloadPriceLevelsByTimeSlot parent, cPricesTimeSlot[] slots, int level, final cDownloadSkeleton.IProcessDataCallback listener) {
        parent.insertSlots(slots, level, listener);
    }

    // Inserts the time slots one by one inside a single transaction, committing after the last one
    public final void insertSlots(final cPricesTimeSlot[] slots, int level, final cDownloadSkeleton.IProcessDataCallback listener) {
        // With two slots, calls 0 and 1 insert and the call with index 2 commits and reports true.
        if (slots.length<=level) {
            genericData.commitTransaction();
            if (listener != null)
                listener.completed(true);
            return;
        }
        // Only the first call opens the transaction, so the whole download commits at once in the
        // final call.
        if (level==0)
            genericData.beginTransaction();
        // Slots for other stores are skipped while the index keeps advancing toward the commit.
        if (isInSelectedStore(slots[level]))
            addRow(genericData, slots[level]);
        insertSlots(slots, level+1, listener);
    }

    public static boolean isSlotForSelectedStore(cPricesTimeSlot slot) {
        return isInSelectedStore(slot);
    }

    public static boolean isInSelectedStore(cPricesTimeSlot slot) {
        // A slot with no store list never matches and is never stored.
        if (slot.idStores==null) return false;
        for (String store : slot.idStores) {
            if (pBasics.isEquals(store, cCloudCommon.getSelectedStore())) return true;
        }
        return false;
    }

    // Turns "yyyy-MM-dd..." into "yyyyMMdd"
    public static String toCompactDate(String value) {
        if (value==null) return null;
        // Values shorter than 10 characters give null; otherwise the first 10 characters with
        // hyphens removed leave 8 digits.
        if (value.length()<10) return null;
        String temp = value.substring(0,10);
        temp = temp.replace("-","");
        return temp;
    }

    public static ContentValues toContentValues(cPricesTimeSlot slot) {
        ContentValues insertValues = new ContentValues();
        insertValues.put("Codigo", slot.code);
        insertValues.put("Nombre", slot.rName);
        insertValues.put("Estado", slot.status);
        insertValues.put("PricesTimeSlotId", slot.id);
        // Appending "000000" to the start date and "235959" to the end date makes the range cover
        // the first day from its start to the last day at its end, as 14-character timestamps.
        insertValues.put("FechaInicio", cDownloadPriceLevelsByTimeSlot.toCompactDate(slot.fromDate)+"000000");
        insertValues.put("FechaFin", cDownloadPriceLevelsByTimeSlot.toCompactDate(slot.toDate)+"235959");
        Gson gson = new GsonBuilder().create();
        // The full slot is kept as JSON, so fields without a column of their own are still stored.
        insertValues.put("Data",gson.toJson(slot));
        return insertValues;
    }

    public static void addRow(fpGenericDataSource adapter, cPricesTimeSlot slot) {
        ContentValues updateValues = toContentValues(slot);
        adapter.insert("tm_PricesTimeSlot", updateValues);
    }

    public static void deleteRow(fpGenericDataSource adapter, String code) {
        // Unlike price levels, deleting a slot touches no other table.
        adapter.delete("tm_PricesTimeSlot", "Codigo=?", new String[]{code});
    }

    public static void modifyRow(fpGenericDataSource adapter, cPricesTimeSlot slot, String key) {
        ContentValues updateValues = toContentValues(slot);
        // Rows are matched on Codigo against key, while the new values may set a different Codigo.
        adapter.modify("tm_PricesTimeSlot", updateValues, "Codigo=?", new String[]{key});
    }

    static public void processTracker(final cTracker tracker, final cDownloadSkeleton.IProcessDataCallback listener) {
        // A null tracker is treated as a finished step with success.
        if (tracker==null) {
            if (listener!=null)
                listener.completed(true);
            return;
        }

        switch(tracker.getKind()) {
            case Delete:
                // Deletes need no server call; the temporary connection is opened and released
                // around the single delete.
                fpGenericDataSource tempAdapter = cDownloadSkeleton.createTemporalDataConnection();
                deleteRow(tempAdapter,tracker.code);
                cDownloadSkeleton.destroyTemporalDataConnection(tempAdapter);
                if (listener!=null) listener.completed(true);
                break;
            case Edit:
            case Insert: {
                // No tax or other lookup data is needed here, so the single slot is fetched by the
                // tracker's idData directly.
                new cRestfulGetPricesTimeSlot(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String info) {

                    }

                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus status, Object data) {
                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            final cPricesTimeSlot internalData = (cPricesTimeSlot) data;
                            // Slots for other stores write nothing, but the listener is still told
                            // the step succeeded.
                            if (isInSelectedStore(internalData)) {
                                fpGenericDataSource tempAdapter = cDownloadSkeleton.createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Insert removes any row with the tracker's code first, so
                                        // repeating the same insert leaves a single row.
                                        deleteRow(tempAdapter,tracker.code);
                                        addRow(tempAdapter, internalData);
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
