/*
 * Maps numeric language codes to Locale objects. forceLanguage applies the locale to the Resources
 * of CommonVariables.currentContext, so later string lookups through that context use it.
 * getForcedLanguage only builds the Locale and changes nothing. The two tables mostly agree but
 * differ at 9 (zh-CN versus zh) and at 17 (CommonVariables constants versus "ar"). They also
 * differ at -1, which getForcedLanguage maps to the device default while forceLanguage treats it
 * as English. Code 21 has no entry and falls to English in both. LanguageManager reads
 * currentLanguage to restore the locale after a temporary switch.
 */
package com.selvorix.components.core

import android.content.res.Configuration
import android.content.res.Resources

import java.util.Locale

object LocaleManager {
    /**
     * Uses the same numbering as the tables below and is not updated by forceLanguage itself.
     */
    var currentLanguage: Int = 0

    fun forceLanguage(forcedLanguage: Int) {
        val res = CommonVariables.currentContext!!.resources
        val assets = res.assets
        val dm = res.displayMetrics
        // Copying the current configuration means only the locale changes, and every other setting
        // is carried over unchanged.
        val conf = Configuration(res.configuration)
        when (forcedLanguage) {
            0 -> conf.locale = Locale("es")
            1 -> conf.locale = Locale("ca")
            2 -> conf.locale = Locale("gl")
            3 -> conf.locale = Locale("eu")
            4 -> conf.locale = Locale("en", "GB")
            5 -> conf.locale = Locale("fr")
            6 -> conf.locale = Locale("de")
            7 -> conf.locale = Locale("it")
            8 -> conf.locale = Locale("pt")
            9 -> conf.locale = Locale("zh", "CN")
            10 -> conf.locale = Locale("nl")
            11 -> conf.locale = Locale("ru")
            12 -> conf.locale = Locale("en", "US")
            13 -> conf.locale = Locale("pt", "BR")
            14 -> conf.locale = Locale("no")
            15 -> conf.locale = Locale("iw")
            16 -> conf.locale = Locale("tr")
            17 -> conf.locale = Locale(CommonVariables.ARABIAN_LANGUAGE, CommonVariables.ARABIAN_COUNTRY)
            18 -> conf.locale = Locale("ja")
            19 -> conf.locale = Locale("es", "PE")
            20 -> conf.locale = Locale("en", "AU")
            22 -> conf.locale = Locale("da")
            23 -> conf.locale = Locale("in")
            24 -> conf.locale = Locale("zh", "TW")
            25 -> conf.locale = Locale("th", "US")
            26 -> conf.locale = Locale("ko", "KR")
            else -> conf.locale = Locale("en")
        }

        val resources = Resources(assets, dm, conf)
        val currentResources = CommonVariables.currentContext!!.resources
        // Mutates the context's shared Resources in place, so every reader of that context sees
        // the new locale until another call changes it.
        currentResources.updateConfiguration(
            conf,
            CommonVariables.currentContext!!.resources.displayMetrics
        )
    }

    fun getForcedLanguage(forcedLanguage: Int): Locale? {
        // A blank Configuration here serves only as a holder for the chosen locale.
        val conf = Configuration()
        when (forcedLanguage) {
            -1 -> conf.locale = Locale.getDefault()
            0 -> conf.locale = Locale("es")
            1 -> conf.locale = Locale("ca")
            2 -> conf.locale = Locale("gl")
            3 -> conf.locale = Locale("eu")
            4 -> conf.locale = Locale("en", "GB")
            5 -> conf.locale = Locale("fr")
            6 -> conf.locale = Locale("de")
            7 -> conf.locale = Locale("it")
            8 -> conf.locale = Locale("pt")
            9 -> conf.locale = Locale("zh")
            10 -> conf.locale = Locale("nl")
            11 -> conf.locale = Locale("ru")
            12 -> conf.locale = Locale("en", "US")
            13 -> conf.locale = Locale("pt", "BR")
            14 -> conf.locale = Locale("no")
            15 -> conf.locale = Locale("iw")
            16 -> conf.locale = Locale("tr")
            17 -> conf.locale = Locale("ar")
            18 -> conf.locale = Locale("ja")
            19 -> conf.locale = Locale("es", "PE")
            20 -> conf.locale = Locale("en", "AU")
            22 -> conf.locale = Locale("da")
            23 -> conf.locale = Locale("in")
            24 -> conf.locale = Locale("zh", "TW")
            25 -> conf.locale = Locale("th", "US")
            26 -> conf.locale = Locale("ko", "KR")
            else -> conf.locale = Locale("en")
        }
        return conf.locale
    }
}
