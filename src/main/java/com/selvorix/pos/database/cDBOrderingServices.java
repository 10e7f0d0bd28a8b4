/*
 * Keeps the list of ordering services as one JSON array under "OrderingServices" in the private
 * "HUB" preferences. syncForced runs the services REST request, and OrderingServicesSyncCallback
 * stores the result through saveServices on a background thread before calling the listener. The
 * lookup methods reload and parse the stored array on every call and do linear searches by code or
 * id, so they reflect the latest sync or cacheServices write.
 */
package com.selvorix.pos.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.hub.cRestfulGetOrderingServices;
import com.selvorix.cloud.commons.structs.hub.cOrderingService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.selvorix.base.common.JsonDeserializer;
public class cDBOrderingServices {

    /**
     * The public static flag is shared by all callers. While it is true,
     * OrderingServicesSyncCallback saves without a progress dialog.
     */
    public static boolean syncEnabled = true;

    public static boolean getSyncEnabled() {
        return syncEnabled;
    }

    public static void cacheServices(cOrderingService[] methods) {
        saveServices(methods);
    }

    public static cOrderingService[] loadServices() {
        // The empty default means a missing key and an empty stored string both make this return
        // null, not an empty array.
        String patternsJson = PreferenceReader.getPreference(psCommon.INSTANCE, "HUB", Context.MODE_PRIVATE,"OrderingServices", "");
        if (pBasics.isNotNullAndEmpty(patternsJson))
            return (cOrderingService[]) JsonDeserializer.fromJson(patternsJson, cOrderingService[].class);
        else
            return null;
    }

    /**
     * A null array is serialized by Gson as the text "null". apply() makes the value visible to
     * the next read at once and writes to disk asynchronously.
     */
    public static void saveServices(cOrderingService[] services) {
        SharedPreferences prefs = psCommon.INSTANCE.getContext().getSharedPreferences("HUB", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new GsonBuilder().create();
        String methodsJson = gson.toJson(services);
        editor.putString("OrderingServices", methodsJson);
        editor.apply();
    }

    /**
     * Returns the first service whose code matches, or null when none is cached or none matches.
     * Each call re-reads and deserializes the whole array.
     */
    public static cOrderingService getOrderingServiceByCode(String code) {
        cOrderingService[] patterns = loadServices();
        if (patterns!=null) {
            for (cOrderingService singlePattern:patterns) {
                if (pBasics.isEquals(singlePattern.code, code))
                    return singlePattern;
            }
        }
        return null;
    }

    public static cOrderingService getOrderingServiceById(String id) {
        cOrderingService[] patterns = loadServices();
        if (patterns!=null) {
            for (cOrderingService singlePattern:patterns) {
                if (pBasics.isEquals(singlePattern.id, id))
                    return singlePattern;
            }
        }
        return null;
    }

    /**
     * Returns the literal "N/A" instead of null when the id is not found, so callers can show the
     * value directly.
     */
    public static String getOrderingServiceNameById(String id) {
        cOrderingService service = getOrderingServiceById(id);
        if (service!=null)
            return service.oName;
        return "N/A";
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

        // Unlike the price-level sync, there is no store precondition. The request always runs,
        // and the listener is reached only through the callback's Successful or Error path.
        cRestfulBase req = new cRestfulGetOrderingServices();
        req.setRequestCallback(new OrderingServicesSyncCallback(callback));
        req.run();
    }

}
