/*
 * Downloads production groups from the cloud into table tm_GruposProduccion, either as a full
 * reload through processData or one record at a time through processTracker. A full reload fetches
 * the selected company's list, and insertProductionsFrom then adds every item inside one
 * transaction on the instance connection opened by createDataConnection. Before rows are replaced,
 * loadCurrentData snapshots the existing rows into the static monitorRows, and toContentValues
 * copies each snapshot's Monitor value onto the downloaded row with the same code, so that column
 * carries across downloads. Adding or modifying a row also sets the GRUPOSPRODUCCIONSINO config
 * value to S and records a configuration Edit tracker.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProduction;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductions;
import com.selvorix.cloud.commons.structs.setup.cProduction;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import java.util.ArrayList;

public class cDownloadProduction extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PRODUCTION";
    /**
     * Snapshot of the table's rows, filled by loadCurrentData and shared by every static call;
     * while it is still null, toContentValues skips the Monitor merge entirely.
     */
    public static ArrayList<ContentValues> monitorRows;

    /**
     * Inserts the mapped row, then writes S to GRUPOSPRODUCCIONSINO (the same value a non-empty
     * full download writes) and adds an Edit tracker for the Configuration entity.
     */
    public static void addRow(fpGenericDataSource genericData,cProduction download) {
        genericData.insert("tm_GruposProduccion", toContentValues(download));
        fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    /**
     * Removes rows by Codigo only; unlike addRow and modifyRow it changes no config value and adds
     * no tracker.
     */
    public static void deleteRow(fpGenericDataSource genericData,String code) {
        genericData.delete("tm_GruposProduccion", "Codigo=?", new String[]{code});
    }

    /**
     * Static entry point that starts the recursive insert chain on the given downloader instance,
     * which must already hold its connection.
     */
    public static void insertProductions(cDownloadProduction download,cProduction[] downloads,int currentIdx,IProcessDataCallback callback) {
        download.insertProductionsFrom(downloads,currentIdx,callback);
    }

    /**
     * Maps the record's fields one to one onto column names; Monitor is the only column not taken
     * from the record.
     */
    public static ContentValues toContentValues(cProduction download) {
        ContentValues cv = new ContentValues();

        cv.put("Codigo",download.code);
        cv.put("ProductionId",download.id);
        cv.put("Nombre",download.aName);
        cv.put("Agrupado",download.grouped);
        cv.put("Cabecera",download.header);
        cv.put("Precios",download.printPrices);
        cv.put("TipoImpresion",download.printKind);
        cv.put("Impresora1",download.printer1);
        cv.put("Impresora2",download.printer2);
        cv.put("Impresora3",download.printer3);
        cv.put("Impresora4",download.printer4);
        cv.put("Impresora5",download.printer5);
        cv.put("Impresora6",download.printer6);

        // Each snapshot row whose Codigo equals the record's code overwrites Monitor, so with
        // several matches the last one wins. Example: a snapshot row {Codigo "3", Monitor "M1"}
        // and a downloaded code "3" give Monitor "M1"; with no match the Monitor key is not put at
        // all.
        if (monitorRows!=null) {
            for (ContentValues cvx : monitorRows) {
                // Null entries in the snapshot are skipped.
                if (cvx!=null) {
                    if (pBasics.isEquals(download.code,cvx.getAsString("Codigo")))
                        cv.put("Monitor",cvx.getAsString("Monitor"));
                }
            }
        }

        return cv;
    }

    // Keeps the current rows so their Monitor values survive the reload
    public static void loadCurrentData() {
        // A new list replaces the old one, so each call starts a fresh snapshot; an empty table
        // leaves an empty list rather than null.
        monitorRows = new ArrayList<>();

        // Uses its own read-only connection on "main" instead of the instance connection, so the
        // static processTracker path can call it without a downloader instance.
        fpGenericDataSource genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_GruposProduccion order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);

        if ((genericData.getCursor() != null) && (genericData.getCursor().getCount() > 0)) {
            genericData.getCursor().moveToFirst();
            // No move call appears in the loop itself; it ends only when collectRecord has moved
            // the cursor past the last row.
            while (!genericData.getCursor().getCursor().isAfterLast()) {
                RecordCollector.collectRecord(genericData,monitorRows);
            }
        }

        // The temporary connection is closed and destroyed once the snapshot is taken.
        genericData.closeDataConnection();
        genericData.destroy();
    }

    /**
     * The update is keyed on originalCode, the code the tracker carried, so a downloaded record
     * with a different code renames the existing row; it sets the same config value and tracker as
     * addRow.
     */
    public static void modifyRow(fpGenericDataSource genericData,cProduction download,String originalCode) {
        genericData.modify("tm_GruposProduccion", toContentValues(download), "Codigo=?", new String[]{originalCode});
        fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    /**
     * Applies one tracker change. Insert and Edit fetch the record by tracker.idData and write it
     * through a temporary connection only if the request succeeds; Delete works locally with no
     * request. A null tracker counts as success, and a kind outside the three listed reaches
     * default, where the callback is never called.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    // The snapshot is taken before the request so toContentValues can reapply the
                    // stored Monitor value to the fetched record.
                    loadCurrentData();

                    cRestfulGetProduction method = new cRestfulGetProduction(tracker.idData);
                    method.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResult, Object response) {
                            if (requestResult == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource genericData = createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Any existing row with the tracker's code is deleted
                                        // first, so repeating the same Insert does not leave two
                                        // rows with that code.
                                        deleteRow(genericData,tracker.code);
                                        addRow(genericData,(cProduction) response);
                                        break;
                                    case Edit:
                                        modifyRow(genericData,(cProduction) response,tracker.code);
                                        break;
                                    default:
                                        break;
                                }
                                // The connection is destroyed before the callback fires, so the
                                // caller only sees success after the write has finished.
                                destroyTemporalDataConnection(genericData);
                                if (callback!=null) callback.completed(true);
                            } else {
                                // Any result other than Successful reports failure and writes
                                // nothing.
                                if (callback!=null) callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String stepMessage) {

                        }
                    });
                    method.run();
                    break;
                case Delete:
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData,tracker.code);
                    destroyTemporalDataConnection(genericData);
                    if (callback!=null) callback.completed(true);
                    break;
                default:
                    break;
            }
        } else {
            if (callback!=null) callback.completed(true);
        }
    }

    /**
     * Adds one row per call and recurses with the next index, so recursion depth equals the array
     * length. Example with 3 items: index 0 begins the transaction and adds item 0, indexes 1 and
     * 2 add theirs, and index 3 writes S, commits and reports success. An empty array goes
     * straight to the end branch, writes N and reports success.
     */
    public final void insertProductionsFrom(final cProduction[] downloads,int currentIdx,final IProcessDataCallback callback) {
        if (downloads.length<=currentIdx) {
            if (downloads.length>0) fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            else fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");

            this.genericData.commitTransaction();
            if (callback!=null) callback.completed(true);
        } else {
            if (currentIdx==0) this.genericData.beginTransaction();

            cDownloadProduction.addRow(this.genericData,downloads[currentIdx]);
            insertProductionsFrom(downloads,currentIdx + 1, callback);
        }
    }

    @Override
    public void createDataConnection() {
        // Read-write connection kept on the instance; insertProductionsFrom relies on it, so this
        // has to run before a full download.
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");
        this.genericData.setQuery("SELECT * FROM tm_GruposProduccion order by Codigo");
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // The snapshot is taken before the table is emptied, otherwise the Monitor values would be
        // lost by the time the new rows are written.
        loadCurrentData();
        doDeleteTable("tm_GruposProduccion");
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        cRestfulGetProductions method = new cRestfulGetProductions(cCloudCommon.getSelectedCompany());
        method.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResult, Object response) {
                if (requestResult == cRestfulBase.RequestResultStatus.Successful) {
                    // A successful but null response reports success without touching the table or
                    // the GRUPOSPRODUCCIONSINO value.
                    if (response!=null) {
                        insertProductionsFrom((cProduction[]) response,0,callback);
                    } else {
                        if (callback!=null) callback.completed(true);
                    }
                } else {
                    if (callback!=null) callback.completed(false);
                }
            }

            @Override
            public void onStep(String stepMessage) {

            }
        });
        method.run();

    }
}
