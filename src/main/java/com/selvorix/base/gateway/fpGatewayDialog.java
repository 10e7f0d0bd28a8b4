/*
 * Wraps an fposDialogV3 behind an Object-typed field, building it in CreateComponent from the
 * caption and dialog kind stored here. Callers set the kind and caption, call CreateComponent, a
 * CreateView overload, add body or footer views, then Show. Each later method casts the field back
 * to fposDialogV3 and forwards only when a dialog exists, so before CreateComponent they do
 * nothing and the getters return null. The dialog's own dismiss event is passed on to the listener
 * held in onDialogDismissListener.
 */
package com.selvorix.base.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.fposDialogV3;

public class fpGatewayDialog {

    public interface OnDialogDismissListener
    {
        public void DialogDismiss(DialogInterface dialog);
    }

    public String caption;
    public pEnum.fposDialogKind dialogKind;
    public Object parent;
    /**
     * Declared as Object but set only to an fposDialogV3 by CreateComponent; every use casts it
     * back, so assigning another type here would make those casts throw.
     */
    public Object dialog;
    public OnDialogDismissListener onDialogDismissListener=null;

    public fpGatewayDialog(Context parent)
    {
        this.parent=parent;
    }

    public pEnum.fposDialogKind getDialogKind() { return dialogKind; }
    public String getCaption() { return caption; }
    public Context getDialogContext() { if (dialog!=null) return ((fposDialogV3) dialog).getDialogContext(); else return null; }
    public WebView getWebView() { if (dialog!=null) return ((fposDialogV3) dialog).getWebView(); else return null; }
    public ViewGroup getBody() { if (dialog!=null) return ((fposDialogV3) dialog).getBody(); else return null; }

    public void setDialogKind(pEnum.fposDialogKind dialogKind) { this.dialogKind=dialogKind; }
    public void setCaption(String caption) { this.caption=caption; }
    public void setOnDialogDismissListener(OnDialogDismissListener listener) { onDialogDismissListener=listener; }

    public void CreateComponent()
    {
        final fposDialogV3 newDialog;
        // Every kind goes to the default branch and builds an fposDialogV3. dialogKind must be set
        // first, because switching on a null enum throws NullPointerException.
        switch (getDialogKind())
        {
            default:
                newDialog=new fposDialogV3((Context) parent);
                break;
        }

        newDialog.setCaption(getCaption());
        newDialog.setCancelable(true);
        // newDialog is final so this listener can capture it; a cancel dismisses that same dialog.
        newDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                newDialog.dismiss();
            }
        });
        newDialog.setDialogKind(getDialogKind());
        // Bridges the component's dismiss interface to this class's own, reading
        // onDialogDismissListener when the dismiss happens, so a listener set after
        // CreateComponent is still called.
        newDialog.setOnDialogDismissListener(new fposDialogV3.OnDialogDismissListener() {
            @Override
            public void DialogDismiss(DialogInterface dialog) {
                if (onDialogDismissListener!=null)
                    onDialogDismissListener.DialogDismiss(dialog);
            }
        });
        // Stored only after setup finishes, so the forwarding methods see either no dialog or a
        // fully configured one.
        dialog=newDialog;
    }
    public void CreateView()
    {
        if (dialog!=null)
            ((fposDialogV3) dialog).CreateView();
    }
    public void CreateView(int widthDp,int heightDp)
    {
        if (dialog!=null)
            ((fposDialogV3) dialog).CreateView(widthDp, heightDp);
    }
    public void CreateView(int widthDpLandscape,int heightDpLandscape, int widthDpPortrait,int heightDpPortrait)
    {
        if (dialog!=null)
            ((fposDialogV3) dialog).CreateView(widthDpLandscape,heightDpLandscape,widthDpPortrait,heightDpPortrait);
    }
    public void Show()
    {
        if (dialog!=null)
            ((fposDialogV3) dialog).show();
    }
    public void Dismiss()
    {
        if (dialog!=null)
            ((fposDialogV3) dialog).dismiss();
    }
    public void AddBodyComponent(View V)
    {
        if (dialog==null) return;

        ((fposDialogV3) this.dialog).AddBodyComponent(V);
    }
    public void AddFooterComponent(View V)
    {
        if (dialog==null) return;

        ((fposDialogV3) this.dialog).AddFooterComponent(V);
    }
    public void EndFooter()
    {
        if (dialog==null) return;

        ((fposDialogV3) this.dialog).EndFooter();
    }
    public void SetFooterDimensions(int w,int h)
    {
        if (dialog==null) return;

        ((fposDialogV3) this.dialog).SetFooterDimension(w,h);
    }
}
