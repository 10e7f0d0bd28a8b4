/*
 * Derives lighter and darker variants of ARGB color ints, copies a region of a drawable into a
 * bitmap-backed drawable, and maps UIColor values to unselected/selected color pairs and
 * checked-state lists. The HSV helpers scale the Value component, and Color.HSVToColor returns a
 * fully opaque color. lighten and shiftBrightness instead work on RGB channels or HSL lightness
 * and keep the original alpha. The inset overload of getDrawableRegion builds a Rect and hands it
 * to the overload that renders the bitmap.
 */
package com.selvorix.components.ui

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.IntRange
import androidx.core.graphics.ColorUtils
import com.selvorix.components.core.UIColor
import kotlin.math.min

fun getLighterColor(color: Int): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[2] *= 1.4f  // Aumentar el valor de V para hacerlo más brillante
    return Color.HSVToColor(hsv)
}

fun getDarkerColor(color: Int): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[2] *= 0.6f  // Disminuir el valor de V para hacerlo más oscuro
    return Color.HSVToColor(hsv)
}

fun getLighterMoreColor(color: Int): Int {
    // Scales each RGB channel by 1.5 through brightenChannel, so 0x40 becomes 0x60, and pure black
    // stays black.
    return lighten(color,.5);
}

fun getDarkerMoreColor(color: Int): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    hsv[2] *= 0.4f  // Disminuir el valor de V para hacerlo más oscuro
    return Color.HSVToColor(hsv)
}

@ColorInt
fun shiftBrightness(@ColorInt color: Int, @IntRange(from = -255, to = 255) amount: Int): Int {
    if (amount == 0) {
        return color;
    } else {
        // 1. Convertir el color de RGB a HSL
        val hsl = floatArrayOf(0f, 0f, 0f)
        ColorUtils.colorToHSL(color, hsl)

        // 2. Modificar el componente de Luminosidad (L)
        // La luminosidad en HSL va de 0.0 (negro) a 1.0 (blanco)
        val brightnessShift = amount / 255f
        // The amount maps linearly onto lightness: amount 51 adds 0.2, so L 0.5 becomes 0.7. The
        // result is clamped so that ±255 reaches white or black.
        hsl[2] = (hsl[2] + brightnessShift).coerceIn(0.0f, 1.0f)

        // 3. Convertir el color de vuelta a RGB
        val newColor = ColorUtils.HSLToColor(hsl)

        // 4. ¡IMPORTANTE! Preservar el canal alfa (transparencia) del color original
        val alpha = Color.alpha(color)
        return ColorUtils.setAlphaComponent(newColor, alpha)
    }
}

fun getDrawableRegion(initialImage: Drawable, left: Int): BitmapSubsetDrawable {
    val region = Rect()
    region.left = left
    // Subtracting the inset from the full size trims it from both sides: width 100 with left 4
    // gives 4..96. The same inset is used vertically.
    region.right = initialImage.intrinsicWidth - left

    region.top = left
    region.bottom = initialImage.intrinsicHeight - left

    return getDrawableRegion(initialImage, region)
}

fun getDrawableRegion(initialImage: Drawable, newBounds: Rect): BitmapSubsetDrawable {
    // The drawable is given its intrinsic bounds so that it draws at full size into a bitmap of
    // exactly that size.
    val boundsTmp = initialImage.bounds

    boundsTmp.top = 0
    boundsTmp.left = 0
    boundsTmp.right = initialImage.intrinsicWidth
    boundsTmp.bottom = initialImage.intrinsicHeight
    initialImage.bounds = boundsTmp
    // The drawable needs a positive intrinsic width and height, because createBitmap rejects sizes
    // of zero or less.
    val bm = Bitmap.createBitmap(
        initialImage.intrinsicWidth,
        initialImage.intrinsicHeight, Bitmap.Config.ARGB_8888
    )
    val canvas = Canvas(bm)
    initialImage.draw(canvas)
    return BitmapSubsetDrawable(bm, newBounds)
}

fun brightenChannel(channel: Int, percentage: Double): Int {
    var newValue = channel.toDouble()
    // Adds a percentage of the channel to itself and caps the result at 255: 100 with 0.5 gives
    // 150, and 200 gives 255.
    newValue += percentage * newValue
    return min(newValue, 255.0).toInt()
}

fun lighten(color: Int, percentage: Double): Int {
    var red = Color.red(color)
    var green = Color.green(color)
    var blue = Color.blue(color)

    red = brightenChannel(red, percentage)
    green = brightenChannel(green, percentage)
    blue = brightenChannel(blue, percentage)

    return Color.argb(Color.alpha(color), red, green, blue)
}

fun getDarkerColor(color: Int, percentage: Float): Int {
    val hsv = FloatArray(3)
    Color.colorToHSV(color, hsv)
    // percentage is a multiplier on V, not an amount removed: 0.6 matches the one-argument
    // getDarkerColor, and 1.0 leaves the color unchanged.
    hsv[2] *= percentage;
    return Color.HSVToColor(hsv)
}

fun getPairColorsForDominant(color: UIColor): PairColors {
    val colors = PairColors();
    // Every dominant color shares the same grey for the unselected state. Only the selected color
    // differs.
    when (color) {
        UIColor.Red -> {
            colors.colorUnselected = 0xFF787878.toInt();
            colors.colorSelected =  0xFFC71612.toInt();
        }
        UIColor.Blue ->  {
            colors.colorUnselected =  0xFF787878.toInt();
            colors.colorSelected =  0xFF0B73C7.toInt();
        }
        UIColor.Green -> {
            colors.colorUnselected =  0xFF787878.toInt();
            colors.colorSelected =  0xFF3A823D.toInt();
        }
        UIColor.Orange -> {
            colors.colorUnselected =  0xFF787878.toInt();
            colors.colorSelected =  0xFFBF7200.toInt();
        }
    }
    return colors;
}

fun getColorStateListForDominant(color: UIColor): ColorStateList {
    val _colors = getPairColorsForDominant(color);
    // ColorStateList uses the first spec that matches the view's state. Each spec lines up by
    // index with the entry in colors, so unchecked takes the grey and checked takes the dominant
    // color.
    val colorstates = arrayOf(
        intArrayOf(-android.R.attr.state_checked), // Estado UNCHECKED
        intArrayOf(android.R.attr.state_checked)   // Estado CHECKED
    )
    val colors = intArrayOf(
        _colors.colorUnselected,  // Color para Apagado
        _colors.colorSelected      // Color para Encendido
    )
    return ColorStateList(colorstates, colors);
}
