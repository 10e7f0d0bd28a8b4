/*
 * Copies price-level product rows from the cloud REST services into the local table
 * tm_TarifasArticulos. For a full download, meetRequirements loads the price levels, taxes and
 * product codes into static arrays, and then processData walks the levels one request at a time.
 * PriceLevelProductsCallback and NextLevelCallback carry the loop from one level to the next.
 * processTracker applies single sync events instead, taking its lookup arrays from cDownloadCache.
 * All lookups and row building read the shared static arrays, so those must be filled first, or
 * codes resolve to null and rows are skipped.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.TranslatedMessageAppender;
import com.selvorix.base.data.ContentValuesBuilder;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevelProduct;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevelProducts;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPriceLevels;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetProductCodes;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTaxes;
import com.selvorix.cloud.commons.structs.setup.cPriceLevel;
import com.selvorix.cloud.commons.structs.setup.cPriceLevelProduct;
import com.selvorix.cloud.commons.structs.setup.cProductCode;
import com.selvorix.cloud.commons.structs.setup.cTax;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.components.messages.ProgressDialogCustomized;
import com.selvorix.pos.commons.persistence.trackers.Entity;
import com.selvorix.pos.commons.persistence.trackers.Kind;
import com.selvorix.pos.commons.persistence.trackers.Trackers;

public class cDownloadPriceLevelsProducts extends cDownloadSkeleton {

    /**
     * Lookup arrays shared by every static helper. While one is null, its find method returns
     * null.
     */
    public static cPriceLevel[] priceLevels;
    public static cProductCode[] productCodes;
    public static cTax[] taxes;
    /**
     * Progress counters for the sub-caption. totalRows grows by a batch's size when the batch
     * starts, and processedRows grows by it after the batch.
     */
    public static int totalRows=0;
    public static int processedRows=0;
    /**
     * Translation key of the progress sub-caption, resolved through TranslatedMessageAppender.
     */
    public static String dialogSubCaption="CLOUD_DOWNLOADING_PRICELEVELSPRODUCTS";

    public static void setPriceLevels(cPriceLevel[] paramItems){
        priceLevels=paramItems;
    };
    /**
     * Public wrappers over the linear searches below; they return null when the arrays are unset
     * or the id is absent.
     */
    public static cPriceLevel lookupPriceLevel(String id){
        return findPriceLevelById(id);
    };
    public static String lookupPriceLevelCode(String id){
        return findPriceLevelCodeById(id);
    }

    public static void setTaxes(cTax[] paramItems){
        taxes=paramItems;
    };
    public static void setProductCodes(cProductCode[] paramItems){
        productCodes=paramItems;
    };
    public static String lookupProductCode(String id){
        return findProductCodeById(id);
    }

    public static boolean isAvailableInStore(cPriceLevel priceLevel){
        return hasSelectedStore(priceLevel);
    };

    /**
     * Applies one sync tracker; a null tracker is reported as success. Each branch records the
     * change through Trackers and then edits the table on its own temporary connection, separate
     * from genericData.
     */
    public static void processTracker(cTracker tracker,IProcessDataCallback callback){
        if (tracker==null) {
            if (callback!=null) callback.completed(true);
            return;
        };
        switch (tracker.getKind()){
            // Delete takes the level and product codes straight from tracker.code and
            // tracker.extra, so it needs neither a request nor the lookup arrays.
            case Delete:
                Trackers.Companion.addTrackerData(tracker.getEntity(),tracker.getKind(),tracker.code,tracker.extra);
                fpGenericDataSource GD = cDownloadPriceLevelsProducts.createTemporalDataConnection();
                deleteRow(GD,tracker.code,tracker.extra);
                cDownloadPriceLevelsProducts.destroyTemporalDataConnection(GD);
                if (callback!=null) callback.completed(true);
                break;
            case Insert:
            case Edit:
                // The tracker path does not run meetRequirements, so the arrays read by
                // buildValues and the find methods are refreshed from cDownloadCache first.
                priceLevels=cDownloadCache.priceLevels;
                taxes=cDownloadCache.taxes;
                productCodes=cDownloadCache.productCodes;
                new cRestfulGetPriceLevelProduct(tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String message) {}
                    @Override
                    public void onFinished(Object extraData, cRestfulBase.RequestResultStatus requestStatus, Object objectOrCollection) {
                        if (requestStatus == cRestfulBase.RequestResultStatus.Successful) {
                            cPriceLevelProduct rec = (cPriceLevelProduct)objectOrCollection;
                            // Rows for a price level not assigned to the selected store are
                            // skipped, but still report success. If the id is not found, the
                            // row is skipped as well.
                            if (findPriceLevelById(rec.idRate)!=null && isAvailableInStore(findPriceLevelById(rec.idRate))) {
                                String rate = lookupPriceLevelCode(rec.idRate);
                                String product = findProductCodeById(rec.idProduct);
                                Trackers.Companion.addTrackerData(tracker.getEntity(), tracker.getKind(),rate, product);
                                fpGenericDataSource GD = cDownloadPriceLevelsProducts.createTemporalDataConnection();
                                // Insert first deletes any row with the same level and product, so
                                // a repeated insert event replaces the row rather than adding a
                                // second one.
                                GD.beginTransaction();
                                switch (tracker.getKind()){
                                    case Insert:
                                        deleteRow(GD, rate, product);
                                        cDownloadPriceLevelsProducts.addRow(GD,rec);
                                        break;
                                    case Edit:
                                        // modifyRow matches the row by the codes built from rec.
                                        modifyRow(GD,rec,tracker.code);
                                        break;
                                }
                                GD.commitTransaction();
                                cDownloadPriceLevelsProducts.destroyTemporalDataConnection(GD);
                            }
                            if (callback!=null) callback.completed(true);
                        } else {
                            if (callback!=null) callback.completed(false);
                        }
                    }
                }).run();
                break;
            case Reload:
                priceLevels=cDownloadCache.priceLevels;
                taxes=cDownloadCache.taxes;
                productCodes=cDownloadCache.productCodes;
                // Reload fetches every product of level tracker.idData and replaces all of that
                // level's rows.
                new cRestfulGetPriceLevelProducts(cCloudCommon.getSelectedCompany(),tracker.idData).setRequestCallback(new cRestfulBase.RequestCallback() {
                    @Override
                    public void onStep(String message) {}
                    @Override
                    public void onFinished(Object extraData, cRestfulBase.RequestResultStatus requestStatus, Object objectOrCollection) {
                        if (requestStatus == cRestfulBase.RequestResultStatus.Successful) {
                            String priceLevel = lookupPriceLevelCode(tracker.idData);
                            cPriceLevelProduct[] vec = (cPriceLevelProduct[])objectOrCollection;
                            for (cPriceLevelProduct rec:vec) {
                                String product = findProductCodeById(rec.idProduct);
                                // Each fetched row is recorded as an Insert entry, keyed by level
                                // code and product code.
                                Trackers.Companion.addTrackerData(Entity.PriceLevelProduct, Kind.Insert,priceLevel, product);
                            }
                            fpGenericDataSource GD = cDownloadPriceLevelsProducts.createTemporalDataConnection();
                            // Passing true makes insertProducts clear every row of this level
                            // before the inserts, inside one transaction. With no rows it clears
                            // nothing, so the deleteRow call after it clears the level instead.
                            insertProducts(GD,vec,0,vec.length,true,priceLevel,null);
                            if (vec.length==0) deleteRow(GD,priceLevel);
                            cDownloadPriceLevelsProducts.destroyTemporalDataConnection(GD);
                            if (callback!=null) callback.completed(true);
                        } else {
                            if (callback!=null) callback.completed(false);
                        }
                    }
                }).run();
                break;
        }
    }


    /**
     * Linear search comparing ids with pBasics.isEquals. The first match wins, so a duplicate id
     * resolves to the earliest entry, and the other find methods work the same way.
     */
    private static String findPriceLevelCodeById(String id) {
        if (priceLevels==null) return null;
        for (cPriceLevel rec:priceLevels)
            if (pBasics.isEquals(rec.id,id)) return rec.code;
        return null;
    }
    public static cPriceLevel findPriceLevelById(String id) {
        if (priceLevels==null) return null;
        for (cPriceLevel rec:priceLevels)
            if (pBasics.isEquals(rec.id,id)) return rec;
        return null;
    }
    public static String findProductCodeById(String id) {
        if (productCodes==null) return null;
        for (cProductCode rec:productCodes)
            if (pBasics.isEquals(rec.id,id)) return rec.code;
        return null;
    }
    /**
     * The result may be null; buildValues stores it in Impuesto as is.
     */
    private static String findTaxCodeById(String id){
        if (taxes==null) return null;
        for (cTax rec:taxes)
            if (pBasics.isEquals(rec.id,id)) return rec.code;
        return null;
    }
    /**
     * True only when the selected store's id is in the level's idStores; a null list counts as no
     * store.
     */
    private static boolean hasSelectedStore(cPriceLevel priceLevel){
        if (priceLevel.idStores==null) return false;
        for (String idStore:priceLevel.idStores)
            if (pBasics.isEquals(idStore, cCloudCommon.getSelectedStore())) return true;
        return false;
    }

    /**
     * One step of the level loop. An index past the end, including index 0 of an empty array, ends
     * the loop with success. A level outside the selected store is skipped by recursing directly.
     * An in-store level starts an asynchronous request, and the loop resumes at index + 1 through
     * continueLevels once its rows are inserted. Example: for levels [A in store, B not, C in
     * store], A is requested, B is skipped on resume, C is requested, and index 3 then completes
     * with true.
     */
    private void processLevel(cPriceLevel[] paramList,int paramIndex,IProcessDataCallback paramCallback){
        if (paramList.length<=paramIndex) {
            if (paramCallback != null) paramCallback.completed(true);
            return;
        }
        if (hasSelectedStore(paramList[paramIndex])) {
            new cRestfulGetPriceLevelProducts(cCloudCommon.getSelectedCompany(), paramList[paramIndex].id).setRequestCallback(new PriceLevelProductsCallback(this, paramList, paramIndex, paramCallback)).run();
        } else processLevel(paramList,paramIndex+1,paramCallback);
    }

    // When submitTransaction is set, the existing rows of optionalRate are deleted before inserting
    public static void insertProducts(fpGenericDataSource GD,cPriceLevelProduct[] vec,int index, int totalCount,boolean submitTransaction, String optionalRate,IProcessDataCallback callback){
        // Bounds go up to vec.length and break there, so the body runs only for real rows, and the
        // transaction begins only when vec is not empty.
        for (int i=0;i<=vec.length;i++) {
            if (i==vec.length) break;

            if (i==0) {
                // Example: batches of 3 and then 5 rows make totalRows 3 and then 8.
                totalRows=totalRows+totalCount;

                GD.beginTransaction();
                // The level's old rows are deleted inside the same transaction, so the delete and
                // the inserts commit together.
                if (submitTransaction) deleteRow(GD,optionalRate);
            }

            StringBuilder sb = new StringBuilder();
            TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,dialogSubCaption, sb, " (");
            // Shows processedRows + i + 1 of totalRows. Example: after a 3-row batch, the first
            // row of a 5-row batch reads 4 of 8.
            sb.append(processedRows+i+1);
            sb.append(" ");
            TranslatedMessageAppender.appendTranslatedMessage(psCommon.INSTANCE,"of", sb, " ");
            sb.append(totalRows);
            sb.append(")");
            ProgressDialogCustomized.setSubCaption(sb.toString());

            // A row whose level or product id cannot be resolved is skipped without error.
            addRow(GD,vec[i]);
        }
        // The counter advances by totalCount, not by the number of rows actually inserted.
        processedRows=processedRows+totalCount;

        GD.commitTransaction();

        // The callback is a NextLevelCallback in the bulk path and null in Reload.
        if (callback!=null) callback.completed(true);
    }

    @Override
    public void clearAllData() {
        doDeleteTable("tm_TarifasArticulos");
    }

    @Override
    public void createDataConnection() {
        // Opens the writable genericData over the table on the "main" connection; the bulk path
        // inserts through this object.
        genericData = new fpGenericDataSource(null);
        genericData.setConnectionId("main");
        genericData.setQuery("SELECT * FROM tm_TarifasArticulos order by Codigo");
        genericData.setIsReadOnly(false);
        genericData.activateDataConnection(false);
    }

    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        // Fetches price levels, then taxes, then product codes. Each request starts only after the
        // previous one succeeds, so the arrays fill in that order. The first failure reports false
        // and stops the chain, leaving the later arrays unchanged.
        new cRestfulGetPriceLevels(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String message) {}
            @Override
            public void onFinished(Object extraData, cRestfulBase.RequestResultStatus requestStatus, Object objectOrCollection) {
                if (requestStatus==cRestfulBase.RequestResultStatus.Successful) {
                    priceLevels=(cPriceLevel[])objectOrCollection;
                    new cRestfulGetTaxes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String message) {}
                        @Override
                        public void onFinished(Object extraData, cRestfulBase.RequestResultStatus requestStatus, Object objectOrCollection) {
                            if (requestStatus==cRestfulBase.RequestResultStatus.Successful) {
                                taxes=(cTax[])objectOrCollection;
                                new cRestfulGetProductCodes(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
                                    @Override
                                    public void onStep(String message) {}
                                    @Override
                                    public void onFinished(Object extraData, cRestfulBase.RequestResultStatus requestStatus, Object objectOrCollection) {
                                        if (requestStatus==cRestfulBase.RequestResultStatus.Successful) {
                                            productCodes = (cProductCode[]) objectOrCollection;
                                            if (callback != null) callback.completed(true);
                                        } else{
                                            if (callback!=null) callback.completed(false);
                                        }
                                    }}).run();
                            } else{
                                if (callback!=null) callback.completed(false);
                            }
                        }}).run();
                } else{
                    if (callback!=null) callback.completed(false);
                }
            }
        }).run();
        return;
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // Only totalRows is reset, so processedRows keeps any count from earlier runs in the
        // caption.
        totalRows=0;

        processLevel(priceLevels,0, callback);
    };

    /**
     * Static entry point that lets the callback classes re-enter the private processLevel on the
     * given instance.
     */
    public static void continueLevels(cDownloadPriceLevelsProducts products,cPriceLevel[] paramPL,int paramPC,IProcessDataCallback callback) {
        products.processLevel(paramPL,paramPC,callback);
    }

    public static void addRow(fpGenericDataSource GD,cPriceLevelProduct rec){
        ContentValues valores=buildValues(rec);
        if (valores!=null) GD.insert("tm_TarifasArticulos",valores);
    }

    /**
     * Removes one row by level code and product code; the overload below removes every row of one
     * level.
     */
    public static void deleteRow(fpGenericDataSource GD,String codeTariff,String codeProduct){
        GD.delete("tm_TarifasArticulos","Codigo_Tarifa=? and Codigo_Articulo=?",new String[]{codeTariff,codeProduct});
    }
    public static void deleteRow(fpGenericDataSource GD,String codeTariff){
        GD.delete("tm_TarifasArticulos","Codigo_Tarifa=?",new String[]{codeTariff});
    }

    /**
     * The key comes from the built values, so if the level or product does not resolve, nothing is
     * modified.
     */
    public static void modifyRow(fpGenericDataSource GD,cPriceLevelProduct rec,String code){
        ContentValues valores=buildValues(rec);
        if (valores!=null)
            GD.modify("tm_TarifasArticulos",valores,"Codigo_Tarifa=? and Codigo_Articulo=?",new String[]{valores.getAsString("Codigo_Tarifa"),valores.getAsString("Codigo_Articulo")});
    }

    /**
     * Returns null when the level or product id does not resolve, which turns addRow and modifyRow
     * into no-ops. Otherwise it holds both codes, the tax code (possibly null) and rec.amount as
     * Importe.
     */
    public static ContentValues buildValues(cPriceLevelProduct rec){
        String priceLevelCode=findPriceLevelCodeById(rec.idRate);
        String productCode=findProductCodeById(rec.idProduct);
        if ((priceLevelCode==null) || (productCode==null)) return null;
        ContentValues valores= ContentValuesBuilder.create(
                "Codigo_Tarifa",priceLevelCode,"Codigo_Articulo",productCode);
        String cod_tax = findTaxCodeById(rec.idTax);
        valores.put("Impuesto",cod_tax);
        valores.put("Importe",rec.amount);
        return valores;
    }
}
