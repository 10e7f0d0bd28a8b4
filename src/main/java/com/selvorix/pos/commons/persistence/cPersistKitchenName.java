/*
 * Looks up a kitchen name's translation into a language using translation class "NCOC".
 */
package com.selvorix.pos.commons.persistence;

public class cPersistKitchenName {

    public static String getNombreCocinaNombreTranslatedTo(String nombreCocina, int languageIso) {
        return cTranslations.GetTranslationForClassIso("NCOC",nombreCocina,languageIso);
    }
}
