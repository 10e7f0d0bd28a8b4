/*
 * Mirrors matrix records from a RESTful server into the local database. Each record is a master
 * row in t0_Diferenciaciones plus value rows in t0_DiferenciacionesValores that are linked by
 * Codigo_Diferenciacion. processData fetches the full list and inserts every entry through
 * addRowsFrom, which writes on the genericData connection that createDataConnection opens, so that
 * connection must exist first. processTracker applies one tracked change on a short-lived
 * connection. Insert and Edit fetch the single record, then delete and re-add it; Delete only
 * removes it. The IProcessDataCallback gets true when work succeeds or nothing needs doing, and
 * false when the request fails.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetMatrix;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetOneMatrix;
import com.selvorix.pos.commons.syncro.structs.Matrix;

public class DownloadMatrix extends DownloadSkeleton {
    /**
     * Language-string key for the progress dialog sub-caption, resolved with
     * getMasterLanguageString the way DownloadOnlyCustomers resolves DownloadCustomers' key.
     */
    public static String dialogSubCaption="CLOUD_DOWNLOADING_MATRIX";

    public DownloadMatrix() {

    }

    @Override
    public void createDataConnection() {
        genericData=new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Diferenciaciones order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("t0_Diferenciaciones");
        doDeleteTable("t0_DiferenciacionesValores");
    }

    /**
     * Removes the master row and every value row that carries the same code. Deleting the values
     * by Codigo_Diferenciacion is what keeps them from being left behind.
     */
    public static void deleteRow(fpGenericDataSource source, String code) {
        source.delete("t0_Diferenciaciones", "Codigo=?", new String[] { code });
        source.delete("t0_DiferenciacionesValores", "Codigo_Diferenciacion=?", new String[] { code });
    }

    /**
     * Inserts the master row and then its value rows without removing anything first, so a code
     * that already exists would be stored twice. processTracker calls deleteRow before this.
     */
    public static void addRow(fpGenericDataSource source, Matrix data) {
        source.insert("t0_Diferenciaciones", DownloadMatrix.toContentValues(data));
        DownloadMatrix.addDetailRows(source, data);
    }

    /**
     * Static entry point that runs addRowsFrom on the given instance, so rows are written through
     * that instance's genericData.
     */
    public static void runAddRows(DownloadMatrix source, Matrix[] data, int position, IProcessDataCallback callback) {
        source.addRowsFrom(data, position, callback);
    }

    /**
     * Recursively inserts one element per call, starting at position. For a 3-element array from
     * position 0 it inserts indexes 0, 1 and 2, and the call with position 3 reports true.
     * Recursion depth grows with the array length.
     */
    public final void addRowsFrom(Matrix[] data, int position, IProcessDataCallback callback) {
        // A position at or beyond the end, including any position on an empty array, ends the run
        // with success.
        if (data.length<=position) {
            if (callback!=null) callback.completed(true);
            return;
        }
        DownloadMatrix.addRow(this.genericData,data[position]);
        addRowsFrom(data,position+1, callback);
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        new RestfulServerGetMatrix()
                .setRequestCallback(
                        new cRestfulBase.RequestCallback() {
                            @Override
                            public void onStep(String step) {

                            }

                            @Override
                            public void onFinished(Object requestResponse, cRestfulBase.RequestResultStatus resultStatus, Object requestResponseEntity) {
                                if (resultStatus== cRestfulBase.RequestResultStatus.Successful) {
                                    if (requestResponseEntity!=null) {
                                            addRowsFrom((Matrix[])requestResponseEntity,0,callback);
                                    }
                                    else {
                                        if (callback!=null) callback.completed(true);
                                    }
                                }
                                else {
                                    if (callback!=null) callback.completed(false);
                                }
                            }
                        }
                )
                .run();
    }

    /**
     * Maps only the master fields. Value rows are built separately in addDetailRows.
     */
    public static ContentValues toContentValues(Matrix data) {
        ContentValues values = new ContentValues();
        values.put("Codigo", data.code);
        values.put ("Nombre", data.mName);
        values.put ("PosCodigo", data.codePosition);
        values.put ("PosCodBarra", data.barCodePosition);
        return values;
    }

    /**
     * Writes one value row per detail and stamps each with the master's code in
     * Codigo_Diferenciacion, which is the link deleteRow and modifyRow use to find them.
     */
    public static void addDetailRows(fpGenericDataSource source, Matrix data) {
        String masterCode = data.code;
        for (Matrix.Detail detail : data.details)  {
             ContentValues values = ContentValuesHelper.createContentValues("Codigo_Diferenciacion",masterCode);
             values.put("Codigo",detail.codeDetail);
             values.put("Nombre", detail.dName);
             values.put("Extender_Articulo",detail.itemSubFix);
             values.put("Extender_CodBarras", detail.barCodeSubFix);
             source.insert("t0_DiferenciacionesValores", values);
        }
    }

    /**
     * Updates the master row matching code, then replaces all of its value rows. Old values are
     * deleted by the code parameter, and new ones are inserted under data.code.
     */
    public static void modifyRow(fpGenericDataSource source, Matrix data, String code) {
        source.modify("t0_Diferenciaciones", DownloadMatrix.toContentValues(data), "Codigo=?", new String[]{ code });
        source.delete("t0_DiferenciacionesValores", "Codigo_Diferenciacion=?", new String[] { code });
        DownloadMatrix.addDetailRows(source, data);
    }

    /**
     * A null tracker counts as success with no work. Insert and Edit wait for the single-record
     * request before reporting. Delete runs locally with no server call and reports true at once.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    new RestfulServerGetOneMatrix(tracker.getCode())
                            .setRequestCallback(
                                    new cRestfulBase.RequestCallback() {
                                        @Override
                                        public void onStep(String step) {
                                        }
                                        @Override
                                        public void onFinished(Object requestResponse, cRestfulBase.RequestResultStatus resultStatus, Object requestResponseEntity) {
                                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                                switch (tracker.getKindValue()) {
                                                    case Insert:
                                                    case Edit:
                                                        // Each change gets its own temporary connection,
                                                        // which is destroyed once the rows are written.
                                                        fpGenericDataSource tempGeneric = DownloadMatrix.createTemporalDataConnection();
                                                        // Deleting before adding makes Insert and Edit
                                                        // behave the same and prevents a duplicate master
                                                        // row when the code already exists locally.
                                                        DownloadMatrix.deleteRow(tempGeneric, tracker.getCode());
                                                        DownloadMatrix.addRow(tempGeneric, (Matrix) requestResponseEntity);
                                                        DownloadMatrix.destroyTemporalDataConnection(tempGeneric);
                                                        break;
                                                }
                                                if (callback!=null) callback.completed(true);
                                            } else {
                                                if (callback!=null) callback.completed(false);
                                            }
                                        }
                                    }
                            )
                            .run();
                    break;
                case Delete:
                    fpGenericDataSource tempGeneric = DownloadMatrix.createTemporalDataConnection();
                    DownloadMatrix.deleteRow(tempGeneric, tracker.getCode());
                    DownloadMatrix.destroyTemporalDataConnection(tempGeneric);

                    if (callback!=null) callback.completed(true);

                    break;
            }
        } else {
            if (callback!=null) callback.completed(true);
        }
    }

}
