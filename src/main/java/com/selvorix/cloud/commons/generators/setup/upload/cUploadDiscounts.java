/*
 * Uploads each local discount row (tm_Descuentos, read in Codigo order) to the cloud. processData
 * converts the cursor's current row into a cDiscount and posts it with cRestfulCreateDiscount,
 * passing success or failure to the callback.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateDiscount;
import com.selvorix.cloud.commons.structs.setup.cDiscount;

public class cUploadDiscounts extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_DISCOUNTS";


    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Descuentos order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * Null input gives null, which processData turns into completed(false). A missing Porcentaje
     * or Importe becomes 0 instead of null, so a row with only an amount sends percent 0.
     */
    public final cDiscount buildDiscount(ContentValues values) {
        if (values == null)
            return null;

        cDiscount discount = new cDiscount();
        discount.code = values.getAsString("Codigo");
        discount.idCompany = cCloudCommon.getSelectedCompany();
        discount.dName = values.getAsString("Nombre");
        discount.kind = values.getAsString("Tipo");
        if (values.getAsDouble("Porcentaje")==null)
            discount.percent = 0d;
        else
            discount.percent = values.getAsDouble("Porcentaje");
        if (values.getAsDouble("Importe")==null)
            discount.amount = 0d;
        else
            discount.amount = values.getAsDouble("Importe");
        return discount;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // Uses the current cursor row without moving the cursor.
        ContentValues contentValues = pBasics.getRecord(genericData.getCursor().getCursor());
        cDiscount discount = buildDiscount(contentValues);
        if (discount != null) {
            new cRestfulCreateDiscount(discount).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object response) {
                    // True only for a Successful status; the response content is not used.
                    if (callback != null)
                        callback.completed((requestResultStatus == cRestfulBase.RequestResultStatus.Successful));
                }

                @Override
                public void onStep(String stepResult) {

                }
            }).run();
        } else {
            if (callback != null)
                callback.completed(false);
        }
    }

}
