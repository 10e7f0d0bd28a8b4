/*
 * Uploads the price levels in tm_Tarifas, each tied to the selected company and store, after
 * fetching the company's taxes. meetRequirements loads the taxes with cRestfulGetTaxes into the
 * static taxes array. toPriceLevel then uses findTaxId to replace the local tax code with the
 * cloud tax id, so meetRequirements has to finish before processData runs. processData converts
 * the current genericData record and sends it with cRestfulCreatePriceLevel, reporting true only
 * on a Successful status.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreatePriceLevel;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cTax;

public class cUploadPriceLevels extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_PRICELEVELS";

    /**
     * Static, so every instance shares the tax list, and it stays set between runs until setTaxes
     * or a successful meetRequirements replaces it.
     */
    public static cTax[] taxes;

    public static void setTaxes(cTax[] value) {
        taxes = value;
    }

    /**
     * Scans linearly and returns the id of the first tax whose code matches. It gives null when no
     * taxes are loaded or none match, and that null is then sent as the level's tax.
     */
    public static String findTaxId(String taxCode) {
        if (taxes == null)
            return null;

        for (cTax t : taxes) {
            if (pBasics.isEquals(t.code, taxCode))
                return t.id;
        }

        return null;
    }

    public final cPriceLevel toPriceLevel(ContentValues vals) {
        if (vals == null)
            return null;

        cPriceLevel level = new cPriceLevel();

        level.code = vals.getAsString("Codigo");
        level.idCompany = cCloudCommon.getSelectedCompany();
        level.rName = vals.getAsString("Nombre");
        level.status = vals.getAsString("Estado");
        // Each level is linked to one store only, the currently selected one.
        level.idStores = new String[]{cCloudCommon.getSelectedStore()};
        level.kind = vals.getAsString("Tipo");
        level.tax = findTaxId(vals.getAsString("ImpuestoTarifa"));
        level.taxIncluded = vals.getAsString("ImpuestoIncluido");
        level.askCustomer = vals.getAsString("AskCustomer");
        level.askCommensal = vals.getAsString("AskComensales");
        // A missing DefaultComensales is sent as 1.
        if (vals.getAsInteger("DefaultComensales") != null)
            level.defaultCommensal = vals.getAsInteger("DefaultComensales");
        else
            level.defaultCommensal = 1;
        level.changePrices = vals.getAsString("ChangePrices");
        return level;
    }

    @Override
    public void meetRequirements(IProcessDataCallback completionCallback) {
        new cRestfulGetTaxes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object caller, cRestfulBase.RequestResultStatus requestResultStatus, Object requestSpecificResult) {
                // On failure, taxes keeps whatever it held before and the callback receives false.
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    taxes = (cTax[]) requestSpecificResult;
                    if (completionCallback != null)
                        completionCallback.completed(true);
                } else {
                    if (completionCallback != null)
                        completionCallback.completed(false);
                }
            }

            @Override
            public void onStep(String detail) {

            }
        }).run();
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        ContentValues vals = pBasics.getRecord(genericData.getCursor().getCursor());
        cPriceLevel level = toPriceLevel(vals);
        if (level != null) {
            new cRestfulCreatePriceLevel(level).setRequestCallback(new cRestfulBase.RequestCallback() {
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
            if (completionCallback != null)
                completionCallback.completed(false);
        }
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // The rows are read in Codigo order, so the levels are uploaded in that order.
        genericData.setQuery("SELECT * FROM tm_Tarifas order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }
}
