/*
 * Mirrors modifier records from a RESTful server into master rows in t0_Modificadores and value
 * rows in t0_ModificadoresValores, which are linked by Codigo_Modificador. Names arrive as maps
 * from ISO language key to text. The language-0 text is stored in Nombre, and every recognised
 * language is saved as a translation under class code MODC for masters and MODV for values.
 * Removal paths clear those translations along with the rows. After a full load, addRowsFrom
 * records in the CLNT/MODIFICADORESSINO setting whether any modifiers exist. processTracker
 * follows the same fetch, delete and re-add pattern used for single changes.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetModifier;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetModifiers;
import com.selvorix.pos.commons.syncro.structs.Modifier;
import com.google.gson.internal.LinkedTreeMap;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Map;

public class DownloadModifiers extends DownloadSkeleton {

    /**
     * Language-string key for the progress dialog sub-caption shown while this entity downloads.
     */
    public static String dialogSubCaption="CLOUD_DOWNLOADING_MODIFIERS";

    public DownloadModifiers() {

    }

    @Override
    public void createDataConnection() {
        genericData=new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Modificadores order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("t0_Modificadores");
        doDeleteTable("t0_ModificadoresValores");

        cTranslations.clearTranslationsForClassCode("MODC",null);
        cTranslations.clearTranslationsForClassCode("MODV",null);
    }

    /**
     * Writes in this order: the master row, the master's MODC translations, then each value row
     * followed by its MODV translations. Nothing is deleted first, so callers remove an existing
     * code beforehand.
     */
    public static void addRow(fpGenericDataSource source, Modifier data) {
        source.insert("t0_Modificadores", DownloadModifiers.toContentValues(data));
        DownloadModifiers.addTranslations(data);
        DownloadModifiers.addDetailRows(source, data);
    }

    /**
     * Removes the master row and its MODC translation, then hands off to deleteValues so the value
     * rows and their translations go too.
     */
    public static void deleteRow(fpGenericDataSource source, String code) {
        source.delete("t0_Modificadores", "Codigo=?", new String[] { code });
        cTranslations.clearTranslationsForClassCode("MODC", code);
        DownloadModifiers.deleteValues(source,code);
    }

    /**
     * Value translations are keyed by the value's own code, so those codes have to be read from
     * the table before the rows are deleted. This method runs that read on a separate connection,
     * clears each code's MODV translation, closes and destroys that connection, and only then
     * deletes the value rows.
     */
    public static void deleteValues(fpGenericDataSource source,String code) {
        ArrayList<Integer> subRows = new ArrayList<Integer>();
        fpGenericDataSource subData = new fpGenericDataSource(null);
        subData.setConnectionId("main");
        // The code is quoted as an SQL literal, for example O'Neil becomes 'O''Neil', so it cannot
        // break the WHERE clause.
        QueryConfigurer.configureQuery("SELECT * FROM t0_ModificadoresValores where Codigo_Modificador = ",DatabaseUtils.sqlEscapeString(code)," order by Codigo", subData,true);
        // The cursor is walked only when the query returned rows. An unknown code skips straight
        // to closing the connection.
        if (RowCounter.countRows(subData, false)>0) {
            subData.getCursor().moveToFirst();
            while (CursorEndChecker.isCursorAtEnd(subData)==false) {
                cTranslations.clearTranslationsForClassCode("MODV", subData.getCursor().getString("Codigo"));
                subData.getCursor().moveToNext();
            }
        }
        // The reading connection is released before the delete, so it is not left open.
        subData.closeDataConnection();
        subData.destroy();
        source.delete("t0_ModificadoresValores", "Codigo_Modificador=?", new String[] { code });
    }

    public static void runAddRows(DownloadModifiers source, Modifier[] data, int position, IProcessDataCallback callback) {
        source.addRowsFrom(data, position, callback);
    }

    /**
     * Recursively inserts data[position] and moves to the next index. Reaching the end sets the
     * modifier flag and reports true.
     */
    public final void addRowsFrom(Modifier[] data, int position, IProcessDataCallback callback) {
        if (data.length<=position) {
            // The flag depends on the array length, not on how many rows this call inserted. A
            // 2-element array gives "S" and an empty array gives "N".
            if (data.length > 0)
                fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "S");
            else {
                fpConfigData.setConfig("CLNT", "MODIFICADORESSINO", "N");
            }
            if (callback!=null) callback.completed(true);
            return;
        }
        DownloadModifiers.addRow(this.genericData,data[position]);
        addRowsFrom(data,position+1, callback);
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        new RestfulServerGetModifiers()
                .setRequestCallback(
                        new cRestfulBase.RequestCallback() {
                            @Override
                            public void onStep(String step) {

                            }

                            @Override
                            public void onFinished(Object requestResponse, cRestfulBase.RequestResultStatus resultStatus, Object requestResponseEntity) {
                                if (resultStatus== cRestfulBase.RequestResultStatus.Successful) {
                                    if (requestResponseEntity!=null) {
                                            addRowsFrom((Modifier[])requestResponseEntity,0,callback);
                                    }
                                    else {
                                        if (callback!=null) callback.completed(true);
                                    }
                                }
                                else {
                                    if (callback!=null) callback.completed(false);
                                }
                            }
                        }
                )
                .run();
    }

    /**
     * Nombre takes the entry for language index 0 from nameMulti. A record with no name map stores
     * an empty string instead.
     */
    public static ContentValues toContentValues(Modifier data) {
        ContentValues values = new ContentValues();
        values.put("Codigo", data.code);
        LinkedTreeMap<String, String> nameMulti = data.nameMulti;
        if (nameMulti!=null)
            values.put ("Nombre",(String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, nameMulti));
        else
            values.put ("Nombre","");
        return values;
    }

    /**
     * Builds one value row per detail linked by Codigo_Modificador. A missing order is stored as 0
     * and a missing name map as an empty Nombre. Each detail's translations are written right
     * after its row is inserted.
     */
    public static void addDetailRows(fpGenericDataSource source, Modifier data) {
        String masterCode = data.code;
        for (Modifier.Detail detail : data.details)  {
            ContentValues values = ContentValuesHelper.createContentValues("Codigo_Modificador",masterCode);
            values.put("Codigo",detail.codeDetail);
            Integer order = detail.order;
            if (order!=null) {
                values.put("Orden", order);
            }
            else {
                values.put("Orden", 0);
            }
            LinkedTreeMap<String, String> nameMulti = detail.nameMulti;
            if (nameMulti!=null)
                values.put ("Nombre",(String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE, nameMulti));
            else
                values.put ("Nombre","");
            source.insert("t0_ModificadoresValores", values);
            DownloadModifiers.addDetailTranslations(detail);
        }
    }


    /**
     * Each map key is an ISO code that is turned into an internal language code. Keys that map to
     * -1 are not recognised and are skipped, and the rest are saved as MODC translations under the
     * master's code.
     */
    public static void addTranslations(Modifier data) {
        int baseLanguage=cTranslations.GetLanguageIsoFromCode(0);
        // traductions
        if (data.nameMulti!=null) {
            for (Map.Entry<String,String> traduction : data.nameMulti.entrySet()) {
                int languageCode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(traduction.getKey()));
                if (languageCode!=-1) {
                    cTranslations.SetTranslationForClassCode("MODC", data.code, languageCode, traduction.getValue());
                }
            }
        }
    }

    /**
     * Same mapping as addTranslations, but the translations are saved under MODV and keyed by the
     * detail's own code. deleteValues later looks them up by that code.
     */
    public static void addDetailTranslations(Modifier.Detail data) {
        int baseLanguage=cTranslations.GetLanguageIsoFromCode(0);
        // traductions
        if (data.nameMulti!=null) {
            for (Map.Entry<String,String> traduction : data.nameMulti.entrySet()) {
                int languageCode = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(traduction.getKey()));
                if (languageCode!=-1) {
                    cTranslations.SetTranslationForClassCode("MODV", data.codeDetail, languageCode, traduction.getValue());
                }
            }
        }
    }



    /**
     * Updates the master row matching code and writes translations for the new name map. Then
     * deleteValues removes the old value rows with their MODV translations before addDetailRows
     * inserts the new ones.
     */
    public static void modifyRow(fpGenericDataSource source, Modifier data, String code) {
        source.modify("t0_Modificadores", DownloadModifiers.toContentValues(data), "Codigo=?", new String[]{ code });
        DownloadModifiers.addTranslations(data);
        DownloadModifiers.deleteValues(source,code);
        DownloadModifiers.addDetailRows(source, data);
    }

    /**
     * A null tracker reports success with no work. Insert and Edit wait for the single-record
     * request. Delete removes the rows and translations locally and reports true without
     * contacting the server.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback callback) {
        if (tracker!=null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    new RestfulServerGetModifier(tracker.getCode())
                            .setRequestCallback(
                                    new cRestfulBase.RequestCallback() {
                                        @Override
                                        public void onStep(String step) {
                                        }
                                        @Override
                                        public void onFinished(Object requestResponse, cRestfulBase.RequestResultStatus resultStatus, Object requestResponseEntity) {
                                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                                switch (tracker.getKindValue()) {
                                                    case Insert:
                                                    case Edit:
                                                        // A successful response with no body leaves the
                                                        // local rows as they are, and the callback still
                                                        // gets true.
                                                        if (requestResponseEntity == null) break;
                                                        fpGenericDataSource tempGeneric = DownloadModifiers.createTemporalDataConnection();
                                                        // Deleting first means an Insert for an existing
                                                        // code or an Edit replaces the rows and translations
                                                        // rather than duplicating them.
                                                        DownloadModifiers.deleteRow(tempGeneric, tracker.getCode());
                                                        DownloadModifiers.addRow(tempGeneric, (Modifier) requestResponseEntity);
                                                        DownloadModifiers.destroyTemporalDataConnection(tempGeneric);
                                                        break;
                                                }
                                                if (callback!=null) callback.completed(true);
                                            } else {
                                                if (callback!=null) callback.completed(false);
                                            }
                                        }
                                    }
                            )
                            .run();
                    break;
                case Delete:
                    fpGenericDataSource tempGeneric = DownloadModifiers.createTemporalDataConnection();
                    DownloadModifiers.deleteRow(tempGeneric, tracker.getCode());
                    DownloadModifiers.destroyTemporalDataConnection(tempGeneric);

                    if (callback!=null) callback.completed(true);

                    break;
            }
        } else {
            if (callback!=null) callback.completed(true);
        }
    }
}
