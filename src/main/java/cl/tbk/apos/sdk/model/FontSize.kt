/*
 * Defines three font size levels with integer codes 0 to 2 for parcel transport.
 */
package cl.tbk.apos.sdk.model

enum class FontSize {
    NORMAL {
        override val intValue = 0
    },
    BIG {
        override val intValue = 1
    },
    BIGGEST {
        override val intValue = 2
    };

    abstract val intValue: Int

    companion object {
        /**
         * Any code outside 0 to 2 falls back to NORMAL, so -1 or 3 decode as 0.
         */
        fun getFontStyleForInt(intValue: Int) = when (intValue) {
            0 -> NORMAL
            1 -> BIG
            2 -> BIGGEST
            else -> NORMAL
        }
    }
}
