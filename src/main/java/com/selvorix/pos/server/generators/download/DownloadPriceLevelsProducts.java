/*
 * Downloads the price list of each product per price level from a REST service into the local
 * tm_TarifasArticulos table, and applies single-row changes driven by trackers. meetRequirements
 * first loads the price levels into a static field. processData then asks for the total row count
 * and starts paging at page 0. requestProductPage sends one page request, and
 * PriceLevelProductsPageCallback answers it by calling storeProducts, which inserts the page
 * inside one transaction while updating a progress caption. The static row helpers and
 * processTracker work on any fpGenericDataSource passed in, while downloadLock is the one-permit
 * semaphore that the page callback acquires.
 */
package com.selvorix.pos.server.generators.download;

import android.content.ContentValues;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevelProduct;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevelProducts;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevelProductsCount;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetPriceLevels;
import com.selvorix.pos.commons.syncro.structs.PriceLevel;
import com.selvorix.pos.commons.syncro.structs.PriceLevelProduct;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;

import java.util.concurrent.Semaphore;

public class DownloadPriceLevelsProducts extends DownloadSkeleton {

    /**
     * Language key looked up through getMasterLanguageString to build the progress caption in
     * storeProducts.
     */
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_" + "PRICELEVELSPRODUCTS";
    /**
     * One permit, acquired by PriceLevelProductsPageCallback at the start of each page response
     * and released there when the page request fails or throws.
     */
    public static Semaphore downloadLock = new Semaphore(1);

    /**
     * Static, so it is shared by every instance; it stays null until a meetRequirements call
     * succeeds.
     */
    public static PriceLevel[] priceLevels;

