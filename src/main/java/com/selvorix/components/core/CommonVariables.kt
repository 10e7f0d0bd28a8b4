package com.selvorix.components.core

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * Process-wide mutable settings held in this object; every reader sees the latest
 * assignment, with no synchronization.
 */
public object CommonVariables {
    public enum class CompanySelectorEnum {
      TBSFACTORY,
      SelvoRix;

      private constructor()
    }

    @JvmStatic
    public var CurrentFlavour: Flavour? = null

    @JvmStatic
    public var isExtendedLog: Boolean = true

    @JvmStatic
    public var currentContext: Context? = null

    @JvmStatic
    public var mainContext: Context? = null

    @JvmStatic
    public var ImmersiveEnabled: Boolean = false

    @JvmStatic
    public var PrimaryColor: Int = 0

    @JvmStatic
    public var HiResPortraitDevice: Boolean = false

    /**
     * Defaults to two decimal places until reassigned.
     */
    @JvmStatic
    public var CurrencyDecimals: Int = 2

    /**
     * The region is kept as a string, defaulting to "0".
     */
    @JvmStatic
    public var currentRegion: String = "0"

    @JvmStatic
    public var companySelector: CompanySelectorEnum = CompanySelectorEnum.SelvoRix

    /**
     * Which cloud environment the program talks to.
     */
    @JvmStatic
    public var applicationTier: ApplicationTier = ApplicationTier.Production

    @JvmStatic
    public var ARABIAN_COUNTRY: String = "MA"

    @JvmStatic
    public var ARABIAN_LANGUAGE: String = "ar"

    public val CLOUD_PREFIX: String = "CLOUD_"

    public val LICENSE_PROPERTIES_PREFIX: String ="LIC_PROPERTY_"

    public val LICENSE_PERSISTENCE_PREFIX: String ="LICENSE_"

    /**
     * These colors are held as Long, not Int, so they must be converted before use where an Int
     * color is expected.
     */
    public var dateTimePickerColor: Long = 4279060385L
    public var textPrimaryColor: Long = 4282532418L
    public var textPrimaryDiscreteColor: Long = 4284572001L

    private var currentColorValue: UIColor = UIColor.Red

    @JvmStatic
    public fun getCurrentColor(): UIColor = currentColorValue

    @JvmStatic
    public fun setCurrentColor(value: UIColor) {
        currentColorValue = value
    }

    /**
     * Height in pixels kept free at the top of the screen (a scale's metrological bar) and the
     * height of the action bar, for the dialogs that place themselves below them.
     */
    @JvmStatic
    public var Y_DISPLACEMENT: Int = 0

    @JvmStatic
    public var ACTIONBAR_HEIGHT: Int = 0

    @JvmStatic
    public var LandscapeEcrDevice: Boolean = false

    @JvmStatic
    public var PlaySoundOnCriticMessages: Boolean = false

    public const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: Int = 9004
}
