/*
 * Shows a web print dialog inside a WebView and feeds it the document that the launching intent
 * points at. onCreate turns on JavaScript, exposes PrintDialogBridge as AndroidPrintDialog and
 * loads PRINT_DIALOG_URL. When exactly that page finishes loading, PrintDialogWebViewClient
 * injects script that builds the print document from the bridge getters and forwards window
 * messages back to Java. Content is read from the intent's data URI and passed as Base64.
 * currentPageUrl, written by the client, gates the title and content getters, and a message
 * starting with CLOSE_MESSAGE_PREFIX closes the activity.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.themes.api.cInterface;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class pGooglePrintDialog2 extends cGenericActivity {
    public static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
    public static final String JS_INTERFACE_NAME = "AndroidPrintDialog";
    public static final String ENCODING_BASE64 = "base64";
    public static final String ZXING_SCAN_URL = "http://zxing.appspot.com";
    /**
     * The same code starts the scan and identifies its result in onActivityResult.
     */
    public static final int SCAN_REQUEST_CODE = 65743;
    public static final String CLOSE_MESSAGE_PREFIX = "cp-dialog-on-close";

    public WebView webView;
    public Intent launchIntent;
    public LinearLayout contentLayout;
    public RelativeLayout mainLayout;
    public Context context;

    /**
     * Volatile because onPageStarted writes it on the UI thread, while the bridge methods read it
     * on the WebView's JavaScript thread.
     */
    private volatile String currentPageUrl;

    /**
     * Exact string comparison, so the same page with a query or fragment added does not count.
     */
    private boolean isPrintDialogPage() {
        return PRINT_DIALOG_URL.equals(currentPageUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createContent(R.layout.print_dialog, R.string.titulogprint);

        context = this;
        SetTitle(R.string.titulogprint);

        SetActionBar();

        webView = (WebView) findViewById(R.id.webview);
        launchIntent = getIntent();

        mainLayout = findViewById(R.id.layoutMain_print);
        mainLayout.setBackgroundColor(0xFF000080);

        // Portrait and square orientations get the "background_main_landscape" theme element; all
        // other orientations get "background_main".
        int currentOrientation = cMainObject.INSTANCE.getContext().getResources().getConfiguration().orientation;
        if ((currentOrientation == Configuration.ORIENTATION_PORTRAIT) || (currentOrientation == Configuration.ORIENTATION_SQUARE))
            mainLayout.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_main_landscape", ""));
        else
            mainLayout.setBackgroundDrawable(cInterface.getDrawableElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "background_main", ""));


        MountCabecera(this, null);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PrintDialogWebViewClient());
        // Registered before loadUrl so the injected script can reach window.AndroidPrintDialog on
        // the first page load.
        webView.addJavascriptInterface(new PrintDialogBridge(), JS_INTERFACE_NAME);
        webView.loadUrl(PRINT_DIALOG_URL);

        SetGPRINTActions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful scan, the SCAN_RESULT string is loaded as the next URL; cancelled or
        // other results are ignored.
        if (requestCode == SCAN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            webView.loadUrl(data.getStringExtra("SCAN_RESULT"));
        }
    }

    //region _ActionBar_ -----------------------------------------------------------------------------------------------------------------------------------------------
    public fpActionBar screenActionBar = null;

    public void SetGPRINTActions() {
        screenActionBar = new fpActionBar(context);
        screenActionBar.ActivityMenu = ActivityMenu;
        screenActionBar.DrawerMenu = DrawerMenu;

        screenActionBar.setParentView(this.layoutActionsPDA);
        screenActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        screenActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));

        screenActionBar.CreateVisualComponent();
        screenActionBar.Show();
    }

    @Override
    public void doAction(fpAction action) {
        // Only Continuar is handled, and it closes the activity without setting a result.
        if (action.getCode().equalsIgnoreCase("continuar"))
            finish();
    }
    //endregion

    public final class PrintDialogWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links under the scan URL start a QR scan intent instead. If no app handles that
            // intent, the link is loaded in the WebView like any other.
            if (url.startsWith(ZXING_SCAN_URL)) {
                Intent intentScan = new Intent("com.google.zxing.client.android.SCAN");
                intentScan.putExtra("SCAN_MODE", "QR_CODE_MODE");
                try {
                    startActivityForResult(intentScan, SCAN_REQUEST_CODE);
                } catch (ActivityNotFoundException error) {
                    view.loadUrl(url);
                }
            } else {
                view.loadUrl(url);
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded as each page starts, so the bridge withholds the title and content from any
            // page other than the dialog.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs only for the dialog page. It first passes type, title, content and encoding
            // into the page's printDialog, then registers a message listener that forwards each
            // message to onPostMessage.
            if (PRINT_DIALOG_URL.equals(url)) {
                view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
                        + "window.AndroidPrintDialog.getType(),"
                        + "window.AndroidPrintDialog.getTitle(),"
                        + "window.AndroidPrintDialog.getContent(),"
                        + "window.AndroidPrintDialog.getEncoding()" + "))");
                view.loadUrl("javascript:window.addEventListener('message',"
                        + "function(evt){window.AndroidPrintDialog.onPostMessage(evt.data)}"
                        + ", false)");
            }
        }
    }

    public final class PrintDialogBridge {

        @JavascriptInterface
        public String getType() {
            // Not gated by isPrintDialogPage, unlike the title and content getters; returns the
            // intent's MIME type.
            return launchIntent.getType();
        }

        @JavascriptInterface
        public String getTitle() {
            if (!isPrintDialogPage()) {
                return "";
            }
            // The title comes from the "title" extra of the launching intent.
            return launchIntent.getExtras().getString("title");
        }

        @JavascriptInterface
        public String getContent() {
            if (!isPrintDialogPage()) {
                return "";
            }
            try {
                InputStream in = getContentResolver().openInputStream(
                        launchIntent.getData());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies in 4096-byte chunks until read returns -1. Base64.DEFAULT output includes
                // line breaks, and the page is told the encoding through getEncoding.
                int nread = in.read(buffer);
                while (nread >= 0) {
                    out.write(buffer, 0, nread);
                    nread = in.read(buffer);
                }
                in.close();
                out.flush();
                return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
            } catch (FileNotFoundException error) {
                error.printStackTrace();
            } catch (IOException error) {
                error.printStackTrace();
            }
            return "";
        }

        @JavascriptInterface
        public String getEncoding() {
            return ENCODING_BASE64;
        }

        @JavascriptInterface
        public void onPostMessage(String message) {
            // Only messages that begin with the prefix close the activity; every other message is
            // ignored.
            if (message.startsWith(CLOSE_MESSAGE_PREFIX)) {
                finish();
            }
        }
    }
}
