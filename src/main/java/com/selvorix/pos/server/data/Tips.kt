/*
 * Builds the tip settings for the client from "CLNT" configuration keys, reading them again on
 * every call to get. Flag keys are narrowed to two allowed letters, and numeric keys fall back to
 * 0.0 (or 1 for the guest minimum) when they are missing or empty. The suggestion header is stored
 * as a one-entry map keyed by the ISO code of language code 0.
 */
package com.selvorix.pos.server.data

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.fpConfigData
import com.selvorix.pos.commons.persistence.cTranslations
import com.selvorix.pos.commons.syncro.structs.Tip
import com.google.gson.internal.LinkedTreeMap

class Tips {

    companion object {
        const val pageSize = 200

        /**
         * [id]: (all) el parámetro es necesario aunque no tenga un uso
         */
        fun get(id: String?): Tip {
            // Nothing is cached, so configuration changes show up on the next call.
            var ret = buildTip()
            return ret;
        }

        /**
         * Construir un TIP por medio de la información de la configuración
         * @return un objeto de tipo propina (Tip)
         */
        private fun buildTip(): Tip {
            var ret: Tip = Tip()

            val activo = fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED");
            // With "S", the inner expression keeps "S" and the status becomes "A". Any other
            // value, including a missing one, turns into "N", and the status becomes "I".
            ret.status = if (pBasics.isEquals(if(!pBasics.isEquals(activo, "S")) "N" else activo, "S")) "A" else "I";

            var forCreator = fpConfigData.getConfig("CLNT", ("TIPS_FORCREATOR"));
            // Only "S" is kept; every other value becomes "N".
            ret.assignment = if(pBasics.isEquals(forCreator, "S")) forCreator else "N";

            var manualAuto =  fpConfigData.getConfig("CLNT","TIPS_MANUALAUTO");
            // The mode and the payment method code are copied as returned, with no default.
            ret.mode = manualAuto;

            var payCode = fpConfigData.getConfig("CLNT","TIPS_CODIGOPAGO");
            ret.idPaymentMethod = payCode;

            var tipPercent = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
            ret.percent = if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0;

            // The tipPercent variable is reused for the keys that follow, even though they are not
            // percentages.
            tipPercent = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJEAVISO");
            ret.noticePercent = if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0;

            tipPercent = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
            // "S" is kept and anything else becomes "N".
            ret.calculationTicket = if (pBasics.isEquals(tipPercent, "S")) tipPercent else "N";

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");
            // A missing value falls back to "1", giving 1, and "4" gives 4. Text that is not an
            // integer, such as "2.5", makes toInt throw.
            ret.minGuest = (if (pBasics.isNotNullAndEmpty(tipPercent)) tipPercent else "1").toInt();

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_ANTESTAX");
            // "A" is kept and any other value becomes "D".
            ret.calculationMode = (if (pBasics.isEquals(tipPercent, "A")) tipPercent else "D");

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_SUGGESTIONS");
            ret.printSuggested =  (if (pBasics.isEquals(tipPercent, "S")) tipPercent else "N");

            // When the header key is configured, its text is used. Otherwise the master-language
            // default string is used. In both cases the map holds a single entry under the ISO
            // code for language code 0.
            if (fpConfigData.isConfig("CLNT", "TIPS_SUGGESTIONS_HEADER")) {
                var text = fpConfigData.getConfig("CLNT", "TIPS_SUGGESTIONS_HEADER");
                var tmulti = LinkedTreeMap<String, String>()
                tmulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), text)
                ret.suggestedHeaderMulti = tmulti
            } else {
                var text = psCommon.getMasterLanguageString("cabecera_propina_default");
                var tmulti = LinkedTreeMap<String, String>()
                tmulti.put(psCommon.getIsoForLanguage(cTranslations.GetLanguageIsoFromCode(0)), text) ;
                ret.suggestedHeaderMulti = tmulti
            }

            // The five suggestions follow the same rule as the percent: an empty or missing value
            // gives 0.0, and text that is not a number throws.
            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_1");
            ret.suggestion1 = if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0;

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_2");
            ret.suggestion2 = if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0;

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_3");
            ret.suggestion3 = if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0;

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_4");
            ret.suggestion4 = if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0;

            tipPercent =fpConfigData.getConfig("CLNT", "TIPS_SUGGESTION_5");
            ret.suggestion5 = (if(pBasics.isNotNullAndEmpty(tipPercent)) tipPercent.toDouble() else 0.0);

            return ret
        }
    }
}
