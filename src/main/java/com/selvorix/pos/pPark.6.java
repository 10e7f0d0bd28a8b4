package com.selvorix.pos;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.cTicketListAdapter;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import java.util.ArrayList;

/**
 * Activity that reprints, joins, moves and proforma-prints pending tickets. Most ticket work goes
 * through cDBTicket commands whose completion callbacks arrive later, so each multi-step flow
 * chains callbacks instead of running in sequence.
 */
public class pPark extends cGenericActivity {

    public Context context;
    public TicketPending pendingTicket2;
    public Integer currentCount;
    public String currentCode;
    public cTicketListAdapter listaticketsAdapter;
    public boolean stateFlag = false;

    /**
     * Reprints the given ticket. This needs the REPRINT_TICKET region setting and a previous
     * charge, meaning a last charge code other than 0.
     */
    public void pPark_ReprintTicket(sdTicket ticket) {
        cMainObject oMainObject;
        fpBaseDevice device;
        String formato;
        int fmt;
        Exception e;

        if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
            pMessage.ShowMessage(
                    this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("No está permitida la reimpresión de tickets")
            );
            return;
        }

        oMainObject = cMainObject.INSTANCE;

        if (pBasics.isEquals(oMainObject.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(
                    this.context,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_)
            );
            return;
        }

