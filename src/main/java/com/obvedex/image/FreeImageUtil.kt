/*
 * Exposes native image routines. The library loads once, on first access to the object, before any
 * external call runs.
 */
package com.obvedex.image

object FreeImageUtil {
    init {
        System.loadLibrary("free_image")
    }
    external fun imageToBmp(inputPath: String, outputPath: String, width: Int=240, height: Int=320): Boolean
    external fun getBitmapGetWith(inputPath: String):Int
    external fun getBitmapGetHeight(inputPath: String):Int
    external fun getBitmapGetBpp(inputPath: String):Int
}
