/*
 * Uploads each local service kind row from tm_TiposServicio to the server, with the row's image
 * when it has one. meetRequirements first fetches the server price levels into a static array, so
 * each row's Tarifa code can be turned into a rate id. For each row, buildServiceKind copies the
 * columns and builds a per-language name map. processData writes the image blob to a temporary
 * file, sends both, and deletes the file once the request finishes, whatever its outcome.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateServiceKind;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cServiceKind;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.util.ArrayList;

public class cUploadServiceKinds extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_SERVICE_KINDS";
    /**
     * Server price levels stored by meetRequirements. The field is static, so every instance
     * shares the array last set, and it is separate from the array of the same name in
     * cUploadPriceLevelsProducts.
     */
    public static cPriceLevel[] priceLevels;

    public static void setPriceLevels(cPriceLevel[] arriving) {
        priceLevels = arriving;
    }

    /**
     * Returns the id of the first fetched price level whose code equals the given one, or null
     * when no array was set or nothing matches.
     */
    private String findPriceLevelId (String code) {
        if (priceLevels == null) return null;

        for (cPriceLevel item : priceLevels) {
            if (pBasics.isEquals(item.code, code) ) return item.id;
        }

        return null;
    }

    @Override
    public void createDataConnection() {
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");

        this.genericData.setQuery("SELECT * FROM tm_TiposServicio order by Codigo");
        this.genericData.setIsReadOnly(true);
        this.genericData.activateDataConnection(false);
    }

    public final cServiceKind buildServiceKind (ContentValues record) {
        if (record == null) return null;

        final cServiceKind serviceKind = new cServiceKind();
        serviceKind.code = record.getAsString("Codigo");
        serviceKind.idCompany = cCloudCommon.getSelectedCompany();
        serviceKind.kind = record.getAsString("Tipo");
        serviceKind.status = record.getAsString("Estado");
        // idRate stays null for a Tarifa code that is absent from the fetched price levels.
        serviceKind.idRate = findPriceLevelId(record.getAsString("Tarifa"));

        String scope = record.getAsString("Ambito");
        serviceKind.scope = scope;
        serviceKind.sName = record.getAsString("Nombre");

        ArrayList<ContentValues> nameList = cTranslations.GetAllTranslations("TSER", serviceKind.code);
        serviceKind.nameMulti = new LinkedTreeMap<>();
        // Nombre goes in under the ISO key for language code 0 before the TSER translations, so a
        // translation that maps to the same key overwrites it.
        serviceKind.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), record.getAsString("Nombre"));

        if (nameList != null) {
            for (ContentValues nameRecord : nameList) {
                // Unboxing trIdioma into an int requires every translation row to carry it.
                int isoCode = nameRecord.getAsInteger("trIdioma");
                String kindName = nameRecord.getAsString("Descripcion");
                serviceKind.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(isoCode)), kindName);
            }
        }

        return serviceKind;
    }

    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        // Price levels are fetched once, before any row is read. A failed request reports false,
        // and the skeleton then opens no data connection.
        new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany())
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {
                    }

                    @Override
                    public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object resultObject) {
                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            cUploadServiceKinds.setPriceLevels((cPriceLevel[])resultObject);
                            if (callback != null) callback.completed(true);
                        } else {
                            if (callback != null) callback.completed(false);
                        }
                    }
                })
                .run();
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        final cServiceKind serviceKind = buildServiceKind(pBasics.getRecord(this.genericData.getCursor().getCursor()));
        if (serviceKind != null) {
            // Null when the Imagen column holds no bytes; otherwise the path of the temporary file
            // the image was written to.
            final String imageFileName = getImageFileName("Imagen");
            new cRestfulCreateServiceKind(serviceKind, imageFileName)
                    .setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }

                        @Override
                        public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
                            // The temporary file is removed after both success and failure, before
                            // the callback lets the skeleton move on to the next row.
                            if (pBasics.isNotNullAndEmpty(imageFileName)) {
                                File image = new File(imageFileName);
                                image.delete();
                            }

                            if (callback != null)
                                callback.completed(status == cRestfulBase.RequestResultStatus.Successful);
                        }
                    }).run();
        } else {
            if (callback != null) callback.completed(false);
        }
    }
}