        // With a local printer configured, the ticket prints directly on this device. Otherwise
        // the connection kind decides where it prints.
        if (dDevices.isDevicePrinterConfigured()) {
            try {
                device = dDevices.loadDevicePrinter();

                if (device != null) {
                    formato = fpConfigData.getConfig("CLNT", "FORMATO");

                    // A blank FORMATO setting falls back to format 1. A non-numeric value throws
                    // inside the try and is swallowed there.
                    if (pBasics.isNotNullAndEmpty(formato)) {
                        fmt = Integer.parseInt(formato);

                        cPrintParser.PrintTicket(
                                cTicket.getzTicket(),
                                ticket,
                                fmt,
                                true,
                                false,
                                true
                        );

                        // The port is closed and disposed after each print, so every reprint
                        // reopens the device.
                        device.ClosePort();
                        device.DisposePort();
                    } else {
                        cPrintParser.PrintTicket(
                                cTicket.getzTicket(),
                                ticket,
                                1,
                                true,
                                false,
                                true
                        );

                        device.ClosePort();
                        device.DisposePort();
                    }
                }
            } catch (Exception e1) {
                e = e1;
            }
        }
        else {
            switch (cCore.INSTANCE.getConnectionKind()) {

                case local:
                    try {
                        device = dDevices.loadDevicePrinter();

                        if (device != null) {
                            formato = fpConfigData.getConfig("CLNT", "FORMATO");

                            if (pBasics.isNotNullAndEmpty(formato)) {
                                fmt = Integer.parseInt(formato);

                                cPrintParser.PrintTicket(
                                        cTicket.getzTicket(),
                                        ticket,
                                        fmt,
                                        true,
                                        false,
                                        true
                                );

                                device.ClosePort();
                                device.DisposePort();
                            } else {
                                cPrintParser.PrintTicket(
                                        cTicket.getzTicket(),
                                        ticket,
                                        1,
                                        true,
                                        false,
                                        true
                                );

                                device.ClosePort();
                                device.DisposePort();
                            }
                        } else {
                            pMessage.ShowMessage(
                                    this.context,
                                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                    cCommon.getLanguageString(R.string.No_tiene_ninguna_impresora_definida_en_el_programa_)
                            );
                        }
                        break;
                    } catch (Exception e2) {
                        e = e2;
                        break;
                    }

                // Remote connections send only the last charge's terminal and code. The server
                // prints that ticket, not the ticket argument.
                case windows:
                case android:
                    cDBTicket.cCommPrintTicket cmd = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData data = new cDBTicket.cCommPrintTicketData();

                    data.CAJA = oMainObject.getLastCobroCaja();
                    data.CODIGO = oMainObject.getLastCobroCodigo();
                    data.TRAINING = oMainObject.getTRAINING();

                    cmd.execute(data);
                    break;
                default:
                    break;
            }
        }
    }

    public void joinTableTickets(String tableId, String seatId) {
        pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsAsk),context);
        q.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result== pQuestion.DialogResult.OK) {
                    pPark.this.joinTableTicketsStep1(tableId, seatId);
                }
            }
        });
        q.RunNoModal();
    }

    public interface IJoinTableTicketsReadReceipts {
        public void completed(boolean ok, ArrayList<sdTicket> alTickets);
    }

    public interface IJoinTableTicketsSaveReceipt {
        public void completed(boolean ok);
    }


    public interface IJoinTickets {
        public void completed(boolean ok);
    }

    public interface IJoinTableTicketsDeleteReceipts {
        public void completed(boolean ok);
    }

    /**
     * Deletes alTickets[nPos..end] one at a time. Each delete starts only after the previous one
     * succeeds, and the first failure stops the chain and reports false. nPos must be a valid
     * index.
     */
    public void joinTableTicketsDeleteReceipts(final ArrayList<sdTicket> alTickets, final int nPos, final IJoinTableTicketsDeleteReceipts callBack) {

        final sdTicket ticket;
        cDBTicket.cCommDeleteTicket cmdsave;
        cDBTicket.cCommDeleteTicketData cmddata;

        ticket = alTickets.get(nPos);

        cmddata = new cDBTicket.cCommDeleteTicketData();
        cmddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cmddata.CAJA = ticket.GetCabecera().getCaja();
        cmddata.CODIGO = ticket.GetCabecera().getNumticket();
        cmddata.USUARIO = cMainObject.INSTANCE.getUSUARIO();
        cmddata.PRINTKITCHEN = false;
        cmddata.FULLDELETE = true;
        cmddata.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK,cTicket.getzTicket());

        cmdsave = new cDBTicket.cCommDeleteTicket();

        final pPark me = this;

        cmdsave.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {

                if (operation!= syTickets.syResult.syOK) {
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorDeletingOld));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callBack!=null)
                            callBack.completed(false);
                    });
                } else {
                    // Recurses from inside the completion callback, so the deletes run strictly in
                    // order.
                    if (nPos<(alTickets.size()-1)) {
                        // recursivo
                        me.joinTableTicketsDeleteReceipts(alTickets,(nPos+1),callBack);
                    } else {
                        if (callBack!=null)
                            callBack.completed(true);
                    }
                }
            }
        });
        cmdsave.execute(cmddata);

    }

    /**
     * Reads each pending ticket from nPos onward, one at a time, and appends it to
     * alDestinationTickets in the same order. The list therefore keeps the order that
     * getTicketsBySeat returned.
     */
    public void joinTableTicketsReadReceipts(final ArrayList<TicketPending> alTickets, final int nPos, final ArrayList<sdTicket> alDestinationTickets, final IJoinTableTicketsReadReceipts callBack) {
        cDBTicket.cCommGetTicketData d;
        cDBTicket.cCommGetTicket cmd;
        TicketPending pendingTicket;

        pendingTicket = alTickets.get(nPos);
        d = new cDBTicket.cCommGetTicketData();
        d.CAJA = pendingTicket.getTerminal();
        d.CODIGO = pendingTicket.getTicketNumber();
        d.TRAINING = cMainObject.INSTANCE.getTRAINING();

        final pPark me = this;

        cmd = new cDBTicket.cCommGetTicket();
        cmd.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {
                if (operation!= syTickets.syResult.syOK) {
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorReadingOld));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (callBack!=null)
                            callBack.completed(false,null);
                    });
                }
                else {
                    alDestinationTickets.add(ticket);
                    if (nPos<(alTickets.size()-1)) {
                        me.joinTableTicketsReadReceipts(alTickets,(nPos+1),alDestinationTickets,callBack);
                    } else {
                        if (callBack!=null)
                            callBack.completed(true,alDestinationTickets);
                    }
                }
            }
        });
        cmd.execute(d);
    }

    /**
     * Saves with PRINT off and UNLOCK on. The result is posted to the main looper, and on failure
     * the callback fires only after the alert is dismissed.
     */
    public void joinTableTicketsSaveReceipt(sdTicket ticket, final IJoinTableTicketsSaveReceipt cb) {

        cDBTicket.cCommSaveTicketData cmddata;
        cDBTicket.cCommSaveTicket cmdsave;

        cmddata = new cDBTicket.cCommSaveTicketData();
        cmddata.TICKET= ticket;
        cmddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cmddata.PRINT = false;
        cmddata.UNLOCK = true;

        cmdsave = new cDBTicket.cCommSaveTicket();

        cmdsave.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (operation == syTickets.syResult.syOK) {
                            if (cb!= null)
                                cb.completed(true);
                        } else {
                            pMessage.ShowMessage(pPark.contextOf(pPark.this),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorSaving), pEnum.MessageKind.Alert, () -> new Handler(Looper.getMainLooper()).post(() -> {
                                if (cb!= null)
                                    cb.completed(false);

                            }));
                        }
                    }
                });
            }
        });
        cmdsave.execute(cmddata);
    }

    /**
     * Saves alTickets[nPos..end] in order and stops at the first failure, in the same pattern as
     * the delete chain.
     */
    public void joinTableTicketsSaveReceipts(final ArrayList<sdTicket> alTickets, final int nPos, final IJoinTableTicketsSaveReceipt cb) {

        final sdTicket ticket;
        cDBTicket.cCommSaveTicketData cmddata;
        cDBTicket.cCommSaveTicket cmdsave;

        ticket = alTickets.get(nPos);
        cmddata = new cDBTicket.cCommSaveTicketData();
        cmddata.TICKET= ticket;
        cmddata.TRAINING = cMainObject.INSTANCE.getTRAINING();
        cmddata.PRINT = false;
        cmddata.UNLOCK = true;
        final pPark me = this;

        cmdsave = new cDBTicket.cCommSaveTicket();
        cmdsave.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult operation, sdTicket ticket) {
                if (operation!= syTickets.syResult.syOK) {
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.JoinAllTicketsErrorSavingOld));
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (cb!= null)
                            cb.completed(false);
                    });
                } else {
                    if (nPos<(alTickets.size()-1)) {
                        me.joinTableTicketsSaveReceipts(alTickets,(nPos+1),cb);
                    } else {
                        if (cb!= null)
                            cb.completed(true);
                    }
                }
            }
        });
        cmdsave.execute(cmddata);
    }

    public void joinTableTicketsStep1(final String tableId, final String seatId) {

        ArrayList<TicketPending> alTickets;
        ArrayList<sdTicket> alDestinationTickets;

        // Nothing happens when the seat has no pending tickets.
        alTickets = this.listaticketsAdapter.getTicketsBySeat(tableId,seatId);

        if ((alTickets==null) || (alTickets.isEmpty()))
            return;

        alDestinationTickets = new ArrayList<sdTicket>();
        this.joinTableTicketsReadReceipts(alTickets, 0, alDestinationTickets, new IJoinTableTicketsReadReceipts() {
            @Override
            public void completed(boolean ok, ArrayList<sdTicket> alTickets) {
                pPark.this.joinTableTicketsStep2(tableId,seatId,alTickets);
            }
        });

    }

    public void joinTableTicketsStep2(String tableId, String seatId, ArrayList<sdTicket> alTickets) {
        // Nothing is merged if any ticket on the seat has payments.
        for (sdTicket ticket : alTickets) {
            if (ticket.hasActiveOrInheritedPayments()) {
                final pPark me = this;
                new Handler(Looper.getMainLooper()).post(() -> me.showJoinBlockedAlert());
                return;
            }
        }

        // Index 0 is the destination. Every other ticket's lines are merged into it, and the other
        // tickets are left empty.
        for (int nPos=1;nPos<alTickets.size();nPos++) {
            joinTickets(alTickets.get(nPos),alTickets.get(0),null);

            // An external order moved into the target keeps its OrderId as an additional order id
            // on the target. The emptied source then loses its external-order markers.
            if (alTickets.get(nPos).GetCabecera().isExternalOrderBoolean()) {
                String orderOld = alTickets.get(nPos).GetInfoExtraTicket("OrderId").getValor();
                if (pBasics.isNotNullAndEmpty(orderOld)) {
                    alTickets.get(0).addAdditionalOrderId(orderOld);
                }
                alTickets.get(nPos).DeleteInfoExtraTicket("OrderId");
                alTickets.get(nPos).DeleteInfoExtraTicket("OrderCode");
                alTickets.get(nPos).GetCabecera().setIsExternalOrder("N");
            }
        }

        // Only the merged ticket is saved here. JoinTableSaveCallback receives the whole list for
        // the steps that follow.
        joinTableTicketsSaveReceipt(alTickets.get(0),new JoinTableSaveCallback(this,alTickets));

    }

    public void joinTickets(sdTicket tOrigen, sdTicket tDestino, IJoinTickets callBack) {
        sdTicketLine line1;
        sdTicketLine subLine;
        boolean ok;

        // A ticket with active or inherited payments is never merged. The callback still reports
        // true, so a caller chaining on it carries on.
        if (tOrigen.hasActiveOrInheritedPayments()) {
            final pPark me = this;
            new Handler(Looper.getMainLooper()).post(() -> me.showJoinBlockedNotice());
            if (callBack != null)
                callBack.completed(true);
            return;
        }

        while (!tOrigen.GetLineasTicket().isEmpty()) {

            ok = pBasics.isEquals(tOrigen.GetLineasTicket().get(0).getTipo(),"1");

            if (ok || pBasics.isEquals(tOrigen.GetLineasTicket().get(0).getTipo(),"2")) {
                line1 = tDestino.AddLineaTicket();
                cTicket.getzTicket().DuplicateLinea(tOrigen.GetLineasTicket().get(0),line1);
                line1.setUnidades(tOrigen.GetLineasTicket().get(0).getUnidades());
                line1.setUnidadesCocina(tOrigen.GetLineasTicket().get(0).getUnidadesCocina());
                // Renumbers the moved line from 1000 plus the destination's line count. For
                // example, a destination holding 4 lines gets a line numbered 1005 once the new
                // line is added, which keeps moved lines apart from the destination's own low
                // numbers.
                line1.setLinea(1000+tDestino.GetLineasTicket().size());

                // A type "2" line carries type "3" sub-lines that point to it through PerteneceA.
                // Those sub-lines are copied before the parent is removed from index 0, because
                // the match compares against the parent's number at index 0.
                if (!ok) {
                    // move the "3" lines that belong to this line, one at a time
                    boolean bCont = false;
                    // The scan restarts after every removal, since removing at nPos shifts the
                    // list under the for loop. The loop ends only after a full pass under the lock
                    // finds no matching type "3" line.
                    while (!bCont) {
                        synchronized (tOrigen.lineasLockObject) {
                            bCont = true;
                            for (int nPos = 0; nPos < tOrigen.GetLineasTicket().size(); nPos++) {
                                if (pBasics.isEquals(tOrigen.GetLineasTicket().get(nPos).getTipo(),"3") && pBasics.isEquals(tOrigen.GetLineasTicket().get(nPos).getPerteneceA(),tOrigen.GetLineasTicket().get(0).getLinea())) {
                                    subLine = tDestino.AddLineaTicket();
                                    cTicket.getzTicket().DuplicateLinea(tOrigen.GetLineasTicket().get(nPos),subLine);
                                    subLine.setUnidades(tOrigen.GetLineasTicket().get(nPos).getUnidades());
                                    subLine.setLinea(1000+tDestino.GetLineasTicket().size());
                                    // Sub-lines are re-pointed to the parent's new number in the
                                    // destination, not its old number in the origin.
                                    subLine.setPerteneceA(line1.getLinea());
                                    tOrigen.GetLineasTicket().remove(nPos);
                                    bCont = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                // The head line is removed only after its sub-lines have moved. Each outer pass
                // then works on the next line at index 0.
                tOrigen.GetLineasTicket().remove(0);

                // Pack completeness is recomputed against the destination, since it now holds both
                // the line and its sub-lines.
                line1.setIsPackComplete(cPersistFullPacks.isPackComplete(tDestino, line1));
            } else
                break;
        }

        // The rate change runs only when both headers already have the same tarifa. The callback
        // then fires from the completion of Cambiar_Tarifa_Ticket rather than right away.
        if (pBasics.isEquals(tOrigen.GetCabecera().getTarifa(),tDestino.GetCabecera().getTarifa())) {
            cTicket.Cambiar_Tarifa_Ticket(tOrigen, tDestino.GetCabecera().getTarifa(), null, true, () -> {
                    if (callBack != null)
                        callBack.completed(true);
            });
        } else {
            if (callBack != null)
                callBack.completed(true);
        }
    }

    /**
     * Only payments matching method "T" that have a PAYMENT_ID are reprinted through the payment
     * gateway. An empty result still reaches reprintPaymentAt.
     */
    public void startPaymentReprint(sdTicket ticket, FinishedCallback callBack) {
        ArrayList<sdTicketPayment> paymentsFiltered = new ArrayList<>();

        if (ticket.GetPagosTicket() != null) {
            for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                if (TicketPaymentMatcher.isPaymentMethod(pago, "T") && pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
                    paymentsFiltered.add(pago);
                }
            }
        }

        reprintPaymentAt(ticket, callBack, paymentsFiltered, 0);
    }

    /**
     * The position must index paymentsFiltered. PaymentExportCallback receives the position so it
     * can move on to later entries.
     */
    public void reprintPaymentAt(final sdTicket ticket, final FinishedCallback callBack, final ArrayList<sdTicketPayment> paymentsFiltered, int position) {

        fpBaseDevice device = dDevices.loadDevicePaymentGateway();

        if (device!=null) {
            cExporterPaymentSkeleton extra = cExporterPaymentSkeleton.instantiatePayment(device.getDeviceModel().getDeviceCode(),device.getPort());

            if (extra!=null) {
                extra.startPaymentProcedure(this.context);
                extra.setOnExporterPaymentCallBack(new PaymentExportCallback(this,position,paymentsFiltered,ticket,callBack));

                cTicket.PaymentStructCommon pp = new cTicket.PaymentStructCommon();
                // The new PaymentStructCommon is replaced at once by the value from the payment.
                pp = cTicket.GetPaymentInfoFromPago(paymentsFiltered.get(position));

                extra.doReprint(this.context, pp, null, false, true);
            }
        }
    }

    /**
     * Proforma printing is refused for tickets in state "A". In that case a full sync runs first
     * and a 5-second alert is shown on the main thread.
     */
    public final void printProforma(final sdTicket ticket) {
        if (ticket==null) return;
        if(ticket.GetCabecera()==null) return;

        if (pBasics.isEquals("A",ticket.GetCabecera().getEstado())) {
            final pPark me = this;
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    me.doInstantFullSync();
                    pMessage.ShowMessage(pPark.this.context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.CANT_PRINT_PROFORMA_FOR_INVOICE), pEnum.MessageKind.Alert,5,null);
                }
            });
            return;
        }
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new FiscalPrinterCheck(this,ticket),this.context);
    }

    /**
     * Chooses between a join and a plain move. The source ticket is pendingTicket2 if that is set,
     * otherwise currentCode and currentCount.
     */
    public void moveTicket(final String tpvOrigen,final Integer ticketOrigen, final String tablaDestino, final String seatDestino, final TicketPending tpDestino) {
        String tpvO;
        Integer ticketO;

        if (this.pendingTicket2 !=null) {
            tpvO= this.pendingTicket2.getTerminal();
            ticketO= this.pendingTicket2.getTicketNumber();
        } else {
            // currentCount is unboxed here, so a null value throws instead of showing the alert.
            if ((!pBasics.isNotNullAndEmpty(this.currentCode)) || (this.currentCount==0)) {
                cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_),"");
                return;
            }
            tpvO= this.currentCode;
            ticketO= this.currentCount;
        }

        // A join applies when a target ticket exists, or when tpvOrigen is null and ticketOrigen
        // is not 0. Moving a ticket onto itself returns silently.
        if (((!pBasics.isNotNull(tpvOrigen)) && (ticketOrigen!=0)) || (tpDestino != null)) {
            if (tpDestino!=null) {
                if (pBasics.isEquals(tpDestino.getTerminal(),tpvO) && pBasics.isEquals(tpDestino.getTicketNumber(),ticketO)) return;
            } else {
                if (pBasics.isEquals(tpvOrigen,tpvO) && pBasics.isEquals(ticketOrigen,ticketO)) return;
            }
        }
        if (((!pBasics.isNotNull(tpvOrigen)) && (ticketOrigen!=0)) || (tpDestino!=null)) {

            // pendingTicket2 is dereferenced even when the source came from currentCode.
            if (this.pendingTicket2.getHasActiveOrInheritedPayments()) {
                final pPark me = this;
                new android.os.Handler(Looper.getMainLooper()).post(() -> me.showJoinBlockedInfo());
                return;
            }

            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_unir_el_ticket_con_el_ticket_del_puesto_seleccionado__),context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        pPark.this.moveTicketContinue(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                    }
                }
            });
            q.RunNoModal();
        } else {
            pQuestion q = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_mover_ticket_al_puesto_seleccionado__),context);
            q.setOnDialogResult(new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        pPark.this.moveTicketContinue(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                    }
                }
            });
            q.RunNoModal();
        }
    }

    /**
     * Asks whether to do a full or partial move. OK selects the full move, and any other result
     * selects the partial move.
     */
    public void moveTicketContinue(final String tpvOrigen,final Integer ticketOrigen, final String tablaDestino, final String seatDestino, final TicketPending tpDestino) {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.MOVE_KIND_QUESTION), this.context, cCommon.getLanguageString(R.string.MOVE_COMPLETE), cCommon.getLanguageString(R.string.MOVE_PARTIAL), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result== pQuestion.DialogResult.OK) {
                    pPark.this.moveTicketContinueFull(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                } else {
                    pPark.this.moveTicketContinuePartial(tpvOrigen,ticketOrigen,tablaDestino,seatDestino,tpDestino);
                }
            }
        });
    }

    /**
     * Repeats the source checks from moveTicket, because this method can be reached after the
     * dialogs with changed state. It then reads the source ticket for writing, with ReadOnly off,
     * and leaves the rest to MoveTicketFullCallback.
     */
    public void moveTicketContinueFull(final String tpvOrigen,final Integer ticketOrigen, final String tablaDestino, final String seatDestino, final TicketPending tpDestino) {
        String tpvO;
        Integer ticketO;

        if (this.pendingTicket2 !=null) {
            tpvO= this.pendingTicket2.getTerminal();
            ticketO= this.pendingTicket2.getTicketNumber();
        } else {
            if ((!pBasics.isNotNullAndEmpty(this.currentCode)) || (this.currentCount==0)) {
                cCommon.ShowAbstractMessageOnUiThread(context, pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_),"");
                return;
            }
            tpvO= this.currentCode;
            ticketO= this.currentCount;
        }

        if (((!pBasics.isNotNull(tpvOrigen)) && (ticketOrigen!=0)) || (tpDestino != null)) {
            if (tpDestino!=null) {
                if (pBasics.isEquals(tpDestino.getTerminal(),tpvO) && pBasics.isEquals(tpDestino.getTicketNumber(),ticketO)) return;
            } else {
                if (pBasics.isEquals(tpvOrigen,tpvO) && pBasics.isEquals(ticketOrigen,ticketO)) return;
            }
        }

        cDBTicket.cCommGetTicketData d;
        cDBTicket.cCommGetTicket cmd;

        d = new cDBTicket.cCommGetTicketData();
        d.CAJA = tpvO;
        d.CODIGO = ticketO;
        d.TRAINING = cMainObject.INSTANCE.getTRAINING();
        d.ReadOnly = false;

        cmd = new cDBTicket.cCommGetTicket();
        cmd.SetOncCommCompleted(new MoveTicketFullCallback(this, tpvOrigen, ticketOrigen, tpDestino, tpvO, ticketO, tablaDestino, seatDestino));
        cmd.execute(d);

    }

    public interface FinishedCallback {
        void finished();
    }
}
