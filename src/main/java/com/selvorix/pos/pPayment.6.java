package com.selvorix.pos;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.fiscalization.Transmission;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Payment screen for one ticket. It routes keyboard, scanner and card input into the ticket and,
 * through the action codes, hands the ticket on to the proforma, split or return-to-sale flows.
 */
public class pPayment extends cGenericActivity implements ITransactionDoneListener {
    public interface IProcessIdentityCard {
        void applied();
        void notApplied();
    }
    protected Intent callingIntent;
    public sdTicket ticket;
    public cTicketLineasCobro paymentLines;
    public cTicketPreview ticketPreview;
    public cTicketView ticketView;
    public String posCode;
    public String zone;
    public cKeyboardPayments keyboard;
    public boolean continueLocked;
    public boolean cardPaymentActive;
    public DecimalFormat quantityFormat;
    public String cardInput = "";
    public fpDeviceDrawer drawer;
    public fpDeviceCustomerDisplay customerDisplay;
    public fpDeviceMagnetic magneticReader;
    public fpDeviceScanner scanner;
    public boolean paymentInProgress = false;
    public DecimalFormat amountFormat;

    /**
     * Returns false as soon as one active ("A") payment of method "B" has a non-empty PAYMENT_ID.
     * An empty payment list returns true.
     */
    public boolean canContinueCashBack() {
        for (sdTicketPayment ttp : ticket.GetPagosTicket()) {
            if (pBasics.isEquals("A", ttp.getEstado())) {
                boolean isCashback = Miscellaneous.isPaymentMethod(ttp, "B");
                if (isCashback) {
                    String paymentId = ttp.getPAYMENT_ID();
                    if (pBasics.isNotNullAndEmpty(paymentId)) return false;
                }
            }
        }
        return true;
    }

    /**
     * Customer display and drawer are closed, disposed and set to null, so calling this again is
     * harmless for them. The magnetic reader and scanner are only closed asynchronously and keep
     * their references.
     */
    public void closeDevices() {
        if (this.customerDisplay != null) {
            this.customerDisplay.ClosePort();
            this.customerDisplay.DisposePort();
            this.customerDisplay = null;
        }
        if (this.drawer != null) {
            this.drawer.ClosePort();
            this.drawer.DisposePort();
            this.drawer = null;
        }
        if (this.magneticReader != null) this.magneticReader.CloseAsync();
        if (this.scanner != null) this.scanner.CloseAsync();
        // The PRX callback is removed only under the same condition used to add it: a PRX device
        // is configured and it is a Dallas reader.
        if ((cCommon.IsPRXDeviceConfigured()) && (cCommon.IsPRXDallas()))
            cCommon.RemovePRXDeviceCallback(salesScreenReceiver);
    }

