/*
 * Uploads, for each local price level row in tm_Tarifas, the products priced under it, turning
 * local codes into server ids. Before any row is read, meetRequirements fetches price levels,
 * taxes and product codes from the server one after another and keeps them in static arrays that
 * the find helpers search by code. For each row the skeleton hands over, buildPriceLevelUpload
 * gathers the matching tm_TarifasArticulos rows into one upload. uploadPages then sends that
 * upload in slices of pageSize products, waiting for each request to succeed before sending the
 * next. The first failed request ends the row with completed(false).
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.download.RowCounter;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreatePriceLevelProducts;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cPriceLevelProductUpload;
import com.selvorix.cloud.commons.structs.setup.cProductCode;
import com.selvorix.cloud.commons.structs.setup.cTax;

import app.db.CursorEndChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class cUploadPriceLevelsProducts extends cUploadSkeleton {

    public static String dialogSubCaption = "CLOUD_UPLOADING_PRICELEVELSPRODUCTS";
    /**
     * Server price levels stored by meetRequirements. The field is static, so every instance
     * shares the array last set, and while it is null every lookup yields null.
     */
    public static cPriceLevel[] priceLevels;
    public static cProductCode[] productCodes;
    public static cTax[] taxes;

    public static void setPriceLevels (cPriceLevel[] arriving) {
        priceLevels = arriving;
    }

    public static void setProductCodes (cProductCode[] arriving) {
        productCodes = arriving;
    }

    public static void setTaxes (cTax[] arriving) {
        taxes = arriving;
    }

    @Override
    public void createDataConnection() {
        // Read-only query of all local price levels ordered by code; each of its rows becomes one
        // upload in processData.
        this.genericData = new fpGenericDataSource(null);
        this.genericData.setConnectionId("main");

        this.genericData.setQuery("SELECT * FROM tm_Tarifas order by Codigo");
        this.genericData.setIsReadOnly(true);
        this.genericData.activateDataConnection(false);
    }

    /**
     * Linear search of the fetched price levels for the entry whose code matches. Returns the
     * server id of the first match, or null when no array was set or no code matches.
     */
    private static String findPriceLevelId(String code) {
        if (priceLevels == null) return null;

        for (cPriceLevel item : priceLevels) {
            if (pBasics.isEquals(item.code, code)) return item.id;
        }

        return null;
    }

    /**
     * Same search over the fetched product codes. A null result makes buildPriceLevelUpload leave
     * that product out.
     */
    public static String findProductId (String code) {
        if (productCodes == null) return null;

        for (cProductCode item : productCodes) {
            if (pBasics.isEquals(item.code, code)) return item.id;
        }

        return null;
    }

    /**
     * Same search over the fetched taxes. A null result is kept as the product's tax id rather
     * than excluding the product.
     */
    private static String findTaxId(String code) {
        if (taxes == null) return null;

        for (cTax item : taxes) {
            if (pBasics.isEquals(item.code, code)) return item.id;
        }

        return null;
    }

    /**
     * Returns null only for a null record; otherwise the returned upload always has a products
     * array, possibly empty.
     */
    public final cPriceLevelProductUpload buildPriceLevelUpload(ContentValues record) {
        if (record == null) return null;

        final cPriceLevelProductUpload upload = new cPriceLevelProductUpload();
        upload.idCompany = cCloudCommon.getSelectedCompany();
        // idRate stays null when the level's Codigo is not among the fetched price levels.
        upload.idRate = cUploadPriceLevelsProducts.findPriceLevelId(record.getAsString("Codigo"));

        List<cPriceLevelProductUpload.Product> productList = new ArrayList<>();
        // Separate data source on the main connection for this level's product rows; it is closed
        // and destroyed before the method returns.
        final fpGenericDataSource innerGenericDataSource = DataSourceFactory.createDataSource(null, "main");
        String rateCode = record.getAsString("Codigo");
        // Single quotes are doubled, so a code such as O'B becomes O''B and stays inside the
        // quoted literal of the query below.
        if (rateCode != null) rateCode = rateCode.replace("'", "''");
        innerGenericDataSource.setQuery("SELECT * FROM tm_TarifasArticulos where Codigo_Tarifa = '" + rateCode + "' order by Codigo_Articulo");
        innerGenericDataSource.setIsReadOnly(true);

        // The cursor is walked only when RowCounter reports at least one row; otherwise the upload
        // gets an empty products array.
        if (RowCounter.countRows(innerGenericDataSource, false) > 0) {
            innerGenericDataSource.getCursor().moveToFirst();

            while (!CursorEndChecker.isCursorAtEnd(innerGenericDataSource)) {
                cPriceLevelProductUpload.Product product = new cPriceLevelProductUpload.Product();
                product.idProduct = cUploadPriceLevelsProducts.findProductId(innerGenericDataSource.getCursor().getString("Codigo_Articulo"));
                product.idTax = cUploadPriceLevelsProducts.findTaxId(innerGenericDataSource.getCursor().getString("Impuesto"));
                product.amount = innerGenericDataSource.getCursor().getDouble("Importe");

                // Rows whose article code has no server product id are dropped, while a missing
                // tax id does not exclude the row.
                if (pBasics.isNotNullAndEmpty(product.idProduct)) productList.add(product);

                innerGenericDataSource.getCursor().moveToNext();
            }
        }

        // toArray always yields an array, so uploadPages can read products.length for uploads
        // built here.
        upload.products = productList.toArray(new cPriceLevelProductUpload.Product[0]);

        innerGenericDataSource.closeDataConnection();
        innerGenericDataSource.destroy();

        return upload;
    }

    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        // Requests price levels, then taxes, then product codes, each one started only from the
        // previous one's success branch. The callback receives true once all three arrays are
        // stored. The first failing request reports false, and the requests after it are never
        // sent.
        new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany())
                .setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String step) {
                    }

                    @Override
                    public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object resultObject) {
                        if (status == cRestfulBase.RequestResultStatus.Successful) {

                            cUploadPriceLevelsProducts.setPriceLevels((cPriceLevel[]) resultObject);

                            new cRestfulGetTaxes(cCloudCommon.getSelectedCompany())
                                    .setRequestCallback(new cRestfulBase.RequestCallback() {
                                        @Override
                                        public void onStep(String step) {
                                        }

                                        @Override
                                        public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object resultObject) {
                                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                                cUploadPriceLevelsProducts.setTaxes((cTax[]) resultObject);

                                                new cRestfulGetProductCodes(cCloudCommon.getSelectedCompany())
                                                        .setRequestCallback(new cRestfulBase.RequestCallback() {

                                                            @Override
                                                            public void onStep(String step) {
                                                            }

                                                            @Override
                                                            public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object resultObject) {
                                                                if (status == cRestfulBase.RequestResultStatus.Successful) {
                                                                    cUploadPriceLevelsProducts.setProductCodes((cProductCode[]) resultObject);
                                                                    if (callback != null)
                                                                        callback.completed(true);
                                                                } else {
                                                                    if (callback != null)
                                                                        callback.completed(false);
                                                                }
                                                            }
                                                        })
                                                        .run();
                                            } else {
                                                if (callback != null) callback.completed(false);
                                            }
                                        }
                                    })
                                    .run();
                        } else {
                            if (callback != null) callback.completed(false);
                        }
                    }
                }).run();
    }

    /**
     * Maximum number of products sent in one request; getPage and uploadPages both derive slice
     * bounds from it.
     */
    public int pageSize = 500;

    // Copies the products of the given page (pageSize items each) into a new upload
    public final cPriceLevelProductUpload getPage(cPriceLevelProductUpload maestro, int page) {
        cPriceLevelProductUpload toReturn = new cPriceLevelProductUpload();

        toReturn.idCompany = maestro.idCompany;
        toReturn.idRate = maestro.idRate;

        if (maestro.products != null) {
            // With pageSize 500 and 1200 products, page 0 copies 0..500 and page 1 copies
            // 500..1000. On page 2 this test fails (1200 > 1500 is false), so the remainder
            // 1000..1200 is copied. With exactly 1000 products, page 1 takes the else branch and
            // copies the same 500..1000 slice.
            if (maestro.products.length > ((page + 1) * pageSize)) {

                toReturn.products = Arrays.copyOfRange(maestro.products, page * pageSize, ((page + 1) * pageSize));

            } else {
                toReturn.products = Arrays.copyOfRange(maestro.products, page * pageSize, maestro.products.length);
            }
        }

        return toReturn;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // Builds the upload from the row the skeleton's cursor currently points to and starts
        // paging at page 0. The callback fires only after the last page or the first failure.
        cPriceLevelProductUpload upload = buildPriceLevelUpload(pBasics.getRecord(this.genericData.getCursor().getCursor()));
        if (upload != null) {
            uploadPages(upload, 0, callback);
        } else {
            if (callback != null) callback.completed(false);
        }
    }

    public final void uploadPages(final cPriceLevelProductUpload maestro, final int page, final IProcessDataCallback callback) {
        // Recursion ends when the page's first index reaches the product count: with 1200
        // products, page 3 starts at 1500, so the callback gets true. An empty products array
        // completes true at page 0 without any request.
        if ((page * pageSize) < maestro.products.length) {

            final cPriceLevelProductUpload toSend = getPage(maestro, page);

            new cRestfulCreatePriceLevelProducts(toSend)
                    .setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String step) {
                        }

                        @Override
                        public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                // The next page is requested only from this success callback, so
                                // pages go out strictly one after another.
                                uploadPages(maestro, page + 1, callback);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    }).run();
        } else
            {
                if (callback != null) callback.completed(true);
            }
    }
}
