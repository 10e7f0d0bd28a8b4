/*
 * Downloads sub-departments from the server into the tm_SubFamilias table, together with their
 * SFAM translations, and applies single-record changes described by trackers. processData first
 * asks for the total count, then requestPage fetches page 0. Each successful page starts a thread
 * for the next page before storing its own rows, so one page downloads while the previous page is
 * stored. The static pageLock is taken when a response arrives and released once processPage has
 * committed. Only the last page, or a failure, calls the caller's callback.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSubDepartment;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSubDepartments;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetSubDepartmentsCount;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.SubDepartment;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.concurrent.Semaphore;

public class DownloadSubDepartments  extends DownloadSkeleton {
    /**
     * Translation key for the progress caption that processPage shows while it stores rows.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SUBDEPARTMENTS";
    // Serializes the storing of pages that are fetched concurrently
    public static Semaphore pageLock=new Semaphore(1);
    public boolean notified=false;

    /**
     * Empties the local copy before a full download: the table rows, the SFAM translations
     * (cleared with a null code) and every image through pImageDir.DeleteAllImages.
     */
    public void clearAllData() {
        doDeleteTable("tm_SubFamilias");
        cTranslations.clearTranslationsForClassCode("SFAM",null);
        pImageDir.DeleteAllImages();
    }

    /**
     * Opens the writable "main" connection over tm_SubFamilias ordered by Codigo; processPage
     * inserts every downloaded row through this genericData.
     */
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_SubFamilias order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    private void notifyOnce(IProcessDataCallback callback,boolean value)
    {
        if (!notified) {
            if (callback != null) callback.completed(value);
        }
        notified=true;
    }

    /**
     * The response handler takes pageLock before anything else, so a prefetched next page waits
     * here until the current page has been committed. A failed request releases the lock and
     * reports false, and no later page is requested, because a successor is started only on
     * success.
     */
    public final void requestPage(int total,int page,final IProcessDataCallback callback) {

        RestfulServerGetSubDepartments request_subdepartments_list = new RestfulServerGetSubDepartments(page);
        request_subdepartments_list.setRequestCallback(new cRestfulBase.RequestCallback() {

            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                try {
                    pageLock.acquire();
                    if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                        // Fetch the next page while this one is being stored
                        if (total>(page+1)*RestfulServerGetSubDepartments.PAGE_SIZE) {
                            // A next page exists while total exceeds the rows covered so far. With
                            // a page size of 50 and a total of 120, page 0 (120 > 50) and page 1
                            // (120 > 100) start a successor, while page 2 (120 > 150 is false) is
                            // the last. The successor runs on its own thread, so its request does
                            // not wait for this page's storage.
                            Thread thr = new Thread() {
                                public void run() {
                                    requestPageOf(DownloadSubDepartments.this,total,page+1, callback);
                                }
                            };
                            thr.start();
                        }
                        // processPage calls this after committing. It frees the lock for the
                        // waiting next page and, using the same test as above, forwards success to
                        // the caller only when this page was the last.
                        processPageOf(DownloadSubDepartments.this,(SubDepartment[]) data,total,page,new IProcessDataCallback() {
                            @Override
                            public void completed(boolean value) {
                                pageLock.release();
                                if (total>(page+1)*RestfulServerGetSubDepartments.PAGE_SIZE) {
                                    return;
                                } else {
                                    if (callback!=null) callback.completed(true);
                                    return;
                                }
                            }
                        });

                    } else {
                        pageLock.release();
                        if (callback != null) callback.completed(false);
                        return;
                    }
                } catch (Exception e) {
                    // Any exception in the handler, including an interrupted acquire, leads here:
                    // the release is attempted with its own errors ignored, and false is reported.
                    try {
                        pageLock.release();
                    } catch (Exception e1) {
                    }
                    if (callback != null) callback.completed(false);
                    return;
                }
            }
            @Override
            public void onStep(String message) {}
        });
        request_subdepartments_list.run();
    }

    /**
     * Stores one page inside a single transaction. The loop runs one step past the last row, and
     * that extra step commits and fires callback, so an empty page goes straight to the commit and
     * the completion.
     */
    public final void processPage(SubDepartment[] data,int total,int page,final IProcessDataCallback callback) {
        for (int iterator = 0; iterator <= data.length; iterator++) {
            if (iterator != data.length) {
                if (iterator==0) genericData.beginTransaction();
                StringBuilder subCaption = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,dialogSubCaption,subCaption," (");
                // The counter is absolute across pages: with a page size of 50, the third row of
                // page 2 shows 2*50+2+1 = 103 of total.
                subCaption.append(page*RestfulServerGetSubDepartments.PAGE_SIZE+(iterator+1)).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(total).append(")");
                ProgressDialogCustomized.setSubCaption(subCaption.toString());
                addRow(genericData, data[iterator]);
            } else {
                genericData.commitTransaction();
                if (callback != null) callback.completed(true);
                break;
            }
        }
    }

    /**
     * The count request's resultText is parsed as the total that requestPage uses to decide when
     * paging stops. A successful reply with no data counts as nothing to download and reports
     * success; a failed request reports false.
     */
    public void processData(final IProcessDataCallback callback) {
        RestfulServerGetSubDepartmentsCount request_subdepartments_count = new RestfulServerGetSubDepartmentsCount();
        request_subdepartments_count.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (data != null) {
                        final int total= Integer.parseInt(((SimpleResult) data).resultText);
                        requestPageOf(DownloadSubDepartments.this,total,0, new IProcessDataCallback() {
                            @Override
                            public void completed(boolean value) {
                                if (callback != null) callback.completed(value);
                                return;
                            }
                        });
                    } else {
                        if (callback != null) callback.completed(true);
                        return;
                    }
                } else {
                    if (callback != null) callback.completed(false);
                    return;
                }
            }
            @Override
            public void onStep(String message) {}
        });
        request_subdepartments_count.run();
    }

    public static void requestPageOf(DownloadSubDepartments me,int total,int page,final IProcessDataCallback callback) {me.requestPage(total,page,callback);}
    public static void processPageOf(DownloadSubDepartments me,SubDepartment[] data,int total,int page,final IProcessDataCallback callback) {me.processPage(data,total,page,callback);}

    public static Semaphore getPageLock() {return pageLock;}

    /**
     * Writes the translations through the same connection as the row, then deletes the image files
     * cached for this code so none from an earlier copy remain.
     */
    public static void addRow(fpGenericDataSource genericData,SubDepartment subDepartment) {
        genericData.insert("tm_SubFamilias", toContentValues(subDepartment));
        saveTranslations(genericData, subDepartment);

        pImageDir.DeleteImageFiles(pImageDir.ImageKind.SubFamilia, subDepartment.code);
    }

    public static void deleteRow(fpGenericDataSource genericData,String code) {
        genericData.delete("tm_SubFamilias", "Codigo=?", new String[]{code});
        cTranslations.clearTranslationsForClassCode("SFAM", code);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.SubFamilia, code);
    }

    /**
     * updateCode selects the existing row, so a record whose code changed is found under its old
     * Codigo while the new values carry the new code. Images are cleared under the new code.
     */
    public static void modifyRow(fpGenericDataSource genericData,SubDepartment subDepartment, String updateCode) {
        ContentValues values = toContentValues(subDepartment);
        genericData.modify("tm_SubFamilias", values, "Codigo=?", new String[]{updateCode});
        saveTranslations(null, subDepartment);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.SubFamilia, subDepartment.code);
    }

    /**
     * Nombre takes the language-0 entry of nameMulti through LanguageMapLookup, or an empty string
     * when there is no map. Color must be decimal text because Long.valueOf throws otherwise. An
     * empty color or url becomes SQL NULL, and visibility is stored as "A" or "I".
     */
    public static ContentValues toContentValues(SubDepartment subDepartment) {
        ContentValues values = new ContentValues();
        values.put("Codigo", subDepartment.code);
        values.put("SubDepartmentId", subDepartment.id);
        if (subDepartment.nameMulti!=null) {
            values.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, subDepartment.nameMulti));
        } else {
            values.put("Nombre", "");
        }

        if (pBasics.isNotNullAndEmpty(subDepartment.color))
            values.put("Color", Long.valueOf(subDepartment.color));
        else
            values.putNull("Color");

        if (subDepartment.visible) {
            values.put("Visible", "A");
        } else {
            values.put("Visible", "I");
        }
        values.put("Orden", subDepartment.order);

        // The image arrives as Base64 text and is stored as decoded bytes; Base64.decode with flag
        // 0 (DEFAULT) throws IllegalArgumentException on malformed text.
        if (subDepartment.image != null) {
            values.put("Imagen", Base64.decode(subDepartment.image, 0));
        } else {
            values.putNull("Imagen");
        }

        if (pBasics.isNotNullAndEmpty(subDepartment.url))
            values.put("Url", subDepartment.url);
        else
            values.putNull("Url");

        values.put("Familia", subDepartment.department);
        values.put("Data", subDepartment.data);
        return values;
    }

    /**
     * Insert and Edit fetch the current record by code and write it in a transaction on a
     * temporary connection, which is destroyed afterwards. Delete needs no request and removes the
     * row at once. A null tracker reports success.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetSubDepartment getSupplierDepartment = new RestfulServerGetSubDepartment(tracker.getCode());
                    getSupplierDepartment.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object data) {
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource genericData = DownloadSkeleton.createTemporalDataConnection();
                                genericData.beginTransaction();
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // Deleting first means that an insert for a code already
                                        // present replaces the row instead of adding a duplicate.
                                        DownloadSubDepartments.deleteRow(genericData, tracker.getCode());
                                        DownloadSubDepartments.addRow(genericData, (SubDepartment) data);
                                        break;
                                    case Edit:
                                        DownloadSubDepartments.modifyRow(genericData, (SubDepartment) data, tracker.getCode());
                                        break;
                                }
                                genericData.commitTransaction();
                                DownloadSkeleton.destroyTemporalDataConnection(genericData);

                                if (callback!=null) callback.completed(true);
                            } else {
                                if (callback!=null) callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String message) {

                        }
                    });
                    getSupplierDepartment.run();
                    break;
                case Delete:
                    fpGenericDataSource genericData = DownloadSkeleton.createTemporalDataConnection();
                    DownloadSubDepartments.deleteRow(genericData, tracker.getCode());
                    DownloadSkeleton.destroyTemporalDataConnection(genericData);
                    if (callback!=null) callback.completed(true);
                    break;
            }
        } else {
            if (callback!=null) callback.completed(true);
            return;

        }
    }

    /**
     * Each ISO key in nameMulti becomes a local language number and then a translation language
     * code. Entries that map to -1 are skipped, and the rest are stored under SFAM and this code.
     * A null map writes nothing.
     */
    public static void saveTranslations(fpGenericDataSource genericData,SubDepartment subDepartment) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (subDepartment.nameMulti!=null) {
            for (Map.Entry<String, String> entry : subDepartment.nameMulti.entrySet()) {
                int iso = psCommon.INSTANCE.getLanguageForIso(entry.getKey());
                int languageCode = cTranslations.GetLanguageAllFromIso(iso);
                if (languageCode!=-1) cTranslations.SetTranslationForClassCode(genericData,"SFAM",subDepartment.code,languageCode, entry.getValue());
            }
        }
    }


}