    /**
     * Only a Successful status stores the returned array and reports true; any other status
     * reports false and leaves priceLevels as it was.
     */
    @Override
    public void meetRequirements(final IProcessDataCallback completionCallback) {
        RestfulServerGetPriceLevels priceLevels = new RestfulServerGetPriceLevels();
        priceLevels.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object task, cRestfulBase.RequestResultStatus result, Object data) {
                if (result == cRestfulBase.RequestResultStatus.Successful)
                {
                    setPriceLevels((PriceLevel[])data);

                    if (completionCallback!=null)
                        completionCallback.completed(true);
                } else {
                    if (completionCallback!=null)
                        completionCallback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        });
        priceLevels.run();
    }

    /**
     * Opens the read-write "main" connection over the table; storeProducts writes through the
     * genericData created here, so this must run before paging starts.
     */
    @Override
    public void createDataConnection() {
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_TarifasArticulos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    /**
     * A Successful reply with null data is treated as "nothing to download" and reports true; a
     * Successful reply with a count starts paging at page 0, and the final callback passes the
     * paging result through.
     */
    @Override
    public void processData(final IProcessDataCallback completionCallback) {

        RestfulServerGetPriceLevelProductsCount countService = new RestfulServerGetPriceLevelProductsCount();
        countService.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object data) {
                if (status == cRestfulBase.RequestResultStatus.Successful)
                {
                    if (data!=null) {
                        SimpleResult countResult = (SimpleResult)data;

                        // The count arrives as text, for example "250" becomes 250; text that is
                        // not a number makes parseInt throw inside this callback.
                        int count = Integer.parseInt(countResult.resultText);

                        fetchProductPage(DownloadPriceLevelsProducts.this,count, 0,new IProcessDataCallback() {
                            @Override
                            public void completed(boolean success) {
                                if (completionCallback!=null)
                                    completionCallback.completed(success);
                            }
                        });
                    } else {
                        if (completionCallback!=null)
                            completionCallback.completed(true);
                    }
                } else {
                    if (completionCallback!=null)
                        completionCallback.completed(false);
                }
            }

            @Override
            public void onStep(String message) {

            }
        });
        countService.run();
    }

    @Override
    public void clearAllData() {
        // Empties the whole table before a full download, so rows that no longer exist on the
        // server do not remain.
        doDeleteTable("tm_TarifasArticulos");
    }

    /**
     * Static entry point that just forwards to the instance method on sender.
     */
    public static void fetchProductPage(final DownloadPriceLevelsProducts sender, final int count, final int page, final IProcessDataCallback callback) {
        sender.requestProductPage(count, page, callback);
    }

    /**
     * Each page is its own request; whether another page follows is decided in
     * PriceLevelProductsPageCallback from count and page.
     */
    public final void requestProductPage(final int count, final int page, final IProcessDataCallback callback) {
        RestfulServerGetPriceLevelProducts products = new RestfulServerGetPriceLevelProducts(page);
        products.setRequestCallback(new PriceLevelProductsPageCallback(this, count, page, callback));
        products.run();
    }

    public static void storeProductPage(final DownloadPriceLevelsProducts sender, final PriceLevelProduct[] products, final int count, final int page, final IProcessDataCallback callback) {
        sender.storeProducts(products, count, page, callback);
    }

    /**
     * The loop runs one step past the last index, so that extra step commits the transaction
     * opened at index 0 and reports success to callback.
     */
    public final void storeProducts(final PriceLevelProduct[] products, final int count, final int page, final IProcessDataCallback callback) {
        for (int i = 0; i <= products.length; i++) {
            int offset = i;
            if (i != products.length) {
                if (i == 0)
                    genericData.beginTransaction();

                StringBuilder caption = new StringBuilder();
                caption.append(psCommon.INSTANCE.getMasterLanguageString(dialogSubCaption));
                caption.append(" (");
                // The caption shows the absolute row number, not the index within the page; with
                // PAGE_SIZE 100, page 2 and offset 0 show "(201 of count)".
                caption.append((page * RestfulServerGetPriceLevelProducts.PAGE_SIZE) + offset + 1);
                caption.append(" ");
                caption.append(psCommon.INSTANCE.getMasterLanguageString("of"));
                caption.append(" ");
                caption.append(count);
                caption.append(")");

                ProgressDialogCustomized.setSubCaption(caption.toString());

                addRow(genericData, products[i]);
            } else {
                genericData.commitTransaction();

                if (callback != null)
                    callback.completed(true);

                break;
            }
        }
    }

    /**
     * Appends one row built by toContentValues, without checking whether that rate and product
     * pair already exists.
     */
    public static void addRow(fpGenericDataSource genericData, PriceLevelProduct product) {
        ContentValues contentValues = toContentValues(product);

        genericData.insert("tm_TarifasArticulos", contentValues);
    }

    public static void deleteRow(fpGenericDataSource genericData, String id) {
        // Removes every product row of one rate code.
        genericData.delete("tm_TarifasArticulos", "Codigo_Tarifa=?", new String[] {id});
    }

    public static void deleteRow(fpGenericDataSource genericData, String id, String articulo) {
        genericData.delete("tm_TarifasArticulos", "Codigo_Tarifa=? and Codigo_Articulo=?", new String[] {id, articulo});
    }

    /**
     * The filter takes the rate and product codes from the product's own values, not from the id
     * argument.
     */
    public static void modifyRow(fpGenericDataSource genericData, PriceLevelProduct product, String id) {
        ContentValues contentValues = toContentValues(product);

        genericData.modify("tm_TarifasArticulos", contentValues, "Codigo_Tarifa=? and Codigo_Articulo=?", new String[] { contentValues.getAsString("Codigo_Tarifa"), contentValues.getAsString("Codigo_Articulo") });
    }

    /**
     * A null product yields empty ContentValues rather than throwing.
     */
    public static ContentValues toContentValues(PriceLevelProduct product) {
        ContentValues contentValues = new ContentValues();

        if (product!=null) {
            contentValues.put("Codigo_Tarifa", product.idRate);
            contentValues.put("Codigo_Articulo", product.idProduct);
            contentValues.put("Impuesto", product.idTax);
            contentValues.put("Importe", product.amount);
        }

        return contentValues;
    }

    /**
     * A null tracker reports true at once; Insert and Edit fetch one row by tracker code and extra
     * and then replace the local copy; Delete opens and closes a temporary connection and reports
     * true.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback completionCallback) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Delete:
                    fpGenericDataSource genericData = DownloadSkeleton.createTemporalDataConnection();

                    DownloadSkeleton.destroyTemporalDataConnection(genericData);

                    if (completionCallback != null) {
                        completionCallback.completed(true);
                    }

                    break;

                case Edit:
                case Insert:
                    RestfulServerGetPriceLevelProduct productResponse = new RestfulServerGetPriceLevelProduct(tracker.getCode(), tracker.getExtra());
                    productResponse.setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object request, cRestfulBase.RequestResultStatus status, Object data) {
                            if (status == cRestfulBase.RequestResultStatus.Successful) {
                                PriceLevelProduct product = (PriceLevelProduct) data;
                                String idRate = product.idRate;
                                String idProduct = product.idProduct;
                                fpGenericDataSource genericData = DownloadSkeleton.createTemporalDataConnection();

                                genericData.beginTransaction();

                                // Insert and Edit both delete the rate and product pair before
                                // adding it, so a repeated Insert cannot leave two rows for that
                                // pair.
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        deleteRow(genericData, idRate, idProduct);
                                        addRow(genericData, product);

                                        break;

                                    case Edit:
                                        deleteRow(genericData, idRate, idProduct);
                                        addRow(genericData, product);

                                        break;

                                    default:
                                        break;
                                }

                                genericData.commitTransaction();

                                DownloadSkeleton.destroyTemporalDataConnection(genericData);

                                if (completionCallback != null) {
                                    completionCallback.completed(true);
                                }
                            } else {
                                // Any non-Successful status reports false and leaves the table as
                                // it was.
                                if (completionCallback != null) {
                                    completionCallback.completed(false);
                                }
                            }
                        }

                        @Override
                        public void onStep(String message) {

                        }
                    });
                    productResponse.run();

                    break;

                default:
                    break;
            }
        } else if (completionCallback != null) {
            completionCallback.completed(true);
        }
    }

    public static void setPriceLevels(PriceLevel[] priceLevels) {
        DownloadPriceLevelsProducts.priceLevels = priceLevels;
    }

    public static Semaphore getDownloadLock() {return downloadLock;}
}
