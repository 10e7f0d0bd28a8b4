/*
 * Returns a fixed SDK version string and keeps no other state.
 */
package cl.calnovia.pagoappsdk.config

internal class AppInternals {
    companion object {
        fun getInternalAppVersion(): String {
            return "aposSDK-1.0.0"
        }
    }
}
