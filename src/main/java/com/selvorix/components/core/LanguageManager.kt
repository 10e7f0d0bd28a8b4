/*
 * Turns string resources into display text. First, RegionDictionary rewrites the raw text for the
 * region. Then the flavour's program name replaces softwareName, and then each flavour dictionary
 * pair is substituted in order. Lookups by resource name resolve an identifier in mainContext's
 * package. On any exception they return the name prefixed with "***". The language-number overload
 * temporarily forces that locale through LocaleManager and afterwards restores
 * LocaleManager.currentLanguage, so it changes shared Resources while it runs.
 */
package com.selvorix.components.core

class LanguageManager {
    companion object {
        @JvmStatic
        var softwareName: String? = null

        @JvmStatic
        fun debrandString(input: String, flavour: Flavour?, region: String?): String? {
            if (!CommonFunctions.isNotNullAndEmpty(input)) return input

            var result = RegionDictionary.FindEntry(input, region)
            if (flavour == null) return result

            if (CommonFunctions.isNotNullAndEmpty(flavour.customProgramName))
                // softwareName must be set before a flavour with a custom program name is used, or
                // this throws.
                result = result.replace((softwareName)!!, flavour.customProgramName!!)

            if (!flavour.HasDictionaryElements()) return result

            val translations = flavour.GetDictionary()!!
            // Pairs are applied one after another, so a later origin can match text produced by an
            // earlier destination.
            for (translation in translations) result = result.replace(translation.origin!!, translation.destination!!)

            return result
        }

        @JvmStatic
        @JvmOverloads
        fun GetLanguageString(resourceId: Int, region: String? = null): String? {
            return debrandString(CommonVariables.currentContext!!.resources.getString(resourceId), Flavours.current, region ?: CommonVariables.currentRegion)
        }

        @JvmStatic
        fun GetLanguageString(resourceStr: String, language: Int): String? {
            return try {
                LocaleManager.forceLanguage(language)
                // getIdentifier returns 0 for an unknown name, and getString(0) then throws, which
                // the catch turns into "***" plus the name.
                val text = GetLanguageString(CommonVariables.currentContext?.resources?.getIdentifier(resourceStr, "string", CommonVariables.mainContext?.packageName)!!)
                LocaleManager.forceLanguage(LocaleManager.currentLanguage)
                text
            } catch (e: Exception) {
                LocaleManager.forceLanguage(LocaleManager.currentLanguage)
                "***$resourceStr"
            }
        }

        @JvmStatic
        @JvmOverloads
        fun GetLanguageString(resourceStr: String, region: String? = null): String? {
            return try {
                GetLanguageString(CommonVariables.currentContext?.resources?.getIdentifier(resourceStr, "string", CommonVariables.mainContext?.packageName)!!, region)
            } catch (e: Exception) {
                "***$resourceStr"
            }
        }
    }
}
