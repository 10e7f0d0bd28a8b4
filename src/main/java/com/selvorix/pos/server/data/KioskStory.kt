/*
 * Builds the kiosk story settings from the story images stored by cPersistKiosk, and falls back to
 * fixed defaults when nothing is stored.
 */
package com.selvorix.pos.server.data

import com.selvorix.pos.commons.persistence.cPersistKiosk
import com.selvorix.pos.commons.syncro.structs.Kiosk

class KioskStory {
    companion object {

        fun loadStorySettings():Kiosk {
            val sim = cPersistKiosk.getStoryImages()
            var kiosk: Kiosk?

            kiosk = Kiosk()

            if (sim!=null) {
                kiosk.storyKind = sim.storyKind
                kiosk.storyTimeout = sim.storyTimeout
                kiosk.delayBetweenSlides = sim.delayBetweenSlides
                kiosk.slides = sim.slides
            } else {
                kiosk.storyKind = ""
                // These defaults apply only when nothing is stored: an empty kind, these two
                // timing values and no slides.
                kiosk.storyTimeout = 60000L
                kiosk.delayBetweenSlides = 10000L
                kiosk.slides=arrayOf()
            }

            return kiosk
        }

        /**
         * Calls loadStorySettings each time, so every call reads the stored settings again.
         */
        fun get(Param:String?):Kiosk {
            return loadStorySettings()
        }
    }
}
