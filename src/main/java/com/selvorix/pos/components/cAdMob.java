/*
 * Shows news pages in a WebView flanked by previous and next arrow buttons, built in the
 * constructor inside the given parent layout. Items come from cDBNews.GetActiveNews(). Two or more
 * items show the arrows and rotate every 30 seconds. One item shows alone. No items, or a
 * CAJA/NEWSENABLED setting other than "S", hides the strip. perform() calls a REST ping, then
 * requests newer items through cDBNews and redraws on success. newsItems and newsIndex are shared
 * by timer ticks, button clicks and refreshes, so each read or write of them holds newsLock.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.cRestfulGetAllNewsPing;
import com.selvorix.pos.R;
import com.selvorix.pos.commons.persistence.sdNews;
import com.selvorix.pos.database.cDBNews;
import com.selvorix.pos.themes.api.cInterface;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class cAdMob {
    public WebView webView;
    public ImageButton previousButton;
    public ImageButton nextButton;
    public sdNews[] newsItems;
    /**
     * -1 means nothing shown yet, so the first getNextNews call lands on item 0; setNewsArray puts
     * it back to -1.
     */
    public int newsIndex = -1;
    /**
     * Guards newsItems and newsIndex together; every index method and setNewsArray synchronizes on
     * it.
     */
    public Object newsLock = new Object();
    public LinearLayout parentLayout;
    public Context context;
    public RelativeLayout navLayout;
    /**
     * Null whenever no rotation is scheduled; cancelRotation and startRotation both reset it so at
     * most one Timer is live.
     */
    public Timer rotationTimer = null;

    /**
     * Views are built at once, so any children already in parentLayout are replaced here.
     */
    public cAdMob(Context context, LinearLayout parentLayout) {
        this.parentLayout = parentLayout;
        this.context = context;

        buildLayout();
    }

    /**
     * Writes "N"; isAdMobEnabled treats anything but "S" as off.
     */
    public static void DisableAdMob() {
        fpConfigData.setConfig("CAJA", "NEWSENABLED", "N");
    }
    public static void EnableAdMob() {
        fpConfigData.setConfig("CAJA", "NEWSENABLED", "S");
    }

    public static void cancelRotationOf(cAdMob adMob) {
        adMob.cancelRotation();
    }

    public static void startRotationOf(cAdMob adMob) {
        adMob.startRotation();
    }

    public static void hideNavOf(cAdMob adMob) {
        adMob.hideNavButtons();
    }

    public static void showNavOf(cAdMob adMob) {
        adMob.showNavButtons();
    }

    /**
     * Reads the flag and writes it back normalised. Any value other than "S" is stored as "N" and
     * yields false, while "S" yields true. An exception from the config store yields false without
     * writing anything.
     */
    public static boolean isAdMobEnabled() {
        try {
            String data = fpConfigData.getConfig("CAJA", "NEWSENABLED");
            if (!pBasics.isEquals(data,"S")) {
                DisableAdMob();
                return false;
            }
            if (pBasics.isEquals(data,"S")) EnableAdMob();
            return true;
        } catch (Exception err) {
            return false;
        }
    }

    /**
     * Reloads items from the local database and sets visibility. For example, 3 items with the
     * flag on show the arrows, start the 30-second rotation and load item 0. 1 item hides the
     * arrows and stops rotation. 0 items or the flag off hide the whole strip.
     */
    public void RefreshAbmobSystem () {
        webView.setVisibility(View.GONE);
        setNewsArray(cDBNews.GetActiveNews());
        if (getNewsArrayLength()>0 && isAdMobEnabled()) {
            if (getNewsArrayLength()>1) {
                showNavButtons();
                startRotation();
            }
            else {
                hideNavButtons();
                cancelRotation();
            }
            navLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            // getFirstNews sets the index to 0, so the next tick or next-click moves to item 1.
            webView.loadUrl(getFirstNews());
        }
        else {
            hideNavButtons();
            cancelRotation();
            navLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
        }
    }

    /**
     * Can be called repeatedly. cancel stops future ticks, purge drops the cancelled task, and
     * null marks that nothing is scheduled.
     */
    public final void cancelRotation() {
        if (rotationTimer!=null) {
            this.rotationTimer.cancel();
            this.rotationTimer.purge();
            rotationTimer = null;
        }
    }

    /**
     * Any running timer is stopped first, so repeated calls never stack schedules; the first tick
     * comes 30000 ms after the call and then every 30000 ms.
     */
    public final void startRotation() {
        if (rotationTimer!=null) {
            this.rotationTimer.cancel();
            this.rotationTimer.purge();
            rotationTimer = null;
        }

        rotationTimer = new Timer();
        // The TimerTask runs on the Timer's own background thread, and WebView must be driven from
        // the main thread, which is why the load is posted to the main Looper.
        rotationTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Run on UI-Thread
                if (null != webView) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again because the posted Runnable runs later than the tick
                            // that queued it.
                            if (null != webView) {
                                webView.loadUrl(getNextNews());
                            }
                        }
                    });
                }
            }
        }, 30000, 30000); // Set what you need to change time for start and interval
    }

    /**
     * Builds a RelativeLayout strip whose height comes from the theme dimension AdMobHeight. The
     * two arrow buttons are AdMobButtonWidth wide, and the WebView sits between them. The strip
     * and the WebView start hidden until a refresh finds items.
     */
    public final void buildLayout () {
        this.navLayout = new RelativeLayout(context);
        // The float dimensions are cast to int, so any fraction of a pixel is dropped.
        int wHeigth = (int)cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"AdMobHeight","");
        int wLength = (int)cInterface.getDimensionElement(psCommon.currentPragma.pragmaKind,"AdMobButtonWidth","");
        LinearLayout.LayoutParams navLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,wHeigth);
        navLayout.setVisibility(View.GONE);

        navLayout.setLayoutParams(navLayoutParams);

        previousButton = new ImageButton(context);
        previousButton.setImageResource(R.drawable.ic_chevron_left);
        previousButton.setBackgroundResource(R.drawable.button_botonera_drawable_transparent_2);

        RelativeLayout.LayoutParams previousButtonParams = new RelativeLayout.LayoutParams(wLength,wHeigth);
        previousButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        previousButton.setLayoutParams(previousButtonParams);
        // Generated ids are required because the WebView's RIGHT_OF and LEFT_OF rules refer to
        // these buttons by id.
        previousButton.setId(View.generateViewId());
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click moves the index but does not restart the timer, so the next automatic
                // advance can follow sooner than 30 seconds after the click.
                webView.loadUrl(getPreviousNews());
            }
        });
        navLayout.addView(previousButton);

         nextButton = new ImageButton(context);
        nextButton.setImageResource(R.drawable.ic_chevron_right);
        nextButton.setBackgroundResource(R.drawable.button_botonera_drawable_transparent_2);


        RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams(wLength, wHeigth);
        nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nextButton.setLayoutParams(nextButtonParams);
        nextButton.setId(View.generateViewId());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.loadUrl(getNextNews());
            }
        });
        navLayout.addView(nextButton);

        // If building the WebView with the given context throws Resources.NotFoundException, it is
        // built with the main context instead.
        try {
            this.webView = new WebView(context);
        } catch (Resources.NotFoundException e) {
            this.webView = new WebView(psCommon.INSTANCE.getContextMain());
        }
        // MATCH_PARENT is narrowed by the two rules below so the page fills only the gap between
        // the arrows.
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webViewParams.addRule(RelativeLayout.RIGHT_OF, previousButton.getId());
        webViewParams.addRule(RelativeLayout.LEFT_OF, nextButton.getId());
        webView.setLayoutParams(webViewParams);
        webView.setVisibility(View.GONE);
        // Returning true for ACTION_MOVE consumes drags before the WebView sees them, so the page
        // cannot be scrolled. Taps still pass through and can follow links.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                return ev.getAction()==MotionEvent.ACTION_MOVE ? true : false;
            }
        });

        // -1 means no zoom is configured, leaving the WebView's default scale; any other value is
        // passed as the initial scale percentage.
        int initialScale = cInterface.getIntegerElement(psCommon.currentPragma.pragmaKind, "AdMobZoomLevel", "");
        if (initialScale != -1) {
            webView.setInitialScale(initialScale);
        }

        // Must follow WebView creation, since it configures that instance.
        setupWebView();

        navLayout.addView(webView);
        // removeAllViews leaves this strip as the parent's only child.
        if (parentLayout != null) {
            parentLayout.removeAllViews();
            parentLayout.addView(navLayout);
        }

        // INVISIBLE rather than GONE keeps the buttons' space, so the WebView stays positioned
        // between them.
        hideNavButtons();
    }

    /**
     * Resets the index to 0 and returns item 0's url, or "" when the array is null or empty.
     */
    public String getFirstNews() {
        String sReturn = "";

        synchronized (newsLock) {
            final int arrayLength = (newsItems != null) ? newsItems.length : 0;
            newsIndex = 0;

            if (this.newsItems != null && this.newsItems.length > 0) {
                sReturn = newsItems[newsIndex].url;
            }
        }
        return sReturn;
    }

    /**
     * Returns 0 for a null array.
     */
    public int getNewsArrayLength () {
        int iReturn = 0;
        synchronized (newsLock) {
            if (newsItems == null)
                return 0;
            iReturn = newsItems.length;
        }
        return iReturn;
    }

    /**
     * Advances and wraps. With 3 items, index 2 becomes 3 and wraps to 0, and -1 after
     * setNewsArray becomes 0. With no items, the index becomes 0 and "" is returned.
     */
    public String getNextNews () {
        String sReturn = "";

        synchronized (newsLock) {
            final int arrayLength = (newsItems != null) ? newsItems.length : 0;
            newsIndex++;
            if (newsIndex>=arrayLength)
                newsIndex = 0;

            if (this.newsItems != null && this.newsItems.length > 0) {
                sReturn = newsItems[newsIndex].url;
            }
        }
        return sReturn;
    }

    // Obtener la URL anterior
    public String getPreviousNews () {
        // Steps back and wraps to the last item. With 3 items, index 0 becomes -1 and then 2, and
        // -1 after setNewsArray becomes -2 and then 2. With no items, arrayLength-1 is -1, so the
        // second check clamps the index to 0 and "" is returned.
        String sReturn = "";

        synchronized (newsLock) {
            final int arrayLength = (newsItems != null) ? newsItems.length : 0;

            newsIndex--;
            if (newsIndex<0)
                newsIndex = arrayLength-1;

            if (newsIndex<0)
                newsIndex = 0;

            if (this.newsItems != null && this.newsItems.length > 0) {
                sReturn = newsItems[newsIndex].url;
            }
        }
        return sReturn;
    }

    /**
     * INVISIBLE keeps the layout space that the WebView's position rules depend on.
     */
    public final void hideNavButtons() {
        if (previousButton!=null) previousButton.setVisibility(View.INVISIBLE);
        if (nextButton!=null) nextButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Uses a hardware layer, no cache, and enables JavaScript and DOM storage after clearing
     * history and cache. The WebViewClient set in either branch is replaced by myWebClient at the
     * end, so link handling always comes from myWebClient.
     */
    public final void setupWebView() {
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.NORMAL);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (pBasics.isCHDROID()) {
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.clearHistory();
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
        } else {
            webView.setWebChromeClient(new WebChromeClient());
            webView.setWebViewClient(new WebViewClient());
            webView.clearHistory();
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true); // enable javascript
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setDomStorageEnabled(true);
        }

        WebViewClient myWebClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                // Aquí puedes actualizar una barra de progreso si estás mostrando una
            }

            // The status code is shown in a long Toast; this callback can fire for sub-resources
            // as well as the page itself.
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // Aquí puedes informar al usuario del error de HTTP
                Toast.makeText(view.getContext(), "HTTP error " + errorResponse.getStatusCode(), Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Aquí puedes controlar qué URLs se cargan y cuáles se manejan de otra manera
                if (url.contains("www.vendor.example")) {
                    webView.loadUrl(url);
                    return true;
                } else {
                    final Intent intent;
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                }
            }

        };

        // Set last so it replaces the plain client assigned earlier in this method.
        webView.setWebViewClient(myWebClient);
        // The parent background shows through around the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Shown only when more than one item exists; callers decide that by checking the item count.
     */
    public final void showNavButtons() {
        if (previousButton!=null) previousButton.setVisibility(View.VISIBLE);
        if (nextButton!=null) nextButton.setVisibility(View.VISIBLE);

    }

    public void perform () {
        if (isAdMobEnabled()==false) {
            hideNavButtons();
            cancelRotation();
            navLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            return;
        }
        // The callback is attached before rest.run() at the end of this method, so it is in place
        // when the request starts.
        cRestfulBase rest = new cRestfulGetAllNewsPing();
        rest.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String wString) {

            }

            @Override
            public void onFinished(Object source, cRestfulBase.RequestResultStatus resultStatus, Object DATA) {
                // Same display rules as RefreshAbmobSystem: only a Successful ping shows stored
                // items; any other status hides the strip and stops rotation.
                if (resultStatus == cRestfulBase.RequestResultStatus.Successful) {
                    webView.setVisibility(View.GONE);
                    setNewsArray(cDBNews.GetActiveNews());
                    if (getNewsArrayLength()>0 && isAdMobEnabled()) {
                        if (getNewsArrayLength()>1) {
                            showNavButtons();
                            startRotation();
                        }
                        else {
                            hideNavButtons();
                            cancelRotation();
                        }
                        navLayout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.VISIBLE);
                        webView.loadUrl(getFirstNews());
                    }
                    else {
                        hideNavButtons();
                        cancelRotation();
                        navLayout.setVisibility(View.GONE);
                        webView.setVisibility(View.GONE);
                    }
                }
                else {
                    hideNavButtons();
                    cancelRotation();
                    navLayout.setVisibility(View.GONE);
                    webView.setVisibility(View.GONE);
                }

                String wLastModified = cDBNews.getLastSyncDate();
                // Captured when the ping finishes, before the download starts, and stored as the
                // new sync date only if the download returns Ok.
                Date newDate = new Date();

                String wActiveRegion = psCommon.INSTANCE.getCurrentRegion();
                String wActivePragma = psCommon.currentPragma.getPragmaId();
                String wActiveLanguage = String.valueOf(psCommon.INSTANCE.getCURRENT_LANGUAGE());

                cDBNews.OncCommCompleted wTerminado = new cDBNews.OncCommCompleted() {
                    @Override
                    public void onCompleted(cDBNews.syResult RESULT, sdNews[] DATA) {
                        // Results other than Ok leave the display as the ping branch set it and
                        // keep the old sync date.
                        if (RESULT == cDBNews.syResult.Ok) {
                            // Actualizar la fecha de sincronización
                            cDBNews.setLastSyncDate(newDate);
                            setNewsArray(cDBNews.GetActiveNews());
                            // Unlike the ping branch, this redraw does not re-check the enabled
                            // flag.
                            if (getNewsArrayLength()>0) {
                                if (getNewsArrayLength()>1) {
                                    showNavButtons();
                                    startRotation();
                                }
                                else {
                                    hideNavButtons();
                                    cancelRotation();
                                }
                                navLayout.setVisibility(View.VISIBLE);
                                webView.setVisibility(View.VISIBLE);
                                webView.loadUrl(getFirstNews());
                            }
                            else {
                                hideNavButtons();
                                cancelRotation();
                                navLayout.setVisibility(View.GONE);
                                webView.setVisibility(View.GONE);
                            }
                        }
                    }
                };

                cDBNews.cCommGetNews rRequest = new cDBNews.cCommGetNews();
                rRequest.SetOncCommCompleted(wTerminado);

                cDBNews.cCommGetNewsData requestData = new cDBNews.cCommGetNewsData();
                requestData.OPERATION = cDBNews.syOperation.getnews;
                requestData.REGION = wActiveRegion;
                requestData.FLAVOUR = wActivePragma;
                requestData.LANGUAGE = wActiveLanguage;

                // LASTDATE is set only when a previous sync date is stored; otherwise it is left
                // unset.
                if (pBasics.isNotNullAndEmpty(wLastModified)) {
                    requestData.LASTDATE = wLastModified;
                }

                rRequest.execute(requestData);
            }
        });
        rest.run();

    }
    /**
     * Stores the given array reference and resets the index to -1 under the lock, so a tick or
     * click that runs after it can never read an index from the old array.
     */
    public void setNewsArray(sdNews[] newsItems) {
        synchronized (newsLock) {
            this.newsItems = newsItems;
            this.newsIndex =-1;
        }
    }



}
