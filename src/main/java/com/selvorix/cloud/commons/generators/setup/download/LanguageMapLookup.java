/*
 * Looks up a value in a map keyed by ISO language text. The numeric language code is converted in
 * two steps: first to a language, then to that language's ISO key.
 */
package com.selvorix.cloud.commons.generators.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.google.gson.internal.LinkedTreeMap;

public final class LanguageMapLookup {
    @SuppressWarnings("unchecked")
    public static Object getValueForLanguage(int languageCode, psCommon common, LinkedTreeMap map) {
        int language = cTranslations.GetLanguageIsoFromCode(languageCode);
        String isoFromLanguage = common.getIsoForLanguage(language);
        // Returns null when the map has no entry for that key.
        return map.get(isoFromLanguage);
    }
}
