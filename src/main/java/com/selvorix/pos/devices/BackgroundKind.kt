/*
 * Lists background kinds: none, one image, an image carousel, or a web page.
 */
package com.selvorix.pos.devices

enum class BackgroundKind {
    NONE,
    SINGLE_IMAGE,
    CAROUSEL_IMAGES,
    WEBPAGE,
}
