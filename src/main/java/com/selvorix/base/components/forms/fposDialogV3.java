/*
 * Builds the application's modal dialog. The constructor styles and dims the window, CreateView
 * inflates a layout chosen by dialogKind and sizes the window, and the body is filled through
 * bodyFlow or the embedded web view. Callers must call setDialogKind and setCaption before
 * CreateView, because CreateViewInternal_FPOS reads both. Footer buttons follow a fixed order:
 * SetFooterDimension, then AddFooterComponent for each button, then EndFooter, which pads the list
 * with caption-hidden dummy buttons to centre the real ones and attaches ButtonAdapter. On dismiss
 * the web view is emptied and released before any OnDialogDismissListener is notified.
 */
package com.selvorix.base.components.forms;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.R;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.core.CommonFunctions;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

@SuppressLint("InlinedApi")
public class fposDialogV3 extends Dialog implements android.view.View.OnClickListener, DialogInterface.OnDismissListener {
    protected String caption;
    protected Context context;
    /**
     * Static reference to the most recently constructed dialog; each constructor overwrites it.
     */
    public static fposDialogV3 current;
    /**
     * Single static latch with an initial count of one, shared by every instance.
     */
    public static CountDownLatch readyLatch = new CountDownLatch(1);

    /**
     * Selects the layout and setup in CreateViewInternal_FPOS; a null value makes that switch
     * throw NullPointerException.
     */
    public pEnum.fposDialogKind dialogKind;

    /**
     * Body container only for the Plano kind; every other kind fills bodyFlow instead.
     */
    public LinearLayout bodyfix;
    public FlowLayout bodyFlow;
    public WebView webView;

    // Variables Botones Pie
    public int footerCount;
    /**
     * Footer views in display order; EndFooter inserts dummy buttons into it, and ButtonAdapter
     * reads it live through getFooterViews.
     */
    public ArrayList<View> footerViews=new ArrayList<View>();
    /**
     * Assigned by SetFooterDimension; EndFooter needs it non-null.
     */
    public GridView footerGrid;

