/*
 * Downloads department groups for the selected company and stores them in tm_Groups, with
 * per-language names as GFAM translations and one image per group. Full downloads are paged: a
 * request callback saves each page in one transaction, and a continuation requests the next page
 * until the reported total is covered. Page 0 first clears all stored group data. processData runs
 * this chain on the instance connection from createDataConnection, and downloadGroupPageToSource
 * runs it on a given data source. processTracker applies a single tracked change, and addRow and
 * modifyRow share buildGroupValues and the same image selection.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentGroup;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartmentGroups;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroup;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.GsonBuilder;

import java.util.Map;

@SuppressWarnings("Duplicates")
public class cDownloadGroups extends cDownloadSkeleton {

    /**
     * Translation key used for the progress sub-caption that is shown while each row is saved.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_DEPARTMENTSGROUPS";

    public cDownloadGroups() { }

    @Override
    public void clearAllData() {
        cDownloadGroups.clearGroupData();
    }

    @Override
    public void createDataConnection() {
        // Opens a writable connection named "main" over tm_Groups. saveGroupRows writes through
        // genericData, which this method sets.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        String sQuery = "SELECT * FROM tm_Groups order by Codigo";
        genericData.setQuery(sQuery);
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(final IProcessDataCallback callback) {
        // Starts at page 0, so PagedGroupRequestCallback clears existing group data before the
        // first rows are saved. The wrapper only forwards the chain's final result.
        requestGroupPage(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG"), 0, new IProcessDataCallback() {
            @Override
            public void completed(boolean success) {
                if (callback != null)
                    callback.completed(success);
            }
        });
    }


    /**
     * Removes the group's row by code, together with its GFAM translations and its image files.
     */
    public static void deleteRow(fpGenericDataSource conn, String docode) {
        conn.delete("tm_Groups", "Codigo=?", new String[]{docode});

        cTranslations.clearTranslationsForClassCode("GFAM", docode);

        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Grupo, docode);
    }


    /**
     * Builds the row with buildGroupValues, then fills Imagen. With a thumbnail, it either stores
     * the URL and leaves Imagen null, or downloads the file and stores its bytes. Without a
     * thumbnail, it renders an image from Color.
     */
    public static void addRow(String defaultLanguage, fpGenericDataSource conn, cDepartmentGroup group) {
        ContentValues cv = buildGroupValues(defaultLanguage, group);

        String thumb = null;
        if (pBasics.isNotNullAndEmpty(group.thumbnail)) {
            if (isUseUrlForImages()) {
                cv.put("Url", group.thumbnail);
                cv.putNull("Imagen");
            } else {
                thumb = pImageDir.getImageForUrl(group.thumbnail);
                // The path returned by the download is the one read into Imagen and deleted after
                // the insert.
                thumb = pDownloader.LargeDownloadFromUrl(group.thumbnail, thumb, null, 0, false);
                cv.put("Imagen", pImage.getBytesFromFileLimited(thumb));
            }
        } else {
            // buildGroupValues sets Color only when the group has a color and no thumbnail, and
            // null otherwise, so a non-null Color here is the case that gets a generated image.
            if (cv.containsKey("Color")) {
                if (cv.getAsInteger("Color") != null) {
                    cv.put("Imagen", cDownloadGroups.getImageFromColor(cv.getAsInteger("Color")));
                } else {
                    cv.putNull("Imagen");
                }
            } else {
                cv.putNull("Imagen");
            }
        }

        conn.insert("tm_Groups", cv);

        // The downloaded file is deleted once its bytes are in the inserted row.
        if (pBasics.isNotNullAndEmpty(thumb))
            FileDeleter.deleteFile(thumb);
        saveGroupTranslations(conn, group);

        // Image files for this group code are removed after the new row is written.
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Grupo, group.code);
    }


    /**
     * Applies one sync change; a null tracker means nothing to do and reports success.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback callback) {
        if (tracker == null) {
            if (callback != null)
                callback.completed(true);
        } else {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    String defaultLanguage = fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG");
                    // Insert and Edit first fetch the current group by idData. The database is
                    // touched only if that request succeeds; otherwise the callback gets false.
                    new cRestfulGetDepartmentGroup(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object owner, cRestfulBase.RequestResultStatus result, Object resultData) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource conn = cDownloadSkeleton.createTemporalDataConnection();
                                // The delete-and-add or the modify runs in one transaction on a
                                // temporary connection, which is committed before the connection
                                // is destroyed.
                                conn.beginTransaction();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Deleting by code first means an Insert for a code that
                                        // is already stored replaces that row.
                                        cDownloadGroups.deleteRow(conn, tracker.code);
                                        cDownloadGroups.addRow(defaultLanguage, conn, (cDepartmentGroup) resultData);
                                        break;
                                    case Edit:
                                        // Edit updates the row whose Codigo is tracker.code.
                                        cDownloadGroups.modifyRow(defaultLanguage, conn, (cDepartmentGroup) resultData, tracker.code);
                                        break;
                                }
                                conn.commitTransaction();
                                cDownloadSkeleton.destroyTemporalDataConnection(conn);
                                if (callback != null)
                                    callback.completed(true);
                            } else {
                                if (callback != null)
                                    callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String text) { }
                    }).run();
                    break;
                case Delete:
                    // Delete runs without a transaction on its own temporary connection.
                    fpGenericDataSource conn = cDownloadSkeleton.createTemporalDataConnection();
                    cDownloadGroups.deleteRow(conn, tracker.code);
                    cDownloadSkeleton.destroyTemporalDataConnection(conn);
                    if (callback != null)
                        callback.completed(true);
                    break;
                case Reload:
                    // Reload downloads every page again into a temporary connection, and page 0
                    // clears all group data first. The connection is destroyed only in the final
                    // callback, after the last page.
                    fpGenericDataSource tempConn = cDownloadSkeleton.createTemporalDataConnection();
                    final String language = fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG");
                    cDownloadGroups.downloadGroupPageToSource(language, tempConn, 0, new IProcessDataCallback() {
                        @Override
                        public void completed(boolean success) {
                            cDownloadSkeleton.destroyTemporalDataConnection(tempConn);
                            if (callback != null)
                                callback.completed(success);
                        }
                    });
                    break;
            }
        }
    }


    /**
     * Static entry point that delegates to the instance's paged request.
     */
    public static void fetchGroupPage(cDownloadGroups helper, String language, int page, IProcessDataCallback callback) {
        helper.requestGroupPage(language, page, callback);
    }


    public static void saveGroupPage(cDownloadGroups helper, String language, cDepartmentGroup[] items, int page, int totalCount, IProcessDataCallback callback) {
        helper.saveGroupRows(language, items, page, totalCount, callback);
    }


    /**
     * Requests one page for the selected company. PagedGroupRequestCallback saves it, and
     * PagedGroupContinuation calls back here with page+1 while rows remain.
     */
    public final void requestGroupPage(String language, int page, IProcessDataCallback callback) {
        new cRestfulListDepartmentGroups(cCloudCommon.getSelectedCompany(), page).setRequestCallback(new PagedGroupRequestCallback(this, page, callback, language)).run();
    }


    public final void saveGroupRows(String language, cDepartmentGroup[] items, int page, int totalCount, IProcessDataCallback callback) {
        // The loop runs one step past the last item. Indexes below items.length save rows inside a
        // transaction begun at index 0, and the extra step commits and reports success, so each
        // page is one transaction.
        for (int i = 0; i <= items.length; i++) {
            if (i != items.length) {
                if (i == 0) genericData.beginTransaction();
                StringBuilder subCaption = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, dialogSubCaption, subCaption, " (");
                // Shows the row's overall number across pages; for example, the first item of page
                // 2 shows 2×PAGE_SIZE+1 of totalCount.
                subCaption.append(((cRestfulListDepartmentGroups.PAGE_SIZE * page) + i + 1)).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(totalCount).append(")");
                ProgressDialogCustomized.setSubCaption(subCaption.toString());
                cDownloadGroups.addRow(language, genericData, items[i]);
            } else {
                genericData.commitTransaction();
                if (callback != null)
                    callback.completed(true);
                break;
            }
        }
    }

    /**
     * Public access to clearGroupData for the request callbacks, which call it on page 0.
     */
    public static void resetGroupData() {
        clearGroupData();
    }

    /**
     * Clears all group data: the whole tm_Groups table, GFAM translations for every code (a null
     * code), and pImageDir.DeleteAllImages.
     */
    private static void clearGroupData() {
        cDownloadSkeleton.doDeleteTable("tm_Groups");
        cTranslations.clearTranslationsForClassCode("GFAM", null);
        pImageDir.DeleteAllImages();
    }


    public static void downloadGroupPageInto(String language, fpGenericDataSource target, int page, IProcessDataCallback callback) {
        cDownloadGroups.downloadGroupPageToSource(language, target, page, callback);
    }


    public static void saveGroupPageToSource(String language, fpGenericDataSource target, cDepartmentGroup[] items, int page, int totalCount, IProcessDataCallback callback) {
        cDownloadGroups.saveGroupRowsToSource(language, target, items, page, totalCount, callback);
    }


    /**
     * Makes the same request as requestGroupPage but is static and bound to the given data source,
     * so it needs neither an instance nor genericData.
     */
    public static void downloadGroupPageToSource(String language, fpGenericDataSource target, int page, final IProcessDataCallback callback) {
        new cRestfulListDepartmentGroups(cCloudCommon.getSelectedCompany(), page).setRequestCallback(new TransactionalGroupRequestCallback(page, callback, language, target)).run();
    }


    public static void saveGroupRowsToSource(String language, fpGenericDataSource target, cDepartmentGroup[] items, int page, int totalCount, IProcessDataCallback callback) {
        // Mirrors saveGroupRows against target: one transaction per page, committed at the extra
        // step past the last item, before the callback runs.
        for (int i = 0; i <= items.length; i++) {
            if (i != items.length) {
                if (i == 0) target.beginTransaction();
                StringBuilder subCaption = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, dialogSubCaption, subCaption, " (");
                subCaption.append(((cRestfulListDepartmentGroups.PAGE_SIZE * page) + i + 1)).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(totalCount).append(")");
                ProgressDialogCustomized.setSubCaption(subCaption.toString());
                cDownloadGroups.addRow(language, target, items[i]);
            } else {
                target.commitTransaction();
                if (callback != null)
                    callback.completed(true);
                break;
            }
        }
    }

    /**
     * Uses the same value building and image selection as addRow, but updates the existing row
     * matched by docode rather than by group.code.
     */
    public static void modifyRow(String defaultLanguage, fpGenericDataSource conn, cDepartmentGroup group, String docode) {
        ContentValues cv = buildGroupValues(defaultLanguage, group);

        String thumb = null;
        if (pBasics.isNotNullAndEmpty(group.thumbnail)) {
            if (isUseUrlForImages()) {
                cv.put("Url", group.thumbnail);
                cv.putNull("Imagen");
            } else {
                thumb = pImageDir.getImageForUrl(group.thumbnail);
                thumb = pDownloader.LargeDownloadFromUrl(group.thumbnail, thumb, null, 0, false);
                cv.put("Imagen", pImage.getBytesFromFileLimited(thumb));
            }
        } else {
            if (cv.containsKey("Color")) {
                if (cv.getAsInteger("Color") != null) {
                    cv.put("Imagen", cDownloadGroups.getImageFromColor(cv.getAsInteger("Color")));
                } else {
                    cv.putNull("Imagen");
                }
            } else {
                cv.putNull("Imagen");
            }
        }

        conn.modify("tm_Groups", cv, "Codigo=?", new String[]{docode});

        if (pBasics.isNotNullAndEmpty(thumb))
            FileDeleter.deleteFile(thumb);
        saveGroupTranslations(null, group);

        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Grupo, group.code);
    }


    /**
     * Maps a group onto the tm_Groups columns.
     */
    public static ContentValues buildGroupValues(String defaultLanguage, cDepartmentGroup group) {
        ContentValues cv = new ContentValues();
        cv.put("Codigo", group.code);
        if (group.nameMulti != null) {
            // Nombre falls back in order to the value LanguageMapLookup gives for index 0, the
            // company default language, nameMulti.get(0), and finally a single space, so it is
            // never empty.
            if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, group.nameMulti)))
                cv.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, group.nameMulti));
            else if (pBasics.isNotNullAndEmpty(group.nameMulti.get(defaultLanguage)))
                cv.put("Nombre", group.nameMulti.get(defaultLanguage));
            else if (pBasics.isNotNullAndEmpty(group.nameMulti.get(0)))
                cv.put("Nombre", group.nameMulti.get(0));
            else
                cv.put("Nombre", " ");
        } else {
            cv.put("Nombre", " ");
        }
        // Color is stored only when there is no thumbnail, so a group with both keeps only its
        // image.
        if (pBasics.isNotNullAndEmpty(group.color) && !pBasics.isNotNullAndEmpty(group.thumbnail))
            cv.put("Color", parseColor(group.color));
        else
            cv.putNull("Color");
        // The Data column keeps the whole group as Gson JSON, including fields that have no column
        // of their own.
        cv.put("Data", (new GsonBuilder()).create().toJson(group));
        cv.put("GroupId", group.id);
        cv.put("Orden", group.order);
        if (pBasics.isNotNullAndEmpty(group.accountingCode))
            cv.put("AccountingCode", group.accountingCode);
        else
            cv.putNull("AccountingCode");
        return cv;
    }



    /**
     * Writes one GFAM translation for each name entry whose ISO key maps to a known language;
     * entries that give -1 are skipped.
     */
    public static void saveGroupTranslations(fpGenericDataSource conn, cDepartmentGroup group) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (group.nameMulti != null) {
            for (Map.Entry<String, String> entry : group.nameMulti.entrySet()) {
                int langId = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                if (langId != -1) {
                    cTranslations.SetTranslationForClassCode(conn, "GFAM", group.code, langId, entry.getValue());
                }
            }
        }
    }


}
