/*
 * Holds kiosk story settings: storyKind, two long timings and a slides array.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class Kiosk {
    public String storyKind;
    public long storyTimeout;
    public long delayBetweenSlides;
    public String[] slides;
}
