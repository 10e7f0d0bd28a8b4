/*
 * HTML display control that wraps a WebView. CreateVisualComponent creates and configures the view
 * once, then picks the header and footer markup from the editor's web class, and SetValue wraps
 * the given HTML between them and loads it. ShowUrl loads a URL instead, and tapped links stay
 * inside the same view. Dispose clears the history and cache and blanks the page.
 */
package com.selvorix.base.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;

public class fpEditWeb extends fpEditBaseControl {

	/**
	 * Set by CreateVisualComponent; SetValue puts these around the content.
	 */
	public String headerHtml;
	public String footerHtml;
	public WebView webView;

	/**
	 * Passed to loadDataWithBaseURL by SetValue; callers may change them before setting a value.
	 */
	public String mimeType;
	public String encoding;

	public fpEditWeb(Context context) {
		super(context);

		// A null view makes CreateVisualComponent create one, unless setWebView supplies a view
		// first.
		webView = null;

		mimeType = "text/html";
		encoding = "utf-8";
	}

	@Override
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	public void CreateVisualComponent() {
		super.CreateVisualComponent();

		// Creation and the initial settings run only while webView is null, so a later call keeps
		// the existing view without adding it again.
		if (webView==null ) {
			try {
				webView = new WebView(context);
			} catch (Resources.NotFoundException lEx) {
				webView = new WebView(psCommon.INSTANCE.getContextMain());
			}

			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient());

			webView.clearHistory();
			webView.clearCache(true);

			// Screens of 5.5 inches or less render text at 75 percent.
			if (pBasics.screenInches <= 5.5) {
				webView.getSettings().setTextZoom(75);
			}

			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

			webView.getSettings().setDomStorageEnabled(true);

			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);

			addView(webView);
		}

		// True only with an editor whose web class is exactly WhatsNew.
		boolean isWhatsNew = false;
		if (getEditor() != null)
			if (pBasics.isNotNullAndEmpty(getEditor().getWebClass()))
				if (pBasics.isEquals(getEditor().getWebClass(), "WhatsNew"))
					isWhatsNew = true;

		// On these builds the WhatsNew page uses software rendering unless isCHDROID holds; every
		// other case gets hardware layers.
		if (pBasics.isPlus30()) {
			if (pBasics.isCHDROID()==false) {
				if (isWhatsNew == false)
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				else
					webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		webView.setScrollbarFadingEnabled (false);

		// Replaces the client set above, so tapped links load in this same WebView and the
		// override reports them as handled.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		// Any web class other than WhatsNew gets the same italic header and footer as an empty one.
		if (getEditor()==null) {
			headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
			if (pBasics.IsFullSize()) {
				headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
			} else {
				if (IsLarge()) {
					headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
				}
			}
			footerHtml = "</body>";
		} else {
			if (!pBasics.isNotNullAndEmpty(getEditor().getWebClass())) {
				headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
				if (pBasics.IsFullSize()) {
					headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
				} else {
					if (IsLarge()) {
						headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
					}
				}
				footerHtml = "</body>";
			} else {
				// The WhatsNew header is the same markup without the italic font style.
				if (pBasics.isEquals(getEditor().getWebClass(), "WhatsNew")) {
					headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">";
					if (pBasics.IsFullSize()) {
						headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">";
					} else {
						if (IsLarge()) {
							headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; }</style></head><body style=\"background-color:transparent;\">";
						}
					}
					footerHtml = "</body>";
				} else {
					headerHtml = "<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><title>Untitled Document</title><style type=\"text/css\">body { font-family: \"Times New Roman\", Times, serif; font-style: italic;}</style></head><body style=\"background-color:transparent;\">";
					footerHtml = "</body>";
				}
			}
		}

		// A transparent view lets the body's transparent background show the parent behind it.
		webView.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Null or empty URLs are ignored, as is any call made before the WebView exists.
	 */
	public void ShowUrl(String URL) {
		if (webView!=null)
			if (pBasics.isNotNullAndEmpty(URL)) {
				if (pBasics.isCHDROID()==false)
					webView.loadUrl(URL);
				else
					webView.loadUrl(URL);
			}
	}

	@Override
	public void Dispose() {
		super.Dispose();

		if (webView!=null) {
			webView.clearHistory();
			webView.clearCache(true);
			// Loading about:blank removes the page shown, after its history and cache are cleared.
			webView.loadUrl("about:blank");
		}
	}

	@Override
	public Object GetValue() {
		return null;
	}

	@Override
	public void SetValue(Object newValue) {
		// newValue must be a String or null, and this must run after CreateVisualComponent has set
		// headerHtml and footerHtml; with null, a fixed sample product description is shown.
		String Datos;

		if (webView==null) return;

		Datos = (String) newValue;

		if (Datos==null) {
			Datos = headerHtml + "<p>Esto es un ejemplo de descripci\u00f3n de las las caracter\u00edsticas de un producto incluyendo <strong>Textos en Negrita</strong>, <em>Textos en It\u00e1lica</em> y <u>Textos Subrayados</u>.</p><p>El contenido es configurable por el usuario y muestra todos los datos relacionados con el producto con el formato que el usuario estime oportuno.</p>"  + footerHtml ;
			// With a null base URL, relative links in the HTML have no real base to resolve
			// against.
			webView.loadDataWithBaseURL(null, Datos, mimeType, encoding, "about:blank");
		} else {
			Datos = headerHtml + Datos + footerHtml ;
			webView.loadDataWithBaseURL(null, Datos, mimeType, encoding, "about:blank");
		}
	}

	public WebView getComponent() {
		return this.webView;
	}

	/**
	 * Must be called before CreateVisualComponent for the supplied view to be used; that view
	 * skips creation, the initial settings and addView, but still gets the layer type, link client
	 * and transparent background.
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}
}
