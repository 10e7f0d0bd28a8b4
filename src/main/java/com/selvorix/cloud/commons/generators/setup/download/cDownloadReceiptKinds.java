/*
 * Downloads receipt kinds into table tm_TiposTicket and stores their per-language texts through
 * cTranslations under class code TTIK. A full reload through processData fetches the selected
 * company's list, and insertReceiptKindsFrom adds each item inside one transaction on the instance
 * connection. processTracker applies single Insert, Edit or Delete changes through temporary
 * connections. toContentValues picks the Nombre and TextoTicket columns from the record's
 * multilingual text map using a fallback chain, while saveTranslations stores every language
 * entry; deleting a row also clears that code's translations. addSimulatedRow writes a fixed
 * record with code 99 without any request.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetReceiptKind;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetReceiptKinds;
import com.selvorix.cloud.commons.structs.setup.cReceiptKind;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Map;

public class cDownloadReceiptKinds extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_RECEIPTKINDS";

    /**
     * The table row and its translations are written together, so a row added this way always has
     * its language texts stored as well.
     */
    public static void addRow(fpGenericDataSource genericData, cReceiptKind download) {
        genericData.insert("tm_TiposTicket", toContentValues(download));
        saveTranslations(download);
    }

    /**
     * Builds a fixed record locally, with no amounts and no minimum. If textMulti stays null on
     * the new record, Nombre comes from tName, TextoTicket becomes a single space and
     * saveTranslations stores nothing.
     */
    public static void addSimulatedRow(fpGenericDataSource genericData) {
        cReceiptKind download = new cReceiptKind();
        download.code = "99";
        download.status = "A";
        download.tName = "Albar\u00e1n";
        download.kind = "NFS";
        download.destinationDocumentKind = "DLN";
        download.allowClient = "B";
        download.forceClient = "-";
        download.affectAmount = "N";
        download.affectMinimum = "N";
        download.forceAmount = 0d;
        download.amountMinimum = 0d;

        genericData.insert("tm_TiposTicket", toContentValues(download));
        saveTranslations(download);
    }

    /**
     * Removes both the table row and the TTIK translations for the code, keeping the two stores in
     * step.
     */
    public static void deleteRow(fpGenericDataSource genericData, String code) {
        genericData.delete("tm_TiposTicket", "Codigo=?", new String[]{code});
        cTranslations.clearTranslationsForClassCode("TTIK", code);
    }

    /**
     * Static entry point that starts the recursive insert chain on the given downloader instance.
     */
    public static void insertReceiptKinds(cDownloadReceiptKinds download, cReceiptKind[] downloads, int currentIdx, IProcessDataCallback callback) {
        download.insertReceiptKindsFrom(downloads, currentIdx, callback);
    }

    /**
     * When textMulti is present, Nombre is taken from the first non-empty entry in this order: the
     * company language ISO, then the configured COMPANY_DEFAULT_LANG, then the entry looked up
     * with 0, and otherwise a single space. Without textMulti, Nombre is tName.
     */
    public static ContentValues toContentValues(cReceiptKind download) {
        ContentValues cv = new ContentValues();

        cv.put("Codigo", download.code);
        cv.put("ReceiptKindId", download.id);

        // Example: with textMulti {"en": "Invoice"}, company language "es" and default language
        // "en", the first lookup is empty and the second gives "Invoice".
        if (download.textMulti != null) {
            if (pBasics.isNotNullAndEmpty(download.textMulti.get(psCommon.INSTANCE.getCompanyLanguageIso()))) {
                cv.put("Nombre", download.textMulti.get(psCommon.INSTANCE.getCompanyLanguageIso()));
            } else {
                if (pBasics.isNotNullAndEmpty(download.textMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")))) {
                    cv.put("Nombre", download.textMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")));
                } else {
                    if (pBasics.isNotNullAndEmpty(download.textMulti.get(0))) {
                        cv.put("Nombre", download.textMulti.get(0));
                    } else {
                        cv.put("Nombre", " ");
                    }
                }
            }
        } else {
            cv.put("Nombre", download.tName);
        }

        cv.put("Estado", download.status);
        cv.put("Serie", download.series);
        cv.put("SerieAbono", download.amendSeries);
        cv.put("PermiteCliente", download.allowClient);
        cv.put("ObligaCliente", download.forceClient);
        cv.put("AfectaImporte", download.affectAmount);
        cv.put("AfectaMinimo", download.affectMinimum);
        cv.put("ObligaImporte", download.forceAmount);
        cv.put("MinimoImporte", download.amountMinimum);

        // A null or empty kind is stored as FSC.
        if (!pBasics.isNotNullAndEmpty(download.kind))
            cv.put("Kind", "FSC");
        else
            cv.put("Kind", download.kind);

        cv.put("DestinationDocumentKind", download.destinationDocumentKind);

        // TextoTicket follows the same fallback chain as Nombre, but when textMulti is null it
        // gets a single space rather than tName.
        if (download.textMulti != null) {
            if (pBasics.isNotNullAndEmpty(download.textMulti.get(psCommon.INSTANCE.getCompanyLanguageIso()))) {
                cv.put("TextoTicket", download.textMulti.get(psCommon.INSTANCE.getCompanyLanguageIso()));
            } else {
                if (pBasics.isNotNullAndEmpty(download.textMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")))) {
                    cv.put("TextoTicket", download.textMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")));
                } else {
                    if (pBasics.isNotNullAndEmpty(download.textMulti.get(0))) {
                        cv.put("TextoTicket", download.textMulti.get(0));
                    } else {
                        cv.put("TextoTicket", " ");
                    }

                }

            }
        } else {
            cv.put("TextoTicket", " ");
        }

        return cv;
    }

    /**
     * Each map entry's ISO key is turned into a language number by psCommon and then mapped by
     * cTranslations; entries that end at -1 are skipped rather than stored.
     */
    public static void saveTranslations(cReceiptKind download) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (download.textMulti != null) {
            for (Map.Entry<String, String> cursor : download.textMulti.entrySet()) {
                int langx = psCommon.INSTANCE.getLanguageForIso(cursor.getKey());
                langx = cTranslations.GetLanguageAllFromIso(langx);
                if (langx != -1) {
                    cTranslations.SetTranslationForClassCode("TTIK", download.code, langx, cursor.getValue());
                }
            }
        }
    }

    /**
     * The update is keyed on the tracker's original code, while the translations are saved under
     * the downloaded record's code.
     */
    public static void modifyRow(fpGenericDataSource genericData, cReceiptKind download, String originalCode) {
        genericData.modify("tm_TiposTicket", toContentValues(download), "Codigo=?", new String[]{originalCode});
        saveTranslations(download);
    }

    /**
     * Follows the same flow as the production downloader, but with no snapshot step, because
     * toContentValues here merges no local values. A null tracker counts as success, and an
     * unlisted kind never calls the callback.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    cRestfulGetReceiptKind method = new cRestfulGetReceiptKind(tracker.idData);
                    method.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResult, Object response) {
                            if (requestResult == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource genericData = createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Deleting first also clears that code's TTIK translations
                                        // before addRow saves the fresh ones, so languages that
                                        // were dropped upstream do not linger.
                                        deleteRow(genericData, tracker.code);
                                        addRow(genericData, (cReceiptKind) response);
                                        break;
                                    case Edit:
                                        modifyRow(genericData, (cReceiptKind) response, tracker.code);
                                        break;
                                    default:
                                        break;
                                }
                                destroyTemporalDataConnection(genericData);
                                if (callback != null) callback.completed(true);
                            } else {
                                // Any result other than Successful reports failure, and nothing is
                                // written.
                                if (callback != null) callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String stepMessage) {

                        }
                    });
                    method.run();
                    break;
                case Delete:
                    // Delete needs no request: the row and its translations are removed locally,
                    // then success is reported.
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData, tracker.code);
                    destroyTemporalDataConnection(genericData);
                    if (callback != null) callback.completed(true);
                    break;
                default:
                    break;
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }

    /**
     * Same recursion as in the production downloader, one row and its translations per call: index
     * 0 begins the transaction and the call past the last index commits. Example with 2 items:
     * indexes 0 and 1 add rows and index 2 commits and reports success. Unlike productions, no
     * config value is written at the end.
     */
    public final void insertReceiptKindsFrom(final cReceiptKind[] downloads, int currentIdx, final IProcessDataCallback callback) {
        if (downloads.length <= currentIdx) {
            this.genericData.commitTransaction();
            if (callback != null) callback.completed(true);
        } else {
            if (currentIdx == 0) this.genericData.beginTransaction();

            cDownloadReceiptKinds.addRow(this.genericData, downloads[currentIdx]);
            insertReceiptKindsFrom(downloads, currentIdx + 1, callback);
        }
    }

    @Override
    public void createDataConnection() {
        // Read-write connection kept on the instance; insertReceiptKindsFrom uses it, so this has
        // to run before a full download.
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");
        this.genericData.setQuery("SELECT * FROM tm_TiposTicket order by Codigo");
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // Nothing is snapshotted before clearing, since no column of this table is carried over
        // from local data.
        doDeleteTable("tm_TiposTicket");
        cTranslations.clearTranslationsForClassCode("TTIK", null);
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        cRestfulGetReceiptKinds method = new cRestfulGetReceiptKinds(cCloudCommon.getSelectedCompany());
        method.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResult, Object response) {
                if (requestResult == cRestfulBase.RequestResultStatus.Successful) {
                    // A successful but null response reports success with nothing written.
                    if (response != null) {
                        insertReceiptKindsFrom((cReceiptKind[]) response, 0, callback);
                    } else {
                        if (callback != null) callback.completed(true);
                    }
                } else {
                    if (callback != null) callback.completed(false);
                }
            }

            @Override
            public void onStep(String stepMessage) {

            }
        });
        method.run();

    }
}
