/*
 * Builds and drives an inoutCardUnbound dialog whose content can be split into layers, each
 * described by a toolbar flag, layout parameters and a scroll flag. Settings such as caption,
 * kind, kiosk, mini-header, no-resize and layoutActionsPDA live in public fields and are copied
 * when createComponent constructs the card. addLayer collects layer descriptions, which setMode
 * then hands to the card together with a page layout. After createComponent, callers create the
 * view, fill bodies, toolbars and footer, and show it, while the wrapper relays the card's
 * dismiss, show and shown events to its own callback fields. Apart from dispose, each forwarding
 * method does nothing, or returns null or 0, when no card exists.
 */
package com.selvorix.base.gateway;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutCardUnbound;
import com.selvorix.base.components.fpToolBarLegacy;

import java.util.ArrayList;

public class fpGatewayCardUnbound {

    public interface iCallbackDismiss {
        void onDismiss();
    }
    public interface iCallbackShow {
        void onShow();
    }
    public interface iShownCallback {
        void onShown();
    }

    public String caption;
    public pEnum.CardKind kind;
    public Object parent;
    public inoutCardUnbound card;
    public RelativeLayout viewRoot;
    /**
     * Boxed flags: isKiosk must be non-null when createComponent runs, because its value is
     * unboxed in the style test there.
     */
    public Boolean isMiniHeader = false, isKiosk = false;
    public boolean doNotResize = false;
    public inoutCardUnbound.iCallbackDismiss dismissCallback = null;
    public iCallbackShow showCallback = null;
    public iShownCallback shownCallback = null;
    /**
     * Changes only through setMode, and only once a card exists; until then it stays Single.
     */
    protected pEnum.PageLayout pageLayout = pEnum.PageLayout.Single;
    /**
     * Filled by addLayer and passed to the card on each setMode call, so layers must be added
     * before setMode for that call to include them.
     */
    public ArrayList<inoutCardUnbound.MultiLayout> manualLayout = new ArrayList<inoutCardUnbound.MultiLayout>();
    public LinearLayout layoutActionsPDA;

    public fpGatewayCardUnbound(Context parent)
    {
        this.parent=parent;
        this.viewRoot=null;
    }

    public fpGatewayCardUnbound(RelativeLayout viewRoot, Context parent)
    {
        this.parent=parent;
        this.viewRoot=viewRoot;
    }

    public fpGatewayCardUnbound(Context parent, int width, int height, pEnum.CardKind kind)
    {
        this.parent=parent;
        setKind(kind);
    }

    public static inoutCardUnbound.iCallbackDismiss getDismissCallback(fpGatewayCardUnbound cdCard) { return cdCard.dismissCallback; }
    public static iCallbackShow getShowCallback(fpGatewayCardUnbound cdCard) { return cdCard.showCallback; }
    public static iShownCallback getShownCallback(fpGatewayCardUnbound cdCard) { return cdCard.shownCallback; }
    public String getCaption() { return caption; }
    public Context getDialogContext() { return card!=null?card.getDialogContext():null; }
    public pEnum.CardKind getKind() { return kind; }
    /**
     * Reports the card's focusedPage, or 0 when no card has been created.
     */
    public int getCurrentPage() { return card!=null?card.focusedPage:0; }

    public void setKind(pEnum.CardKind kind) { this.kind=kind; }
    public void setCaption(String caption) { this.caption=caption; }
    /**
     * A call made before createComponent is dropped entirely: neither the field nor the card
     * changes.
     */
    public void setMode(pEnum.PageLayout pageLayout) {
        if (this.card!=null) {
            this.pageLayout=pageLayout;
            this.card.SetMode(pageLayout, manualLayout);
        }
    }

