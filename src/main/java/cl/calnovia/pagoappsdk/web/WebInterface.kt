/*
 * Exposes methods marked @JavascriptInterface to a WebView page and forwards each call to the
 * SdkJavascriptInterface given at construction. Only callPrinterWith does work of its own: it
 * parses a JSON string into WebPrinterLine values and maps each one to a PrinterLine before
 * forwarding.
 */
package cl.calnovia.pagoappsdk.web

import android.webkit.JavascriptInterface
import cl.tbk.apos.sdk.model.Alignment
import cl.tbk.apos.sdk.model.FontSize
import cl.tbk.apos.sdk.model.FontType
import cl.tbk.apos.sdk.model.PrinterLine
import cl.tbk.apos.sdk.model.TextStyle
import com.google.gson.Gson

class WebInterface(private val sdkJavascriptInterface: SdkJavascriptInterface) {

    @JavascriptInterface
    fun requestForTotals() {
        sdkJavascriptInterface.requestForTotals()
    }

    /**
     * Its name differs from the delegate's requestForRePrint, and JavaScript must call it by this
     * name.
     */
    @JavascriptInterface
    fun requestForReprintLastVoucher() {
        sdkJavascriptInterface.requestForRePrint()
    }

    @JavascriptInterface
    fun requestForCloseTerminal() {
        sdkJavascriptInterface.requestForCloseTerminal()
    }

    @JavascriptInterface
    fun requestForAnnulment(annulmentNumber: String) {
        sdkJavascriptInterface.requestForAnnulment(annulmentNumber)
    }

    @JavascriptInterface
    fun requestForLoadKeys() {
        sdkJavascriptInterface.requestForLoadKeys()
    }

    @JavascriptInterface
    fun requestForSales(amount: String) {
        sdkJavascriptInterface.requestForSales(amount)
    }

    @JavascriptInterface
    fun callPrinterWith(linesArray: String) {
        // Expects a JSON object whose "lines" array holds entries with content and four integer
        // codes, e.g.
        // {"lines":[{"content":"A","fontType":0,"alignment":1,"textStyle":0,"fontSize":0}]}.
        val lines = Gson().fromJson(linesArray, WebPrinterLinesContainer::class.java).lines
        val printerLines = arrayListOf<PrinterLine>()
        lines.forEach {
            // Library lookups turn the four integers into enum values, while content passes
            // through unchanged and may be null.
            val printerLine = PrinterLine(
                content = it.content,
                fontType = FontType.getFontTypeForInt(it.fontType),
                alignment = Alignment.getAlignmentForInt(it.alignment),
                textStyle = TextStyle.getTextStyleForInt(it.textStyle),
                fontSize = FontSize.getFontStyleForInt(it.fontSize),
            )
            printerLines.add(printerLine)
        }
        // Lines keep the order they had in the JSON array.
        sdkJavascriptInterface.callPrinterWith(printerLines)
    }

    companion object {
        const val APP_PAGO_SDK_INTERFACE_NAME = "AppPagoSDK"
    }
}
