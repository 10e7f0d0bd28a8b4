/*
 * Reads license properties stored under LICENSE_PROPERTIES_PREFIX and decodes them with
 * CommonFunctions.Uncrypt. A property counts as enabled only when its decoded value equals
 * "enabled", ignoring case.
 */
package com.selvorix.components.core

object LicensePropertiesWrapper {
    fun GetLicenseProperty(Property: String): String? {
        return CommonFunctions.Uncrypt(getRawProperty(Property)!!)
    }

    fun IsLicensePropertyEnabled(Property: String): Boolean {
        return CommonFunctions.isEqualsIgnoreCase("enabled", GetLicenseProperty(Property)!!)
    }

    private fun getRawProperty(property: String): String? {
        return GenericPersistence.GetConfig(CommonVariables.LICENSE_PROPERTIES_PREFIX, property, "")
    }
}
