/*
 * Downloads sub-department records from the cloud REST service and writes them into the local
 * tm_SubFamilias table, together with their name translations and images. The requirement step
 * fills the static departmentCodes cache, which toContentValues reads to fill Familia. A full
 * download then starts at page 0: that page clears local data, and each page is stored in a
 * transaction before the next page is requested. processTracker applies single sync changes
 * (insert, edit, delete, reload) through a temporary connection and takes the code cache from
 * cDownloadCache instead. Every REST call is asynchronous, and each path reports its outcome
 * through an IProcessDataCallback.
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
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetSubDepartment;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartments;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListSubDepartments;
import com.selvorix.cloud.commons.structs.setup.cDepartmentCode;
import com.selvorix.cloud.commons.structs.setup.cSubDepartment;
import com.selvorix.cloud.commons.structs.setup.cSubDepartmentListResponse;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;
import java.util.Map;

public class cDownloadSubDepartments extends cDownloadSkeleton {

    /**
     * Message key passed to TranslatedMessageAppender to build the progress sub-caption during
     * storeRows and saveRows.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SUBDEPARTMENTS";
    /**
     * Static cache shared by every instance and by the static helpers. doCacheDepartments and
     * processTracker write it, and findDepartmentCode reads it. It stays null until one of those
     * writers runs.
     */
    public static cDepartmentCode [] departmentCodes;

    /**
     * Linear search that maps a department id to its code. It returns null when the cache is not
     * loaded or no entry matches, and the first match wins if ids repeat.
     */
    private static String findDepartmentCode(String id) {
        if (departmentCodes == null) return null;
        for (var departmentCode : departmentCodes) {
            if (pBasics.isEquals(departmentCode.id, id))
                return departmentCode.code;
        }
        return null;
    }

    /**
     * Builds the column values for one tm_SubFamilias row. Nombre is chosen in this order: the
     * LanguageMapLookup value for language 0, then the entry for defaultLanguageCode, then the
     * entry keyed 0, and finally a single space, so Nombre never ends up null or empty.
     */
    public static ContentValues toContentValues(String defaultLanguageCode, cSubDepartment subDepartment) {
        ContentValues values = new ContentValues();

        values.put("Codigo",subDepartment.code);

        if (subDepartment.nameMulti != null) {
            if (pBasics.isNotNullAndEmpty((String)LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, subDepartment.nameMulti))) {
                values.put("Nombre", (String)LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, subDepartment.nameMulti));
            } else {
                if (pBasics.isNotNullAndEmpty(subDepartment.nameMulti.get(defaultLanguageCode)))
                    values.put("Nombre",subDepartment.nameMulti.get(defaultLanguageCode));
                else if (pBasics.isNotNullAndEmpty(subDepartment.nameMulti.get(0)))
                    values.put("Nombre",subDepartment.nameMulti.get(0));
                else
                    values.put("Nombre"," ");
            }
        } else {
            values.put("Nombre"," ");
        }

        // A thumbnail takes precedence over a color. Color gets the parsed value only when a color
        // is present and the thumbnail is empty, and is set to null otherwise.
        if (pBasics.isNotNullAndEmpty(subDepartment.color) && !pBasics.isNotNullAndEmpty(subDepartment.thumbnail)) {
            long v = parseColor(subDepartment.color);
            values.put("Color",v);
        } else {
            values.putNull("Color");
        }

        // The visibility flag is stored as the letter "A" when visible and "I" when not.
        if (subDepartment.visible) values.put("Visible","A"); else values.put("Visible","I");
        values.put("Orden",subDepartment.order);
        // Familia comes from the cached departmentCodes and is null when that cache is missing or
        // has no matching id.
        values.put("Familia",findDepartmentCode(subDepartment.idDepartment));
        // Data keeps the whole record as Gson JSON, so fields without their own column are still
        // stored.
        Gson gson=new GsonBuilder().create();
        values.put("Data",gson.toJson(subDepartment));
        values.put("SubDepartmentId",subDepartment.id);
        return values;
    }

    /**
     * Inserts a new row. With a thumbnail, either the URL is stored with Imagen null, or the image
     * is downloaded and its bytes go into Imagen. Without a thumbnail, Imagen is generated from
     * Color when Color is non-null. Translations are saved and the cached SubFamilia image files
     * for the code are removed afterwards.
     */
    public static void addRow(String defaultLanguageCode, fpGenericDataSource dataDest, cSubDepartment subDepartment) {
        ContentValues v=null;
        String targetImage=null;
        v=toContentValues(defaultLanguageCode, subDepartment);
        if (pBasics.isNotNullAndEmpty(subDepartment.thumbnail)) {
            if (isUseUrlForImages()) {
                v.put("Url",subDepartment.thumbnail);
                v.putNull("Imagen");
            } else {
                targetImage=pImageDir.getImageForUrl(subDepartment.thumbnail);
                // The path returned by the downloader replaces the path computed on the line
                // above, and it is this returned file that is read and later deleted.
                targetImage=pDownloader.LargeDownloadFromUrl(subDepartment.thumbnail,targetImage,null,0,false);

                v.put("Imagen", pImage.getBytesFromFileLimited(targetImage));
            }
        } else {
            // toContentValues always sets the Color key, either to a value or to null, so in
            // practice the inner null check decides between a generated image and a null Imagen.
            if (v.containsKey("Color")) {
                if (v.getAsInteger("Color") != null) {
                    v.put("Imagen", getImageFromColor(v.getAsInteger("Color")));
                } else
                    v.putNull("Imagen");
            } else
                v.putNull("Imagen");
        }
        // The image bytes are already copied into v, so the downloaded file can be deleted once
        // the insert is done.
        dataDest.insert("tm_SubFamilias", v);
        // targetImage is only set in the download branch, so only a downloaded file is ever
        // deleted here.
        if (pBasics.isNotNullAndEmpty(targetImage))
            FileDeleter.deleteFile(targetImage);
        saveTranslations(dataDest,subDepartment);

        pImageDir.DeleteImageFiles(pImageDir.ImageKind.SubFamilia,subDepartment.code);
    }

    /**
     * Updates the row whose Codigo equals originalDepartmentCode. Because v carries the new
     * Codigo, the update can also rename the code. The image handling is the same as in addRow,
     * with the branches written in the opposite order.
     */
    public static void modifyRow(String defaultLanguageCode, fpGenericDataSource dataDest, cSubDepartment subDepartment, String originalDepartmentCode) {
        ContentValues v=null;
        String targetImage=null;
        v=toContentValues(defaultLanguageCode, subDepartment);
        if (pBasics.isNotNullAndEmpty(subDepartment.thumbnail)) {
            if (!isUseUrlForImages()) {
                targetImage=pImageDir.getImageForUrl(subDepartment.thumbnail);
                targetImage=pDownloader.LargeDownloadFromUrl(subDepartment.thumbnail,targetImage,null,0,false);

                v.put("Imagen", pImage.getBytesFromFileLimited(targetImage));
            } else {
                v.put("Url",subDepartment.thumbnail);
                v.putNull("Imagen");
            }
        } else {
            if (v.containsKey("Color")) {
                if (v.getAsInteger("Color") != null) {
                    v.put("Imagen", getImageFromColor(v.getAsInteger("Color")));
                } else
                    v.putNull("Imagen");
            } else
                v.putNull("Imagen");
        }
        // The where clause matches the old code, while the values written carry the new one.
        dataDest.modify("tm_SubFamilias", v,"Codigo=?", new String[]{originalDepartmentCode});
        if (pBasics.isNotNullAndEmpty(targetImage))
            FileDeleter.deleteFile(targetImage);
        saveTranslations(null,subDepartment);

        // Image files are removed under the new code, not under originalDepartmentCode.
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.SubFamilia,subDepartment.code);
    }

    /**
     * Removes the row, its SFAM translations and its SubFamilia image files, all keyed by the
     * given code.
     */
    public static void deleteRow(fpGenericDataSource fpGenericData, String originalDepartmentCode) {
        fpGenericData.delete("tm_SubFamilias", "Codigo=?",new String[] {originalDepartmentCode});
        cTranslations.clearTranslationsForClassCode("SFAM", originalDepartmentCode);

        pImageDir.DeleteImageFiles(pImageDir.ImageKind.SubFamilia,originalDepartmentCode);
    }

    public cDownloadSubDepartments() {
        super();
    }

    @Override
    public void clearAllData() {
        clearLocalData();
    }

    @Override
    public void createDataConnection() {
        // Opens a writable connection named "main" over tm_SubFamilias ordered by Codigo;
        // storeRows writes through genericData.
        this.genericData=new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");
        String sql="SELECT * FROM tm_SubFamilias order by Codigo";
        this.genericData.setQuery(sql);
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    @Override
    public void meetRequirements(IProcessDataCallback completion) {
        // Filling departmentCodes here lets the later row conversion resolve Familia.
        doCacheDepartments(completion);
    }

    /**
     * On success, the returned array replaces departmentCodes and completion receives true. On any
     * other status, departmentCodes keeps its previous value and completion receives false.
     */
    public void doCacheDepartments(IProcessDataCallback completion) {
        var request = new cRestfulGetDepartmentCodes(cCloudCommon.getSelectedCompany());
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object value) {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    departmentCodes = (cDepartmentCode [])value;
                    if (completion != null) completion.completed(true);
                } else {
                    if (completion != null) completion.completed(false);
                }
            }
            @Override
            public void onStep(String step) {
            }
        }).run();
    }

    /**
     * The loop runs one extra pass (i equal to length) to commit and signal completion, and the
     * transaction begins at i 0. For an empty array the first pass is already the final one, so
     * only the commit and the completion run.
     */
    public final void storeRows(String defaultLanguage, cSubDepartment [] subDepartments, int page, int total, IProcessDataCallback completion) {
        for (int i=0;i <= subDepartments.length;i++) {
            if (i==subDepartments.length) {
                genericData.commitTransaction();
                if (completion != null) completion.completed(true);
                break;
            } else {
                if (i==0)
                    genericData.beginTransaction();
                StringBuilder caption = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,dialogSubCaption,caption," (");
                // The sub-caption shows the global position, page size times page plus i plus 1.
                // With a page size of 50, page 2 and i 0 read "101 of total".
                ProgressDialogCustomized.setSubCaption(caption.append((cRestfulListDepartments.PAGE_SIZE * page) + i + 1).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(total).append(")").toString());
                addRow(defaultLanguage,genericData, subDepartments[i]);
            }
        }
    }

    /**
     * Static counterpart of storeRows that writes to the supplied dataDest; requestPage calls it.
     */
    public static void saveRows(String defaultLanguage, fpGenericDataSource dataDest, cSubDepartment [] subDepartments, int page, int total, IProcessDataCallback completion) {
        for (int i=0;i <= subDepartments.length;i++) {
            if (i==subDepartments.length) {
                dataDest.commitTransaction();
                if (completion != null) completion.completed(true);
                break;
            } else {
                if (i==0)
                    dataDest.beginTransaction();
                StringBuilder caption = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,dialogSubCaption,caption," (");
                ProgressDialogCustomized.setSubCaption(caption.append((cRestfulListSubDepartments.PAGE_SIZE * page) + i + 1).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(total).append(")").toString());
                addRow(defaultLanguage,dataDest, subDepartments[i]);
            }
        }
    }

    /**
     * Fetches one page. A successful page 0 first wipes the table, the SFAM translations and the
     * images. After the rows are stored, the next page is requested while elements is greater than
     * (page+1) times the page size. With 120 elements and a page size of 50, pages 0, 1 and 2
     * load, and 120 > 150 then ends the chain. A failure on any page reports false, and pages
     * committed before it stay stored.
     */
    public final void loadPage(String defaultLanguageCode, int page, IProcessDataCallback completion) {
        var request = new cRestfulListSubDepartments(cCloudCommon.getSelectedCompany(), page);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object address, cRestfulBase.RequestResultStatus requestResultStatus, Object value) {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (page==0) {
                        clearLocalData();
                    }
                    // A successful response with no body completes with true and stops paging.
                    if (value !=null) {
                        storeRows(defaultLanguageCode,((cSubDepartmentListResponse)value).values, page,((cSubDepartmentListResponse)value).elements,new IProcessDataCallback() {
                            @Override
                            public void completed(boolean success) {
                                // The total comes from this page's response, so every page
                                // re-checks the current total.
                                if (((cSubDepartmentListResponse)value).elements > ((page+1)*cRestfulListSubDepartments.PAGE_SIZE))
                                    loadPage(defaultLanguageCode, page+1,completion);
                                else if (completion != null) completion.completed(success);
                            }
                        });
                    } else {
                        if (completion != null) completion.completed(true);
                    }
                } else {
                    if (completion != null) completion.completed(false);
                }
            }

            @Override
            public void onStep(String step) {

            }
        }).run();
    }

    /**
     * Same pagination as loadPage, but rows go through saveRows into dataDest. The page 0 wipe
     * still goes through clearLocalData, which does not use dataDest.
     */
    public static void requestPage(String defaultLanguageCode, fpGenericDataSource dataDest, int page, IProcessDataCallback completion) {
        var request = new cRestfulListSubDepartments(cCloudCommon.getSelectedCompany(), page);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object address, cRestfulBase.RequestResultStatus requestResultStatus, Object value) {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (page==0) {
                        clearLocalData();
                    }
                    if (value !=null) {
                        saveRows(defaultLanguageCode,dataDest,((cSubDepartmentListResponse)value).values, page,((cSubDepartmentListResponse)value).elements,new IProcessDataCallback() {
                            @Override
                            public void completed(boolean success) {
                                if (((cSubDepartmentListResponse)value).elements > ((page+1)*cRestfulListSubDepartments.PAGE_SIZE))
                                    requestPage(defaultLanguageCode, dataDest, page+1,completion);
                                else if (completion != null) completion.completed(success);
                            }
                        });
                    } else {
                        if (completion != null) completion.completed(true);
                    }
                } else {
                    if (completion != null) completion.completed(false);
                }
            }

            @Override
            public void onStep(String step) {

            }
        }).run();
    }

    @Override
    public void processData(IProcessDataCallback completion) {
        // The company default language from the CAJA config is passed down as the fallback key for
        // the name.
        loadPage(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"), 0, new IProcessDataCallback() {
            @Override
            public void completed(boolean success) {
                if (completion != null) completion.completed(success);
            }
        });
    }

    /**
     * Each key of nameMulti is treated as an ISO code, mapped through psCommon to a language and
     * then to a translation language id. Entries that map to -1 are skipped, and the rest are
     * stored under class code SFAM and the sub-department code. A null nameMulti stores nothing.
     */
    public static void saveTranslations(fpGenericDataSource genericData, cSubDepartment subDepartment) {
        // Nombre
        cTranslations.GetLanguageIsoFromCode(0);
        if (subDepartment.nameMulti != null) {
            Iterator iterator = subDepartment.nameMulti.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry pair = (Map.Entry) iterator.next();
                int newLanguageId;
                int targetLang = psCommon.INSTANCE.getLanguageForIso((String)pair.getKey());
                newLanguageId = cTranslations.GetLanguageAllFromIso(targetLang);
                if (newLanguageId!=-1) {
                    cTranslations.SetTranslationForClassCode(genericData,"SFAM",subDepartment.code,newLanguageId,(String)pair.getValue());
                }
            }
        }
    }


    /**
     * Empties the whole table, clears the SFAM translations for every code (null code), and calls
     * DeleteAllImages instead of the per-kind deletion used by the row methods.
     */
    private static void clearLocalData() {
        doDeleteTable("tm_SubFamilias");
        cTranslations.clearTranslationsForClassCode("SFAM",null);
        pImageDir.DeleteAllImages();
    }

    /**
     * A null tracker completes with true and does nothing. Insert and Edit fetch the single record
     * by idData and then write it inside a transaction on a temporary connection. Delete works
     * locally with no remote call. Reload downloads every page again into a temporary connection.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback completion) {
        if (tracker==null) {
            if (completion != null) completion.completed(true);
        } else {
            switch (tracker.getKind()) {
                case Insert:
                case Edit: {
                    // Takes the department codes from cDownloadCache, so Familia resolves without
                    // calling doCacheDepartments.
                    departmentCodes=cDownloadCache.departmentCodes;
                    final String defaultLanguageCode=fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG");
                    var request = new cRestfulGetSubDepartment(tracker.idData);
                    request.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object value) {
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                // The temporary connection is created only after a successful
                                // fetch, so a failed request leaves nothing to destroy.
                                fpGenericDataSource target=cDownloadSkeleton.createTemporalDataConnection();
                                target.beginTransaction();
                                switch (tracker.getKind()) {
                                    case Insert:
                                        // Deleting before adding keeps a repeated Insert for the
                                        // same code from leaving two rows.
                                        deleteRow(target, tracker.code);
                                        addRow(defaultLanguageCode,target,(cSubDepartment)value);
                                        break;
                                    case Edit:
                                        modifyRow(defaultLanguageCode,target,(cSubDepartment)value,tracker.code);
                                        break;

                                }
                                target.commitTransaction();
                                cDownloadSkeleton.destroyTemporalDataConnection(target);
                                if (completion != null) completion.completed(true);
                            } else {
                                if (completion != null) completion.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    });
                    request.run();
                    break;
                }
                case Delete: {
                    fpGenericDataSource target=cDownloadSkeleton.createTemporalDataConnection();
                    // The delete runs without a transaction on the temporary connection, which is
                    // destroyed right after.
                    deleteRow(target,tracker.code);
                    cDownloadSkeleton.destroyTemporalDataConnection(target);
                    if (completion != null) completion.completed(true);
                    break;
                }
                case Reload: {
                    departmentCodes=cDownloadCache.departmentCodes;
                    final String defaultLanguageCode=fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG");
                    final fpGenericDataSource target=cDownloadSkeleton.createTemporalDataConnection();
                    requestPage(defaultLanguageCode, target,0, new IProcessDataCallback() {
                        @Override
                        public void completed(boolean success) {
                            // The connection stays open across the whole page chain and is
                            // destroyed only after the last page or the first failure reports
                            // back.
                            cDownloadSkeleton.destroyTemporalDataConnection(target);
                            if (completion != null) completion.completed(success);
                        }
                    });
                    break;

                }
            }
        }
    }

}
