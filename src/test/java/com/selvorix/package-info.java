/**
 * The host (Robolectric) draws and measures text as Android does, with Android's own native graphics (the android-all
 * jar holds its library for Linux on x86_64 and aarch64): Paint.measureText grows with the text size, which the
 * printer templates' preview (TemplateManager.TemplatePreview.measureTextSize) counts on. Every test and ProgramHost
 * run in it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.selvorix;

import org.robolectric.annotation.GraphicsMode;
