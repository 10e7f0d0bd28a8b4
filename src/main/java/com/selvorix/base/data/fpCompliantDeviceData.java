/*
 * Looks up per-device configuration values from t0_ParametrosByDevice keyed by a compliant code
 * and a device code, and memoizes each result in a static list. getDeviceValue first consults the
 * cache through isCached and getCachedValue, then queries the "dev" connection, and stores
 * whatever it ends with through cacheValue. GetConfigBoolean turns a lookup into a flag,
 * optionally deriving the compliant code from the current device identifier.
 */
package com.selvorix.base.data;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.data.database.fpGenericDataSource;

import java.util.ArrayList;

public class fpCompliantDeviceData {
    /**
     * Shared by all callers and never pruned; each compliant/device pair has at most one entry
     * because cacheValue updates an existing match instead of adding.
     */
    public static ArrayList<DeviceDataItem> cache = new ArrayList<DeviceDataItem>();
    public static class DeviceDataItem {
        public String compliant;
        public String device;
        public String value;
    }

    public static boolean isCached(String compliant, String device) {
        boolean bFound = false;

        if (cache==null) cache = new ArrayList<DeviceDataItem>();

        for (int i=0; i<cache.size(); i++) {
            if (pBasics.isEquals(compliant,cache.get(i).compliant) && pBasics.isEquals(device,cache.get(i).device)) {
                bFound = true;
                break;
            }
        }
        return bFound;
    }
    /**
     * Returns "" when the pair is not cached, which callers cannot tell apart from a cached empty
     * value without isCached.
     */
    public static String getCachedValue(String compliant, String device) {
        String value = "";

        if (cache==null) cache = new ArrayList<DeviceDataItem>();

        for (int i=0; i<cache.size(); i++) {
            if (pBasics.isEquals(compliant,cache.get(i).compliant) && pBasics.isEquals(device,cache.get(i).device)) {
                value = cache.get(i).value;
                break;
            }
        }
        return value;
    }

    public static void cacheValue(String compliant, String device, String value) {
        boolean bFound = false;

        if (cache==null) cache = new ArrayList<DeviceDataItem>();

        for (int i=0; i<cache.size(); i++) {
            if (pBasics.isEquals(compliant,cache.get(i).compliant) && pBasics.isEquals(device,cache.get(i).device)) {
                cache.get(i).value = value;
                bFound = true;
                break;
            }
        }
        if (!bFound) {
            DeviceDataItem ddi = new DeviceDataItem();
            ddi.compliant = compliant;
            ddi.device = device;
            ddi.value = value;
            cache.add(ddi);
        }
    }

    /**
     * Resolves the compliant code from this device's identifier through pCompliant, then delegates
     * to the two-argument overload.
     */
    public static boolean GetConfigBoolean(String dgDeviceCode) {
        String valor = pCompliant.getCodeFromIdentifier(pCompliant.getDeviceIdentifier());

        return GetConfigBoolean(valor,dgDeviceCode);
    }
    /**
     * True only when the looked-up value is empty, for example no matching row; any non-empty
     * VALOR gives false.
     */
    public static boolean GetConfigBoolean(String compliantCode, String dgDeviceCode) {
        String valor = getDeviceValue(compliantCode, dgDeviceCode);

        if (pBasics.isEquals(valor, "")) return true; else return false;
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String quoteEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Lookup order: cache, then the row for this exact compliant code, then the row whose
     * COMPLIANT is '*' for the same device.
     */
    public static String getDeviceValue(String compliant, String dgDeviceCode) {
        String valor = "";

        if (isCached(compliant, dgDeviceCode))
            return getCachedValue(compliant, dgDeviceCode);

        String sql = "SELECT * FROM t0_ParametrosByDevice where COMPLIANT = '"+quoteEscape(compliant)+"' and DISPOSITIVO = '"+quoteEscape(dgDeviceCode)+"'";
        fpGenericDataSource dtModel = QueryDataSourceOpener.open(null, "dev", sql);
        // A count of zero or less means no row matched; otherwise only the first row's VALOR is
        // read.
        if (dtModel.getCursor().getCount()<=0) valor="";
        else {
            valor= DataSourceValueReader.readString(dtModel,"VALOR");
        }
        // Each query's data source is closed and destroyed before the next one is opened.
        dtModel.closeDataConnection();
        dtModel.destroy();

        if (pBasics.isEquals(valor,"")) {
            // Reached only when the exact lookup produced an empty value.
            sql = "SELECT * FROM t0_ParametrosByDevice where COMPLIANT = '*' and DISPOSITIVO = '"+quoteEscape(dgDeviceCode)+"'";
            dtModel = QueryDataSourceOpener.open(null, "dev", sql);
            if (dtModel.getCursor().getCount()<=0) valor=""; else {
                valor = DataSourceValueReader.readString(dtModel,"VALOR");
            }
            dtModel.closeDataConnection();
            dtModel.destroy();
        }

        if (!pBasics.isNotNullAndEmpty(valor)) {
            sql = "SELECT * FROM t0_ParametrosByDevice where (COMPLIANT <> '*') and (COMPLIANT <> '"+quoteEscape(compliant)+"') and DISPOSITIVO = '"+quoteEscape(dgDeviceCode)+"'";
            dtModel = QueryDataSourceOpener.open(null, "dev", sql);
            if (dtModel.getCursor().getCount()<=0) valor=""; else {
                valor="";
            }
            dtModel.closeDataConnection();
            dtModel.destroy();
        }

        // Empty results are cached too, so a pair with no value reaches the database only on its
        // first lookup.
        cacheValue(compliant, dgDeviceCode, valor);

        return valor;
    }
}
