/*
 * Reads configuration values keyed by region and key from the t0_Parametros table of the glo data
 * source, with an in-memory cache in front of it. getConfigValue first checks the static entries
 * list, then queries the exact region, then falls back to the wildcard region '*'. It stores
 * whatever it got, even an empty string. The Boolean helpers treat only the exact text S as true.
 * setSelectedRegion forwards the region to fpRegionDeviceData so both classes share the same
 * default region.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

public class fpRegionData {

    /**
     * Linear list shared by all callers; lookups are O(n) and entries live until clearRegionData.
     */
    public static ArrayList<CacheEntry> entries = new ArrayList<CacheEntry>();

    public static class CacheEntry {
        public String region;
        public String key;
        public String value;
    }

    public static String getConfigValue(String region,String clave) {
        String result = "";
        if (isCached(region,clave)) {
            return getCachedValue(region, clave);
        }

        fpGenericDataSource ds;
        // Single quotes are doubled so the values cannot break out of the SQL literals
        ds = QueryDataSourceOpener.open(null, "glo", "SELECT * FROM t0_Parametros where REGION = '" + String.valueOf(region).replace("'", "''") + "' and CLAVE = '" + String.valueOf(clave).replace("'", "''") + "'");

        // A null cursor or zero rows leave the result empty, which triggers the wildcard lookup
        // below.
        if ((ds.getCursor() == null || ds.getCursor().getCount() <= 0))
           result = "";
        else {
            result = DataSourceValueReader.readString(ds, "VALOR");
        }
        ds.closeDataConnection();
        ds.destroy();

        // Example: region 2 has no row for a key but region * has VALOR 10, so 10 is returned and
        // cached under region 2.
        if (pBasics.isEquals(result,"")) {
            ds = QueryDataSourceOpener.open(null, "glo", "SELECT * FROM t0_Parametros where REGION = '*' and CLAVE = '" + String.valueOf(clave).replace("'", "''") + "'");

            if ((ds.getCursor() == null || ds.getCursor().getCount() <= 0))
                result = "";
            else {
                result = DataSourceValueReader.readString(ds, "VALOR");
            }
            ds.closeDataConnection();
            ds.destroy();
        }

        // Empty results are cached too, so a missing key is not queried again until the cache is
        // cleared.
        cacheValue(region, clave, result);
        return result;
    }

    public static boolean isCached(String region,String clave) {
        if (entries == null) entries = new ArrayList<CacheEntry>();
        for (int f=0;f<entries.size();f++) {
            if (pBasics.isEquals(region, entries.get(f).region)) {
                if (pBasics.isEquals(clave, entries.get(f).key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getCachedValue(String region,String clave) {
        if (entries == null) entries = new ArrayList<CacheEntry>();
        for (int f=0;f<entries.size();f++) {
            if (pBasics.isEquals(region, entries.get(f).region)) {
                if (pBasics.isEquals(clave, entries.get(f).key)) {return entries.get(f).value;}
            }
        }
        return "";
    }

    /**
     * Overwrites the value of an existing region/key pair instead of appending a duplicate entry.
     */
    public static void cacheValue(String region,String clave,String value) {
        if (entries == null) {entries = new ArrayList<CacheEntry>();}
        for (int f=0;f<entries.size();f++) {
            if (pBasics.isEquals(region, entries.get(f).region)) {
                if (pBasics.isEquals(clave, entries.get(f).key)) {
                    entries.get(f).value = value;
                    return;
                }
            }
        }
        CacheEntry ce = new CacheEntry();
        ce.region = region;
        ce.key = clave;
        ce.value = value;
        entries.add(ce);
    }

    public static boolean getConfigBoolean(String region,String clave) {
        String value = "";

        value = getConfigValue(region,clave);
        // Any value other than exactly S, including empty or missing, yields false.
        if (pBasics.isEquals(value,"S"))
            return true;
        else
            return false;
    }

    public static void clearRegionData() {
        // Limpiamos toda la cache
        if (entries == null) {
            entries = new ArrayList<CacheEntry>();
        } else {
            entries.clear();
        }
    }

    public static String selectedRegion = "1";

    public static String getSelectedRegion() { return selectedRegion; }
    public static void setSelectedRegion(String region) {
        selectedRegion = region;
        fpRegionDeviceData.setSelectedRegion(region);
    }

    public static boolean getConfigBoolean(String clave) {
        String value = "";

        value = getConfigValue(getSelectedRegion(), clave);
        if (pBasics.isEquals(value, "S"))
            return true;
        else
            return false;
    }
}
