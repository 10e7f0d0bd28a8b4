/*
 * Keeps the local tm_Impuestos table in step with the server's tax list. processData requests
 * every tax and, on success, inserts them one at a time through the writable genericData
 * connection that createDataConnection opens. clearAllData empties the table. processTracker
 * applies one tracked change on its own short-lived connection: it fetches the tax for an insert
 * or edit, and deletes the local row for a removal. Every path ends by reporting true or false to
 * the optional completion callback.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetTax;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetTaxes;
import com.selvorix.pos.commons.syncro.structs.Tax;

/**
 * Downloader for taxes: the static row helpers are shared by the bulk path and the single-change
 * path, and the instance methods drive the bulk download.
 */
public class DownloadTaxes extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_TAXES";

    /**
     * Inserts one tax as a new row without checking for an existing Codigo, so a caller that may
     * repeat a code must delete it first, as processTracker does for inserts.
     */
    public static void addRow(fpGenericDataSource genericDataSource, Tax tax) {
        genericDataSource.insert("tm_Impuestos", toContentValues(tax));
    }

    /**
     * Removes each row whose Codigo equals code; a code with no match deletes nothing.
     */
    public static void deleteRow(fpGenericDataSource genericDataSource, String code) {
        genericDataSource.delete("tm_Impuestos", "Codigo=?", new String[]{ code });
    }

    /**
     * Overwrites the row keyed by code with every field of tax, Codigo included, so the stored
     * code becomes tax.code even if it differs from code.
     */
    public static void modifyRow(fpGenericDataSource genericDataSource, Tax tax, String code) {
        genericDataSource.modify("tm_Impuestos", toContentValues(tax), "Codigo=?", new String[]{ code });
    }

    /**
     * Resumes the row-by-row insert at the given index on the given instance, so a caller can pick up
     * after a partial run.
     */
    public static void continueAddingTaxes(DownloadTaxes downloadTaxes, Tax[] arrayTaxes, int index, IProcessDataCallback completionCallback) {
        downloadTaxes.addTaxesFrom(arrayTaxes, index, completionCallback);
    }

    /**
     * Maps each Tax field to its tm_Impuestos column. When pBasics.isNotNullAndEmpty rejects an
     * accounting code, that column is set to SQL NULL rather than left out, so a modifyRow also
     * clears a code stored earlier.
     */
    public static ContentValues toContentValues(Tax tax) {
        ContentValues values = new ContentValues();
        values.put("Codigo", tax.code);
        values.put("TaxId", tax.id);
        values.put("Nombre", tax.tName);
        values.put("TIPO_IMPUESTO", tax.kind);
        values.put("IMPUESTO_LINEAL", tax.lineal);
        values.put("CALCULO_IMPUESTO", tax.calculation);
        values.put("PorImpuesto", tax.byTax);
        values.put("PorRecargo", tax.bySurcharge);
        values.put("PorFicheRepas", tax.byFicheRep);
        values.put("ImpuestoGrupo_1", tax.group1);
        values.put("ImpuestoGrupo_2", tax.group2);
        values.put("ImpuestoGrupo_3", tax.group3);
        values.put("ImpuestoGrupo_4", tax.group4);
        values.put("ImpuestoGrupo_5", tax.group5);
        values.put("ImpuestoGrupo_6", tax.group6);
        values.put("ImpuestoGrupo_7", tax.group7);
        values.put("ImpuestoGrupo_8", tax.group8);
        values.put("ImpuestoGrupo_9", tax.group9);
        values.put("ImpuestoGrupo_10", tax.group10);
        if (pBasics.isNotNullAndEmpty(tax.baseAccountingCode)) {
            values.put("BaseAccountingCode", tax.baseAccountingCode);
        } else {
            values.putNull("BaseAccountingCode");
        }
        if (pBasics.isNotNullAndEmpty(tax.amountAccountingCode)) {
            values.put("AmountAccountingCode", tax.amountAccountingCode);
        } else {
            values.putNull("AmountAccountingCode");
        }

        return values;
    }

    @Override
    public void createDataConnection() {
        // addTaxesFrom and continueAddingTaxes insert through this writable genericData on the
        // main connection, so it must be set up before they run.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_Impuestos");
    }

    /**
     * Inserts arrayTaxes[index] onward, one call per element, and reports success once index reaches the
     * end. An empty array completes at once with true. Recursion depth grows with the array
     * length.
     */
    public final void addTaxesFrom(Tax[] arrayTaxes, int index, IProcessDataCallback completionCallback) {
        // An index equal to or past the length is the stop case, so an index beyond the end also just
        // completes.
        if (arrayTaxes.length <= index) {
            if (completionCallback != null) {
                completionCallback.completed(true);
            }
            return;
        }
        // Each row is written before the recursive call. With three taxes the calls insert at
        // index 0, 1 and 2, and the call with index 3 reports true.
        addRow(genericData, arrayTaxes[index]);

        addTaxesFrom(arrayTaxes, index + 1, completionCallback);
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        // On success the response is cast to Tax[] and inserted from index 0. A successful call
        // with a null response completes true and writes nothing. Any other status completes false
        // and leaves the table untouched.
        new RestfulServerGetTaxes().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if (response != null) {
                        addTaxesFrom((Tax[])response, 0, completionCallback);
                    } else {
                        if (completionCallback != null) {
                            completionCallback.completed(true);
                        }
                    }
                } else {
                    if (completionCallback != null) {
                        completionCallback.completed(false);
                    }
                }
            }

            @Override
            public void onStep(String step) {

            }
        }).run();
    }

    /**
     * Applies one tracked change. Insert and Edit fetch that single tax by the tracker's code.
     * Delete only touches the local table, with no server call. A null tracker just completes
     * true.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback completionCallback) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    new RestfulServerGetTax(tracker.getCode()).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object response) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                // A static handler cannot reach any instance's genericData, so it
                                // opens its own temporary connection for these writes.
                                fpGenericDataSource conn = createTemporalDataConnection();
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        if (response != null) {
                                            // Deleting first means a code that already exists
                                            // locally is replaced rather than duplicated, because
                                            // addRow does a plain insert.
                                            deleteRow(conn, tracker.getCode());
                                            addRow(conn, (Tax)response);
                                        }
                                        break;
                                    case Edit:
                                        // A null response writes nothing for either kind, but the
                                        // handler still reports true below.
                                        if (response != null)
                                            modifyRow(conn, (Tax)response, tracker.getCode());
                                        break;
                                }
                                // The connection is destroyed before the callback runs, so the
                                // callback never gets an open temporary connection.
                                destroyTemporalDataConnection(conn);
                                if (completionCallback != null)
                                    completionCallback.completed(true);
                            } else {
                                if (completionCallback != null) {
                                    completionCallback.completed(false);
                                }
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    }).run();
                    break;
                case Delete:
                    // Removal needs no server data, so the local row is deleted at once and
                    // success is reported without a request.
                    fpGenericDataSource conn = createTemporalDataConnection();
                    deleteRow(conn, tracker.getCode());
                    destroyTemporalDataConnection(conn);
                    if (completionCallback != null) {
                        completionCallback.completed(true);
                    }
                    break;
            }
        } else {
            if (completionCallback != null) {
                completionCallback.completed(true);
            }
        }
    }
}
