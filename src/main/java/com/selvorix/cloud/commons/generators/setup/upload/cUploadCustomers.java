/*
 * Uploads each local customer row to the cloud as a new customer. createDataConnection opens a
 * read-only query over tm_Clientes, and meetRequirements loads the company's cloud price levels
 * and discounts into static arrays. processData then turns the cursor's current row into a
 * cCustomer and posts it with cRestfulCreateCustomer. While the row is built, its local Tarifa and
 * Descuento codes are translated into cloud ids through those arrays. If the arrays are not loaded
 * first, both ids come out null rather than the upload failing.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetDiscounts;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCustomer;
import com.selvorix.cloud.commons.structs.setup.cCustomer;
import com.selvorix.cloud.commons.structs.setup.cDiscount;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;

public class cUploadCustomers extends cUploadSkeleton {
    /**
     * Static, so every instance shares the arrays. They are filled by meetRequirements or the
     * setters and read by the find methods; null means nothing is loaded yet.
     */
    public static cPriceLevel[] priceLevels;
    public static cDiscount[] discounts;
    public static String dialogSubCaption;

    static {
        dialogSubCaption = "CLOUD_UPLOADING_CUSTOMERS";
    }

    public static void setDiscounts(cDiscount[] discounts) {
        cUploadCustomers.discounts = discounts;
    }

    public static void setPriceLevels(cPriceLevel[] priceLevels) {
        cUploadCustomers.priceLevels = priceLevels;
    }

    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        // Read-only and ordered by Codigo, so customers are visited in code order.
        genericData.setQuery("SELECT * FROM tm_Clientes order by Codigo");
        genericData.setIsReadOnly(true);
        genericData.activateDataConnection(false);
    }

    /**
     * Linear scan comparing codes with pBasics.isEquals; the first match wins, so a duplicated
     * code resolves to the earliest entry. For example, "D1" against [{code "D1", id "7"}] gives
     * "7"; an unloaded array or no match gives null.
     */
    public final String findDiscountId(String code) {
        if (discounts == null)
            return null;
        for (cDiscount discount : discounts)
            if (pBasics.isEquals(discount.code, code))
                return discount.id;
        return null;
    }

    /**
     * A null record yields null, which processData reports as completed(false). Columns missing
     * from the record come back null from getAsString, and the matching field simply stays null.
     */
    public final cCustomer buildCustomer(ContentValues contentValues) {
        if (contentValues == null)
            return null;

        cCustomer customer = new cCustomer();
        customer.code = contentValues.getAsString("Codigo");
        // The company id is taken from the current selection each time a customer is built, not
        // cached.
        customer.idCompany = cCloudCommon.getSelectedCompany();
        customer.cName = contentValues.getAsString("Nombre");
        customer.status = contentValues.getAsString("Estado");
        customer.address = contentValues.getAsString("Direccion");
        customer.city = contentValues.getAsString("Poblacion");
        customer.zip = contentValues.getAsString("CPostal");
        customer.state = contentValues.getAsString("Provincia");
        customer.cardID = contentValues.getAsString("NIF");
        customer.cardID2 = contentValues.getAsString("NIF2");
        customer.email = contentValues.getAsString("Email");
        customer.phone = contentValues.getAsString("Telefono");
        customer.country = contentValues.getAsString("Country");
        customer.documentKind = contentValues.getAsString("DocumentKind");
        // Tarifa and Descuento hold local codes, stored here as cloud ids; an unmatched code
        // leaves the field null without stopping the upload.
        customer.idRate = findPriceLevelId(contentValues.getAsString("Tarifa"));
        customer.discount = findDiscountId(contentValues.getAsString("Descuento"));
        customer.cardCode = contentValues.getAsString("CodigoTarjeta");
        customer.detail = contentValues.getAsString("Observaciones");
        customer.printTicket = contentValues.getAsString("PrintTicket");
        customer.sendMail = contentValues.getAsString("SendEmail");
        customer.taxKind = contentValues.getAsString("TipoImpuesto");
        return customer;
    }

    /**
     * Same lookup as findDiscountId, against price levels: the first code match returns its id,
     * otherwise null.
     */
    public final String findPriceLevelId(String code) {
        if (priceLevels == null)
            return null;
        for (cPriceLevel priceLevel : priceLevels)
            if (pBasics.isEquals(priceLevel.code, code))
                return priceLevel.id;
        return null;
    }

    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        // The two requests are chained, not parallel: discounts are requested only from inside the
        // price-level success branch. Either failure ends with completed(false), and
        // completed(true) fires only after both arrays are stored.
        new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object response) {
                if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    // The response is cast to the expected array type; on success it replaces any
                    // earlier static contents.
                    priceLevels = (cPriceLevel[])response;
                    new cRestfulGetDiscounts(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object response) {
                            if (requestResultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                discounts = (cDiscount[])response;
                                if (callback != null)
                                    callback.completed(true);
                            } else {
                                if (callback != null)
                                    callback.completed(false);
                            }
                        }

                        @Override
                        public void onStep(String stepResult) {

                        }
                    }).run();
                } else {
                    if (callback != null)
                        callback.completed(false);
                }
            }

            @Override
            public void onStep(String stepResult) {

            }
        }).run();
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // Works on whichever row the cursor is on now; this method never moves the cursor.
        ContentValues contentValues = pBasics.getRecord(genericData.getCursor().getCursor());
        cCustomer customer = buildCustomer(contentValues);
        if (customer != null) {
            new cRestfulCreateCustomer(customer).setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onFinished(Object requester, cRestfulBase.RequestResultStatus requestResultStatus, Object response) {
                    // Only a Successful status maps to true. The response body is ignored.
                    if (callback != null)
                        callback.completed((requestResultStatus == cRestfulBase.RequestResultStatus.Successful));
                }

                @Override
                public void onStep(String stepResult) {

                }
            }).run();
        } else {
            if (callback != null)
                callback.completed(false);
        }
    }

}
