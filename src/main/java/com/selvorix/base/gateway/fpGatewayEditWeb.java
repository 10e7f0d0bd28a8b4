/*
 * Wraps an fpEditWeb. It hands over a WebView supplied through setWebView, or null, after the
 * common properties are applied and before the component builds itself. AssignEvents is not called
 * here.
 */
package com.selvorix.base.gateway;

import android.webkit.WebView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.fpEditWeb;

public class fpGatewayEditWeb extends fpGatewayEditBaseControl {
    public WebView webView=null;

    public void CreateVisualComponent() {
        setComponent(new fpEditWeb(this.getContext()));
        SetCommonProperties();
        ((fpEditWeb) getComponent()).setWebView(webView);
        ((fpEditWeb) getComponent()).CreateVisualComponent();
    }

    @Override
    public void Dispose() {
        super.Dispose();
    }

    public void ShowUrl(String url) {
        if (component==null) return;
        // Only URLs accepted by pBasics.isNotNullAndEmpty are passed to the component; the others
        // are ignored without any error.
        if (pBasics.isNotNullAndEmpty(url)) ((fpEditWeb)component).ShowUrl(url);
    }

    public void setWebView(WebView value) {
        webView=value;
    }
}
