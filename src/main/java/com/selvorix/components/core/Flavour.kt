/*
 * A build variant is described by a code and a name, with optional custom program name and data,
 * two tier settings, and its own FlavourDictionary, which it exposes only through read access.
 */
package com.selvorix.components.core

class Flavour(code:Int,name:String) {
    var code = 0
    var name: String? = null
    var customProgramName: String? = null
    var customData : Any? = null

    var applicationTier : ApplicationTier = ApplicationTier.Production
    var licensesTier : LicensesTier = LicensesTier.Production
    fun GetDictionary() : ArrayList<FlavourDictionary.FlavourDictionaryElement>? {
        return dictionary.GetDictionary()
    }
    fun HasDictionaryElements() : Boolean {
        return dictionary.HasElements()
    }
    private val dictionary = FlavourDictionary()

    init {
        this.code = code
        this.name = name
    }
}
