/*
 * Downloads department groups from the server into the tm_Groups table. It also stores each
 * group's names per language under class code "GFAM" and deletes image files kept under the
 * group's code. A full download starts in processData, which asks for the row count and then
 * fetches page 0 through fetchPage. Each page result goes to a PageResultCallback, which holds
 * pageSemaphore while storeRows writes that page in one transaction; a PageDoneCallback then
 * releases the semaphore. The static processTracker path applies a single insert, edit or delete
 * on a temporary connection, while storeRows writes through the genericData that
 * createDataConnection opens.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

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
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartmentGroup;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartmentGroups;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetDepartmentGroupsCount;
import com.selvorix.pos.commons.syncro.structs.DepartmentGroup;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class DownloadGroups extends DownloadSkeleton {
    /**
     * Message key that storeRows translates into the start of the progress sub-caption.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_DEPARTMENTSGROUPS";

    /**
     * Inserts the mapped row, stores its per-language names, then deletes image files kept under
     * the group's code. processTracker calls deleteRow before this for Insert, so an existing row
     * with the same code is replaced rather than duplicated.
     */
    public static void addRow(fpGenericDataSource genericData,DepartmentGroup row) {
        genericData.insert("tm_Groups",toContentValues(row));
        saveTranslations(genericData,row);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Grupo,row.code);
    }

    /**
     * Removes the row by Codigo, together with every "GFAM" translation for that code and the
     * image files stored under it.
     */
    public static void deleteRow(fpGenericDataSource genericData,String id) {
        genericData.delete("tm_Groups","Codigo=?",new String[]{id});
        cTranslations.clearTranslationsForClassCode("GFAM",id);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Grupo,id);
    }

    /**
     * Static entry to fetchPage; processData uses it to start at page 0 with the total from the
     * count request.
     */
    public static void fetchGroupsPage(DownloadGroups me,int totalRows,int currentPage,IProcessDataCallback onDone) {
        me.fetchPage(totalRows, currentPage, onDone);
    }

    public static void storePage(DownloadGroups me,DepartmentGroup[] items,int totalRows,int currentPage,IProcessDataCallback onDone) {
        me.storeRows(items, totalRows, currentPage, onDone);
    }

    /**
     * The semaphore is static, so every DownloadGroups instance shares one permit;
     * PageResultCallback acquires it and PageDoneCallback releases it around each page.
     */
    public static Semaphore getPageSemaphore() {
        return pageSemaphore;
    }

    /**
     * Walks nameMulti, whose keys are ISO codes. Each key goes through psCommon.getLanguageForIso
     * and then cTranslations.GetLanguageAllFromIso, and a result of -1 skips that entry, so names
     * in languages not known locally are dropped. A null nameMulti stores nothing.
     */
    public static void saveTranslations(fpGenericDataSource genericData,DepartmentGroup row) {
        cTranslations.GetLanguageIsoFromCode(0);
        Iterator it = null;
        if (row.nameMulti != null) it = row.nameMulti.entrySet().iterator();
        if (it!=null) {
            while (it.hasNext()) {
                Map.Entry<String,String> entrySet = (Map.Entry) it.next();
                String theIso = entrySet.getKey();
                String theValue = entrySet.getValue();
                int theCode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(theIso));
                if (theCode!=-1) cTranslations.SetTranslationForClassCode(genericData,"GFAM",row.code,theCode,theValue);
            }
        }
    }

    /**
     * Maps a group onto tm_Groups columns. Optional text fields are written only when
     * pBasics.isNotNullAndEmpty passes for them, and are otherwise set to NULL.
     */
    public static ContentValues toContentValues(DepartmentGroup item) {
        ContentValues row = new ContentValues();

        row.put("Codigo",item.code);

        row.put("GroupId",item.id);

        // Nombre holds the single value LanguageMapLookup picks from nameMulti for language 0;
        // without a map it is the empty string, not NULL.
        if (item.nameMulti!=null)
            row.put("Nombre",(String)LanguageMapLookup.getValueForLanguage(0,psCommon.INSTANCE,item.nameMulti));
        else
            row.put("Nombre", "");

        // Color arrives as a string and is parsed with Long.valueOf, so a non-numeric value throws
        // NumberFormatException and no row is built.
        if (pBasics.isNotNullAndEmpty(item.color))
            row.put("Color", Long.valueOf(item.color) );
        else
            row.putNull("Color");

        // The image travels as Base64 text and is stored as decoded bytes; malformed input makes
        // Base64.decode throw IllegalArgumentException.
        if (item.image!=null)
            row.put("Imagen", android.util.Base64.decode(item.image, android.util.Base64.DEFAULT));
        else
            row.putNull("Imagen");

        if (pBasics.isNotNullAndEmpty(item.url))
            row.put("Url", item.url );
        else
            row.putNull("Url");

        row.put("Data",item.data);
        row.put("Orden", item.order );

        if (pBasics.isNotNullAndEmpty(item.accountingCode))
            row.put("AccountingCode",item.accountingCode);
        else
            row.putNull("AccountingCode");


        return row;
    }

    /**
     * Updates the row whose Codigo equals id, which processTracker takes from the tracker rather
     * than from item. It then rewrites translations and drops cached images for item.code.
     */
    public static void modifyRow(fpGenericDataSource genericData,DepartmentGroup item,String id) {
        genericData.modify("tm_Groups",toContentValues(item),"Codigo=?",new String[]{id});
        saveTranslations(null,item);
        pImageDir.DeleteImageFiles(pImageDir.ImageKind.Grupo,item.code);
    }

    /**
     * Applies one change record. Insert and Edit fetch the group by code and, on success, write it
     * inside a transaction on a temporary connection. Delete needs no request. A null tracker
     * counts as success, and a failed fetch reports false.
     */
    public static void processTracker(Tracker item,IProcessDataCallback onDone) {
        if (item!=null) {
            switch (item.getKindValue()) {
                case Insert:
                case Edit:
                    RestfulServerGetDepartmentGroup data = new RestfulServerGetDepartmentGroup(item.getCode());
                    data.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String newStep) {

                        }

                        @Override
                        public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
                            if (success == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource genericData = createTemporalDataConnection();
                                genericData.beginTransaction();
                                switch (item.getKindValue()) {
                                    case Insert:
                                        deleteRow(genericData, item.getCode());
                                        addRow(genericData, (DepartmentGroup) processData);
                                        break;
                                    case Edit:
                                        modifyRow(genericData, (DepartmentGroup) processData, item.getCode());
                                        break;
                                }
                                genericData.commitTransaction();
                                destroyTemporalDataConnection(genericData);

                                if (onDone != null) onDone.completed(true);
                            } else {
                                if (onDone != null) onDone.completed(false);
                            }
                        }
                    });
                    data.run();
                    break;
                case Delete:
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData, item.getCode());
                    destroyTemporalDataConnection(genericData);
                    if (onDone != null) onDone.completed(true);
                    break;
            }
        } else {
            if (onDone != null) onDone.completed(true);
        }
    }
    @Override
    public void createDataConnection() {
        // Opens a writable source on the "main" connection over tm_Groups ordered by Codigo; this
        // is the genericData that storeRows inserts through.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Groups order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        // Empties tm_Groups and clears every "GFAM" translation by passing a null code. It then
        // calls DeleteAllImages, which removes all images, not just group images.
        doDeleteTable("tm_Groups");
        cTranslations.clearTranslationsForClassCode("GFAM",null);
        pImageDir.DeleteAllImages();
    }

    // Lets only one downloaded page be stored at a time
    public static Semaphore pageSemaphore = new Semaphore(1);

    /**
     * Requests one page by number. The response goes to a PageResultCallback that carries
     * totalRows and currentPage, so it can tell whether more pages remain.
     */
    public final void fetchPage(int totalRows,final int currentPage,IProcessDataCallback onDone) {
        RestfulServerGetDepartmentGroups data = new RestfulServerGetDepartmentGroups(currentPage);
        data.setRequestCallback(new PageResultCallback(this,totalRows,currentPage,onDone));
        data.run();
    }

    public boolean finished = false;
    private void completeOnce(IProcessDataCallback onDone,boolean result) {
        if ((!finished) && (onDone!=null))
            onDone.completed(result);
        finished = true;
    }

    /**
     * Writes one page inside a single transaction opened at index 0, setting the progress
     * sub-caption before each insert. The shown position is currentPage*PAGE_SIZE + i + 1; with a
     * page size of 50, the first row of page 2 shows as 101 of totalRows. onDone receives true
     * after the commit.
     */
    public final void storeRows(DepartmentGroup[] items,int totalRows,int currentPage,IProcessDataCallback onDone) {
        // The extra pass after the last row commits the transaction
        for (int i=0;i<=items.length;i++) {
            if (i!=items.length) {
                if (i==0) genericData.beginTransaction();
                StringBuilder dialogCaption = new StringBuilder();
                TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,dialogSubCaption,dialogCaption," (");
                dialogCaption.append(currentPage*RestfulServerGetDepartmentGroups.PAGE_SIZE + i + 1);
                dialogCaption.append(" ");
                dialogCaption.append(psCommon.INSTANCE.getMasterLanguageString("of"));
                dialogCaption.append(" ");
                dialogCaption.append(totalRows);
                dialogCaption.append(")");
                ProgressDialogCustomized.setSubCaption(dialogCaption.toString());
                addRow(genericData,items[i]);
            } else {
                genericData.commitTransaction();
                if (onDone!=null) onDone.completed(true);
                return;
            }
        }
    }

    /**
     * Starts a full download by asking the server for the group count and parsing its resultText
     * as an int, then fetches from page 0 with that total. A null payload counts as success with
     * nothing stored. A failed count request reports false, and a non-numeric resultText makes
     * Integer.parseInt throw.
     */
    @Override
    public void processData(IProcessDataCallback onDone) {

        RestfulServerGetDepartmentGroupsCount data = new RestfulServerGetDepartmentGroupsCount();
        data.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String newStep) {

            }

            @Override
            public void onFinished(Object requestResult, cRestfulBase.RequestResultStatus success, Object processData) {
                if (success == cRestfulBase.RequestResultStatus.Successful) {
                    SimpleResult result = (SimpleResult) processData;
                    if (processData != null) {
                        final int totalRows = Integer.parseInt(result.resultText);
                        final int currentPage = 0;
                        // This wrapper only forwards the final result, which PageDoneCallback
                        // sends once the last page is stored.
                        fetchGroupsPage(DownloadGroups.this, totalRows, currentPage, new IProcessDataCallback() {
                            @Override
                            public void completed(boolean result) {
                                if (onDone != null) onDone.completed(result);
                            }
                        });
                    } else {
                        if (onDone != null) onDone.completed(true);
                    }
                } else {
                    if (onDone != null) onDone.completed(false);
                }
            }
        });
        data.run();
    }
}
