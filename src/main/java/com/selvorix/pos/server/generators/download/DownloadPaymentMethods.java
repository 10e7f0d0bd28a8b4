/*
 * Mirrors the server's payment methods into tm_MediosPago and their names into "MPAG"
 * translations. A full download runs processData, which calls RestfulServerGetPaymentMethods and
 * passes the result to insertPaymentMethodsFrom. That method adds each method through addRow and
 * writes no config setting. processTracker applies a single change by code and calls
 * cPersistMedios.Fill after the local table has changed. addRow and modifyRow share
 * buildPaymentMethodValues, so both write the same set of columns.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.download.LanguageMapLookup;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPaymentMethod;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPaymentMethods;
import com.selvorix.pos.commons.syncro.structs.PaymentMethod;
import com.selvorix.pos.database.cPersistMedios;

import java.util.Map;

public class DownloadPaymentMethods
    extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_PAYMENTMETHODS";

    @Override
    public void createDataConnection() {
        // Writable source on "main" over tm_MediosPago; insertPaymentMethodsFrom writes through
        // this shared genericData field.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_MediosPago order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void processData(DownloadSkeleton.IProcessDataCallback completion) {
        // Completion is reported only from this callback. Success with a null result reports true
        // with nothing inserted, and any other status reports false.
        new RestfulServerGetPaymentMethods().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {

            }

            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    if (result != null)
                        insertPaymentMethodsFrom((PaymentMethod[]) result, 0, completion);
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
     * Adds paymentMethods[i] and recurses with i+1 until the index reaches the length, then
     * reports success. An empty array reports success at once without inserting anything.
     */
    public final void insertPaymentMethodsFrom(PaymentMethod[] paymentMethods, int i, DownloadSkeleton.IProcessDataCallback completion) {
        if (paymentMethods.length > i) {
            addRow(genericData,paymentMethods[i]);
            insertPaymentMethodsFrom(paymentMethods,i + 1, completion);
        } else {
            if (completion != null)
                completion.completed(true);
        }
    }

    @Override
    public void clearAllData() {
        // Empties the table and passes a null code to drop every MPAG translation.
        super.doDeleteTable("tm_MediosPago");
        cTranslations.clearTranslationsForClassCode("MPAG",null);
    }

    public static void dispatchPaymentMethods(DownloadPaymentMethods self, PaymentMethod[] result, int i, DownloadSkeleton.IProcessDataCallback completion) {
        self.insertPaymentMethodsFrom(result,i,completion);
    }

    /**
     * Nombre holds the text LanguageMapLookup picks from nameMulti for index 0, or "" when there
     * is no map. Valor is boxed as a Double.
     */
    public static ContentValues buildPaymentMethodValues(PaymentMethod vo) {
        ContentValues values;
        values = new ContentValues();
        values.put("Codigo",vo.code);
        values.put("PaymentMethodId",vo.id);
        if (vo.nameMulti != null)
            values.put("Nombre",(String) LanguageMapLookup.getValueForLanguage(0,psCommon.INSTANCE,vo.nameMulti));
        else
            values.put("Nombre","");
        values.put("Tipo",vo.kind);
        values.put("Estado",vo.status);
        values.put("AbrirCajon",vo.openDrawer);
        values.put("Imprimir",vo.print);
        values.put("Valor",Double.valueOf(vo.value));
        // The image arrives as Base64 text and is stored as decoded bytes; with no image the
        // column is left out. Android's Base64.decode throws IllegalArgumentException on malformed
        // input, and that exception is not caught here.
        if (vo.image!=null)
            values.put("Imagen",Base64.decode(vo.image, Base64.DEFAULT));
        values.put("Rounding",vo.rounding);
        values.put("Position",vo.position);
        if (vo.summarizes)
            values.put("Summarizes","A");
        else
            values.put("Summarizes","I");
        // When pBasics.isNotNullAndEmpty accepts the code, it is stored. Otherwise AccountingCode
        // is explicitly set to SQL NULL rather than left out.
        if (pBasics.isNotNullAndEmpty(vo.accountingCode))
            values.put("AccountingCode", vo.accountingCode);
        else
            values.putNull("AccountingCode");
        return values;
    }

    public static void addRow(fpGenericDataSource genericData, PaymentMethod vo) {
        ContentValues values;
        values = buildPaymentMethodValues(vo);
        genericData.insert("tm_MediosPago",values);
        savePaymentMethodTranslations(vo);
    }

    /**
     * Updates the row matched by code, which can differ from vo.code; translations are then saved
     * under vo.code.
     */
    public static void modifyRow(fpGenericDataSource genericData, PaymentMethod vo,String code) {
        ContentValues values;
        values = buildPaymentMethodValues(vo);
        genericData.modify("tm_MediosPago",values,"Codigo=?",new String[] { code});
        savePaymentMethodTranslations(vo);
    }

    public static void deleteRow(fpGenericDataSource genericData, String code) {
    genericData.delete("tm_MediosPago","Codigo=?",new String[] { code});
    cTranslations.clearTranslationsForClassCode("MPAG",code);
    }

    public static void savePaymentMethodTranslations(PaymentMethod vo) {
        int languageId;
        psCommon Common;
        Common = psCommon.INSTANCE;
        cTranslations.GetLanguageIsoFromCode(0);
        // Without a name map there is nothing to store. Otherwise each entry whose language
        // resolves to an id other than -1 is saved under the method's code.
        if (vo.nameMulti == null)
            return;
        for (Map.Entry<String, String> entry : vo.nameMulti.entrySet()) {
            languageId = cTranslations.GetLanguageAllFromIso(Common.getLanguageForIso(entry.getKey()));
            if (languageId!=-1)
                cTranslations.SetTranslationForClassCode("MPAG",vo.code,languageId,entry.getValue());
        }
    }

    public static void processTracker(final Tracker tracker,final DownloadSkeleton.IProcessDataCallback completion) {
        fpGenericDataSource genericData;
        RestfulServerGetPaymentMethod getPaymentMethod;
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
                // Insert and Edit both refetch the method by the tracker code and replace the
                // local row.
                getPaymentMethod = new RestfulServerGetPaymentMethod(tracker.getCode());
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
                                    // A successful response without a body changes nothing and
                                    // skips cPersistMedios.Fill, yet success is still reported
                                    // below.
                                    if (result == null)
                                        break;
                                    // Deleting before adding replaces any existing row for the
                                    // code. cPersistMedios.Fill runs only after the temporary
                                    // connection has been destroyed.
                                    genericData = createTemporalDataConnection();
                                    deleteRow(genericData,tracker.getCode());
                                    addRow(genericData,(PaymentMethod) result);
                                    destroyTemporalDataConnection(genericData);
                                    cPersistMedios.Fill();
                                    break;
                            }
                            if (completion != null)
                                completion.completed(true);
                        } else {
                            // A failed fetch leaves the table unchanged and reports false.
                            if (completion != null)
                                completion.completed(false);
                        }
                    }
                };
                getPaymentMethod.setRequestCallback(requestCallback).run();
                break;
            case Delete:
                // Deletes locally without a request, then calls cPersistMedios.Fill and reports
                // success.
                genericData = createTemporalDataConnection();
                deleteRow(genericData,tracker.getCode());
                destroyTemporalDataConnection(genericData);
                cPersistMedios.Fill();
                if (completion != null)
                    completion.completed(true);
                break;

        }
    }
}
