/*
 * Routes app messages and master resources through one singleton. Each ShowMessage variant creates
 * a new fpGatewayMessage for the given context. It sets kind and message, plus either a stack
 * trace or extended info, and sometimes a language or a hidden second button. It then returns the
 * result of RunNoModal. Drawable and language lookups go to whatever OnMasterResourceCall the host
 * has stored, with fixed fallbacks when none is set.
 */
package com.selvorix.base.data.database

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import com.selvorix.base.common.pEnum
import com.selvorix.base.common.psCommon
import com.selvorix.base.gateway.fpGatewayMessage

/**
 * The object keeps a Context in a static field, which lint reports as a possible leak; the
 * annotation silences that check.
 */
@SuppressLint("StaticFieldLeak")
object fpGenericCommon {
    var context: Context? = null
    /**
     * Must be set by the host before resource lookups; while it is null, getMasterDrawable returns
     * null and getMasterLanguageString returns the fallback text.
     */
    var onMasterResourceCall: OnMasterResourceCall? = null
    var onSDCARD: Boolean = false
    var alreadySDCARDALERTED: Boolean = false

    /**
     * Callback the host implements to supply drawables and localized strings by key.
     */
    interface OnMasterResourceCall {
        fun onGetDrawable(target: String?): Drawable?
        fun onGetLanguageString(target: String?): String
    }

    /**
     * Each message method takes its own context argument and does not read the context field
     * above.
     */
    fun ShowMessage(kind: pEnum.MessageKind?, message: String?, stackTrace: Array<StackTraceElement>?, context: Context?): Boolean {
        val gatewayMessage = fpGatewayMessage(context)
        gatewayMessage.setKind(kind)
        gatewayMessage.setMessage(message)
        gatewayMessage.setStackTrace(stackTrace)
        return gatewayMessage.RunNoModal()
    }

    fun ShowMessageNoModal(kind: pEnum.MessageKind?, message: String?, stackTrace: Array<StackTraceElement>?, context: Context?): Boolean {
        val gatewayMessage = fpGatewayMessage(context)
        gatewayMessage.setKind(kind)
        gatewayMessage.setMessage(message)
        gatewayMessage.setStackTrace(stackTrace)
        return gatewayMessage.RunNoModal()
    }

    fun ShowMessageOneButton(kind: pEnum.MessageKind?, message: String?, extendedInfo: String?, context: Context?): Boolean {
        val gatewayMessage = fpGatewayMessage(context)
        gatewayMessage.setKind(kind)
        gatewayMessage.setMessage(message)
        gatewayMessage.setExtendedInfo(extendedInfo)
        // Hides the second button
        gatewayMessage.setTextNo("*HIDE*")
        return gatewayMessage.RunNoModal()
    }

    /**
     * Delegates to psCommon and does not read onMasterResourceCall directly.
     */
    fun getLanguageString(tag: String?): String = psCommon.getMasterLanguageString(tag)

    fun getMasterDrawable(target: String?): Drawable? =
        if (onMasterResourceCall != null) onMasterResourceCall!!.onGetDrawable(target) else null

    fun getMasterLanguageString(target: String?): String =
        if (onMasterResourceCall != null) onMasterResourceCall!!.onGetLanguageString(target) else "ZZZZ"

    fun ShowMessage(kind: pEnum.MessageKind?, message: String?, extendedInfo: String?, context: Context?): Boolean {
        val gatewayMessage = fpGatewayMessage(context)
        gatewayMessage.setKind(kind)
        gatewayMessage.setMessage(message)
        gatewayMessage.setExtendedInfo(extendedInfo)
        return gatewayMessage.RunNoModal()
    }

    fun ShowMessageNoModal(kind: pEnum.MessageKind?, message: String?, extendedInfo: String?, context: Context?): Boolean {
        val gatewayMessage = fpGatewayMessage(context)
        gatewayMessage.setKind(kind)
        gatewayMessage.setMessage(message)
        gatewayMessage.setExtendedInfo(extendedInfo)
        return gatewayMessage.RunNoModal()
    }

    /**
     * Same as the four-argument overload, with the language value handed to the gateway message
     * before it runs.
     */
    fun ShowMessageNoModal(kind: pEnum.MessageKind?, message: String?, extendedInfo: String?, context: Context?, language: Int): Boolean {
        val gatewayMessage = fpGatewayMessage(context)
        gatewayMessage.setKind(kind)
        gatewayMessage.setMessage(message)
        gatewayMessage.setExtendedInfo(extendedInfo)
        gatewayMessage.setLanguage(language)
        return gatewayMessage.RunNoModal()
    }

}
