package com.selvorix.components.core

import android.content.Context
import kotlin.jvm.JvmStatic

/**
 * Process-wide mutable settings held in the companion object; every reader sees the latest
 * assignment, with no synchronization.
 */
public class CommonVariables {
  public companion object {
    public enum class CompanySelectorEnum {
      TBSFACTORY,
      SelvoRix;

      private constructor()
    }

    @JvmStatic
    public var CurrentFlavour: Flavour? = null

    @JvmStatic
    public var IsExtendedLog: Boolean = true

    @JvmStatic
    public var CurrentContext: Context? = null

    @JvmStatic
    public var MainContext: Context? = null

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
    public var CurrentRegion: String = "0"

    @JvmStatic
    public var CompanySelector: CompanySelectorEnum = CompanySelectorEnum.SelvoRix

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

    @JvmStatic
    public var CurrentColor: UIColor = UIColor.Red

    public const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: Int = 9004
  }
}
