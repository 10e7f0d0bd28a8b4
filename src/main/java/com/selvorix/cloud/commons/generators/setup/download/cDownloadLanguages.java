/*
 * Mirrors the server's ordered language list into the local t0_IdiomasTextos table, either as a
 * full download through processData or as a refresh triggered by a sync tracker. Rows are built by
 * toContentValues, and a thumbnail is downloaded to a temporary file, read into the Imagen column
 * and then deleted. Every write also clears the cached language texts in cTranslations.
 * insertLanguagesFrom handles one row per recursive call inside a single transaction, then records
 * the default language and fires the completion.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetOrderedLanguages;
import com.selvorix.cloud.commons.structs.setup.cLanguage;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;

public class cDownloadLanguages extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_LANGUAGES";

    /**
     * Inserts one language row. The downloaded image file is needed only between download and
     * insert, so it is deleted once the row is written, and the translations cache is cleared
     * after the write.
     */
    public static void addRow(fpGenericDataSource sqlConn, cLanguage data) {
        ContentValues cv = toContentValues(data);
        String workImg = null;
        if (pBasics.isNotNullAndEmpty(data.thumbnail)) {
            String fName = pImageDir.getImageForUrl(data.thumbnail);
            // The URL is mapped to a local file name, downloaded there, and its bytes read through
            // getBytesFromFileLimited; workImg keeps the path so the file can be removed after the
            // insert.
            workImg = pDownloader.LargeDownloadFromUrl(data.thumbnail, fName, null, 0, false);
            cv.put("Imagen", pImage.getBytesFromFileLimited(workImg));
        } else {
            cv.putNull("Imagen");
        }
        sqlConn.insert("t0_IdiomasTextos", cv);

        if (pBasics.isNotNullAndEmpty(workImg))
            FileDeleter.deleteFile(workImg);

        cTranslations.clearLanguagesText();
    }

    /**
     * Uses the same image handling as addRow, but updates the row whose Codigo equals key. Codigo
     * is also written from data.code, so a differing data.code renames the row.
     */
    public static void modifyRow(fpGenericDataSource sqlConn, cLanguage data, String key) {
        ContentValues cv = toContentValues(data);
        String workImg = null;
        // An empty thumbnail stores NULL rather than leaving the column out, so an update clears
        // any previous image instead of keeping it.
        if (pBasics.isNotNullAndEmpty(data.thumbnail)) {
            String fName = pImageDir.getImageForUrl(data.thumbnail);
            workImg = pDownloader.LargeDownloadFromUrl(data.thumbnail, fName, null, 0, false);
            cv.put("Imagen", pImage.getBytesFromFileLimited(workImg));
        } else
            cv.putNull("Imagen");
        sqlConn.modify("t0_IdiomasTextos", cv, "Codigo=?", new String[]{key});

        if (pBasics.isNotNullAndEmpty(workImg))
            FileDeleter.deleteFile(workImg);
        cTranslations.clearLanguagesText();
    }

    /**
     * Removes the row, then the cached translations for that language. The key must parse as an
     * int, or Integer.parseInt throws NumberFormatException after the delete has already run. The
     * parsed code is mapped to its ISO code and from there to the language id that both clear
     * calls receive.
     */
    public static void deleteRow(fpGenericDataSource sqlConn, String key) {
        sqlConn.delete("t0_IdiomasTextos", "Codigo=?", new String[]{key});
        int idioma = cTranslations.GetLanguageFromIso(cTranslations.GetLanguageIsoFromCode(Integer.parseInt(key)));
        cTranslations.ClearTranslationsForIsoCode(idioma);
        cTranslations.ClearTranslationsPadForIsoCode(idioma);

        cTranslations.clearLanguagesText();
    }

    /**
     * Each flag is stored as "A" when true and "I" when false. IdiomaRef holds the value psCommon
     * maps from data.iso, not the ISO string itself.
     */
    public static ContentValues toContentValues(cLanguage data) {
        ContentValues cv = new ContentValues();
        cv.put("Codigo", data.code);
        cv.put("Nombre", data.lName);
        cv.put("Orden", data.order);
        cv.put("IdiomaRef", psCommon.INSTANCE.getLanguageForIso(data.iso));
        if (data.status)
            cv.put("Estado", "A");
        else
            cv.put("Estado", "I");
        if (data.kitchen)
            cv.put("Cocina", "A");
        else
            cv.put("Cocina", "I");
        if (data.print)
            cv.put("Imprimir", "A");
        else
            cv.put("Imprimir", "I");
        return cv;
    }

    /**
     * Each call inserts data[index] and recurses with index + 1, so stack depth grows with the
     * array length. The transaction is opened only when index is 0 and committed once index
     * reaches data.length, so callers start at 0.
     */
    public static void insertLanguagesFrom(fpGenericDataSource sqlConn, cLanguage[] data, int index, IProcessDataCallback completion) {
        if (data.length <= index) {
            sqlConn.commitTransaction();
            // Every item flagged isDefault writes its ISO code to COMPANY_DEFAULT_LANG after the
            // commit. If several are flagged, the last in array order is the one that stays.
            for (int i = 0; i < data.length; i++) {
                cLanguage item = data[i];
                if (item.isDefault)
                    fpConfigData.setConfig("CAJA", "COMPANY_DEFAULT_LANG", item.iso);
            }
            if (completion != null)
                completion.completed(true);
            return;
        }
        if (index == 0)
            sqlConn.beginTransaction();
        addRow(sqlConn, data[index]);
        insertLanguagesFrom(sqlConn, data, index + 1, completion);
    }

    /**
     * Forwards its arguments unchanged to insertLanguagesFrom.
     */
    public static void insertLanguages(fpGenericDataSource sqlConn, cLanguage[] data, int index, IProcessDataCallback completion) {
        insertLanguagesFrom(sqlConn, data, index, completion);
    }

    /**
     * Opens the shared genericData connection on t0_IdiomasTextos, ordered by Codigo and writable,
     * which processData later fills.
     */
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_IdiomasTextos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        cDownloadSkeleton.doDeleteTable("t0_IdiomasTextos");
    }

    /**
     * Fetches the ordered languages for the selected company and store, and on success inserts
     * them all through genericData. A failed request reports false, while a successful reply with
     * no payload reports true and leaves the table untouched.
     */
    @Override
    public void processData(IProcessDataCallback completion) {
        cRestfulGetOrderedLanguages req = new cRestfulGetOrderedLanguages(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore());

        req.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String msg) {

            }

            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object req) {

                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (req == null) {
                        if (completion != null)
                            completion.completed(true);
                        return;
                    }
                    insertLanguages(genericData, (cLanguage[]) req, 0, completion);
                } else {
                    if (completion != null)
                        completion.completed(false);
                }
            }
        });

        req.run();
    }

    /**
     * Insert, Edit, Delete and Reload are handled alike: the whole list is fetched again rather
     * than the single changed language. A null tracker completes with true; any other kind returns
     * without calling completion.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback completion) {
        if (tracker == null) {
            if (completion != null)
                completion.completed(true);
            return;
        }

        switch (tracker.getKind()) {
            case Insert:
            case Edit:
            case Delete:
            case Reload:

            {

                cRestfulGetOrderedLanguages req = new cRestfulGetOrderedLanguages(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore());

                req.setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String msg) {

                    }

                    @Override
                    public void onFinished(Object requester, cRestfulBase.RequestResultStatus status, Object req) {

                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            // The table is emptied before the fresh list is inserted; a null reply
                            // counts as success with nothing to change and leaves the table as it
                            // was.
                            if (req == null) {
                                if (completion != null)
                                    completion.completed(true);
                                return;
                            }
                            // After a non-null reply the table is emptied and refilled on a
                            // temporary connection. That connection is destroyed only inside the
                            // completion passed to insertLanguagesFrom, which runs after the
                            // commit.
                            doDeleteTable("t0_IdiomasTextos");
                            fpGenericDataSource sqlConn = cDownloadSkeleton.createTemporalDataConnection();
                            insertLanguagesFrom(sqlConn, (cLanguage[])req, 0, new IProcessDataCallback() {
                                @Override
                                public void completed(boolean status) {
                                    destroyTemporalDataConnection(sqlConn);
                                    if (completion != null)
                                        completion.completed(status);
                                }
                            });
                        } else {
                            // A failed request still reports true here, unlike processData, and
                            // leaves the table as it was.
                            if (completion != null)
                                completion.completed(true);
                        }
                    }
                });

                req.run();

            }
            break;



        }
    }
}
