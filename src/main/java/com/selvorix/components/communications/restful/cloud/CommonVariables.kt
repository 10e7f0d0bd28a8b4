/*
 * Resolves the base URLs of the cloud login, updates, payments and notifications services, and
 * keeps cloud login and session values in persistent configuration. Each public server getter
 * hands off to a resolve function. That function checks a license property first, then, for
 * accessories only, a JVM system property, and last picks a built-in URL from the core company
 * selector and application tier. Nothing is cached, so every call re-reads license, system and
 * core state. All credential and token accessors read, write or delete keys under the core
 * CLOUD_PREFIX through GenericPersistence, so their values are shared with any code using the same
 * prefix and keys.
 */
package com.selvorix.components.communications.restful.cloud

import android.content.Context
import com.selvorix.components.core.ApplicationTier
import com.selvorix.components.core.CommonFunctions
import com.selvorix.components.core.GenericPersistence
import com.selvorix.components.core.LicensePropertiesWrapper
import com.selvorix.components.core.CommonVariables.CompanySelectorEnum

class CommonVariables {
    companion object {
        @JvmStatic
        fun GetCloudLoginServer(): String {
            return resolveLoginServer()
        }

        /**
         * The updates server is not resolved separately; it is whatever the accessories resolver
         * yields, including its system-property step.
         */
        @JvmStatic
        fun GetCloudUpdatesServer(): String {
            return resolveAccessoriesServer()
        }

        @JvmStatic
        fun GetCloudPaymentsServer(): String {
            return resolvePaymentsServer()
        }

        @JvmStatic
        fun GetCloudNotificationsServer(): String {
            return resolveNotificationsServer()
        }

        /**
         * Each login getter reads one key under CLOUD_PREFIX and passes an empty string as the
         * fallback; the key names match those used by the setters and clear methods below.
         */
        @JvmStatic
        fun GetLoginEmail(): String? {
            return GenericPersistence.GetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_email",
                ""
            )
        }