    /**
     * Picks the card's style from the flags. isKiosk wins over everything and gives the popup
     * style; otherwise doNotResize chooses between the no-resize style and the default
     * constructor. For example, isKiosk false with doNotResize true builds the card with the
     * no-resize style.
     */
    public void createComponent() {
        if (fpGatewayCardUnbound.this.isKiosk)
            card=new inoutCardUnbound((Context) parent,R.style.DialogForPopup);
        else {
            if (!doNotResize)
                card = new inoutCardUnbound((Context) parent);
            else
                card = new inoutCardUnbound((Context) parent,R.style.SELVORIXDialogNORESIZE);
        }
        card.IsKiosk=fpGatewayCardUnbound.this.isKiosk;
        card.IsMiniHeader=fpGatewayCardUnbound.this.isMiniHeader;
        card.setCaption(getCaption());
        card.setCardKind(getKind());
        // Not cancelable, so the dialog is closed through dismiss rather than by a cancel.
        card.setCancelable(false);

        // These inner listeners read dismissCallback, showCallback and shownCallback when the
        // event fires, so callbacks set after createComponent still take effect, unlike the
        // caption and kind.
        card.setOnCallbackDismiss(new inoutCardUnbound.iCallbackDismiss() {
            @Override
            public void onDismiss() {
                if (dismissCallback!=null)
                    dismissCallback.onDismiss();
            }
        });
        card.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (showCallback!=null)
                    showCallback.onShow();
            }
        });
        card.setOnShownCallback(new inoutCardUnbound.iShownCallback() {
            @Override
            public void onShown() {
                if (shownCallback!=null)
                    shownCallback.onShown();
            }
        });

        // Copied at creation; assigning layoutActionsPDA later does not reach an existing card.
        card.layoutActionsPDA=layoutActionsPDA;
    }
    public void createView() {
        if (card!=null)
            card.CreateView();
    }
    public void createView(int widthDp,int heightDp) {
        if (card!=null)
            card.CreateView(widthDp, heightDp);
    }
    public void createView(int widthDpLandscape,int heightDpLandscape, int widthDpPortrait,int heightDpPortrait) {
        if (card!=null)
            card.CreateView(widthDpLandscape,heightDpLandscape,widthDpPortrait,heightDpPortrait);
    }

    /**
     * Only records a layer description; nothing reaches the card until setMode passes manualLayout
     * along.
     */
    public void addLayer(Boolean hasToolbar, int layout_params, Boolean isScrollable) {
        inoutCardUnbound.MultiLayout mlLayer = new inoutCardUnbound.MultiLayout();
        mlLayer.hasToolbar=hasToolbar;
        mlLayer.layout_params=layout_params;
        mlLayer.isScrollable=isScrollable;
        manualLayout.add(mlLayer);
    }

    public void setOnCallbackDismiss(inoutCardUnbound.iCallbackDismiss callback) { this.dismissCallback=callback; }
    public void setOnCallbackShow(iCallbackShow callback) { this.showCallback=callback; }
    public void setOnShownCallback(iShownCallback callback) { this.shownCallback=callback; }
    public void show() {
        if (card!=null)
            card.show();
    }
    public void dismiss() {
        if (card!=null)
            card.dismiss();
    }
    /**
     * Returns the card itself as a Dialog, or null before createComponent.
     */
    public Dialog getDialog() {
        return this.card;
    }

    public void endToolbarCreation() {
        if (this.card!=null)
            this.card.EndToolbarCreation();
    }

    /**
     * Must be called only after createComponent, since card is used here without a null check.
     */
    public void dispose() { this.card.Dispose(); }

    public void addBodyComponent(View V, int pagePosition)
    {
        if (card==null) return;

        this.card.AddBodyComponent(V, pagePosition);
    }
    /**
     * V is cast to fpToolBarLegacy, so passing any other type throws ClassCastException.
     */
    public void addToolbarComponent(Object V, int layoutType) {
        if (card==null) return;

        this.card.AddToolbarComponent((fpToolBarLegacy) V, layoutType);
    }
    public Object getBody(int layoutType) {
        if (card==null) return null;

        return this.card.getBody(layoutType);
    }
    public RelativeLayout getToolbar(int layoutType) {
        if (card==null) return null;

        return this.card.getToolbar(layoutType);
    }
    public RelativeLayout getBodyBase(int layoutType) {
        if (card==null) return null;

        return this.card.getBodyBase(layoutType);
    }
    public RelativeLayout getRootView() {
        if (card==null) return null;

        return this.card.GetRootView();
    }
    public void setCurrentPage(int page) {
        if (card==null) return;

        this.card.setFocusedPage(page);
    }
    public void addFooterComponent(View V)
    {
        if (card==null) return;

        this.card.AddFooterComponent(V);
    }
    public void endFooter()
    {
        if (card==null) return;

        this.card.EndFooter();
    }
    public void setFooterDimensions(int w,int h)
    {
        if (card==null) return;

        this.card.SetFooterDimension(w,h);
    }
    public void registerForContextMenu(View View)
    {
        if (card==null) return;
        card.registerForContextMenu(View);
    }
    public void invalidateFlow()
    {
        if (card==null) return;
        this.card.InvalidateFlow();
    }
    public void clearViews() {
        if (card==null) return;
        this.card.ClearViews();
    }
    public void disableAllFooterButtons() {
        if (this.card!=null)
            this.card.disableAllFooterButtons();
    }
    public void enableAllFooterButtons() {
        if (this.card!=null)
            this.card.enableAllFooterButtons();
    }
}
