/*
 * Shows a ticket's payment lines in a vertical RecyclerView and adds, voids or reverses those
 * lines on the ticket held in TICKET. CreateVisualComponent must run before ShowTicket, which
 * binds a fresh adapter to the ticket and passes its events on to the registered
 * OnLineasCobroListener. Each payment-adding method appends a line with TICKET.AddLineaPago and
 * fills it between Freeze and UnFreeze. Deletion asks for confirmation in a non-modal dialog. A
 * "T" line is reversed with a negated counter line; any other line is marked "D".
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
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cPersistMedios;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Holds the view, the ticket, the adapter and the listener as public fields that callers may read
 * or replace directly.
 */
public class cTicketLineasCobro {
    public static final int DEFAULT_ROW_HEIGHT = 120;
    public static final int MIN_WIDTH = 200;
    public static final int MAX_WIDTH = 250;

    public Context context;

    public RecyclerView recyclerView;

    public sdTicket TICKET;
    /**
     * Passed to the adapter's constructor in ShowTicket, so a change here only takes effect the
     * next time ShowTicket runs.
     */
    public Boolean ReadOnly = true;

    public LinearLayout linearLayout;

    public cTicketLineasCobroAdapter adapter;

    /**
     * When null, deleteLine shows the confirmation at once; when set, its onBeforePagoDeleted
     * decides whether the dialog appears at all.
     */
    public OnLineasCobroListener listener = null;



    public cTicketLineasCobro (Context context) {
        this.context = context;
    }

    public void ChangeOneRow() {
        recyclerView.getChildAt(0);
    }

    /**
     * Builds the RecyclerView and adds it to containerBase; ShowTicket calls
     * recyclerView.setAdapter, so calling it before this method throws a NullPointerException.
     */
    public void CreateVisualComponent(ViewGroup containerBase) {
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Adds 4dp above and below the list, converted to pixels for the current screen density.
        recyclerView.setPadding(0, pBasics.DPtoPixels(4), 0, pBasics.DPtoPixels(4));
        recyclerView.setVerticalScrollBarEnabled(true);
        // Size is not fixed because rows are added and removed as payments change.
        recyclerView.setHasFixedSize(false);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        containerBase.addView(recyclerView);
    }

    /**
     * Safe to call more than once: the null check skips the adapter's Destroy after the first
     * call.
     */
    public void Destroy() {
        if (adapter!=null) {
            adapter.Destroy();
            adapter = null;
        }
    }

    public cTicketLineasCobroAdapter GetAdapter() {
        return(adapter);
    }

