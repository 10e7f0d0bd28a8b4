/*
 * Runs a full-screen kiosk attract screen that plays the story stored in cPersistKiosk as a
 * rotating image slideshow, a web page or a muted looping video. onCreate loads the story data
 * first, because the layout that setScreenView inflates depends on storyKind. onResume then starts
 * playback for that kind, and onPause cancels the rotation timer. For images, a java.util.Timer
 * thread advances the shared index LAST_IMAGE_ROTATION and posts Coil requests to the main looper;
 * when the stored story is flagged as changed, the tick reloads the data and restarts the show.
 * Any key press, or a tap on the content or message view, finishes the activity.
 */
package com.selvorix.pos.kiosk

import android.content.res.Configuration
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.VideoView

import androidx.annotation.MainThread
import androidx.constraintlayout.widget.ConstraintLayout

import coil.Coil
import coil.drawable.CrossfadeDrawable
import coil.request.ImageRequest
import coil.transition.TransitionTarget

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.pCommonUI
import com.selvorix.base.common.psCommon
import com.selvorix.pos.R
import com.selvorix.pos.cCommon
import com.selvorix.pos.cGenericActivity
import com.selvorix.pos.cMain
import com.selvorix.pos.cMainObject
import com.selvorix.pos.commons.persistence.cPersistKiosk
import com.selvorix.pos.commons.persistence.help.cHelpWrapper
import com.selvorix.pos.themes.api.cInterface

import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask

class pKioskStory : cGenericActivity() {

    companion object {
        const val TAG = "Story"
    }

    /**
     * Each view is bound only by the show method for its kind, so in web or video mode imageView
     * stays null and the image code skips it through its null-safe calls.
     */
    private var webView: WebView? = null
    private var videoView: VideoView? = null
    private var imageView: ImageView? = null
    private var messageView: ImageView? = null
    /**
     * Set to the first slide by loadStoryData, which never resets it, so a reload that finds no
     * story or no slides keeps the previous value.
     */
    var url: String? = null
    /**
     * Non-null only while a slideshow is running; onPause and restartSlideshow cancel it, purge it
     * and set it back to null.
     */
    var rotationTimer: Timer? = null
    var items = ArrayList<String>()
    var storyKind: cPersistKiosk.cKioskStory.StoryKind = cPersistKiosk.cKioskStory.StoryKind.None
    /**
     * Both timer values are in milliseconds and are passed to Timer.schedule as the first delay
     * and the period. loadStoryData sets both from delayBetweenSlides, so with 6000 the first
     * switch comes 6 s after start and later switches every 6 s.
     */
    var rotationTimerElapsed: Long = 6000
    var rotationTimerDelay: Long = 6000
    /**
     * Index of the slide on screen, or -1 before any show. It is written on the timer thread and
     * read later in the runnable posted to the main thread.
     */
    var LAST_IMAGE_ROTATION: Int = -1

    /**
     * Kinds other than Web and Video, None included, fall back to the image layout.
     * onConfigurationChanged calls this again, so the views are bound afresh after a configuration
     * change.
     */
    private fun setScreenView() {
        when (storyKind) {
            cPersistKiosk.cKioskStory.StoryKind.Images -> showImageStory()
            cPersistKiosk.cKioskStory.StoryKind.Web -> showWebStory()
            cPersistKiosk.cKioskStory.StoryKind.Video -> showVideoStory()
            else -> showImageStory()
        }
    }

    fun showImageStory() {
        if (pBasics.isSlimKiosk()) {
            setContentView(R.layout.kiosk_story)
        } else if (pBasics.isMiniKiosk()) {
            setContentView(R.layout.kiosk_story)
        } else {
            setContentView(R.layout.kiosk_story)
        }
        findViewById<ConstraintLayout>(R.id.kiosk_story_layout)!!.setBackgroundColor(
            cInterface.getColorElement(
                cMainObject.currentPragma!!.pragmaKind,
                "activitybackgroundcolor",
                ""
            )
        )
        imageView = findViewById<View>(R.id.kiosk_story_image) as ImageView
        messageView = findViewById<View>(R.id.kiosk_story_message) as ImageView

        this.messageView?.setImageResource(R.drawable.touchscreen)
        this.imageView?.setOnClickListener { finish() }
        this.messageView?.setOnClickListener { finish() }
    }

