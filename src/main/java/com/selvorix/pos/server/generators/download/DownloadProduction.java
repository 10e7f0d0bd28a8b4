/*
 * Fills and maintains the local production-group table tm_GruposProduccion from the cloud server.
 * A full download fetches every group through RestfulServerGetProductions, inserts them one by one
 * through genericData, and then records in configuration whether any group arrived. A single
 * change arriving as a Tracker goes through processTracker, which fetches one group for inserts
 * and edits and deletes locally for removals. The static currentRows snapshot, taken by
 * loadCurrentData before rows are rewritten, lets toContentValues carry each row's stored Monitor
 * value into the new values, since it takes no Monitor from the Production itself.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProduction;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetProductions;
import com.selvorix.pos.commons.syncro.structs.Production;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class DownloadProduction extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PRODUCTION";

    /**
     * Shared by every caller of the static helpers, so toContentValues only keeps Monitor values
     * present at the most recent loadCurrentData call. While it is still null, no Monitor value is
     * copied at all.
     */
    public static ArrayList<ContentValues> currentRows;

    @Override
    public void createDataConnection() {
        // Binds genericData to the main database in writable mode; processData's inserts go
        // through this connection.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_GruposProduccion order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // The snapshot has to be taken before the delete, because afterwards the table is empty
        // and every Monitor value for the rows reinserted by processData would be lost.
        loadCurrentData();
        doDeleteTable("tm_GruposProduccion");
    }

    /**
     * Maps a Production onto the table's column names. Monitor is looked up in currentRows by
     * Codigo. If several snapshot rows share the code, the last one wins, and with no match the
     * column is left out of the values.
     */
    public static ContentValues toContentValues(Production elem) {
        ContentValues aux = new ContentValues();
        aux.put("Codigo", elem.code);
        aux.put("ProductionId", elem.id);
        aux.put("Nombre", elem.aName);
        aux.put("Agrupado", elem.grouped);
        aux.put("Cabecera", elem.header);
        aux.put("Precios", elem.printPrices);
        aux.put("TipoImpresion", elem.printKind);
        aux.put("Impresora1", elem.printer1);
        aux.put("Impresora2", elem.printer2);
        aux.put("Impresora3", elem.printer3);
        aux.put("Impresora4", elem.printer4);
        aux.put("Impresora5", elem.printer5);
        aux.put("Impresora6", elem.printer6);

        // For example, elem.code P01 and a snapshot row {Codigo=P01, Monitor=M2} give Monitor=M2
        // in the returned values.
        if (currentRows != null) {
            for (ContentValues currentEl : currentRows) {
                if (currentEl != null) {
                    if (pBasics.isEquals(elem.code, currentEl.getAsString("Codigo"))) {
                        aux.put("Monitor", currentEl.getAsString("Monitor"));
                    }
                }
            }
        }


        return aux;
    }

    /**
     * Inserts without checking for an existing row with the same Codigo; processTracker deletes
     * first on Insert to avoid a duplicate code.
     */
    public static void addRow(fpGenericDataSource dataSource, Production elem) {
        dataSource.insert("tm_GruposProduccion", toContentValues(elem));
    }

    public static void deleteRow(fpGenericDataSource dataSource, String Code) {
        dataSource.delete("tm_GruposProduccion", "Codigo=?", new String[]{Code});
    }

    /**
     * Applies one tracked change. Insert and Edit need the server's current record, so they finish
     * in the request callback. Delete is purely local and reports true straight away. A null
     * tracker also counts as success. Any other kind value falls through the switch without
     * calling aCallBack.
     */
    public static void processTracker(Tracker tracker, IProcessDataCallback aCallBack) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // Refreshes the snapshot so that the rewritten row keeps the Monitor value
                    // currently stored for it.
                    loadCurrentData();

                    RestfulServerGetProduction getProduction = new RestfulServerGetProduction(tracker.getCode());
                    getProduction.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onStep(String aDescription) {
                        }

                        @Override
                        public void onFinished(Object aOption, RequestResultStatus aStatus, Object aResult) {
                            if (aStatus == RequestResultStatus.Successful) {
                                // This static path has no genericData, so it opens a short-lived
                                // connection and destroys it once the write is done.
                                fpGenericDataSource dataSource = createTemporalDataConnection();

                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // An Insert may name a code that already exists locally,
                                        // so the old row is removed before the new one is added.
                                        deleteRow(dataSource, tracker.getCode());
                                        addRow(dataSource, (Production) aResult);
                                        break;
                                    case Edit:
                                        // Edit rewrites the row matched by the tracked code
                                        // instead of inserting.
                                        modifyRow(dataSource, (Production) aResult, tracker.getCode());
                                        break;
                                }

                                destroyTemporalDataConnection(dataSource);

                                if (aCallBack != null)
                                    aCallBack.completed(true);
                            } else {
                                if (aCallBack != null)
                                    aCallBack.completed(false);
                            }
                        }
                    });
                    getProduction.run();
                    break;
                case Delete:
                    fpGenericDataSource dataSource = createTemporalDataConnection();

                    deleteRow(dataSource, tracker.getCode());

                    destroyTemporalDataConnection(dataSource);

                    if (aCallBack != null)
                        aCallBack.completed(true);

                    break;
            }
        } else {
            if (aCallBack != null)
                aCallBack.completed(true);
        }
    }

    /**
     * Overwrites every mapped column of rows whose Codigo equals Code. The WHERE value comes from
     * the tracker, while the new Codigo column value comes from elem.
     */
    public static void modifyRow(fpGenericDataSource dataSource, Production elem, String Code) {
        dataSource.modify("tm_GruposProduccion", toContentValues(elem), "Codigo=?", new String[]{Code});
    }

    @Override
    public void processData(IProcessDataCallback aCallBack) {
        RestfulServerGetProductions getProductions = new RestfulServerGetProductions();
        getProductions.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String aDescription) {
            }

            @Override
            public void onFinished(Object aOption, RequestResultStatus aStatus, Object aResult) {
                if (aStatus == RequestResultStatus.Successful) {
                    if (aResult != null) {
                        addProductionsFrom((Production[]) aResult, 0, aCallBack);
                    } else {
                        if (aCallBack != null)
                            aCallBack.completed(true);
                    }
                } else {
                    if (aCallBack != null)
                        aCallBack.completed(false);
                }
            }
        });
        getProductions.run();
    }


    /**
     * Inserts theResult from aIndex onward, recursing once per element, so the call depth grows
     * with the array length. After the last row, GRUPOSPRODUCCIONSINO is set to S when at least
     * one group arrived and to N for an empty array. For example, 3 groups starting at index 0
     * insert indexes 0, 1 and 2, then write S and report true.
     */
    public final void addProductionsFrom(Production[] theResult, int aIndex, IProcessDataCallback aCallBack) {
        if (theResult.length <= aIndex) {
            if (theResult.length > 0) {
                fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "S");
            } else {
                fpConfigData.setConfig("CLNT", "GRUPOSPRODUCCIONSINO", "N");
            }
            if (aCallBack != null)
                aCallBack.completed(true);
        } else {
            addRow(genericData, theResult[aIndex]);
            addProductionsFrom(theResult, aIndex + 1, aCallBack);
        }
    }

    /**
     * Rebuilds currentRows from a read-only query over the whole table. The list is replaced even
     * when the cursor is null or the table is empty, which leaves an empty snapshot.
     */
    public static void loadCurrentData() {
        currentRows = new ArrayList<ContentValues>();

        fpGenericDataSource dataSource = new fpGenericDataSource(null);
        dataSource.setConnectionId("main");
        dataSource.setQuery("SELECT * FROM tm_GruposProduccion order by Codigo");
        dataSource.setIsReadOnly(true);
        dataSource.activateDataConnection(false);

        if (dataSource.getCursor() != null && dataSource.getCursor().getCount() > 0) {
            dataSource.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(dataSource)) {
                RecordCollector.collectRecord(dataSource, currentRows);
            }
        }

        // The temporary connection is closed and destroyed on every path, including when no rows
        // were read.
        dataSource.closeDataConnection();
        dataSource.destroy();
    }
}
