/*
 * Uploads each local production group row from tm_GruposProduccion to the server, one request per
 * row. The skeleton positions the cursor, and buildProduction copies that row's columns into a
 * cProduction for the selected company. processData sends it and passes the request's success to
 * the skeleton's callback, so the next row starts only after this one finishes.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateProduction;
import com.selvorix.cloud.commons.structs.setup.cProduction;

public class cUploadProduction extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_PRODUCTION";

    @Override
    public void createDataConnection() {
        // Read-only query of all production groups ordered by code; the skeleton walks its rows
        // one at a time.
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");

        this.genericData.setQuery("SELECT * FROM tm_GruposProduccion order by Codigo");
        this.genericData.setIsReadOnly(true);
        this.genericData.activateDataConnection(false);
    }

    /**
     * Returns null only for a null record. Every column is read through getAsString, including the
     * printer and flag columns.
     */
    public final cProduction buildProduction (ContentValues record) {
        if (record == null) return null;

        final cProduction production = new cProduction();
        production.code = record.getAsString("Codigo");
        production.idCompany = cCloudCommon.getSelectedCompany();
        production.aName = record.getAsString("Nombre");
        production.grouped = record.getAsString("Agrupado");
        production.header = record.getAsString("Cabecera");
        production.printPrices = record.getAsString("Precios");
        production.printKind = record.getAsString("TipoImpresion");
        // Monitors are not read from the row and are always sent as null.
        production.monitors = null;
        production.printer1 = record.getAsString("Impresora1");
        production.printer2 = record.getAsString("Impresora2");
        production.printer3 = record.getAsString("Impresora3");
        production.printer4 = record.getAsString("Impresora4");
        production.printer5 = record.getAsString("Impresora5");
        production.printer6 = record.getAsString("Impresora6");

        return production;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        final cProduction production = buildProduction(pBasics.getRecord(this.genericData.getCursor().getCursor()));
        if (production != null) {
            new cRestfulCreateProduction(production)
                    .setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }

                        @Override
                        public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
                            // A failed request reports false, and the skeleton then stops before
                            // the next row.
                            if (callback != null) callback.completed(status == cRestfulBase.RequestResultStatus.Successful);
                        }
                    }).run();
        } else {
            if (callback != null) callback.completed(false);
        }
    }
}
