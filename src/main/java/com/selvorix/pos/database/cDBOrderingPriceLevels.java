/*
 * Keeps the price-level services for the selected store as one JSON string under
 * "OrderingPriceLevelServices" in the private "HUB" preferences. Syncing asks the server for the
 * selected store's data and hands the result to PriceLevelsSyncCallback, which stores it through
 * saveServices on a background thread. Lookups reload and parse that string on every call, so they
 * see whatever the last sync or cacheServices wrote.
 */
package com.selvorix.pos.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.hub.cRestfulGetPriceLevelServices;
import com.selvorix.cloud.commons.structs.hub.cPriceLevelServices;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.selvorix.base.common.JsonDeserializer;
public class cDBOrderingPriceLevels {
    /**
     * The public static flag is shared by all callers. While it is true, PriceLevelsSyncCallback
     * saves without a progress dialog.
     */
    public static boolean syncEnabled = true;

    public static boolean getSyncEnabled() {
        return syncEnabled;
    }

    public static void cacheServices(cPriceLevelServices methods) {
        saveServices(methods);
    }
    public static cPriceLevelServices loadServices() {
        // The empty default means a missing key and an empty stored string both make this return
        // null instead of parsing.
        String serviceJson = PreferenceReader.getPreference(psCommon.INSTANCE, "HUB", Context.MODE_PRIVATE,"OrderingPriceLevelServices", "");
        if (pBasics.isNotNullAndEmpty(serviceJson))
            return (cPriceLevelServices) JsonDeserializer.fromJson(serviceJson, cPriceLevelServices.class);
        else
            return null;
    }
    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so a
     * loadServices call right after this sees the new JSON.
     */
    public static void saveServices(cPriceLevelServices services) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("HUB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new GsonBuilder().create();
        String serviceJson = gson.toJson(services);
        editor.putString("OrderingPriceLevelServices", serviceJson);
        editor.apply();
    }

    /**
     * Returns the first detail whose idOrderingCompany matches, or null when nothing is cached,
     * the detail array is null, or no entry matches. Each call re-reads and deserializes the whole
     * preference string.
     */
    public static cPriceLevelServices.RateServiceDetail getInfoByOrderingCompanyId(String orderingCompanyId) {
        cPriceLevelServices services = loadServices();
        if (services!=null && services.rateServiceDetail!=null) {
            for (cPriceLevelServices.RateServiceDetail rateServiceDetail:services.rateServiceDetail) {
                if (pBasics.isEquals(rateServiceDetail.idOrderingCompany, orderingCompanyId))
                    return rateServiceDetail;
            }
        }
        return null;
    }
    public interface iSyncCallback {
        void finished();
    }

    /**
     * sync and syncForced behave the same; sync simply delegates.
     */
    public static void sync(iSyncCallback listener) {
        syncForced(listener);
    }

    public static void syncForced(iSyncCallback listener) {
        final iSyncCallback callback = listener;
        // Without a selected store no request is made and the listener is called immediately on
        // the caller's thread.
        if (pBasics.isNotNullAndEmpty(cCloudCommon.getSelectedStore())) {
            cRestfulBase req = new cRestfulGetPriceLevelServices(cCloudCommon.getSelectedStore());
            req.setRequestCallback(new PriceLevelsSyncCallback(callback));
            req.run();
        } else {
            if (callback!=null)
                callback.finished();
        }
    }
}
