/*
 * Uploads each classification from the local t0_Propiedades table, with its values from
 * t0_PropiedadesValores, as one create request per record. createDataConnection opens the
 * read-only main query, ordered by code. processData turns the current cursor row into a
 * cClassification through buildClassification, which runs a second query per classification
 * through loadDetails. It then reports whether the create request succeeded.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateClassification;
import com.selvorix.cloud.commons.structs.setup.cClassification;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cUploadClassifications extends cUploadSkeleton  {
    public static String dialogSubCaption = "CLOUD_UPLOADING_CLASSIFICATIONS";
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");

        String sql = "SELECT * FROM t0_Propiedades order by Codigo";

        genericData.setQuery(sql);
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * Returns null for a null record, which processData reports as a failed record. The company id
     * comes from the selected company, not from a column. A classification with no values gets an
     * empty details array rather than null.
     */
    public final cClassification buildClassification(ContentValues cv) {
        if (cv == null) return null;

        cClassification element = new cClassification();
        element.code = cv.getAsString("Codigo");
        element.idCompany = cCloudCommon.getSelectedCompany();
        element.gName = cv.getAsString("Nombre");

        ArrayList<cClassification.Detail> listDetails = new ArrayList<>();
        for (ContentValues detail : loadDetails(element.code)) {
            cClassification.Detail detailElement = new cClassification.Detail();
            detailElement.codeDetail = detail.getAsString("Codigo");
            detailElement.dName = detail.getAsString("Nombre");
            listDetails.add(detailElement);
        }
        element.details = listDetails.toArray(new cClassification.Detail[0]);

        return element;
    }

    /**
     * Opens a separate data source on each call, so every classification costs one extra query.
     * That source is closed and destroyed before returning. If the row count is zero, the cursor
     * is never read and an empty list is returned.
     */
    public final ArrayList<ContentValues> loadDetails(String Classification) {
        ArrayList<ContentValues> listDetails = new ArrayList<ContentValues>();

        fpGenericDataSource detailsVoc = DataSourceFactory.createDataSource(null, "main");
        // quotes are doubled so the code stays a literal inside the SQL string
        String escapedClassification = Classification == null ? null : Classification.replace("'", "''");
        QueryConfigurer.configureQuery("SELECT * FROM t0_PropiedadesValores where Codigo_Propiedad = '", escapedClassification, "' order by Codigo", detailsVoc, true);
        int r = RowCounter.countRows(detailsVoc, false);
        if (r > 0) {
            detailsVoc.getCursor().moveToFirst();
            // The loop never moves the cursor itself, so it relies on collectRecord to advance it
            // until the end check holds.
            while (!CursorEndChecker.isCursorAtEnd(detailsVoc)) {
                RecordCollector.collectRecord(detailsVoc, listDetails);
            }
        }
        detailsVoc.closeDataConnection();
        detailsVoc.destroy();

        return listDetails;
    }
    @Override
    public void processData(IProcessDataCallback callback) {
        // Reads whichever row the inherited genericData cursor is on; this method does not move
        // the cursor.
        ContentValues cv = pBasics.getRecord(genericData.getCursor().getCursor());
        cClassification element = buildClassification(cv);
        if (element != null) {
            cRestfulCreateClassification cRestful = new cRestfulCreateClassification(element);
            cRestful.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object item) {
                    // Any status other than Successful is reported as a failed record; a null
                    // callback is skipped.
                    if (callback != null)
                        callback.completed(status == cRestfulBase.RequestResultStatus.Successful);
                }

                @Override
                public void onStep(String message) {

                }
            });
            cRestful.run();
        } else if (callback != null)
            callback.completed(false);
    }
}
