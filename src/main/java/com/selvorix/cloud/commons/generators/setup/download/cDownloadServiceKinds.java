/*
 * Mirrors the company's service kinds into tm_TiposServicio with "TSER" translations, resolving
 * each kind's rate to a price-level code and its picture to stored image bytes. processAllData
 * first runs meetRequirements to fetch the price levels into the shared static priceLevels. Only
 * then does processData fetch the kinds and insert them in one transaction, since toContentValues
 * reads priceLevels to fill "Tarifa". processTracker applies a single change and copies the price
 * levels from cDownloadCache before fetching. No kind is filtered out by store; the store only
 * picks which rate applies.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pDownloader;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pImageDir;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetServiceKind;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetServiceKinds;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cServiceKind;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Map;

public class cDownloadServiceKinds extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_SERVICEKINDS";
    /**
     * Price levels shared by every static helper here; toContentValues maps rate ids through them,
     * and while this is null "Tarifa" is written as null.
     */
    public static cPriceLevel[] priceLevels;

    /**
     * Fetches the company's price levels before any kind is written. On success they replace
     * priceLevels, so a null result sets it to null; on failure priceLevels keeps its previous
     * value and reporting false stops the download before the table is cleared.
     */
    @Override
    public void meetRequirements(final IProcessDataCallback callback) {
        cRestfulGetPriceLevels cRestAux = new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany());
        cRestAux.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String work) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    priceLevels=(cPriceLevel[])result;
                    if (callback != null) callback.completed(true);
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        });
        cRestAux.run();
    }

    /**
     * Empties tm_TiposServicio and clears "TSER" translations with a null code, whereas deleteRow
     * passes one kind's code.
     */
    public void clearAllData() {
        doDeleteTable("tm_TiposServicio");
        cTranslations.clearTranslationsForClassCode("TSER",null);
    }

    /**
     * Opens the writable connection in genericData that addKindsSequentially inserts through; it
     * must exist before processData runs.
     */
    public void createDataConnection() {
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");

        this.genericData.setQuery("SELECT * FROM tm_TiposServicio order by Codigo");
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    /**
     * Inserts one kind with its image. With a thumbnail URL the image is downloaded to the local
     * path pImageDir gives for that URL, read into "Imagen" and the local copy deleted after the
     * insert. Without a thumbnail, a colour string becomes an 80x80 PNG of that colour, and with
     * neither "Imagen" is null.
     */
    public static void addRow(fpGenericDataSource gd, cServiceKind item) {
        final ContentValues cv = toContentValues(item);
        String file = null;
        if (pBasics.isNotNullAndEmpty(item.thumbnail)) {
            file = pImageDir.getImageForUrl(item.thumbnail);
            file = pDownloader.LargeDownloadFromUrl(item.thumbnail, file, null, 0, false);
            cv.put("Imagen",pImage.getBytesFromFileLimited(file));
        } else {
            if (pBasics.isNotNullAndEmpty(item.color))
                cv.put("Imagen",getImageFromColor((int)parseColor(item.color)));
            else
                cv.putNull("Imagen");
        }

        gd.insert("tm_TiposServicio", cv);

        // file stays null on the colour and no-image paths, so only a downloaded copy is removed.
        if (pBasics.isNotNullAndEmpty(file))
            FileDeleter.deleteFile(file);

        saveTranslations(item);
    }

    /**
     * Removes the row whose Codigo equals code, together with that kind's "TSER" translations.
     */
    public static void deleteRow(fpGenericDataSource gd, String code) {
        gd.delete("tm_TiposServicio","Codigo=?", new String[] { code });
        cTranslations.clearTranslationsForClassCode("TSER",code);
    }

    /**
     * Static entry point to the sequential insert on the given manager's connection; pass 0 as
     * current so the transaction gets opened.
     */
    public static void addKindsFor(cDownloadServiceKinds manager,final cServiceKind[] kinds, final int current, final IProcessDataCallback callback) {
        manager.addKindsSequentially(kinds,current,callback);
    }

    /**
     * Replaces the shared priceLevels that toContentValues reads when it fills "Tarifa".
     */
    public static void setPriceLevels(cPriceLevel[] data) {
        cDownloadServiceKinds.priceLevels = data;
    }

    /**
     * Builds every column except "Imagen", which addRow and modifyRow add. "Nombre" uses the same
     * fallback chain as sales orders: the LanguageMapLookup name for language 0, then the
     * COMPANY_DEFAULT_LANG entry, then the key 0 entry, then a single space. "Tarifa" is the
     * price-level code for the rate chosen by findRateId.
     */
    public static ContentValues toContentValues(cServiceKind item) {
        ContentValues cv = new ContentValues();
        cv.put("Codigo",item.code);
        cv.put("ServiceKindId",item.id);
        if (item.nameMulti != null) {
            if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE,item.nameMulti)))
                cv.put("Nombre",(String) LanguageMapLookup.getValueForLanguage(0, psCommon.INSTANCE,item.nameMulti));
            else {
                if (pBasics.isNotNullAndEmpty(item.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG"))))
                    cv.put("Nombre",item.nameMulti.get(fpConfigData.getConfig("CAJA","COMPANY_DEFAULT_LANG")));
                else {
                    if (pBasics.isNotNullAndEmpty(item.nameMulti.get(0)))
                        cv.put("Nombre",item.nameMulti.get(0));
                    else
                        cv.put("Nombre"," ");
                }
            }
        } else
            cv.put("Nombre"," ");
        cv.put("Tipo",item.kind);
        cv.put("Estado",item.status);
        cv.put("Tarifa",findPriceLevelCode(findRateId(item)));
        cv.put("Ambito", item.scope);
        return cv;
    }

    /**
     * Linear search of priceLevels for the level whose id equals idPriceLevel, returning its code;
     * the first match wins, and no match or no loaded levels gives null.
     */
    private static String findPriceLevelCode(String idPriceLevel) {
        if (priceLevels==null) return null;
        for (cPriceLevel pl : priceLevels) {
            if (pBasics.isEquals(pl.id,idPriceLevel))
                return pl.code;
        }
        return null;
    }

    /**
     * Picks the rate for the selected store: the first storeRates entry whose idStore equals it
     * supplies idRate, otherwise the kind's own idRate applies. With storeRates holding store S2
     * with rate R9, store S2 gets R9 while store S1 falls back to item.idRate; a null or empty
     * storeRates goes straight to idRate.
     */
    public static String findRateId(cServiceKind item) {
        if (item.storeRates==null) return item.idRate;
        if (item.storeRates.size() == 0) return item.idRate;
        for (cServiceKind.StorePriceLevel storeRate : item.storeRates) {
            if (pBasics.isEquals(storeRate.idStore,cCloudCommon.getSelectedStore()))
                return storeRate.idRate;
        }
        return item.idRate;
    }

    /**
     * Writes one "TSER" translation per nameMulti entry whose key resolves to a language; keys
     * resolving to -1 are skipped.
     */
    public static void saveTranslations(cServiceKind kind) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (kind.nameMulti != null)
            for (Map.Entry<String,String> entry : kind.nameMulti.entrySet()) {
                int LanguageAll = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()));
                if (LanguageAll!=-1)
                    cTranslations.SetTranslationForClassCode("TSER",kind.code,LanguageAll,entry.getValue());
            }
    }

    /**
     * Same image handling as addRow, but updates the row whose Codigo equals code instead of
     * inserting, then rewrites the translations.
     */
    public static void modifyRow(fpGenericDataSource gd, cServiceKind item, String code) {
        final ContentValues cv = toContentValues(item);
        String file = null;
        if (pBasics.isNotNullAndEmpty(item.thumbnail)) {
            file = pImageDir.getImageForUrl(item.thumbnail);
            file = pDownloader.LargeDownloadFromUrl(item.thumbnail, file, null, 0, false);
            cv.put("Imagen",pImage.getBytesFromFileLimited(file));
        } else {
            if (pBasics.isNotNullAndEmpty(item.color))
                cv.put("Imagen",getImageFromColor((int)parseColor(item.color)));
            else
                cv.putNull("Imagen");
        }

        gd.modify("tm_TiposServicio", cv,"Codigo=?", new String[]{code});

        if (pBasics.isNotNullAndEmpty(file))
            FileDeleter.deleteFile(file);

        saveTranslations(item);
    }

    /**
     * Inserts kinds[current..] one per recursive call inside one transaction: index 0 begins it,
     * and reaching kinds.length commits and reports true. Needs genericData from
     * createDataConnection.
     */
    public final void addKindsSequentially(final cServiceKind[] kinds, final int current, final IProcessDataCallback callback) {
        if (kinds.length <= current) {
            this.genericData.commitTransaction();
            if (callback != null) callback.completed(true);
            return;
        }

        if (current == 0) this.genericData.beginTransaction();
        addRow(this.genericData,kinds[current]);
        addKindsSequentially(kinds, current + 1, callback);
    }

    /**
     * Fetches every service kind for the selected company. A null successful result reports
     * success with nothing inserted, and any other status reports false; the skeleton has already
     * cleared the table before this call.
     */
    public void processData(final IProcessDataCallback callback) {
        cRestfulGetServiceKinds cRestAux = new cRestfulGetServiceKinds(cCloudCommon.getSelectedCompany());
        cRestAux.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String work) {

            }

            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (result != null) {
                        addKindsSequentially(((cServiceKind[])result), 0, callback);
                    } else {
                        if (callback != null) callback.completed(true);
                    }
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        });
        cRestAux.run();
    }

    /**
     * Applies one tracked change on a temporary connection. Insert and Edit first copy
     * cDownloadCache.priceLevels into priceLevels so "Tarifa" can be resolved, then fetch the kind
     * by tracker.idData. On success an Insert replaces the row by deleting and re-adding it, while
     * an Edit updates the row for tracker.code in place. Delete removes the row and its
     * translations without a request, and a null tracker reports success.
     */
    public static void processTracker(final cTracker tracker, final IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert : {
                    cDownloadServiceKinds.priceLevels = cDownloadCache.priceLevels;
                    cRestfulGetServiceKind cr = new cRestfulGetServiceKind(tracker.idData);
                    cr.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String work) {

                        }

                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                // One temporary connection serves whichever branch runs and is
                                // closed before the callback fires.
                                final fpGenericDataSource temp = createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert : {
                                        deleteRow(temp,tracker.code);
                                        addRow(temp,(cServiceKind)result);
                                        break;
                                    }
                                    case Edit : {
                                        modifyRow(temp,(cServiceKind)result,tracker.code);
                                        break;
                                    }
                                }
                                destroyTemporalDataConnection(temp);
                                if (callback != null) callback.completed(true);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    });
                    cr.run();
                    break;
                }
                case Edit : {
                    cDownloadServiceKinds.priceLevels = cDownloadCache.priceLevels;
                    cRestfulGetServiceKind cr = new cRestfulGetServiceKind(tracker.idData);
                    cr.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String work) {

                        }

                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus resultStatus, Object result) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                final fpGenericDataSource temp = createTemporalDataConnection();
                                switch (tracker.getKind()) {
                                    case Insert : {
                                        deleteRow(temp,tracker.code);
                                        addRow(temp,(cServiceKind)result);
                                        break;
                                    }
                                    case Edit : {
                                        modifyRow(temp,(cServiceKind)result,tracker.code);
                                        break;
                                    }
                                }
                                destroyTemporalDataConnection(temp);
                                if (callback != null) callback.completed(true);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    });
                    cr.run();
                    break;
                }
                case Delete : {
                    final fpGenericDataSource temp = createTemporalDataConnection();
                    deleteRow(temp,tracker.code);
                    destroyTemporalDataConnection(temp);
                    if (callback != null) callback.completed(true);
                    break;
                }
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }
}
