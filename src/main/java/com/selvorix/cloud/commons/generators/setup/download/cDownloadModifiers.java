/*
 * Downloads the company's modifiers and their values from the cloud into the local tables
 * t0_Modificadores and t0_ModificadoresValores, and stores each per-language name as a translation
 * under class MODC for modifiers and MODV for values. A full download runs processData, which
 * fetches the list and passes it to addRows. addRows inserts every modifier through the shared
 * genericData connection inside one transaction and commits when it reaches the end. Single-item
 * sync goes through processTracker, which fetches or deletes one modifier on a temporary
 * connection. The static helpers keep header rows, value rows and translations in step, and addRow
 * and modifyRow also set the CLNT/MODIFICADORESSINO flag to "S" and record a Configuration edit
 * tracker.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetModifier;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetModifiers;
import com.selvorix.cloud.commons.structs.setup.cModifier;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Map;

public class cDownloadModifiers extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_MODIFIERS";
    public cDownloadModifiers() {
        super();
    }

    @Override
    public void clearAllData() {
        // Header rows, value rows and both translation classes are cleared together, so a
        // following download starts from empty tables.
        doDeleteTable("t0_Modificadores");
        doDeleteTable("t0_ModificadoresValores");
        cTranslations.clearTranslationsForClassCode("MODC",null);
        cTranslations.clearTranslationsForClassCode("MODV",null);
    }

    @Override
    public void createDataConnection() {
        // The connection is opened writable on "main" because addRows inserts through it and
        // begins and commits its transaction on it.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Modificadores order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * Recursive walk over the array: each call inserts modifiers[index] and then calls itself with
     * index+1. Calls must start at 0, since only that call begins the transaction that the final
     * call commits. Example: with 2 modifiers, index 0 begins and inserts, index 1 inserts, and
     * index 2 commits and reports completion.
     */
    public final void addRows(final cModifier[] modifiers, final int index, final IProcessDataCallback callback) {
        if (modifiers.length<=index) {
            // The flag becomes "S" when at least one modifier arrived and "N" for an empty array,
            // and the callback then receives true.
            if (modifiers.length>0)
                fpConfigData.setConfig("CLNT","MODIFICADORESSINO","S");
            else
                fpConfigData.setConfig("CLNT","MODIFICADORESSINO","N");
            genericData.commitTransaction();
            if (callback!=null)
                callback.completed(true);
            return;
        }
        if (index==0) genericData.beginTransaction();
        addRow(genericData,modifiers[index]);
        addRows(modifiers,index+1, callback);
    }

    @Override
    public void processData(final IProcessDataCallback processCallback) {
        // Fetches every modifier of the selected company. On success, onFinished receives a
        // cModifier[], which is inserted starting at index 0.
        new cRestfulGetModifiers(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                if (status== cRestfulBase.RequestResultStatus.Successful) {
                    // A successful call with a null result still completes with true, but no row
                    // is inserted and the flag is left as it was.
                    if (result!=null)
                        addRows((cModifier[]) result,0,processCallback);
                    else if (processCallback != null) {
                        processCallback.completed(true);
                    }
                }
                else if (processCallback != null) {
                    // Any other status reports false and writes nothing.
                    processCallback.completed(false);
                }
            }
        }).run();
    }

    /**
     * Writes one modifier: the header row, its MODC translations, and then one value row per
     * detail. It neither begins nor commits a transaction, so the caller owns that; addRows wraps
     * it in one, and processTracker passes a temporary connection.
     */
    public static void addRow(fpGenericDataSource genericData, cModifier modifier) {
        genericData.insert("t0_Modificadores",toContentValues(modifier));
        setTranslations(modifier);
        addDetailRows(genericData,modifier);
        // This runs once per added modifier, so a full download records one Configuration Edit
        // tracker for each row.
        fpConfigData.setConfig("CLNT","MODIFICADORESSINO","S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit,"");
    }

    /**
     * Removes the header row and its MODC translations, and through deleteValues every value row
     * and its MODV translations. A code with no rows leaves the tables unchanged.
     */
    public static void deleteRow(fpGenericDataSource genericData, String code) {
        genericData.delete("t0_Modificadores","Codigo=?",new String[]{code});
        cTranslations.clearTranslationsForClassCode("MODC",code);
        deleteValues(genericData,code);
    }

    /**
     * The value codes are read before the value rows are deleted, because MODV translations are
     * keyed by value code and could not be found once the rows are gone. The lookup uses its own
     * data source, which is closed and destroyed before the delete runs on genericData.
     */
    public static void deleteValues(fpGenericDataSource genericData,String code) {
        new ArrayList<>();
        fpGenericDataSource mdfGData = new fpGenericDataSource(null);
        mdfGData.setConnectionId("main");
        // The code is placed inside a quoted SQL literal, so quoteLiteral doubles any single quote
        // first.
        QueryConfigurer.configureQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = '", quoteLiteral(code), "' order by Codigo", mdfGData, true);
        // The cursor is walked only when the count is above zero; when there are no value rows,
        // only the final delete runs.
        if (RowCounter.countRows(mdfGData,Boolean.FALSE)>0) {
            mdfGData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(mdfGData)) {
                cTranslations.clearTranslationsForClassCode("MODV",mdfGData.getCursor().getString("Codigo"));
                mdfGData.getCursor().moveToNext();
            }
        }
        mdfGData.closeDataConnection();
        mdfGData.destroy();
        genericData.delete("t0_ModificadoresValores","Codigo_Modificador=?",new String[]{code});
    }

    /**
     * Doubles each single quote so the value can sit inside a single-quoted SQL literal, turning
     * a'b into a''b. A null value is returned as null.
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Static entry point that forwards to the instance method addRows, with the same rule that
     * index must start at 0.
     */
    public static void addRowsDelegate(final cDownloadModifiers downloadModifiers, final cModifier[] modifiers, final int index, final IProcessDataCallback callback) {
        downloadModifiers.addRows(modifiers,index,callback);
    }

    /**
     * Builds a t0_Modificadores row with Codigo from code and Nombre from the multilanguage name.
     * Nombre takes what LanguageMapLookup returns for language 0 when that passes
     * pBasics.isNotNullAndEmpty; otherwise the branch below picks a name, and a null map leaves a
     * single space.
     */
    public static ContentValues toContentValues(cModifier modifier) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("Codigo", modifier.code);
        if ((modifier.nameMulti==null) || (!pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, modifier.nameMulti)))) {
            {
                // fall back to the company default language, then to key 0, then to a blank name
                String valueName = " ";
                if (modifier.nameMulti!=null) {
                    // The map key is the COMPANY_DEFAULT_LANG setting in the CAJA section.
                    // Example: if the language-0 lookup fails and that key maps to "Large", Nombre
                    // is "Large".
                    if (pBasics.isNotNullAndEmpty(modifier.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG")))) {
                        valueName = modifier.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"));
                    }
                    else if (pBasics.isNotNullAndEmpty(modifier.nameMulti.get(0))) {
                        valueName = modifier.nameMulti.get(0);
                    }
                    else {
                        valueName = " ";
                    }
                }
                contentValues.put("Nombre", valueName);
            }
        }
        else
            contentValues.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, modifier.nameMulti));
        return contentValues;
    }

    /**
     * Inserts one t0_ModificadoresValores row per detail, linked to the parent by
     * Codigo_Modificador and keyed by codeDetail. Nombre is chosen by the same rules as in
     * toContentValues, and each insert is followed by that detail's MODV translations.
     */
    public static void addDetailRows(fpGenericDataSource genericData, cModifier modifier) {
        String code = modifier.code;
        for (cModifier.Detail detail : modifier.details) {
            ContentValues valuesMoM = ContentValuesHelper.createContentValues("Codigo_Modificador",code);
            valuesMoM.put("Codigo", detail.codeDetail);
            if ((detail.nameMulti==null) || (!pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, detail.nameMulti)))) {
                {
                    // fall back to the company default language, then to key 0, then to a blank name
                    String valueName = " ";
                    if (detail.nameMulti!=null) {
                        if (pBasics.isNotNullAndEmpty(detail.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG")))) {
                            valueName = detail.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"));
                        }
                        else if (pBasics.isNotNullAndEmpty(detail.nameMulti.get(0))) {
                            valueName = detail.nameMulti.get(0);
                        }
                        else {
                            valueName = " ";
                        }
                    }
                    valuesMoM.put("Nombre", valueName);
                }
            }
            else
                valuesMoM.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, detail.nameMulti));
            // A missing order is stored as 0, so every value row written here has an Orden.
            if (detail.order!=null)
                valuesMoM.put("Orden", detail.order);
            else
                valuesMoM.put("Orden", 0);
            genericData.insert("t0_ModificadoresValores",valuesMoM);
            setDetailTranslations(detail);
        }
    }

    /**
     * Stores one MODC translation per nameMulti entry. The entry's ISO key is converted through
     * getLanguageForIso and then GetLanguageAllFromIso, entries that convert to -1 are skipped,
     * and a null map writes nothing.
     */
    public static void setTranslations(cModifier modifier) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (modifier.nameMulti!=null) {
            for (Map.Entry<String,String> nameKey : modifier.nameMulti.entrySet()) {
                int languageTempCode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(nameKey.getKey()));
                if (languageTempCode!=-1)
                    cTranslations.SetTranslationForClassCode("MODC", modifier.code, languageTempCode, nameKey.getValue());
            }
        }
    }

    /**
     * Same conversion and -1 skip as setTranslations, but stored under class MODV keyed by
     * codeDetail.
     */
    public static void setDetailTranslations(cModifier.Detail detail) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (detail.nameMulti!=null) {
            for (Map.Entry<String,String> nameKey : detail.nameMulti.entrySet()) {
                int languageTempCode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(nameKey.getKey()));
                if (languageTempCode!=-1)
                    cTranslations.SetTranslationForClassCode("MODV", detail.codeDetail, languageTempCode, nameKey.getValue());
            }
        }
    }

    /**
     * Updates the header found by originalCode, which may receive a new code. Value rows are not
     * updated in place: every row of originalCode and its translations is deleted first, and the
     * new details are then inserted under the modifier's current code.
     */
    public static void modifyRow(fpGenericDataSource genericData, cModifier modifier, String originalCode) {
        genericData.modify("t0_Modificadores",toContentValues(modifier),"Codigo=?",new String[]{originalCode});
        setTranslations(modifier);
        deleteValues(genericData,originalCode);
        addDetailRows(genericData,modifier);
        fpConfigData.setConfig("CLNT","MODIFICADORESSINO","S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit,"");
    }
    /**
     * Applies one sync tracker. Insert and Edit fetch modifier idData from the server and, on
     * success, replace the local copy keyed by tracker.code with a delete followed by an add, so
     * an Insert for a code that already exists does not leave a duplicate. Delete acts locally
     * without any request, and a null tracker completes with true.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback completion) {
        if (tracker!=null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                {
                    cRestfulGetModifier restfulData = new cRestfulGetModifier(tracker.idData);
                    restfulData.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }
                        @Override
                        public void onFinished(final Object request, final cRestfulBase.RequestResultStatus status, final Object result) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit:
                                        // Each apply creates its own temporary connection and
                                        // destroys it here, instead of using the shared
                                        // genericData.
                                        fpGenericDataSource tmp = createTemporalDataConnection();
                                        deleteRow(tmp,tracker.code);
                                        addRow(tmp, (cModifier) result);
                                        destroyTemporalDataConnection(tmp);
                                        break;
                                }
                                if (completion != null) {
                                    completion.completed(true);
                                }
                            }
                            else if (completion != null) {
                                // A failed fetch leaves the local tables unchanged and reports
                                // false.
                                completion.completed(false);
                            }
                        }
                    });
                    restfulData.run();
                }
                break;
                case Delete:
                    fpGenericDataSource tmp = createTemporalDataConnection();
                    deleteRow(tmp,tracker.code);
                    destroyTemporalDataConnection(tmp);
                    if (completion != null) {
                        completion.completed(true);
                    }
                    break;
            }
        }
        else if (completion != null) {
            completion.completed(true);
        }
    }
}
