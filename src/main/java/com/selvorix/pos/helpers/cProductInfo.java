package com.selvorix.pos.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistProducts;

/**
 * The product information popup of the sales screen: the product's name, its pad text (in the
 * default language) and its price in the ticket's price level, read-only.
 */
public class cProductInfo {

    public static void RunProductPopup(Context context, String codigo, String nombre, cPersistProducts.cArticulo articulo, String tarifa, Double precio) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
        LayoutInflater li = pBasics.GetLayoutInflater(context);
        // Inflated without a parent because the AlertDialog supplies the container.
        View view = li.inflate(R.layout.kiosk_product_info, null);
        builder.setView(view);

        ((TextView) view.findViewById(R.id.kiosk_pi_productname)).setText(nombre);

        // Any failure reading the pad text leaves it empty, so the popup still opens with the name
        // and price.
        String text = "";
        try {
            // Literal backslash-n pairs in the stored text become real line breaks before the HTML
            // is parsed.
            text = cPersistDepartments.getProductPadText(codigo, -1).replace("\\n", "\n");
        } catch (Exception e) {
        }
        ((TextView) view.findViewById(R.id.kiosk_pi_text_extended)).setText(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM));
        ((TextView) view.findViewById(R.id.kiosk_pi_price)).setText(psCommon.INSTANCE.getNFormat().format(precio == null ? 0.0 : precio));

        // Read-only: the quantity controls of the kiosk layout are not used here.
        view.findViewById(R.id.kiosk_pi_plus).setVisibility(View.GONE);
        view.findViewById(R.id.kiosk_pi_minus).setVisibility(View.GONE);
        view.findViewById(R.id.kiosk_pi_unidades_layout).setVisibility(View.GONE);

        final AlertDialog dialog = builder.create();
        // The cancel button only dismisses; the popup changes nothing on the ticket.
        view.findViewById(R.id.kiosk_pi_button_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
