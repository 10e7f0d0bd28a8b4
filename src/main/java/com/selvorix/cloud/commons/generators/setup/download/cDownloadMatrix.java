/*
 * Keeps the local matrix tables in step with the server: t0_Diferenciaciones holds one header row
 * per matrix and t0_DiferenciacionesValores its detail values, linked through
 * Codigo_Diferenciacion. processData downloads every matrix of the selected company and inserts
 * them in one transaction on genericData. processTracker replays a single insert, edit or delete
 * on a temporary connection. Each header write through addRow or modifyRow also sets the CLNT
 * DIFERENCIACIONESSINO setting to "S" and records a Configuration edit tracker.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetMatrix;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetMatrixOne;
import com.selvorix.cloud.commons.structs.setup.cMatrix;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class cDownloadMatrix extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_MATRIX";

    /**
     * Writes through this object's genericData, so createDataConnection must have run first. It
     * inserts one matrix per recursive call, begins the transaction at index 0 and commits when
     * index reaches data.length; only then is completion called with true.
     */
    public final void insertMatricesFrom(cMatrix[] data, int index, IProcessDataCallback completion) {
        if (data.length <= index) {
            genericData.commitTransaction();
            if (completion != null)
                completion.completed(true);
            return;
        }
        if (index == 0)
            genericData.beginTransaction();
        addRow(genericData, data[index]);
        insertMatricesFrom(data, index + 1, completion);
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Diferenciaciones order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Both header and detail tables are emptied, since addRow writes to both.
     */
    @Override
    public void clearAllData() {
        cDownloadSkeleton.doDeleteTable("t0_Diferenciaciones");
        cDownloadSkeleton.doDeleteTable("t0_DiferenciacionesValores");
    }

    /**
     * Requests every matrix of the selected company. Success with a null payload completes with
     * true without inserting anything, and a failed request completes with false.
     */
    @Override
    public void processData(IProcessDataCallback completion) {
        cRestfulGetMatrix req = new cRestfulGetMatrix(cCloudCommon.getSelectedCompany());

        req.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String msg) {

            }

            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object request) {

                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (request == null) {
                        if (completion != null)
                            completion.completed(true);
                        return;
                    }
                    insertMatricesFrom((cMatrix[])request, 0, completion);
                } else {
                    if (completion != null)
                        completion.completed(false);
                }
            }
        });

        req.run();
    }

    /**
     * Writes the header, then one detail row per entry; data.details must not be null, or the
     * for-each in insertDetails throws NullPointerException. The config flag and tracker entry are
     * written on every call, so a bulk download adds one tracker entry per matrix.
     */
    public static void addRow(fpGenericDataSource sqlConn, cMatrix data) {
        ContentValues cv = toContentValues(data);
        sqlConn.insert("t0_Diferenciaciones", cv);
        insertDetails(sqlConn,data);
        fpConfigData.setConfig("CLNT","DIFERENCIACIONESSINO","S");
        Trackers.Companion.addTrackerData(Entity.Configuration,Kind.Edit,"");
    }

    public static ContentValues toContentValues(cMatrix data) {
        ContentValues cv = new ContentValues();
        cv.put("Codigo", data.code);
        cv.put("Nombre", data.mName);
        cv.put("PosCodigo", data.codePosition);
        cv.put("PosCodBarra", data.barCodePosition);
        return cv;
    }

    /**
     * Each detail row is keyed by the parent's data.code in Codigo_Diferenciacion, alongside its
     * own Codigo, name and the two suffix columns.
     */
    public static void insertDetails(fpGenericDataSource sqlConn, cMatrix data) {
        String codigo = data.code;

        for (cMatrix.Detail det:data.details) {
            ContentValues cv = ContentValuesHelper.createContentValues("Codigo_Diferenciacion",codigo);
            cv.put("Codigo",det.codeDetail);
            cv.put("Nombre",det.dName);
            cv.put("Extender_Articulo",det.itemSubFix);
            cv.put("Extender_CodBarras",det.barCodeSubFix);
            sqlConn.insert("t0_DiferenciacionesValores",cv);
        }
    }

    /**
     * Details are replaced rather than merged: every detail row under key is deleted and the
     * current list reinserted. The new rows use data.code, so if key and data.code differ, the
     * details end up under data.code.
     */
    public static void modifyRow(fpGenericDataSource sqlConn, cMatrix data, String key) {
        ContentValues cv = toContentValues(data);
        sqlConn.modify("t0_Diferenciaciones", cv, "Codigo=?", new String[]{key});
        sqlConn.delete("t0_DiferenciacionesValores","Codigo_Diferenciacion=?",new String[]{key});
        insertDetails(sqlConn,data);
        fpConfigData.setConfig("CLNT","DIFERENCIACIONESSINO","S");
        Trackers.Companion.addTrackerData(Entity.Configuration,Kind.Edit,"");
    }

    /**
     * Deletes the header and its details by the same key. It leaves the config flag and trackers
     * untouched.
     */
    public static void deleteRow(fpGenericDataSource sqlConn, String key) {
        sqlConn.delete("t0_Diferenciaciones", "Codigo=?", new String[]{key});
        sqlConn.delete("t0_DiferenciacionesValores","Codigo_Diferenciacion=?",new String[]{key});
    }

    /**
     * Despite its parameter name, takes a cDownloadMatrix instance and delegates to its
     * insertMatricesFrom, which writes through that instance's genericData.
     */
    public static void insertMatrices(cDownloadMatrix sqlConn, cMatrix[] data, int index, IProcessDataCallback completion) {
        sqlConn.insertMatricesFrom(data, index, completion);
    }

    /**
     * Insert and Edit fetch one matrix by tracker.idData and replace the local copy stored under
     * tracker.code, while Delete works locally without a request. A null tracker completes with
     * true; any other kind returns without calling completion.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback completion) {
        if (tracker == null) {
            if (completion != null)
                completion.completed(true);
            return;
        }

        switch (tracker.getKind()) {
            case Insert:
            case Edit:
            {

                cRestfulGetMatrixOne req = new cRestfulGetMatrixOne(tracker.idData);

                req.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String msg) {

                    }

                    @Override
                    public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object request) {

                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            switch (tracker.getKind()) {
                                case Insert:
                                case Edit:
                                {
                                    // Replacement goes through deleteRow then addRow rather than
                                    // modifyRow, so a matrix not yet stored is simply inserted.
                                    fpGenericDataSource sqlConn = cDownloadSkeleton.createTemporalDataConnection();
                                    // A null reply or a missing details list leaves the stored
                                    // matrix untouched.
                                    if (request != null && ((cMatrix)request).details != null) {
                                        deleteRow(sqlConn, tracker.code);
                                        addRow(sqlConn,(cMatrix)request);
                                    }
                                    cDownloadSkeleton.destroyTemporalDataConnection(sqlConn);
                                }
                                break;
                            }
                            // Success is reported even when the reply was null and nothing
                            // changed, whereas a failed request reports false.
                            if (completion != null)
                                completion.completed(true);
                             } else {
                            if (completion != null)
                                completion.completed(false);
                        }
                    }
                });
                req.run();

            }
            break;

            case Delete:
            {

                // Removes the matrix by tracker.code without contacting the server, on a temporary
                // connection that is destroyed before completion runs.
                fpGenericDataSource sqlConn = cDownloadSkeleton.createTemporalDataConnection();
                deleteRow(sqlConn, tracker.code);
                cDownloadSkeleton.destroyTemporalDataConnection(sqlConn);
                if (completion != null)
                    completion.completed(true);
            }
            break;
        }
    }
}
