/*
 * Displays one ticket line in a pad panel: the quantity with its unit label, the article price
 * with or without tax, and the article name, plus buttons to add, remove or void. The panel does
 * not change the line itself when those buttons are pressed; it forwards them to the iLineOptions
 * callbacks, while setLinea redraws the panel and tells the OnProductoLineaListener. Initialize
 * must run before use to fix the text to two lines and attach the handlers. Hide, Show and
 * IsShowing toggle the whole root view.
 */
package com.selvorix.pos.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;

public class dProductLine extends cFPOSComponent  {
    public interface iLineOptions {
        void onLineVoid(sdTicketLine s);
        void onLineMinus(sdTicketLine s);
        void onLinePlus(sdTicketLine s);
    }

    public View rootView;
    public Context context;
    public sdTicketLine linea;
    public sdTicket ticket;
    public OnProductoLineaListener listener;
    /**
     * Receives the plus, minus and void presses; when it is null, the buttons do nothing.
     */
    public iLineOptions lineOptions;

    public interface OnProductoLineaListener {
        void onShowTicket();
        void onSelectLinea(sdTicketLine linea);
    }

    public dProductLine(Context context, View rootViewInput) {
        linea = null;
        ticket = null;
        listener = null;
        lineOptions = null;
        this.context = context;
        rootView = rootViewInput;
    };

    public void Hide() {
        rootView.setVisibility(View.GONE);
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE count as not showing.
     */
    public boolean IsShowing() {
        return rootView.getVisibility()==View.VISIBLE;
    }

    public void Show() {
        rootView.setVisibility(View.VISIBLE);
    }

    public void ShowLinea() {
        String text = "";

        if (linea != null) {
            // A missing unit code is written back to the line as "U", so drawing the panel
            // modifies the line.
            if (linea.getUnidadCodigo()==null)
                linea.setUnidadCodigo("U");

            String labelUnidades = "";
            String unidades;
            String decimales = null;
            switch (linea.getUnidadCodigo()) {
                case "U":
                    // The cast truncates toward zero: 2.5 splits into 2 and 0.5, and -2.5 splits
                    // into -2 and -0.5.
                    long unidadesNumber = (long) (double) linea.getUnidades();
                    double decimalesNumber = linea.getUnidades() - unidadesNumber;
                    // Whole quantities are formatted in one piece; a fractional quantity is split
                    // so the integer and fractional parts use separate formats.
                    if (decimalesNumber == 0)
                        unidades = cMainObject.INSTANCE.getUndFormat().format(linea.getUnidades().doubleValue());
                    else {
                        unidades = cMainObject.INSTANCE.getUndFormat().format(unidadesNumber);
                        decimales = cMainObject.INSTANCE.getUodFormat().format(decimalesNumber);
                    }
                    labelUnidades = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITX_") + " ";
                    break;
                // For unit code "P" the split always happens, even for whole quantities, so a
                // decimal part is always shown.
                case "P":
                    unidadesNumber = (long) (double) linea.getUnidades();
                    decimalesNumber = linea.getUnidades() - unidadesNumber;
                    unidades = cMainObject.INSTANCE.getUndFormat().format(unidadesNumber);
                    decimales = cMainObject.INSTANCE.getUodFormat().format(decimalesNumber);
                    labelUnidades = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITP_") + " ";
                    break;
                default:
                    unidadesNumber = (long) (double) linea.getUnidades();
                    decimalesNumber = linea.getUnidades() - unidadesNumber;
                    if (decimalesNumber == 0)
                        unidades = cMainObject.INSTANCE.getUndFormat().format(linea.getUnidades().doubleValue());
                    else {
                        unidades = cMainObject.INSTANCE.getUndFormat().format(unidadesNumber);
                        decimales = cMainObject.INSTANCE.getUodFormat().format(decimalesNumber);
                    }
                    labelUnidades = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITX_") + " ";
            }

            // The two parts are joined with the decimal separator from the POS format symbols.
            if (decimales != null)
                unidades = unidades + psCommon.INSTANCE.getPosDecimalFormatSymbols().getDecimalSeparator() + decimales;

            text = unidades + " " + labelUnidades;

            // When the ticket header's tax-included flag is "S" the article amount is shown,
            // otherwise the base amount.
            if (pBasics.isEquals(linea.TicketRef.GetCabecera().getImpuestoIncluido(), "S"))
                text += cMain.getNFormat().format(linea.getImporteArticulo().doubleValue()) + "\n";
            else
                text += cMain.getNFormat().format(linea.ImporteArticuloBase.doubleValue()) + "\n";

            // The price ends the first line after the unit label, and the name goes on a second
            // line after the newline.
            text += linea.getNombreArticulo();
        }

        TextView tv = (TextView)rootView.findViewById(R.id.pad_linea_textoproducto);
        tv.setText(text);

        // The actions button is hidden again on every redraw.
        ImageButton imb = (ImageButton)rootView.findViewById(R.id.pad_linea_button_acciones);
        imb.setVisibility(View.GONE);

        if (linea != null) {
            // Quantity buttons show only for lines whose type is "1"; other types, and no line at
            // all, keep them invisible but in place.
            if (pBasics.isEquals(linea.getTipo(), "1")) {
                ((Button) rootView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.VISIBLE);
                ((Button) rootView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.VISIBLE);
            }
            else {
                ((Button) rootView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
                ((Button) rootView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
            }
        } else {
            ((Button) rootView.findViewById(R.id.pad_linea_button_plus)).setVisibility(View.INVISIBLE);
            ((Button) rootView.findViewById(R.id.pad_linea_button_minus)).setVisibility(View.INVISIBLE);
        }
    }

    public void Initialize() {
        TextView tv = (TextView) rootView.findViewById(R.id.pad_linea_textoproducto);
        // Two fixed lines fit the quantity-and-price line and the name line.
        tv.setMaxLines(2);
        tv.setLines(2);
        tv.setText("");

        // Landscape cash registers get 16sp text; otherwise the layout's text size stays.
        if (pBasics.isLandscapeCashRegister())
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,16f);

        ((Button)rootView.findViewById(R.id.pad_linea_button_plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                plusUnit();
            }
        });

        ((Button)rootView.findViewById(R.id.pad_linea_button_minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusUnit();
            }
        });

        ((ImageButton)rootView.findViewById(R.id.pad_linea_button_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voidLine();
            }
        });

