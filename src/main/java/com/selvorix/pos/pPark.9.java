package com.selvorix.pos;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.helpers.cEndSaleBox;

import totals.TicketTotals;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class pPark extends cGenericActivity {
    public Context context;
    public boolean processing = false;

    public cTicketView previewTicketView;
    public Object externalDeviceResultLauncher;
    public com.selvorix.base.components.forms.inoutBusy busyDialog = null;

    public fpAction.IActionListener actionListener6 = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction a, String SubAction, String infoExtra) {
            doPopupAction(a);
        }

        @Override
        public void enabledChanged(fpAction a) {}
    };

    // Allows only one fast payment to run at a time
    public final Semaphore operationSemaphore = new Semaphore(1, true);

    public cExporterPaymentSkeleton paymentExporter = null;

    public void showFastPaymentContinue(sdTicket ticket) {
        pPayment.isReadyToFinalize(this, ticket,new FastPaymentListener(this, ticket));
    }
    public void showFastPaymentContinueStep2(sdTicket ticket) {
        cFastPayment fps;

        switch (this.getFastPaymentKind()) {


            case CreditCard:

                // tryAcquire never blocks: if another fast payment holds the permit, this request
                // is dropped silently. The permit is given back only in the result listener below,
                // so a flow that never reports a result leaves every later fast payment refused.
                if (!operationSemaphore.tryAcquire()) {
                    return;
                }

                psCommon.INSTANCE.isExtendedLog();

                // An empty or missing IMPRACTIVA setting counts as "S". When printing is forced,
                // "S" is written back whatever the stored value was, so the flow below always sees
                // a printing flag.
                String l = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(l))
                    l = "S";

                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : l);

                // An already-paid external order keeps the states of its existing payments.
                // Otherwise every payment line is set to "D" before the fast payment finalizes the
                // ticket.
                if (!this.isTicketExternalOrderPaid(ticket)) {
                    for (sdTicketPayment cDet : ticket.GetPagosTicket()) {
                        cDet.setEstado("D");
                    }
                }

                // The tip is taken before finalizing, because LAST_VALUE_COBRADO below is first
                // built from the header amount plus this tip.
                double tip = calculateTip(ticket);

                // With no payment gateway configured, paymentExporter is cleared, so a stale
                // exporter from an earlier payment is never passed to cFastPayment.
                com.selvorix.base.components.devices.fpBaseDevice paymediaGateway = dDevices.loadDevicePaymentGateway();
                if (paymediaGateway!=null) {
                    paymentExporter = cExporterPaymentSkeleton.instantiatePayment(paymediaGateway.getDeviceModel().getDeviceCode(), paymediaGateway.getPort());
                    if (paymentExporter!=null) {
                        // The exporter procedure is started before mCallerActivity is assigned, so
                        // startPaymentProcedure cannot rely on mCallerActivity already being set.
                        paymentExporter.startPaymentProcedure(this);
                        paymentExporter.mCallerActivity = this;
                    }
                } else {
                    paymentExporter = null;
                }

                final fpDeviceDrawer deviceCashDrawer = dDevices.loadDeviceDrawer();
                final fpDeviceCustomerDisplay deviceCustomerDisplay = dDevices.loadDeviceCustomerDisplay();

                fps = new cFastPayment(this, this.externalDeviceResultLauncher);
                fps.mEXPY = this.paymentExporter;
                fps.CTICKETPREVIEW = null;
                fps.DeviceDRA = deviceCashDrawer;
                fps.DeviceVFD = deviceCustomerDisplay;
                fps.RECOBRO = Boolean.FALSE;
                // The ticket is published as the global ticket being charged before the fast
                // payment runs, so other code reading TICKET_COBRO sees this one.
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                fps.TICKET = ticket;

                fps.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {
                    @Override
                    public void onResult(Object Sender, boolean Reloaded) {
                        if (deviceCashDrawer!=null) deviceCashDrawer.ClosePort();
                        if (deviceCustomerDisplay != null) deviceCustomerDisplay.ClosePort();
                        paymentExporter = null;
                        if (Reloaded) {

                            // The final amount is recomputed from the ticket totals plus the
                            // stored tip. This replaces the provisional text set before
                            // FinalizarFast.
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTicketAmount(ticket)+getTipAmount(pPark.this,ticket));

                            // The ticket was already dereferenced in the line above, so a null
                            // ticket fails there before this check is reached.
                            if (ticket != null) {
                                String cajaCobro = ticket.GetCabecera().getCaja();
                                int numero_ticket_cobro = TicketNumbers.getTicketNumber(ticket);
                                String numero_Invoice_cobro = cTicket.ObtenerInvoice(ticket);
                                double ImporteTot = cTicket.CalcularTotal(ticket);
                                double ImporteCambio = cTicket.CalcularCambio(ticket);
                                double ImportePropina = cTicket.GetPropina(ticket.GetCabecera());

                                showLastTendered(cajaCobro, numero_ticket_cobro, ImporteTot, ImportePropina, ImporteCambio, true, cCommon.LAST_VALUE_COBRADO, numero_Invoice_cobro, new pSales.iLastTenderedCallback() {
                                    @Override
                                    public void processed() {
                                    }
                                });
                            }

                        }

                        // The permit is released last, after the summary is shown. A new fast
                        // payment cannot start while this result is still being handled.
                        operationSemaphore.release();
                    }
                });

                // This is the provisional "last charged" text, set before finalizing from the
                // header amount and the tip computed above. For example, an amount of 10.00 with a
                // tip of 1.50 is formatted as 11.50.
                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue()+tip);
                // An externally paid order skips card capture and is finalized as
                // AlreadyCompleted. The amount argument is 0.0 in both calls.
                if (this.isTicketExternalOrderPaid(ticket)) {
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.AlreadyCompleted);
                } else {
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.CreditCard);
                }

                break;

            case Cash:

                // Same non-blocking guard as the card branch. The permit is released at the end of
                // this branch's result listener, after the busy dialog is torn down.
                if (!operationSemaphore.tryAcquire()) {
                    return;
                }

                l = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(l))
                    l = "S";

                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : l);

                if (!this.isTicketExternalOrderPaid(ticket)) {
                    for (sdTicketPayment cDet : ticket.GetPagosTicket()) {
                        cDet.setEstado("D");
                    }
                }

                tip = calculateTip(ticket);

                // The cash branch sets no mEXPY, so no payment gateway takes part in a cash fast
                // payment.
                final fpDeviceDrawer drawer = dDevices.loadDeviceDrawer();
                final fpDeviceCustomerDisplay customerDisplay = dDevices.loadDeviceCustomerDisplay();

                fps = new cFastPayment(this, this.externalDeviceResultLauncher);
                fps.CTICKETPREVIEW = null;
                fps.DeviceDRA = drawer;
                fps.DeviceVFD = customerDisplay;
                fps.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(ticket);
                fps.TICKET = ticket;

                fps.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {
                    @Override
                    public void onResult(Object Sender, boolean Reloaded) {
                        if (drawer!=null) drawer.ClosePort();
                        if (customerDisplay != null) customerDisplay.ClosePort();
                        if (Reloaded) {


                            StringBuilder builder = new StringBuilder("Terminal=");
                            TicketCashBoxUtils.appendCashBox(ticket, builder, "; Receipt=");
                            // The receipt log reads "Terminal=<cash box>; Receipt=<number>", with
                            // the number appended after the cash-box text.
                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"Ticket cobrado", builder.append(ticket.GetCabecera().getNumticket()).toString());
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.getTicketAmount(ticket)+getTipAmount(pPark.this,ticket));

                            if (ticket != null) {
                                String cajaCobro = ticket.GetCabecera().getCaja();
                                int numero_ticket_cobro = TicketNumbers.getTicketNumber(ticket);
                                String numero_Invoice_cobro = cTicket.ObtenerInvoice(ticket);
                                double importe_ticket_cobro = cTicket.CalcularTotal(ticket);
                                double importe_ticket_return = cTicket.CalcularCambio(ticket);
                                double importe_ticket_propina = cTicket.GetPropina(ticket.GetCabecera());

                                showLastTendered(cajaCobro, numero_ticket_cobro, importe_ticket_cobro, importe_ticket_propina, importe_ticket_return, true, cCommon.LAST_VALUE_COBRADO, numero_Invoice_cobro, new pSales.iLastTenderedCallback() {
                                    @Override
                                    public void processed() {
                                    }
                                });
                            }


                        }
                        // The busy dialog is removed under the activity lock, so it is not
                        // destroyed while another path creates or clears it. Any failure here is
                        // swallowed so that the permit release below still runs.
                        try {
                            synchronized (getLock()) {
                                inoutBusy.destroy(busyDialog);
                                busyDialog = null;
                            }
                        } catch (Exception e) {}
                        operationSemaphore.release();
                    }
                });

                cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(ticket.GetCabecera().getImporte().doubleValue()+tip);

                if (this.isTicketExternalOrderPaid(ticket))
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.AlreadyCompleted);
                else {
                    fps.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.Cash);
                }

                break;

        }

    }
    /**
     * Shows the end-of-sale box or only a toast. SHOWLASTRECEIPTPAYMENT "A" always shows the box,
     * "C" shows it only when the ticket was not printed, and any other value shows a toast. The
     * callback fires only on OK in the box, or straight after the toast.
     */
    public void showLastTendered(final String mTicketCaja, final int mTicketNumber, final double mInvoiceAmount, final double mInvoicePropina, final double mInvoiceReturn, final boolean printed, final String ultima_propina_str, final String mInvoiceNumber, final pSales.iLastTenderedCallback lastTenderedCallback) {
        String s = fpConfigData.getConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
        boolean mAvisoCobro = pBasics.isEquals("A", s);
        // Since both branches pass printed=true, the "C" setting never opens the box from these
        // callers.
        if (pBasics.isEquals("C", s) && !printed)
            mAvisoCobro = true;

        if (mAvisoCobro) {
            cEndSaleBox vacpo = new cEndSaleBox(context);
            vacpo.mTicketCaja = mTicketCaja;
            vacpo.mTicketNumber = mTicketNumber;
            vacpo.mInvoiceAmount = mInvoiceAmount;
            vacpo.mInvoicePropina = mInvoicePropina;
            vacpo.mInvoiceReturn = mInvoiceReturn;
            vacpo.mInvoiceNumber = mInvoiceNumber;
            vacpo.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                @Override
                public void onResult(Object Sender, cEndSaleBox.DialogResultEnum Result) {
                    // Only OK reaches lastTenderedCallback. The drawer, reprint, German print,
                    // email and gift choices run their action without calling it.
                    switch (Result) {
                        case OK:
                            if (lastTenderedCallback != null) lastTenderedCallback.processed();
                            break;
                        case CashDrawer:
                            openCashDrawer();
                            break;
                        case Reprint:
                            checkAndReprintTicket();
                            break;
                        case GermanPrint:
                            printGermanTicket();
                            break;
                        case SendEmail:
                            sendLastTicketEmail();
                            break;
                        case Gift:
                            printGiftTicket();
                            break;
                        default:
                            break;
                    }
                }
            });
            // The box is non-modal, so this method returns before the user picks an option.
            vacpo.RunNoModal(this.findActionBar(this));
        } else {
            inoutToast.ShowSaleLongToast(ultima_propina_str);
            if (lastTenderedCallback != null) {
                lastTenderedCallback.processed();
            }
        }
    }


    /**
     * Caja and Numero are not used here. The ticket shown is the one resolveTicketForMove hands to
     * onAccepted.
     */
    public void showPopup(final boolean openingForWrite,final String Caja,final Integer Numero, final TicketPending tp) {

        resolveTicketForMove(openingForWrite,tp, new CancellationCallback() {
            @Override
            public void onAccepted(String zCaja, int zNumero, TicketPending tp) {

                LayoutInflater li = (LayoutInflater) pPark.getContext(pPark.this).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View _v = (View) li.inflate(R.layout.vistaticketpreview, null);

                // On screens of 8 inches or more, 30dp of side padding is added. This assumes the
                // inflated root is a LinearLayout.
                if (pBasics.isPlus8Inch()) {
                    int pad = pBasics.DPtoPixels(30);
                    LinearLayout l = (LinearLayout) _v;
                    l.setPadding(pad, 0, pad, 0);
                }

                LinearLayout bloqueplu = _v.findViewById(R.id.container);

                previewTicketView = new cTicketView(_v.getContext());
                // The preview is read-only and has no kitchen handling, so opening it cannot
                // change the ticket.
                previewTicketView.ReadOnly = true;
                previewTicketView.AllowKitchenManagement = false;
                previewTicketView.CreateVisualComponent(bloqueplu);
                previewTicketView.ShowTicket(zCaja, zNumero);

                // Only the close button is shown, because the other two buttons are given
                // "*HIDE*". Closing destroys the preview view and clears the field so it does not
                // outlive the dialog.
                new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psCommon.INSTANCE.getMasterLanguageString("Cerrar"), "*HIDE*", "*HIDE*", new ContentBox.OnDialogResult() {
                    @Override
                    public boolean onResult(View v, ContentBox.DialogResult result) {

                        if (pPark.getPreviewTicketView(pPark.this)!=null) {
                            previewTicketView.Destroy();
                        }
                        previewTicketView = null;

                        return true;
                    }

                }).setColor(psCommon.currentPragma.getContentBoxColor()).setCleanHeader(true).setInnerView(_v).setRemoveBodyPadding(true).setSize(ContentBox.ContentBoxSize.MaximizeHeight).RunNoModal();

            }

            @Override
            public void onUnlock(String zCaja, int zNumero, TicketPending tp) {
                unlockTicketFinal(zCaja,zNumero,tp);
            }
        });


    }

    public final void showJoinBlockedAlert() {

        pMessage.ShowMessage(this.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_JOINED"),pEnum.MessageKind.Alert);

    }
    /**
     * The rescue-locked-ticket permission is checked here and checked again in unlockTicketFinal,
     * because onUnlock in showPopup reaches unlockTicketFinal directly.
     */
    public void unlockTicket(final boolean openingForWrite,final String Caja,final Integer Numero, final TicketPending tp) {
        boolean isAllowed = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO);
        if (isAllowed) {
            this.resolveTicketForMove(openingForWrite,tp, new CancellationCallback() {
                @Override
                public void onAccepted(String zCaja, int zNumero, TicketPending tp) {
                    unlockTicketFinal(zCaja,zNumero,tp);
                }

                @Override
                public void onUnlock(String zCaja, int zNumero, TicketPending tp) {
                    unlockTicketFinal(zCaja,zNumero,tp);
                }
            });
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }

    public void unlockTicketFinal(final String Caja,final Integer Numero, final TicketPending tp) {
        boolean isAllowed = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_RESCATEBLOQUEADO);
        if (isAllowed) {
            // The prompt names the terminal that owns the lock, taken from tp.getOwner(), so tp
            // must not be null here.
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.deseadesbloquearticket)+
                            "\n"+cCommon.getLanguageString("Está en uso en el terminal")+ " " + tp.getOwner() + ".",
                    cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new TicketUnlockDialogListener(this, tp, Caja, Numero));
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }

    }

    public final void showJoinBlockedNotice() {
        pMessage.ShowMessage(this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_JOINED"), pEnum.MessageKind.Alert);
    }
    public final void showJoinBlockedInfo() {
        pMessage.ShowMessage(this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_JOINED"), pEnum.MessageKind.Alert);
    }

    public interface IJoinTickets {
        void completed(boolean success);
    }

    public interface IJoinTableTicketsSaveReceipt {
        void completed(boolean success);
    }

    public interface IJoinTableTicketsDeleteReceipts {
        void completed(boolean success);
    }

    public interface IJoinTableTicketsReadReceipts {
        void completed(boolean success, ArrayList<sdTicket> tickets);
    }

    /**
     * Any journey state other than Open closes this activity.
     */
    public final void closeIfJourneyNotOpen(syTickets.JourneyIsOpen result) {
        switch (result) {
            case Open:
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Only an OK answer runs the second recovery step. Any other answer leaves the offline tickets
     * as they are.
     */
    public final void onAutoRecoveryConfirmed(TicketPending[] offlineTickets, Object o, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK)
            performAutoRecoveryStep2(offlineTickets);
    }

    public interface TicketCallback {
        void onTicket(sdTicket ticket);
    }

    /**
     * The enabled flag is first set to true and then overwritten by the enabled argument, so the
     * argument decides the final state. ID2 travels in infoExtra, and every action shares
     * actionListener6, which sends it to doPopupAction.
     */
    public fpAction CreateAction(String ID, String title, Drawable image1, String ID2, boolean enabled) {
        fpAction a = new fpAction();
        a.setCode(ID);
        a.setCaption(title);
        a.setIsEnabled(true);
        a.setBitmapResource(image1);
        a.setToolBarAction(pEnum.ToolBarAction.Custom);
        a.addActionListener(actionListener6);
        a.setIsEnabled(enabled);
        a.infoExtra = ID2;
        return a;
    }

    public interface FinishedCallback {
        void finished();
    }

    @Override
    public void menuCreated() {
    }

    public interface CancellationCallback {
        void onAccepted(String zCaja, int zNumero, TicketPending tp);

        void onUnlock(String zCaja, int zNumero, TicketPending tp);
    }

}
