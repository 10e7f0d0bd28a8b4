/*
 * Builds a rounded, dimmed dialog card in one of several kinds (record insert, record edit,
 * device, device parameters, or a generic popup), each with a caption header, a body area and a
 * grid footer of buttons. Callers set the kind and optional captions, then call one CreateView
 * overload, which inflates the kind's layout, finds the body containers and sizes the window. Only
 * after that can they add body views, set the footer column count, add footer views and finally
 * call EndFooter, which pads the footer with placeholder buttons and attaches the adapter. The
 * footer list is shared live with the inner adapter, and a context menu raised on an image editor
 * view is routed back to that same editor when an item is picked.
 */
package com.selvorix.base.components.forms;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.FlowLayout;
import com.selvorix.base.components.R;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.components.fpEditImage;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.components.core.CommonFunctions;

import java.util.ArrayList;

/**
 * Also acts as the host for the image context menu: onCreateContextMenu remembers the editor view
 * and onMenuItemSelected forwards the chosen action to it.
 */
public class inoutCard extends Dialog implements android.view.View.OnClickListener{

    /**
     * Chooses the layout and header handling in CreateViewInternal; it must be set before any
     * CreateView call, since a switch on a null enum throws NullPointerException.
     */
    public pEnum.CardKind cardKind;
    public WebView webView;
    /**
     * When left null, insert and edit cards show a localized default header line instead.
     */
    protected String preCaption = null;
    protected String caption;
    /**
     * Assigned by CreateViewInternal for every kind except Device and DeviceParams, so it stays
     * null for those two.
     */
    public FlowLayout bodyLayout;
    /**
     * Assigned only when the kind is DeviceParams; AddBodyLinearComponent needs it.
     */
    public LinearLayout devicePanel;
    public GridView footerGrid;
    public int footerColumns;
    /**
     * Picks between the scrolling and the non-scrolling layout, but only for Insert and Edit
     * cards.
     */
    public boolean Scrolling = true;
    /**
     * Holds footer views in display order; EndFooter inserts placeholders into it and the adapter
     * reads it directly, so changes after EndFooter show up the next time the grid asks for views.
     */
    public ArrayList<View> footerComponents = new ArrayList<>();

    /**
     * The image editor that last raised the context menu, kept so the menu selection knows which
     * editor to act on.
     */
    public fpEditImage currentImageEditor = null;

    /**
     * Field initializers run after the Dialog constructor, so this holds the dialog's themed
     * context rather than the raw one passed in.
     */
    protected Context context = getContext();


    public inoutCard(Context context) {
        super(context, R.style.SELVORIXDialog);
        // Must come before any setContentView call, which happens later in CreateViewInternal.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The decor view gets the rounded inset background with zero padding, so the content fills
        // the rounded shape edge to edge.
        View view = this.getWindow().getDecorView();
        view.setBackgroundResource(R.drawable.dialog_rounded_background_inset);
        view.setPadding(0,0,0,0);

        if (pBasics.forceFullScreen()) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Resize mode makes the window shrink when the soft keyboard opens instead of letting the
        // keyboard cover the fields.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        CommonFunctions.ApplyForInmersive(this.getWindow(),this.getWindow().getDecorView());
    }

    /**
     * Needs bodyLayout, which exists only after CreateView on a non-device kind; otherwise this
     * throws NullPointerException.
     */
    public void AddBodyComponent(View view) {
        this.bodyLayout.addView(view);
    }

    /**
     * Works only after CreateView on a DeviceParams card, the one kind that assigns devicePanel.
     */
    public void AddBodyLinearComponent(View view) {
        this.devicePanel.addView(view);
    }

