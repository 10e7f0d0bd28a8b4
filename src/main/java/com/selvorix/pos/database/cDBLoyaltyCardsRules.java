/*
 * Keeps the loyalty card rules as a JSON copy in the "FPOS" shared preferences and refreshes them
 * from the cloud. syncForced requests the rules for the selected company. On success it caches
 * them and hands them to cPersistLoyaltyCards. On error it hands over the last cached copy
 * instead, which is null if nothing was ever cached.
 */
package com.selvorix.pos.database;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.selvorix.base.common.PreferenceReader;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestCallback;
import com.selvorix.cloud.commons.restful.cRestfulBase.RequestResultStatus;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetLoyaltyCardsRules;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards.LoyaltyCardsRules;
import com.google.gson.GsonBuilder;

import com.selvorix.base.common.JsonDeserializer;
public class cDBLoyaltyCardsRules {

    public static LoyaltyCardsRules getLoyaltyCardsRules() {
        return loadLoyaltyCardsRules();
    }

    public static void saveLoyaltyCardsRules(LoyaltyCardsRules rules) {
        cacheLoyaltyCardsRules(rules);
    }

    /**
     * Returns null when nothing is cached or the stored string is empty. Otherwise it parses the
     * JSON written by cacheLoyaltyCardsRules.
     */
    public static LoyaltyCardsRules loadLoyaltyCardsRules() {
        psCommon instance = psCommon.INSTANCE;

        String cardRules = PreferenceReader.getPreference(instance,"FPOS", Activity.MODE_PRIVATE,"LoyaltyCardRules","");
        if (pBasics.isNotNullAndEmpty(cardRules)) {
            return (LoyaltyCardsRules) JsonDeserializer.fromJson(cardRules, LoyaltyCardsRules.class);
        } else
            return null;

    }

    public static void cacheLoyaltyCardsRules(LoyaltyCardsRules lcr) {
        psCommon instance = psCommon.INSTANCE;

        SharedPreferences prefs = instance.getContext().getSharedPreferences("FPOS", Context.MODE_PRIVATE);
        // apply() writes asynchronously, so the new value is visible to this process at once but
        // may reach disk later.
        prefs.edit().putString("LoyaltyCardRules",new GsonBuilder().create().toJson(lcr)).apply();
    }

    /**
     * Behaves exactly like syncForced.
     */
    public static void sync(iSyncCallback listener) {
        syncForced(listener);
    }

    public static void syncForced(iSyncCallback listener) {
        // Without a selected company no request is made, and the listener is told at once that
        // syncing finished.
        if (!pBasics.isNotNullAndEmpty(cCloudCommon.getSelectedCompany())) {
            if (listener != null) listener.finished();
            return;
        };

        cRestfulBase restRequest = new cRestfulGetLoyaltyCardsRules(cCloudCommon.getSelectedCompany());

        restRequest.setRequestCallback(new RequestCallback() {
            @Override
            public void onStep(String step) {}
            @Override
            public void onFinished(Object extraData, RequestResultStatus status, Object result) {
                switch (status) {
                    case Error:
                        cPersistLoyaltyCards.setLoyaltyCardsRules(loadLoyaltyCardsRules());
                        if (listener != null)
                            listener.finished();
                        break;
                    case Successful:
                        LoyaltyCardsRules lcr = (LoyaltyCardsRules) result;
                        // The rules are cached before being published, so the next error fallback
                        // reads these rules.
                        cacheLoyaltyCardsRules(lcr);
                        cPersistLoyaltyCards.setLoyaltyCardsRules(lcr);
                        if (listener != null) listener.finished();
                        break;
                    // Any other status leaves the cached rules unchanged and does not call the
                    // listener, so a caller waiting on finished() is not released.
                    default:
                        break;
                    }
                }
        });
        restRequest.run();
    }

    public interface iSyncCallback {
        void finished();
    }

}