    /**
     * Sets up the WebView with new clients, an empty history and cache, and JavaScript, automatic
     * pop-ups and DOM storage turned on; no page loads until loadWebUrl runs.
     */
    fun showWebStory() {
        if (pBasics.isSlimKiosk())
            setContentView(R.layout.kiosk_story_web)
        else if (pBasics.isMiniKiosk())
            setContentView(R.layout.kiosk_story_web)
        else
            setContentView(R.layout.kiosk_story_web)
        findViewById<ConstraintLayout>(R.id.kiosk_story_layout)!!.setBackgroundColor(
            cInterface.getColorElement(
                cMainObject.currentPragma!!.pragmaKind,
                "activitybackgroundcolor",
                ""
            )
        )

        this.webView = findViewById<View>(R.id.kiosk_story_webview) as WebView
        this.messageView = findViewById<View>(R.id.kiosk_story_message) as ImageView

        this.messageView?.setImageResource(R.drawable.touchscreen)

        this.webView?.setOnClickListener { finish() }
        this.messageView?.setOnClickListener { finish() }

        this.webView?.webChromeClient = WebChromeClient()
        this.webView?.webViewClient = WebViewClient()
        this.webView?.clearHistory()
        this.webView?.clearCache(true)
        this.webView!!.settings.javaScriptEnabled = true
        this.webView!!.settings.javaScriptCanOpenWindowsAutomatically = true
        this.webView!!.settings.domStorageEnabled = true
    }

    fun showVideoStory() {
        if (pBasics.isSlimKiosk())
            setContentView(R.layout.kiosk_story_video)
        else if (pBasics.isMiniKiosk())
            setContentView(R.layout.kiosk_story_video)
        else
            setContentView(R.layout.kiosk_story_video)
        findViewById<ConstraintLayout>(R.id.kiosk_story_layout)!!.setBackgroundColor(
            cInterface.getColorElement(
                cMainObject.currentPragma!!.pragmaKind,
                "activitybackgroundcolor",
                ""
            )
        )

        // The cast throws if the view under this id in the video layout is not a VideoView.
        this.videoView = findViewById<View>(R.id.kiosk_story_webview) as VideoView
        this.messageView = findViewById<View>(R.id.kiosk_story_message) as ImageView

        this.messageView?.setImageResource(R.drawable.touchscreen)

        this.videoView?.setOnClickListener { finish() }
        this.messageView?.setOnClickListener { finish() }
    }

    /**
     * The changed flag is cleared before the data is read, so after this reload the timer's
     * isStoryChanged check no longer triggers a restart. When getStoryImages returns null, items
     * is left empty while storyKind, the delays and url keep their old values.
     */
    fun loadStoryData() {
        cPersistKiosk.deactivateStoryChanged()
        this.items.clear()
        val temp: cPersistKiosk.cKioskStory? = cPersistKiosk.getStoryImages()
        if(temp != null) {
            this.storyKind = temp.getStoryKind()
            this.rotationTimerDelay = temp.delayBetweenSlides
            this.rotationTimerElapsed = this.rotationTimerDelay
            temp.slides?.let { slides ->
                for (slide in slides) {
                    this.items.add(slide)
                }
            }
            temp.slides?.let { slides ->
                if (slides.size > 0) {
                    this.url = slides[0]
                }
            }
        }
    }

