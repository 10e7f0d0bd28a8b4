/*
 * Stores ordered pairs of text replacements. FindEntry applies them one after another, each to the
 * previous result and case-sensitively. For example, the entries (a,b) and (b,c) turn "a" into
 * "c".
 */
package com.selvorix.components.core

class FlavourDictionary {
    private var elements: ArrayList<FlavourDictionaryElement>? = ArrayList()
    fun AddEntry(orgcad: String, destcad: String) {
        val fld = FlavourDictionaryElement()
        fld.origin = orgcad
        fld.destination = destcad
        elements!!.add(fld)
    }

    fun FindEntry(orgcad: String, suffix: String?) : String {
        var result = orgcad
        if (elements == null) Initialize()
        // The suffix only decides whether replacements run. When CommonFunctions.isNotNullAndEmpty
        // rejects it, orgcad is returned unchanged.
        if (!CommonFunctions.isNotNullAndEmpty(suffix)) return result

        for (fld in elements!!) {
            result = result.replace(fld.origin!!, fld.destination!!, false)
        }

        return result
    }


    fun GetDictionary() : ArrayList<FlavourDictionaryElement>? {
        return elements
    }

    fun HasElements() : Boolean {
        return !elements!!.isEmpty()
    }

    fun Initialize() {
        if (elements == null) elements = ArrayList() else elements!!.clear()
    }

    class FlavourDictionaryElement {
        var origin: String? = null
        var destination: String? = null
    }
}
