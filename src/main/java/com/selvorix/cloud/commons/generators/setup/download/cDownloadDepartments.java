/*
 * Downloads the company's departments from the cloud service and writes them to the local
 * tm_Familias and tm_FamiliasPad tables, together with their translations and images. There are
 * two paging paths. The instance path (listDepartments, DepartmentListCallback,
 * storeDepartmentsPage, DepartmentListPageCompletion) writes through the inherited genericData
 * connection. The static path (fetchDepartmentsPage, DepartmentFetchCallback,
 * insertDepartmentsPage, ProductFetchPageCompletion) writes to a data source passed in. Both wipe
 * the tables when page 0 arrives and commit each page in its own transaction, and the static
 * departmentGroups cache must be filled before rows are built so group codes resolve.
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
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartment;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDepartmentGroups;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulListDepartments;
import com.selvorix.cloud.commons.structs.setup.cDepartment;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroup;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Map;

public class cDownloadDepartments extends cDownloadSkeleton {

    /**
     * Filled by doCacheDepartmentGroups or copied from cDownloadCache in processTracker.
     * findGroupCode reads it, and while it is null every row gets a null Grupo.
     */
    public static cDepartmentGroup[] departmentGroups;

    /**
     * Translation key of the progress sub-caption; the page writers append the running item count
     * to its translated text.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_DEPARTMENTS";

    public cDownloadDepartments() {
        super();
    }

    /**
     * Empties both department tables and the FAMI name and kiosk-info translations, which are
     * cleared with null rather than a single code as in deleteRow, then calls
     * pImageDir.DeleteAllImages; it runs for a full reload.
     */
    private static void clearDepartmentTables()
    {
        doDeleteTable("tm_Familias");
        doDeleteTable("tm_FamiliasPad");

        cTranslations.clearTranslationsForClassCode("FAMI",null);
        cTranslations.clearTranslationsPadForClassCode("FAMI",null);

        pImageDir.DeleteAllImages();
    }

    /**
     * Opens the inherited genericData on the main connection over tm_Familias ordered by Codigo,
     * in writable mode, because storeDepartmentsPage inserts through it.
     */
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Familias order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        clearDepartmentTables();
    }

    /**
     * Fetches the selected company's department groups and stores them in departmentGroups before
     * reporting, so rows built afterwards can resolve Grupo. On failure the cache keeps its
     * previous value and completion gets false.
     */
    public void doCacheDepartmentGroups(IProcessDataCallback completion) {
        cRestfulGetDepartmentGroups prequest = new cRestfulGetDepartmentGroups(cCloudCommon.getSelectedCompany());
        prequest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus success, Object response) {
                if (success == cRestfulBase.RequestResultStatus.Successful) {
                    departmentGroups = (cDepartmentGroup[]) response;
                    if (completion != null)
                        completion.completed(true);
                } else {
                    if (completion != null)
                        completion.completed(false);
                }
            }
        });
        prequest.run();
    }

    /**
     * Requests one page for the selected company. DepartmentListCallback stores it and
     * DepartmentListPageCompletion calls back here with page + 1 until the total is reached, so
     * callback is reported once per chain, either at its end or on the first failed request.
     */
    public final void listDepartments(String lang, int page, IProcessDataCallback callback) {
        cRestfulListDepartments plist = new cRestfulListDepartments(cCloudCommon.getSelectedCompany(), page);
        plist.setRequestCallback(new DepartmentListCallback(this,page,callback,lang));
        plist.run();



    }


    @Override
    public void processData(IProcessDataCallback completion) {
        // Starts the instance path at page 0 with the company default language from the CAJA
        // config, so the first reply clears the tables before anything is stored.
        listDepartments(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"),0, new IProcessDataCallback() {
            @Override
            public void completed(boolean success) {
                if (completion != null)
                    completion.completed(success);
            }
        });
    }

    /**
     * Loads the department-group cache, which buildDepartmentValues needs in order to fill Grupo.
     */
    @Override
    public void meetRequirements(IProcessDataCallback completion) {
        doCacheDepartmentGroups(completion);
    }


    /**
     * Static entry point called by both page callbacks when page 0 arrives.
     */
    public static void resetDepartments() {
        cDownloadDepartments.clearDepartmentTables();
    }

    /**
     * Writes one page inside one transaction on genericData. The loop runs one pass beyond the
     * last index, and that pass commits and reports true. The sub-caption counts items across
     * pages: if PAGE_SIZE were 50, page 2 at index 0 would show item 101 of elements.
     */
    public final void storeDepartmentsPage(String languageCode, cDepartment[] departments, int page, int elements, IProcessDataCallback callback) {
        for (int lindex = 0; lindex <= departments.length; lindex++) {
            if (lindex==departments.length) {
                genericData.commitTransaction();
                if (callback != null)
                    callback.completed(true);
                break;
            }
            // The transaction opens on the first element, so each page is committed separately.
            if (lindex==0)
                genericData.beginTransaction();
            cDepartment dep = departments[lindex];
            StringBuilder sb = new StringBuilder();
            TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, dialogSubCaption,sb," (");
            ProgressDialogCustomized.setSubCaption(sb.append(((page * cRestfulListDepartments.PAGE_SIZE) + lindex + 1)).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(elements).append(")").toString());
            addRow(languageCode, genericData, dep);
        }
    }

    /**
     * Searches the cached groups linearly by id and returns the group code, or null when the cache
     * is not loaded or no id matches.
     */
    public static String findGroupCode(String idGroup)
    {
        if (departmentGroups==null) return null;
        for (cDepartmentGroup dg : departmentGroups)
            if (pBasics.isEquals(dg.id,idGroup))
                return dg.code;
        return null;
    }

    /**
     * Builds the tm_Familias columns. Nombre falls back from the language-0 lookup of nameMulti to
     * the entry for lang and then further, ending with a single space, so the column is not left
     * null. Color is set only for a department that has a color and no thumbnail, so a picture
     * takes precedence over a color tile. Visible is A or I, and Grupo is null when the group is
     * not cached.
     */
    public static ContentValues buildDepartmentValues(String lang, cDepartment dep) {
        ContentValues cv = new ContentValues();
        cv.put("Codigo", dep.code);
        if ( (dep.nameMulti != null) && (pBasics.isNotNullAndEmpty( (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, dep.nameMulti)))) {
            cv.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, dep.nameMulti)); }
        else if ( (dep.nameMulti != null) && (pBasics.isNotNullAndEmpty( dep.nameMulti.get(lang) ))) {
            cv.put("Nombre", dep.nameMulti.get(lang)); }
        else if ( (dep.nameMulti != null) && (pBasics.isNotNullAndEmpty( dep.nameMulti.get(0) )))
            cv.put("Nombre", dep.nameMulti.get(0));
        else cv.put("Nombre", " ");

        if ( (pBasics.isNotNullAndEmpty(dep.color) && (!pBasics.isNotNullAndEmpty(dep.thumbnail)))) {
            cv.put("Color", parseColor(dep.color)); }
        else cv.putNull("Color");


        if (dep.visible)
            cv.put("Visible", "A");
        else
            cv.put("Visible", "I");
        cv.put("Orden", dep.order);
        cv.put("Grupo",findGroupCode(dep.idDepartmentGroup));
        cv.put("DepartmentId",dep.id);
        return cv;

    }

    /**
     * Writes a kiosk row in tm_FamiliasPad only for departments with kiosk data. Info uses the
     * language-0 lookup, then the entry for lang, then an empty string. A thumbnail is stored as a
     * URL when isUseUrlForImages is set; otherwise it is downloaded to a temporary file whose
     * bytes, limited to the kiosk bitmap size, go into Imagen, and the file is deleted after the
     * insert.
     */
    public static void insertKioskRow(String lang, fpGenericDataSource db, cDepartment dep) {
        String codigo = dep.code;
        String tmpFile = null;
		if (dep.kiosk != null)
		{
            ContentValues cv = new ContentValues();
			cv.put("Codigo",dep.code);
            if ( (dep.kiosk.infoMulti != null) && (pBasics.isNotNullAndEmpty( (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, dep.kiosk.infoMulti)))) {
                cv.put("Info", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, dep.kiosk.infoMulti)); }
            else if (dep.kiosk.infoMulti != null) {
                cv.put("Info", dep.kiosk.infoMulti.get(lang)); }
            else cv.put("Info", "");
            if (pBasics.isNotNullAndEmpty(dep.kiosk.thumbnail)) {
                if (isUseUrlForImages()) {
                    cv.put("Url", dep.kiosk.thumbnail);
                    cv.putNull("Imagen");
                } else {
                    String imageFile = pImageDir.getImageForUrl(dep.kiosk.thumbnail);
                    tmpFile = pDownloader.LargeDownloadFromUrl(dep.kiosk.thumbnail, imageFile, null, 0, false);
                    cv.put("Imagen", pImage.getBytesFromFileLimited(tmpFile, pImage.BitmapSize.Kiosk));
                }
            } else cv.putNull("Imagen");
            db.insert("tm_FamiliasPad",cv);
            if (pBasics.isNotNullAndEmpty(tmpFile))
                FileDeleter.deleteFile(tmpFile);
        }
    }

    /**
     * Inserts a complete department: the main row, then the kiosk row, then the name and info
     * translations, and finally it removes the image files cached under its code.
     */
    public static void addRow(String lang, fpGenericDataSource db, cDepartment dep) {
        ContentValues cv = buildDepartmentValues(lang, dep);
        String tmpFile = null;
        // With a thumbnail, either its URL or its downloaded bytes are stored. Without one, an
        // image is generated from Color when that column holds a value, and otherwise Imagen is
        // null.
        if (pBasics.isNotNullAndEmpty(dep.thumbnail)) {
            if (isUseUrlForImages()) {
                cv.put("Url", dep.thumbnail);
                cv.putNull("Imagen");
            } else {
                String imageFile = pImageDir.getImageForUrl(dep.thumbnail);
                tmpFile = pDownloader.LargeDownloadFromUrl(dep.thumbnail, imageFile, null, 0, false);
                cv.put("Imagen", pImage.getBytesFromFileLimited(tmpFile));
            }
        } else {
            if (cv.containsKey("Color")) { if (cv.getAsInteger("Color")!=null) { cv.put("Imagen", getImageFromColor(cv.getAsInteger("Color"))); }
                                                                            else cv.putNull("Imagen");
            } else cv.putNull("Imagen");
        }
        db.insert("tm_Familias",cv);
        // The temporary download is removed only after its bytes have been read into the row.
        if (pBasics.isNotNullAndEmpty(tmpFile))
            FileDeleter.deleteFile(tmpFile);
        insertKioskRow(lang, db, dep);
        saveTranslations(db,dep);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, dep.code);
    }

    public static void fetchDepartments(String lang, fpGenericDataSource db, int page, IProcessDataCallback completion) {
        fetchDepartmentsPage(lang,db, page, completion);
    }

    public static void insertDepartments(String languageCode, fpGenericDataSource db, cDepartment[] departments, int page, int elements, IProcessDataCallback completion) {
        insertDepartmentsPage(languageCode, db, departments, page, elements, completion);
    }

    /**
     * Static counterpart of listDepartments that writes into db. DepartmentFetchCallback and
     * ProductFetchPageCompletion carry db and lang through every later page.
     */
    public static void fetchDepartmentsPage(String lang, fpGenericDataSource db, int page, IProcessDataCallback completion) {
        cRestfulListDepartments plist = new cRestfulListDepartments(cCloudCommon.getSelectedCompany(), page);
        plist.setRequestCallback(new DepartmentFetchCallback(page,completion, lang, db));
        plist.run();

    }

    /**
     * Uses the same per-page transaction and progress caption as storeDepartmentsPage, but works
     * on the given db instead of genericData.
     */
    public static void insertDepartmentsPage(String languageCode, fpGenericDataSource db, cDepartment[] departments, int page, int elements, IProcessDataCallback completion) {
        for (int lindex = 0; lindex <= departments.length; lindex++) {
            if (lindex==departments.length) {
                db.commitTransaction();
                if (completion != null)
                    completion.completed(true);
                break;
            }
            if (lindex==0)
                db.beginTransaction();
            cDepartment dep = departments[lindex];
            StringBuilder sb = new StringBuilder();
			TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE, dialogSubCaption,sb," (");
            ProgressDialogCustomized.setSubCaption(sb.append(((page * cRestfulListDepartments.PAGE_SIZE) + lindex+1)).append(" ").append(psCommon.INSTANCE.getMasterLanguageString("of")).append(" ").append(elements).append(")").toString());
            addRow(languageCode,db, dep);
        }
    }


    /**
     * Removes one department by code from both tables, together with its name and kiosk
     * translations and its cached image files.
     */
    public static void deleteRow(fpGenericDataSource db,String code) {
        db.delete("tm_Familias","Codigo=?",new String[] {code});
        db.delete("tm_FamiliasPad","Codigo=?",new String[] {code});
        cTranslations.clearTranslationsForClassCode("FAMI",code);
        cTranslations.clearTranslationsPadForClassCode("FAMI",code);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, code);
    }


    /**
     * Updates the row found by originalCode, so a changed code is written over the old row. The
     * kiosk row is deleted by originalCode, and insertKioskRow re-adds it under the new code only
     * if kiosk data exists. Cached image files are then removed for the new code.
     */
    public static void modifyRow(String lang, fpGenericDataSource db,cDepartment dep,String originalCode) {
        ContentValues cv = buildDepartmentValues(lang,dep);
		String tmpFile = null;
        if (pBasics.isNotNullAndEmpty(dep.thumbnail)) {
            if (isUseUrlForImages()) {
                cv.put("Url", dep.thumbnail);
                cv.putNull("Imagen");
            } else {
				String imageFile = pImageDir.getImageForUrl(dep.thumbnail);
				tmpFile = pDownloader.LargeDownloadFromUrl(dep.thumbnail,imageFile,null,0,false);
				cv.put("Imagen", pImage.getBytesFromFileLimited(tmpFile));
			}
        } else {
            if (cv.containsKey("Color")) { if (cv.getAsInteger("Color")!=null) { cv.put("Imagen", getImageFromColor(cv.getAsInteger("Color"))); }
                                                                            else cv.putNull("Imagen");}
                                                                        else cv.putNull("Imagen");
        }
        db.modify("tm_Familias",cv,"Codigo=?",new String[] {originalCode});
        db.delete("tm_FamiliasPad","Codigo=?",new String[] {originalCode});
        if (pBasics.isNotNullAndEmpty(tmpFile)) FileDeleter.deleteFile(tmpFile);
        insertKioskRow(lang,db,dep);
        saveTranslations(null,dep);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Familia, dep.code);
    }

    /**
     * Applies one sync change. A null tracker completes with true. Reload refetches every page
     * into a temporary connection, which page 0 wipes first, and destroys that connection when the
     * chain ends. Insert and Edit download the single department by idData and apply it in one
     * transaction, while Delete removes by code without any request.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback completion) {
        if (tracker!=null) {
            switch (tracker.getKind()) {
                case Reload:
                    // The group cache is copied from cDownloadCache before rows are built, so
                    // Grupo resolves.
                    departmentGroups =cDownloadCache.departmentGroups;
                    fpGenericDataSource temporal = createTemporalDataConnection();
                    fetchDepartmentsPage(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"), temporal, 0, new IProcessDataCallback() {
                        @Override
                        public void completed(boolean success) {
                            destroyTemporalDataConnection(temporal);
                            if (completion!=null)
                                completion.completed(success);
                        }
                    });
                    break;
                case Insert:
                case Edit:
                    departmentGroups =cDownloadCache.departmentGroups;
                    String languageCode = fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG");
                    cRestfulGetDepartment prequest = new cRestfulGetDepartment(tracker.idData);
                    prequest.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String message) {

                        }

                        @Override
                        public void onFinished(Object requester, cRestfulBase.RequestResultStatus success, Object response) {
                            if (success == cRestfulBase.RequestResultStatus.Successful) {
                                // The temporary connection is opened only after a successful reply
                                // and is destroyed after the commit.
                                fpGenericDataSource db = createTemporalDataConnection();
                                db.beginTransaction();
                                switch (tracker.getKind()) {
                                    case Insert:
										// Deleting first makes Insert replace any existing row
										// with the same code instead of adding a second one.
										deleteRow(db,tracker.code);
                                        addRow(languageCode, db,(cDepartment) response);
                                        break;
                                    case Edit:
                                        modifyRow(languageCode, db,(cDepartment) response,tracker.code);
                                        break;
                                }
                                db.commitTransaction();
                                destroyTemporalDataConnection(db);
                                if (completion!=null)
                                    completion.completed(true);
                            } else {
                                if (completion!=null)
                                    completion.completed(false);
                            }
                        }
                    }).run();
                    break;
                case Delete:
                    // Delete needs no download, so it runs synchronously and reports true.
                    fpGenericDataSource ttemporal = createTemporalDataConnection();
						deleteRow(ttemporal,tracker.code);
                    destroyTemporalDataConnection(ttemporal);
                    if (completion!=null)
                        completion.completed(true);
                    break;
            }
        } else {
            if (completion!=null)
                completion.completed(true);
        }
    }

    /**
     * Stores every name and kiosk-info entry whose ISO key maps to a known language and skips keys
     * that give -1. For example, a nameMulti with two entries, one of them with an unknown ISO
     * code, writes one translation.
     */
    public static void saveTranslations(fpGenericDataSource db,cDepartment dep)
    {

        cTranslations.GetLanguageIsoFromCode(0);

        if ( (dep.nameMulti!=null)) {
            for (Map.Entry<String, String> entry : dep.nameMulti.entrySet()) {
                int languageId = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                if (languageId!=-1)
                        cTranslations.SetTranslationForClassCode(db,"FAMI",dep.code,languageId,entry.getValue());
            }
        }

        if (dep.kiosk!=null)
        {
            cTranslations.GetLanguageIsoFromCode(0);
            if ( (dep.kiosk.infoMulti!=null)) {
                for (Map.Entry<String, String> entry : dep.kiosk.infoMulti.entrySet()) {
                    int languageId = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                    if (languageId != -1) {
                        cTranslations.SetTranslationPadForClassCode(db, "FAMI", dep.code, languageId, entry.getValue());
                    }
                }
            }
        }

    }
}
