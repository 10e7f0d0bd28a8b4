/*
 * Returns a pack value's display name: the given name for iso -1 or the default language,
 * otherwise the translation stored under class "PAKV".
 */
package com.selvorix.pos.commons.persistence;

public class cPersistPacksValues {
    public static String getPackValorNombreTranslated(String sId, String sNombre, int iIso) {
        if (iIso==-1) return sNombre;
        if (cTranslations.GetDefaultLanguageIso()==iIso) return sNombre;
        return cTranslations.GetTranslationForClassIso("PAKV", sId,iIso);
    }

    /**
     * Always looks up the translation, even for the default language.
     */
    public static String getPackValorNombreTranslatedTo(String sId, int iIso) {
        return cTranslations.GetTranslationForClassIso("PAKV", sId,iIso);
    }

}
