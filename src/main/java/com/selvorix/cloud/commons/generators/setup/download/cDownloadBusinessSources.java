/*
 * Downloads the selected company's business sources from the cloud into the local
 * tm_BusinessSources table, and stores their per-language names as translations under class code
 * "BSRC". A full download starts in processData, which sends one REST request and, on success,
 * passes the returned array to addRows, which inserts each entry through addRow. Incremental sync
 * goes through processTracker: Insert and Edit refetch one record and replace the local row, while
 * Delete only removes it. Results go to the optional callback, with true for success or an empty
 * result and false when the request fails.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetBusinessSource;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetBusinessSources;
import com.selvorix.cloud.commons.structs.setup.cBusinessSource;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Map;

public class cDownloadBusinessSources extends cDownloadSkeleton {
    public static String dialogSubCaption       = "CLOUD_DOWNLOADING_BUSINESSSOURCES";

    /**
     * The row and its translations are written as two separate steps, so a failure in
     * setTranslations leaves the inserted row in place.
     */
    public static void addRow(fpGenericDataSource genericData, cBusinessSource bsInfo) {
        genericData.insert( "tm_BusinessSources",
                            toContentValues(bsInfo) );
        // Translations are written after the row; a source with no names keeps the row and gets
        // no translations.
        setTranslations(bsInfo);
    }

    /**
     * The row is matched on Codigo, and its BSRC translations are cleared for the same code, so
     * re-adding a source after this call does not keep the language entries of its earlier
     * version.
     */
    public static void deleteRow(fpGenericDataSource genericData, String id) {
        genericData.delete( "tm_BusinessSources", "Codigo=?", new String[]{ id });
        cTranslations.clearTranslationsForClassCode("BSRC", id );
    }

    /**
     * Static bridge to the instance addRows, which writes through the instance's own genericData,
     * so createDataConnection must already have run on genericThis.
     */
    public static void addRowsFrom(cDownloadBusinessSources genericThis, cBusinessSource[] bsList, int index, IProcessDataCallback onFinishCallback) {
        genericThis.addRows(bsList, index, onFinishCallback);
    }

    /**
     * Codigo and BusinessSourceId are copied as they are, and only Nombre is derived.
     */
    public static ContentValues toContentValues(cBusinessSource bsInfo) {
        ContentValues values = new ContentValues();

        values.put("Codigo",                bsInfo.code);
        values.put("BusinessSourceId",      bsInfo.id);

        if (bsInfo.nameMulti != null) {
            // Nombre falls back in this order: the name chosen by getLanguageFromNameMulti, then
            // the entry for the CAJA/COMPANY_DEFAULT_LANG setting, then nameMulti.get(0), then a
            // single space. For example, if the first lookup yields an empty string but the
            // default-language entry holds a name, that name is used. Nombre is never left out,
            // because a null nameMulti also gives a single space.
            if (pBasics.isNotNullAndEmpty(psCommon.INSTANCE.getLanguageFromNameMulti(bsInfo.nameMulti)))
                values.put("Nombre", psCommon.INSTANCE.getLanguageFromNameMulti(bsInfo.nameMulti));
            else if (pBasics.isNotNullAndEmpty(bsInfo.nameMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG"))))
                values.put("Nombre", bsInfo.nameMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")));
            else if (pBasics.isNotNullAndEmpty(bsInfo.nameMulti.get(0)))
                values.put("Nombre", bsInfo.nameMulti.get(0));
            else
                values.put("Nombre", " " );
        } else values.put("Nombre", " " );

        return values;
    }

    /**
     * Each nameMulti key is turned into a local language id in two steps (getLanguageForIso, then
     * GetLanguageAllFromIso), and the value is stored as that language's translation for
     * bsInfo.code.
     */
    public static void setTranslations(cBusinessSource bsInfo) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (bsInfo.nameMulti == null) return;
        for (Map.Entry<String, String> entry : bsInfo.nameMulti.entrySet()) {
            int langId = cTranslations.GetLanguageAllFromIso( psCommon.INSTANCE.getLanguageForIso(entry.getKey()) );
            // A result of -1 means no local language matches the key, so that entry is skipped and
            // is not stored.
            if (langId != -1) {
                cTranslations.SetTranslationForClassCode("BSRC", bsInfo.code, langId, entry.getValue());
            }
        }
    }

    /**
     * The row is located by id, not by bsInfo.code, but the translations are written under
     * bsInfo.code.
     */
    public static void modifyRow(fpGenericDataSource genericData, cBusinessSource bsInfo, String id) {
        genericData.modify( "tm_BusinessSources", toContentValues(bsInfo), "Codigo=?", new String[]{ id });
        setTranslations(bsInfo);
    }

    public static void processTracker(final cTracker tracker,final IProcessDataCallback onFinishCallback) {
        // A null tracker means there is nothing to apply and is reported as success.
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    // The record is fetched by tracker.idData, while the local row is removed by
                    // tracker.code, so both fields must refer to the same source.
                    cRestfulGetBusinessSource cmd = new cRestfulGetBusinessSource(tracker.idData);
                    cmd.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String currentStep) {}

                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object resultObject) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        cBusinessSource bsInfo = (cBusinessSource)resultObject;
                                        // This static path has no instance connection, so it opens
                                        // a temporary one and must destroy it after the write.
                                        fpGenericDataSource genericData = createTemporalDataConnection();

                                        // Borramos antes para la insercion / modificacion en edit
                                        deleteRow(genericData, tracker.code);
                                        // Edit is therefore applied as a delete followed by an
                                        // insert, and deleteRow also drops the old translations
                                        // first.
                                        addRow(genericData, bsInfo);
                                        destroyTemporalDataConnection(genericData);
                                        break;
                                }
                                if (onFinishCallback != null) onFinishCallback.completed(true);
                            } else {
                                if (onFinishCallback != null) onFinishCallback.completed(false);
                            }
                        }
                    });
                    cmd.run();
                    break;
                case Delete:
                    // Delete needs no request, so the callback fires at once on the caller's
                    // thread.
                    fpGenericDataSource genericData = createTemporalDataConnection();
                    deleteRow(genericData, tracker.code);
                    destroyTemporalDataConnection(genericData);
                    if (onFinishCallback != null) onFinishCallback.completed(true);
                    break;
            }
        } else
            if (onFinishCallback != null) onFinishCallback.completed(true);
    }

    public cDownloadBusinessSources() {
        super();
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_BusinessSources");
        // A null code is passed here, unlike deleteRow, which passes one specific code.
        cTranslations.clearTranslationsForClassCode("BSRC", null );
    }

    @Override
    public void createDataConnection() {
        // This sets the inherited genericData that addRows writes to. The connection is "main" and
        // writable, with rows read ordered by Codigo.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_BusinessSources order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Recursion walks one element per call. With 3 sources, calls run for index 0, 1 and 2 and
     * insert rows, and the call with index 3 reports true. Stack depth grows with the array
     * length.
     */
    public final void addRows(cBusinessSource[] bsList, int index, IProcessDataCallback onFinishCallback) {
        if (bsList.length <= index) {
            if (onFinishCallback != null) onFinishCallback.completed(true);
            return;
        }
        addRow(genericData, bsList[index]);
        addRows(bsList, index + 1, onFinishCallback );
    }

    @Override
    public void processData(final IProcessDataCallback onFinishCallback) {
        cRestfulGetBusinessSources cmd = new cRestfulGetBusinessSources(cCloudCommon.getSelectedCompany() );
        cmd.setRequestCallback( new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String currentStep) {}

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object resultObject) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    // A successful response with no body counts as an empty download, and a
                    // non-null one must be a cBusinessSource array.
                    if( resultObject != null ) {
                        addRows(((cBusinessSource[]) resultObject), 0, onFinishCallback);
                    } else {
                        if( onFinishCallback != null ) onFinishCallback.completed(true);
                    }
                } else {
                    if( onFinishCallback != null ) onFinishCallback.completed(false);
                }
            }
        });
        cmd.run();
    }
}
