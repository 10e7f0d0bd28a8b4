/*
 * Describes one line to print: nullable text plus font type, alignment, text style and size.
 * Parcelling writes the text and then the intValue of each enum. The Parcel constructor turns
 * those ints back into enums through each enum's companion lookup.
 */
package cl.tbk.apos.sdk.model

import android.os.Parcel
import android.os.Parcelable

class PrinterLine(
    val content: String?,
    val fontType: FontType,
    val alignment: Alignment,
    val textStyle: TextStyle,
    val fontSize: FontSize
) : Parcelable {
    /**
     * Decoding is lossy for codes with no match: a stored alignment of 5 comes back as LEFT, and a
     * font type of 0 comes back as YAHEIB.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        FontType.getFontTypeForInt(parcel.readInt()),
        Alignment.getAlignmentForInt(parcel.readInt()),
        TextStyle.getTextStyleForInt(parcel.readInt()),
        FontSize.getFontStyleForInt(parcel.readInt())
    )

    /**
     * The write order must stay content, fontType, alignment, textStyle, fontSize, because the
     * constructor reads the ints by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(content)
        parcel.writeInt(fontType.intValue)
        parcel.writeInt(alignment.intValue)
        parcel.writeInt(textStyle.intValue)
        parcel.writeInt(fontSize.intValue)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PrinterLine> {
        override fun createFromParcel(parcel: Parcel): PrinterLine {
            return PrinterLine(parcel)
        }

        override fun newArray(size: Int): Array<PrinterLine?> {
            return arrayOfNulls(size)
        }
    }
}
