/*
 * Builds the progress layout on a background thread, then has the main thread wrap it in a
 * non-cancelable AlertDialog and show it. The thread runs its own looper until that dialog is
 * dismissed, when the looper quits and run returns. Views, dialog and handler are shared through
 * ProgressDialog's static fields, which ProgressMessageHandler updates.
 */
package com.selvorix.components.messages;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.CommonVariables;
import com.selvorix.components.core.FontManager;

public class ProgressDialogThread extends Thread {

    public final String text;

    public ProgressDialogThread(String text) {
        super();
        this.text = text;
    }

    @Override
    public void run() {
        // Needed before myLooper and loop below; without it myLooper returns null and loop throws.
        Looper.prepare();

        LayoutInflater layoutInflater = (LayoutInflater) CommonVariables.INSTANCE.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View yourCustomView = layoutInflater.inflate(R.layout.downloadfile_dialog,null);

        ProgressDialog.tv1 = (TextView) yourCustomView.findViewById(R.id.tv1);
        ProgressDialog.tv11 = (TextView) yourCustomView.findViewById(R.id.tv11);
        ProgressDialog.tv2 = (TextView) yourCustomView.findViewById(R.id.tv2);
        ProgressDialog.tv22 = (TextView) yourCustomView.findViewById(R.id.tv22);

        if (FontManager.INSTANCE.getFontNormal()!=null) {
            ProgressDialog.tv1.setTypeface(FontManager.INSTANCE.getFontNormal());
            ProgressDialog.tv11.setTypeface(FontManager.INSTANCE.getFontNormal());
            ProgressDialog.tv2.setTypeface(FontManager.INSTANCE.getFontNormal());
            ProgressDialog.tv22.setTypeface(FontManager.INSTANCE.getFontNormal());
        }

        ProgressDialog.pb1 = (ProgressBar) yourCustomView.findViewById(R.id.pb1);
        ProgressDialog.pb2 = (ProgressBar) yourCustomView.findViewById(R.id.pb2);

        // Hiding this section and the second bar leaves only the first bar and its labels visible.
        LinearLayout linearLayout = (LinearLayout) yourCustomView.findViewById(R.id.linearLayout3);
        linearLayout.setVisibility(View.GONE);

        ProgressDialog.pb2.setVisibility(View.GONE);

        ProgressDialog.tv1.setText("");
        ProgressDialog.tv11.setText("");
        ProgressDialog.tv2.setText("");
        ProgressDialog.tv22.setText("");

        // Bars start at max 0 and progress 0, so they show nothing until a message sets the max.
        ProgressDialog.pb1.setMax(0);
        ProgressDialog.pb1.setProgress(0);
        ProgressDialog.pb2.setMax(0);
        ProgressDialog.pb2.setProgress(0);

        ProgressDialog.pb1.getProgressDrawable().setColorFilter(CommonVariables.INSTANCE.getPrimaryColor(), PorterDuff.Mode.SRC_IN);
        ProgressDialog.pb2.getProgressDrawable().setColorFilter(CommonVariables.INSTANCE.getPrimaryColor(), PorterDuff.Mode.SRC_IN);

        TextView tv = (TextView) yourCustomView.findViewById(R.id.tv0);
        tv.setText(this.text);

        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Captured here because Looper.myLooper inside the posted lambda would return the main
        // looper.
        final Looper looper = Looper.myLooper();
        mainHandler.post(() -> {
            showDialog(yourCustomView);
            // Set after showDialog has assigned alertDialog; quitSafely lets messages already due
            // run, then loop returns and the thread ends.
            ProgressDialog.alertDialog.setOnDismissListener(dialog -> looper.quitSafely());
        });

        // Blocks this thread until the dialog is dismissed, which quits this looper.
        Looper.loop();

    }


    /**
     * Runs on the main thread, where Handler's no-argument constructor binds the new handler, so
     * it replaces the one from CreateProgressDialog and updates views there.
     */
    public final void showDialog(View yourCustomView) {
        // Inicializar el manejador
        ProgressDialog.handler = new ProgressMessageHandler(this);

        // Crear y configurar el diálogo
        ProgressDialog.builder = new AlertDialog.Builder(CommonVariables.INSTANCE.getCurrentContext(), R.style.fposDialogForPopup);

        // Cancelling is off on both builder and dialog, so it closes only through message 30 or
        // DestroyProgressDialog.
        ProgressDialog.builder.setCancelable(false);

        ProgressDialog.builder.setView(yourCustomView);

        ProgressDialog.alertDialog = ProgressDialog.builder.create();
        Window window = ProgressDialog.alertDialog.getWindow();
        CommonFunctions.ApplyForInmersive(window, window.getDecorView());
        ProgressDialog.alertDialog.setCancelable(false);

        // Listener que cierra el diálogo al cancelarse
        ProgressDialog.alertDialog.setOnCancelListener(new CancelDismissListener(this));

        // Mostrar el diálogo
        ProgressDialog.alertDialog.show();
    }
}
