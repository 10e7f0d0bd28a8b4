/*
 * Uploads local currencies from tm_Divisas to the cloud, one create request per record with an
 * optional image file. createDataConnection orders the rows so the configured default currency
 * comes first. buildCurrency maps the current row and marks the default. processData sends the
 * request, removes the image file and reports whether the request succeeded.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCurrency;
import com.selvorix.cloud.commons.structs.setup.cCurrency;

import java.io.File;

public class cUploadCurrencies extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_CURRENCIES";

    @Override
    public void createDataConnection() {
        String divisa = fpConfigData.getConfig("CLNT","DIVISA");
        String sql;
        // With no configured default, the rows are ordered by code. With one, the default row
        // comes first and the rest follow with no ORDER BY, so their order is whatever the
        // database returns.
        if (pBasics.isNotNullAndEmpty(divisa)) {
            // the default currency comes first; quotes are doubled so the code stays a literal
            String escapedDivisa = divisa.replace("'", "''");
            sql = "SELECT * FROM tm_Divisas where Codigo = '" + escapedDivisa + "' UNION ALL SELECT * FROM tm_Divisas where Codigo <> '" + escapedDivisa + "'";
        } else
            sql = "SELECT * FROM tm_Divisas order by Codigo";

        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery(sql);
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    public final cCurrency buildCurrency(ContentValues cv) {
        if (cv == null) return null;
        // The setting is read again here rather than passed in, so isDefault compares against the
        // same value used to order the query. Example: with the setting USD, only the row whose
        // Codigo is USD gets isDefault true.
        String divisa = fpConfigData.getConfig("CLNT","DIVISA");
        cCurrency cCurrency = new cCurrency();
        cCurrency.code = cv.getAsString("Codigo");
        cCurrency.idCompany = cCloudCommon.getSelectedCompany();
        cCurrency.cName = cv.getAsString("Nombre");
        cCurrency.status = cv.getAsString("Estado");
        cCurrency.iso = cv.getAsString("CurrencyCode");
        cCurrency.right = cv.getAsString("Derecha");
        cCurrency.symbol = cv.getAsString("Simbolo");
        cCurrency.conversion = cv.getAsDouble("Conversion");
        cCurrency.decimals = cv.getAsInteger("Decimales");
        cCurrency.isDefault = pBasics.isEquals(divisa, cv.getAsString("Codigo"));
        return cCurrency;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        ContentValues cv = pBasics.getRecord(genericData.getCursor().getCursor());
        cCurrency element = buildCurrency(cv);
        if (element != null) {
            // The name is kept in a local so the same file can be deleted once the request
            // finishes.
            String imageFileName = getImageFileName("Imagen");
            cRestfulCreateCurrency cRestful = new cRestfulCreateCurrency(element, imageFileName);
            cRestful.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object item) {
                    // The image file is removed whether the upload succeeded or failed, so it does
                    // not outlive the request.
                    if (pBasics.isNotNullAndEmpty(imageFileName)) {
                        File imageFile = new File(imageFileName);
                        imageFile.delete();
                    }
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
