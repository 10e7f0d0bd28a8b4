/*
 * Names two fonts with codes 1 and 2, used when printer lines are parcelled.
 */
package cl.tbk.apos.sdk.model

enum class FontType {
    COUSINE {
        override val intValue = 1
    },
    YAHEIB {
        override val intValue = 2
    };

    abstract val intValue: Int

    companion object {
        /**
         * Unknown codes, for example 0, resolve to YAHEIB instead of failing.
         */
        fun getFontTypeForInt(intValue: Int) = when (intValue) {
            1 -> COUSINE
            2 -> YAHEIB
            else -> YAHEIB
        }
    }
}
