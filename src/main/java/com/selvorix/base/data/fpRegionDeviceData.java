/*
 * Caches and reads per-device configuration values from t0_Parametros in the dev data source,
 * keyed by region and a key matched against the DISPOSITIVO column. Lookup order is cache, exact
 * region, then wildcard region '*', and the final result, empty or not, is stored in the static
 * entries list. Unlike fpRegionData, the cursor is used without a null check, so each query must
 * yield a cursor. selectedRegion is set directly or through fpRegionData.setSelectedRegion, and is
 * read through getSelectedModelo.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

public class fpRegionDeviceData {
    /**
     * Separate from fpRegionData's list; nothing in this class removes entries, so cached values
     * persist while the class stays loaded.
     */
    public static ArrayList<DeviceCacheEntry> entries = new ArrayList<DeviceCacheEntry>();

    public static class DeviceCacheEntry {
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
        ds = QueryDataSourceOpener.open(null, "dev", "SELECT * FROM t0_Parametros where REGION = '" + String.valueOf(region).replace("'", "''") + "' and DISPOSITIVO = '" + String.valueOf(clave).replace("'", "''") + "'");
        // Zero rows leave the result empty, which sends the lookup on to the wildcard region.
        if (ds.getCursor().getCount() <= 0)
            result = "";
        else
            result = DataSourceValueReader.readString(ds, "VALOR");

        ds.closeDataConnection();
        ds.destroy();

        // A stored empty VALOR also counts as a miss here and falls back to region *.
        if (pBasics.isEquals(result,"")) {
            ds = QueryDataSourceOpener.open(null, "dev", "SELECT * FROM t0_Parametros where REGION = '*' and DISPOSITIVO = '" + String.valueOf(clave).replace("'", "''") + "'");
            if (ds.getCursor().getCount() <= 0)
                result = "";
            else {
                result = DataSourceValueReader.readString(ds, "VALOR");
            }
            ds.closeDataConnection();
            ds.destroy();
        }

        // Caching the empty result keeps a missing key from hitting the database on every call.
        cacheValue(region, clave, result);
        return result;
    }

    public static boolean isCached(String region,String clave) {
        if (entries == null) {entries = new ArrayList<DeviceCacheEntry>();}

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
        if (entries == null) {entries = new ArrayList<DeviceCacheEntry>();}

        for (int f=0;f<entries.size();f++) {
            if (pBasics.isEquals(region, entries.get(f).region)) {
                if (pBasics.isEquals(clave, entries.get(f).key)) {return entries.get(f).value;}
            }
        }
        return "";
    }

    public static void cacheValue(String region,String clave,String value) {
        if (entries == null) {entries = new ArrayList<DeviceCacheEntry>();}
        for (int f=0;f<entries.size();f++) {
            if (pBasics.isEquals(region, entries.get(f).region)) {
                if (pBasics.isEquals(clave, entries.get(f).key)) {
                    entries.get(f).value = value;
                    return;
                }
            }
        }
        DeviceCacheEntry ce = new DeviceCacheEntry();
        ce.region = region;
        ce.key = clave;
        ce.value = value;
        entries.add(ce);
    }

    public static boolean getConfigBoolean(String region,String clave) {
        String value = "";

        value = getConfigValue(region,clave);
        // Only the exact text S counts as true.
        if (pBasics.isEquals(value,"S"))
            return true;
        else
            return false;

    }

    public static String selectedRegion = "1";

    /**
     * Returns the same selectedRegion field that setSelectedRegion writes.
     */
    public static String getSelectedModelo() { return selectedRegion; }
    public static void setSelectedRegion(String modelo) { selectedRegion = modelo; }

    public static boolean getConfigBoolean(String clave) {
        String value = "";

        value = getConfigValue(getSelectedModelo(), clave);
        if (pBasics.isEquals(value, "S"))
            return true;
        else
            return false;
    }

}
