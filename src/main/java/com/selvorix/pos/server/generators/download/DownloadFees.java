/*
 * Mirrors the server's fee list into the local tm_Fees table; each row holds a code, a flat-fee
 * value, an amount and a percentage. A full download opens the inherited genericData connection,
 * empties tm_Fees, then fetches every fee over REST. addRows and addRow insert the fees one at a
 * time. processTracker applies one tracked change on a temporary connection: Edit updates the row
 * in place, and Insert replaces it.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetFee;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetFees;
import com.selvorix.pos.commons.syncro.structs.Fee;

public class DownloadFees extends DownloadSkeleton {
    public static String dialogSubCaption="CLOUD_DOWNLOADING_FEES";

    /**
     * Opens genericData on tm_Fees, ordered by Code and writable; addRows inserts through it, so
     * it has to be open before processData delivers rows.
     */
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Fees order by Code");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        this.doDeleteTable("tm_Fees");
    }

    /**
     * A successful request with a null result reports true with nothing inserted; any other status
     * reports false without touching tm_Fees.
     */
    @Override
    public void processData(IProcessDataCallback callback) {
        RestfulServerGetFees RM = new RestfulServerGetFees();
        RM.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object resultObject) {
                if (result== cRestfulBase.RequestResultStatus.Successful) {
                    if (resultObject!=null) {
                        addRows((Fee[])resultObject,0,callback);
                    } else {
                        if (callback!=null) {
                            callback.completed(true);
                        }
                    }
                } else {
                    if (callback!=null) {
                        callback.completed(false);
                    }
                }
            }

            @Override
            public void onStep(String step) {

            }
        });
        RM.run();
    }

    /**
     * Inserts fees[rowIndex] onward, with one recursive call per row, and reports completed(true)
     * once, when rowIndex reaches the length. Two fees mean inserts at 0 and 1 and the report at
     * 2. An empty array reports at once.
     */
    public final void addRows(Fee[] fees, int rowIndex, IProcessDataCallback callback) {
        if (fees.length<=rowIndex) {
            if (callback!=null) {
                callback.completed(true);
            }
            return;
        }
        addRow(this.genericData,fees[rowIndex]);
        addRows(fees,rowIndex+1,callback);
    }

    public static void addRow(fpGenericDataSource genericDataTemporal, Fee fee) {

        genericDataTemporal.insert("tm_Fees", toValues(fee));
    }

    public static ContentValues toValues(Fee fee) {
        ContentValues registro = new ContentValues();
        registro.put("Code", fee.code );
        registro.put("FlatFee", fee.flatFee );
        registro.put("Amount", fee.amount );
        registro.put("Percentage", fee.percentage );
        return registro;
    }

    public static void deleteRow(fpGenericDataSource genericDataTemporal, String strCode) {
        genericDataTemporal.delete("tm_Fees", "Code=?", new String[]{ strCode });
    }

    /**
     * Updates the row whose Code equals newCode with every mapped field, including fee.code, so
     * the stored code changes if fee.code differs from newCode.
     */
    public static void modifyRow(fpGenericDataSource genericDataTemporal, Fee fee,String newCode) {
        genericDataTemporal.modify("tm_Fees", toValues(fee), "Code=?", new String[]{ newCode });
    }


    /**
     * A null tracker reports success with no change. Delete removes the row and reports success
     * before returning. Insert and Edit fetch one fee by the tracker's code and report from the
     * request callback.
     */
    public static void processTracker(Tracker tracker, IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert, Edit -> {
                    RestfulServerGetFee RM = new RestfulServerGetFee(tracker.getCode());
                    RM.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object tag, cRestfulBase.RequestResultStatus result, Object resultObject) {
                            if (result== cRestfulBase.RequestResultStatus.Successful) {
                                // One temporary connection serves both kinds and is destroyed
                                // before completion is reported.
                                fpGenericDataSource genericDataTemporal = createTemporalDataConnection();
                                switch (tracker.getKindValue()) {
                                    // Edit rewrites the existing row in place, matched on the
                                    // tracker's code.
                                    case Edit:
                                        modifyRow(genericDataTemporal,(Fee) resultObject,tracker.getCode());
                                        break;
                                    // Insert first deletes whatever is stored under the tracker's
                                    // code, then adds the fetched fee as a new row.
                                    case Insert:
                                        deleteRow(genericDataTemporal,tracker.getCode());
                                        addRow(genericDataTemporal,(Fee) resultObject);
                                        break;
                                }
                                destroyTemporalDataConnection(genericDataTemporal);
                                if (callback!=null) {
                                    callback.completed(true);
                                }

                            } else {
                                if (callback!=null) {
                                    callback.completed(false);
                                }
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    });
                    RM.run();
                }
                case Delete -> {
                    fpGenericDataSource genericDataTemporal = createTemporalDataConnection();
                    deleteRow(genericDataTemporal,tracker.getCode());
                    destroyTemporalDataConnection(genericDataTemporal);
                    if (callback!=null) {
                        callback.completed(true);
                    }
                }
            }
        } else {
            // si el tracker es nulo, devolvemos todo bien.
            if (callback!=null) {
                callback.completed(true);
            }
        }
    }

}