    /**
     * Sends the failure handling to the main thread, so it may be called from any thread.
     */
    public final void postCardFailure(IProcessIdentityCard onEnd) {
        new Handler(Looper.getMainLooper()).post(
                () -> handleCardFailure(onEnd));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Interceptar y manejar los eventos de tecla antes de que lleguen a las vistas
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event); // Permitir el comportamiento normal
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
            return super.dispatchKeyEvent(event); // Permitir el comportamiento normal
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return super.dispatchKeyEvent(event); // Permitir el comportamiento normal
        }

        // From here on every key is consumed by this method, with the result true. Only Menu, App
        // Switch and Home reach the default handling.
        if (event.getAction()==KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                doContinue();
                return true;
            }

            if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                // Enter first tries the text as an identity card. If that does not apply, the same
                // text is tried as a loyalty code.
                checkIdentityCard(keyboard.getValueAsString(), new IProcessIdentityCard() {
                    @Override
                    public void applied() {
                        getPaymentKeyboard(pPayment.this).clearValue();
                    }

                    @Override
                    public void notApplied() {
                        applyLoyaltyCode(getPaymentKeyboard(pPayment.this).getValueAsString());
                    }
                });
                return true;
            }
            char c;
            c=(char) event.getUnicodeChar();
            // Line feed and carriage return characters are dropped so that they are not appended
            // to the keyboard value. Enter itself is handled above.
            if (c==10) return true;
            if (c==13) return true;
            if (event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_LEFT) return true;
            if (event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_RIGHT) return true;
            if (event.getAction()== KeyEvent.ACTION_UP) {
                // Keys with no Unicode character, such as function keys, give 0 and are ignored.
                // Printable characters are appended, so a wedge reader typing "%1234?" builds up
                // the full string one key at a time.
                if (c!=0) {
                    cardInput = keyboard.getValueAsString();
                    cardInput = cardInput + c;
                    keyboard.setValue(cardInput);
                }
            }
        }
        return true;
    }

    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            doContinue();
        } else if (action.getCode().equalsIgnoreCase("proforma")) {
            doProforma();
        } else if (action.getCode().equalsIgnoreCase("finalizar")) {
            finishPayment(null);
        } else if (action.getCode().equalsIgnoreCase("cliente")) {
            checkIdentityCard(this.keyboard.getValueAsString(), new IProcessIdentityCard() {
                @Override
                public void applied() {
                    getPaymentKeyboard(pPayment.this).clearValue();
                }

                @Override
                public void notApplied() {
                    // With loyalty active and some text typed, the text is tried as a loyalty
                    // code. Otherwise the customer picker opens, but only if a ticket view exists.
                    if (
                            (fpConfigData.CORE_GetLoyalty() == true) &&
                                    (cPersistLoyaltyCards.isLoyaltyCardsRulesValid() == true) &&
                                    (pBasics.isNotNullAndEmpty(getPaymentKeyboard(pPayment.this).getValueAsString()))
                    ) {
                        applyLoyaltyCode(pPayment.this.keyboard.getValueAsString());
                    } else if (getTicketView(pPayment.this) != null) {
                        ticketView.PARENTACTIVITY = pPayment.this;
                        ticketView.ShowViewClientes();
                    }
                }
            });
        } else if(action.getCode().equalsIgnoreCase("descuento")) {
            // Global discounts depend on the region setting ALLOW_GLOBAL_DISCOUNTS. If it is off,
            // the action does nothing and no message is shown.
            if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                if (this.ticketView != null) {
                    this.ticketView.PARENTACTIVITY = this;
                    this.ticketView.ShowViewDescuentos();
                }
            }
        } else if (action.getCode().equalsIgnoreCase("fraccionar")) {
            if (this.ticketView != null) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                    public void onResult(Object identifier, pQuestion.DialogResult dialogResult) {
                        if (dialogResult == pQuestion.DialogResult.OK) {
                            // Every payment not in state "T" is marked "D" before splitting, which
                            // matches the warning in the dialog. Payments in "T" are kept.
                            for (sdTicketPayment ttp : ticket.GetPagosTicket()) {
                                if (!pBasics.isEquals(ttp.getEstado(), "T"))
                                    ttp.setEstado("D");
                            }
                            // TICKET FRACCIONADO // OK
                            if (ticketPreview != null) {
                                try {
                                    ticketPreview.Freeze();
                                } catch (Exception e) {
                                    ;
                                }
                            }

                            // These extras describe a plain split of an existing ticket, not a
                            // fast charge or a repeat charge. The result comes back with request
                            // code 22.
                            Intent intent = new Intent(pPayment.this, pPaymentSplitReceipt.class);
                            intent.putExtra("CAJA", ticket.GetCabecera().getCaja());
                            intent.putExtra("CODIGO", ticket.GetCabecera().getNumticket());
                            intent.putExtra("ZONA", zone);
                            intent.putExtra("PUESTO", posCode);
                            intent.putExtra("FAST", false);
                            intent.putExtra("FASTIMPORTE", 0D);
                            intent.putExtra("COBROCAJA", "");
                            intent.putExtra("COBROCODIGO", 0);
                            intent.putExtra("RECOBRO", false);
                            startActivityForResult(intent, 22);
                        }
                    }
                });
            }
        } else if (action.getCode().equalsIgnoreCase("cajon")) {
            // Opening the drawer requires UP_ABRIRCAJON. A user without it gets a warning and no
            // drawer action is logged.
            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
                inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                return;
            }
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else if (action.getCode().equalsIgnoreCase("CodBarras")) {
            if (this.scanner.IsCamera()) {
                // The listener is cleared on the first read, so each TakeBarcode call delivers
                // exactly one value to serialListener.
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    public void BarcodeReaded(String value) {
                        pPipes.setOnBarcodeReaded(null);
                        serialListener.onSerialReceived(value);
                    }
                });
                pPipes.TakeBarcode();
            }
            // Not an else branch: a scanner that is both a camera and triggered gets both
            // treatments.
            if (this.scanner.IsTriggered()) {
                this.scanner.fireTrigger();
            }
        } else if(action.getCode().equalsIgnoreCase("CustomerCards")) {
            if (
                    (fpConfigData.CORE_GetLoyalty() == true) &&
                            (cPersistLoyaltyCards.isLoyaltyCardsRulesValid() == true)
            ) {
                // Loyalty cards are looked up by the ticket's customer, so a ticket needs a
                // customer first.
                if (TicketCustomerChecks.hasCustomer(this.ticket)) {
                    cPersistLoyaltyCards.getLoyaltyCardsForCustomer( this.ticket.GetCabecera().getCliente(), (found,items) -> {chooseLoyaltyCard(found,items);} );
                } else pMessage.ShowMessage(this,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("loyalty_cards_no_customer"), pEnum.MessageKind.Alert);
            }
        }
    }

    public void doContinue() {
        // While continueLocked is set, Back and the continue action do nothing at all.
        if (this.continueLocked) return;
        if (ticket==null) {
            setResult(2,callingIntent);
            finish();
            return;
        }
        // With no active payments there is nothing to undo, so the screen closes at once with
        // result 2 and COBRADO=false, and without asking.
        if (!ticket.hasActivePayments()) {
            callingIntent = new Intent();
            callingIntent.putExtra("COBRADO", false);
            if (ticketPreview != null) ticketPreview.Destroy();
            ticketPreview = null;
            if (paymentLines!=null) paymentLines.Destroy();
            paymentLines=null;
            setResult(2,callingIntent);
            finish();
            return;
        }

        // A cashback payment in state "A" that already carries a PAYMENT_ID blocks leaving the
        // screen. canContinueCashBack explains the check.
        if (!canContinueCashBack()) {
            pMessage.ShowMessage(this,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_CASHBACK_CANTEXIT"), pEnum.MessageKind.Alert);
            return;
        }

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
            public void onResult(Object identifier, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {
                    returnToSale(pPayment.this);
                }
            }
        });
    }

    public void doProforma() {
        if (this.paymentInProgress) return;
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PROFORMA)) {
            pMessage.ShowWarningMessage(this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
            public void onResult(Object identifier, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {
                    // Set before any async work so that a second proforma request is ignored by
                    // the guard at the top. Every exit path below must clear it again.
                    paymentInProgress=true;
                    if (ticketPreview!=null) {
                        try {
                            ticketPreview.Freeze();
                        } catch (Exception e) {;}
                    }
                    // Payment lines are removed only after the user confirms, which matches the
                    // warning in the dialog text.
                    removePagos(ticket);

                    fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new fpDevicePrinterStatus.PrinterStatusListener() {
                        @Override
                        public void onResult(fpDevicePrinterStatus.Status result) {
                            if (result==fpDevicePrinterStatus.Status.Ok) {
                                if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
                                    try {
                                        // A non-negative total gives a proforma sale and a
                                        // negative total gives a proforma refund, so a ticket of
                                        // exactly 0 counts as a sale.
                                        cPrintParser.FiscalKindEnum fiscalKindEnum = ticket.GetCabecera().getImporte() >= 0 ? cPrintParser.FiscalKindEnum.ProformaSale : cPrintParser.FiscalKindEnum.ProformaRefund;
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                        // The fiscal fields are filled in before FiscalizeTicket
                                        // is called. If the transmission fails, resetFiscalFields
                                        // clears them again, so a failed proforma does not leave a
                                        // ticket that looks fiscalised.
                                        ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                                        ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
                                        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                                        ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                                        ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));
                                        cPrintParser.FiscalizeTicket(ticket, fiscalKindEnum, new cPrintParser.OnFiscalizeListener() {
                                            // This is only reached after the failure message is
                                            // dismissed. It clears the flag and then falls back to
                                            // sendProformaAndFinish, the same path used when the
                                            // printer is not ready.
                                            private void resetFiscalFields() {
                                                ticket.GetCabecera().setCajaFiscal("");
                                                ticket.GetCabecera().setNumfiscal(null);
                                                ticket.GetCabecera().setFechaCobro("");
                                                ticket.GetCabecera().setUsuarioCobro("");
                                                ticket.GetCabecera().setUsuarioCobro_Nombre("");
                                                paymentInProgress = false;
                                                sendProformaAndFinish();
                                                return;
                                            }

                                            @Override
                                            public void onFinished(Transmission.Status result) {
                                                // Only OK and WARNING go on to finishProforma. Every
                                                // other status shows the alert and rolls back the
                                                // fiscal fields.
                                                if ((result != Transmission.Status.OK) && (result != Transmission.Status.WARNING)) {
                                                    // The listener may be called on a worker thread. UI
                                                    // work runs directly only when already on the main
                                                    // looper; otherwise it is posted there.
                                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                                        pMessage.ShowMessage(pPayment.this, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), pEnum.MessageKind.Alert, this::resetFiscalFields);
                                                    } else {
                                                        Handler handler = new Handler(Looper.getMainLooper());
                                                        handler.post(
                                                                new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pMessage.ShowMessage(pPayment.this, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), pEnum.MessageKind.Alert, () -> resetFiscalFields());
                                                                    }
                                                                }
                                                        );
                                                    }
                                                    return;
                                                }
                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    if (result==Transmission.Status.WARNING) inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                    finishProforma(pPayment.this);
                                                    paymentInProgress = false;
                                                    return;
                                                }
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(
                                                        new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (result==Transmission.Status.WARNING) inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
                                                                finishProforma(pPayment.this);
                                                                paymentInProgress = false;
                                                            }
                                                        }
                                                );
                                            }
                                        });
                                        // This return skips the finishProforma call below. For
                                        // Belgium, finishing happens only inside the listener.
                                        return;
                                    } catch (IOException e) {
                                        paymentInProgress = false;
                                        sendProformaAndFinish();
                                        return;
                                    }
                                }
                                finishProforma(pPayment.this);
                                paymentInProgress = false;
                                return;
                            }
                            // PRINTER IS NOT READY
                            paymentInProgress = false;
                            sendProformaAndFinish();
                        }
                    }, pPayment.this);
                }
            }});
    }

    public final void processCashLessResult(
        cPersistCashLess.CashLessIdentityCardAndAccountResultData queryResult,
        IProcessIdentityCard onEnd)
    {
        if (queryResult.result==cPersistCashLess.CashLessOperationResult.Success) {
            // An expired card or account still ends in applied(), not notApplied(). The Enter
            // handler therefore clears the keyboard instead of trying the text as a loyalty code.
            if (queryResult.identityCard.isExpired()) {
                pMessage.ShowMessage(
                        this,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.IdentityCardExpired),
                        pEnum.MessageKind.Alert,
                        () -> {new Handler(Looper.getMainLooper()).post(() -> { if (onEnd!=null) onEnd.applied(); } ); });
                return;
            }
            if (queryResult.account.isExpired()) {
                pMessage.ShowMessage(
                        this,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.AccountExpired),
                        pEnum.MessageKind.Alert,
                        () -> {new Handler(Looper.getMainLooper()).post(
                                () -> { if (onEnd!=null) onEnd.applied(); } ); });
                return;
            }

            // With no ticket view, a successful result does nothing and onEnd is never called.
            if (this.ticketView!=null) {
                ContentValues customer = cTicket.GetClienteById(queryResult.account.customerId);
                if (customer != null) {
                    // For an existing customer, the callback object is responsible for calling
                    // onEnd.
                    this.ticketView.setCliente(customer, new CashlessIdentityCallback(this, queryResult, customer, onEnd));
                } else {
                    pMessage.ShowMessage(
                            this,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.CustomerDoesNotExist),
                            pEnum.MessageKind.Alert,
                            () -> {postCardApplied(onEnd); });
                }
            }
        } else {
            // Any result other than Success shows the service's own message text, then runs the
            // failure path.
            pMessage.ShowMessage(
                    this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    queryResult.message,
                    pEnum.MessageKind.Alert,
                    () -> {postCardFailure(onEnd); });
        }
    }

    /**
     * Lets the cashless query report back from any thread. The result is always processed on the
     * main looper.
     */
    public final void postCashLessResult(IProcessIdentityCard onEnd, cPersistCashLess.CashLessIdentityCardAndAccountResultData queryResult) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
            ()->processCashLessResult(queryResult,onEnd));
    }

    // Handles the text typed or read into the payment keyboard: ticket restaurant codes,
    // magnetic customer cards ("%...?") and loyalty cards
    public final void processCardInput(boolean clear) {
        // clear=true only resets the buffer and the keyboard. No decoding happens.
        if (clear) {
            this.cardInput = "";
            this.keyboard.setValue("");
            return;
        }
        if (
              (fpRegionData.getConfigBoolean("DECODE_TICKETRESTAURANT")) && (readTicketRestaurant(this.cardInput))
        ) {
            this.cardInput = "";
            this.keyboard.setValue("");
            this.keyboard.clearValue();
            return;
        } else if (this.cardInput.length() > 2 && pBasics.isEquals(this.cardInput.substring(0, 1), "%")) {
            if (this.magneticReader!=null) {
                ContentValues customerContent = cTicket.GetClienteByTarjeta(this.cardInput.replace("%", "").replace("?", ""));
                if (customerContent != null) {
                    cTicket.Cambiar_Cliente(this.ticket, customerContent.getAsString("Codigo"));
                }
            }
            return;
        } else {
            if (
                  (fpConfigData.CORE_GetLoyalty() == true) &&
                  (cPersistLoyaltyCards.isLoyaltyCardsRulesValid() == true)
            ) {
                // After the loyalty search, the raw input is put back into the keyboard and the
                // buffer is cleared by the lines at the end.
                this.searchLoyaltyCard(this.cardInput);
            } else {
                this.keyboard.setValue(this.cardInput);
                this.cardInput = "";
                return;
            }
        }

        this.keyboard.setValue(this.cardInput);
        this.cardInput = "";
    }

    /**
     * Adds up payments that are not discarded ("D") and whose method counts as fiscal. For
     * example, fiscal payments of 10.00 and 5.50 plus a discarded 3.00 give 15.50.
     */
    public Double getFeeValue() {
        Double toret = 0.0D;
        if (ticket!=null) {
            for (sdTicketPayment ttp:ticket.GetPagosTicket()) {
                if (!pBasics.isEquals(ttp.getEstado(),"D")) {
                    if (isFiscalPaymentType(ttp.getMedioPago())) toret += ttp.getImporte();
                }
            }
        }
        return toret;
    }

    /**
     * Same filter as getFeeValue, but it adds up prepayment methods. The result is 0.0 when there
     * is no ticket or no matching payment.
     */
    public Double getTipValue() {
        Double toret = 0.0D;
        if (ticket!=null) {
            for (sdTicketPayment ttp:ticket.GetPagosTicket()) {
                if (!pBasics.isEquals(ttp.getEstado(),"D")) {
                    if (isPrepaymentType(ttp.getMedioPago())) toret += ttp.getImporte();
                }
            }
        }
        return toret;
    }
}
