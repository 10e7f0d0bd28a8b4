/*
 * Uploads the company header record for the selected company and store. A read-only query on
 * t0_Empresa supplies the row, and toStoreInfo maps its columns plus two client config values into
 * a cStoreInfo. processData then sends that object, together with an image file, through
 * cRestfulCreateStoreInfo. The caller learns the outcome only through
 * IProcessDataCallback.completed, which gets true only when the request status is Successful.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateStoreInfo;
import com.selvorix.cloud.commons.structs.setup.cStoreInfo;

import java.io.File;

public class cUploadStoreInfo extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_STOREINFO";

    @Override
    public void createDataConnection() {
        // The source is opened read-only, and processData reads its cursor, so this connection has
        // to exist before processData runs.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Empresa");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * A null record returns null so processData can report failure instead of sending an empty
     * payload. Company and store ids come from the current cloud selection, not from the row.
     */
    public final cStoreInfo toStoreInfo(ContentValues cv) {
        if (cv==null) return null;

        cStoreInfo si = new cStoreInfo();
        si.idCompany = cCloudCommon.getSelectedCompany();
        si.idStore = cCloudCommon.getSelectedStore();
        si.iName = cv.getAsString("NombreComercial");
        si.fiscalName = cv.getAsString("NombreFiscal");
        si.nif = cv.getAsString("NIF");
        si.address = cv.getAsString("Direccion");
        si.city = cv.getAsString("Poblacion");
        si.zip = cv.getAsString("CPostal");
        si.state = cv.getAsString("Provincia");
        si.header = cv.getAsString("CabeceraLibre");
        si.freeHeader = cv.getAsString("UsaCabeceraLibre");
        si.footer = cv.getAsString("PieLibre");
        si.phone = cv.getAsString("Telefono");
        si.fax = cv.getAsString("Fax");
        si.email = cv.getAsString("Email");
        si.urbanization = cv.getAsString("Urbanizacion");
        si.district = cv.getAsString("Distrito");
        si.idLocal = cv.getAsString("IdLocal");

        // Config values that are absent or not integers fall back to defaults. For example,
        // FORMATO "abc" makes parseInt throw, so receiptPrintFormat becomes 6, and a missing
        // MODELO gives businessModel 4.
        String config = fpConfigData.getConfig("CLNT", "FORMATO");
        if (pBasics.isNotNullAndEmpty(config)) {
            try {
                si.receiptPrintFormat = Integer.parseInt(config);
            } catch (Exception ee) {
                si.receiptPrintFormat = 6;
            }
        } else {
            si.receiptPrintFormat = 6;
        }

        config = fpConfigData.getConfig("CLNT", "MODELO");
        if (pBasics.isNotNullAndEmpty(config)) {
            try {
                si.businessModel = Integer.parseInt(config);
            } catch (Exception ee) {
                si.businessModel = 4;
            }
        } else {
            si.businessModel = 4;
        }

        return si;
    }

    @Override
    public void processData(IProcessDataCallback processDataCallback) {
        ContentValues cv = pBasics.getRecord(genericData.getCursor().getCursor());

        final cStoreInfo si = toStoreInfo(cv);
        if (si==null) {
            if (processDataCallback!=null) processDataCallback.completed(false);
            return;
        }

        // imageFileName is final so the anonymous callback can capture it and delete the file once
        // the request ends.
        final String imageFileName = getImageFileName("Imagen");

        cRestfulCreateStoreInfo rest = new cRestfulCreateStoreInfo(si,imageFileName);
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                // The image file is deleted as soon as the request finishes, whatever the status,
                // so a failed upload does not leave the file behind.
                if (pBasics.isNotNullAndEmpty(imageFileName)) {
                    File f = new File(imageFileName);
                    f.delete();
                }

                if (processDataCallback!=null) processDataCallback.completed(status== cRestfulBase.RequestResultStatus.Successful);
            }

            @Override
            public void onStep(String module) {

            }
        });
        rest.run();
    }
}
