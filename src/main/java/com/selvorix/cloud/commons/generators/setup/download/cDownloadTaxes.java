/*
 * Downloads tax definitions from the cloud service into the local tm_Impuestos table, either as a
 * full load or as one tracked change at a time. processData fetches all taxes and insertTaxes
 * writes them through genericData in a single transaction, with buildValues mapping each tax to
 * its columns. processTracker applies one insert, edit or delete by fetching that tax and writing
 * it through a temporary connection that is destroyed afterwards.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTax;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;

public class cDownloadTaxes extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_TAXES";

    /**
     * Each tax group field maps to its own numbered column. The two accounting codes are stored as
     * SQL NULL whenever pBasics.isNotNullAndEmpty rejects them, so an update also clears any value
     * already stored there.
     */
    public static ContentValues buildValues(cTax row) {
        ContentValues values = new ContentValues();
        values.put("Codigo", row.code);
        values.put("TaxId", row.id);
        values.put("Nombre", row.tName);
        values.put("TIPO_IMPUESTO", row.kind);
        values.put("IMPUESTO_LINEAL", row.lineal);
        values.put("CALCULO_IMPUESTO", row.calculation);
        values.put("PorImpuesto", row.byTax);
        values.put("PorRecargo", row.bySurcharge);
        values.put("PorFicheRepas", row.byFicheRep);
        values.put("ImpuestoGrupo_1", row.group1);
        values.put("ImpuestoGrupo_2", row.group2);
        values.put("ImpuestoGrupo_3", row.group3);
        values.put("ImpuestoGrupo_4", row.group4);
        values.put("ImpuestoGrupo_5", row.group5);
        values.put("ImpuestoGrupo_6", row.group6);
        values.put("ImpuestoGrupo_7", row.group7);
        values.put("ImpuestoGrupo_8", row.group8);
        values.put("ImpuestoGrupo_9", row.group9);
        values.put("ImpuestoGrupo_10", row.group10);

        if (pBasics.isNotNullAndEmpty(row.baseAccountingCode)){
            values.put("BaseAccountingCode", row.baseAccountingCode);
        }else{
            values.putNull("BaseAccountingCode");
        }
        if (pBasics.isNotNullAndEmpty(row.amountAccountingCode)){
            values.put("AmountAccountingCode", row.amountAccountingCode);
        }else{
            values.putNull("AmountAccountingCode");
        }

        return values;
    }

    public static void addRow(fpGenericDataSource dataSource, cTax row) {
        dataSource.insert("tm_Impuestos", buildValues(row));
    }

    @Override
    public void createDataConnection() {
        // Opens the editable connection over tm_Impuestos that insertTaxes writes to during a full
        // load.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Impuestos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_Impuestos");
    }

    /**
     * The row is located by oldCode, so an update can also change the tax's Codigo.
     */
    public static void modifyRow(fpGenericDataSource dataSource, cTax row, String oldCode) {
        dataSource.modify("tm_Impuestos", buildValues(row), "Codigo=?", new String[]{oldCode});
    }

    public static void deleteRow(fpGenericDataSource dataSource, String code) {
        dataSource.delete("tm_Impuestos", "Codigo=?", new String[]{code});
    }

    /**
     * A null tracker reports success straight away. Only Delete skips the remote request; Insert
     * and Edit fetch the single tax by tracker.idData.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback callback) {
        if (tracker == null) {
            if (callback != null)
                callback.completed(true);
            return;
        }
        switch (tracker.getKind()) {
            case Insert:
            case Edit: {
                new cRestfulGetTax(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onFinished(Object param, cRestfulBase.RequestResultStatus result, Object data) {
                        if (result == cRestfulBase.RequestResultStatus.Successful) {
                            fpGenericDataSource dataSource = createTemporalDataConnection();
                            // Insert replaces any row stored under tracker.code with a delete
                            // followed by an add. Edit updates in place by tracker.code, so an
                            // edit whose row is missing locally changes nothing.
                            switch (tracker.getKind()) {
                                case Insert:
                                    deleteRow(dataSource, tracker.code);
                                    addRow(dataSource, (cTax) data);
                                    break;
                                case Edit:
                                    modifyRow(dataSource, (cTax) data, tracker.code);
                                    break;
                            }
                            destroyTemporalDataConnection(dataSource);
                            if (callback != null)
                                callback.completed(true);
                        } else {
                            if (callback != null)
                                callback.completed(false);
                        }
                    }

                    @Override
                    public void onStep(String message) {

                    }
                }).run();
                break;
            }
            case Delete: {
                fpGenericDataSource dataSource = createTemporalDataConnection();
                deleteRow(dataSource, tracker.code);
                destroyTemporalDataConnection(dataSource);
                // A delete is purely local, so it always reports success.
                if (callback != null)
                    callback.completed(true);
                break;
            }
        }

    }

    /**
     * Recursive, with one call per tax. The transaction begins at key 0 and commits once key
     * reaches taxes.length, and only then is the callback told of completion. Here the callback
     * travels as a parameter rather than a field. Example with 2 taxes: key 0 begins and adds, key
     * 1 adds, and key 2 commits and completes.
     */
    public final void insertTaxes(cTax[] taxes, int key, IProcessDataCallback callback) {
        if (taxes.length <= key) {
            genericData.commitTransaction();
            if (callback != null)
                callback.completed(true);
            return;
        } else {
            if (key == 0)
                genericData.beginTransaction();
        }
        addRow(genericData, taxes[key]);
        insertTaxes(taxes, key + 1, callback);
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        new cRestfulGetTaxes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object param, cRestfulBase.RequestResultStatus result, Object data) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    // A null result means no taxes came back; this reports success without
                    // touching the table.
                    if (data != null) {
                        insertTaxes((cTax[]) data, 0, callback);
                    } else {
                        if (callback != null)
                            callback.completed(true);
                    }
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        }).run();
    }
}