        /**
         * Reads back exactly what SetLoginPassword stored, with no transformation in this class.
         */
        @JvmStatic
        fun GetLoginPassword(): String? {
            return GenericPersistence.GetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_password",
                ""
            )
        }

        @JvmStatic
        fun GetLoginToken(): String? {
            return GenericPersistence.GetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_token",
                ""
            )
        }

        @JvmStatic
        fun GetLoginId(): String? {
            return GenericPersistence.GetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_id",
                ""
            )
        }

        /**
         * Setters overwrite the stored value for their key, so a later getter sees only the last
         * value written.
         */
        @JvmStatic
        fun SetLoginEmail(email: String) {
            GenericPersistence.SetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_email",
                email
            )
        }

        @JvmStatic
        fun SetLoginPassword(password: String) {
            GenericPersistence.SetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_password",
                password
            )
        }

        @JvmStatic
        fun SetLoginToken(token: String) {
            GenericPersistence.SetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_token",
                token
            )
        }

        @JvmStatic
        fun SetLoginId(id: String) {
            GenericPersistence.SetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_id",
                id
            )
        }

        /**
         * Clearing removes the key itself rather than writing a value; the password has no clear
         * method here, so it stays stored after these are called.
         */
        @JvmStatic
        fun ClearLoginEmail() {
            GenericPersistence.DeleteConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_email"
            )
        }

        @JvmStatic
        fun ClearLoginToken() {
            GenericPersistence.DeleteConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_token"
            )
        }

        @JvmStatic
        fun ClearLoginId() {
            GenericPersistence.DeleteConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "logged_user_id"
            )
        }

        /**
         * The session token is kept under its own key, separate from the login token, so clearing
         * one leaves the other in place.
         */
        @JvmStatic
        fun GetSessionToken(): String? {
            return GenericPersistence.GetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "session_token",
                ""
            )
        }

        @JvmStatic
        fun SetSessionToken(token: String) {
            GenericPersistence.SetConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "session_token",
                token
            )
        }

        @JvmStatic
        fun ClearSessionToken() {
            GenericPersistence.DeleteConfig(
                com.selvorix.components.core.CommonVariables.CLOUD_PREFIX,
                "session_token"
            )
        }

        // A server set in the license properties takes precedence over the built-in URLs.
        fun resolveLoginServer(): String {
            // A license value here overrides every tier and selector choice below.
            val licenseServer = LicensePropertiesWrapper.GetLicenseProperty("server_login")
            // The non-null assertion relies on isNotNullAndEmpty having accepted the value;
            // otherwise control falls through to the built-in URLs.
            if (CommonFunctions.isNotNullAndEmpty(licenseServer)) return licenseServer!!

            // Only the SelvoRix company selector varies by application tier; every other
            // selector always gets the production login URL, even in Development or Test.
            return when (com.selvorix.components.core.CommonVariables.companySelector) {
                CompanySelectorEnum.SelvoRix -> when (com.selvorix.components.core.CommonVariables.applicationTier) {
                    // Unlike Test and Production, the Development URL carries a port and ends in a
                    // bare /api/v1 with no service segment; the same pattern repeats in the other
                    // resolvers.
                    ApplicationTier.Development -> "https://apidev.vendor.example:5101/api/v1"
                    ApplicationTier.Test -> "https://apitest.vendor.example/api/login/v1"
                    ApplicationTier.Production -> "https://api.vendor.example/api/login/v1"
                }
                else -> "https://api.vendor.example/api/login/v1"
            }
        }

        /**
         * Follows the same three-step order as resolveLoginServer, keyed by the
         * server_notifications license property.
         */
        fun resolveNotificationsServer(): String {
            val licenseServer = LicensePropertiesWrapper.GetLicenseProperty("server_notifications")
            if (CommonFunctions.isNotNullAndEmpty(licenseServer)) return licenseServer!!

            return when (com.selvorix.components.core.CommonVariables.companySelector) {
                CompanySelectorEnum.SelvoRix -> when (com.selvorix.components.core.CommonVariables.applicationTier) {
                    ApplicationTier.Development -> "https://apidev.vendor.example:5105/api/v1"
                    ApplicationTier.Test -> "https://apitest.vendor.example/api/notifications/v1"
                    ApplicationTier.Production -> "https://api.vendor.example/api/notifications/v1"
                }
                else -> "https://api.vendor.example/api/notifications/v1"
            }
        }

        /**
         * Follows the same order as resolveLoginServer, keyed by the server_payments license
         * property.
         */
        fun resolvePaymentsServer(): String {
            val licenseServer = LicensePropertiesWrapper.GetLicenseProperty("server_payments")
            if (CommonFunctions.isNotNullAndEmpty(licenseServer)) return licenseServer!!

            return when (com.selvorix.components.core.CommonVariables.companySelector) {
                CompanySelectorEnum.SelvoRix -> when (com.selvorix.components.core.CommonVariables.applicationTier) {
                    ApplicationTier.Development -> "https://apidev.vendor.example:5112/api/v1"
                    ApplicationTier.Test -> "https://apitest.vendor.example/api/payments/v1"
                    ApplicationTier.Production -> "https://api.vendor.example/api/payments/v1"
                }
                else -> "https://api.vendor.example/api/payments/v1"
            }
        }

        fun resolveAccessoriesServer(): String {
            // The property key is read with this exact spelling, so a license must use the same
            // spelling for the override to apply.
            val licenseServer = LicensePropertiesWrapper.GetLicenseProperty("server_accesories")
            if (CommonFunctions.isNotNullAndEmpty(licenseServer)) return licenseServer!!
            // the cloud's setting (selvorix.cloud.server) points the accessories at its server too
            val configured = System.getProperty("selvorix.cloud.server")
            // The system property is a base that gets the service path appended, so a value X
            // yields X/api/accessories/v1. A trailing slash in X is kept, giving a double slash. A
            // license override, in contrast, is returned as given.
            if (CommonFunctions.isNotNullAndEmpty(configured)) return configured + "/api/accessories/v1"

            // Reached only when neither the license property nor the system property passed the
            // check.
            return when (com.selvorix.components.core.CommonVariables.companySelector) {
                CompanySelectorEnum.SelvoRix -> when (com.selvorix.components.core.CommonVariables.applicationTier) {
                    ApplicationTier.Development -> "https://apidev.vendor.example:5110/api/v1"
                    ApplicationTier.Test -> "https://apitest.vendor.example/api/accessories/v1"
                    ApplicationTier.Production -> "https://api.vendor.example/api/accessories/v1"
                }
                else -> "https://api.vendor.example/api/accessories/v1"
            }
        }

        /**
         * Reads the core context each time it is accessed and asserts it is non-null, so it throws
         * NullPointerException if read before the core context has been set.
         */
        @JvmStatic
        val currentContext
            get(): Context = com.selvorix.components.core.CommonVariables.currentContext!!
    }
}
