/*
 * Works out which kind of terminal the app runs on, and which board id, manufacturer and product
 * id to report for it. Callers store discovery callbacks for AEVI and PAYEMULATOR, and an optional
 * motherboard resolver, in shared mutable fields. Until a callback is set, its presence check
 * answers false. Board id lookup tries PAYEMULATOR, then AEVI, then the CHDROID model match, then
 * the default board device, so callbacks must be registered before ids are read. The remaining
 * flags compare Build.DEVICE and Build.MODEL as exact, case-sensitive pairs.
 */
package com.selvorix.components.core

import android.os.Build
import com.selvorix.components.core.motherboard.ChdroidMotherboardDevice
import com.selvorix.components.core.motherboard.DefaultMotherboardDevice

object CommonDevices {

    /**
     * Once stored in motherboardResolverCallback, this resolver fully replaces the built-in
     * manufacturer, product id and motherboard id lookups.
     */
    interface IMotherboardResolverCallback {

        fun resolveManufacturer(): String?
        fun resolveProductId(): String?
        fun resolveMotherboardId(): String?

    }

    interface iAEVIDiscoverRequestCallback {

        fun isPresent(): Boolean
        fun getSerial(): String?

    }

    interface iPAYEMULATORDiscoverRequestCallback {

        fun isPresent(): Boolean
        fun getSerial(): String?

    }

    /**
     * This field has no setter. Assigning it directly sends the three getters at the end to the
     * resolver, and assigning null sends them back to the defaults.
     */
    var motherboardResolverCallback:IMotherboardResolverCallback? = null
    var AEVIDiscoverRequestCallback:iAEVIDiscoverRequestCallback? = null
    var PAYEMULATORDiscoverRequestCallback:iPAYEMULATORDiscoverRequestCallback? = null

    fun SetAEVIDiscoverRequestCallback(callback:iAEVIDiscoverRequestCallback) {
        AEVIDiscoverRequestCallback = callback;
    }

    fun SetPAYEMULATORDiscoverRequestCallback(callback:iPAYEMULATORDiscoverRequestCallback) {
        PAYEMULATORDiscoverRequestCallback = callback;
    }

    fun isPAYEMULATOR(): Boolean {
        return isPAYEMULATORPresent()
    }

    fun getPAYEMULATORSerial(): String? {
        return PAYEMULATORDiscoverRequestCallback?.getSerial()
    }

    /**
     * With no callback registered, the elvis return yields false, so a missing registration means
     * not present.
     */
    fun isPAYEMULATORPresent(): Boolean {
        return PAYEMULATORDiscoverRequestCallback?.isPresent() ?: return false
    }

    fun isAEVI(): Boolean {
        return isAEVIPresent()
    }

    fun getAEVISerial(): String? {
        return AEVIDiscoverRequestCallback?.getSerial()
    }

    fun isAEVIPresent(): Boolean {
        return AEVIDiscoverRequestCallback?.isPresent() ?: return false
    }

    val deviceBoardId: String?
        get() {
            // A present PAYEMULATOR wins even if AEVI also reports present. A null serial from the
            // winning callback is returned as is and does not fall through to later branches.
            return if (isPAYEMULATOR()) {
                getPAYEMULATORSerial()
            } else if (isAEVI()) {
                getAEVISerial()
            } else if (isCHDROID()) {
                ChdroidMotherboardDevice.GetBoardIdStr()
            } else {
                DefaultMotherboardDevice.GetBoardIdStr()
            }
        }

    val isMIT: Boolean
        get() {
            if (Build.DEVICE == "msm8916_32" && Build.MODEL == "WPOS-3") return true
            if (Build.DEVICE == "msm8909" && Build.MODEL == "WPOS-3") return true
            if (Build.DEVICE == "i9000S" && Build.MODEL == "i9000S") return true
            if (Build.DEVICE == "i9100/W" && Build.MODEL == "i9100/W") return true
            return false
        }

    fun isCHDROID(): Boolean {
        if (Build.DEVICE == "CHDROID" && Build.MODEL == "iThqan") return true
        if (Build.DEVICE == "CHDROID" && Build.MODEL == "CHDROID") return true
        if (Build.DEVICE == "CHDROID" && Build.MODEL == "CHD6800") return true
        if (Build.DEVICE == "CHDROID" && Build.MODEL == "6800") return true
        if (Build.DEVICE == "CHDROID" && Build.MODEL == "ROYAL POS1500") return true
        return false
    }

    val isECONANO: Boolean
        get() {
            if (Build.DEVICE == "eco60" && Build.MODEL == "ECON") return true
            if (Build.DEVICE == "eco60" && Build.MODEL == "ECON-Z83") return true
            return false
        }

    val isEMULATOR: Boolean
        get() {
            if (Build.DEVICE == "generic_x86_64" && Build.MODEL == "Android SDK built for x86_64") return true
            if (Build.DEVICE == "generic_x86" && Build.MODEL == "Android SDK built for x86") return true
            return false
        }

    val isMotherboardCustomResolver: Boolean
        get() {
            return motherboardResolverCallback != null
        }

    val manufacturer: String?
        get() {
            // Without a resolver this returns an empty string, never null; with a resolver, a null
            // from it is passed through.
            if (isMotherboardCustomResolver == true) {
                return motherboardResolverCallback?.resolveManufacturer()
            } else {
                return ""
            }
        }

    val motherboardId: String?
        get() {
            if (isMotherboardCustomResolver == true) {
                // Unlike manufacturer and product id, the fallback here is the detected board id
                // rather than an empty string.
                return motherboardResolverCallback?.resolveMotherboardId()
            } else {
                return deviceBoardId
            }
        }

    val productId: String?
        get() {
            if (isMotherboardCustomResolver == true) {
                return motherboardResolverCallback?.resolveProductId()
            } else {
                return ""
            }
        }

}
