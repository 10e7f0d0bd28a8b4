/*
 * Downloads the selected company's classifications from the cloud into t0_Propiedades, with each
 * classification's values in t0_PropiedadesValores, keyed by Codigo_Propiedad. processData fetches
 * the full list, and addRows inserts each entry through addRow, which writes the header row and
 * then its details. processTracker applies single Insert, Edit or Delete changes using a temporary
 * connection. Each write also sets the CLNT/CLASIFICACIONESSINO setting to "S" and records a
 * Configuration edit tracker. At the end of a full list, that setting becomes "S" or "N" depending
 * on whether the list was empty.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetClassification;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetClassifications;
import com.selvorix.cloud.commons.structs.setup.cClassification;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class cDownloadClassifications extends cDownloadSkeleton {
    public static String dialogSubCaption       = "CLOUD_DOWNLOADING_CLASSIFICATIONS";

    /**
     * The header is inserted before its details. Setting the flag and adding the Configuration
     * tracker on every row keeps the setting true as soon as any classification exists, including
     * rows added through processTracker.
     */
    public static void addRow(fpGenericDataSource genericData, cClassification cInfo) {
        genericData.insert( "t0_Propiedades",
                            toContentValues(cInfo) );
        addDetails(genericData, cInfo);
        fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "S" );
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    /**
     * Deleting a classification also removes all its values from the details table, so no detail
     * rows are left behind.
     */
    public static void deleteRow(fpGenericDataSource genericData, String id) {
        genericData.delete( "t0_Propiedades", "Codigo=?", new String[]{ id });
        genericData.delete( "t0_PropiedadesValores", "Codigo_Propiedad=?", new String[]{ id });
    }

    /**
     * Static bridge to the instance addRows, which needs createDataConnection to have run on
     * genericThis.
     */
    public static void addRowsFrom(cDownloadClassifications genericThis, cClassification[] cList, int index, IProcessDataCallback onFinishCallback) {
        genericThis.addRows(cList, index, onFinishCallback);
    }

    public static ContentValues toContentValues(cClassification cInfo) {
        ContentValues values = new ContentValues();

        values.put("Codigo",                cInfo.code);
        values.put("Nombre",                cInfo.gName);

        return values;
    }

    /**
     * Each detail becomes one t0_PropiedadesValores row carrying the parent code plus its own code
     * and name. cInfo.details must be non-null, and an empty list adds no rows.
     */
    public static void addDetails(fpGenericDataSource genericData, cClassification cInfo) {
        ContentValues values;
        String id = cInfo.code;
        for (cClassification.Detail detail : cInfo.details) {
            values = ContentValuesHelper.createContentValues("Codigo_Propiedad", id);
            values.put("Codigo",            detail.codeDetail );
            values.put("Nombre",            detail.dName );

            genericData.insert(  "t0_PropiedadesValores", values );
        }
    }

    /**
     * The header is updated in place by id, but the details are replaced by a delete and a full
     * reinsert, so values missing from cInfo disappear. The new details carry cInfo.code as their
     * parent, which may differ from id.
     */
    public static void modifyRow(fpGenericDataSource genericData, cClassification cInfo, String id) {
        genericData.modify( "t0_Propiedades", toContentValues(cInfo), "Codigo=?", new String[]{ id });
        genericData.delete( "t0_PropiedadesValores", "Codigo_Propiedad=?", new String[]{ id });
        addDetails(genericData, cInfo);
        fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "S" );
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    public static void processTracker(final cTracker tracker,final IProcessDataCallback onFinishCallback) {
        // A null tracker means there is nothing to apply and is reported as success.
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    // The record is fetched by tracker.idData and the local rows are removed by
                    // tracker.code.
                    cRestfulGetClassification cmd = new cRestfulGetClassification(tracker.idData);
                    cmd.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String currentStep) {}

                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object resultObject) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        cClassification cInfo = (cClassification)resultObject;
                                        fpGenericDataSource genericData = createTemporalDataConnection();
                                        // Borramos antes para la insercion / modificacion en edit
                                        deleteRow(genericData, tracker.code);
                                        // addRow sets the flag to "S" here, but the Delete branch
                                        // never resets it, even when the last classification is
                                        // removed.
                                        addRow(genericData, cInfo);
                                        destroyTemporalDataConnection(genericData);
                                        break;
                                }
                                if (onFinishCallback != null) onFinishCallback.completed(true);
                            } else {
                                if (onFinishCallback != null) onFinishCallback.completed(false);
                            }
                        }
                    });
                    cmd.run();
                    break;
                case Delete:
                    // Delete removes the header and its details without any request, then reports
                    // success.
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData, tracker.code);
                    destroyTemporalDataConnection(genericData);
                    if (onFinishCallback != null) onFinishCallback.completed(true);
                    break;
            }
        } else
            if (onFinishCallback != null) onFinishCallback.completed(true);
    }

    public cDownloadClassifications() {
        super();
    }

    @Override
    public void clearAllData() {
        // Both tables are emptied, but CLASIFICACIONESSINO is left as it was.
        doDeleteTable("t0_Propiedades");
        doDeleteTable("t0_PropiedadesValores");
    }

    @Override
    public void createDataConnection() {
        // This sets the inherited genericData used by addRows, on the writable "main" connection.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Propiedades order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    public final void addRows(cClassification[] cList, int index, IProcessDataCallback onFinishCallback) {
        // The flag is decided once the recursion reaches the end. For an empty array the first
        // call has index 0 and length 0, so the flag becomes "N". A non-empty list confirms the
        // "S" that each addRow already wrote.
        if (cList.length <= index) {
            if( cList.length > 0 )
                fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "S" );
            else
                fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "N" );
            if (onFinishCallback != null) onFinishCallback.completed(true);
            return;
        }
        addRow(genericData, cList[index]);
        addRows(cList, index + 1, onFinishCallback );
    }

    @Override
    public void processData(final IProcessDataCallback onFinishCallback) {
        cRestfulGetClassifications cmd = new cRestfulGetClassifications(cCloudCommon.getSelectedCompany() );
        cmd.setRequestCallback( new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String currentStep) {}

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object resultObject) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if( resultObject != null ) {
                        // A null body reports success without reaching addRows, so the flag is not
                        // touched in that case.
                        addRows(((cClassification[]) resultObject), 0, onFinishCallback);
                    } else {
                        if( onFinishCallback != null ) onFinishCallback.completed(true);
                    }
                } else {
                    if( onFinishCallback != null ) onFinishCallback.completed(false);
                }
            }
        });
        cmd.run();
    }
}
