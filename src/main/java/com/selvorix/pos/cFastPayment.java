package com.selvorix.pos;

import android.app.AlertDialog;
import android.content.Context;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.ghotel.cGHotelComm;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.helpers.cPaymentGuestRoom;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fast payment: pays the current ticket with one payment means without the full payment screen,
 * then fiscalizes, saves and prints it and reports the outcome to OnCobroRapidoListener.
 */
public class cFastPayment {

    // Shared by the busy dialog of the hotel lookups and charges
    public static final Object lock = new Object();

    public enum FastCobroKindEnum {
        NotAnalyzed,
        Cash,
        CreditCard,
        AlreadyCompleted,
        PaymentMethodForced
    }

    public interface OnCobroRapidoListener {
        void onResult(Object sender, boolean result);
    }

    public interface RecalcularCambioActionHandler {
        void OnRecalcular(Object parameter);
    }

    public interface ICompleted {
        void completed(boolean success, Object data);
    }

    public Context context;
    public sdTicket TICKET;
    public cExporterPaymentSkeleton mEXPY;
    public cTicketPreview CTICKETPREVIEW;
    public fpDeviceDrawer DeviceDRA;
    public fpDeviceCustomerDisplay DeviceVFD;
    public Boolean RECOBRO = Boolean.FALSE;

    public FastCobroKindEnum cobroKind = FastCobroKindEnum.NotAnalyzed;
    // Amount charged by this fast payment
    public double paidTotal = 0;
    // Amount of the payments that go through the payment gateway (tips and gateway cash)
    public double extraAmount = 0;
    public int tipsCount = 0;
    public int paymentsCount = 0;
    public double tipAmount = 0;
    public Double totalReceived = 0.0;
    // Payment waiting for the gateway's answer
    public Double pendingAmount = 0.0;
    public sdTicketPayment pendingPayment = null;

    public inoutBusy busyDialog = null;

    // Lock object or external device result launcher of the calling screen
    public Object externalDeviceResultLauncher;

    private boolean alreadyPrinted = false;
    private OnCobroRapidoListener onCobroRapidoListener = null;
    private RecalcularCambioActionHandler onRecalcularCambioActionHandler = null;

    public cFastPayment(Context context, Object externalDeviceResultLauncher) {
        this.context = context;
        this.externalDeviceResultLauncher = externalDeviceResultLauncher;
    }

    public void setOnCobroRapidoListener(OnCobroRapidoListener listener) {
        this.onCobroRapidoListener = listener;
    }

    public void setOnRecalcularCambioActionHandler(RecalcularCambioActionHandler handler) {
        this.onRecalcularCambioActionHandler = handler;
    }

    /** Ends the fast payment: closes the busy dialog and tells the listener the result. */
    public void CobroRapidoListener(boolean result) {
        // The dialog is destroyed under the lock, but the listener is called outside it.
        synchronized (lock) {
            if (busyDialog != null) {
                inoutBusy.destroy(busyDialog);
                busyDialog = null;
            }
        }
        if (onCobroRapidoListener != null)
            onCobroRapidoListener.onResult(this, result);
    }

    public void FinalizarFast(double received, FastCobroKindEnum kind) {
        FinalizarFast(received, kind, null);
    }

