/*
 * Downloads product packs and their detail lines from the cloud into the local tables t0_Packs and
 * t0_PacksValores, and keeps per-language detail names as PAKV translations. processData fetches
 * the selected company's full pack list and hands it to insertRows. insertRows walks the array
 * recursively inside one transaction, on the connection opened by createDataConnection.
 * processTracker applies a single change record instead: a delete removes the pack, while an
 * insert or edit fetches that one pack and replaces it through deleteRow then addRow on a
 * temporary connection. Each added or modified pack sets the CLNT/PACKSSINO flag to "S" and
 * records a configuration edit tracker.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPack;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPacks;
import com.selvorix.cloud.commons.structs.setup.cPack;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class cDownloadPacks extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PACKS";

    @Override
    public void clearAllData() {
        // Wipes pack headers and detail rows, then calls the translation clear with a null code
        // rather than a single detail code as deleteValues does.
        doDeleteTable("t0_Packs");
        doDeleteTable("t0_PacksValores");
        cTranslations.clearTranslationsForClassCode("PAKV",null);
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        cRestfulGetPacks packs = new cRestfulGetPacks(cCloudCommon.getSelectedCompany());
        packs.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object returnedObject, RequestResultStatus status, Object customParam) {
                // There are three outcomes: success with an array inserts from index 0; success
                // with a null payload completes true and leaves the tables as they are; any other
                // status completes false.
                if (status == RequestResultStatus.Successful) {
                    if (customParam != null) {
                        insertRowsFrom(cDownloadPacks.this, (cPack[])customParam, 0, callback);
                    } else {
                        if (callback != null)
                            callback.completed(true);
                    }
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }
        });
        packs.run();
    }

    @Override
    public void createDataConnection() {
        // insertRows writes through this genericData, so this connection must be open before
        // processData reaches its insert step.
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");
        this.genericData.setQuery("SELECT * FROM t0_Packs order by Codigo");
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    public static void insertRowsFrom(cDownloadPacks packs, cPack[] listPacks, int idx, IProcessDataCallback callback) {
        packs.insertRows(listPacks, idx, callback);
    }

    // Inserts the packs one by one inside a single transaction, committed after the last one.
    public final void insertRows(cPack[] listPacks, int idx, IProcessDataCallback callback) {
        // Recursion ends once idx passes the last element. For 3 packs, the calls with idx 0, 1
        // and 2 insert rows, and the call with idx 3 sets the flag to "S", commits and reports
        // true. An empty array ends at the first call and stores "N". Recursion depth grows with
        // the array length.
        if (listPacks.length<=idx) {
            if (listPacks.length>0)
                fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
            else
                fpConfigData.setConfig("CLNT", "PACKSSINO", "N");
            this.genericData.commitTransaction();
            if (callback != null)
                callback.completed(true);
        } else {
            if (idx==0) {
                // The transaction is opened only for the first element, so every row shares it
                // until the commit at the end.
                this.genericData.beginTransaction();
            }
            addRow(this.genericData, listPacks[idx]);
            insertRows(listPacks, idx+1 , callback);
        }
    }

    public static void addRow(fpGenericDataSource dbCon, cPack packObj) {

        // The header is written first, then every detail row and its translations, all on the same
        // dbCon. The flag and tracker are set for each pack, even during a bulk insert that sets
        // the flag again at the end.
        ContentValues values = packValues(packObj);

        dbCon.insert("t0_Packs",values);

        addDetails(dbCon, packObj);
        fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    public static ContentValues packValues(cPack packObj) {
        ContentValues values = new ContentValues();

        values.put("Codigo", packObj.code);
        values.put("Nombre", packObj.pName);

        // Booleans are stored as "A" for true and "I" for false, and the same mapping is used for
        // all three flags.
        if (packObj.printCompactSize)
            values.put("PrintCompactSize", "A");
        else
            values.put("PrintCompactSize", "I");

        if (packObj.mustCompleteOnPos)
            values.put("MustCompleteOnPos", "A");
        else
            values.put("MustCompleteOnPos", "I");

        if (packObj.mustCompleteOnKiosk)
            values.put("MustCompleteOnKiosk", "A");
        else
            values.put("MustCompleteOnKiosk", "I");

        return values;
    }

    /**
     * Picks one display name from the multilingual map, taking the first non-empty of: the value
     * LanguageMapLookup returns for 0, the entry for the company default language from config,
     * then the entry fetched with key 0. A null detail, a null map or all-empty choices yield the
     * empty string.
     */
    public static String getDetailName(cPack.Detail detail) {
        String retVal = "";
        cTranslations.GetLanguageIsoFromCode(0);
        if (detail!=null) {
            if (detail.nameMulti!=null) {
                psCommon common = psCommon.INSTANCE;
                if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, common, detail.nameMulti)))
                    retVal = (String) LanguageMapLookup.getValueForLanguage(0, common, detail.nameMulti);
                else if (pBasics.isNotNullAndEmpty(detail.nameMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG"))))
                    retVal = detail.nameMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG"));
                else if (pBasics.isNotNullAndEmpty(detail.nameMulti.get(0)))
                    retVal = detail.nameMulti.get(0);
            }
        }
        return retVal;
    }

    /**
     * Each detail row is keyed by the pack code plus its own code, and details must be non-null
     * because the loop iterates it directly. The stored name comes from getDetailName, and every
     * language is also saved as a translation.
     */
    public static void addDetails(fpGenericDataSource dbCon, cPack packObj) {
        String codePack = packObj.code;
        for (cPack.Detail detail:packObj.details) {
            ContentValues values = ContentValuesHelper.createContentValues("Codigo_Pack", codePack);
            values.put("Codigo", detail.codeDetail);
            values.put("Nombre",getDetailName(detail));
            values.put("PoliticaCalculo", detail.calculation);
            values.put("UnidMinimas", detail.min);
            values.put("UnidMaximas", detail.max);
            values.put("UnidSalto", detail.jump);
            values.put("UnidIncluidas", detail.included);
            values.put("Orden", detail.order);
            dbCon.insert("t0_PacksValores",values);
            saveDetailTranslations(detail);
        }
    }

    /**
     * Each map key is an ISO code turned into a language index, and keys that resolve to -1 are
     * skipped. Each kept value becomes the PAKV translation for the detail code alone; the pack
     * code is not part of the key.
     */
    public static void saveDetailTranslations(cPack.Detail detail) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (detail!=null) {
            if (detail.nameMulti != null) {
                Iterator it = detail.nameMulti.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry)it.next();
                    int idiomaTrad = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso((String) pair.getKey()));
                    if (idiomaTrad!=-1) {
                        cTranslations.SetTranslationForClassCode("PAKV", detail.codeDetail, idiomaTrad, (String) pair.getValue());
                    }
                }
            }
        }
    }

    /**
     * Removes a pack's detail rows and their translations. A separate read connection lists the
     * stored detail codes first, because once the rows are deleted the codes to clear would be
     * gone.
     */
    public static void deleteValues(fpGenericDataSource dbCon, String codePack) {
        ArrayList<Object> params = new ArrayList<Object>();

        fpGenericDataSource fpData;
        fpData = new fpGenericDataSource(null);
        fpData.setConnectionId("main");
        // The pack code is placed into the SQL text with apostrophes doubled by quoteLiteral, so
        // A'1 becomes A''1 and the literal stays closed.
        QueryConfigurer.configureQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '", quoteLiteral(codePack), "' order by Codigo", fpData, true);
        if (RowCounter.countRows(fpData, false)>0) {
            fpData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(fpData)) {
                cTranslations.clearTranslationsForClassCode("PAKV", fpData.getCursor().getString("Codigo"));
                fpData.getCursor().moveToNext();
            }
        }
        fpData.closeDataConnection();
        fpData.destroy();
        fpData = null;

        dbCon.delete("t0_PacksValores","Codigo_Pack=?",new String[] { codePack });
    }

    private static String quoteLiteral(String value) {
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    /**
     * Deletes the header first and then the details; deleteValues still finds the detail rows
     * because they live in the other table.
     */
    public static void deleteRow(fpGenericDataSource dbCon, String code) {
        dbCon.delete("t0_Packs","Codigo=?",new String[] { code });
        deleteValues(dbCon, code);
    }

    /**
     * Updates the header matched by codePack, which may differ from the code in packObj. It then
     * replaces all detail rows and their translations wholesale rather than comparing them.
     */
    public static void modifyRow(fpGenericDataSource dbCon, cPack packObj, String codePack) {

        ContentValues values = packValues(packObj);

        dbCon.modify("t0_Packs",values,"Codigo=?",new String[] { codePack });

        deleteValues(dbCon, codePack);
        addDetails(dbCon, packObj);
        fpConfigData.setConfig("CLNT", "PACKSSINO", "S");
        Trackers.Companion.addTrackerData(Entity.Configuration, Kind.Edit, "");
    }

    /**
     * A null tracker counts as done and completes true. Delete runs synchronously on a temporary
     * connection. Insert and Edit are handled alike: the pack is fetched by idData and stored by
     * deleting tracker.code and then adding the result, so an insert of an existing code replaces
     * the row instead of duplicating it. Other kinds change no data and make no callback.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Delete: {
                    fpGenericDataSource dbCon = null;
                    dbCon = createTemporalDataConnection();
                    deleteRow(dbCon, tracker.code);
                    destroyTemporalDataConnection(dbCon);
                    if (callback != null)
                        callback.completed(true);
                } break;
                case Insert:
                case Edit: {
                    cRestfulGetPack packObj = new cRestfulGetPack(tracker.idData);
                    packObj.setRequestCallback(new RequestCallback() {
                        @Override
                        public void onStep(String message) {

                        }

                        @Override
                        public void onFinished(Object returnedObject, RequestResultStatus status, Object customParam) {
                            if (status == RequestResultStatus.Successful) {
                                // Only Insert and Edit start this request, so the first branch is
                                // always taken.
                                switch (tracker.getKind()) {
                                    case Insert:
                                    case Edit: {
                                        fpGenericDataSource dbCon = null;
                                        dbCon = createTemporalDataConnection();
                                        deleteRow(dbCon, tracker.code);
                                        addRow(dbCon, (cPack) customParam);
                                        destroyTemporalDataConnection(dbCon);
                                    }
                                    break;
                                    default:
                                        break;
                                }
                                if (callback != null)
                                    callback.completed(true);
                            } else {
                                if (callback != null)
                                    callback.completed(false);
                            }
                        }
                    });
                    packObj.run();
                }
                break;
                default:
                    break;
            }
        } else {
            if (callback != null)
                callback.completed(true);
        }
    }
}
