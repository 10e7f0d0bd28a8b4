/*
 * Each currency returns text identical to its constant name. A new constant must override the
 * abstract getStringValue.
 */
package cl.calnovia.pagoappsdk.domain

enum class CurrencyType {
    PESO {
        override fun getStringValue(): String {
            return "PESO"
        }
    },
    DOLAR {
        override fun getStringValue(): String {
            return "DOLAR"
        }
    };

    abstract fun getStringValue(): String
}