    /**
     * Pays what is pending on TICKET with one payment of the given kind (or the given means, when
     * forced) and goes on to the fiscal step. AlreadyCompleted finalizes the payments already on
     * the ticket.
     */
    public void FinalizarFast(double received, FastCobroKindEnum kind, String medioPago) {
        this.cobroKind = kind;
        this.alreadyPrinted = false;
        // Totals are recalculated first because the pending amount below is read from the header
        // total.
        TICKET.RecalculaTotales();

        // Nothing new is added. The total is the sum of the active ("A") payments, and the last of
        // them goes on to be finalized. With no active payment the fast payment ends with false.
        if (kind == FastCobroKindEnum.AlreadyCompleted) {
            sdTicketPayment last = null;
            double paid = 0;
            for (sdTicketPayment pay : TICKET.GetPagosTicket()) {
                if (pBasics.isEquals("A", pay.getEstado())) {
                    paid += pay.getImporte();
                    last = pay;
                }
            }
            if (last == null) {
                CobroRapidoListener(false);
                return;
            }
            this.paidTotal = paid;
            this.totalReceived = paid;
            doFinalize(last);
            return;
        }

        String medio = medioPago;
        if (!pBasics.isNotNullAndEmpty(medio))
            medio = getFastMedioPago(kind);
        if (!pBasics.isNotNullAndEmpty(medio)) {
            pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("MEDIO_PAGO_NO_ENCONTRADO"), pEnum.MessageKind.Alert);
            CobroRapidoListener(false);
            return;
        }

