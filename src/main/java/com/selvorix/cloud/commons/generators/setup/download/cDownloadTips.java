/*
 * Downloads the cloud tip settings for the selected company and stores them as CLNT configuration
 * keys rather than table rows. meetRequirements loads payment methods into the static
 * paymentMethods array. applyTipSettings then uses getPaymentMethodCode to turn the tip's payment
 * method id into a local code, so meetRequirements has to finish before processData fetches the
 * single cTip and passes it to addRow. processTracker applies one tracked change, taking payment
 * methods from cDownloadCache and refetching the settings for inserts and edits. Every path ends
 * with the callback: true on success, false when a request fails.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPaymentMethods;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetTips;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;
import com.selvorix.cloud.commons.structs.setup.cTip;
import com.selvorix.cloud.commons.structs.setup.sync.cTracker;
import com.selvorix.pos.commons.persistence.cTranslations;

import java.util.Map;

public class cDownloadTips extends cDownloadSkeleton {
    /**
     * Shared by every instance and static method. It is filled by meetRequirements or copied from
     * cDownloadCache in processTracker; while it is null, every payment method lookup yields null.
     */
    public static cPaymentMethod[] paymentMethods = null;
    public static String dialogSubCaption = "CLOUD_DOWNLOADING_TIPS";


    /**
     * Tip settings form one configuration record, so adding one means overwriting the CLNT keys
     * through applyTipSettings.
     */
    public static void addRow(fpGenericDataSource genericData, cTip tip) {
        applyTipSettings(tip);
    }

    /**
     * An edit rewrites every key from the tip exactly as an insert does, so the outcome matches
     * addRow.
     */
    public static void modifyRow(fpGenericDataSource genericData, cTip tip, String code) {
        applyTipSettings(tip);
    }

    public static void deleteRow(fpGenericDataSource genericData, String code) {}

    public static void setPaymentMethods(cPaymentMethod[] paymentMethods) {
        cDownloadTips.paymentMethods = paymentMethods;
    }

    // Resolves the local payment method code from its cloud id
    public static String getPaymentMethodCode(String id) {
        // Linear scan where the first entry with an equal id wins. For example, with {id "x1",
        // code "03"} and {id "x2", code "07"}, id "x2" yields "07" and an unknown id yields null.
        if (cDownloadTips.paymentMethods == null)
            return null;
        for (cPaymentMethod paymentMethod : cDownloadTips.paymentMethods) {
            if (pBasics.isEquals(paymentMethod.id, id))
                return paymentMethod.code;
        }
        return null;
    }

    // Stores the tip settings in the CLNT configuration
    public static void applyTipSettings(cTip tip) {
        // Each optional text field follows one rule: a non-empty value is written, and a null or
        // empty one deletes the key so a setting from an earlier download does not remain. Status
        // "A" becomes "S"; any other non-empty status becomes "N".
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
            // The stored value is the local code found in paymentMethods, which is null when the
            // id is not in the loaded array.
            fpConfigData.setConfig("CLNT", "TIPS_CODIGOPAGO", getPaymentMethodCode(tip.idPaymentMethod));
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_CODIGOPAGO");
        }

        // Numeric fields are always written as their String.valueOf text and have no delete
        // branch.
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

        // Same mapping as status: "A" gives "S", any other non-empty value gives "N", and null or
        // empty removes the key.
        if (pBasics.isNotNullAndEmpty(tip.printSuggested)) {
            if (pBasics.isEquals(tip.printSuggested, "A")) {
                fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS", "S");
            } else {
                fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS", "N");
            }
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_SUGGESTIONS");
        }

        // Each map key is turned from ISO text into a language and then into a language number,
        // and compared with the number derived from code 0. If several keys match, the last one
        // iterated wins. If none match, the stored header stays as it was; only a null map removes
        // it.
        int selectedLanguage = cTranslations.GetLanguageIsoFromCode(0);
        if (tip.suggestedHeaderMulti != null) {
            for (Map.Entry<String, String> entry : tip.suggestedHeaderMulti.entrySet()) {
                if (selectedLanguage == cTranslations.GetLanguageFromIso(psCommon.INSTANCE.getLanguageForIso(entry.getKey()))) {
                    fpConfigData.setConfig("CLNT", "TIPS_SUGGESTIONS_HEADER", entry.getValue());
                }
            }
        } else {
            fpConfigData.delConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
        }

        // All five suggestion amounts are written on every call, zero included.
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_1", String.valueOf(tip.suggestion1));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_2", String.valueOf(tip.suggestion2));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_3", String.valueOf(tip.suggestion3));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_4", String.valueOf(tip.suggestion4));
        fpConfigData.setConfig("CLNT", "TIPS_SUGGESTION_5", String.valueOf(tip.suggestion5));
    }

    /**
     * No table connection is opened, because tips go to configuration only.
     */
    @Override
    public void createDataConnection() {
    }

    @Override
    public void clearAllData() {
    }

    @Override
    public void meetRequirements(IProcessDataCallback callback) {
        // Fetches payment methods for the selected company. On success the result replaces
        // paymentMethods and the callback gets true; on failure the array is left as it was and
        // the callback gets false.
        cRestfulGetPaymentMethods restfulGetPaymentMethods = new cRestfulGetPaymentMethods(cCloudCommon.getSelectedCompany());
        restfulGetPaymentMethods.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String status) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    cDownloadTips.paymentMethods = (cPaymentMethod[])resultData;
                    if (callback != null) callback.completed(true);
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        }).run();
    }

    @Override
    public void processData(IProcessDataCallback callback) {
        // The tips endpoint yields one cTip, not an array. A successful null result completes with
        // true and leaves the configuration untouched.
        cRestfulGetTips restfulGetTips = new cRestfulGetTips(cCloudCommon.getSelectedCompany());
        restfulGetTips.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String status) {

            }

            @Override
            public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    if (resultData != null) {
                        insertTipAndComplete((cTip) resultData, 0, callback);
                        return;
                    }
                    if (callback != null) callback.completed(true);
                } else {
                    if (callback != null) callback.completed(false);
                }
            }
        }).run();
    }

    /**
     * The configuration writes finish before the callback is told of success.
     */
    public final void insertTipAndComplete(cTip tip, int index, IProcessDataCallback callback) {
        addRow(cDownloadTips.this.genericData, tip);
        if (callback != null) callback.completed(true);
    }

    public static void addTipWithCallback(cDownloadTips downloader, cTip tip, int index, IProcessDataCallback callback) {
        downloader.insertTipAndComplete(tip, index, callback);
    }

    /**
     * Applies one tracked change. Insert and Edit copy the cached payment methods so codes resolve
     * without meetRequirements, then refetch the whole tip settings. Delete calls deleteRow on a
     * temporary connection and completes at once. A null tracker completes with true and changes
     * nothing.
     */
    public static void processTracker(cTracker tracker, IProcessDataCallback callback) {
        if (tracker != null) {
            switch (tracker.getKind()) {
                case Insert:
                case Edit:
                    cDownloadTips.paymentMethods = cDownloadCache.paymentMethods;
                    new cRestfulGetTips(cCloudCommon.getSelectedCompany()).setRequestCallback(new cRestfulBase.RequestCallback() {
                        @Override
                        public void onStep(String status) {

                        }

                        @Override
                        public void onFinished(Object sender, cRestfulBase.RequestResultStatus resultStatus, Object resultData) {
                            if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                                // The temporary connection is created and destroyed around the row
                                // calls, before the callback runs, whether or not data came back.
                                fpGenericDataSource customConnection = createTemporalDataConnection();
                                if (resultData != null) switch (tracker.getKind()) {
                                    case Delete:
                                        break;
                                    case Edit:
                                        modifyRow(customConnection, (cTip) resultData, tracker.code);
                                        break;
                                    // Insert calls deleteRow for the tracker code and then addRow,
                                    // so Insert and Edit both end by rewriting the settings
                                    // through applyTipSettings.
                                    case Insert:
                                        deleteRow(customConnection, tracker.code);
                                        addRow(customConnection, (cTip) resultData);
                                        break;
                                }
                                destroyTemporalDataConnection(customConnection);
                                if (callback != null) callback.completed(true);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    }).run();
                    break;
                case Delete:
                    fpGenericDataSource customConnection = createTemporalDataConnection();
                    deleteRow(customConnection, tracker.code);
                    destroyTemporalDataConnection(customConnection);
                    if (callback != null) callback.completed(true);
                    break;
            }
        } else {
            if (callback != null) callback.completed(true);
        }
    }

}
