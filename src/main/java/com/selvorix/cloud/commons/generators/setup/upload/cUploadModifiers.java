/*
 * Uploads each modifier of t0_Modificadores to the cloud, one row per processData call, after
 * createDataConnection has stored a read-only query ordered by Codigo in the inherited
 * genericData. buildModifier adds multilingual names: the local name is stored under the ISO code
 * of language 0. Each translation from cTranslations is then added under its own language's ISO
 * code, using type "MODC" for the modifier and "MODV" for each value. Value rows come from
 * t0_ModificadoresValores through a separate short-lived data source, and cRestfulCreateModifier
 * sends the finished structure with no image.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RecordCollector;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateModifier;
import com.selvorix.cloud.commons.structs.setup.cModifier;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import app.db.CursorEndChecker;

import java.util.ArrayList;

public class cUploadModifiers extends cUploadSkeleton{
    public static String dialogSubCaption = "CLOUD_UPLOADING_MODIFIERS";

    // Reads the value rows of the given modifier
    private ArrayList<ContentValues> loadDetailValues(String modifierCode) {
        // Opens its own data source, so reading value rows leaves the cursor of genericData where
        // it is.
        fpGenericDataSource gData = DataSourceFactory.createDataSource(null, "main");

        QueryConfigurer.configureQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '", modifierCode, "' order by Codigo", gData, true);
        boolean loadRecords;
        loadRecords = (RowCounter.countRows(gData, Boolean.FALSE)>0);

        ArrayList<ContentValues> registros = new ArrayList<ContentValues>();
        if (loadRecords) {
            gData.getCursor().moveToFirst();
            // collectRecord must move the cursor forward on each pass, or this loop does not end.
            // A zero count skips the loop and returns an empty list.
            while (!CursorEndChecker.isCursorAtEnd(gData)) {
                RecordCollector.collectRecord(gData, registros);
            }
        }
        gData.closeDataConnection();
        gData.destroy();
        return registros;
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Modificadores order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(Boolean.FALSE);
    }

    /**
     * Returns null for a null record. Otherwise it runs one translation query for the modifier,
     * one value-row query, and one translation query per value row.
     */
    public final cModifier buildModifier(ContentValues contentValues) {
        cModifier mod = null;
        if (contentValues==null)
            return mod;
        else {
            mod = new cModifier();
            mod.code = contentValues.getAsString("Codigo");
            mod.idCompany = cCloudCommon.getSelectedCompany();
            mod.mName = contentValues.getAsString("Nombre");

            ArrayList<ContentValues> lidiomas = cTranslations.GetAllTranslations("MODC", mod.code);
            mod.nameMulti = new LinkedTreeMap<String, String>();
            // Keys are ISO codes, and put replaces an existing key. So a translation for language
            // 0, or for any language that maps to the same ISO code, overwrites this base name.
            // Example: a base name "Salsa" is stored under the ISO of language 0; a later trIdioma
            // 0 translation "Sauce" leaves only "Sauce".
            mod.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), contentValues.getAsString("Nombre"));
            if (lidiomas!=null) {
                for (ContentValues contentValues2 : lidiomas) {
                    // trIdioma is unboxed into an int, so a translation row with a null trIdioma
                    // throws here.
                    int idioma = contentValues2.getAsInteger("trIdioma");
                    String texto = contentValues2.getAsString("Descripcion");
                    mod.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idioma)), texto);
                }
            }

            ArrayList<cModifier.Detail> detalles = new ArrayList<cModifier.Detail>();
            ArrayList<ContentValues> registros = this.loadDetailValues(mod.code);
            for (ContentValues curRec: registros) {
                cModifier.Detail det = new cModifier.Detail();
                det.codeDetail = curRec.getAsString("Codigo");
                // A null Orden is sent as 0.
                if (curRec.getAsInteger("Orden")!=null)
                    det.order = curRec.getAsInteger("Orden");
                else
                    det.order = 0;
                // Value translations are looked up by the value's own code, under type "MODV".
                lidiomas = cTranslations.GetAllTranslations("MODV", det.codeDetail);
                det.nameMulti = new LinkedTreeMap<String, String>();
                det.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), curRec.getAsString("Nombre"));

                if (lidiomas != null) {
                    for (ContentValues contentValues2 : lidiomas) {
                        int idioma = contentValues2.getAsInteger("trIdioma");
                        String texto = contentValues2.getAsString("Descripcion");
                        det.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idioma)), texto);
                    }
                }
                detalles.add(det);
            }
            // Values keep the Codigo order returned by the query.
            mod.details = detalles.toArray(new cModifier.Detail[0]);
            return mod;
        }
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        cModifier modifier = this.buildModifier(pBasics.getRecord(genericData.getCursor().getCursor()));
        if (modifier!=null) {
            new cRestfulCreateModifier(modifier).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String message) {
                }

                @Override
                public void onFinished(Object instance, cRestfulBase.RequestResultStatus result, Object data) {
                    // The callback gets true only for a Successful status.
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
