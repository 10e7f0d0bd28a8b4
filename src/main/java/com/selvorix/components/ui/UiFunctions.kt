/*
 * Maps the current UI colour from CommonVariables to the drawable used for buttons, with one
 * secondary-style drawable and one regular drawable for each colour.
 */
package com.selvorix.components.ui

import com.selvorix.components.core.CommonVariables
import com.selvorix.components.core.UIColor
import com.selvorix.components.messages.R
import kotlin.jvm.JvmStatic

class UiFunctions {
    companion object {
        @JvmStatic
        fun getResourceForButtons(): Int {
            // Every branch returns and there is no else, so adding a new UIColor value means
            // adding a branch here and in getResourceForRegularButtons.
            when (CommonVariables.getCurrentColor()) {
                UIColor.Blue -> {
                    return R.drawable.btn_fpos_thin_secondary_bluew
                }

                UIColor.Red -> {
                    return R.drawable.btn_fpos_thin_secondary_redw
                }

                UIColor.Green -> {
                    return R.drawable.btn_fpos_thin_secondary_greenw
                }

                UIColor.Orange -> {
                    return R.drawable.btn_fpos_thin_secondary_orangew
                }
            }
        }

        @JvmStatic
        fun getResourceForRegularButtons(): Int {
            // Same colour mapping as getResourceForButtons, but it returns the regular thin
            // drawables instead of the secondary ones.
            when (CommonVariables.getCurrentColor()) {
                UIColor.Blue -> {
                    return R.drawable.btn_fpos_thin_blue
                }

                UIColor.Red -> {
                    return R.drawable.btn_fpos_thin_red
                }

                UIColor.Green -> {
                    return R.drawable.btn_fpos_thin_green
                }

                UIColor.Orange -> {
                    return R.drawable.btn_fpos_thin_orange
                }
            }
        }
    }
}