    /**
     * Each tick runs on the Timer's own thread. A story change calls restartSlideshow from that
     * thread, which cancels this timer and schedules a new one. Otherwise the index wraps: with 3
     * items and slide 0 on screen, ticks show 1, 2, 0.
     */
    fun startRotationTimer() {
        this.rotationTimer = Timer()
        this.rotationTimer!!.schedule(object: TimerTask() {
            override fun run() {
                if(cPersistKiosk.isStoryChanged() == true) {
                    restartSlideshow()
                    return
                }
                LAST_IMAGE_ROTATION++
                if (LAST_IMAGE_ROTATION >= items.size) {
                    LAST_IMAGE_ROTATION = 0
                }
                val context = this@pKioskStory
                // Views and Coil requests are handled on the main looper, because the TimerTask
                // runs on a background thread; items and the index are read only when the posted
                // runnable runs.
                Handler(Looper.getMainLooper()).post {
                    try {
                        val request: ImageRequest = ImageRequest.Builder(context)
                            .data(items[LAST_IMAGE_ROTATION])
                            .crossfade(1000)
                            .target(object : TransitionTarget {
                                override val drawable: Drawable?
                                    get() = imageView?.drawable

                                // Read each time Coil asks for it, so the target always uses the
                                // imageView bound at that moment; the !! throws when no image
                                // layout is bound.
                                override val view: ImageView
                                    get() = imageView!!

                                @MainThread
                                override fun onError(error: Drawable?) {
                                    super.onError(error)
                                }

                                @MainThread
                                override fun onStart(placeholder: Drawable?) {
                                    super.onStart(placeholder)
                                }

                                override fun onSuccess(result: Drawable) {
                                    var drawable: Drawable = result
                                    // A still image is wrapped in a CrossfadeDrawable that fades
                                    // from the current picture to the new one over 1000 ms. An
                                    // animatable result, such as an animated image, is set as it
                                    // is.
                                    if (drawable !is Animatable) {
                                        drawable = CrossfadeDrawable(
                                            start = imageView?.drawable,
                                            end = drawable,
                                            durationMillis = 1000
                                        )
                                    }
                                    imageView?.setImageDrawable(drawable)
                                    // CrossfadeDrawable is itself Animatable, so this start call
                                    // also runs the fade for still images.
                                    if (drawable is Animatable) drawable.start()
                                }
                            })
                            .build()
                        val imageLoader = Coil.imageLoader(context)
                        imageLoader.enqueue(request)

                    } catch (ex: Exception) {}
                }
            }
        }, this.rotationTimerDelay, this.rotationTimerElapsed)
    }

    /**
     * Shows the reloaded first slide at once and schedules the next switch after
     * delayBetweenSlides. If the reload yields no items, no timer is started and the last image
     * stays on screen. It does not call setScreenView, so the bound layout stays the same even if
     * storyKind changed.
     */
    fun restartSlideshow() {
        this.rotationTimer?.cancel()
        this.rotationTimer?.purge()
        this.rotationTimer = null

        this.loadStoryData()

        if (items.size > 0) {
            LAST_IMAGE_ROTATION = 0
            this.imageView?.let { view ->
                items[0].let { item ->
                    val imageLoader = coil.Coil.imageLoader(view.context)
                    val request =
                        ImageRequest.Builder(view.context)
                        .data(item)
                        .target(view)
                    request.crossfade(true)
                    // The second call sets the fade duration to 1000 ms.
                    request.crossfade(1000)
                    imageLoader.enqueue(request.build())
                }
            }
            this.startRotationTimer()
        }
    }

    /**
     * Called from onResume after onPause has cancelled the timer, so each resume begins again at
     * the first slide.
     */
    fun startImageSlideshow() {
        if (items.size > 0) {
            LAST_IMAGE_ROTATION = 0
            this.imageView?.let { view ->
                items[0].let { item ->
                    val imageLoader = coil.Coil.imageLoader(view.context)
                    val request =
                        ImageRequest.Builder(view.context)
                            .data(item)
                            .target(view)
                    request.crossfade(true)
                    request.crossfade(1000)
                    imageLoader.enqueue(request.build())
                }
            }
            this.startRotationTimer()
        }
    }

