/*
 * Downloads payment methods from the cloud into tm_MediosPago, storing an image blob for each
 * method and its per-language names as MPAG translations. processData fetches the selected
 * company's list, and insertMethods adds the methods one at a time through addRow on the
 * connection from createDataConnection. processTracker applies single changes: a delete removes
 * the row and its translations, while an insert or edit fetches that method and replaces it via
 * deleteRow then addRow on a temporary connection. addRow and modifyRow share the same image
 * choice: a downloaded thumbnail, else an image generated from the color, else null.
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
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPaymentMethod;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPaymentMethods;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Iterator;
import java.util.Map;

public class cDownloadPaymentMethods extends cDownloadSkeleton {
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PAYMENTMETHODS";

    @Override
    public void clearAllData() {
        // Wipes the table, then calls the MPAG translation clear with a null code, whereas
        // deleteRow passes a single method code.
        doDeleteTable("tm_MediosPago");
        cTranslations.clearTranslationsForClassCode("MPAG",null);
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        cRestfulGetPaymentMethods paymentMethods = new cRestfulGetPaymentMethods(cCloudCommon.getSelectedCompany());
        paymentMethods.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String message) {

            }

            @Override
            public void onFinished(Object returnedObject, RequestResultStatus status, Object customParam) {
                // Success with an array inserts from index 0; success with a null payload
                // completes true without any writes; any other status completes false.
                if (status == RequestResultStatus.Successful) {
                    if (customParam != null) {
                        insertMethods((cPaymentMethod[])customParam, 0, callback);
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
        paymentMethods.run();
    }

    @Override
    public void createDataConnection() {
        // insertMethods writes through this genericData, so this connection must be open before
        // processData's insert step.
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");
        this.genericData.setQuery("SELECT * FROM tm_MediosPago order by Codigo");
        this.genericData.setIsReadOnly(false);
        this.genericData.activateDataConnection(false);
    }

    public static void insertMethodsFrom(cDownloadPaymentMethods methods, cPaymentMethod[] listPaymentMethods, int idx, IProcessDataCallback callback) {
        methods.insertMethods(listPaymentMethods, idx, callback);
    }

    public final void insertMethods(cPaymentMethod[] listPaymentMethods, int idx, IProcessDataCallback callback) {
        // Recursive walk: for 2 methods, idx 0 and 1 add rows and idx 2 reports true. Unlike
        // packs, no transaction wraps the rows and no config flag is set, so an empty array only
        // completes true.
        if (listPaymentMethods.length<=idx) {
            if (callback != null)
                callback.completed(true);
        } else {
            addRow(this.genericData, listPaymentMethods[idx]);
            insertMethods(listPaymentMethods, idx+1 , callback);
        }
    }

    public static void addRow(fpGenericDataSource dbCon, cPaymentMethod methodObj) {
        ContentValues methodValues = methodValues(methodObj);
        String pathImgFile = null;
        // The thumbnail is downloaded to a local path derived from its URL, and its bytes, read
        // with a limit, become the Imagen blob. Without a thumbnail, the color string is parsed
        // and rendered into an image; with neither, the blob is null.
        if (pBasics.isNotNullAndEmpty(methodObj.thumbnail)) {
            pathImgFile = pImageDir.getImageForUrl(methodObj.thumbnail);
            pathImgFile  = pDownloader.LargeDownloadFromUrl(methodObj.thumbnail, pathImgFile, null, 0, false);
            methodValues.put("Imagen", pImage.getBytesFromFileLimited(pathImgFile));
        } else {
            if (pBasics.isNotNullAndEmpty(methodObj.color))
                methodValues.put("Imagen", getImageFromColor((int) parseColor(methodObj.color)));
            else
                methodValues.putNull("Imagen");
        }

        dbCon.insert("tm_MediosPago",methodValues);
        // The file is deleted only when a download path exists, so color-based or empty images
        // leave no file to remove.
        if (pBasics.isNotNullAndEmpty(pathImgFile))
            FileDeleter.deleteFile(pathImgFile);
        saveTranslations(methodObj);
    }

    /**
     * Translations are keyed by the method code, and ISO keys that map to language -1 are skipped.
     * Entries are written or overwritten here; none are removed.
     */
    public static void saveTranslations(cPaymentMethod methodObj) {
        cTranslations.GetLanguageIsoFromCode(0);
        if (methodObj.nameMulti == null)
            return;
        Iterator it = methodObj.nameMulti.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            int idiomaTrad = cTranslations.GetLanguageAllFromIso(psCommon.INSTANCE.getLanguageForIso((String) pair.getKey()));
            if (idiomaTrad!=-1) {
                cTranslations.SetTranslationForClassCode("MPAG", methodObj.code, idiomaTrad, (String) pair.getValue());
            }
        }
    }

    public static void deleteRow(fpGenericDataSource dbCon, String code) {
        dbCon.delete("tm_MediosPago","Codigo=?",new String[] { code });
        cTranslations.clearTranslationsForClassCode("MPAG",code);
    }

    /**
     * Uses the same image handling as addRow but updates the row matched by codeMethod.
     * Translations are saved again without clearing earlier ones first, unlike the delete-then-add
     * path in processTracker.
     */
    public static void modifyRow(fpGenericDataSource dbCon, cPaymentMethod methodObj, String codeMethod) {
        ContentValues methodValues = methodValues(methodObj);
        String pathImgFile = null;
        if (pBasics.isNotNullAndEmpty(methodObj.thumbnail)) {
            pathImgFile = pImageDir.getImageForUrl(methodObj.thumbnail);
            pathImgFile  = pDownloader.LargeDownloadFromUrl(methodObj.thumbnail, pathImgFile, null, 0, false);
            methodValues.put("Imagen", pImage.getBytesFromFileLimited(pathImgFile));
        } else {
            if (pBasics.isNotNullAndEmpty(methodObj.color))
                methodValues.put("Imagen", getImageFromColor((int) parseColor(methodObj.color)));
            else
                methodValues.putNull("Imagen");
        }

        dbCon.modify("tm_MediosPago",methodValues,"Codigo=?",new String[] { codeMethod });
        if (pBasics.isNotNullAndEmpty(pathImgFile))
            FileDeleter.deleteFile(pathImgFile);
        saveTranslations(methodObj);
    }

    public static ContentValues methodValues(cPaymentMethod methodObj) {
        ContentValues values = new ContentValues();

        values.put("Codigo", methodObj.code);

        // The name falls back in order: the LanguageMapLookup value for 0, the company default
        // language entry, then the entry fetched with key 0. When all are empty or the map is
        // null, a single space is stored rather than an empty name.
        if (methodObj.nameMulti!=null) {
            psCommon common = psCommon.INSTANCE;
            if (pBasics.isNotNullAndEmpty((String) LanguageMapLookup.getValueForLanguage(0, common, methodObj.nameMulti)))
                values.put("Nombre", (String) LanguageMapLookup.getValueForLanguage(0, common, methodObj.nameMulti));
            else if (pBasics.isNotNullAndEmpty(methodObj.nameMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG"))))
                values.put("Nombre", methodObj.nameMulti.get(fpConfigData.getConfig("CAJA", "COMPANY_DEFAULT_LANG")));
            else if (pBasics.isNotNullAndEmpty(methodObj.nameMulti.get(0)))
                values.put("Nombre", methodObj.nameMulti.get(0));
            else
                values.put("Nombre", " ");
        } else
            values.put("Nombre"," ");

        values.put("PaymentMethodId", methodObj.id);
        values.put("Tipo", methodObj.kind);
        values.put("Estado", methodObj.status);
        values.put("AbrirCajon", methodObj.openDrawer);
        values.put("Imprimir", methodObj.print);
        values.put("Valor", methodObj.value);
        values.put("Rounding", methodObj.rounding);
        values.put("Position", methodObj.position);

        // Summarizes uses "A" for true and "I" for false. An empty accounting code is stored as
        // SQL NULL rather than as an empty string.
        if (methodObj.summarizes)
            values.put("Summarizes", "A");
        else
            values.put("Summarizes", "I");

        if (pBasics.isNotNullAndEmpty(methodObj.accountingCode))
            values.put("AccountingCode", methodObj.accountingCode);
        else
            values.putNull("AccountingCode");
        return values;
    }

    /**
     * A null tracker completes true. Delete runs synchronously. Insert and Edit fetch the method
     * by idData, then delete by tracker.code and add the result, so the row and its translations
     * are rebuilt from scratch. Other kinds change nothing and make no callback.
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
                    cRestfulGetPaymentMethod packObj = new cRestfulGetPaymentMethod(tracker.idData);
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
                                        addRow(dbCon, (cPaymentMethod) customParam);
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