    /**
     * The height is the global minimum button height converted from dp to pixels; for example 48
     * dp at density 2.0 gives 96 px. A null view is still appended to the list, just without
     * layout parameters.
     */
    public void AddFooterComponent(View view) {
        if (view!=null) {
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics())));
        }
        this.footerComponents.add(view);
    }

    /**
     * Must run before EndFooter, since this is where footerGrid is looked up and the column count
     * is stored.
     */
    public void SetFooterDimension(int Columns, int compoWidth) {
        ((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipChildren(false);
        ((LinearLayout)findViewById(R.id.componentspopup_pie)).setClipToPadding(false);
        ((GridView)findViewById(R.id.componentspopup_piegrid)).setClipChildren(false);
        ((GridView)findViewById(R.id.componentspopup_piegrid)).setClipToPadding(false);

        footerColumns = Columns;
        footerGrid = (GridView)findViewById(R.id.componentspopup_piegrid);
        footerGrid.setNumColumns(footerColumns);
        // Spacing is in pixels, not dp.
        footerGrid.setHorizontalSpacing(20);
    }

    /**
     * Builds a placeholder button with a hidden caption and a "DUMMY" editor, sized like real
     * footer buttons, that EndFooter uses to pad columns so real buttons sit away from the edges.
     */
    public fpEditButtonSimple CreateDummyFooterComponent() {
        fpEditButtonSimple e = new fpEditButtonSimple(context);
        e.setViewTop(0);
        e.setViewLeft(0);
        e.setViewWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        e.setViewHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        e.setCaption("Dummy");
        e.setHideCaption(true);
        e.setNoCaption(false);
        fpEditor eExtra = new fpEditor();
        eExtra.setWebClass("DUMMY");
        eExtra.setEditorLabel("Dummy");
        eExtra.setEditorHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        eExtra.setEditorWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        e.setEditor(eExtra);

        e.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, psCommon.INSTANCE.getGLOBAL_MIN_BUTTON_HEIGHT(), context.getResources().getDisplayMetrics())));

        // The visual component has to exist before the button is handed to the grid adapter.
        e.CreateVisualComponent();
        return e;
    }

    /**
     * Pads the footer list and widens the grid so real buttons end up centred between
     * placeholders, then attaches the adapter. Requires SetFooterDimension to have run, since
     * footerGrid is null otherwise.
     */
    public void EndFooter() {
        boolean is8inch = pBasics.isPlus8Inch();

        if (is8inch) {
            if (this.footerColumns<=2) {
                // One column: [A] becomes [d, A, d] and the grid gets 1*2+1 = 3 columns.
                if (this.footerColumns==1) {
                    this.footerComponents.add(0, CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
                }

                // Two columns: [A, B] goes to [d, A, B], then [d, A, d, B], then [d, A, d, B, d],
                // and the grid gets 2*2+1 = 5 columns so placeholders alternate with buttons.
                if (this.footerColumns==2) {
                    this.footerComponents.add(0, CreateDummyFooterComponent());
                    this.footerComponents.add(2, CreateDummyFooterComponent());
                    this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
                }
            } else {
                // Three or more columns: one placeholder at each end, so [A, B, C] becomes [d, A,
                // B, C, d] with 3+2 = 5 columns.
                this.footerComponents.add(0, CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
            }
            // A column count of 0 or below adds no placeholders yet still falls into the *2+1
            // branch, so 0 gives a 1-column grid.
            int finalColums = this.footerColumns;
            if (finalColums >= 3) {
                finalColums = finalColums + 2;
            } else {
                finalColums = (this.footerColumns * 2) + 1;
            }
            this.footerGrid.setNumColumns(finalColums);
        } else {
            // On smaller screens only the single-column case is padded, to [d, A, d] in 3 columns;
            // other counts are used as given.
            if (this.footerColumns == 1) {
                this.footerComponents.add(0, CreateDummyFooterComponent());
                this.footerComponents.add(this.footerComponents.size(), CreateDummyFooterComponent());
            }

            int finalColums = this.footerColumns;
            if (finalColums == 1) finalColums = 3;

            this.footerGrid.setNumColumns(finalColums);
        }
        // The adapter is created after padding, so it sees the final list and its size.
        this.footerGrid.setAdapter(new ButtonAdapterCard(getContext()));
    }

    /**
     * Default sizing: full screen centred when there is no vertical displacement, otherwise a
     * full-width band that starts below the displacement plus the action bar.
     */
    public void CreateView() {
        this.CreateViewInternal();

        if (psCommon.INSTANCE.getY_DISPLACEMENT() == 0)
        {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.6f;
        }
        else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // Example: display height 1920, displacement 100 and action bar 150 give a height of
            // 1670 placed at y = 250, so the band reaches the bottom of the screen.
            lp.height = (pBasics.getDisplayHeight() - psCommon.INSTANCE.getY_DISPLACEMENT()) - psCommon.INSTANCE.getACTIONBAR_HEIGHT();
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.dimAmount = 0.6f;
            lp.y = psCommon.INSTANCE.getY_DISPLACEMENT() + psCommon.INSTANCE.getACTIONBAR_HEIGHT();
        }
    }

    /**
     * Places the card at an explicit position and size; with top-left gravity x and y are measured
     * from the top-left corner.
     */
    public void CreateView(int x, int y, int width, int height) {
        this.CreateViewInternal();

        new ViewGroup.LayoutParams(width, height);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.x = x;
        lp.y = y;
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.dimAmount = 0.6f;
    }

    /**
     * Fixed width; the height is replaced by the band below the displacement only when a
     * displacement exists and the height is WRAP_CONTENT or MATCH_PARENT. An explicit pixel height
     * always takes the centred branch.
     */
    public void CreateView(int width, int height) {
        this.CreateViewInternal();


        new ViewGroup.LayoutParams(width, height);

        if (psCommon.INSTANCE.getY_DISPLACEMENT() > 0 && (height==ViewGroup.LayoutParams.WRAP_CONTENT || height==ViewGroup.LayoutParams.MATCH_PARENT)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width;
            lp.height = (pBasics.getDisplayHeight() - psCommon.INSTANCE.getY_DISPLACEMENT()) - psCommon.INSTANCE.getACTIONBAR_HEIGHT();
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.dimAmount = 0.6f;
            lp.y = psCommon.INSTANCE.getY_DISPLACEMENT() + psCommon.INSTANCE.getACTIONBAR_HEIGHT();
        }
        else {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = width;
            lp.height = height;
            lp.gravity = Gravity.CENTER;
            lp.dimAmount = 0.6f;
            // The explicit-size branch always uses the fixed y offset of 300 together with centre
            // gravity.
            lp.y = 300;
        }
    }

    /**
     * Inflates the layout for the card kind and wires up the header and body containers. Calling
     * it again sets new content and replaces bodyLayout and webView with fresh views.
     */
    public void CreateViewInternal() {
        // Insert and Edit each have a scrolling and a non-scrolling layout; Device and
        // DeviceParams share one device layout; every other kind uses the generic popup layout.
        switch (this.getCardKind()) {
            case Insert:
                if (Scrolling)
                    setContentView(R.layout.componentscardinsert_fpos);
                else
                    setContentView(R.layout.componentscardinsertnoscroll_fpos);
                break;

            case Edit:
                if (Scrolling)
                    setContentView(R.layout.componentscardedit_fpos);
                else
                    setContentView(R.layout.componentscardeditnoscroll_fpos);
                break;

            case Device:
            case DeviceParams:
                setContentView(R.layout.componentscarddevice_fpos);
                break;

            default:
                setContentView(R.layout.componentspopup_fpos);
                break;
        }

        pBasics.getCaptionNormalizedSize(pBasics.getActionBarHeight());

        // Header text follows the same split: insert and edit show a header line plus caption,
        // device and other kinds show only the caption in bold.
        switch (this.getCardKind()) {
            case Insert:
                // A null preCaption selects the localized insert default, while any non-null
                // value, even an empty one, is shown as given.
                if (this.getPreCaption()==null) {
                    ((TextView)findViewById(R.id.componentspopup_precaption)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("INSERT_NEW_RECORD"));
                } else {
                    ((TextView)findViewById(R.id.componentspopup_precaption)).setText(this.getPreCaption());
                }

                ((TextView)findViewById(R.id.componentspopup_precaption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(this.getCaption());
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());

                // Smaller screens get fixed header sizes of 13 and 12.
                if (!pBasics.isPlus8Inch()) {
                    ((TextView)findViewById(R.id.componentspopup_precaption)).setTextSize(13);
                    ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(12);
                }

                // For an Insert card this test always passes, so the flow body is always found and
                // made transparent.
                if ((this.getCardKind() != pEnum.CardKind.Device) && (this.getCardKind() != pEnum.CardKind.DeviceParams)) {
                    bodyLayout = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                    bodyLayout.setBackgroundColor(Color.TRANSPARENT);

                    // If building the WebView with the dialog context throws
                    // Resources.NotFoundException, it is built with the main context from psCommon
                    // instead.
                    try {
                        webView = new WebView(context);
                    } catch (Resources.NotFoundException e) {
                        webView = new WebView(psCommon.INSTANCE.getContextMain());
                    }
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(lp);

                    // The WebView starts hidden but is added as the first child of the body, ahead
                    // of anything AddBodyComponent adds later.
                    webView.setVisibility(View.GONE);

                    bodyLayout.addView(webView);
                }
                if (this.getCardKind() == pEnum.CardKind.DeviceParams)
                {
                    (findViewById(R.id.linearLayout3)).setVisibility(View.GONE);
                    devicePanel = (LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;

            // Same as the insert branch, except the default header text is the localized
            // edit-record string.
            case Edit:
                if (this.getPreCaption()==null) {
                    ((TextView)findViewById(R.id.componentspopup_precaption)).setText(cComponentsCommon.INSTANCE.getMasterLanguageString("EDIT_RECORD"));
                } else {
                    ((TextView)findViewById(R.id.componentspopup_precaption)).setText(this.getPreCaption());
                }

                ((TextView)findViewById(R.id.componentspopup_precaption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(this.getCaption());
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Normal());

                if (!pBasics.isPlus8Inch()) {
                    ((TextView)findViewById(R.id.componentspopup_precaption)).setTextSize(13);
                    ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(12);
                }

                if ((this.getCardKind() != pEnum.CardKind.Device) && (this.getCardKind() != pEnum.CardKind.DeviceParams)) {
                    bodyLayout = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                    bodyLayout.setBackgroundColor(Color.TRANSPARENT);

                    try {
                        webView = new WebView(context);
                    } catch (Resources.NotFoundException e) {
                        webView = new WebView(psCommon.INSTANCE.getContextMain());
                    }
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(lp);

                    webView.setVisibility(View.GONE);

                    bodyLayout.addView(webView);
                }
                if (this.getCardKind() == pEnum.CardKind.DeviceParams)
                {
                    (findViewById(R.id.linearLayout3)).setVisibility(View.GONE);
                    devicePanel = (LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;

            case Device:
            case DeviceParams:
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(this.getCaption());
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                // The caption size on smaller screens depends on the current image kind: 13 for
                // newImage, 14 for any other.
                switch(psCommon.currentPragma.getImageKind()) {
                    case newImage:
                        if (!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(13);
                        break;
                    default:
                        if (!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(14);
                        break;
                }

                // Device and DeviceParams fail this test, so these cards get no flow body and
                // bodyLayout keeps its earlier value.
                if ((this.getCardKind() != pEnum.CardKind.Device) && (this.getCardKind() != pEnum.CardKind.DeviceParams)) {
                    bodyLayout = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                    bodyLayout.setBackgroundColor(Color.TRANSPARENT);

                    try {
                        webView = new WebView(context);
                    } catch (Resources.NotFoundException e) {
                        webView = new WebView(psCommon.INSTANCE.getContextMain());
                    }
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(lp);

                    webView.setVisibility(View.GONE);

                    bodyLayout.addView(webView);
                }
                // Only DeviceParams gets here: it hides linearLayout3 and exposes the device panel
                // for AddBodyLinearComponent.
                if (this.getCardKind() == pEnum.CardKind.DeviceParams)
                {
                    (findViewById(R.id.linearLayout3)).setVisibility(View.GONE);
                    devicePanel = (LinearLayout)findViewById(R.id.device_layout_panel);
                }
                break;

            // The generic popup gets the bold caption and the flow body with its hidden WebView,
            // but never a device panel.
            default:
                ((TextView)findViewById(R.id.componentspopup_caption)).setText(this.getCaption());
                ((TextView)findViewById(R.id.componentspopup_caption)).setTypeface(psCommon.INSTANCE.getTf_Bold());
                switch(psCommon.currentPragma.getImageKind()) {
                    case newImage:
                        if (!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(13);
                        break;
                    default:
                        if (!pBasics.isPlus8Inch()) ((TextView)findViewById(R.id.componentspopup_caption)).setTextSize(14);
                        break;
                }

                if ((this.getCardKind() != pEnum.CardKind.Device) && (this.getCardKind() != pEnum.CardKind.DeviceParams)) {
                    bodyLayout = (FlowLayout)findViewById(R.id.componentspopup_cuerpo);
                    bodyLayout.setBackgroundColor(Color.TRANSPARENT);

                    try {
                        webView = new WebView(context);
                    } catch (Resources.NotFoundException e) {
                        webView = new WebView(psCommon.INSTANCE.getContextMain());
                    }
                    FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.MATCH_PARENT,FlowLayout.LayoutParams.MATCH_PARENT);
                    webView.setLayoutParams(lp);

                    webView.setVisibility(View.GONE);

                    bodyLayout.addView(webView);
                }

                if (this.getCardKind() == pEnum.CardKind.DeviceParams)
                {
                    (findViewById(R.id.linearLayout3)).setVisibility(View.GONE);
                    devicePanel = (LinearLayout)findViewById(R.id.device_layout_panel);
                }

                break;
        }
    }

    public pEnum.CardKind getCardKind() {
        return cardKind;
    }

    public void setCardKind(pEnum.CardKind cardKind) {
        this.cardKind = cardKind;
    }

    public String getPreCaption() {
        return preCaption;
    }

    public void setPreCaption(String preCaption) {
        this.preCaption = preCaption;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Context getDialogContext() {
        return this.getContext();
    }

    public WebView getWebView() {
        return this.webView;
    }

    /**
     * Removes the body and device-panel children without dismissing the dialog. View changes must
     * happen on the main thread, so off-thread callers get the work posted to the main looper and
     * it runs later, not before this returns.
     */
    public void Destroy() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            if (bodyLayout != null)
                bodyLayout.removeAllViews();
            if (devicePanel != null)
                devicePanel.removeAllViews();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (bodyLayout != null)
                        bodyLayout.removeAllViews();
                    if (devicePanel != null)
                        devicePanel.removeAllViews();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The view is cast to fpEditImage, so the menu must only be registered on image editor views,
     * or this throws ClassCastException.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        v.getId();

        this.currentImageEditor = (fpEditImage)v;
        inflateImageMenu(R.menu.image_menu, menu, psCommon.INSTANCE.getMasterLanguageString("ASIGNAR_IMAGEN"));
    }

    /**
     * Each image item maps to one editor action: catalogue 0, colours 1, gallery 2, camera 3, web
     * catalogue 4 through CallDialog, and delete through DeleteImage. A matched item is reported
     * handled even when no editor is stored.
     */
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.imagen_catalogo) {
            if (this.currentImageEditor!=null) this.currentImageEditor.CallDialog(0);
            return true;
        }
        if (itemId == R.id.imagen_colores) {
            if (this.currentImageEditor!=null) this.currentImageEditor.CallDialog(1);
            return true;
        }
        if (itemId == R.id.imagen_galeria) {
            if (this.currentImageEditor!=null) this.currentImageEditor.CallDialog(2);
            return true;
        }
        if (itemId == R.id.imagen_camara) {
            if (this.currentImageEditor!=null) this.currentImageEditor.CallDialog(3);
            return true;
        }
        if (itemId == R.id.imagen_eliminar) {
            if (this.currentImageEditor!=null) this.currentImageEditor.DeleteImage();
            return true;
        }
        if (itemId == R.id.imagen_catalogo_web) {
            if (this.currentImageEditor!=null) this.currentImageEditor.CallDialog(4);
            return true;
        }
        // Items that are not image entries go to the Dialog's default handling.
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * The menu resource must contain all six image item ids, because each findItem result is used
     * without a null check.
     */
    public final void inflateImageMenu(int menuId, ContextMenu menu, String TITLE) {
        MenuInflater mi = new MenuInflater(this.getContext());
        mi.inflate(menuId, menu);

        // Titles are replaced with localized strings, so whatever text the menu resource holds is
        // overwritten.
        MenuItem mImagenCatalogo = menu.findItem(R.id.imagen_catalogo);
        mImagenCatalogo.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO"));

        MenuItem mImagenColores = menu.findItem(R.id.imagen_colores);
        mImagenColores.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_COLORES"));

        MenuItem mImagenGaleria = menu.findItem(R.id.imagen_galeria);
        mImagenGaleria.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_GALERIA"));

        MenuItem mImagenCamara = menu.findItem(R.id.imagen_camara);
        mImagenCamara.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CAMARA"));

        MenuItem mImagenWebCatalog = menu.findItem(R.id.imagen_catalogo_web);
        mImagenWebCatalog.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_CATALOGO_WEB"));

        MenuItem mImagenEliminar = menu.findItem(R.id.imagen_eliminar);
        mImagenEliminar.setTitle(psCommon.INSTANCE.getMasterLanguageString("IMAGEN_ELIMINAR"));

        PackageManager pm = context.getPackageManager();

        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

        // Verifica si el dispositivo tiene cámara
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            mImagenCamara.setEnabled(false);
            mImagenCamara.setVisible(false);
        }

        // The web catalogue entry is hidden and disabled unless access to it has been granted.
        if (!psCommon.INSTANCE.isWebCatalogAccessGranted()) {
            mImagenWebCatalog.setEnabled(false);
            mImagenWebCatalog.setVisible(false);
        }

        // The caller-supplied title is used as the menu header; onCreateContextMenu passes the
        // localized assign-image string.
        menu.setHeaderTitle(TITLE);
    }

    /**
     * An inner class, so it reads the outer footerComponents list live rather than a copy.
     */
    public class ButtonAdapterCard extends BaseAdapter {
        public Context context;

        public ButtonAdapterCard(Context c) {
            context = c;
        }

        @Override
        public int getCount() {
            // The count is the padded list size after EndFooter, placeholders included.
            return footerComponents.size();
        }

        @Override
        public Object getItem(int i) {
            return footerComponents.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Always returns the stored view for the position and ignores the recycled view, so each
         * grid cell shows its own footer button instance.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            return footerComponents.get(i);
        }
    }
}