    /**
     * The stored url is played through the address from cMain.getProxy, which is assumed to be
     * non-null.
     */
    fun startVideo() {
        this.url?.let { url ->
            val videoProxyUrl = cMain.getProxy(this)!!.getProxyUrl(
                    url
            )

            this.videoView?.setVideoPath(videoProxyUrl)
            this.videoView?.setOnPreparedListener { mediaPlayer ->
                val screenRatio: Float = mediaPlayer.videoWidth / mediaPlayer.videoHeight.toFloat()
                // Scales the view so the video fills it and overflows rather than showing bars. A
                // 1920x1080 video in a 1080x1920 view gives 1.778 / 0.5625 ≈ 3.16 for scaleX; a
                // 4:3 video in a 16:9 view gives 0.75, so scaleY becomes 1 / 0.75 ≈ 1.33.
                val scaleX = screenRatio / (this.videoView!!.width / this.videoView!!.height.toFloat())
                if (scaleX >= 1f) {
                    this.videoView?.scaleX = scaleX
                } else {
                    this.videoView?.scaleY = 1f / scaleX
                }
                mediaPlayer.isLooping = true
                mediaPlayer.setVolume(0f, 0f)
                mediaPlayer.start()
            }
            // Called right after setVideoPath; the prepared listener also starts the player once
            // preparation completes.
            this.videoView?.start()
            this.videoView?.setOnCompletionListener { }
        }
    }

    fun loadWebUrl() {
        var loadUrl: String? = this.url
        if (loadUrl != null) {
            // The first slide, when present, takes precedence over the stored url
            if (this.items.size > 0) {
                loadUrl = this.items[0]
            }
            this.webView?.loadUrl(loadUrl)
        }
    }

    /**
     * Android calls this only for configuration changes the activity declares it handles. Web and
     * video playback restart after the new layout is bound. Image mode is not restarted here: the
     * new imageView stays empty until the running timer's next tick, which reads the current
     * imageView.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        this.setScreenView()

        when (storyKind) {
            cPersistKiosk.cKioskStory.StoryKind.Web -> this.loadWebUrl()
            cPersistKiosk.cKioskStory.StoryKind.Video -> this.startVideo()
            else -> {}
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Full-screen flags are set before super.onCreate runs and are reused by
        // onWindowFocusChanged.
        mFullScreenCoordinatorBased = true
        mFullScreenForced = true
        psCommon.isExtendedLog()

        super.onCreate(savedInstanceState)
        cCommon.UpdateContext(this)

        this.SetTitle(R.string.Seleccion_del_IDIOMA)
        sHelpCaption = "AYUDA_LANGUAGES"
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Languages)

        this.loadStoryData()

        this.setScreenView()
    }

    /**
     * Every key, whatever its code, closes the story and is reported as handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        finish()
        return true
    }

    /**
     * Stopping the timer keeps ticks from posting image loads while the activity is paused; the
     * video and the web page are not stopped here.
     */
    override fun onPause() {
        if(this.rotationTimer != null) {
            this.rotationTimer!!.cancel()
            this.rotationTimer!!.purge()
            this.rotationTimer = null
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        when (storyKind) {
            cPersistKiosk.cKioskStory.StoryKind.Images -> this.startImageSlideshow()
            cPersistKiosk.cKioskStory.StoryKind.Web -> this.loadWebUrl()
            cPersistKiosk.cKioskStory.StoryKind.Video -> this.startVideo()
            else -> {}
        }
    }

    /**
     * Re-applies full screen each time the window gains focus, using the flags set in onCreate.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus) pCommonUI.enableFullScreen(
            this,
            true,
            mFullScreenForced,
            !mFullScreenCoordinatorBased
        )
    }
}
