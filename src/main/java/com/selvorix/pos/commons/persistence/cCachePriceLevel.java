/*
 * Caches price-level rows in a static list shared across the process and keyed by price-level
 * code. Every get method goes through loadPriceLevel, which answers from the list when the code is
 * already there. Otherwise it reads the tariff row and a count of taxed tariff articles from the
 * main connection and stores both through upsertPriceLevel. A code with no matching row is cached
 * too, with a null Value, so repeated lookups skip the database until IntializeCache clears the
 * list.
 */
package com.selvorix.pos.commons.persistence;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.assist.CursorIntReader;

import java.util.ArrayList;

public class cCachePriceLevel {
    /**
     * One cache entry: the code, the first matching tariff row or null, and whether any tariff
     * article for that code carries a tax.
     */
    public static class Pair {
        public String PriceLevel;
        public ContentValues Value;
        public boolean HasChildTaxes;
    }

    /**
     * Entries stay until IntializeCache runs. Each lookup scans the list in order, so its cost
     * grows with the number of codes cached.
     */
    public static ArrayList<Pair> cache = new ArrayList<>();

    public static void IntializeCache() {
        if (cCachePriceLevel.cache!=null)
            cCachePriceLevel.cache.clear();
        else
            cCachePriceLevel.cache = new ArrayList<>();
    }

    public static Pair loadPriceLevel(String priceLevel) {
        Pair ret = null;

        if (containsPriceLevel(priceLevel))
            ret = findPriceLevel(priceLevel);
        else {
            String sql = "";
            boolean hasChildTaxes = false;
            ContentValues cv = null;

            // sqlEscapeString turns the code into a quoted SQL string literal, so for code 01 the
            // condition reads Codigo = '01'.
            sql = "SELECT * FROM tm_Tarifas where Codigo = " + DatabaseUtils.sqlEscapeString(String.valueOf(priceLevel));
            fpGenericDataSource ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sql);
            ds.setIsReadOnly(true);
            ds.activateDataConnection();

            // Only the first matching row is kept; cv stays null when no row matches.
            if (ds.getCursor().getCount()>0) {
                cv = FirstRecordReader.readFirstRecord(ds);
            }
            // The first data source is closed and destroyed before the variable is reused for the
            // second query.
            ds.closeDataConnection();
            ds.destroy();

            // Counts the articles of this tariff whose Impuesto is neither empty nor null.
            sql = "SELECT count(*) FROM tm_TarifasArticulos where Codigo_Tarifa = " + DatabaseUtils.sqlEscapeString(String.valueOf(priceLevel)) + " and (Impuesto <> '' and Impuesto is not null)";
            ds = new fpGenericDataSource(null);
            ds.setConnectionId("main");
            ds.setQuery(sql);
            ds.setIsReadOnly(true);
            ds.activateDataConnection();

            // A count query returns one row even when nothing matches, so the count alone sets the
            // flag: 3 gives true and 0 gives false.
            if (ds.getCursor().getCount()>0) {
                hasChildTaxes = (CursorIntReader.readFirstInt(ds, 0) > 0);
            }
            ds.closeDataConnection();
            ds.destroy();

            // Stored even when cv is null, so a missing tariff is remembered as a cache entry.
            ret = upsertPriceLevel(priceLevel, cv, hasChildTaxes);
        }
        return ret;
    }

    public static Pair findPriceLevel(String priceLevel) {
        Pair ret = null;
        if (cCachePriceLevel.cache==null)
            cCachePriceLevel.cache = new ArrayList<>();

        for (int i=0;i<cache.size();i++) {
            if (pBasics.isEquals(priceLevel,cache.get(i).PriceLevel)) {
                ret = cache.get(i);
                break;
            }
        }
        return ret;
    }

    public static boolean containsPriceLevel(String priceLevel) {
        boolean found = false;

        if (cCachePriceLevel.cache==null)
            cCachePriceLevel.cache = new ArrayList<>();

        for (int i=0;i<cache.size();i++) {
            if (pBasics.isEquals(priceLevel,cache.get(i).PriceLevel)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Updates the first entry with an equal code in place, keeping the same Pair object, or
     * appends a new entry; either way it returns the stored entry.
     */
    public static Pair upsertPriceLevel(String priceLevel,ContentValues cv,boolean hasChildTaxes) {
        Pair ret = null;

        if (cCachePriceLevel.cache==null)
            cCachePriceLevel.cache = new ArrayList<>();

        for (int i=0;i<cache.size();i++) {
            if (pBasics.isEquals(priceLevel,cache.get(i).PriceLevel)) {
                cache.get(i).Value = cv;
                cache.get(i).HasChildTaxes = hasChildTaxes;
                ret = cache.get(i);
                break;
            }
        }
        if (ret==null) {
            ret = new Pair();
            ret.PriceLevel = priceLevel;
            ret.Value = cv;
            ret.HasChildTaxes = hasChildTaxes;
            cache.add(ret);
        }
        return ret;
    }

    public static ContentValues getPriceLevel(String priceLevel) {
        ContentValues cv = null;
        Pair p = cCachePriceLevel.loadPriceLevel(priceLevel);
        if (p!=null)
            cv = p.Value;
        return cv;
    }

    public static boolean getPriceLevelHasChildTaxes(String priceLevel) {
        Pair p = cCachePriceLevel.loadPriceLevel(priceLevel);
        if (p!=null)
            return p.HasChildTaxes;
        return false;
    }

    /**
     * Reads the Tipo column of the cached row, or returns null when there is no row.
     */
    public static String getPriceLevelKind(String priceLevel) {
        String ret = null;
        ContentValues cv = getPriceLevel(priceLevel);
        if (cv!=null)
            ret = cv.getAsString("Tipo");
        return ret;
    }

    public static String getPriceLevelTax(String priceLevel) {
        String ret = null;
        ContentValues cv = getPriceLevel(priceLevel);
        if (cv!=null)
            ret = cv.getAsString("ImpuestoTarifa");
        return ret;
    }

    /**
     * Returns true when no tariff row exists. With a row, only the value "S" gives true, and any
     * other value, such as "N", gives false.
     */
    public static boolean getPriceLevelTaxIncluded(String priceLevel) {
        boolean bret = true;
        ContentValues cv = getPriceLevel(priceLevel);
        if (cv!=null) {
            String ti = cv.getAsString("ImpuestoIncluido");
            if (pBasics.isEquals(ti,"S")) bret = true; else bret = false;
        }
        return bret;
    }
}
