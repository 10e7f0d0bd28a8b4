/*
 * Stores the server's tip settings as CLNT configuration entries rather than as table rows.
 * processData fetches one Tip and hands it to addTip, which calls saveTipConfig and then completes
 * true. processTracker does the same for a tracked Insert or Edit. The row-style methods keep the
 * shape of the other downloaders but ignore their data source: addRow and modifyRow both just save
 * the config, and deleteRow, createDataConnection and clearAllData have empty bodies. Each text
 * setting is written when present and deleted when absent, so a download replaces earlier values
 * instead of merging with them.
 */
package com.selvorix.pos.server.generators.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.trackers.Tracker;
import com.selvorix.pos.commons.syncro.restful.RestfulServerGetTips;
import com.selvorix.pos.commons.syncro.structs.Tip;
import com.google.gson.internal.LinkedTreeMap;

import java.util.Iterator;

/**
 * Downloader for the single tip settings object, whose target is configuration storage, not a
 * database table.
 */
public class DownloadTips extends DownloadSkeleton {

    public static String dialogSubCaption = "CLOUD_DOWNLOADING_TIPS";

    /**
     * The data source is ignored: a tip lives only in config entries, so adding and modifying are
     * the same write.
     */
    public static void addRow(fpGenericDataSource genericDataSource, Tip tip) {
        saveTipConfig(tip);
    }

    public static void modifyRow(fpGenericDataSource genericDataSource, Tip tip, String code) {
        saveTipConfig(tip);
    }

    public static void deleteRow(fpGenericDataSource genericDataSource, String code) {

    }

    /**
     * index is unused by addTip. It is kept so the signature matches the other downloaders.
     */
    public static void continueAddingTip(DownloadTips downloadTips, Tip tip, int index, IProcessDataCallback completionCallback) {
        downloadTips.addTip(tip, index, completionCallback);
    }

