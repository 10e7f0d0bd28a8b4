/*
 * Uploads each local receipt kind row from tm_TiposTicket to the server as a cReceiptKind, one
 * request per row. Besides copying the row's columns, buildReceiptKind builds a per-language text
 * map. The row's own text goes under the language for code 0, then each stored translation for the
 * TTIK group and the kind's code goes under its own language. processData sends the result and
 * reports the request's success to the skeleton, which moves on only after a success.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateReceiptKind;
import com.selvorix.cloud.commons.structs.setup.cReceiptKind;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class cUploadReceiptKinds extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_RECEIPT_KINDS";

    @Override
    public void createDataConnection() {
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");

        this.genericData.setQuery("SELECT * FROM tm_TiposTicket order by Codigo");
        this.genericData.setIsReadOnly(true);
        this.genericData.activateDataConnection(false);
    }

    /**
     * Returns null only for a null record, which processData turns into completed(false) without a
     * request.
     */
    public final cReceiptKind buildReceiptKind(ContentValues record) {
        if (record == null) return null;

        final cReceiptKind receiptKind = new cReceiptKind();
        receiptKind.code = record.getAsString("Codigo");
        receiptKind.idCompany = cCloudCommon.getSelectedCompany();
        receiptKind.tName = record.getAsString("Nombre");
        receiptKind.status = record.getAsString("Estado");
        receiptKind.series = record.getAsString("Serie");
        receiptKind.amendSeries = record.getAsString("SerieAbono");
        receiptKind.allowClient = record.getAsString("PermiteCliente");
        receiptKind.forceClient = record.getAsString("ObligaCliente");
        receiptKind.affectAmount = record.getAsString("AfectaImporte");
        receiptKind.affectMinimum = record.getAsString("AfectaMinimo");
        // The two amount fields are read as Double and stay null when the column is null or cannot
        // be converted.
        receiptKind.forceAmount = record.getAsDouble("ObligaImporte");
        receiptKind.amountMinimum = record.getAsDouble("MinimoImporte");

        final ArrayList<ContentValues> labels = cTranslations.GetAllTranslations("TTIK", receiptKind.code);

        receiptKind.textMulti = new LinkedTreeMap<>();

        // The default-language entry uses TextoTicket when pBasics.isNotNullAndEmpty accepts it,
        // and falls back to Nombre otherwise.
        if (pBasics.isNotNullAndEmpty(record.getAsString("TextoTicket")) ) {
            receiptKind.textMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), record.getAsString("TextoTicket"));
        }
        else {
            receiptKind.textMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), record.getAsString("Nombre"));
        }

        // Translations are added after the default entry. A translation whose language maps to the
        // same ISO key replaces it, and a later translation for a repeated language replaces an
        // earlier one.
        if (labels != null) {
            for (ContentValues nameRecord : labels) {
                // Each translation row must hold trIdioma, since the Integer is unboxed into an
                // int.
                int isoCode = nameRecord.getAsInteger("trIdioma");
                String labelName = nameRecord.getAsString("Descripcion");
                receiptKind.textMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(isoCode)), labelName);
            }
        }

        return receiptKind;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        final cReceiptKind receiptKind = buildReceiptKind(pBasics.getRecord(this.genericData.getCursor().getCursor()));
        if (receiptKind != null) {
            new cRestfulCreateReceiptKind(receiptKind)
                    .setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }

                        @Override
                        public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
                            if (callback != null) callback.completed(status == cRestfulBase.RequestResultStatus.Successful);
                        }
                    }).run();
        } else {
            if (callback != null) callback.completed(false);
        }
    }
}
