/*
 * Maps printer line alignment to the integer code written into a parcel, and decodes any code
 * other than 1 to LEFT.
 */
package cl.tbk.apos.sdk.model

enum class Alignment {
    CENTER {
        override val intValue = 1
    },

    LEFT {
        override val intValue = 2
    };

    abstract val intValue: Int

    companion object {
        fun getAlignmentForInt(intValue: Int) = when (intValue) {
            1 -> CENTER
            else -> LEFT
        }
    }
}