    /**
     * Writes each Tip field to a CLNT key. Each text field follows one rule: a value that
     * pBasics.isNotNullAndEmpty accepts is stored, otherwise the key is deleted, so a setting
     * cleared on the server is also cleared here. percent, noticePercent, minGuest and the five
     * suggestions have no absent case and are always written as String.valueOf of the field.
     */
    public static void saveTipConfig(Tip tip) {
        // status becomes a flag: "A" stores S, any other accepted value stores N, and a rejected
        // one deletes TIPS_ACTIVATED. For example, status "I" gives N.
        if (pBasics.isNotNullAndEmpty(tip.status)) {
            if (pBasics.isEquals(tip.status, "A")) {
                fpConfigData.setConfig("CLNT", "TIPS_ACTIVATED", "S");
            } else {
                fpConfigData.setConfig("CLNT", "TIPS_ACTIVATED", "N");
            }
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_ACTIVATED");
        }

        if (pBasics.isNotNullAndEmpty(tip.assignment)) {
            fpConfigData.setConfig("CLNT", "TIPS_FORCREATOR", tip.assignment);
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_FORCREATOR");
        }

        if (pBasics.isNotNullAndEmpty(tip.mode)) {
            fpConfigData.setConfig("CLNT", "TIPS_MANUALAUTO", tip.mode);
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_MANUALAUTO");
        }

        if (pBasics.isNotNullAndEmpty(tip.idPaymentMethod)) {
            fpConfigData.setConfig("CLNT", "TIPS_CODIGOPAGO", tip.idPaymentMethod);
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_CODIGOPAGO");
        }

        fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJE", String.valueOf(tip.percent));
        fpConfigData.setConfig("CLNT", "TIPS_PORCENTAJEAVISO", String.valueOf(tip.noticePercent));

        if (pBasics.isNotNullAndEmpty(tip.calculationTicket)) {
            fpConfigData.setConfig("CLNT", "TIPS_SOLOMESAS", tip.calculationTicket);
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_SOLOMESAS");
        }

        fpConfigData.setConfig("CLNT", "TIPS_COMENSALES", String.valueOf(tip.minGuest));

        if (pBasics.isNotNullAndEmpty(tip.calculationMode)) {
            fpConfigData.setConfig("CLNT", "TIPS_ANTESTAX", tip.calculationMode);
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_ANTESTAX");
        }

        if (pBasics.isNotNullAndEmpty(tip.printSuggested)) {
            fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS", tip.printSuggested);
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_SUGGESTIONS");
        }

        // localLanguage is compared with each header entry's key after psCommon and cTranslations
        // convert that key to a language value.
        int localLanguage = cTranslations.GetLanguageIsoFromCode(0);
        if (tip.suggestedHeaderMulti != null) {
            // Only an entry that matches localLanguage is stored. If several match, the last one
            // iterated wins. If none match, TIPS_SUGGESTIONS_HEADER keeps its earlier value,
            // because only a null map deletes it.
            Iterator it = tip.suggestedHeaderMulti.entrySet().iterator();
            while (it.hasNext()) {
                LinkedTreeMap.Entry<String, String> pair = (LinkedTreeMap.Entry<String, String>)it.next();
                int language = cTranslations.GetLanguageFromIso(psCommon.INSTANCE.getLanguageForIso(pair.getKey()));
                if (localLanguage == language)
                    fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS_HEADER", pair.getValue());
            }
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
        }

        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_1", String.valueOf(tip.suggestion1));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_2", String.valueOf(tip.suggestion2));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_3", String.valueOf(tip.suggestion3));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_4", String.valueOf(tip.suggestion4));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_5", String.valueOf(tip.suggestion5));
    }

    @Override
    public void createDataConnection() {
        // NOTE this is left intentionally empty
    }

    @Override
    public void clearAllData() {
        // NOTE this is left intentionally empty
    }

    @Override
    public void meetRequirements(IProcessDataCallback completionCallback) {
        if (completionCallback != null) {
            completionCallback.completed(true);
        }
    }

    /**
     * Saves the tip and reports true. saveTipConfig has no failure result, so this method never
     * completes with false.
     */
    public final void addTip(Tip tip, int index, IProcessDataCallback completionCallback) {
        addRow(genericData, tip);

        if (completionCallback != null) {
            completionCallback.completed(true);
        }
    }

    @Override
    public void processData(IProcessDataCallback completionCallback) {
        // A successful request with a response saves it through addTip. A successful request with
        // a null response completes true and leaves the config as it was. A failed request
        // completes false.
        new RestfulServerGetTips().setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object response) {
                if (result == cRestfulBase.RequestResultStatus.Successful) {
                    if (response != null) {
                        addTip((Tip)response, 0, completionCallback);
                    } else {
                        if (completionCallback != null) {
                            completionCallback.completed(true);
                        }
                    }
                } else {
                    if (completionCallback != null) {
                        completionCallback.completed(false);
                    }
                }
            }

            @Override
            public void onStep(String step) {

            }
        }).run();
    }

    /**
     * Handles a tracked tip change. RestfulServerGetTips takes no code, so Insert and Edit both
     * refetch the whole settings object and both end in saveTipConfig. The temporary connection is
     * created and destroyed, but the tip row methods do not use it. Delete only calls the empty
     * deleteRow and reports true, so the tip config stays as it was.
     */
    public static void processTracker(final Tracker tracker, final IProcessDataCallback completionCallback) {
        if (tracker != null) {
            switch (tracker.getKindValue()) {
                case Insert:
                case Edit:
                    new RestfulServerGetTips().setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onFinished(Object context, cRestfulBase.RequestResultStatus result, Object response) {
                            if (result == cRestfulBase.RequestResultStatus.Successful) {
                                fpGenericDataSource conn = createTemporalDataConnection();
                                // With a null response the whole switch is skipped, but the
                                // handler still reports true.
                                if (response != null)
                                switch (tracker.getKindValue()) {
                                    case Insert:
                                        // deleteRow has an empty body here, so Insert comes down
                                        // to saveTipConfig, just like Edit.
                                        deleteRow(conn, tracker.getCode());
                                        addRow(conn, (Tip)response);
                                        break;
                                    case Edit:
                                        modifyRow(conn, (Tip)response, tracker.getCode());
                                        break;
                                }
                                destroyTemporalDataConnection(conn);
                                if (completionCallback != null)
                                    completionCallback.completed(true);
                            } else {
                                if (completionCallback != null) {
                                    completionCallback.completed(false);
                                }
                            }
                        }

                        @Override
                        public void onStep(String step) {

                        }
                    }).run();
                    break;
                case Delete:
                    // Nothing is removed for a tip delete; the connection is only opened and
                    // closed before success is reported.
                    fpGenericDataSource conn = createTemporalDataConnection();
                    deleteRow(conn, tracker.getCode());
                    destroyTemporalDataConnection(conn);
                    if (completionCallback != null) {
                        completionCallback.completed(true);
                    }
                    break;
            }
        } else {
            if (completionCallback != null) {
                completionCallback.completed(true);
            }
        }
    }
}