        ShowLinea();
    }

    /**
     * The current line is passed even when it is null, unlike in voidLine.
     */
    private void minusUnit() {
        if (lineOptions!=null)
            lineOptions.onLineMinus(linea);
    }

    private void plusUnit() {
        if (lineOptions!=null)
            lineOptions.onLinePlus(linea);
    }

    /**
     * A void is forwarded only when a line is selected and a callback is set.
     */
    private void voidLine() {
        if (linea!=null)
            if (lineOptions!=null)
                lineOptions.onLineVoid(linea);
    }

    public sdTicketLine getLinea() {
        return linea;
    }

    /**
     * The panel is redrawn before the listener is notified, and the listener is notified for null
     * as well.
     */
    public void setLinea(sdTicketLine linea) {
        this.linea = linea;
        ShowLinea();
        if (listener != null)
            listener.onSelectLinea(linea);
    }

    public void setOnProductoLineaListener(OnProductoLineaListener listener) {
        this.listener = listener;
    }

    public void setLineOptions(iLineOptions lineOptions) {
        this.lineOptions = lineOptions;
    }

    public sdTicket getTicket() {
        return ticket;
    }

    /**
     * Only stores the ticket; the displayed price reads the header through the line's own
     * TicketRef instead.
     */
    public void setTicket(sdTicket ticket) {
        this.ticket = ticket;
    }
}
