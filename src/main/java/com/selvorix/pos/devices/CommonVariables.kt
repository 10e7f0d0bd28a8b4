/*
 * Keeps shared state, a Context and a font loaded from assets, plus helpers that show, hide and
 * dismiss a SecondDisplayPresentation on the presentation display of the first media route.
 * initializeSecondDisplay posts presentOnSecondDisplay to the main looper, and the callback
 * receives the shown presentation. createSecondDisplay stores that presentation in
 * pIntegratedDisplayCommon.mSecondDisplay. showSecondDisplay and hideSecondDisplay first load the
 * configured customer display: a network-connected device gets a show or hide command instead of
 * the local presentation.
 */
package com.selvorix.pos.devices

import android.content.Context
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.view.Display
import androidx.mediarouter.media.MediaRouter
import com.selvorix.base.common.pEnum
import com.selvorix.base.common.psCommon
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay
import com.selvorix.pos.commons.persistence.dDevices

class CommonVariables {

    companion object {

        var context: Context? = null
        var tf_b: Typeface? = null

        /**
         * Receives the presentation after show(); it is not called when no presentation display is
         * found.
         */
        interface iInitializationCallback {
            fun initialized(presentation: SecondDisplayPresentation?)
        }
        fun presentSecondDisplay(callback: iInitializationCallback?) {
            presentOnSecondDisplay(callback)
        }
        /**
         * Looks only at route index 0 and builds the presentation with
         * psCommon.getContextSecondDisplay(), showing it before notifying the callback.
         */
        fun presentOnSecondDisplay(callback: iInitializationCallback?) {
            val display: Display?
            val mediaRouter = MediaRouter.getInstance(psCommon.getContext()!!)
            if (mediaRouter != null) {
                if (mediaRouter.getRoutes() != null) {
                    if (mediaRouter.getRoutes().get(0).getPresentationDisplay() != null) {
                        display = mediaRouter.getRoutes().get(0).getPresentationDisplay()
                        if (display != null) {
                            val presentation = SecondDisplayPresentation(psCommon.getContextSecondDisplay(), display)
                            presentation.show()
                            if (callback != null)
                                callback.initialized(presentation)
                        }
                    }
                }
            }
        }

        /**
         * Returns before the presentation exists; pIntegratedDisplayCommon.mSecondDisplay is set
         * later, when the posted call runs on the main looper.
         */
        fun createSecondDisplay(mSecondDisplay: SecondDisplayPresentation?) {
            initializeSecondDisplay(object : iInitializationCallback{
                override fun initialized(presentation: SecondDisplayPresentation?) {
                    pIntegratedDisplayCommon.mSecondDisplay = presentation
                }
            })
        }

        fun destroySecondDisplay(mSecondDisplay: SecondDisplayPresentation?) {
            if (mSecondDisplay != null)
                mSecondDisplay.dismiss()
        }

        /**
         * A network customer display is hidden by command; otherwise, including when no device is
         * configured, the local presentation is hidden if present.
         */
        fun hideSecondDisplay(mSecondDisplay: SecondDisplayPresentation?) {
            val dev: fpDeviceCustomerDisplay? = dDevices.loadDeviceCustomerDisplay()
            if ((dev!=null) && (dev.getConnectionKind()== pEnum.DeviceConnectionKindEnum.Network)) {
                dev.Command_SendHide()
            } else {
                if (mSecondDisplay != null)
                    mSecondDisplay.hide()
            }
        }
        /**
         * Sets tf_b from the bundled asset path; context must be non-null or the !! throws.
         */
        fun initializeFonts(context: Context?) {
            val fontName = "fonts/emb.ttf"
            tf_b = Typeface.createFromAsset(context!!.getAssets(), fontName)
        }

        /**
         * Posts instead of running inline, so the display lookup and show() happen on the main
         * thread even when called from another thread.
         */
        fun initializeSecondDisplay(callback: iInitializationCallback)
        {
            Handler(Looper.getMainLooper()).post { ->
                presentOnSecondDisplay(callback)
            }
        }

        /**
         * Mirror of hideSecondDisplay using the show command and show().
         */
        fun showSecondDisplay(mSecondDisplay: SecondDisplayPresentation?) {
            val dev: fpDeviceCustomerDisplay? = dDevices.loadDeviceCustomerDisplay()
            if ((dev!=null) && (dev!!.getConnectionKind()== pEnum.DeviceConnectionKindEnum.Network)) {
                dev.Command_SendShow()
            } else {
                if (mSecondDisplay != null)
                    mSecondDisplay.show()
            }
        }
    }



}
