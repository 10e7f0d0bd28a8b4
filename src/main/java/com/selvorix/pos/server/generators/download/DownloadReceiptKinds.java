/*
 * Keeps the local receipt-kind table tm_TiposTicket and its TTIK translations in step with the
 * cloud server. processData downloads all receipt kinds and inserts them through genericData.
 * processTracker applies one tracked insert, edit or delete using a temporary connection. Each
 * insert or modify also stores the per-language texts through saveTranslations, and deleteRow
 * clears the translations for the same code, so table rows and translation entries change
 * together. toContentValues reduces the multi-language ticket text to a single column value and
 * defaults the kind when none is given.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetReceiptKind;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetReceiptKinds;
import com.selvorix.pos.commons.syncro.structs.ReceiptKind;

import java.util.Map;

public class DownloadReceiptKinds extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_RECEIPTKINDS";

    @Override
    public void createDataConnection() {
        // Binds genericData to the main database in writable mode for processData's inserts.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_TiposTicket order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // The translation clear is called with a null code next to the whole-table delete, while
        // deleteRow passes a single code.
        doDeleteTable("tm_TiposTicket");
        cTranslations.clearTranslationsForClassCode("TTIK", null);
    }

    /**
     * Maps a ReceiptKind onto the table's columns. It also picks one ticket text out of textMulti
     * and supplies a default Kind.
     */
    public static ContentValues toContentValues(ReceiptKind elem) {
        ContentValues aux = new ContentValues();
        aux.put("Codigo", elem.code);
        aux.put("ReceiptKindId", elem.id);
        aux.put("Nombre", elem.tName);
        aux.put("Estado", elem.status);
        aux.put("Serie", elem.series);
        aux.put("SerieAbono", elem.amendSeries);
        aux.put("PermiteCliente", elem.allowClient);
        aux.put("ObligaCliente", elem.forceClient);
        aux.put("AfectaImporte", elem.affectAmount);
        aux.put("AfectaMinimo", elem.affectMinimum);
        aux.put("ObligaImporte", elem.forceAmount);
        aux.put("MinimoImporte", elem.amountMinimum);

        // When pBasics.isNotNullAndEmpty rejects elem.kind, FSC is stored in its place.
        if (!pBasics.isNotNullAndEmpty(elem.kind))
            aux.put("Kind", "FSC");
        else
            aux.put("Kind", elem.kind);

        aux.put("DestinationDocumentKind", elem.destinationDocumentKind);

        // TextoTicket takes the text for language 0 from textMulti. If that lookup yields nothing
        // usable, the entry for the configured COMPANY_DEFAULT_LANG key is used instead. With no
        // textMulti at all, the column is set to an empty string.
        if (elem.textMulti != null) {
            String text = (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, elem.textMulti);
            if (pBasics.isNotNullAndEmpty(text)) {
                aux.put("TextoTicket", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, elem.textMulti));
            } else {
                // Map.get gives null when the default language has no entry, so the column can
                // still end up null here.
                aux.put("TextoTicket", elem.textMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")));
            }
        } else
            aux.put("TextoTicket", "");

        return aux;
    }

    /**
     * Inserts without a duplicate check, then stores the translations under the same code.
     */
    public static void addRow(fpGenericDataSource dataSource, ReceiptKind elem) {
        dataSource.insert("tm_TiposTicket", toContentValues(elem));
        saveTranslations(elem);
    }

    /**
     * Removes both the row and its TTIK translations for the code, keeping the two stores aligned.
     */
    public static void deleteRow(fpGenericDataSource dataSource, String Code) {
        dataSource.delete("tm_TiposTicket", "Codigo=?", new String[]{Code});
        cTranslations.clearTranslationsForClassCode("TTIK", Code);
    }

    /**
     * Follows the same flow as the other download kinds. Insert replaces the row, Edit modifies it
     * in place, and Delete is local and reports true at once. A null tracker reports true, and a
     * failed fetch reports false.
     */
    public static void processTracker(Tracker tracker, IProcessDataCallback aCallBack) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetReceiptKind getReceiptKind = new RestfulServerGetReceiptKind(tracker.getCode());
                    getReceiptKind.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onStep(String aDescription) {
                        }

                        @Override
                        public void onFinished(Object aOption, RequestResultStatus aStatus, Object aResult) {
                            if (aStatus == RequestResultStatus.Successful) {
                                fpGenericDataSource dataSource = createTemporalDataConnection();

                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // Deleting first, including the translations, keeps an
                                        // Insert for a code already present from creating a
                                        // duplicate row.
                                        deleteRow(dataSource, tracker.getCode());
                                        addRow(dataSource, (ReceiptKind) aResult);
                                        break;
                                    case Edit:
                                        // Edit updates by the tracked code and then rewrites the
                                        // translations through modifyRow.
                                        modifyRow(dataSource, (ReceiptKind) aResult, tracker.getCode());
                                        break;
                                }

                                destroyTemporalDataConnection(dataSource);

                                if (aCallBack != null)
                                    aCallBack.completed(true);
                            } else {
                                if (aCallBack != null)
                                    aCallBack.completed(false);
                            }
                        }
                    });

                    getReceiptKind.run();
                    break;
                case Delete:
                    fpGenericDataSource dataSource = createTemporalDataConnection();

                    deleteRow(dataSource, tracker.getCode());

                    destroyTemporalDataConnection(dataSource);

                    if (aCallBack != null)
                        aCallBack.completed(true);

                    break;
            }
        } else {
            if (aCallBack != null)
                aCallBack.completed(true);
        }
    }

    /**
     * Rewrites the row matched by the tracked code, then re-saves translations. Languages absent
     * from the new textMulti are not touched by saveTranslations.
     */
    public static void modifyRow(fpGenericDataSource dataSource, ReceiptKind elem, String Code) {
        dataSource.modify("tm_TiposTicket", toContentValues(elem), "Codigo=?", new String[]{Code});
        saveTranslations(elem);
    }

    @Override
    public void processData(IProcessDataCallback aCallBack) {
        RestfulServerGetReceiptKinds getReceiptKinds = new RestfulServerGetReceiptKinds();
        getReceiptKinds.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String aDescription) {
            }

            @Override
            public void onFinished(Object aOption, RequestResultStatus aStatus, Object aResult) {
                if (aStatus == RequestResultStatus.Successful) {
                    if (aResult != null) {
                        addReceiptKindsFrom((ReceiptKind[]) aResult, 0, aCallBack);
                    } else {
                        if (aCallBack != null)
                            aCallBack.completed(true);
                    }
                } else {
                    if (aCallBack != null)
                        aCallBack.completed(false);
                }
            }
        });
        getReceiptKinds.run();
    }


    /**
     * Inserts one element per recursive call from aIndex onward. An empty array, or an index
     * already past the end, reports true immediately. For example, two kinds from index 0 insert
     * rows 0 and 1, then report true. Unlike the production download, no configuration flag is
     * written here.
     */
    public final void addReceiptKindsFrom(ReceiptKind[] theResult, int aIndex, IProcessDataCallback aCallBack) {
        if (theResult.length <= aIndex) {
            if (aCallBack != null)
                aCallBack.completed(true);
        } else {
            addRow(genericData, theResult[aIndex]);
            addReceiptKindsFrom(theResult, aIndex + 1, aCallBack);
        }
    }

    /**
     * For each ISO key in textMulti, psCommon gives a language number, which cTranslations turns
     * into a storage position. Keys that map to -1 are skipped, and the rest store their text
     * under TTIK and the receipt code. A null textMulti stores nothing.
     */
    public static void saveTranslations(ReceiptKind elem) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (elem.textMulti != null) {
            for (Map.Entry<String, String> mapEntry : elem.textMulti.entrySet()) {
                String translatedText = mapEntry.getValue();

                String w_iso = mapEntry.getKey();
                int iLang = psCommon.INSTANCE.getLanguageForIso(w_iso);
                int langPosition = cTranslations.GetLanguageAllFromIso(iLang);
                if (langPosition != -1) {
                    cTranslations.SetTranslationForClassCode("TTIK", elem.code, langPosition, translatedText);
                }
            }
        }
    }
}
