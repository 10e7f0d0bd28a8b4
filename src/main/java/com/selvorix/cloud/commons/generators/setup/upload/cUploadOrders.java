/*
 * Reads the rows of tm_Orders in Codigo order, turns each into a cOrder for the selected company
 * and posts it through cRestfulCreateOrder. createDataConnection opens the read-only query into
 * the inherited genericData. processData reads genericData at its current cursor position, so the
 * connection must exist before processData runs. toOrder maps the columns, the "A" flags and the
 * translated names, and processData reports true to the callback only when the request ends with
 * status Successful.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;
import android.util.Base64;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateOrder;
import com.selvorix.cloud.commons.structs.setup.cOrder;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;

public class cUploadOrders extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_ORDERS";

    /**
     * Returns null for a null record; processData then reports a failed completion without sending
     * any request.
     */
    public final cOrder toOrder(ContentValues vals) {
        if (vals == null)
            return null;

        cOrder order = new cOrder();
        order.code = vals.getAsString("Codigo");
        order.idCompany = cCloudCommon.getSelectedCompany();
        order.pName = vals.getAsString("Nombre");
        order.reference = vals.getAsString("NombreCorto");
        // Color is kept as an unsigned 32-bit value
        Integer color = vals.getAsInteger("Color");
        if (color != null)
            order.color = color.longValue() & 0xFFFFFFFFL;
        order.order = vals.getAsInteger("Orden");
        // The flag is true only when OnDemand equals "A", and any other value gives false;
        // ServeDishes below follows the same rule.
        if (pBasics.isEquals("A", vals.getAsString("OnDemand")))
            order.isSentOnDemand = true;
        else
            order.isSentOnDemand = false;

        if (pBasics.isEquals("A", vals.getAsString("ServeDishes")))
            order.isServeDishes = true;
        else
            order.isServeDishes = false;

        ArrayList<ContentValues> multilanguagedata = cTranslations.GetAllTranslations("ORDN", order.code);
        // The entry for the ISO of language code 0 is seeded from Nombre. A translation that maps
        // to the same ISO replaces it, because put overwrites an existing key.
        order.nameMulti = new LinkedTreeMap<>();
        order.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),vals.getAsString("Nombre"));
        if (multilanguagedata != null) {
            for (ContentValues translation : multilanguagedata) {
                int idioma = translation.getAsInteger("trIdioma");
                String nombre = translation.getAsString("Descripcion");
                order.nameMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(idioma)),nombre);
            }
        }

        byte[] imageData = vals.getAsByteArray("Imagen");
        if (imageData != null) {
            byte[] encodedBytes = Base64.encode(imageData, Base64.DEFAULT);
            String Image64 = new String(encodedBytes);
        }

        return order;
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        ContentValues vals = pBasics.getRecord(genericData.getCursor().getCursor());
        cOrder order = toOrder(vals);

        if (order != null) {
            new cRestfulCreateOrder(order).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResultStatus, Object requestSpecificResult) {
                    if (completionCallback != null)
                        completionCallback.completed(requestResultStatus == cRestfulBase.RequestResultStatus.Successful);
                }

                @Override
                public void onStep(String detail) {

                }
            }).run();
        } else {
            // No request is sent for a null record, so the caller still gets exactly one
            // completion.
            if (completionCallback != null)
                completionCallback.completed(false);
        }
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Orders order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }
}
