/*
 * Builds an fposDialogV3 from the caption and dialog kind kept here and forwards view creation,
 * showing, dismissing and body or footer additions to it. CreateComponent must run before the
 * other methods act; until then they do nothing and the getters return null. Unlike
 * fpGatewayDialog, the field is typed and dismissal is reported through a standard
 * DialogInterface.OnDismissListener, relayed to onDialogDismissListener.
 */
package com.selvorix.base.gateway;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.forms.fposDialogV3;

public class fpGatewayDialogV3 {

    public interface OnDialogDismissListener
    {
        public void DialogDismiss(DialogInterface dialog);
    }

    public String caption;
    public pEnum.fposDialogKind dialogKind;
    public Object parent;
    public fposDialogV3 dialog;
    public OnDialogDismissListener onDialogDismissListener=null;

    public fpGatewayDialogV3(Context parent) { this.parent=parent; }

    /**
     * Static accessor returning the given wrapper's dialog, null before its CreateComponent.
     */
    public static fposDialogV3 getDialog(fpGatewayDialogV3 cdDialog) { return cdDialog.dialog; }

    public pEnum.fposDialogKind getDialogKind() { return dialogKind; }
    public String getCaption() { return caption; }
    public Context getDialogContext() { if (dialog!=null) return dialog.getDialogContext(); else return null; }
    public WebView getWebView() { if (dialog!=null) return dialog.getWebView(); else return null; }

    public void setDialogKind(pEnum.fposDialogKind dialogKind) { this.dialogKind=dialogKind; }
    public void setCaption(String caption) { this.caption=caption; }
    public void setOnDialogDismissListener(OnDialogDismissListener listener) { onDialogDismissListener=listener; }

    /**
     * Replaces dialog on each call, reading caption and dialogKind as they are now; later setter
     * calls do not reach an existing dialog.
     */
    public void CreateComponent() {
        dialog=new fposDialogV3((Context) parent);
        dialog.setCaption(getCaption());
        dialog.setCancelable(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The callback parameter is also named dialog and shadows the field, so the outer
                // instance is named explicitly; this reads the field when the cancel happens.
                fpGatewayDialogV3.this.dialog.dismiss();
            }
        });
        dialog.setDialogKind(getDialogKind());
        // The listener field is read when the dismiss happens, so setting it after CreateComponent
        // still takes effect; the DialogInterface passed in is forwarded as is.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDialogDismissListener!=null)
                    onDialogDismissListener.DialogDismiss(dialog);
            }
        });
    }
    public void CreateView() {
        if (dialog!=null)
            dialog.CreateView();
    }
    public void CreateView(int width,int height) { if (dialog!=null) dialog.CreateView(width, height); }
    public void CreateView(int widthLandscape,int heightLandscape, int widthPortrait, int heightPortrait) {
        if (dialog!=null) dialog.CreateView(widthLandscape,heightLandscape,widthPortrait,heightPortrait);
    }

    public void Show() {
        if (dialog!=null) dialog.show();
    }
    public void Dismiss() {
        if (dialog!=null) dialog.dismiss();
    }

    public void AddBodyComponent(View V)
    {
        if (dialog==null) return;

        this.dialog.AddBodyComponent(V);
    }
    public void AddFooterComponent(View V)
    {
        if (dialog==null) return;

        this.dialog.AddFooterComponent(V);
    }
    public void EndFooter()
    {
        if (dialog==null) return;

        this.dialog.EndFooter();
    }
    public void SetFooterDimensions(int w,int h)
    {
        if (dialog==null) return;

        this.dialog.SetFooterDimension(w,h);
    }
}
