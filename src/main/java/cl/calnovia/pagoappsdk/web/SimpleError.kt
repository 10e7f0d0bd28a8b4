/*
 * Holds one error message, so two instances are equal when their text matches.
 */
package cl.calnovia.pagoappsdk.web

data class SimpleError(val error: String)
