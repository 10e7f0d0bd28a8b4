/*
 * Drives a customer-facing secondary screen as an Android Presentation. onCreate inflates the
 * layout, then applyDisplaySettings sets up the text block, logo, caption, optional scale panel
 * and one of four background kinds read from SecondDisplayProperties. Two worker threads touch
 * views only by posting to the main looper: ImagesThread rotates carousel images, and
 * AutoHideThread shows the text block and hides it 45 seconds later. Every text update calls
 * activateVfd, which interrupts the running auto-hide thread and starts a new one, so the timer
 * starts over. onStop ends the carousel and onStart starts it again; scale readings arrive through
 * a psCommon callback and go to the scalePanelSet methods.
 */
package com.selvorix.pos.devices

import android.app.Presentation
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Display
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.IdRes
import androidx.annotation.RequiresApi

import com.selvorix.base.common.pBasics
import com.selvorix.base.common.psCommon
import com.selvorix.base.data.fpConfigData
import com.selvorix.pos.R
import com.selvorix.pos.components.scale.cScaleVisor

import java.time.LocalDate

/**
 * Presentation exists from API level 17, which this annotation reflects for the whole class.
 */
@RequiresApi(17)
class SecondDisplayPresentation(context: Context?, display: Display?) :
    Presentation(context, display) {

    /**
     * Stays null until showScalePanel creates it, and every scalePanelSet method checks for null
     * first, so scale updates do nothing while no panel has been created.
     */
    var scalePanel: cScaleVisor? = null

    /**
     * The carousel thread most recently started. Every background change sets its terminatethread
     * and interrupts it. The reference is kept after that, and onStart checks terminatethread to
     * find a carousel that onStop ended.
     */
    var backgroundprocess: ImagesThread? = null
    /**
     * The current auto-hide timer. activateVfd interrupts it and replaces it on each call.
     */
    var autohideprocess: AutoHideThread? = null

    // Cycles through the background images until interrupted or asked to terminate
    class ImagesThread(isecond: ImageView) : Thread() {
        /**
         * Only touched inside posts to the main looper, never directly from this worker thread.
         */
        var imageview_second: ImageView? = isecond
        /**
         * Read at the top of each loop pass. It is always set together with interrupt(), which
         * wakes the thread from sleep so the flag is seen at once.
         */
        var terminatethread = false
        override fun run() {
            // One-based image index. With a count of 3 the images shown are 1, 2, 3, 1, 2 and so
            // on.
            var i = 1

            while (!Thread.interrupted() && !this.terminatethread) {
                // Display the current image
                try {
                    // If loading or decoding image i throws, the exception is swallowed and the
                    // loop still sleeps and moves on, so that slot is skipped for one interval. If
                    // the bytes cannot be decoded, decodeByteArray returns null, and
                    // setImageBitmap(null) clears the view.
                    val backgroundImage = SecondDisplayProperties.getBackgroundImage(i)
                    val bitmap = BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.size)

                    // Views may only change on the main thread, so the new bitmap is handed over
                    // through a post instead of being set here.
                    Handler(Looper.getMainLooper()).post {
                        imageview_second!!.setImageBitmap(bitmap)
                    }
                } catch (_: Exception) {
                }

                try {
                    // The interval is passed to Thread.sleep, so it is in milliseconds. An
                    // interrupt during the sleep ends the loop through the catch below.
                    Thread.sleep(SecondDisplayProperties.getBackgroundImagesTimeLapse().toLong())
                    i++
                    if (i > SecondDisplayProperties.getBackgroundImagesCount()) {
                        i = 1
                    }
                } catch (e: InterruptedException) {
                    // Thread interrupted while sleeping
                    break
                }
            }
        }
    }

    // Shows the VFD layout and hides it again after 45 seconds unless interrupted
    class AutoHideThread(outter: LinearLayout) : Thread() {
        /**
         * The block this thread shows and hides. It is only changed through main-looper posts.
         */
        var outterLayout: LinearLayout? = outter

        override fun run() {
            try {
                // Visibility is set first, so the block reappears even if an earlier timer had
                // already hidden it.
                Handler(android.os.Looper.getMainLooper()).post { outterLayout!!.visibility = LinearLayout.VISIBLE }

                // 45000 ms is 45 seconds of visibility after the latest text update.
                sleep(45000)
                Handler(android.os.Looper.getMainLooper()).post { outterLayout!!.visibility = LinearLayout.GONE }

            } catch (e: InterruptedException) {
                // When a newer activateVfd interrupts this timer, the block stays visible and the
                // new thread becomes responsible for hiding it.
                Handler(android.os.Looper.getMainLooper()).post { outterLayout!!.visibility = LinearLayout.VISIBLE }
            }
        }
    }

    /**
     * The lookup is deferred until the first read of the returned Lazy. The delegate can be
     * declared before setContentView but must only be read after it.
     */
    fun <T : View> bind(@IdRes res: Int): Lazy<T> {
        @Suppress("UNCHECKED_CAST")
        return lazy { findViewById<View>(res) as T }
    }

    /**
     * This method and the other scalePanel methods below forward to the current scalePanel and do
     * nothing when it is null. The first five are called from the callback that
     * initializeScalePanel registers.
     */
    public fun scalePanelSetWeight(weight: Double) {
        var localWeight = weight
        if (scalePanel != null) {
            scalePanel!!.setWeight(localWeight)
        }
    }

    public fun scalePanelSetTare(tare: Double) {
        var localTare = tare
        if (scalePanel != null) {
            scalePanel!!.setTareSecondDisplay(localTare)
        }
    }

    public fun scalePanelSetPrice(price: Double) {
        var localPrice = price
        if (scalePanel != null) {
            scalePanel!!.setPriceSecondDisplay(localPrice)
        }
    }

    public fun scalePanelSetStable(stable: Boolean) {
        var localStable = stable
        if (scalePanel != null) {
            scalePanel!!.setStable(localStable)
        }
    }

    /**
     * Both flags are passed through in the same order. The callback supplies its errorFlag as
     * errot.
     */
    public fun scalePanelSetError(error: Boolean, errot: Boolean) {
        var kError = error
        var kErrot = errot
        if (scalePanel != null) {
            scalePanel!!.setError(kError, kErrot)
        }
    }

    public fun scalePanelClear() {
        if (scalePanel != null) {
            scalePanel!!.clearContents()
        }
    }

    /**
     * Forwards the product text with its weight to the panel.
     */
    public fun scalePanelSetWeightProduct(product: String, weight: Double) {
        var localWeight = weight
        if (scalePanel != null) {
            scalePanel!!.setWeightProduct(product, localWeight)
        }
    }

    /**
     * Forwards product, weight and price to the panel for products that are not sold by weight.
     */
    public fun scalePanelSetNotWeightProduct(product: String, weight: Double, price: Double) {
        var localWeight = weight
        var localPrice = price
        if (scalePanel != null) {
            scalePanel!!.setNotWeightProduct(product, localWeight, localPrice)
        }
    }

    public fun scalePanelSetFreeze(freeze: Boolean) {
        var localFreeze = freeze
        if (scalePanel != null) {
            scalePanel!!.setFreeze(localFreeze)
        }
    }

    /**
     * The single value, named price here, is what setWeightForced receives.
     */
    public fun scalePanelSetWeightForced(price: Double) {
        var localPrice = price
        if (scalePanel != null) {
            scalePanel!!.setWeightForced(localPrice)
        }
    }

    /**
     * The old timer is interrupted before the new one starts, so its catch posts VISIBLE instead
     * of GONE. Example: text shown at 0 s and again at 30 s means the first timer is cut off at 30
     * s and the block hides at 75 s. layoutVFD must already exist, so this needs setContentView to
     * have run.
     */
    fun activateVfd() {
        if (autohideprocess != null) {
            try {
                autohideprocess!!.interrupt()
            } catch (_: Exception) {
            }
        }
        // The !! throws if layoutVFD is not in the current content view.
        autohideprocess = AutoHideThread(findViewById<LinearLayout>(R.id.layoutVFD)!!)
        autohideprocess!!.start()
    }

    /**
     * Order matters here. Fonts are loaded before applyDisplaySettings because applyVfdLayout
     * reads CommonVariables.tf_b. setContentView must come before it too, because every setup step
     * looks views up with !!.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Clear the SecondDisplay when the window is dismissed
        setOnDismissListener {
            // Dismissal clears the same shared reference that onStop clears.
            pIntegratedDisplayCommon.mSecondDisplay = null
        }
        CommonVariables.initializeFonts(context)
        setContentView(R.layout.activity_second)
        applyDisplaySettings()
    }

    /**
     * On the first start, onCreate has just launched the carousel and terminatethread is still
     * false, so no second thread is started. Only a carousel that onStop ended meets this
     * condition.
     */
    public override fun onStart() {
        super.onStart()
        // A carousel stopped in onStop is started again when the display is shown once more.
        if (backgroundprocess != null && backgroundprocess!!.terminatethread &&
            SecondDisplayProperties.getBackgroundDisplayKind() == BackgroundKind.CAROUSEL_IMAGES) {
            showImageBackground(false)
        }
    }

    /**
     * Ends the carousel both by flag and by interrupt. The old reference is kept so onStart can
     * spot it.
     */
    public override fun onStop() {
        super.onStop()
        if (backgroundprocess != null) {
            try {
                backgroundprocess!!.terminatethread = true // Set terminate flag to true
                backgroundprocess!!.interrupt() // Interrupt the thread to cancel both execution and sleeping
            }
            catch (_: Exception){ }
        }
        pIntegratedDisplayCommon.mSecondDisplay = null
    }

    /**
     * Each call rebuilds the whole screen from the current properties. If scale support is
     * enabled, that includes a new cScaleVisor and a newly registered callback. resetContents
     * calls this again at runtime.
     */
    fun applyDisplaySettings(){
        applyVfdLayout()
        showLogo()
        showCaption()
        initializeScalePanel()
        // Exactly one background branch runs. Each one hides or ends whatever an earlier call left
        // in place.
        when (SecondDisplayProperties.getBackgroundDisplayKind()) {
            BackgroundKind.NONE -> {
                showNoBackground()
            }

            BackgroundKind.SINGLE_IMAGE -> {
                showImageBackground(true)
            }

            BackgroundKind.CAROUSEL_IMAGES -> {
                showImageBackground(false)
            }

            BackgroundKind.WEBPAGE -> {
                showWebPage()
            }
        }
    }

    /**
     * The callback is registered whether or not scale support is enabled. Its forwards have no
     * effect as long as no panel has been created.
     */
    fun initializeScalePanel() {
        if (fpConfigData.isScaleModelEnabled()) {
            showScalePanel()
        } else {
            hideScalePanel()
        }

        psCommon.setScaleVisorRearCallback(object : psCommon.IScaleVisorRearCallback {
            // One reading updates the panel in a fixed order: weight, then tare, then the stable
            // flag.
            override fun onWeight(weight: Double, tare: Double, stable: Boolean) {
                scalePanelSetWeight(weight)
                scalePanelSetTare(tare)
                scalePanelSetStable(stable)
            }

            override fun onError(error: Boolean, errorFlag: Boolean) {
                scalePanelSetError(error, errorFlag)
            }
        })
    }

    /**
     * The colour code comes from the logo colour setting. "C" gives black text; "W", null or any
     * other value gives white.
     */
    fun showCaption(){
        val caption = SecondDisplayProperties.getMainText()
        findViewById<TextView>(R.id.textCaption)!!.text = caption
        var textColor = SecondDisplayProperties.getBackgroundLogoColor()
        if (textColor == null) textColor = "W"
        if (textColor == "C") {
            findViewById<TextView>(R.id.textCaption)!!.setTextColor(Color.BLACK)
        } else if (textColor == "W") {
            findViewById<TextView>(R.id.textCaption)!!.setTextColor(Color.WHITE)
        } else {
            findViewById<TextView>(R.id.textCaption)!!.setTextColor(Color.WHITE)
        }
    }
    /**
     * Static or carousel mode is chosen by reading the configured kind again. SINGLE_IMAGE ends
     * any carousel and shows image 1; every other kind starts a new carousel.
     */
    fun showImageBackground(single: Boolean){
        findViewById<WebView>(R.id.webview_second)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.imageview_second)!!.visibility = View.VISIBLE
        if (SecondDisplayProperties.getBackgroundDisplayKind() == BackgroundKind.SINGLE_IMAGE){
            if (backgroundprocess != null){
                try{
                    backgroundprocess!!.terminatethread = true // Set terminate flag to true
                    backgroundprocess!!.interrupt() // Interrupt the thread to cancel both execution and sleeping
                } catch (_: Exception){}
            }
            // Image 1 is the only image used in static mode.
            val byteArray = SecondDisplayProperties.getBackgroundImage(1)
            val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            findViewById<ImageView>(R.id.imageview_second)!!.setImageBitmap(bitmap)
        }
        else{
            // The old carousel is stopped before a new one starts, so only one thread posts into
            // the image view at a time.
            if (backgroundprocess != null) {
                try {
                    backgroundprocess!!.terminatethread = true // Set terminate flag to true
                    backgroundprocess!!.interrupt() // Interrupt the thread to cancel both execution and sleeping
                }
                catch (_: Exception){ }
            }
            backgroundprocess = ImagesThread(findViewById<ImageView>(R.id.imageview_second)!!)
            backgroundprocess!!.start()
        }
    }
    /**
     * Shows the web view instead of images and ends any carousel first.
     */
    fun showWebPage(){
        findViewById<WebView>(R.id.webview_second)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.imageview_second)!!.visibility = View.GONE
        if (backgroundprocess != null) {
            try {
                backgroundprocess!!.terminatethread = true // Set terminate flag to true
                backgroundprocess!!.interrupt() // Interrupt the thread to cancel both execution and sleeping
            }
            catch (_: Exception){ }
        }
        // A WebViewClient makes links open inside this WebView instead of being handed to another
        // app. WebChromeClient handles page UI events such as dialogs and titles.
        findViewById<WebView>(R.id.webview_second)!!.webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.webview_second)!!.webViewClient = WebViewClient()
        findViewById<WebView>(R.id.webview_second)!!.clearHistory()
        // true also clears the disk cache, so the page is fetched fresh each time the settings are
        // applied.
        findViewById<WebView>(R.id.webview_second)!!.clearCache(true)
        findViewById<WebView>(R.id.webview_second)!!.settings.javaScriptEnabled = true
        findViewById<WebView>(R.id.webview_second)!!.settings.javaScriptCanOpenWindowsAutomatically = true
        findViewById<WebView>(R.id.webview_second)!!.settings.domStorageEnabled = true
        findViewById<WebView>(R.id.webview_second)!!.loadUrl(SecondDisplayProperties.getBackgroundWebSite())
    }
    /**
     * Hides both background views. Only the text block, logo, caption and panel stay visible.
     */
    fun showNoBackground(){
        findViewById<WebView>(R.id.webview_second)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.imageview_second)!!.visibility = View.GONE
        if (backgroundprocess != null) {
            try {
                backgroundprocess!!.terminatethread = true // Set terminate flag to true
                backgroundprocess!!.interrupt() // Interrupt the thread to cancel both execution and sleeping
            }
            catch (_: Exception){ }
        }
    }
    /**
     * Restarts the 45-second timer, then joins the lines by row count. Example with TWO_ROWS and
     * lines A, B, C, D: the text is "A\nB" and C and D are dropped. Any kind other than FOUR_ROWNS
     * shows two rows.
     */
    fun displayContents(line1: String, line2: String, line3: String, line4: String) {
        activateVfd()
        when(SecondDisplayProperties.getVfdKind()) {
            VFDKind.TWO_ROWS -> {
                findViewById<TextView>(R.id.textView)!!.text = "${line1}\n${line2}"
            }
            VFDKind.FOUR_ROWNS -> {
                findViewById<TextView>(R.id.textView)!!.text = "${line1}\n${line2}\n${line3}\n${line4}"
            }
            else -> {
                findViewById<TextView>(R.id.textView)!!.text = "${line1}\n${line2}"
            }
        }
    }
    /**
     * Applies the settings first, so the startup text appears in the rebuilt layout.
     */
    fun resetContents(){
        this.applyDisplaySettings()
        simulateText()
    }
    fun clearContents() {
        findViewById<TextView>(R.id.textView)!!.text = ""
    }
    /**
     * Shows a two-screen startup text and then clears it: screen one at 0 s, screen two at 4 s,
     * empty at 8 s. That all falls inside the 45 s visibility window that activateVfd starts. If
     * the package lookup fails, the version part stays empty.
     */
    fun simulateText() {
        var lastVersionName = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo.versionName != null) {
                lastVersionName = packageInfo.versionName!!
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        activateVfd()
        val currentTime = LocalDate.now()
        val line1 = "AcmeDISPLAY\nVersion: $lastVersionName"
        val line2 = "©${currentTime.getYear()} Acme Corp.\nAll rights reserved."
        findViewById<TextView>(R.id.textView)!!.text = line1
        // Wait for 4 seconds, then show the second text and clear it after another 4 seconds
        val handler = Handler(Looper.getMainLooper())
        // The second delay is posted from inside the first one, so the two 4000 ms waits add up
        // one after the other.
        handler.postDelayed({
            findViewById<TextView>(R.id.textView)!!.text = line2
            Handler(Looper.getMainLooper()).postDelayed({
                findViewById<TextView>(R.id.textView)!!.text = ""
            }, 4000)
        }, 4000)
    }
    /**
     * Sets the text size for the configured column count and size code. Example: on a device
     * matching one of the three pBasics checks, 40 columns with size "S" gives 20sp. On other
     * devices column count is ignored: "B" gives 30sp, "S" gives 18sp and anything else 24sp.
     */
    fun applyVfdLayout() {
        findViewById<TextView>(R.id.textView)!!.typeface = CommonVariables.tf_b
        if (pBasics.isSunmiD2Mini() || pBasics.isSunmiD3Mini() || pBasics.isNewlandX800()) {
            when(SecondDisplayProperties.getVfdKindCols()) {
                "20" -> {
                    when(SecondDisplayProperties.getVfdKindSize()) {
                        "B" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 60.0f)
                        "S" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f)
                        else -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45.0f)
                    }
                }
                "40" -> {
                    when(SecondDisplayProperties.getVfdKindSize()) {
                        "B" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f)
                        "S" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f)
                        else -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26.0f)
                    }
                }
                else -> {
                    when(SecondDisplayProperties.getVfdKindSize()) {
                        "B" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45.0f)
                        "S" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f)
                        else -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f)
                    }
                }
            }
        }
        else // default for all other devices
        {
            when(SecondDisplayProperties.getVfdKindSize()) {
                "B" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30.0f)
                "S" -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f)
                else -> findViewById<TextView>(R.id.textView)!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f)
            }
        }
        // Any code other than C, L or R leaves the gravity as it was.
        when(SecondDisplayProperties.getVfdKindAlign()) {
            "C" -> findViewById<LinearLayout>(R.id.layoutVFDOutter)!!.gravity = Gravity.CENTER_HORIZONTAL
            "L" -> findViewById<LinearLayout>(R.id.layoutVFDOutter)!!.gravity = Gravity.LEFT
            "R" -> findViewById<LinearLayout>(R.id.layoutVFDOutter)!!.gravity = Gravity.RIGHT
        }
        findViewById<TextView>(R.id.textView)!!.elevation = 30f
        // Sample digits are as wide as a full row: 20 or 40 characters for those settings,
        // otherwise 30.
        val vfdKindCols = SecondDisplayProperties.getVfdKindCols()
        var examplecontent = "123456789012345678901234567890"
        if (vfdKindCols == "20") examplecontent = "12345678901234567890"
        if (vfdKindCols == "40") examplecontent = "1234567890123456789012345678901234567890"
        // The sample fills every row and is measured with UNSPECIFIED, which gives the natural
        // size of a full display. For a kind that is neither TWO_ROWS nor FOUR_ROWNS, no measure
        // runs here, and the sizes below come from the view's last measure pass.
        if (SecondDisplayProperties.getVfdKind() == VFDKind.TWO_ROWS){
            findViewById<TextView>(R.id.textView)!!.minLines = 2
            findViewById<TextView>(R.id.textView)!!.maxLines = 2
            findViewById<TextView>(R.id.textView)!!.setLines(2)
            findViewById<TextView>(R.id.textView)!!.text = "${examplecontent}\n${examplecontent}"
            findViewById<TextView>(R.id.textView)!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }
        if (SecondDisplayProperties.getVfdKind() == VFDKind.FOUR_ROWNS) {
            findViewById<TextView>(R.id.textView)!!.minLines = 4
            findViewById<TextView>(R.id.textView)!!.maxLines = 4
            findViewById<TextView>(R.id.textView)!!.setLines(4)
            findViewById<TextView>(R.id.textView)!!.text = "${examplecontent}\n${examplecontent}\n${examplecontent}\n${examplecontent}"
            findViewById<TextView>(R.id.textView)!!.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        }

        // Measure the height
        val height = findViewById<TextView>(R.id.textView)!!.measuredHeight

        // Measure the width
        val width = findViewById<TextView>(R.id.textView)!!.measuredWidth


        // Minimum size is the full-display text size plus 40dp in each direction. Example: at
        // density 2.0, 40dp is 80px, so a measured width of 600px gives a minimum of 680px. This
        // keeps the block the same size when the text is short.
        findViewById<LinearLayout>(R.id.layoutVFD)!!.minimumWidth = (width + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, resources.displayMetrics)).toInt()
        findViewById<LinearLayout>(R.id.layoutVFD)!!.minimumHeight = (height + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, resources.displayMetrics)).toInt()


        var lastVersionName = ""
        try {
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            if (packageInfo.versionName != null) {
                lastVersionName = packageInfo.versionName!!
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        // The sample text is cleared in the same main-thread call that set it, so it is never
        // drawn. The block is shown with a new timer.
        activateVfd()
        findViewById<TextView>(R.id.textView)!!.text = ""
    }
    fun hideScalePanel() {
        findViewById<LinearLayout>(R.id.layoutScalePanel)!!.visibility = View.GONE
    }
    /**
     * Creates a new cScaleVisor on every call and builds its views into layoutScalePanel.
     */
    fun showScalePanel() {
        findViewById<LinearLayout>(R.id.layoutScalePanel)!!.visibility = View.VISIBLE
        scalePanel = cScaleVisor(context, cScaleVisor.ScaleVisorLocation.SecondaryScreen)
        scalePanel!!.createVisualComponent(findViewById<View>(R.id.layoutScalePanel) as LinearLayout)
    }

    /**
     * The logo is decoded only when the Base64 setting is non-null and non-empty. Any exception is
     * swallowed, leaving the image view as the layout defines it.
     */
    fun showLogo(){
        try {
            val backgroundLogoBase64 = SecondDisplayProperties.getBackgroundLogoBase64()
            if (backgroundLogoBase64 != null) {
                if (backgroundLogoBase64 != "") {
                    val byteArray = SecondDisplayProperties.getBackgroundLogo()
                    val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                    findViewById<ImageView>(R.id.imageview_logo)!!.setImageBitmap(bitmap)
                }
            }
        } catch (_: Exception){}
    }
    /**
     * The window type must be set before super.show attaches the window. TYPE_SYSTEM_ALERT is
     * deprecated from API 26, so it is only applied below that level.
     */
    override fun show() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window!!.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
        }
        super.show()
    }
}