    /**
     * Each call replaces the adapter and re-registers the adapter's callbacks, so call it again
     * whenever a different ticket is shown.
     */
    public void ShowTicket(sdTicket ticket) {
        TICKET = ticket;

        adapter = new cTicketLineasCobroAdapter(context, TICKET, ReadOnly);
        recyclerView.setAdapter(adapter);

        adapter.setOnProductoTicketListener(new cTicketLineasCobroAdapter.OnLineaPagoListener() {
            @Override
            public void onDevoluivaRemote() {
                // On OK, removes both DEVOLUIVA info-extra entries from the ticket and redraws
                // every row, because the adapter is not told which row changed.
                pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),
                    cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva),
                        context,
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object tag, pQuestion.DialogResult result) {
                                if (result== pQuestion.DialogResult.OK) {
                                    TICKET.DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
                                    TICKET.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }

            @Override
            public void onTicketChanged(sdTicket ticket) {
                // Keeps TICKET pointing at the adapter's current ticket, so later add and delete
                // calls act on the same object the list displays.
                TICKET = ticket;
                if (listener!=null)
                    listener.onTicketChanged(ticket);
            }

            @Override
            public void onTicketReaded(sdTicket ticket) {

            }

            @Override
            public void onLineaPagoRemove(Object payment) {
                // The adapter reports the line as a plain Object; it is cast back and goes through
                // the normal confirmed deletion.
                deleteLine((sdTicketPayment) payment);
            }
        });
        // Fired synchronously after the adapter is wired, so the listener sees the ticket before
        // any user interaction.
        if (listener!=null)
            listener.onTicketReaded(TICKET);
    }

    /**
     * Convenience overload that records the payment with no PAYMENT_ID.
     */
    public void addPayment(String MEDIOPAGO_ID, double importe, String divisa) {
        addPayment(MEDIOPAGO_ID,importe,divisa,null);
    }

    /**
     * Records a voucher-use payment in state "A" in the client currency with no conversion.
     * Importe, ImporteDivisa and TotalRecibido all end up equal to importeTotal, because the later
     * setImporteDivisa call overrides the earlier 0.
     */
    public sdTicketPayment addPaymentUsoVale(String MEDIOPAGO_ID, Double importeTotal, String VALE) {
        sdTicketPayment pago = TICKET.AddLineaPago();
        pago.Freeze();
        pago.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        // Creation stamp is a 14-digit local-time string. A new formatter is built on each call.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        pago.setFechaCreacion(formatter.format(now));
        // The line number is the payment count read after AddLineaPago has run.
        pago.setLinea(TICKET.GetPagosTicket().size());
        pago.setMedioPago(MEDIOPAGO_ID);
        pago.setMedioPago_Nombre(cPersistMedios.getNombre(MEDIOPAGO_ID));
        pago.setEstado("A");
        pago.setVale(VALE);
        pago.setImporte(importeTotal);
        pago.setImporteDivisa(0d);
        pago.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        pago.setImporteDivisa(importeTotal);
        pago.setTotalRecibido(importeTotal);
        pago.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        pago.UnFreeze();
        return pago;
    }

    /**
     * Records a voucher-issue payment in state "G". Unlike addPaymentUsoVale, it stores no voucher
     * code and leaves ImporteDivisa at 0 while Importe and TotalRecibido hold importeTotal.
     */
    public sdTicketPayment addPaymentVale(String MEDIOPAGO_ID, double importeTotal) {
        sdTicketPayment pago = TICKET.AddLineaPago();
        pago.Freeze();
        pago.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        pago.setFechaCreacion(formatter.format(now));
        pago.setLinea(TICKET.GetPagosTicket().size());
        pago.setMedioPago(MEDIOPAGO_ID);
        pago.setMedioPago_Nombre(cPersistMedios.getNombre(MEDIOPAGO_ID));
        pago.setEstado("G");
        pago.setImporte(importeTotal);
        pago.setImporteDivisa(0d);
        pago.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        pago.setTotalRecibido(importeTotal);
        pago.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        pago.UnFreeze();
        return pago;
    }


    /**
     * The dialog is non-modal, so this returns before the user answers and the line may still be
     * unchanged when the caller continues. Both branches below apply the same changes once OK is
     * pressed.
     */
    public void deleteLine(sdTicketPayment pago) {
        if (pago==null) return;
        if (listener==null) {
            // With no listener at dialog time, no deletion callback fires unless a listener is
            // registered before the user answers, because listener is read again inside onResult.
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.deseaeliminarlineapago), cMainObject.INSTANCE.getContext(),
                    cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object Result, pQuestion.DialogResult r) {
                            if (r== pQuestion.DialogResult.OK) {
                                // A "T" line is not removed. It is marked "Z", and a second "Z"
                                // line with the same PAYMENT_ID and negated amounts offsets it.
                                // For example, a 25.00 line gains a -25.00 partner, so the two sum
                                // to zero.
                                if (pBasics.isEquals(pago.getEstado(),"T")) {
                                    // mark the line and add a negative counter line for it
                                    pago.Freeze();
                                    pago.setEstado("Z");
                                    pago.UnFreeze();
                                    sdTicketPayment new_pago = TICKET.AddLineaPago();
                                    new_pago.Freeze();
                                    new_pago.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                    Date now = new Date();
                                    new_pago.setFechaCreacion(formatter.format(now));
                                    // The counter line is numbered in the same way as lines from
                                    // the add methods.
                                    new_pago.setLinea(TICKET.GetPagosTicket().size());
                                    new_pago.setMedioPago(pago.getMedioPago());
                                    new_pago.setMedioPago_Nombre(pago.getMedioPago_Nombre());
                                    new_pago.setEstado("Z");
                                    new_pago.setImporte(-pago.getImporte());
                                    new_pago.setImporteDivisa(-pago.getImporteDivisa());
                                    new_pago.setDivisa(pago.getDivisa());
                                    new_pago.setTotalRecibido(-pago.getTotalRecibido());
                                    new_pago.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
                                    new_pago.setPAYMENT_ID(pago.getPAYMENT_ID());
                                    new_pago.UnFreeze();
                                    // The listener receives the original line, not the counter
                                    // line.
                                    if (listener!=null)
                                        listener.onPagoDeleted(pago);
                                } else {
                                    // Any state other than "T", including a null state, is simply
                                    // marked "D" with no counter line.
                                    pago.Freeze();
                                    pago.setEstado("D");
                                    pago.UnFreeze();
                                    if (listener!=null)
                                        listener.onPagoDeleted(pago);
                                }
                            }
                        }
                    });
        } else {
            // Returning false cancels the deletion silently, with no dialog and no change.
            if (listener.onBeforePagoDeleted(pago)) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.deseaeliminarlineapago), cMainObject.INSTANCE.getContext(),
                        cCommon.getLanguageString("Aceptar"),
                        cCommon.getLanguageString("Cancelar"),
                        new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object Result, pQuestion.DialogResult r) {
                                if (r == pQuestion.DialogResult.OK) {
                                    if (pBasics.isEquals(pago.getEstado(),"T")) {
                                        // mark the line and add a negative counter line for it
                                        pago.Freeze();
                                        pago.setEstado("Z");
                                        pago.UnFreeze();
                                        sdTicketPayment new_pago = TICKET.AddLineaPago();
                                        new_pago.Freeze();
                                        new_pago.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                                        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                                        Date now = new Date();
                                        new_pago.setFechaCreacion(formatter.format(now));
                                        new_pago.setLinea(TICKET.GetPagosTicket().size());
                                        new_pago.setMedioPago(pago.getMedioPago());
                                        new_pago.setMedioPago_Nombre(pago.getMedioPago_Nombre());
                                        new_pago.setEstado("Z");
                                        new_pago.setImporte(-pago.getImporte());
                                        new_pago.setImporteDivisa(-pago.getImporteDivisa());
                                        new_pago.setDivisa(pago.getDivisa());
                                        new_pago.setTotalRecibido(-pago.getTotalRecibido());
                                        new_pago.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
                                        new_pago.setPAYMENT_ID(pago.getPAYMENT_ID());
                                        new_pago.UnFreeze();
                                        if (listener!=null)
                                            listener.onPagoDeleted(pago);
                                    } else {
                                        pago.Freeze();
                                        pago.setEstado("D");
                                        pago.UnFreeze();
                                        if (listener!=null)
                                            listener.onPagoDeleted(pago);
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Marks the line "D" with no dialog and no callbacks, even for a "T" line, so it never creates
     * a negated counter line.
     */
    public void deleteLineSilenced(sdTicketPayment pago) {
        if (pago==null) return;
        pago.Freeze();
        pago.setEstado("D");
        pago.UnFreeze();
    }



    /**
     * Replacing the listener also changes how the next deleteLine call behaves.
     */
    public void setOnLineasCobroListener(OnLineasCobroListener listener) {
        this.listener = listener;
    }



    /**
     * When divisa is null or empty, the client's configured currency is used. Amounts in that
     * currency are stored unchanged in all three fields.
     */
    public void addPayment(String MEDIOPAGO_ID, double importe, String divisa,String payment_ID) {
        sdTicketPayment pago = TICKET.AddLineaPago();
        pago.Freeze();
        pago.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date now = new Date();
        pago.setFechaCreacion(formatter.format(now));
        pago.setLinea(TICKET.GetPagosTicket().size());
        pago.setMedioPago(MEDIOPAGO_ID);
        pago.setMedioPago_Nombre(cPersistMedios.getNombre(MEDIOPAGO_ID));
        pago.setEstado("A");
        if (!pBasics.isNotNullAndEmpty(divisa))
            pago.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        else
            pago.setDivisa(divisa);
        if (pBasics.isEquals(pago.getDivisa(),fpConfigData.getConfig("CLNT", "DIVISA"))) {
            pago.setImporte(importe);
            pago.setImporteDivisa(importe);
            pago.setTotalRecibido(importe);
        } else {
            // For another currency, Importe and TotalRecibido hold the amount divided by the
            // currency's Conversion value, while ImporteDivisa keeps the foreign amount. For
            // example, 50 at Conversion 1.25 gives 40, 50 and 40.
            ContentValues reg = cDBCurrencies.GetDivisa(pago.getDivisa());
            if (reg!=null) {
                // This is double division, so a Conversion of 0 yields Infinity instead of
                // throwing.
                double totalUsual = importe / reg.getAsDouble("Conversion");
                pago.setImporte(totalUsual);
                pago.setImporteDivisa(importe);
                pago.setTotalRecibido(totalUsual);
            } else {
                pago.setImporte(importe);
                pago.setImporteDivisa(importe);
                pago.setTotalRecibido(importe);
            }
        }
        pago.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        pago.setPAYMENT_ID(payment_ID);
        pago.UnFreeze();
    }

    /**
     * Callbacks from this component. onBeforePagoDeleted gates the confirmation dialog, and
     * onTicketChanged and onTicketReaded relay the ticket after adapter changes and after
     * ShowTicket.
     */
    public interface OnLineasCobroListener {
        public boolean onBeforePagoDeleted(sdTicketPayment pago);
        public void onPagoDeleted(sdTicketPayment pago);
        public void onTicketSaved();
        public void onTicketChanged(sdTicket ticket);
        public void onTicketReaded(sdTicket ticket);
    }
}
