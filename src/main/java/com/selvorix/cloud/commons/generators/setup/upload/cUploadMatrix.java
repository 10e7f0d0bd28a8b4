/*
 * Uploads each matrix of t0_Diferenciaciones to the cloud, one row per processData call, after
 * createDataConnection has stored a read-only query ordered by Codigo in the inherited
 * genericData. For every matrix, buildMatrix opens a second, short-lived data source to read its
 * value rows from t0_DiferenciacionesValores and attaches them as details. cRestfulCreateMatrix
 * then sends the whole structure; no image is sent for a matrix.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateMatrix;
import com.selvorix.cloud.commons.structs.setup.cMatrix;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cUploadMatrix  extends cUploadSkeleton{
    public static String dialogSubCaption = "CLOUD_UPLOADING_MATRIX";

    // Reads the value rows of the given matrix
    private ArrayList<ContentValues> loadDetailValues(String matrixCode) {
        fpGenericDataSource gData = DataSourceFactory.createDataSource(null, "main");

        // The matrix code is placed between the two query fragments to filter the value rows,
        // which come back ordered by Codigo.
        QueryConfigurer.configureQuery("SELECT * FROM t0_DiferenciacionesValores where Codigo_Diferenciacion = '", matrixCode, "' order by Codigo", gData, true);
        boolean loadRecords;
        // The cursor is walked only when the count is above zero; otherwise the list is returned
        // empty.
        loadRecords = (RowCounter.countRows(gData, Boolean.FALSE)>0);

        ArrayList<ContentValues> registros = new ArrayList<ContentValues>();
        if (loadRecords) {
            gData.getCursor().moveToFirst();
            // The loop ends only when the cursor reaches its end, so collectRecord has to move the
            // cursor forward on every pass.
            while (!CursorEndChecker.isCursorAtEnd(gData)) {
                RecordCollector.collectRecord(gData, registros);
            }
        }
        // This data source is separate from genericData and is closed and destroyed here, so the
        // outer cursor over the matrices is not affected.
        gData.closeDataConnection();
        gData.destroy();
        return registros;
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Diferenciaciones order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    /**
     * Returns null for a null record. Otherwise the matrix carries every value row found for its
     * code, or an empty details array when there are none.
     */
    public final cMatrix buildMatrix(ContentValues contentValues) {
        cMatrix mat = null;
        if (contentValues==null)
            return mat;
        else {
            mat = new cMatrix();
            mat.code = contentValues.getAsString("Codigo");
            mat.idCompany = cCloudCommon.getSelectedCompany();
            mat.mName = contentValues.getAsString("Nombre");
            mat.codePosition = contentValues.getAsInteger("PosCodigo");
            mat.barCodePosition = contentValues.getAsInteger("PosCodBarra");
            // The counter is always sent as "0", whatever is stored locally.
            mat.counter = "0";
            ArrayList<cMatrix.Detail> detalles = new ArrayList<cMatrix.Detail>();
            // Each matrix costs one extra query to read its value rows.
            ArrayList<ContentValues> registros = this.loadDetailValues(mat.code);
            for (ContentValues curRec: registros) {
                cMatrix.Detail det = new cMatrix.Detail();
                det.codeDetail = curRec.getAsString("Codigo");
                det.dName = curRec.getAsString("Nombre");
                det.itemSubFix = curRec.getAsString("Extender_Articulo");
                det.barCodeSubFix = curRec.getAsString("Extender_CodBarras");
                detalles.add(det);
            }
            mat.details = detalles.toArray(new cMatrix.Detail[0]);
            return mat;
        }
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // A null record is reported as a failure without sending a request.
        cMatrix matrix = this.buildMatrix(pBasics.getRecord(genericData.getCursor().getCursor()));
        if (matrix!=null) {
            new cRestfulCreateMatrix(matrix).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {
                }

                @Override
                public void onFinished(Object instance, cRestfulBase.RequestResultStatus result, Object data) {
                    if (callback!=null)
                        callback.completed(result == cRestfulBase.RequestResultStatus.Successful);
                }

            }).run();
        } else {
            if (callback != null)
                callback.completed(false);
        }
    }
}
