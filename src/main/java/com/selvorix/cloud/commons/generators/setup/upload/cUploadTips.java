/*
 * Builds one tip configuration for the selected company from CLNT client config entries and
 * uploads it through cRestfulCreateTip. It reads no database rows: processRows is overridden to
 * send this single object, and createDataConnection and processData are left empty.
 * meetRequirements downloads the company's payment methods into a static array, and buildTip
 * resolves the configured tip payment code against it. If that download has not happened,
 * idPaymentMethod is null.
 */
package com.selvorix.cloud.commons.generators.setup.upload;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.download.cRestfulGetPaymentMethods;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateTip;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;
import com.selvorix.cloud.commons.structs.setup.cTip;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

public class cUploadTips extends cUploadSkeleton {
    public static String dialogSubCaption = "CLOUD_UPLOADING_TIPS";

    /**
     * Static, so all instances share it, and it keeps its contents until setPaymentMethods
     * replaces it.
     */
    public static cPaymentMethod[] paymentMethods = null;

    public static void setPaymentMethods(cPaymentMethod[] paymentMethods) {
        cUploadTips.paymentMethods = paymentMethods;
    }

    /**
     * Converts local switches into the codes sent upstream. Some S/N switches become "A"/"I" and
     * others stay "S"/"N", and any other or missing value takes the "I" or "N" side. For example,
     * TIPS_ACTIVATED "S" gives status "A", while any other value, including null, gives "I".
     */
    public final cTip buildTip() {
        cTip tip = new cTip();

        tip.idCompany = cCloudCommon.getSelectedCompany();

        String config = fpConfigData.getConfig("CLNT","TIPS_ACTIVATED");
        if (pBasics.isEquals(config,"S")) tip.status = "A";
        else tip.status = "I";

        config = fpConfigData.getConfig("CLNT","TIPS_FORCREATOR");
        if (!pBasics.isEquals(config,"S")) config = "N";
        tip.assignment = config;

        // TIPS_MANUALAUTO is passed through unchanged with no default, so mode holds whatever
        // getConfig returned.
        config = fpConfigData.getConfig("CLNT","TIPS_MANUALAUTO");
        tip.mode = config;

        config = fpConfigData.getConfig("CLNT","TIPS_CODIGOPAGO");
        tip.idPaymentMethod = findPaymentMethodId(config);

        config = fpConfigData.getConfig("CLNT","TIPS_PORCENTAJE");
        // Each percent is parsed with Double.valueOf when the entry passes isNotNullAndEmpty, and
        // is 0.0 otherwise.
        if (pBasics.isNotNullAndEmpty(config)) tip.percent = Double.valueOf(config); else tip.percent = 0.0;

        config = fpConfigData.getConfig("CLNT","TIPS_PORCENTAJEAVISO");
        if (pBasics.isNotNullAndEmpty(config)) tip.noticePercent = Double.valueOf(config); else tip.noticePercent = 0.0;

        config = fpConfigData.getConfig("CLNT","TIPS_SOLOMESAS");
        if (!pBasics.isEquals(config,"S")) config = "N";
        tip.calculationTicket = config;

        config = fpConfigData.getConfig("CLNT","TIPS_COMENSALES");
        // The guest count defaults to the string "1" before parsing, so a missing entry gives
        // minGuest 1.
        if (!pBasics.isNotNullAndEmpty(config)) config = "1";
        tip.minGuest = Integer.valueOf(config);

        config = fpConfigData.getConfig("CLNT","TIPS_ANTESTAX");
        // Only "A" is kept as is; any other value, including null, becomes "D".
        if (!pBasics.isEquals(config,"A")) config = "D";
        tip.calculationMode = config;

        config = fpConfigData.getConfig("CLNT","TIPS_SUGGESTIONS");
        if (pBasics.isEquals(config,"S")) config = "A";
        else config = "I";
        tip.printSuggested = config;

        // In both branches the map holds one entry, keyed by the ISO code of the language with
        // code 0. Without the config entry, the text comes from the master language string
        // cabecera_propina_default.
        if (fpConfigData.isConfig("CLNT","TIPS_SUGGESTIONS_HEADER")) {
            config = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
            tip.suggestedHeaderMulti = new LinkedTreeMap<>();
            tip.suggestedHeaderMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),config);
        } else {
            tip.suggestedHeaderMulti = new LinkedTreeMap<>();
            tip.suggestedHeaderMulti.put(psCommon.INSTANCE.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)),psCommon.INSTANCE.getMasterLanguageString("cabecera_propina_default"));
        }

        // Each of the five suggestion slots defaults to "0" before parsing, so unset slots are
        // sent as 0.0.
        config = fpConfigData.getConfig("CLNT","TIPS_SUGGESTION_1");
        if (!pBasics.isNotNullAndEmpty(config)) config = "0";
        tip.suggestion1 = Double.valueOf(config);

        config = fpConfigData.getConfig("CLNT","TIPS_SUGGESTION_2");
        if (!pBasics.isNotNullAndEmpty(config)) config = "0";
        tip.suggestion2 = Double.valueOf(config);

        config = fpConfigData.getConfig("CLNT","TIPS_SUGGESTION_3");
        if (!pBasics.isNotNullAndEmpty(config)) config = "0";
        tip.suggestion3 = Double.valueOf(config);

        config = fpConfigData.getConfig("CLNT","TIPS_SUGGESTION_4");
        if (!pBasics.isNotNullAndEmpty(config)) config = "0";
        tip.suggestion4 = Double.valueOf(config);

        config = fpConfigData.getConfig("CLNT","TIPS_SUGGESTION_5");
        if (!pBasics.isNotNullAndEmpty(config)) config = "0";
        tip.suggestion5 = Double.valueOf(config);

        return tip;
    }

    /**
     * Returns the id of the first payment method whose code equals the given code. It returns null
     * when none matches or when the methods were never loaded.
     */
    public final String findPaymentMethodId(String code) {
        if (paymentMethods==null) return null;
        for (cPaymentMethod paymentMethod:paymentMethods) {
            if (pBasics.isEquals(paymentMethod.code,code)) return paymentMethod.id;
        }
        return null;
    }

    @Override
    public void meetRequirements(final IProcessDataCallback processDataCallback) {
        cRestfulGetPaymentMethods rest = new cRestfulGetPaymentMethods(cCloudCommon.getSelectedCompany());
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                if (status == cRestfulBase.RequestResultStatus.Successful) {
                    cUploadTips.setPaymentMethods((cPaymentMethod[])result);
                    if (processDataCallback!=null) processDataCallback.completed(true);
                } else {
                    if (processDataCallback!=null) processDataCallback.completed(false);
                }
            }

            @Override
            public void onStep(String module) {

            }
        });
        rest.run();
    }

    @Override
    public void createDataConnection() {
    }

    @Override
    public void processRows(final IProcessDataCallback processDataCallback) {
        // The tip is built when processRows runs, so it reflects the config at that moment and
        // whatever payment methods have been loaded so far.
        final cTip tip = buildTip();

        cRestfulCreateTip rest = new cRestfulCreateTip(tip);
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onFinished(Object restItem, cRestfulBase.RequestResultStatus status, Object result) {
                if (processDataCallback!=null) processDataCallback.completed(status== cRestfulBase.RequestResultStatus.Successful);
            }

            @Override
            public void onStep(String module) {

            }
        });
        rest.run();
    }

    @Override
    public void processData(IProcessDataCallback processDataCallback) {

    }
}