        double paid = 0;
        for (sdTicketPayment pay : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals("A", pay.getEstado()))
                paid += pay.getImporte();
        }
        // What is still due, rounded to the currency's decimals. For example, a total of 25.50
        // with 10.00 already paid gives 15.50. A ticket that is already fully paid gives 0, and a
        // payment of 0 is still added.
        double pending = pBasics.roundd(TICKET.GetCabecera().getImporte() - paid, cCore.INSTANCE.getCurrencyDecimals());

        sdTicketPayment payment = TICKET.AddLineaPago();
        payment.Freeze();
        payment.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());   // as the payment screen's lines (cTicketLineasCobro)
        payment.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
        payment.setMedioPago(medio);
        payment.setImporte(pending);
        payment.setImporteDivisa(pending);
        // Cash given above the amount due is kept as received; the change is the difference
        payment.setTotalRecibido(received > pending ? received : pending);
        payment.setCajaCobro(fpConfigData.getConfig("CAJA", "CAJA"));
        payment.setEstado("A");
        payment.UnFreeze();

        this.paidTotal = pending;
        // The same maximum as the payment's received total, so the listener and the payment agree.
        this.totalReceived = received > pending ? received : pending;

        // The change is recalculated only when something is actually given back.
        if (received > pending && onRecalcularCambioActionHandler != null)
            onRecalcularCambioActionHandler.OnRecalcular(payment);

        doFinalize(payment);
    }

    // The configured fast payment means when it fits the kind, else the first active means of that kind
    private String getFastMedioPago(FastCobroKindEnum kind) {
        // Only CreditCard looks for card means ("T"). Every other kind, including
        // PaymentMethodForced called without a means, looks for cash means ("C").
        String tipo = (kind == FastCobroKindEnum.CreditCard) ? "T" : "C";
        String configured = fpConfigData.getFastPaymentMedia();
        // The configured means is used only when its type matches the kind. Otherwise the list is
        // searched.
        if (pBasics.isNotNullAndEmpty(configured) && pBasics.isEquals(tipo, cTicket.GetTipoMedioPagoByCodigo(configured)))
            return configured;
        for (cPersistMedios.cMedioPago medio : cPersistMedios.getMediosPago()) {
            if (pBasics.isEquals(tipo, medio.tipo))
                return medio.codigo;
        }
        // No matching means: FinalizarFast shows a message and reports false.
        return null;
    }

    /**
     * Starts finalizing a payment: with a fiscal printer in use (behind the fiscal module's licence,
     * as the engines are) its status is asked first; otherwise the status listener goes on at once.
     */
    public void doFinalize(sdTicketPayment payment) {
        // The same status listener is used with or without a fiscal printer, so both paths
        // continue in the same way.
        cFastPayment$FiscalizeStatusListener listener = new cFastPayment$FiscalizeStatusListener(this, payment);
        if (isFiscalPrinterInUse(cCommon.getFiscalEngineInternal()))
            cPrintParser.IsFiscalDeviceOnline(listener);
        else
            listener.onStatus(Transmission.Status.OK);
    }

    public boolean isPaymentGatewayEnabled() {
        return mEXPY != null && fpConfigData.CORE_GetPaymentGateway();
    }

    // Cash goes through the gateway only with a terminal that hands out cash
    public boolean isCashPaymentGatewayEnabled() {
        return isPaymentGatewayEnabled() && mEXPY.allowCashBack();
    }

    /** Charges an amount on the payment terminal; PaymentResultHandler gets its answer. */
    public void payUsingPaymentGateway(double amount, sdTicketPayment payment) {
        // Kept for PaymentResultHandler and cleared again once the terminal has charged.
        this.pendingAmount = amount;
        this.pendingPayment = payment;
        mEXPY.setExtraData(TICKET, payment.getMedioPago(), cMainObject.INSTANCE.getUSUARIO(), cMainObject.INSTANCE.getUSUARIO_NOMBRE());
        mEXPY.setExternalDeviceResultLauncher(externalDeviceResultLauncher);
        mEXPY.setOnExporterPaymentCallBack(new PaymentResultHandler(this));
        mEXPY.startPaymentProcedure(context);
        // The tip is sent only when it is non-zero, otherwise null. The ticket number is used as
        // the reference on the terminal.
        boolean started = mEXPY.doAutoPayment(context, amount, tipAmount != 0 ? tipAmount : null, -1, false, String.valueOf(TICKET.GetCabecera().getNumticket()), payment);
        // The terminal did not start: the payment gets the same "D" state that voided payments
        // get, and the fast payment ends with false.
        if (!started) {
            payment.setEstado("D");
            CobroRapidoListener(false);
        }
    }

    /**
     * Goes on after the terminal charged the payment; without a voucher to print the payment data
     * is not passed on, so only the ticket is printed.
     */
    public void payUsingPaymentGateway(Double amount, sdTicketPayment payment, cTicket.PaymentStructCommon common, boolean printVoucher) {
        this.pendingAmount = 0.0;
        this.pendingPayment = null;
        if (payment != null && amount != null)
            payment.setTotalRecibido(Math.max(amount, payment.getImporte()));
        doFinalizeCashlessPayment(payment, printVoucher ? common : null);
    }

    /**
     * Finalizes a payment that needs no terminal: room charges ask for the room, cashless payments
     * are confirmed against the account, the others (and the payment screen's Finalizar, which
     * names no payment) go on to the fiscal step.
     */
    public void doFinalizeCashlessPayment(sdTicketPayment payment, cTicket.PaymentStructCommon common) {
        // A null payment has no type and goes straight to the fiscal step.
        String tipo = payment == null ? null : cPersistMedios.getTipo(payment.getMedioPago());
        // Room charges ("H") ask for the room only when the hotel interface is enabled. Otherwise
        // they go on like any other payment.
        if (pBasics.isEquals("H", tipo) && fpConfigData.INTERFACES_IsGHotelEnabled()) {
            askGuestRoom(payment);
        } else if (pBasics.isEquals("L", tipo)) {
            pQuestion question = new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                    String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("CONFIRMAR_PAGO_CASHLESS"), psCommon.INSTANCE.getNFormat().format(payment.getImporteDivisa())),
                    context);
            question.setOnDialogResult(new PayConfirmListener(this, payment, payment, common));
            question.RunNoModal();
        } else
            doFinalizePostPaymentGateway(payment, common);
    }

    /** A room charge: the room card asks for the room, which the hotel is asked about before the charge. */
    public cPaymentGuestRoom askGuestRoom(sdTicketPayment payment) {
        cPaymentGuestRoom room = new cPaymentGuestRoom(context, context);
        room.ammount = payment.getImporte();
        room.TPA = payment;
        room.setCardCaption(cComponentsCommon.INSTANCE.getMasterLanguageString("GHOTEL_REALIZAR_CARGO"));
        room.setCardKind(pEnum.CardKind.Unbound);
        room.setOnSetValueButtonClickHandler(new cFastPayment$GuestRoomValueHandler(this, room, payment));
        room.createLayout("main");
        return room;
    }

    public void doFinalizePrePaymentContinue(sdTicketPayment payment) {
        doFinalizePostPaymentGateway(payment, null);
    }

    public void doFinalizePostPaymentGateway(sdTicketPayment payment, cTicket.PaymentStructCommon common) {
        continueFinalizePreFiscal(payment, true, TICKET.GetPagosTicket().indexOf(payment), common, TICKET);
    }

    /**
     * Stamps the ticket as paid, takes its fiscal number and fiscalizes it: on the fiscal printer,
     * with the signature engine, or straight on when there is neither.
     */
    public void continueFinalizePreFiscal(sdTicketPayment payment, Boolean confirmed, Integer index, cTicket.PaymentStructCommon common, sdTicket ticket) {
        // The header is stamped as paid before the fiscal number is requested, and reset if no
        // number comes back.
        ticket.GetCabecera().setEstado("A");
        ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
        ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
        ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

        // A ticket that already holds a fiscal number keeps it and no new one is taken.
        // finalizeNoFiscalTicket sets the number to null, so the next attempt asks for a fresh
        // one.
        if (ticket.GetCabecera().getNumfiscal() != null && ticket.GetCabecera().getNumfiscal() != 0) {   // a new header holds 0: no number yet
            fiscalize(payment, confirmed, index, common, ticket);
            return;
        }
        cDBTicket.cCommGetNextFiscal nextFiscal = new cDBTicket.cCommGetNextFiscal();
        cDBTicket.cCommGetNextFiscalData data = new cDBTicket.cCommGetNextFiscalData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.SERIE = ticket.GetCabecera().getSerieFiscal();
        data.CAJA = fpConfigData.getConfig("CAJA", "CAJA");
        // Negative totals ask for a number as an amendment. Fiscalization treats them as refunds,
        // while a total of 0 counts as a sale.
        data.ISAMEND = ticket.GetCabecera().getImporte() < 0;
        // The number is fetched asynchronously. When none comes back, every field stamped above is
        // reset, so the ticket is left as an unpaid proforma ("P") and the fast payment ends with
        // false.
        nextFiscal.setOnNextFiscalListener((done, numFiscal) -> {
            if (numFiscal == null) {
                ticket.GetCabecera().setEstado("P");
                ticket.GetCabecera().setCajaFiscal("");
                ticket.GetCabecera().setFechaCobro("");
                ticket.GetCabecera().setUsuarioCobro("");
                ticket.GetCabecera().setUsuarioCobro_Nombre("");
                CobroRapidoListener(false);
                return;
            }
            ticket.GetCabecera().setNumfiscal(numFiscal);
            fiscalize(payment, confirmed, index, common, ticket);
        });
        nextFiscal.execute(data);
    }

    /** The terminal's printer is a fiscal printer and a fiscal engine is in use (behind the fiscal module's licence). */
    private static boolean isFiscalPrinterInUse(cCore.FISCAL_ENGINES engine) {
        // The printer device is loaded only when an engine other than None is set.
        return engine != cCore.FISCAL_ENGINES.None && cPrintParser.IsImpresoraFiscal(dDevices.loadDevicePrinterOrTicketPrinter());
    }

    private void fiscalize(sdTicketPayment payment, Boolean confirmed, Integer index, cTicket.PaymentStructCommon common, sdTicket ticket) {
        cCore.FISCAL_ENGINES engine = cCommon.getFiscalEngineInternal();
        if (isFiscalPrinterInUse(engine)) {
            cPrintParser.FiscalKindEnum kind = ticket.GetCabecera().getImporte() >= 0 ? cPrintParser.FiscalKindEnum.ProformaSale : cPrintParser.FiscalKindEnum.ProformaRefund;
            try {
                // The fiscal printer prints the ticket itself
                alreadyPrinted = true;
                cPrintParser.FiscalizeTicket(ticket, kind, new FiscalizeCompletionListener(this, ticket, payment, confirmed, index, common));
            } catch (IOException e) {
                e.printStackTrace();
                // The IOException is reported through the same completion listener as an ERROR
                // status, so the failure is handled in one place.
                alreadyPrinted = false;
                new FiscalizeCompletionListener(this, ticket, payment, confirmed, index, common).onFinished(Transmission.Status.ERROR);
            }
            return;
        }
        // A null engine or an engine without a signature implementation skips fiscalization and
        // goes on to save the ticket.
        if (engine != null && engine != cCore.FISCAL_ENGINES.None) {
            cSignatureSkeleton signature = cSignatureSkeleton.instantiateSignature(engine);
            if (signature != null) {
                signature.fiscalizeTicket(ticket, true, new FiscalizeCallback(this, ticket, payment, confirmed, index, common));
                return;
            }
        }
        continueFinalizePostFiscal(payment, confirmed, index, common, ticket);
    }

    /** Saves the paid ticket; TicketCompletedHandler prints it and ends the payment. */
    public void continueFinalizePostFiscal(sdTicketPayment payment, Boolean confirmed, Integer index, cTicket.PaymentStructCommon common, sdTicket ticket) {
        cDBTicket.cCommSaveTicket saveCommand = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
        saveData.TICKET = ticket;
        saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        // Printing is left to TicketCompletedHandler. The save also unlocks the ticket.
        saveData.PRINT = false;
        saveData.UNLOCK = true;
        saveCommand.SetOncCommCompleted(new TicketCompletedHandler(this, ticket, common, payment, index));
        saveCommand.execute(saveData);
    }

    /** Saves the ticket again after a failed fiscal save, as a proforma without fiscal data. */
    public void finalizeNoFiscalTicket(sdTicket ticket) {
        // The paid stamp is undone and the fiscal number dropped, so a new number is requested
        // when the ticket is paid again.
        ticket.GetCabecera().setEstado("P");
        ticket.GetCabecera().setCajaFiscal("");
        ticket.GetCabecera().setNumfiscal(null);
        cDBTicket.cCommSaveTicket saveCommand = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
        saveData.TICKET = ticket;
        saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        saveData.PRINT = false;
        saveData.UNLOCK = true;
        saveCommand.SetOncCommCompleted(new TicketSaveCompletionHandler(this, ticket, TICKET));
        saveCommand.execute(saveData);
    }

    /** Sends a room charge to the hotel when the ticket carries a room, then ends the payment. */
    public void finishCobroAndSendHotel(cTicket.PaymentStructCommon common, sdTicket ticket) {
        PaymentFinishedHandler finished = new PaymentFinishedHandler(this, ticket, common);
        sdTicketInfoExtra room = ticket.GetInfoExtraTicket("HOTEL_HAB");
        // A room charge is sent only when the ticket carries a non-empty room and the hotel
        // interface is enabled. Otherwise the payment finishes as successful.
        if (room != null && pBasics.isNotNullAndEmpty(room.getValor()) && fpConfigData.INTERFACES_IsGHotelEnabled())
            doSendHotel(ticket, finished);
        else
            finished.finished(true);
    }

    public void doSendHotel(sdTicket ticket, com.selvorix.pos.HotelCallback callback) {
        sdTicketInfoExtra room = ticket.GetInfoExtraTicket("HOTEL_HAB");
        synchronized (lock) {
            // The busy dialog is shown once, under the same lock that CobroRapidoListener uses to
            // close it. The payment's end therefore always closes it.
            if (busyDialog == null)
                busyDialog = inoutBusy.show(context, true);
        }
        cGHotelComm.ProcessReceipt(room != null ? room.getValor() : "", ticket, new cFastPayment$HotelReceiptCallback(this, ticket, callback));
    }

    /** Opens the cash drawer when the ticket was paid, at least in part, in cash. */
    public void DRA_OpenDrawer(sdTicket ticket) {
        if (DeviceDRA == null) return;
        for (sdTicketPayment pay : ticket.GetPagosTicket()) {
            // Only active payments count, and the drawer opens once even with several cash
            // payments.
            if (pBasics.isEquals("A", pay.getEstado()) && cPersistMedios.isCash(pay.getMedioPago())) {
                DeviceDRA.Command_OpenDrawer();
                return;
            }
        }
    }

    public boolean ticketMustPrint() {
        // Any one of the region flag, the forced printing, or the terminal's IMPRACTIVA set to "S"
        // is enough.
        return fpRegionData.getConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced()
                || pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA"));
    }

    /** The customer's address for the ticket email; null when there is no customer and no forcing. */
    public String ticketMustEmail(boolean force) {
        if (TicketCustomerChecks.hasCustomer(TICKET)) {
            String email = cTicket.GetEmailClienteByCodigo(TICKET.GetCabecera().getCliente());
            if (pBasics.isNotNullAndEmpty(email))
                return email;
        }
        // Forcing returns an empty address rather than null, so callers can tell "send anyway"
        // from "do not send".
        return force ? "" : null;
    }

    // True when the fiscal printer already printed the ticket while fiscalizing it
    public boolean isAlreadyPrinted() {
        return alreadyPrinted;
    }

    public boolean isTipsEntered(cTicket.PaymentStructCommon common) {
        if (mEXPY == null || common == null) return false;
        String gratuity = mEXPY.getGratuity(common);
        if (!pBasics.isNotNullAndEmpty(gratuity)) return false;
        try {
            // "0" and "0.00" count as no tip. Text that Double.valueOf cannot parse, such as
            // "1,50", also counts as no tip.
            return Double.valueOf(gratuity) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // Tips can be added on the terminal when it allows them and the ticket is paid by card
    public boolean isTipsEnabled(sdTicket ticket) {
        if (mEXPY == null || ticket == null || !mEXPY.isAutoTipsEnabled()) return false;
        for (sdTicketPayment pay : ticket.GetPagosTicket()) {
            if (pBasics.isEquals("A", pay.getEstado()) && cPersistMedios.isCreditCard(pay.getMedioPago()))
                return true;
        }
        return false;
    }

    /**
     * Asks which card payment the cashback goes with; with only one it is confirmed straight
     * away.
     */
    public void handleCashBackSelection(Double amount, sdTicketPayment payment, sdTicketPayment cashbackPayment) {
        ArrayList<sdTicketPayment> payments = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        for (sdTicketPayment pay : TICKET.GetPagosTicket()) {
            if (pBasics.isEquals("A", pay.getEstado()) && cPersistMedios.isCreditCard(pay.getMedioPago())) {
                payments.add(pay);
                labels.add(cPersistMedios.getNombre(pay.getMedioPago()) + " " + psCommon.INSTANCE.getNFormat().format(pay.getImporte()));
            }
        }
        // With zero or one card payment there is nothing to choose, so only a confirmation is
        // asked. With none, the charged payment itself stands in.
        if (payments.size() <= 1) {
            if (payments.isEmpty()) payments.add(payment);
            pQuestion question = new pQuestion(cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                    String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("CASHBACK_CONFIRM"), psCommon.INSTANCE.getNFormat().format(amount)),
                    context);
            question.setOnDialogResult(new ConfirmPaymentDialogListener(this, amount, payment, cashbackPayment, payments));
            question.RunNoModal();
            return;
        }
        // The first card payment is preselected. The dialog cannot be dismissed, so only OK or
        // Cancel goes on.
        new AlertDialog.Builder(context)
                .setTitle(cComponentsCommon.INSTANCE.getMasterLanguageString("CASHBACK_SELECT_PAYMENT"))
                .setSingleChoiceItems(labels.toArray(new String[0]), 0, null)
                .setPositiveButton(android.R.string.ok, new CashbackDialogClickListener(this, labels, payments, amount, payment, cashbackPayment))
                .setNegativeButton(android.R.string.cancel, new CashbackCancelClickListener(this, amount, payment, cashbackPayment))
                .setCancelable(false)
                .show();
    }

    /** Charges the payment with the cashback on the terminal, against the chosen card payment. */
    public void payByDevice(Double amount, sdTicketPayment payment, sdTicketPayment cashbackPayment, sdTicketPayment selectedPayment) {
        // The cashback takes the means of the chosen card payment before it is handed to the
        // terminal.
        if (cashbackPayment != null && selectedPayment != null)
            cashbackPayment.setMedioPago(selectedPayment.getMedioPago());
        mEXPY.setCashBackAmount(cashbackPayment);
        payUsingPaymentGateway(amount, payment);
    }

    /** Voids one terminal payment and reports the result as the end of the fast payment. */
    public void voidPayment(String paymentId, sdTicketPayment item) {
        // The void result becomes the result of the fast payment.
        voidOnTerminal(paymentId, item, voided -> CobroRapidoListener(voided));
    }

    /**
     * Voids the given payment, or all the ticket's terminal payments (when all is set, or no payment
     * is given: the payment screen's removal of every payment), and reports to callback.
     */
    public void voidPaymentWithCallback(boolean all, sdTicketPayment item, com.selvorix.pos.PaymentCallback callback) {
        ArrayList<sdTicketPayment> toVoid = new ArrayList<>();
        // Only active payments that carry a terminal payment id are voided.
        if (all || item == null) {
            for (sdTicketPayment pay : TICKET.GetPagosTicket()) {
                if (pBasics.isEquals("A", pay.getEstado()) && pBasics.isNotNullAndEmpty(pay.getPAYMENT_ID()))
                    toVoid.add(pay);
            }
        } else
            toVoid.add(item);
        voidNext(toVoid, 0, callback);
    }

    /**
     * Payments are voided one at a time, in order. The chain stops at the first failure, and the
     * payments voided before it stay voided. An empty list reports true at once.
     */
    private void voidNext(ArrayList<sdTicketPayment> toVoid, int position, com.selvorix.pos.PaymentCallback callback) {
        if (position >= toVoid.size()) {
            if (callback != null) callback.completed(true);
            return;
        }
        sdTicketPayment pay = toVoid.get(position);
        voidOnTerminal(pay.getPAYMENT_ID(), pay, voided -> {
            if (voided)
                voidNext(toVoid, position + 1, callback);
            else if (callback != null)
                callback.completed(false);
        });
    }

    private interface IVoided {
        void voided(boolean voided);
    }

    private void voidOnTerminal(String paymentId, sdTicketPayment item, IVoided done) {
        if (mEXPY == null || item == null) {
            done.voided(false);
            return;
        }
        // This replaces any result callback set earlier on mEXPY, including the
        // PaymentResultHandler set for charging, so only one terminal operation can be in
        // progress.
        mEXPY.setOnExporterPaymentCallBack((skeleton, result, message, code, struct, itemPayment) -> {
            // PartialSuccess also counts as voided and marks the payment "D".
            boolean ok = result == cExporterPaymentSkeleton.PaymentResult.Success || result == cExporterPaymentSkeleton.PaymentResult.PartialSuccess;
            if (ok) item.setEstado("D");
            done.voided(ok);
        });
        mEXPY.startPaymentProcedure(context);
        // The void could not be started on the terminal, so it reports false.
        if (!mEXPY.doVoid(context, item.getImporte(), -1, paymentId, cTicket.GetPaymentInfoFromPago(item), item))
            done.voided(false);
    }

    /** Emails the terminal voucher of the payment. */
    public void sendPaymentVoucherEmail(sdTicket ticket, cTicket.PaymentStructCommon common, String email, ICompleted completed) {
        String to = email;
        // An explicit address wins. Otherwise the customer's address is used, and without a
        // customer the address stays as given.
        if (!pBasics.isNotNullAndEmpty(to) && TicketCustomerChecks.hasCustomer(ticket))
            to = cTicket.GetEmailClienteByCodigo(ticket.GetCabecera().getCliente());
        StringBuilder body = new StringBuilder();
        body.append(cTicket.getzTicket().ComponeCodigoFactura(ticket)).append("\n");
        // Only the fields the terminal returned are written. The date and time share one line.
        if (common.transactionAmount != null) body.append(common.transactionAmount).append("\n");
        if (common.transactionStringDate != null) body.append(common.transactionStringDate).append(" ");
        if (common.transactionStringTime != null) body.append(common.transactionStringTime);
        body.append("\n");
        if (common.carholderNumber != null) body.append(common.carholderNumber).append("\n");
        if (common.authCode != null) body.append(common.authCode).append("\n");
        if (common.referenceNumber != null) body.append(common.referenceNumber).append("\n");
        if (common.terminalID != null) body.append(common.terminalID).append("\n");
        sendMail(to, cComponentsCommon.INSTANCE.getMasterLanguageString("EMAIL_VOUCHER_ASUNTO"), body.toString(), completed);
    }

    /**
     * Emails the ticket; for a cashless ticket the account balances are fetched first and added
     * to the message.
     */
    public static void sendTicketEmail(sdTicket ticket, String email, boolean finalFlag, ICompleted completed) {
        String identityCardId = cPersistCashLess.getTicketCashlessIdentityCardId(ticket);
        if (pBasics.isNotNullAndEmpty(identityCardId))
            cPersistCashLess.getIdentityCardAndAccount(identityCardId, new cFastPayment$TicketEmailAccountCallback(ticket, email, finalFlag, completed));
        else
            sendTicketEmailFinal(ticket, email, finalFlag, 0.0, 0.0, completed);
    }

    public static void sendTicketEmailFinal(sdTicket ticket, String email, boolean finalFlag, Double initialBalance, Double finalBalance, ICompleted completed) {
        StringBuilder body = new StringBuilder();
        // The invoice code is used only for the final email. Otherwise the ticket number is used.
        body.append(finalFlag ? cTicket.getzTicket().ComponeCodigoFactura(ticket) : String.valueOf(ticket.GetCabecera().getNumticket())).append("\n");
        body.append(pBasics.getFieldFromDate(new Date())).append("\n");
        body.append(psCommon.INSTANCE.getNFormat().format(ticket.GetCabecera().getImporte())).append("\n");
        for (sdTicketPayment pay : ticket.GetPagosTicket()) {
            if (pBasics.isEquals("A", pay.getEstado()))
                body.append(cPersistMedios.getNombre(pay.getMedioPago())).append(" ").append(psCommon.INSTANCE.getNFormat().format(pay.getImporte())).append("\n");
        }
        // The balance line appears when the ticket has cashless balance data or either balance is
        // non-zero. For example, 50.00 -> 32.50.
        if (cPersistCashLess.hasTicketCashlessBalanceInformation(ticket) || initialBalance != 0 || finalBalance != 0) {
            body.append(psCommon.INSTANCE.getNFormat().format(initialBalance)).append(" -> ").append(psCommon.INSTANCE.getNFormat().format(finalBalance)).append("\n");
        }
        sendMail(email, cComponentsCommon.INSTANCE.getMasterLanguageString("EMAIL_TICKET_ASUNTO"), body.toString(), completed);
    }

    // Sends through the current screen; without one nothing can be sent
    private static void sendMail(String to, String subject, String body, ICompleted completed) {
        Context current = psCommon.INSTANCE.getContext();
        // Success is reported as soon as the email is handed to the current screen. With no
        // screen, false is reported with the same address.
        if (current instanceof cGenericActivity) {
            ((cGenericActivity) current).SendEmailFileAttach(to, subject, body, (cGenericActivity.OnSendEmailSafeHandler) null);
            if (completed != null) completed.completed(true, to);
        } else if (completed != null)
            completed.completed(false, to);
    }
}
