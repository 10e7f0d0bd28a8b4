/*
 * Uploads supplier rows from tm_Proveedores, ordered by Codigo, as cSupplier payloads through
 * cRestfulCreateSupplier. meetRequirements first fetches the company's price levels and then its
 * discounts, with the second request nested in the first one's callback. Both results go into
 * static arrays that toSupplier uses to turn local tariff and discount codes into cloud ids.
 * Because the arrays are static, all instances share them and they keep their contents until a
 * setter replaces them.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateSupplier;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cSupplier;

public class cUploadSuppliers extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_SUPPLIERS";

    /**
     * Null until meetRequirements stores a result. While the arrays are null, the lookups below
     * return null ids instead of failing.
     */
    public static cPriceLevel[] priceLevels = null;
    public static cDiscount[] discounts = null;

    public static void setDiscounts(cDiscount[] discounts) {
        cUploadSuppliers.discounts = discounts;
    }
    public static void setPriceLevels(cPriceLevel[] priceLevels) {
        cUploadSuppliers.priceLevels = priceLevels;
    }

    /**
     * Linear scan that compares codes with pBasics.isEquals. If codes repeat, the first match
     * wins; an unknown code or an unloaded array gives null.
     */
    private String findDiscountId(String code) {
        if (discounts==null) return null;
        for (cDiscount discount:discounts) {
            if (pBasics.isEquals(discount.code,code)) return discount.id;
        }
        return null;
    }

    private String findPriceLevelId(String code) {
        if (priceLevels==null) return null;
        for (cPriceLevel level:priceLevels) {
            if (pBasics.isEquals(level.code,code)) return level.id;
        }
        return null;
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_Proveedores order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    public final cSupplier toSupplier(ContentValues cv) {
        if (cv==null) return null;

        cSupplier co = new cSupplier();
        co.code = cv.getAsString("Codigo");
        co.idCompany = cCloudCommon.getSelectedCompany();
        co.sName = cv.getAsString("Nombre");
        co.status = cv.getAsString("Estado");
        co.address = cv.getAsString("Direccion");
        co.city = cv.getAsString("Poblacion");
        co.zip = cv.getAsString("CPostal");
        co.state = cv.getAsString("Provincia");
        co.cardID = cv.getAsString("NIF");
        co.email = cv.getAsString("Email");
        co.phone = cv.getAsString("Telefono");
        co.taxKind = cv.getAsString("TipoImpuesto");
        co.rate = cv.getAsString("Tarifa");
        // Tarifa is sent twice: as the raw local code in rate, and as the matching cloud
        // price-level id in idRate. idRate stays null when no downloaded level has that code.
        co.idRate = findPriceLevelId(cv.getAsString("Tarifa"));
        // The discount field gets the cloud discount id for the local Descuento code, not the code
        // itself.
        co.discount = findDiscountId(cv.getAsString("Descuento"));
        return co;
    }

    @Override
    public void meetRequirements(IProcessDataCallback processDataCallback) {
        cRestfulGetPriceLevels rest = new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany());
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    // The result is cast directly to cPriceLevel[], so a Successful request must
                    // return exactly that array type.
                    cUploadSuppliers.setPriceLevels((cPriceLevel[]) result);

                    cRestfulGetDiscounts rest = new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany());
                    rest.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                cUploadSuppliers.setDiscounts((cDiscount[]) result);
                                if (processDataCallback != null) processDataCallback.completed(true);
                            } else {
                                if (processDataCallback != null) processDataCallback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String module) {
                        }
                    });
                    rest.run();
                } else {
                    if (processDataCallback != null) processDataCallback.completed(false);
                }
            }

            @Override
            public void onStep(String module) {

            }
        });
        rest.run();
    }

    @Override
    public void processData(final IProcessDataCallback processDataCallback) {
        ContentValues cv = pBasics.getRecord(genericData.getCursor().getCursor());

        // When toSupplier gets a null record, completed(false) is reported and no request is made.
        cSupplier co = toSupplier(cv);
        if (co==null) {
            if (processDataCallback!=null) processDataCallback.completed(false);
            return;
        }

        cRestfulCreateSupplier rest = new cRestfulCreateSupplier(co);
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                // Only a Successful status counts as success; every other status becomes
                // completed(false).
                if (processDataCallback!=null) processDataCallback.completed(status== cRestfulBase.RequestResultStatus.Successful);
            }

            @Override
            public void onStep(String module) {

            }
        });
        rest.run();
    }
}
