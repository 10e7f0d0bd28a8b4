/*
 * A process-wide registry of Flavour objects, with current set by callers. Each lookup scans in
 * the order flavours were added and returns the first match, so when codes or names repeat, the
 * earliest flavour wins; null means no match.
 */
package com.selvorix.components.core

class Flavours {
    companion object {
        private var flavours = ArrayList<Flavour>()
        var current:Flavour? = null

        @JvmStatic
        fun AddFlavour(flavour: Flavour) {
            flavours.add(flavour)
        }

        @JvmStatic
        fun GetFlavour(code:Int) : Flavour? {
            for (flavour in flavours) {
                if (CommonFunctions.isEquals(code, flavour.code)) {
                    return flavour;
                }
            }
            return null;
        }

        @JvmStatic
        fun GetFlavour(name:String?) : Flavour? {
            for (flavour in flavours) {
                if (CommonFunctions.isEquals(name, flavour.name)) {
                    return flavour;
                }
            }
            return null;
        }


    }
}
