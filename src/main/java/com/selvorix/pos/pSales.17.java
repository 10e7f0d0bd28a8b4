package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.helpers.cEndSaleBox;
import totals.TicketTotals;

import java.util.concurrent.Semaphore;

public class pSales extends cGenericActivity {

	public static final Object lockObject = new Object();

    public cSalesComponent salesComponent;
    public cTicketView ticketView;
    public Object adyenResultManager3;
    public Boolean stateFlag;
    public sdTicket ticket;
    public boolean isClosing;
    public inoutBusy busyDialog;
    public boolean IS_FASTCOBRANDO_NOW;
    public fpDeviceCustomerDisplay customerDisplay;
    public fpDeviceDrawer drawer;
    public cKeyboardSale keyboard;
    public final Semaphore paymentPermit;
    public fpActionBar actionBar2;
    public Context context;
    protected Intent callingIntent;
    public cExporterPaymentSkeleton paymentExporter;

    public interface iLastTenderedCallback {
        void processed();
    }

    public interface ConfirmationCallback {
        void onResult(boolean confirmed);
    }

    public void showFastPaymentContinue2(boolean closeAfter) {
        if (this.ticket == null) {
            this.IS_FASTCOBRANDO_NOW = false;
            return;
        }

        String modeloActual = fpConfigData.getConfig("CLNT", "MODELO");
        String autoRecoverValue = cCommon.getForzarMesasWithAutoRecover();
        if (fpConfigData.isScaleModelEnabled()) {
            // Scale models never auto-recover tables, whatever the shared setting says.
            autoRecoverValue = "N";
        }

        String zonaPorDefecto = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");
        // True only when auto-recover is not "S", no default zone is configured and the client
        // model is not "1"; a scale model always forces it true below.
        boolean noTicketPrompt = !pBasics.isEquals(autoRecoverValue, "S") && !pBasics.isNotNullAndEmpty(zonaPorDefecto) && !pBasics.isEquals("1", modeloActual);

        if (fpConfigData.isScaleModelEnabled()) {
            noTicketPrompt = true;
        }

        switch (this.getFastPaymentKind()) {
            case Cash:
                // The permit is taken before any payment state changes; when another payment
                // already holds it, this call backs out and only re-arms the auto-close timer.
                if (!this.paymentPermit.tryAcquire()) {
                    this.IS_FASTCOBRANDO_NOW = false;
                    this.resetAutoCloseVentaTimer();
                    return;
                }

                String impractivaCaja = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                // An empty or missing IMPRACTIVA setting counts as "S"; forced printing overrides
                // the stored value with "S".
                if (!pBasics.isNotNullAndEmpty(impractivaCaja)) {
                    impractivaCaja = "S";
                }
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : impractivaCaja);

                // Unless the pending flag is set, every existing payment line is marked "D" before
                // the fast payment adds its own.
                if (!this.isPendingFlagSet() && this.ticket.GetPagosTicket() != null) {
                    for (sdTicketPayment pago : this.ticket.GetPagosTicket()) {
                        pago.setEstado("D");
                    }
                }

                double receivedAmount = 0.0;
                double propina = calculateTip(this.ticket);

                this.disableAutoCloseVentaTimer();
                cFastPayment fastPaymentCash = new cFastPayment(this, this.adyenResultManager3);
                fastPaymentCash.CTICKETPREVIEW = null;
                fastPaymentCash.DeviceDRA = this.drawer;
                fastPaymentCash.DeviceVFD = this.customerDisplay;
                fastPaymentCash.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(this.ticket);
                fastPaymentCash.TICKET = this.ticket;
                fastPaymentCash.setOnCobroRapidoListener(new FastPaymentListener(this, closeAfter, noTicketPrompt));

                double total = TicketTotals.getTotal(this.ticket);
                // The text shown after the sale is the rounded total plus the rounded tip; e.g.
                // 12.345 and 1.00 with 2 currency decimals give 13.35 (exact digits follow
                // roundd's rounding mode).
                String ticketCode = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals()) + pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals()));
                cCommon.LAST_VALUE_COBRADO = ticketCode;

                // The keyboard value is only used as the tendered amount when something was typed
                // and no payment is pending; otherwise the cash payment is finalised with 0.0.
                if (!this.KB_IsEmpty() && !this.isPendingFlagSet()) {
                    try {
                        // An unparsable keyboard value leaves receivedAmount at 0.0, which then
                        // fails the coverage check below.
                        receivedAmount = Double.parseDouble(this.keyboard.getValueAsString());
                    } catch (Exception ignored) {
                    }
                    // The tip is added unrounded here, unlike in the displayed text, so a tip with
                    // extra decimals can make a typed amount fall just short.
                    double totalWithTip = pBasics.roundd(TicketTotals.getTotal(this.ticket), cCore.INSTANCE.getCurrencyDecimals()) + propina;

                    // A typed amount below ticket total plus tip aborts the payment: the busy
                    // dialog is removed and the permit taken above is given back, because
                    // FinalizarFast never runs.
                    if (receivedAmount < totalWithTip) {
                        this.IS_FASTCOBRANDO_NOW = false;
                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));
                        try {
                            synchronized(lockObject) {
                                inoutBusy.destroy(busyDialog);
                                busyDialog = null;
                            }
                        } catch (Exception ignored) {
                        }
                        this.paymentPermit.release();
                    } else {
                        // Change is shown only when more than the total was given; e.g. 20.00
                        // received on 13.35 shows 6.65.
                        if (receivedAmount > totalWithTip) {
                            inoutToast.ShowSaleLongToast(cCommon.getLanguageString(R.string.Cambio_a_devolver_) + " " + cMain.getNFormat().format(receivedAmount - totalWithTip));
                        }

                        // Sales and ticket views are frozen before finalising so the ticket cannot
                        // be edited while the payment runs.
                        if (this.salesComponent != null) this.salesComponent.freeze();
                        if (this.ticketView != null) this.ticketView.freeze();

                        fastPaymentCash.FinalizarFast(receivedAmount, cFastPayment.FastCobroKindEnum.Cash);
                    }

                    this.KB_Clear();
                } else {
                    if (this.salesComponent != null) this.salesComponent.freeze();
                    if (this.ticketView != null) this.ticketView.freeze();
                    fastPaymentCash.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.Cash);
                }
                break;

            case CreditCard:
                if (!this.paymentPermit.tryAcquire()) {
                    this.IS_FASTCOBRANDO_NOW = false;
                    this.resetAutoCloseVentaTimer();
                    return;
                }

                String impractivaCard = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(impractivaCard)) {
                    impractivaCard = "S";
                }
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : impractivaCard);

                // Unlike the Cash case, GetPagosTicket() is not null-checked here.
                if (!this.isPendingFlagSet()) {
                    for (sdTicketPayment pago : this.ticket.GetPagosTicket()) {
                        pago.setEstado("D");
                    }
                }

                double propinaCard = calculateTip(this.ticket);

                this.disableAutoCloseVentaTimer();
                fpBaseDevice paymentDevice = dDevices.loadDevicePaymentGateway();
                // Without a configured payment gateway the exporter is cleared, and the card
                // payment proceeds with a null exporter.
                if (paymentDevice != null) {
                    this.paymentExporter = cExporterPaymentSkeleton.instantiatePayment(paymentDevice.getDeviceModel().getDeviceCode(), paymentDevice.getPort());
                    if (this.paymentExporter != null) {
                        this.paymentExporter.startPaymentProcedure(this);
                        this.paymentExporter.mCallerActivity = this;
                    }
                } else {
                    this.paymentExporter = null;
                }

                cFastPayment fastPaymentCard = new cFastPayment(this, this.adyenResultManager3);
                fastPaymentCard.mEXPY = this.paymentExporter;
                fastPaymentCard.CTICKETPREVIEW = null;
                fastPaymentCard.DeviceDRA = this.drawer;
                fastPaymentCard.DeviceVFD = this.customerDisplay;
                fastPaymentCard.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(this.ticket);
                fastPaymentCard.TICKET = this.ticket;
                // Copied into a separate local so the anonymous listener captures it.
                boolean noTicketPromptValue = noTicketPrompt;
                fastPaymentCard.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {
                    public void onResult(Object sender, boolean result) {
                        // Any result ends the fast-payment state and drops the exporter reference
                        // before anything else is done.
                        IS_FASTCOBRANDO_NOW = false;
                        paymentExporter = null;

                        // A failed card payment refreshes the ticket view and gives back the
                        // permit so another payment can start.
                        if (!result) {
                            if (ticketView != null) {
                                ticketView.RefreshContent();
                            }
                            paymentPermit.release();
                            resetAutoCloseVentaTimer();
                            return;
                        }

                        // On success with closeAfter, or when the caller must be prompted for the
                        // next ticket, the permit is released before the summary dialog and the
                        // activity finishes with LASTACTION "D".
                        if (closeAfter || !noTicketPromptValue) {
                            try {
                                synchronized(lockObject) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                            } catch (Exception ignored) {
                            }

                            paymentPermit.release();
                            resetAutoCloseVentaTimer();

                            if (ticket != null) {
                                String caja = ticket.GetCabecera().getCaja();
                                int ticketNumber = TicketNumbers.getTicketNumber(ticket);
                                String invoiceNumber = cTicket.ObtenerInvoice(ticket);
                                double total = cTicket.CalcularTotal(ticket);
                                double cambio = cTicket.CalcularCambio(ticket);
                                double propina = cTicket.GetPropina(ticket.GetCabecera());

                                total = pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
                                cambio = pBasics.roundd(cambio, cCore.INSTANCE.getCurrencyDecimals());
                                propina = pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals());

                                showLastTendered(caja, ticketNumber, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoiceNumber, new iLastTenderedCallback() {
                                    public void processed() {
                                        callingIntent = new Intent();
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);
                                        callingIntent.putExtra("LASTACTION", "D");
                                        ticket = null;
                                        if (ticketView != null) {
                                            ticketView.CloseView();
                                            ticketView.Destroy();
                                        }
                                        ticketView = null;
                                        setResult(1, callingIntent);
                                        finish();
                                    }
                                });
                            }
                            return;
                        } else if (pBasics.isEquals("1", fpConfigData.getConfig("CLNT", "MODELO"))) {
                            if (ticket != null) {
                                String caja = ticket.GetCabecera().getCaja();
                                int ticketNumber = TicketNumbers.getTicketNumber(ticket);
                                String invoiceNumber = cTicket.ObtenerInvoice(ticket);
                                double total = cTicket.CalcularTotal(ticket);
                                double cambio = cTicket.CalcularCambio(ticket);
                                double propina = cTicket.GetPropina(ticket.GetCabecera());

                                total = pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
                                cambio = pBasics.roundd(cambio, cCore.INSTANCE.getCurrencyDecimals());
                                propina = pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals());

                                showLastTendered(caja, ticketNumber, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoiceNumber, new iLastTenderedCallback() {
                                    public void processed() {
                                        callingIntent = new Intent();
                                        callingIntent.putExtra("CAJA", "");
                                        callingIntent.putExtra("CODIGO", 0);
                                        callingIntent.putExtra("LASTACTION", "C");
                                        ticket = null;
                                        if (ticketView != null) {
                                            ticketView.CloseView();
                                            ticketView.Destroy();
                                        }
                                        ticketView = null;
                                        paymentPermit.release();
                                        setResult(1, callingIntent);
                                        finish();
                                    }
                                });
                            }
                        } else if (ticket != null) {
                            String caja = ticket.GetCabecera().getCaja();
                            int ticketNumber = TicketNumbers.getTicketNumber(ticket);
                            String invoiceNumber = cTicket.ObtenerInvoice(ticket);
                            double total = cTicket.CalcularTotal(ticket);
                            double cambio = cTicket.CalcularCambio(ticket);
                            double propina = cTicket.GetPropina(ticket.GetCabecera());

                            total = pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
                            cambio = pBasics.roundd(cambio, cCore.INSTANCE.getCurrencyDecimals());
                            propina = pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals());

                            // Recomputed from the rounded stored totals, replacing the text built
                            // before FinalizarFast.
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(total + propina);

                            showLastTendered(caja, ticketNumber, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoiceNumber, new iLastTenderedCallback() {
                                public void processed() {
                                    // After the summary, the same activity is reused for a fresh
                                    // ticket: the views are emptied and unfrozen, and listeners
                                    // are detached from the finished ticket.
                                    if (getTicketView(pSales.this) != null) {
                                        ticketView.ShowEmptyTicket();
                                    }

                                    if (ticket != null) {
                                        ticket.clearAllListeners();
                                    }

                                    ticketView.TICKET = null;
                                    ticket = null;

                                    if (salesComponent != null) {
                                        salesComponent.unfreeze(false);
                                    }
                                    if (ticketView != null) {
                                        ticketView.unfreeze(false);
                                    }

                                    String forceWaiter = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                    if (fpConfigData.isScaleModelEnabled()) {
                                        forceWaiter = "N";
                                    }

                                    // When USUARIOSINO is "S" (never on a scale model) a waiter
                                    // login is requested with request code 52 before the next
                                    // sale.
                                    if (pBasics.isEquals(forceWaiter, "S")) {
                                        if (ticketView != null) {
                                            ticketView.IS_LOGEANDO_NOW = true;
                                        }
                                        Intent loginIntent = new Intent(pSales.this, pUserLogin.class);
                                        loginIntent.putExtra("INSIDEPLANO", true);
                                        startActivityForResult(loginIntent, 52);
                                    } else {
                                        // Scale models reset to an empty ticket in place; other
                                        // non-"1" models open the ticket for the configured till.
                                        if (fpConfigData.isScaleModelEnabled()) {
                                            ticketView.ShowTicket(null);
                                            ticketView.ShowEmptyTicket();
                                            salesComponent.setCurrentTicket(null);
                                            ticket = null;
                                            isClosing = false;
                                        } else {
                                            String modelo = fpConfigData.getConfig("CLNT", "MODELO");
                                            if (!pBasics.isEquals(modelo, "1")) {
                                                invokeShowTicket(pSales.this, fpConfigData.getConfig("CAJA", "CAJA"));
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // Reached on every successful path except the closeAfter one, which
                        // returns early; this releases the permit that the CreditCard case
                        // acquired.
                        paymentPermit.release();
                        resetAutoCloseVentaTimer();
                    }
                });

                double totalCard = TicketTotals.getTotal(this.ticket);
                String ticketCodeCard = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(pBasics.roundd(totalCard, cCore.INSTANCE.getCurrencyDecimals()) + pBasics.roundd(propinaCard, cCore.INSTANCE.getCurrencyDecimals()));
                cCommon.LAST_VALUE_COBRADO = ticketCodeCard;

                if (this.salesComponent != null) this.salesComponent.freeze();
                if (this.ticketView != null) this.ticketView.freeze();

                fastPaymentCard.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.CreditCard);
                this.KB_Clear();
                break;

            default:
                return;
        }
    }

    /**
     * The callback is always invoked exactly once: true without asking unless CONFIRMFASTPAYMENT
     * is "S", otherwise true only for an OK answer.
     */
    public void showFastPaymentContinueAskConfirmation(ConfirmationCallback callback) {
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "CONFIRMFASTPAYMENT"), "S")) {
            cCore app = cCore.INSTANCE;
            String title = app.getMasterLanguageString("Informacion_al_usuario");
            String message = app.getMasterLanguageString("CONFIRM_FAST_PAYMENT");
            pQuestion.RunNoModal(title, message, this.context, new pQuestion.OnDialogResult() {
                public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    /**
     * The end-of-sale box is shown when SHOWLASTRECEIPTPAYMENT is "A", or "C" for a non-final
     * payment, and only if an invoice number exists; otherwise valueText is toasted after a
     * one-second delay and the callback runs at once.
     */
    public void showLastTendered(String mTicketCaja, int mTicketNumber, double mInvoiceAmount, double mInvoicePropina, double mInvoiceReturn, boolean isFinalPayment, String valueText, String mInvoiceNumber, iLastTenderedCallback callback) {

        String showLastReceiptPayment = fpConfigData.getConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
        boolean showLastTendered = pBasics.isEquals("A", showLastReceiptPayment);
        if (pBasics.isEquals("C", showLastReceiptPayment) && !isFinalPayment) {
            showLastTendered = true;
        }

        if (!pBasics.isNotNullAndEmpty(mInvoiceNumber)) {
            showLastTendered = false;
        }

        if (showLastTendered) {
            cEndSaleBox endSaleBox = new cEndSaleBox(this.context);
            endSaleBox.mTicketCaja = mTicketCaja;
            endSaleBox.mTicketNumber = mTicketNumber;
            endSaleBox.mInvoiceAmount = mInvoiceAmount;
            endSaleBox.mInvoicePropina = mInvoicePropina;
            endSaleBox.mInvoiceReturn = mInvoiceReturn;
            endSaleBox.mInvoiceNumber = mInvoiceNumber;
            endSaleBox.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                public void onResult(Object sender, cEndSaleBox.DialogResultEnum dialogResult) {
                    switch (dialogResult) {
                        case OK:
                            // Only OK runs the callback; the other buttons perform their action
                            // and leave the box's outcome to it, so processed() does not run for
                            // them here.
                            if (callback != null) {
                                callback.processed();
                            }
                            break;
                        case CashDrawer:
                            openCashDrawerIfAllowed();
                            return;
                        case Reprint:
                            reprintLastPayment();
                            return;
                        case SendEmail:
                            sendLastTicketEmail();
                            return;
                        case GermanPrint:
                            reprintLastTicket();
                            return;
                        case FicheRepas:
                            pSales.Accion_FicheRepas(getContext(pSales.this));
                            return;
                        case Gift:
                            reprintGiftTicket();
                            return;
                        default:
                            break;
                    }
                }
            });
            endSaleBox.RunNoModal(findActionBar(this));
        } else {
            // The toast is posted to the main looper so it can be shown from any thread; the
            // callback does not wait for it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    inoutToast.ShowSaleLongToast(cMain.getContext(), valueText);
                }
            }, 1000L);

            if (callback != null) {
				callback.processed();
            }
        }
    }
}
