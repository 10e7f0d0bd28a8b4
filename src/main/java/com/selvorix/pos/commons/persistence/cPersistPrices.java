/*
 * Caches the active price levels (tm_Tarifas rows with Estado 'A' and Tipo '1') and their product
 * prices from tm_TarifasArticulos in the static prices list. fill rebuilds the list in one query
 * over all those levels, and the lookups below scan it in memory. The lookups iterate prices
 * directly, so initialize, initializeIfNecessary or fill must run before any of them. invalidate
 * sets the cache to null and also clears cTicket.LAST_RR.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;

import app.db.ColumnValueChecker;

import java.util.ArrayList;

public class cPersistPrices {
    /**
     * Product code and price without the tax code, as built by getPricesProductsSimple.
     */
    public static class SimplePriceProduct {
        public String productCode;
        public double price;
    }

    /**
     * Shared cache of loaded levels, in the order fill first meets each tariff code. A null value
     * means not loaded.
     */
    public static ArrayList<PriceLevel> prices;

    public static class PriceLevel {
        public static class PriceProduct {
            public String productCode;
            public double price;
            public String taxCode;
        }
        public String priceLevelCode;
        public ArrayList<PriceProduct> priceProducts;
        public PriceLevel() {
            priceProducts=new ArrayList<>();
        }

        public PriceLevel(String priceLevelCode) {
            this.priceLevelCode = priceLevelCode;
            priceProducts=new ArrayList<>();
        }

        /**
         * Appends the product without checking for an existing entry, so a repeated row gives a
         * repeated product.
         */
        public void addProduct(String productCode, double price,String taxCode) {
            PriceProduct priceProduct=new PriceProduct();
            priceProduct.productCode=productCode;
            priceProduct.price=price;
            priceProduct.taxCode=taxCode;
            priceProducts.add(priceProduct);
        }
    }

    /**
     * Reads the codes of active type-1 tariffs sorted by Codigo, and returns an empty list when
     * there are none.
     */
    public static ArrayList<String> loadPriceLevelCodes() {
        advCursor cPriceLevelCodes;
        ArrayList<String> priceLevelCodes=new ArrayList<>();
        fpGenericDataSource myData=new fpGenericDataSource(null);
        myData.setConnectionId("main");
        myData.setQuery("SELECT * from tm_Tarifas where Estado = 'A' and Tipo = '1' order by Codigo");
        myData.setIsReadOnly(true);
        myData.activateDataConnection();
        cPriceLevelCodes=myData.getCursor().getCursor();
        if (cPriceLevelCodes.getCount()>0) {
            cPriceLevelCodes.moveToFirst();
            while (!cPriceLevelCodes.isAfterLast()) {
                priceLevelCodes.add(myData.getCursor().getString("Codigo"));
                cPriceLevelCodes.moveToNext();
            }
        }
        DataSourceCloser.close(cPriceLevelCodes,myData);
        return priceLevelCodes;
    }

    public static void fill() {
        advCursor cPrices;
        // Clearing keeps the same list object when one already exists.
        if (prices==null) prices=new ArrayList<>();
        else prices.clear();
        String s="(";
        for (String priceLevelCode : loadPriceLevelCodes()) {
            // s starts as "(" (length 1), so every code but the first is preceded by a comma. For
            // example, codes A and B give ('A','B').
            if (s.length()>1) s = s.concat(",");
            // Single quotes are doubled so the code can be embedded in a quoted SQL literal
            s=s.concat("'" + (priceLevelCode == null ? null : priceLevelCode.replace("'", "''")) + "'");
        }
        s = s.concat(")");
        PriceLevel priceLevel=null;
        fpGenericDataSource myData=DataSourceFactory.createDataSource(null, "main");
        myData.setQuery("SELECT * from tm_TarifasArticulos where Codigo_Tarifa in "+s+" order by Codigo_Tarifa, Codigo_Articulo");
        myData.setIsReadOnly(true);
        myData.activateDataConnection();
        cPrices=myData.getCursor().getCursor();
        if (cPrices.getCount()>0) {
            cPrices.moveToFirst();
            while (!cPrices.isAfterLast()) {
                // Rows are ordered by Codigo_Tarifa, so the current level only changes when the
                // tariff code changes. getPriceLevelOrCreate returns the existing level for a code
                // already in the list.
                if (priceLevel==null) priceLevel=getPriceLevelOrCreate(myData.getCursor().getString("Codigo_Tarifa"));
                if (!ColumnValueChecker.isFieldEqual(myData,"Codigo_Tarifa",priceLevel.priceLevelCode)) priceLevel=getPriceLevelOrCreate(myData.getCursor().getString("Codigo_Tarifa"));
                priceLevel.addProduct(myData.getCursor().getString("Codigo_Articulo"),myData.getCursor().getDouble("Importe"),myData.getCursor().getString("Impuesto"));
                cPrices.moveToNext();
            }
        }
        DataSourceCloser.close(cPrices,myData);
    }

    /**
     * Returns the first level with the given code, or null when there is none.
     */
    public static PriceLevel getPriceLevel(String priceLevelCode) {
        for (PriceLevel priceLevel : prices) {
            if (pBasics.isEquals(priceLevel.priceLevelCode,priceLevelCode)) return priceLevel;
        }
        return null;
    }

    /**
     * A missing level is created empty and appended to prices, so later lookups find it.
     */
    public static PriceLevel getPriceLevelOrCreate(String priceLevelCode) {
        PriceLevel priceLevel = getPriceLevel(priceLevelCode);
        if (priceLevel==null) {
            priceLevel=new PriceLevel();
            priceLevel.priceLevelCode=priceLevelCode;
            prices.add(priceLevel);
        }
        return priceLevel;
    }

    /**
     * Returns the first matching product of the matching level, or null when either is absent.
     */
    public static PriceLevel.PriceProduct getPriceProduct(String priceLevelCode, String productCode) {
        for (PriceLevel priceLevel : prices) {
            if (pBasics.isEquals(priceLevel.priceLevelCode,priceLevelCode)) {
                for (PriceLevel.PriceProduct priceProduct : priceLevel.priceProducts) {
                    if (pBasics.isEquals(priceProduct.productCode,productCode))  return priceProduct;
                }
            }
        }
        return null;
    }

    /**
     * Collects the product's entry from every level, so a product priced in three levels yields
     * three entries.
     */
    public static ArrayList<PriceLevel.PriceProduct> getPricesProduct(String productCode) {
        ArrayList<PriceLevel.PriceProduct> res=new ArrayList<>();
        for (PriceLevel priceLevel : prices) {
            for (PriceLevel.PriceProduct priceProduct : priceLevel.priceProducts) {
                if (pBasics.isEquals(priceProduct.productCode,productCode)) {
                    res.add(priceProduct);
                }
            }
        }
        return res;
    }

    /**
     * Returns one level code per matching entry, so a level that lists the product twice appears
     * twice.
     */
    public static ArrayList<String> getPricesProductSimple(String productCode) {
        ArrayList<String> res=new ArrayList<>();
        for (PriceLevel priceLevel : prices) {
            for (PriceLevel.PriceProduct priceProduct : priceLevel.priceProducts) {
                if (pBasics.isEquals(priceProduct.productCode,productCode)) {
                    res.add(priceLevel.priceLevelCode);
                }
            }
        }
        return res;
    }

    public static String[] getPricesProductSimpleAsArray(String productCode) {
        return getPricesProductSimple(productCode).toArray(new String[0]);
    }

    /**
     * Returns an empty list when productCodes is null. Otherwise the results follow the level's
     * product order, not the order of productCodes.
     */
    public static ArrayList<SimplePriceProduct> getPricesProductsSimple(String priceLevelCode, ArrayList<String> productCodes) {
        ArrayList<SimplePriceProduct> res=new ArrayList<>();
        if (productCodes!=null) {
            for (PriceLevel priceLevel : prices) {
                if (pBasics.isEquals(priceLevel.priceLevelCode,priceLevelCode)) {
                    for (PriceLevel.PriceProduct priceProduct : priceLevel.priceProducts) {
                        if (productCodes.contains(priceProduct.productCode)) {
                            SimplePriceProduct simplePriceProduct=new SimplePriceProduct();
                            simplePriceProduct.productCode= priceProduct.productCode;
                            simplePriceProduct.price=priceProduct.price;
                            res.add(simplePriceProduct);
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Always reloads into a new list, even when a cache exists.
     */
    public static void initialize() {
        prices=new ArrayList<>();
        fill();
    }

    public static void initializeIfNecessary() {
        if (prices==null) initialize();
    }

    /**
     * Setting the cache to null makes the next initializeIfNecessary reload it.
     */
    public static void invalidate() {
        prices=null;
        cTicket.LAST_RR=null;
    }
}
