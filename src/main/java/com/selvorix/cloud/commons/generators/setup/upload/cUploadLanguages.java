/*
 * Uploads each language row of t0_IdiomasTextos to the cloud, one row per processData call, after
 * createDataConnection has stored a read-only query ordered by Codigo in the inherited
 * genericData. buildLanguage turns the current row into a cLanguage with the selected company, an
 * ISO code and flag values. cRestfulCreateLanguage then sends it together with an image file,
 * which is deleted once the request finishes.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateLanguage;
import com.selvorix.cloud.commons.structs.setup.cLanguage;

import java.io.File;

public class cUploadLanguages extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_LANGUAGES";

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_IdiomasTextos order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    /**
     * Returns null for a null record, which processData reports as a failure without a request.
     */
    public final cLanguage buildLanguage(ContentValues contentValues) {
        cLanguage language = null;
        if (contentValues==null)
            return language;
        else {
            language = new cLanguage();
            language.code = contentValues.getAsString("Codigo");
            language.idCompany = cCloudCommon.getSelectedCompany();
            language.lName = contentValues.getAsString("Nombre");
            String idiomaRef = contentValues.getAsString("IdiomaRef");
            // A missing or non-numeric IdiomaRef falls back to 0, because Integer.parseInt throws
            // on both and the exception is ignored; the ISO is then looked up for 0. Example: "3"
            // gives 3, while "x" or null gives 0.
            int idiomaRefInt = 0;
            try {
                idiomaRefInt = Integer.parseInt(idiomaRef);
            } catch(Exception ignored) { }
            language.iso = psCommon.INSTANCE.getIsoForLanguage(idiomaRefInt);
            language.order = contentValues.getAsInteger("Orden");
            // Each of the three flags is true only when its column is exactly "A"; any other
            // value, null included, gives false.
            language.status = pBasics.isEquals(contentValues.getAsString("Estado"), "A") ? true : false;
            language.kitchen = pBasics.isEquals(contentValues.getAsString("Cocina"), "A") ? true : false;
            language.print = pBasics.isEquals(contentValues.getAsString("Imprimir"), "A") ? true : false;
            // Only the language whose Codigo is "0" is marked as default; for every other language
            // this line leaves isDefault untouched.
            if (pBasics.isEquals("0",contentValues.getAsString("Codigo")))
                language.isDefault = true;
            return language;
        }
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        cLanguage language = this.buildLanguage(pBasics.getRecord(genericData.getCursor().getCursor()));
        if (language!=null) {
            String imageName = this.getImageFileName("Imagen");
            new cRestfulCreateLanguage(language,imageName).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {
                }

                @Override
                public void onFinished(Object instance, cRestfulBase.RequestResultStatus result, Object data) {
                    // The image file is removed whatever the result, and the callback gets true
                    // only for a Successful status.
                    if (pBasics.isNotNullAndEmpty(imageName)) {
                        File path = new File(imageName);
                        path.delete();
                    }
                    if (callback!=null)
                        callback.completed(result == cRestfulBase.RequestResultStatus.Successful);
                }

            }).run();
        } else {
            if (callback != null)
                callback.completed(false);
        }
    }
}
