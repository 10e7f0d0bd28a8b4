/*
 * Mirrors the server's store information into the table t0_Empresa. A full download follows
 * DownloadSkeleton's flow: clearAllData empties the table, createDataConnection opens genericData,
 * and processData fetches the record and inserts it through insertAndComplete. Trackers go through
 * the static processTracker on a temporary connection. For inserts and edits it fetches the whole
 * record again and replaces the table contents, and for deletes it empties the table. Each insert
 * built by toContentValues is followed by marking the printer as not initialised through cTicket.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetStoreInfo;
import com.selvorix.pos.commons.syncro.structs.StoreInfo;

public class DownloadStoreInfo extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_STOREINFO";

    /*
     * Modificar una fila en la tabla de informacion de empresa (t0_Empresa)
     */
    public static void modifyRow(fpGenericDataSource ds, StoreInfo t0) {

        ContentValues cv = toContentValues(t0);

        /*
         * Nota importante: al no especificar las condiciones del delete,
         * se borraran todas las filas de la tabla.
         */
        ds.delete("t0_Empresa", "", new String[]{});
        // Emptying the table and inserting fresh leaves only the new record, rather than updating
        // a row matched by key.
        ds.insert("t0_Empresa", cv);

        // Reiniciar la impresora
        cTicket.setPrinterInitialized(false);
    }

    /*
     * Borrar una fila en la tabla de informacion de empresa (t0_Empresa)
     */
    public static void deleteRow(fpGenericDataSource ds) {
        /*
         * Nota importante: al no especificar las condiciones del delete,
         * se borraran todas las filas de la tabla.
         */
        ds.delete("t0_Empresa","", new String[]{});
    }

    /*
     * Añadir una fila en la tabla de informacion de empresa (t0_Empresa)
     */
    public static void addRow(fpGenericDataSource ds, StoreInfo t0) {
        ContentValues cv = toContentValues(t0);
        // Insert alone keeps existing rows; callers empty the table first, through deleteRow in
        // processTracker or clearAllData in the full download.
        ds.insert("t0_Empresa",cv);

        // Reiniciar la impresora
        cTicket.setPrinterInitialized(false);
    }

    /*
     * Método para convertir un objeto StoreInfo a su equivalente en ContentValues
     */
    public static ContentValues toContentValues(StoreInfo t0) {
        ContentValues row = new ContentValues();
        // Each column is filled from the StoreInfo field of the same position in this list.
        row.put("NombreComercial", t0.iName);
        row.put("NombreFiscal",t0.fiscalName);
        row.put("NIF",t0.nif);
        row.put("Direccion",t0.address);
        row.put("Poblacion",t0.city);
        row.put("CPostal",t0.zip);
        row.put("Provincia",t0.state);
        row.put("CabeceraLibre",t0.header);
        row.put("UsaCabeceraLibre",t0.freeHeader);
        row.put("PieLibre",t0.footer);
        row.put("Telefono",t0.phone);
        row.put("Fax",t0.fax);
        row.put("Email",t0.email);
        row.put("Urbanizacion",t0.urbanization);
        row.put("Distrito",t0.district);
        row.put("IdLocal", t0.idLocal);

        // The image arrives as Base64 text and is stored as decoded bytes; when it is null the key
        // is left out, and malformed input makes Base64.decode throw IllegalArgumentException.
        if (t0.image != null)
            row.put("Imagen", Base64.decode(t0.image, Base64.DEFAULT));

        return row;
    }


    /*
     * Procesar un tracker relativo a la tabla de informacion de empresa, con la finalidad de insertar,
     * editar o borrar una fila.
     */
    public static void processTracker (final Tracker tracker, final IProcessDataCallback completion) {

        // A null tracker counts as nothing to do and reports success.
        if (tracker == null) {
            if (completion != null)
                completion.completed(true);
            return;
        }

        switch (tracker.getKindValue()) {
            case Insert:
            case Edit:

                // The request takes no code, so the tracker's code plays no part in what is
                // fetched.
                RestfulServerGetStoreInfo storeData = new RestfulServerGetStoreInfo();

                storeData.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object response, cRestfulBase.RequestResultStatus resultStatus, Object result) {

                        if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                            // A successful but empty response leaves the table as it is and still
                            // reports success.
                            if (result == null) {
                                if (completion != null)
                                    completion.completed(true);
                                return;
                            }
                            fpGenericDataSource ds = createTemporalDataConnection();

                            switch (tracker.getKindValue()) {
                                case Insert:
                                    // Insert empties the table and then adds, ending in the same
                                    // single row that Edit's modifyRow produces.
                                    deleteRow(ds);
                                    addRow(ds, (StoreInfo) result);
                                    break;
                                case Edit:
                                    modifyRow(ds, (StoreInfo) result);
                                    break;
                            }

                            // The temporary connection is released before completion is signalled.
                            destroyTemporalDataConnection(ds);

                            if (completion != null)
                                completion.completed(true);
                        } else {

                            // A failed request reports false without touching the table.
                            if (completion != null)
                                completion.completed(false);
                        }
                    }

                    @Override
                    public void onStep(String step) {

                    }
                });

                storeData.run();

                break;
            case Delete:
                // Delete is local only and empties the whole table.
                fpGenericDataSource ds = createTemporalDataConnection();

                deleteRow(ds);

                destroyTemporalDataConnection(ds);

                if (completion != null)
                    completion.completed(true);
                break;
        }
    }


    @Override
    public void clearAllData() {
        // Only the table is cleared; store info has no translations to remove.
        doDeleteTable("t0_Empresa");
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // Writable source over the whole table, which insertAndComplete writes into.
        genericData.setQuery("SELECT * FROM t0_Empresa");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(IProcessDataCallback completion) {
        RestfulServerGetStoreInfo download = new RestfulServerGetStoreInfo();

        download.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object response, cRestfulBase.RequestResultStatus resultStatus, Object result) {

                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {

                    // A null result counts as success with nothing inserted; otherwise the record
                    // is written synchronously.
                    if (result != null)
                        insertAndComplete((StoreInfo) result, completion);
                    else if (completion != null)
                        completion.completed(true);
                } else {

                    if (completion != null)
                        completion.completed(false);
                }
            }

            @Override
            public void onStep(String step) {

            }
        });

        download.run();
    }


    /**
     * Writes into genericData, so createDataConnection must already have run; completion with true
     * follows straight after.
     */
    public final void insertAndComplete(StoreInfo data, IProcessDataCallback completion) {
        addRow(genericData, data);

        if (completion != null)
            completion.completed(true);
    }


    // Delegado estático de insertAndComplete
    public static void delegateAddRow(DownloadStoreInfo caller, StoreInfo data, IProcessDataCallback completion) {
        // Static forwarder to insertAndComplete.
        caller.insertAndComplete(data, completion);
    }
}
