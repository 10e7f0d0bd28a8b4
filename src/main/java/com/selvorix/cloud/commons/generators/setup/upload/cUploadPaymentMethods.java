/*
 * Uploads the payment methods in tm_MediosPago to the cloud for the selected company, one record
 * per processData call. createDataConnection opens the read-only query in genericData. processData
 * converts the current record with toPaymentMethod, obtains an image file path from
 * getImageFileName and sends both with cRestfulCreatePaymentMethod. When the request finishes, a
 * non-empty image path is deleted and the callback learns whether the status was Successful.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreatePaymentMethod;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;

public class cUploadPaymentMethods extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_PAYMENTMETHODS";

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_MediosPago order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    public final cPaymentMethod toPaymentMethod(ContentValues vals) {

        if (vals == null)
            return null;

        cPaymentMethod m = new cPaymentMethod();
        m.code = vals.getAsString("Codigo");
        m.idCompany = cCloudCommon.getSelectedCompany();
        m.kind = vals.getAsString("Tipo");
        // A missing Valor becomes 0.0; otherwise the column is read a second time for the value.
        if (vals.getAsDouble("Valor") == null)
            m.value = 0.0d;
        else
            m.value = vals.getAsDouble("Valor");
        m.status = vals.getAsString("Estado");
        m.openDrawer = vals.getAsString("AbrirCajon");
        m.print = vals.getAsString("Imprimir");
        m.pName = vals.getAsString("Nombre");
        // When pBasics.isNotNullAndEmpty rejects the column, the default is sent instead: "N" for
        // Rounding here and "I" for Position below.
        if (!pBasics.isNotNullAndEmpty(vals.getAsString("Rounding")))
            m.rounding = "N";
        else
            m.rounding = vals.getAsString("Rounding");
        if (!pBasics.isNotNullAndEmpty(vals.getAsString("Position")))
            m.position = "I";
        else
            m.position = vals.getAsString("Position");
        // True only when Summarizes equals "A".
        m.summarizes = pBasics.isEquals(vals.getAsString("Summarizes"), "A");

        ArrayList<ContentValues> multilanguagedata = cTranslations.GetAllTranslations("MPAG", m.code);
        m.nameMulti = new LinkedTreeMap<>();
        m.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),vals.getAsString("Nombre"));
        if (multilanguagedata != null) {
            for (ContentValues translation : multilanguagedata) {
                int idioma = translation.getAsInteger("trIdioma");
                String nombre = translation.getAsString("Descripcion");
                // A translation is skipped when its language code maps to -1, or when its ISO
                // equals that of code 0. The base Nombre entry is therefore kept rather than
                // overwritten, unlike the other upload classes here.
                if (cTranslations.GetLanguageIsoFromCode(idioma) != -1) {
                    if (!pBasics.isEquals(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idioma)))) {
                        m.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idioma)), nombre);
                    }
                }
            }
        }

        byte[] imageData = vals.getAsByteArray("Imagen");
        if (imageData != null) {
            byte[] encodedBytes = Base64.encode(imageData, Base64.DEFAULT);
            String Image64 = new String(encodedBytes);
        }

        return m;
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        ContentValues vals = pBasics.getRecord(genericData.getCursor().getCursor());
        cPaymentMethod m = toPaymentMethod(vals);

        if (m != null) {
            // The callback below captures this path. It deletes the file once the request ends,
            // whether or not it succeeded, and does so before reporting completion.
            String imagePath = getImageFileName("Imagen");

            new cRestfulCreatePaymentMethod(m, imagePath).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResultStatus, Object requestSpecificResult) {
                    if (pBasics.isNotNullAndEmpty(imagePath)) {
                        new File(imagePath).delete();
                    }

                    if (completionCallback != null)
                        completionCallback.completed(requestResultStatus == cRestfulBase.RequestResultStatus.Successful);
                }

                @Override
                public void onStep(String detail) {

                }
            }).run();

        } else {
            // No request is made for a null record; the callback just receives false.
            if (completionCallback != null)
                completionCallback.completed(false);
        }
    }
}
