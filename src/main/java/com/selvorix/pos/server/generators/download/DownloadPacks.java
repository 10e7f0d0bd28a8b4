/*
 * Mirrors the server's packs into two tables: t0_Packs holds one header row per pack, and
 * t0_PacksValores holds one row per detail, linked by Codigo_Pack. Detail names are also kept as
 * "PAKV" translations, while headers carry none. A full download runs processData, which calls
 * RestfulServerGetPacks and passes the result to insertPacksFrom. That method adds each pack with
 * its details and then sets the "PACKSSINO" client setting. processTracker applies a single
 * insert, edit or delete. Every path that removes details goes through deleteValues, which clears
 * the translations of the affected detail codes before it deletes their rows.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.ContentValuesHelper;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.generators.setup.download.QueryConfigurer;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPack;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPacks;
import com.selvorix.pos.commons.syncro.structs.Pack;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Map;

public class DownloadPacks
    extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PACKS";

    @Override
    public void createDataConnection() {
        // Writable source on "main" over t0_Packs. addRow and insertDetails write both tables
        // through it, although its query covers only the header table.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM t0_Packs order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(DownloadSkeleton.IProcessDataCallback completion) {
        // Success with a null result reports true without inserting anything or touching the
        // PACKSSINO flag. Any other status reports false.
        new RestfulServerGetPacks().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (result != null)
                        insertPacksFrom((Pack[]) result, 0, completion);
                    else {
                        if (completion != null)
                            completion.completed(true);
                    }
                } else {
                    if (completion != null)
                        completion.completed(false);
                }
            }
        }).run();
    }

    /**
     * Recurses once per pack from index i, adding the header and details of each. After the last
     * pack it writes "S" if the array had any entries or "N" if it was empty, then reports
     * success.
     */
    public final void insertPacksFrom(Pack[] packs, int i, DownloadSkeleton.IProcessDataCallback completion) {
        if (packs.length > i) {
            addRow(genericData,packs[i]);
            insertPacksFrom(packs,i + 1, completion);
        } else {
            if (packs.length > 0)
                fpConfigData.setConfig("CLNT","PACKSSINO","S");
            else
                fpConfigData.setConfig("CLNT","PACKSSINO","N");
            if (completion != null)
                completion.completed(true);
        }
    }

    @Override
    public void clearAllData() {
        // Empties both tables and drops all PAKV translations by passing a null code.
        super.doDeleteTable("t0_Packs");
        super.doDeleteTable("t0_PacksValores");
        cTranslations.clearTranslationsForClassCode("PAKV",null);
    }

    /**
     * Forwards to insertPacksFrom on the given instance, so the rows go through that instance's
     * genericData.
     */
    public static void dispatchPacks(DownloadPacks self, Pack[] result, int i, DownloadSkeleton.IProcessDataCallback completion) {
        self.insertPacksFrom(result,i,completion);
    }

    /**
     * Builds only the header columns; details are written separately by insertDetails. The three
     * optional fields are left out of the values when null rather than written as null.
     */
    public static ContentValues buildPackValues(Pack vo) {
        ContentValues values;
        values = new ContentValues();
        values.put("Codigo",vo.code);
        values.put("Nombre",vo.pName);
        if (vo.printCompactSize != null)
            values.put("PrintCompactSize",vo.printCompactSize);
        if (vo.mustCompleteOnPos !=null)
            values.put("MustCompleteOnPos",vo.mustCompleteOnPos);
        if (vo.mustCompleteOnKiosk !=null)
            values.put("MustCompleteOnKiosk",vo.mustCompleteOnKiosk);
        return values;
    }

    /**
     * Returns the detail name in the language given by cTranslations.GetLanguageIsoFromCode(0).
     * Each nameMulti key is converted with psCommon.getLanguageForIso, and the first entry whose
     * result equals that value wins. A null detail, a null map or no matching key returns "".
     */
    public static String getDetailName(Pack.Detail vo) {
        int languageIso, languageId;
        psCommon Common;
        Common = psCommon.INSTANCE;
        languageIso = cTranslations.GetLanguageIsoFromCode(0);
        if (vo != null) {
            if (vo.nameMulti != null) {
                for (Map.Entry<String, String> entry : vo.nameMulti.entrySet()) {
                    languageId = Common.getLanguageForIso(entry.getKey());
                    if (languageIso == languageId)
                        return entry.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Writes one t0_PacksValores row per detail, each tagged in Codigo_Pack with the owning pack's
     * code. Each detail's translations are stored under its own codeDetail, not under the pack
     * code.
     */
    public static void insertDetails(fpGenericDataSource genericData, Pack vo) {
        ContentValues values;
        String packCode = vo.code;
        for (Pack.Detail cursor : vo.details) {
            values = ContentValuesHelper.createContentValues("Codigo_Pack", packCode);
            values.put("Codigo", cursor.codeDetail);
            values.put("Nombre", getDetailName(cursor));
            values.put("PoliticaCalculo", cursor.calculation);
            values.put("UnidMinimas", cursor.min);
            values.put("UnidMaximas", cursor.max);
            values.put("UnidSalto", cursor.jump);
            values.put("UnidIncluidas", cursor.included);
            values.put("Orden", cursor.order);
            genericData.insert("t0_PacksValores", values);
            savePackDetailTranslations(cursor);
        }
    }

    /**
     * Saves a PAKV translation, keyed by the detail code, for every nameMulti entry whose language
     * resolves through GetLanguageAllFromIso to an id other than -1.
     */
    public static void savePackDetailTranslations(Pack.Detail vo) {
        int languageId;
        psCommon Common;
        Common = psCommon.INSTANCE;
        cTranslations.GetLanguageIsoFromCode(0);
        if (vo != null) {
            if (vo.nameMulti != null) {
                for (Map.Entry<String, String> entry : vo.nameMulti.entrySet()) {
                    languageId = cTranslations.GetLanguageAllFromIso(Common.getLanguageForIso(entry.getKey()));
                    if (languageId != -1)
                        cTranslations.SetTranslationForClassCode("PAKV", vo.codeDetail, languageId, entry.getValue());
                }
            }
        }
    }

    /**
     * The header is updated in place, but the details are replaced as a whole. The old rows and
     * their translations are removed and the new set is inserted, so a detail dropped on the
     * server also disappears locally.
     */
    public static void modifyRow(fpGenericDataSource genericData, Pack vo,String code) {
        ContentValues values;
        values = buildPackValues(vo);
        genericData.modify("t0_Packs",values,"Codigo=?",new String[] { code});
        deleteValues(genericData,code);
        insertDetails(genericData,vo);
    }

    public static void addRow(fpGenericDataSource genericData, Pack vo) {
        ContentValues values;
        values = buildPackValues(vo);
        genericData.insert("t0_Packs",values);
        insertDetails(genericData,vo);
    }

    /**
     * Removes the header and, through deleteValues, every detail row and detail translation of the
     * pack.
     */
    public static void deleteRow(fpGenericDataSource genericData, String code) {
    genericData.delete("t0_Packs","Codigo=?",new String[] { code});
    deleteValues(genericData,code);
    }

    public static void deleteValues(fpGenericDataSource genericData, String code) {
        fpGenericDataSource tmpGenericData;
        ArrayList<String> codesList;
        codesList = new ArrayList<String>();
        // Reads the detail codes through a separate temporary source, which is closed and
        // destroyed before the delete. The caller's genericData is used only for the delete
        // itself.
        tmpGenericData = new fpGenericDataSource(null);
        tmpGenericData.setConnectionId("main");
        // triangulo a los registros afectados
        String escapedCode = code == null ? null : code.replace("'", "''");
        QueryConfigurer.configureQuery("SELECT * FROM t0_PacksValores where Codigo_Pack = '",escapedCode,"' order by Codigo",tmpGenericData,true);
        // The cursor is walked only when the count is positive. Each row's Codigo is a detail
        // code, and its PAKV translations are cleared.
        if (RowCounter.countRows(tmpGenericData,false) > 0) {
            tmpGenericData.getCursor().moveToFirst();
            while (!CursorEndChecker.isCursorAtEnd(tmpGenericData)) {
                cTranslations.clearTranslationsForClassCode("PAKV",tmpGenericData.getCursor().getString("Codigo"));
                tmpGenericData.getCursor().moveToNext();
            }
        }
        tmpGenericData.closeDataConnection();
        tmpGenericData.destroy();

        // The rows are deleted only after their codes were read above, because the translation
        // keys come from these rows.
        genericData.delete("t0_PacksValores","Codigo_Pack=?",new String[] { code});
    }

    public static void processTracker(final Tracker tracker,final DownloadSkeleton.IProcessDataCallback completion) {
        fpGenericDataSource genericData;
        RestfulServerGetPack getPack;
        cRestfulBase.RequestCallback requestCallback;

        // A null tracker is reported as success with no change.
        if (tracker == null) {
            if (completion != null)
                completion.completed(true);
            return;
        }

        switch (tracker.getKindValue()) {
            case Insert:
            case Edit:
                // Insert and Edit both refetch the pack and replace it. deleteRow first removes
                // the old header and details so that addRow inserts a complete fresh set.
                getPack = new RestfulServerGetPack(tracker.getCode());
                requestCallback = new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {

                    }

                    @Override
                    public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                        fpGenericDataSource genericData;
                        if (status == cRestfulBase.RequestResultStatus.Successful) {
                            switch (tracker.getKindValue()) {
                                case Edit:
                                case Insert:
                                    genericData = createTemporalDataConnection();
                                    deleteRow(genericData,tracker.getCode());
                                    addRow(genericData,(Pack) result);
                                    destroyTemporalDataConnection(genericData);
                                    break;
                            }
                            if (completion != null)
                                completion.completed(true);
                        } else {
                            if (completion != null)
                                completion.completed(false);
                        }
                    }
                };
                getPack.setRequestCallback(requestCallback).run();
                break;
            case Delete:
                // Deletes the header, details and detail translations locally without contacting
                // the server, then reports success.
                genericData = createTemporalDataConnection();
                deleteRow(genericData,tracker.getCode());
                destroyTemporalDataConnection(genericData);
                if (completion != null)
                    completion.completed(true);
                break;
        }
    }
}
