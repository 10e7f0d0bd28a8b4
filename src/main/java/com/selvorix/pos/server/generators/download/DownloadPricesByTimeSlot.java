/*
 * Downloads the time-slot prices from a REST service into the local tm_PricesTimeSlot table and
 * applies tracker-driven changes to single rows. processData fetches all slots in one request, and
 * insertSlotsFrom then inserts them one by one through the genericData opened by
 * createDataConnection before reporting completion. processTracker handles a Delete locally and
 * fetches the record from the server for an Insert or Edit, using a temporary connection that it
 * closes afterwards.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPricesTimeSlot;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPricesTimeSlots;
import com.selvorix.pos.commons.syncro.structs.PricesTimeSlot;

public class DownloadPricesByTimeSlot extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_" + "PRICESTIMESLOT";

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_PricesTimeSlot order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(final IProcessDataCallback completionCallback) {

        RestfulServerGetPricesTimeSlots c = new RestfulServerGetPricesTimeSlots();
        c.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus result, Object data) {
                // Successful with null data counts as success with nothing to insert; any other
                // status reports false.
                if (result == cRestfulBase.RequestResultStatus.Successful)
                {
                    if (data!=null) {
                        // Insertion always starts at offset 0 of the returned array.
                        insertSlotsFrom((PricesTimeSlot[])data,0,completionCallback);
                    } else {
                        if (completionCallback!=null)
                            completionCallback.completed(true);
                    }
                } else {
                    if (completionCallback!=null)
                        completionCallback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        });
        c.run();
    }

    @Override
    public void clearAllData() {
        // Empties the table before a full download, so slots removed on the server do not remain
        // locally.
        doDeleteTable("tm_PricesTimeSlot");
    }

    /**
     * Static entry point that forwards to insertSlotsFrom on the given instance.
     */
    public static void insertSlots(final DownloadPricesByTimeSlot downloadBuySerie, final PricesTimeSlot[] buySerie, final int i, final IProcessDataCallback completionCallback) {
        downloadBuySerie.insertSlotsFrom(buySerie, i, completionCallback);
    }

    /**
     * Recursive, one call per slot; three slots insert offsets 0, 1 and 2, and at offset 3 the
     * length check fails and the callback gets true. An empty array completes at once, and no
     * transaction is opened around these inserts.
     */
    public final void insertSlotsFrom(final PricesTimeSlot[] slots, final int offset, final IProcessDataCallback completionCallback) {
        if (slots.length > offset) {
            addRow(this.genericData, slots[offset]);

            insertSlotsFrom(slots, offset + 1, completionCallback);
        } else {
            if (completionCallback != null)
                completionCallback.completed(true);
        }
    }

    public static void addRow(fpGenericDataSource genericData, PricesTimeSlot item2Add) {
        genericData.insert("tm_PricesTimeSlot",toContentValues(item2Add));
    }

    public static void deleteRow (fpGenericDataSource genericData,String id) {
        genericData.delete("tm_PricesTimeSlot","Codigo=?",new String[]{id});
    }

    public static void modifyRow (fpGenericDataSource genericData,PricesTimeSlot item2Modify,String id) {
        genericData.modify("tm_PricesTimeSlot",toContentValues(item2Modify),"Codigo=?",new String[]{id});
    }

    /**
     * t must not be null, since every field is read without a check; the table's Codigo column
     * takes the slot's code, which is also the key used by deleteRow and modifyRow.
     */
    public static ContentValues toContentValues(PricesTimeSlot t) {
        ContentValues cv = new ContentValues();

        cv.put("Codigo",t.code);
        cv.put("PricesTimeSlotId",t.id);
        cv.put("Nombre",t.rName);
        cv.put("Estado",t.status);
        cv.put("FechaInicio",t.fromDate);
        cv.put("FechaFin",t.toDate);
        cv.put("Data",t.data);

        return cv;
    }

    /**
     * A null tracker reports true; Delete removes the row by tracker code at once; Insert and Edit
     * first fetch the slot by that code.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback completionCallback) {
        if (tracker == null) {
            if (completionCallback != null) {
                completionCallback.completed(true);
            }
        } else {
            switch (tracker.getKindValue()) {
                case Delete:
                    fpGenericDataSource genericData = createTemporalDataConnection();

                    deleteRow(genericData, tracker.getCode());

                    destroyTemporalDataConnection(genericData);

                    if (completionCallback != null) {
                        completionCallback.completed(true);
                    }

                    break;

                case Insert:
                case Edit:
                    RestfulServerGetPricesTimeSlot pricesTimeSlot = new RestfulServerGetPricesTimeSlot(tracker.getCode());
                    pricesTimeSlot.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object data) {
                            if (status == cRestfulBase.RequestResultStatus.Successful && data != null) {
                                fpGenericDataSource genericData = createTemporalDataConnection();

                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // Insert deletes before adding so a repeated Insert
                                        // replaces the row instead of duplicating it, while Edit
                                        // updates the existing row matched by code.
                                        deleteRow(genericData, tracker.getCode());
                                        addRow(genericData, (PricesTimeSlot) data);

                                        break;

                                    case Edit:
                                        modifyRow(genericData, (PricesTimeSlot) data, tracker.getCode());

                                        break;

                                    default:
                                        break;
                                }

                                destroyTemporalDataConnection(genericData);

                                if (completionCallback != null) {
                                    completionCallback.completed(true);
                                }
                            } else {
                                if (completionCallback != null) {
                                    // Successful but empty data reports true with no change; any
                                    // other status reports false.
                                    completionCallback.completed(status == cRestfulBase.RequestResultStatus.Successful);
                                }
                            }
                        }

                        @Override
                        public void onStep(String message) {

                        }
                    });
                    pricesTimeSlot.run();

                    break;

                default:
                    break;
            }
        }
    }
}
