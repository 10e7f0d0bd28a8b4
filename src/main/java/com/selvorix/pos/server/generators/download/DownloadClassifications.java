/*
 * Mirrors server classifications into two local tables: t0_Propiedades holds one header row per
 * classification and t0_PropiedadesValores holds its detail values, linked by Codigo_Propiedad.
 * processData downloads the whole list and insertFrom writes each header with its details through
 * genericData, then records in config CLNT/CLASIFICACIONESSINO whether any classification arrived.
 * processTracker applies a single tracked change on a temporary connection, refetching the
 * classification for Insert or Edit and deleting header and details for Delete. Callbacks report
 * true on success or an empty reply and false when the server request fails.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetClassification;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetClassifications;
import com.selvorix.pos.commons.syncro.structs.Classification;

public class DownloadClassifications extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_CLASSIFICATIONS";

    /**
     * The header is written before its details; both go through the same dataSource.
     */
    public static void addRow (fpGenericDataSource dataSource, Classification record) {
        dataSource.insert("t0_Propiedades", toContentValues(record));
        addDetails(dataSource, record);
    }
    /**
     * Detail rows are not matched one by one: every value under oldCode is deleted and the
     * record's details are reinserted under record.code, so a renamed classification carries its
     * values to the new code.
     */
    public static void modifyRow (fpGenericDataSource dataSource, Classification record, String oldCode) {
        dataSource.modify("t0_Propiedades", toContentValues(record), "Codigo=?", new String[]{oldCode});
        // No miro los Tracker_id, simplemente los borro y los vuelvo a insertar
        dataSource.delete("t0_PropiedadesValores", "Codigo_Propiedad=?", new String[]{oldCode});
        addDetails(dataSource, record);
    }

    /**
     * Deleting the values too keeps t0_PropiedadesValores free of rows whose Codigo_Propiedad no
     * longer exists.
     */
    public static void deleteRow (fpGenericDataSource dataSource, String Code) {
        dataSource.delete("t0_Propiedades", "Codigo=?", new String[]{Code});
        // Borro tambien los valores de la propiedad
        dataSource.delete("t0_PropiedadesValores", "Codigo_Propiedad=?", new String[]{Code});
    }

    /**
     * Writes through this downloader's genericData, starting at indexElement, and reports through
     * the same callback.
     */
    public static void insertAll (DownloadClassifications downloader, Classification[] classifications, int indexElement, IProcessDataCallback callback) {
        downloader.insertFrom(classifications, indexElement, callback);
    }

    /**
     * Only the header columns; details are stored separately by addDetails.
     */
    public static ContentValues toContentValues(Classification record) {
        ContentValues values = new ContentValues();

        values.put("Codigo",record.code);
        values.put("Nombre",record.gName);

        return values;
    }

    /**
     * Writes one t0_PropiedadesValores row per detail, each linked to the parent's code. A record
     * with code C1 and two details gives two rows whose Codigo_Propiedad is C1. record.details
     * must not be null, since the loop iterates it directly.
     */
    public static void addDetails(fpGenericDataSource dataSource, Classification record) {
        String codigo = record.code;
        for (Classification.Detail dt : record.details) {
            ContentValues cncs = ContentValuesHelper.createContentValues("Codigo_Propiedad", codigo);
            cncs.put("Codigo",dt.codeDetail);
            cncs.put("Nombre",dt.dName);
            dataSource.insert("t0_PropiedadesValores", cncs);
        }
    }

    public static void processTracker (final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            // Traigo el valor del servidor
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    // Insert and Edit both fetch the whole classification, details included, by
                    // the tracker's code; completion comes from onFinished.
                    new RestfulServerGetClassification(tracker.getCode())
                            .setRequestCallback(new cRestfulBase.RequestCallback() {
                                @Override
                                public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                                    if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                        // Parseo el resultado
                                        Classification element = (Classification)returnValue;
                                        // Actualizo con el nuevo
                                        switch (tracker.getKindValue()) {
                                            case Insert:
                                            case Edit:
                                                // processTracker is static, so it works on its own
                                                // temporary connection. deleteRow clears the header
                                                // and all its values before addRow, so the result
                                                // matches the server copy whether the change was an
                                                // Insert or an Edit.
                                                fpGenericDataSource dataSource = createTemporalDataConnection();
                                                deleteRow(dataSource, tracker.getCode());
                                                addRow(dataSource, element);
                                                destroyTemporalDataConnection(dataSource);
                                                break;
                                        }
                                        // Devuelvo el callback
                                        if (callback != null) {
                                            callback.completed(true);
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.completed(false);
                                        }
                                    }
                                }
                                @Override
                                public void onStep(String newStep) {

                                }
                            })
                            .run();
                    break;
                // A delete needs no server data; header and values are removed locally and success
                // is reported at once.
                case Delete:
                    // Destruir el registro
                    fpGenericDataSource dataSource = createTemporalDataConnection();
                    deleteRow(dataSource, tracker.getCode());
                    destroyTemporalDataConnection(dataSource);
                    // Devuelvo el callback
                    if (callback != null) {
                        callback.completed(true);
                    }
                    break;
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }

    @Override
    public void clearAllData() {
        // Both tables are emptied so no detail row is left without its header.
        doDeleteTable("t0_Propiedades");
        doDeleteTable("t0_PropiedadesValores");
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // The query covers only the header table, but addDetails inserts into
        // t0_PropiedadesValores through this same connection by table name.
        genericData.setQuery("SELECT * FROM t0_Propiedades order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Recurses one index at a time like a loop, inserting items[indexItem] with its details. At
     * the end the flag depends on the array length, not on how many items this call inserted: []
     * sets CLASIFICACIONESSINO to N, and any non-empty array sets S, even when started at a later
     * index.
     */
    public final void insertFrom (Classification[] items, int indexItem, final IProcessDataCallback callback) {
        if (items.length <= indexItem) {
            if (items.length>0)
                fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "S");
            else
                fpConfigData.setConfig("CLNT", "CLASIFICACIONESSINO", "N");
            if (callback != null) callback.completed(true);
        } else {
            addRow(genericData, items[indexItem]);
            insertFrom(items, indexItem + 1, callback);
        }
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        // Hacer la llamada al servidor
        new RestfulServerGetClassifications()
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object returnValue) {
                        if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            // Parseo el resultado
                            Classification[] items = (Classification[])returnValue;
                            // A null array skips insertFrom entirely, so CLASIFICACIONESSINO keeps
                            // its previous value.
                            if (items != null) {
                                // Guardo todos los registros
                                insertFrom(items, 0, callback);
                            } else {
                                // No actualizo nada
                                if (callback != null) {
                                    callback.completed(true);
                                }
                            }

                        } else {
                            if (callback != null) {
                                callback.completed(false);
                            }
                        }
                    }

                    @Override
                    public void onStep(String newStep) {

                    }
                })
                .run();
    }
}
