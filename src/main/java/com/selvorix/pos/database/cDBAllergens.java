/*
 * Keeps the local t0_Allergens table and its ALLE translations in step with the cloud. sync
 * chooses between an incremental check and a full download: with a stored last-sync date and no
 * forcing, it first asks the cloud whether anything changed and only then calls syncForced.
 * syncForced fetches the full list and hands it to AllergenSyncCallback, whose worker thread calls
 * replaceAllergens. replaceAllergens wipes the table and translations before inserting each
 * allergen; getAllergen reads one row back by code.
 */
package com.selvorix.pos.database;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetAllergens;
import com.selvorix.cloud.commons.restful.cRestfulGetPendingAllergens;
import com.selvorix.cloud.commons.structs.cAllergen;
import com.selvorix.cloud.commons.structs.cPendingResult;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Date;
import java.util.Map;
import java.util.Set;

public class cDBAllergens {

    /**
     * Behaves exactly like replaceAllergens, including clearing every existing row when the array
     * is null.
     */
    public static void saveAllergens(cAllergen[] pAllergens) {
        cDBAllergens.replaceAllergens(pAllergens);
    }


    /**
     * All rows and all ALLE translations are removed first, so a null array leaves the table
     * empty. Each allergen then gets one inserted row with its name in the current language and,
     * when a URL is given and the download returns a path, its image bytes.
     */
    public static void replaceAllergens(cAllergen[] pAllergens) {

        fpGenericDataSource tmpDataSource;
        tmpDataSource = DataSourceFactory.createDataSource(null, "main");
        tmpDataSource.activateDataConnection(false);
        tmpDataSource.delete("t0_Allergens", "", null);
        tmpDataSource.closeDataConnection();
        tmpDataSource.destroy();

        cTranslations.clearTranslationsForClassCode("ALLE", null);

        if (pAllergens != null) {

            tmpDataSource = new fpGenericDataSource(null);
            tmpDataSource.setConnectionId("main");
            tmpDataSource.setQuery("SELECT * from t0_Allergens");
            tmpDataSource.activateDataConnection(false);

            for (cAllergen tmpAllergen : pAllergens) {

                String dLocalPath = null;

                if (tmpAllergen.url != null) {
                    String tmp = pImageDir.getImageForUrl(tmpAllergen.url);
                    // Each download runs inside this loop, on whichever thread called
                    // replaceAllergens; the sync path calls it from AllergenSyncThread.
                    dLocalPath = pDownloader.LargeDownloadFromUrl(tmpAllergen.url, tmp, null, 0);
                }
                ContentValues tmpValues = new ContentValues();

                tmpValues.put("Codigo", tmpAllergen.code);
                // Nombre holds only the name for the current language's ISO code; names in other
                // languages are kept as translations below.
                tmpValues.put("Nombre", tmpAllergen.getNameByIsoCode(psCommon.INSTANCE.getIsoForLanguage(psCommon.INSTANCE.getCURRENT_LANGUAGE())));

                if (dLocalPath != null)
                    tmpValues.put("Imagen", pImage.getBytesFromFile(dLocalPath));
                else
                    tmpValues.putNull("Imagen");

                tmpValues.put("Estado", tmpAllergen.status);

                // Color arrives as hex text with an optional leading "#"; for example "#FF0000" is
                // stored as 16711680. A value that is not hex leaves the colour unset for that
                // row.
                if (pBasics.isNotNullAndEmpty(tmpAllergen.color)) {
                    try {
                        tmpValues.put("Color", Integer.parseInt(tmpAllergen.color.replace("#",""), 16));
                    } catch (NumberFormatException e) {
                        // Colour left unset, as when it is empty.
                    }
                }

                tmpValues.put("Orden", tmpAllergen.order);

                tmpDataSource.insert("t0_Allergens", tmpValues);

                // Each nameMulti entry maps an ISO code to a name; the ISO code is turned back
                // into the app's language before the translation is stored under class ALLE and
                // the allergen code.
                if (tmpAllergen.nameMulti != null) {

                    Set<Map.Entry<String, String>> multiset = tmpAllergen.nameMulti.entrySet();

                    for (Map.Entry<String, String> set : multiset)
                        cTranslations.SetTranslationForClassCode("ALLE", tmpAllergen.code, psCommon.INSTANCE.getLanguageForIso(set.getKey()), set.getValue());
                }

                tmpDataSource.refreshCursor();
            }

            tmpDataSource.closeDataConnection();
            tmpDataSource.destroy();
        }
    }

    /**
     * Returns the first row whose Codigo matches pCode, or null when no row matches or the cursor
     * is null. Single quotes in the code are doubled so the value stays inside the SQL literal;
     * for example a'b is searched as 'a''b'.
     */
    public static ContentValues getAllergen(String pCode) {

        ContentValues rValues = null;

        fpGenericDataSource tmpDataSource = DataSourceFactory.createDataSource(null, "main");
        QueryBuilderHelper.setConcatenatedQuery("SELECT * from t0_Allergens where Codigo = '", quoteLiteral(pCode), "'", tmpDataSource);

        tmpDataSource.activateDataConnection(false);
        if ((tmpDataSource.getCursor() != null) && (tmpDataSource.getCursor().getCount() > 0))
            rValues = FirstRecordReader.readFirstRecord(tmpDataSource);
        tmpDataSource.closeDataConnection();
        tmpDataSource.destroy();

        return rValues;
    }


    /**
     * pForceSync true, or no stored LASTALLERGENSSYNC, goes straight to a full download. Otherwise
     * the cloud is asked for changes since the stored date; isUpdated true triggers syncForced
     * with the same start date, while false or an Error just calls finished().
     */
    public static void sync(final boolean pForceSync, final iSyncCallback callback) {
        final Date d = new Date();
        String tmpSinceToCheck = fpConfigData.getConfig("CAJA", "LASTALLERGENSSYNC");
        if (pBasics.isNotNullAndEmpty(tmpSinceToCheck) && !pForceSync) {

            cRestfulBase cRestfulCloudImpuestos = new cRestfulGetPendingAllergens(tmpSinceToCheck);
            cRestfulCloudImpuestos.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String stepName) {
                }

                @Override
                public void onFinished(Object request, cRestfulBase.RequestResultStatus resultStatus, Object data) {

                    switch (resultStatus) {
                        case Successful:

                            cPendingResult tmpResult = (cPendingResult) data;

                            boolean fRequireUpdate = tmpResult.isUpdated;

                            if (fRequireUpdate)
                                syncForced(d, callback);
                            else {
                                if (callback != null) callback.finished();
                            }

                            break;
                        case Error:
                            if (callback != null) callback.finished();
                            break;
                    }
                }
            });

            cRestfulCloudImpuestos.run();

        } else syncForced(d, callback);
    }


    /**
     * On success AllergenSyncCallback shows a dialog, saves the data on a worker thread and then
     * calls finished(); on error it calls finished() at once.
     */
    public static void syncForced(final Date d, final iSyncCallback callback) {

        cRestfulBase cRestfulCloudImpuestos = new cRestfulGetAllergens();
        cRestfulCloudImpuestos.setRequestCallback(new AllergenSyncCallback(d, callback));

        cRestfulCloudImpuestos.run();
    }

    /**
     * Notified when a sync attempt ends, on success and on error alike, including when nothing
     * needed updating.
     */
    public interface iSyncCallback {
        void finished();
    }

    /**
     * Doubles each single quote; null stays null and is passed on as is.
     */
    private static String quoteLiteral(String pValue) {
        return pValue == null ? null : pValue.replace("'", "''");
    }
}