    public fposDialogV3(Context context) {
        super(context, R.style.SELVORIXDialog);
        current=this;

        // Keeps the Dialog's own themed context rather than the argument; the web views and dummy
        // buttons built later use it.
        this.context = getContext();
        // Window features must be requested before any setContentView call, which happens later in
        // CreateViewInternal_FPOS.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        switch(psCommon.currentPragma.getImageKind())
        {
            // Only the newImage kind gets the rounded inset background, with decor padding cleared
            // to zero.
            case newImage:
                getWindow().getDecorView().setBackgroundResource(R.drawable.dialog_rounded_background_inset);
                getWindow().getDecorView().setPadding(0, 0, 0, 0);
                break;
        }

        if(pBasics.forceFullScreen()) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The window is resized, rather than panned, when the soft keyboard opens.
        getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getWindow();
        if (window != null) {
            // Dims the content behind the dialog by 0.5; CreateView later writes 0.6 into the
            // window attributes.
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }

        CommonFunctions.ApplyForInmersive(getWindow(), getWindow().getDecorView());
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach the adapter.
     */
    public static ArrayList getFooterViews(fposDialogV3 dialog)
    {
        return dialog.footerViews;
    }

    /**
     * bodyFlow is set only by CreateViewInternal_FPOS for non-Plano kinds, so call this after
     * CreateView.
     */
    public void AddBodyComponent(View componente)
    {
        bodyFlow.addView(componente);
    }

    public void AddFooterComponent(View componente)
    {
        if (componente!=null)
        {
            // Height is the global minimum button height converted from dp to pixels, e.g. 48 dp
            // at density 2.0 gives 96 px; width fills the grid cell.
            componente.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics())));
        }
        // A null argument is still appended, without layout params, and takes up a grid position.
        footerViews.add(componente);
    }

    /**
     * Builds a placeholder button with a hidden caption and a DUMMY editor, sized like the real
     * footer buttons, which EndFooter uses to pad the grid.
     */
    public fpEditButtonSimple CreateDummyFooterComponent()
    {
        fpEditButtonSimple result=new fpEditButtonSimple(context);
        result.setViewTop(0);
        result.setViewLeft(0);
        result.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        result.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        result.setCaption("Dummy");
        result.setHideCaption(true);
        result.setNoCaption(false);
        fpEditor editor=new fpEditor();
        editor.setWebClass("DUMMY");
        editor.setEditorLabel("Dummy");
        editor.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        editor.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        result.setEditor(editor);
        result.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(),context.getResources().getDisplayMetrics())));
        result.CreateVisualComponent();
        return result;
    }

    public void CreateView()
    {
        // The content must exist before the window sizing below and before SetFooterDimension
        // looks up the footer views.
        CreateViewInternal();

        // With no vertical displacement the dialog takes the whole window, centred. Otherwise it
        // sits below the displaced area and the action bar: for a 1280 px display, displacement
        // 100 and action bar 56, height is 1280-100-56 = 1124 and y is 156.
        if(psCommon.INSTANCE.getY_DISPLACEMENT() == 0) {
            LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = (float)0.6;
        } else {
            LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = pBasics.getDisplayHeight() - psCommon.INSTANCE.getY_DISPLACEMENT() - psCommon.INSTANCE.getACTIONBAR_HEIGHT();
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.dimAmount = (float)0.6;
            layoutParams.y = psCommon.INSTANCE.getY_DISPLACEMENT() + psCommon.INSTANCE.getACTIONBAR_HEIGHT();
        }
        // Registers this dialog's onDismiss, which releases the web view; each CreateView overload
        // does so.
        setOnDismissListener(this);
    }

    /**
     * Explicit size, in pixels or as a LayoutParams constant, centred in the window.
     */
    public void CreateView(int Width,int Height)
    	{
            CreateViewInternal();

            ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(Width,Height);
            LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = Width;
            layoutParams.height = Height;
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.dimAmount = (float)0.6;
            setOnDismissListener(this);
    	}

    /**
     * TOP|LEFT gravity makes X and Y offsets from the window's top-left corner.
     */
    public void CreateView(int X,int Y,int Width,int Height)
    	{
            CreateViewInternal();

            ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(Width,Height);
            LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.x = X;
            layoutParams.y = Y;
            layoutParams.width = Width;
            layoutParams.height = Height;
            layoutParams.gravity = Gravity.TOP|Gravity.LEFT;
            layoutParams.dimAmount = (float)0.6;
            setOnDismissListener(this);
        	}

    public void CreateViewInternal()
    {
        CreateViewInternal_FPOS();
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void CreateViewInternal_FPOS()
    {
        // Each branch inflates its layout and then looks up views by id inside it, so those ids
        // must exist in that layout.
        switch (getDialogKind())
        {
            // Plano fills bodyfix and creates no web view, leaving bodyFlow and webView as they
            // were.
            case Plano:
                setContentView(R.layout.componentsplano_fpos);
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(getCaption());
                // Screens not larger than 8 inches get a 13 sp caption.
                if (!pBasics.isPlus8Inch())
                    ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(13);
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());
                bodyfix = (LinearLayout)findViewById(R.id.componentspopup_cuerpo);
                bodyfix.setBackgroundColor(Color.TRANSPARENT);
                // Not cancelable: the back key and outside touches do not dismiss it, so it must
                // be closed by code.
                setCancelable(false);
                break;
            case WhatsNew:
                setContentView(R.layout.componentswhatsnew_fpos);
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(getCaption());
                bodyFlow = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                bodyFlow.setBackgroundColor(Color.TRANSPARENT);
                // If building a WebView on the dialog context throws Resources.NotFoundException,
                // it retries with the application's main context.
                try{
                    webView = new WebView(context);
                } catch (android.content.res.Resources.NotFoundException e)
                {
                    webView = new WebView(psCommon.INSTANCE.getContextMain());
                }
                webView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
                // Hidden until a caller loads content and shows it through getWebView.
                webView.setVisibility(WebView.GONE);
                bodyFlow.addView(webView);
                if (webView!=null)
                {
                    // Hardware layer, high render priority and no cache, so each page is loaded
                    // fresh.
                    webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
                    webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    // Screens up to 5.5 inches render web text at 75 percent.
                    if (pBasics.screenInches<=5.5)
                        webView.getSettings().setTextZoom(75);
                }
                setCancelable(false);
                break;
            // Same layout as the default kind, then calls the CreateDefaultQuestion hook, which is
            // empty in this class and may be overridden.
            case Question:
                setContentView(R.layout.componentspopup_fpos);
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(13);
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());
                bodyFlow = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                bodyFlow.setBackgroundColor(Color.TRANSPARENT);
                try{
                    webView = new WebView(context);
                } catch (android.content.res.Resources.NotFoundException e)
                {
                    webView = new WebView(psCommon.INSTANCE.getContextMain());
                }
                webView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
                webView.setVisibility(WebView.GONE);
                bodyFlow.addView(webView);
                CreateDefaultQuestion();
                break;
            // These five kinds share the rectangular layout, whose master caption shows the
            // AYUDA_SELVORIX language string; bodyFlow keeps its layout background here.
            case Help:
            case DataEntry:
            case MsgAlert:
            case MsgInfo:
            case MsgError:
                setContentView(R.layout.componentspopuprect_fpos);

                ((TextView)findViewById(R.id.componentspopup_mastercaption)).setText(psCommon.INSTANCE.getMasterLanguageString("AYUDA_SELVORIX"));
                ((TextView)findViewById(R.id.componentspopup_mastercaption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(getCaption());
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());

                bodyFlow = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                try{
                    webView = new WebView(context);
                } catch (android.content.res.Resources.NotFoundException e)
                {
                    webView = new WebView(psCommon.INSTANCE.getContextMain());
                }
                webView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
                webView.setVisibility(WebView.GONE);
                bodyFlow.addView(webView);
                if (pBasics.screenInches<=5.5)
                    webView.getSettings().setTextZoom(75);

                break;
            default:
                setContentView(R.layout.componentspopup_fpos);
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(getCaption());
                if (!pBasics.isPlus8Inch())
                    ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(13);
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());
                bodyFlow = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                bodyFlow.setBackgroundColor(Color.TRANSPARENT);
                try{
                    webView = new WebView(context);
                } catch (android.content.res.Resources.NotFoundException e)
                {
                    webView = new WebView(psCommon.INSTANCE.getContextMain());
                }
                webView.setLayoutParams(new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT, FlowLayout.LayoutParams.MATCH_PARENT));
                webView.setVisibility(WebView.GONE);
                bodyFlow.addView(webView);
                break;
        }
        
        // Help dialogs additionally get new chrome and view clients, cleared history and cache,
        // and JavaScript, automatic popup windows and DOM storage enabled, on either device type.
        if(getDialogKind() == pEnum.fposDialogKind.Help) {
            if(webView != null) {
                if(pBasics.isCHDROID()) {
                    webView.setWebChromeClient(new WebChromeClient());
                    // Setting a WebViewClient keeps link navigation inside this WebView instead of
                    // handing it to another app.
                    webView.setWebViewClient(new WebViewClient());
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setDomStorageEnabled(true);
                } else {
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setWebViewClient(new WebViewClient());
                    webView.clearHistory();
                    webView.clearCache(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setDomStorageEnabled(true);
                }
            }
        }
    }

    /**
     * Empty hook run for Question dialogs after the body is set up; subclasses may override it.
     */
    public void CreateDefaultQuestion()
    {
    }


    /**
     * Pads footerViews with dummy buttons so the real ones sit centred, sets a matching column
     * count, then attaches the adapter. footerCount comes from SetFooterDimension, not from the
     * list size, so it must equal the number of buttons added.
     */
    public void EndFooter()
    {
        if (pBasics.isPlus8Inch())
        {
            if (footerCount<=2)
            {
                // One button on a large screen becomes dummy, button, dummy in 2*1+1 = 3 columns.
                if (footerCount==1)
                {
                    footerViews.add(0,CreateDummyFooterComponent());
                    footerViews.add(footerViews.size(),CreateDummyFooterComponent());
                }
                // Two buttons: inserting at 0 gives D,B1,B2; inserting at 2 gives D,B1,D,B2;
                // appending gives D,B1,D,B2,D in 2*2+1 = 5 columns.
                if (footerCount==2)
                {
                    footerViews.add(0,CreateDummyFooterComponent());
                    footerViews.add(2,CreateDummyFooterComponent());
                    footerViews.add(footerViews.size(),CreateDummyFooterComponent());
                }
            }
            else
            {
                // Three or more buttons get one dummy at each end, e.g. 4 buttons in 6 columns.
                footerViews.add(0,CreateDummyFooterComponent());
                footerViews.add(footerViews.size(),CreateDummyFooterComponent());
            }
            // A count of 0 takes the two-or-fewer branch with no padding and 1 column.
            if (footerCount>=3)
                footerGrid.setNumColumns(footerCount+2);
            else
                footerGrid.setNumColumns((2*footerCount)+1);
        }
        else
        {
            // On smaller screens only a single button is padded to dummy, button, dummy; other
            // counts fill exactly footerCount columns.
            if (footerCount==1)
            {
                footerViews.add(0,CreateDummyFooterComponent());
                footerViews.add(footerViews.size(),CreateDummyFooterComponent());
            }
            if (footerCount==1)
                footerGrid.setNumColumns(3);
            else
                footerGrid.setNumColumns(footerCount);
        }

        // Created after padding so the adapter sees the final list.
        footerGrid.setAdapter(new ButtonAdapter(getContext()));
    }

    /**
     * Must run after CreateView, since it looks up the footer views in the inflated layout.
     * Turning off clipping on the footer and grid lets button drawing extend past their bounds.
     */
    public void SetFooterDimension(int Count,int GridHeight)
    {
        ((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipChildren(false);
        ((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipToPadding(false);
        ((GridView)findViewById(R.id.componentspopup_piegrid)).setClipChildren(false);
        ((GridView)findViewById(R.id.componentspopup_piegrid)).setClipToPadding(false);
        
        footerGrid = ((GridView)findViewById(R.id.componentspopup_piegrid));
        // Initial column count, replaced by EndFooter; horizontal spacing is 20 raw pixels.
        footerGrid.setNumColumns(Count);
        footerGrid.setHorizontalSpacing(20);
        footerCount=Count;
    }

    public void onClick(View v) {
    }

    /**
     * Null for a Plano dialog on first creation, since that kind sets only bodyfix.
     */
    public ViewGroup getBody() {
        return bodyFlow;
    }
    public String getCaption() {
        return caption;
    }
    public Context getDialogContext() {
        return getContext();
    }
    public pEnum.fposDialogKind getDialogKind() {
        return dialogKind;
    }
    public WebView getWebView() {
        return webView;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
    public void setDialogKind(pEnum.fposDialogKind dialogKind) {
        this.dialogKind = dialogKind;
    }

    public OnDialogDismissListener onDialogDismissListener = null;

    public interface OnDialogDismissListener {
        void DialogDismiss(DialogInterface dialog);
    }

    /**
     * Empties and detaches the web view before notifying the listener, so getWebView already
     * returns null inside the callback.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (webView!=null)
        {
            webView.clearHistory();

            webView.clearCache(true);
            // Loading about:blank drops the current page before the reference is released.
            webView.loadUrl("about:blank");
            webView=null;
        }
        // The listener receives this dialog as the DialogInterface.
        if (onDialogDismissListener != null) onDialogDismissListener.DialogDismiss(this);
    }

    public void setOnDialogDismissListener(OnDialogDismissListener onDialogDismissListener) {
        this.onDialogDismissListener = onDialogDismissListener;
    }

    /**
     * Serves the prebuilt footer views directly: convertView is ignored, so each position always
     * returns its own view instance, and item ids equal positions.
     */
    public class ButtonAdapter extends BaseAdapter {
        /**
         * Shadows the outer dialog's context field inside the adapter.
         */
        public Context context;

        public ButtonAdapter(Context c) {
            context = c;
        }

        public boolean isOddPosition(int i) {
            // Tests the lowest bit, e.g. 5 is odd and 4 is even.
            return (i & 1) != 0;
        }

        public int getCount() {
            return getFooterViews(fposDialogV3.this).size();
        }

        public Object getItem(int position) {
            return getFooterViews(fposDialogV3.this).get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            return (View) getFooterViews(fposDialogV3.this).get(position);
        }
    }
}
