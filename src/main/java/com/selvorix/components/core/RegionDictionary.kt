/*
 * Holds substring replacements per region. Each AddEntry appends a new element with a single pair,
 * so a region can accumulate many elements. FindEntry applies every pair of every element whose
 * region equals the requested one, in insertion order, to the input. A null or empty region
 * returns the input unchanged, and Initialize empties the list.
 */
package com.selvorix.components.core

import java.util.ArrayList
import java.util.HashMap

object RegionDictionary {
    class RegionDictionaryElement {
        var region: String? = null
        var translations: HashMap<String, String> = hashMapOf()
    }

    private var elements: ArrayList<RegionDictionaryElement>? = arrayListOf()

    fun AddEntry(region: String?, orgcad: String, destcad: String) {
        val element = RegionDictionaryElement()
        element.region = region
        element.translations[orgcad] = destcad
        elements!!.add(element)
    }

    fun FindEntry(orgcad: String, region: String?): String {
        var result = orgcad

        if (elements == null) Initialize()

        if (!CommonFunctions.isNotNullAndEmpty(region)) return orgcad

        for (item in elements!!) {
            if (CommonFunctions.isEquals(item.region, region)) {
                for (key in item.translations.keys) {
                    // Replacements chain, so pairs "A"->"B" added before "B"->"C" turn "A" into
                    // "C".
                    result = result.replace(key, item.translations[key]!!)
                }
            }
        }
        return result
    }

    fun Initialize() {
        if (elements == null) elements = arrayListOf() else elements!!.clear()
    }
}
