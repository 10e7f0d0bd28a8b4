/*
 * Binds a document line panel to one selected document line. It shows the quantity and article
 * name, and routes the plus, minus and cancel buttons to changes on that line. Initialize must run
 * once after construction to attach the button handlers and draw the empty state; setLinea then
 * swaps the line, redraws the panel and tells the listener. Removing a line asks the user first
 * and, on acceptance, marks the line deleted with zero units and clears the selection.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdDocument;
import com.selvorix.pos.commons.persistence.sdDocumentLine;
import com.selvorix.pos.database.cDBUsers;

public class dDocumentoProductoLinea extends cFPOSComponent  {
    public View rootView;
    public Context context;
    /**
     * The line currently shown; null means nothing is selected and the quantity buttons are
     * hidden.
     */
    public sdDocumentLine linea;
    public sdDocument documento;
    public OnProductoLineaListener listener;

    public interface OnProductoLineaListener {
        void onShowDocumento();
        void onSelectLinea(sdDocumentLine linea);
    }

    public dDocumentoProductoLinea(Context context, View rootViewInput) {
        linea = null;
        documento = null;
        listener = null;
        this.context = context;
        rootView = rootViewInput;
    };

    /**
     * Redraws from linea, and must be called after any change to the line's units so the text
     * matches.
     */
    private void ShowLinea() {
        if (linea!=null)
            rootView.setVisibility(View.VISIBLE);
        else
            rootView.setVisibility(View.VISIBLE);

        // The text reads like "2 x Name", with the quantity formatted by the shared unit format;
        // with no line it stays empty.
        String text = "";
        if (linea != null)
            text = cMainObject.INSTANCE.getUFormat().format(linea.getUnidades().doubleValue()) + " x " + linea.getNombreArticulo();

        TextView tv = (TextView)rootView.findViewById(R.id.pad_linea_textoproducto);
        tv.setText(text);

        // INVISIBLE rather than GONE keeps the buttons' space, so the layout does not shift when a
        // line is selected.
        if (linea == null) {
            ((Button) rootView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
            ((Button) rootView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
        } else {
            ((Button) rootView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
            ((Button) rootView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
        }
    }

    public void Initialize() {
        TextView tv = (TextView) rootView.findViewById(R.id.pad_linea_textoproducto);
        tv.setText("");

        ((Button)rootView.findViewById(R.id.pad_linea_button_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementUnidades();
            }
        });

        ((Button)rootView.findViewById(R.id.pad_linea_button_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementUnidades();
            }
        });

        ((ImageButton)rootView.findViewById(R.id.pad_linea_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelLinea();
            }
        });

        // The actions button is hidden but still wired, so showDocumento fires only if it is made
        // visible again.
        ImageButton showBut = rootView.findViewById(R.id.pad_linea_button_acciones);
        showBut.setVisibility(View.GONE);
        showBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDocumento();
            }
        });

        ShowLinea();
    }

    /**
     * Returns silently when the line is null or the current user lacks the delete-lines
     * permission. The dialog is non-modal, so the result arrives later in the callback.
     */
    public final void confirmDeleteLinea(final sdDocumentLine newLinea) {
        if (newLinea == null)
            return;

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS) == false)
            return;

        pQuestion.RunNoModal(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.deseaeliminarlinea),
                cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            // The state and unit changes are made between Freeze and UnFreeze of
                            // the line.
                            newLinea.Freeze();
                            newLinea.setEstado("D");
                            newLinea.setUnidades(0D);
                            newLinea.UnFreeze();

                            // Clearing the selection also notifies the listener, passing null.
                            setLinea(null);
                        }
                    }
                });
    }

    /**
     * Units are not clamped: pressing minus on 1 gives 0, and pressing again gives -1.
     */
    public final void decrementUnidades() {
        if (linea!=null)
            linea.setUnidades(linea.getUnidades() - 1D);

        ShowLinea();
    }

    /**
     * Adds one unit (2 becomes 3) and then redraws; with no line it only redraws.
     */
    public final void incrementUnidades() {
        if (linea!=null)
            linea.setUnidades(linea.getUnidades() + 1D);
        ShowLinea();
    }

    public final void showDocumento() {
        if (listener != null)
            listener.onShowDocumento();
    }

    public final void cancelLinea() {
        if (linea!=null)
            confirmDeleteLinea(linea);
    }

    public sdDocumentLine getLinea() {
        return linea;
    }

    /**
     * The view is redrawn before the listener runs, so the listener sees the updated panel; null
     * is passed on as well.
     */
    public void setLinea(sdDocumentLine linea) {
        this.linea = linea;
        ShowLinea();
        if (listener != null)
            listener.onSelectLinea(linea);
    }

    public void setOnProductoLineaListener(OnProductoLineaListener listener) {
        this.listener = listener;
    }

    public sdDocument getDocumento() {
        return documento;
    }

    /**
     * Only stores the document; nothing is redrawn.
     */
    public void setDocumento(sdDocument documento) {
        this.documento = documento;
    }
}
