/*
 * Four text lines for a display, each empty by default.
 */
package com.selvorix.pos.devices

class DisplayRequest {
    var line1: String = ""
    var line2: String = ""
    var line3: String = ""
    var line4: String = ""
}
