/*
 * Caches the list of ordering companies as JSON in the "HUB" shared preferences and looks
 * companies up in it by code or id. storeCompanies saves the list, then starts a background thread
 * that asks fpWebImage to load each company's image. Each lookup parses the stored JSON again, so
 * it reflects the last stored list but repeats the parsing on every call. syncForced starts the
 * cloud request and leaves the result handling to OrderingCompaniesSyncCallback.
 */
package com.selvorix.pos.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpWebImage;
import com.selvorix.cloud.commons.restful.hub.cRestfulGetOrderingCompanies;
import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;
import com.google.gson.GsonBuilder;

import com.selvorix.base.common.JsonDeserializer;
public class cDBOrderingCompanies {

    /**
     * Starts true, so the progress dialog in OrderingCompaniesSyncCallback is shown only when this flag is
     * set false elsewhere.
     */
    public static boolean initialized = true;

    public static boolean isInitialized () {
        return initialized;
    }

    public interface iSyncCallback {
        void finished();
    }

    public static void preloadCompanies(cOrderingCompany[] companies) {
        preloadImages(companies);
    }

    public static void saveCompanies(cOrderingCompany[] companies) {
        storeCompanies(companies);
    }

    /**
     * companies must not be null, since the for-each loop would throw. Companies without a url are
     * skipped.
     */
    public static void preloadImages(cOrderingCompany[] companies) {
        for (cOrderingCompany company: companies) {
            if (company.url != null) {
                fpWebImage.performImageLoading(company.url, 0, false, null);
            }
        }
    }

    /**
     * Returns null when nothing is stored or the stored string is empty.
     */
    public static cOrderingCompany[] loadCompanies(){
        psCommon instance = psCommon.INSTANCE;

        String orderingCompanies = PreferenceReader.getPreference(instance,"HUB", Activity.MODE_PRIVATE,"OrderingCompanies","");
        if (pBasics.isNotNullAndEmpty(orderingCompanies)) {
            return (cOrderingCompany[]) JsonDeserializer.fromJson(orderingCompanies, cOrderingCompany[].class);
        } else
            return null;
    }

    public static void storeCompanies(cOrderingCompany[] companies) {
        psCommon instance = psCommon.INSTANCE;

        SharedPreferences prefs = instance.getContext().getSharedPreferences("HUB", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, while the in-memory value is visible immediately.
        prefs.edit().putString("OrderingCompanies",new GsonBuilder().create().toJson(companies)).apply();

        // Image loading runs off the caller's thread, so storeCompanies returns without waiting
        // for it.
        Thread thread = new Thread() {
            public void run() {
                preloadImages(companies);
            }
        };
        thread.start();
    }

    /**
     * Linear search that returns the first company whose code matches. It returns null when none
     * match or nothing is stored.
     */
    public static cOrderingCompany getOrderingCompanyByCode (String code) {
        cOrderingCompany [] companies = loadCompanies();
        if (companies!=null) {
            for (cOrderingCompany company: companies) {
                if (pBasics.isEquals(company.code,code))
                    return company;
            }
        }
        return null;
    }

    /**
     * Works like getOrderingCompanyByCode but compares id.
     */
    public static cOrderingCompany getOrderingCompanyById (String id) {
        cOrderingCompany [] companies = loadCompanies();
        if (companies!=null) {
            for (cOrderingCompany company: companies) {
                if (pBasics.isEquals(company.id,id))
                    return company;
            }
        }
        return null;
    }

    /**
     * Falls back to "N/A" when no stored company has the id.
     */
    public static String getOrderingCompanyNameById (String id) {
        cOrderingCompany company = getOrderingCompanyById(id);
        if (company!=null)
            return company.oName;
        else
            return "N/A";
    }

    /**
     * Behaves the same as syncForced.
     */
    public static void sync (iSyncCallback callback) {
        syncForced(callback);
    }

    public static void syncForced(iSyncCallback callback) {
        cRestfulGetOrderingCompanies request = new cRestfulGetOrderingCompanies();
        request.setRequestCallback(new OrderingCompaniesSyncCallback(callback));
        request.run();
    }

}
