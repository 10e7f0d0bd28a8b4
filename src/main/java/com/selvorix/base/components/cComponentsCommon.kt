package com.selvorix.base.components

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selvorix.base.common.psCommon

/**
 * Shared state of the components: the context they inflate and load resources with, the texts
 * and drawables of the running program, and whether item images load on worker threads.
 */
object cComponentsCommon {

    private var context: Context? = null
    /**
     * Item images load on worker threads unless this is turned off.
     */
    private var useThreadsForImages: Boolean = true

    /**
     * With no context set here, the main context is used.
     */
    @JvmStatic fun getContext(): Context? = context ?: psCommon.getContextMain()

    @JvmStatic fun setContext(value: Context?) { context = value }

    @JvmStatic fun getUseThreadsForImages(): Boolean = useThreadsForImages

    @JvmStatic fun setUseThreadsForImages(value: Boolean) { useThreadsForImages = value }

    /** The language the components show their texts in. */
    @JvmStatic fun getLanguage(): Int = psCommon.getCURRENT_LANGUAGE()

    @JvmStatic fun getMasterLanguageString(name: String?): String = psCommon.getMasterLanguageString(name)

    @JvmStatic fun getMasterLanguageString(name: String?, language: Int): String = psCommon.getMasterLanguageString(name, language)

    @JvmStatic fun getLanguageString(resourceId: Int): String = psCommon.getLanguageString(resourceId)

    @JvmStatic fun getDrawable(resourceId: Int): Drawable? {
        val c = getContext()
        // Id 0 means no resource; ContextCompat would throw Resources.NotFoundException for it.
        if (c == null || resourceId == 0) return null
        return ContextCompat.getDrawable(c, resourceId)
    }

    /** The drawable of the program with that resource name, or null when there is none. */
    @JvmStatic fun getDrawable(name: String?): Drawable? = getDrawable(getMasterDrawableThemeResource(name))

    /** The drawable of the program with that name, or null when there is none. */
    @JvmStatic fun getMasterDrawable(name: String?): Drawable? = getDrawable(getMasterDrawableThemeResource(name))

    /**
     * Same lookup as getDrawable(String) and getMasterDrawable.
     */
    @JvmStatic fun getMasterDrawableTheme(name: String?): Drawable? = getDrawable(getMasterDrawableThemeResource(name))

    /** Resource id of the program's drawable with that name (0 when there is none). */
    @JvmStatic fun getMasterDrawableThemeResource(name: String?): Int {
        val c = getContext()
        if (c == null || name == null) return 0
        // getIdentifier returns 0 when no drawable has that name, which getDrawable(Int) turns
        // into null.
        return c.resources.getIdentifier(name, "drawable", c.packageName)
    }
}
