/*
 * Wraps an inoutCard, keeping its pre-caption, caption, kind and scrolling flag in public fields
 * until CreateComponent builds the card from them. Callers set those fields, call CreateComponent,
 * then a CreateView overload, add body or footer views, and call Show. Each later method forwards
 * to the card only when one exists, so before CreateComponent they do nothing and the getters
 * return null.
 */
package com.selvorix.base.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.inoutCard;

public class fpGatewayCard {
    public String preCaption=null;
    public String caption;
    public pEnum.CardKind kind;
    /**
     * Held as Object and cast to Context in CreateComponent; both constructors store a Context, so
     * the cast holds unless this public field is reassigned.
     */
    public Object parent;
    /**
     * Copied onto the card once, in CreateComponent, so changing it afterwards has no effect on a
     * card already built.
     */
    public boolean Scrolling=true;
    public inoutCard card;

    public fpGatewayCard(Context parent)
    {
        this.parent=parent;
    }

    public fpGatewayCard(Context parent, int width,int height, pEnum.CardKind kind)
    {
        this.parent=parent;
        setKind(kind);
    }

    public static inoutCard getCard(fpGatewayCard cdCard) { return cdCard.card; }
    public String getPreCaption() { return preCaption; }
    public String getCaption() { return caption; }
    public Context getDialogContext() { if (card!=null) return card.getDialogContext(); else return null; }
    public WebView getWebView() { if (card!=null) return card.getWebView(); else return null; }
    public pEnum.CardKind getKind() { return kind; }

    public void setKind(pEnum.CardKind kind) { this.kind=kind; }
    public void setCaption(String caption) { this.caption=caption; }
    public void setPreCaption(String preCaption) { this.preCaption=preCaption; }

    /**
     * Each call replaces card with a new instance, reading preCaption, caption, Scrolling and kind
     * as they are now; setCaption or setKind called later change only this wrapper's fields.
     */
    public void CreateComponent()
    {
        card=new inoutCard((Context) parent);
        card.setPreCaption(getPreCaption());
        card.setCaption(getCaption());
        card.setCancelable(true);
        card.Scrolling=Scrolling;
        // The card is made cancelable, and a cancel is answered by dismissing that same card.
        card.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                card.dismiss();
            }
        });
        card.setCardKind(getKind());
    }

    public void CreateView()
    {
        if (card!=null)
            card.CreateView();
    }
    public void CreateView(int widthDp,int heightDp)
    {
        if (card!=null)
            card.CreateView(widthDp, heightDp);
    }
    /**
     * Passes landscape width and height before portrait width and height, in dp, unchanged.
     */
    public void CreateView(int widthDpLandscape,int heightDpLandscape, int widthDpPortrait,int heightDpPortrait)
    {
        if (card!=null)
            card.CreateView(widthDpLandscape,heightDpLandscape,widthDpPortrait,heightDpPortrait);
    }

    public void Show()
    {
        if (card!=null)
            card.show();
    }
    public void Dismiss()
    {
        if (card!=null)
            card.dismiss();
    }

    public void Destroy() { if (card!=null) card.Destroy(); }

    public void EndToolbarCreation() {
    }

    public void AddBodyComponent(View V)
    {
        if (card==null) return;

        this.card.AddBodyComponent(V);
    }
    public void AddFooterComponent(View V)
    {
        if (card==null) return;

        this.card.AddFooterComponent(V);
    }
    public void EndFooter()
    {
        if (card==null) return;

        this.card.EndFooter();
    }
    public void SetFooterDimensions(int w,int h)
    {
        if (card==null) return;

        this.card.SetFooterDimension(w,h);
    }
    public void RegisterForContextMenu(View View)
    {
        if (card==null) return;
        card.registerForContextMenu(View);
    }
}
