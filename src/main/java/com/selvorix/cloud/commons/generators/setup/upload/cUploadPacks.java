/*
 * Uploads each pack from t0_Packs to the cloud for the selected company, together with its detail
 * rows from t0_PacksValores. processData reads the current record of the inherited genericData
 * opened by createDataConnection and maps it with toPack. For that pack's code, loadDetails runs a
 * separate query, and toDetail turns each row into a cPack.Detail with translated names. The
 * assembled pack is sent with cRestfulCreatePack, and the callback receives true only for a
 * Successful result; a null record completes with false and sends nothing.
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
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreatePack;
import com.selvorix.cloud.commons.structs.setup.cPack;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Objects;

public class cUploadPacks extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_PACKS";

    /**
     * Copies one t0_PacksValores row; the calculation policy, unit limits and order come straight
     * from their columns.
     */
    private cPack.Detail toDetail(ContentValues d) {
        cPack.Detail detail = new cPack.Detail();

        detail.codeDetail = d.getAsString("Codigo");
        detail.dName = d.getAsString("Nombre");
        detail.calculation = d.getAsString("PoliticaCalculo");
        detail.min = d.getAsInteger("UnidMinimas");
        detail.max = d.getAsInteger("UnidMaximas");
        detail.jump = d.getAsInteger("UnidSalto");
        detail.included = d.getAsInteger("UnidIncluidas");
        detail.order = d.getAsInteger("Orden");

        // Translations are looked up by the detail code under PAKV. Each is stored under its
        // language ISO after the base Nombre, so a translation whose ISO matches language code 0
        // overwrites that entry.
        ArrayList<ContentValues> multilanguagedata = cTranslations.GetAllTranslations("PAKV", detail.codeDetail);
        detail.nameMulti = new LinkedTreeMap<>();
        detail.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),d.getAsString("Nombre"));
        if (multilanguagedata != null) {
            for (ContentValues translation : multilanguagedata) {
                int idioma = translation.getAsInteger("trIdioma");
                String nombre = translation.getAsString("Descripcion");
                detail.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idioma)),nombre);
            }
        }

        return detail;
    }

    /**
     * Opens its own data source, separate from genericData, so reading details does not move the
     * pack cursor. That source is closed and destroyed before returning.
     */
    private ArrayList<ContentValues> loadDetails(String code) {
        ArrayList<ContentValues> detailList = new ArrayList<ContentValues>();

        fpGenericDataSource detailGeneric = DataSourceFactory.createDataSource(null, "main");
        QueryConfigurer.configureQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '", code, "' order by Codigo", detailGeneric, true);
        // With zero rows the cursor is never positioned and an empty list is returned.
        int count = RowCounter.countRows(detailGeneric, false);
        if (count > 0) {
            detailGeneric.getCursor().moveToFirst();
            // Collect every row until the cursor reaches the end
            while (!CursorEndChecker.isCursorAtEnd(detailGeneric)) {
                // The loop ends only when the cursor reaches the end, so each collectRecord call
                // has to move the cursor forward.
                RecordCollector.collectRecord(detailGeneric, detailList);
            }
        }

        detailGeneric.closeDataConnection();
        detailGeneric.destroy();

        return detailList;
    }

    public final cPack toPack(ContentValues vals) {
        if (vals == null)
            return null;

        cPack pack = new cPack();

        pack.code = vals.getAsString("Codigo");
        pack.idCompany = cCloudCommon.getSelectedCompany();
        pack.pName = vals.getAsString("Nombre");

        // Objects.toString maps a null column to "", because a switch on a null String throws
        // NullPointerException. Only "A" yields true, and the two switches below follow the same
        // pattern.
        switch (Objects.toString(vals.getAsString("PrintCompactSize"), "")) {
            case "A":
                pack.printCompactSize = true;
                break;
            default:
                pack.printCompactSize = false;
                break;
        }
        switch (Objects.toString(vals.getAsString("MustCompleteOnPos"), "")) {
            case "A":
                pack.mustCompleteOnPos = true;
                break;
            default:
                pack.mustCompleteOnPos = false;
                break;
        }

        switch (Objects.toString(vals.getAsString("MustCompleteOnKiosk"), "")) {
            case "A":
                pack.mustCompleteOnKiosk = true;
                break;
            default:
                pack.mustCompleteOnKiosk = false;
                break;
        }

        ArrayList<cPack.Detail> detailList = new ArrayList<cPack.Detail>();

        // Details keep the Codigo order of the query. A pack with no rows gets an empty array, not
        // null.
        for (ContentValues d : loadDetails(pack.code)) {
            cPack.Detail detail = toDetail(d);
            detailList.add(detail);
        }

        pack.details = detailList.toArray(new cPack.Detail[0]);
        return pack;
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Packs order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        ContentValues vals = pBasics.getRecord(genericData.getCursor().getCursor());
        cPack pack = toPack(vals);

        if (pack != null) {
            new cRestfulCreatePack(pack).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResultStatus, Object requestSpecificResult) {
                    if (completionCallback != null)
                        completionCallback.completed(requestResultStatus == cRestfulBase.RequestResultStatus.Successful);
                }

                @Override
                public void onStep(String detail) {

                }
            }).run();
        } else {
            if (completionCallback != null)
                completionCallback.completed(false);
        }
    }
}
