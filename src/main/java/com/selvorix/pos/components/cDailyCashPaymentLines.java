/*
 * Holds a daily cash record and shows its payment lines in a vertical RecyclerView, adding lines,
 * marking them deleted and forwarding changes to one listener. createVisualComponent must run
 * before showDailyCash, which sets the adapter on the view created there. showDailyCash in turn
 * sets PARTE, which both addPayment overloads and the adapter's events depend on. Removal requests
 * from the adapter go through a confirmation dialog in deleteLinea, and edits made in the adapter
 * replace PARTE and are passed on as onParteChanged.
 */
package com.selvorix.pos.components;

import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.sdDailyCash;
import com.selvorix.pos.commons.persistence.sdDailyCashPayment;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cPersistMedios;

import java.text.SimpleDateFormat;

public class cDailyCashPaymentLines {

    public Context context;
    public RecyclerView recyclerView;
    public LinearLayout layout;
    public cDailyCashPaymentLinesAdapter adapter;

    /**
     * Read only when showDailyCash builds the adapter, so a change takes effect at the next call.
     */
    public Boolean ReadOnly = true;

    public static final int CELL_WIDTH = 120;
    public static final int CELL_HEIGHT_LARGE = 250;
    public static final int CELL_HEIGHT_SMALL = 200;

    public sdDailyCash PARTE;

    public cDailyCashPaymentLines(Context _context) {
        context = _context;
    }

    public cDailyCashPaymentLinesAdapter GetAdapter() {
        return adapter;
    }

    /**
     * The line number is the list size before the new line is added, for example 0 for the first
     * payment. The amount is stored as given, with ImporteDivisa 0.0 and currency "1".
     */
    public void addPayment(String medio, Double importe) {
        sdDailyCashPayment theLinea = new sdDailyCashPayment();
        theLinea.setLinea(PARTE.GetPagosParte().size());
        theLinea.setMedioPago(medio);
        theLinea.setEstado("A");
        theLinea.setImporte(importe);
        theLinea.setImporteDivisa(0.0);
        theLinea.setDivisa("1");

        PARTE.AddPagoParte(theLinea);
    }

    public void addPayment(String medio, double importe, String currency) {
        // Unlike the other overload, the line comes from AddPagoParte() before its number is taken
        // from the list size, and every field is set between Freeze and UnFreeze.
        sdDailyCashPayment theLinea = PARTE.AddPagoParte();
        theLinea.Freeze();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        theLinea.setLinea(PARTE.GetPagosParte().size());
        theLinea.setMedioPago(medio);
        theLinea.setMedioPago_Nombre(cPersistMedios.getNombre(medio));
        theLinea.setEstado("A");

        // A null or empty currency falls back to the configured client currency, which then takes
        // the base-currency branch below.
        if (!pBasics.isNotNullAndEmpty(currency))
            theLinea.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        else
            theLinea.setDivisa(currency);

        if (pBasics.isEquals(theLinea.getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA"))) {
            theLinea.setImporte(importe);
            theLinea.setImporteDivisa(importe);
        } else {
            ContentValues vDiv = cDBCurrencies.GetDivisa(theLinea.getDivisa());
            if (vDiv != null) {
                // Foreign amounts are divided by the currency's Conversion rate: 110 with a rate
                // of 1.1 stores Importe 100 and ImporteDivisa 110. An unknown currency keeps both
                // at the entered amount.
                theLinea.setImporte((importe / vDiv.getAsDouble("Conversion")));
                theLinea.setImporteDivisa(importe);
            } else {
                theLinea.setImporte(importe);
                theLinea.setImporteDivisa(importe);
            }
        }
        theLinea.UnFreeze();
    }

    public void createVisualComponent(ViewGroup parent) {
        recyclerView = new RecyclerView(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        recyclerView.setLayoutParams(params);
        recyclerView.setPadding(0, pBasics.DPtoPixels(4), 0, pBasics.DPtoPixels(4));
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        parent.addView(recyclerView);

    }

    public void deleteLinea(sdDailyCashPayment theLinea) {
        sdDailyCashPayment lineaToDelete = theLinea;

        if (lineaToDelete == null)
            return;

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.deseaeliminarlinea),
                cMainObject.INSTANCE.getContext(),
                cCommon.getLanguageString("Aceptar"),
                cCommon.getLanguageString("Cancelar"),
                new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                // Only OK changes the line: it is set to state D rather than removed from the
                // list, and the listener then receives it. Cancel leaves the line unchanged.
                if (result == pQuestion.DialogResult.OK) {
                    lineaToDelete.Freeze();
                    lineaToDelete.setEstado("D");
                    lineaToDelete.UnFreeze();

                    if (listener != null)
                        listener.onPagoDeleted(lineaToDelete);
                }
            }
        });


    }


    /**
     * Releases the adapter and drops the reference, so a second call does nothing.
     */
    public void destroy() {
        if (adapter != null) {
            adapter.Destroy();
            adapter = null;
        }
    }

    public void setOnLineasCobroListener(OnLineasCobroListener onLineasCobroListener) {
        listener = onLineasCobroListener;
    }

    public OnLineasCobroListener listener = null;

    public interface OnLineasCobroListener {
        void onParteReaded(sdDailyCash parte);
        void onParteChanged(sdDailyCash parte);
        void onParteSaved();
        void onPagoDeleted(sdDailyCashPayment planilla);
    }

    public void showDailyCash(sdDailyCash parte) {
        PARTE = parte;
        adapter = new cDailyCashPaymentLinesAdapter(context,parte, ReadOnly);
        recyclerView.setAdapter(adapter);

        // eventos desde el adapter → reenviar al listener
        adapter.setOnProductoTicketListener(new cDailyCashPaymentLinesAdapter.OnLineaPagoListener() {
            @Override
            public void onTicketReaded(sdDailyCash parte) {

            }

            @Override
            public void onTicketChanged(sdDailyCash parte) {
                // The adapter's record replaces PARTE before it is forwarded, so later addPayment
                // calls work on the edited record.
                PARTE = parte;
                if (listener != null)
                    listener.onParteChanged(parte);
            }

            @Override
            public void onLineaPagoRemove(Object planilla) {
                deleteLinea((sdDailyCashPayment) planilla);
            }

        });

        // onParteReaded fires once the adapter is attached, with the record just shown; the
        // adapter's own onTicketReaded is ignored.
        if (listener != null)
            listener.onParteReaded(PARTE);

    }

}
