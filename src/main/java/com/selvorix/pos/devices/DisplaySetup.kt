/*
 * Customer display settings: background source, VFD layout, main text and logo.
 */
package com.selvorix.pos.devices

class DisplaySetup {
    var backgroundKind: String = ""
    var backgroundWebUrl: String = ""
    var backgroundImages: MutableList<String> = ArrayList<String>()
    /**
     * In milliseconds, so 60000 is one minute.
     */
    var backgroundTimeLapse: Int = 60000 // 1 minuto
    var vfdKind: String = ""
    var vfdKindCols: String = ""
    var vfdKindAlign: String = ""
    var vfdKindSize: String = ""
    var textMain: String = ""
    var backgroundLogoColor: String = ""
    var backgroundLogo: String = ""
}
