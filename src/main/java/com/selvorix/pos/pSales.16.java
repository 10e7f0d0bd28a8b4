package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.fiscalization.Transmission;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Sales screen activity that owns the current ticket, its ticket view and the busy dialog, and
 * finishes with result code 1 carrying CAJA, CODIGO and LASTACTION extras when the sale screen
 * closes.
 */
public class pSales extends cGenericActivity {

    public static final int DEFAULT_RESULT_CODE = 1;

    /**
     * Shared by every instance, this guards creation of busyDialog so two paths cannot both see it
     * as null and open two dialogs.
     */
    public static final Object lockObject = new Object();

    public interface CreatePopupViewListener {
        public abstract void OnShow(fpActionBar view);
    }

    public inoutBusy busyDialog;
    public sdTicket ticket;

    public boolean IS_COBRANDO_NOW;

    public String zone;
    public String station;
    public String cashRegister;

    protected Intent callingIntent;

    public CreatePopupViewListener createPopupListener;

    public fpActionBar actionBar2;
    public fpAction.IActionListener actionListener2;

    public Context context;
    public cCustomViewPager viewPager;
    public cScaleVisor scaleVisor;
    public Boolean pendingFlag;

    public cTicketView ticketView;
    public cSalesComponent salesComponent;
    public Timer autoCloseTimer;

    /**
     * Deletes the current ticket after a permission check and a confirmation. With no ticket, it
     * only closes the screen, and only when the scale model is off. A ticket with active or
     * inherited payments is never voided by any branch.
     */
    public final void deleteCurrentTicket() {
        if (ticket == null) {
            // With the scale model enabled and no ticket, nothing happens and the screen stays
            // open.
            if (!fpConfigData.isScaleModelEnabled()) {
                callingIntent = new Intent();
                callingIntent.putExtra("CAJA", "");
                callingIntent.putExtra("CODIGO", 0);
                callingIntent.putExtra("LASTACTION", "D");
                if (ticketView != null) {
                    ticketView.CloseView();
                    ticketView.Destroy();
                }
                ticketView = null;
                // The literal 1 matches DEFAULT_RESULT_CODE. LASTACTION "D" tells the caller the
                // sale ended by deletion.
                setResult(1, callingIntent);
                finish();
            }
            return;
        }

        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARTICKET)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarticket), pSales.this.context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"),
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object o, pQuestion.DialogResult dialogResult) {
                            if (dialogResult == pQuestion.DialogResult.OK) {
                                // When discards must be printed, the ticket is voided locally
                                // through zTicket, and only after the printer reports Ok. If the
                                // printer is not Ok, the dialog result is dropped and nothing is
                                // deleted.
                                if (fpRegionData.getConfigBoolean("IMPRIMIR_DESCARTES")) {
                                    fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinterOrTicketPrinter(), new fpDevicePrinterStatus.PrinterStatusListener() {
                                        @Override
                                        public void onResult(fpDevicePrinterStatus.Status status) {
                                            if (status == fpDevicePrinterStatus.Status.Ok) {
                                                // The Belgian fiscal engine also needs the fiscal
                                                // device reachable. WARNING counts as reachable,
                                                // like OK.
                                                boolean isBelgian = cCommon.getFiscalEngine() == (cCore.FISCAL_ENGINES.Belgium);
                                                if (isBelgian) {
                                                    cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                        @Override
                                                        public void onStatus(Transmission.Status status) {
                                                            if (status == Transmission.Status.WARNING || status == Transmission.Status.OK) {
                                                                // The fiscal status callback may arrive off the main
                                                                // thread. The same void sequence is then reposted to
                                                                // the main looper so the message and finishSale run
                                                                // on the UI thread.
                                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                    // The payment check is repeated inside each branch
                                                                    // because it must run on the thread that also voids
                                                                    // the ticket.
                                                                    if (pSales.this.ticket.hasActiveOrInheritedPayments()) {
                                                                        pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"), pEnum.MessageKind.Alert);
                                                                        return;
                                                                    }
                                                                    // The ticket is voided before the log entry is
                                                                    // built, so the entry records a receipt that is
                                                                    // already voided.
                                                                    cTicket.getzTicket().VoidTicket(pSales.this.ticket);
                                                                    StringBuilder my_registry = new StringBuilder("Terminal=");
                                                                    // The log detail reads "Terminal=<cash box>;
                                                                    // Receipt=<number>", assuming appendCashBox writes
                                                                    // the box and then the separator.
                                                                    TicketCashBoxUtils.appendCashBox(pSales.this.ticket, my_registry, "; Receipt=");
                                                                    my_registry.append(pSales.this.ticket.GetCabecera().getNumticket());
                                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", my_registry.toString());
                                                                    pSales.this.finishSale(true);
                                                                } else {
                                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (pSales.this.ticket.hasActiveOrInheritedPayments()) {
                                                                                pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"), pEnum.MessageKind.Alert);
                                                                                return;
                                                                            }
                                                                            cTicket.getzTicket().VoidTicket(pSales.this.ticket);
                                                                            StringBuilder my_registry = new StringBuilder("Terminal=");
                                                                            TicketCashBoxUtils.appendCashBox(pSales.this.ticket, my_registry, "; Receipt=");
                                                                            my_registry.append(pSales.this.ticket.GetCabecera().getNumticket());
                                                                            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", my_registry.toString());
                                                                            pSales.this.finishSale(true);
                                                                        }
                                                                    });
                                                                }
                                                            } else {
                                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                    pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                                                                } else {
                                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    // This non-Belgian path runs directly in the printer
                                                    // callback. Only the alert is posted to the main
                                                    // looper.
                                                    if (pSales.this.ticket.hasActiveOrInheritedPayments()) {
                                                        new Handler(Looper.getMainLooper()).post(() -> pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"), pEnum.MessageKind.Alert));
                                                        return;
                                                    }
                                                    cTicket.getzTicket().VoidTicket(pSales.this.ticket);
                                                    StringBuilder my_registry = new StringBuilder("Terminal=");
                                                    TicketCashBoxUtils.appendCashBox(pSales.this.ticket, my_registry, "; Receipt=");
                                                    my_registry.append(pSales.this.ticket.GetCabecera().getNumticket());

                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", my_registry.toString());
                                                    pSales.this.finishSale(true);

                                                }
                                            }
                                        }
                                    }, pSales.this.context);
                                    // This return prevents falling through to the server-side
                                    // delete path below.
                                    return;
                                } else {
                                    // The ticket is rechecked because it may have been cleared
                                    // between showing the question and the user answering.
                                    if (pSales.this.ticket != null) {
                                        if (pSales.this.ticket.hasActiveOrInheritedPayments()) {
                                            new Handler(Looper.getMainLooper()).post(() -> pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_WITH_PAYMENTS_CANT_BE_DELETED"), pEnum.MessageKind.Alert));
                                            return;
                                        }
                                        // Here the entry is logged before the delete is sent, so
                                        // it is written even if the delete later fails.
                                        StringBuilder my_registry = new StringBuilder("Terminal=");
                                        TicketCashBoxUtils.appendCashBox(pSales.this.ticket, my_registry, "; Receipt=");
                                        my_registry.append(pSales.this.ticket.GetCabecera().getNumticket());
                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", my_registry.toString());
                                        // The busy dialog is shown before the asynchronous delete
                                        // and is destroyed in its completion callback.
                                        synchronized (lockObject) {
                                            if (busyDialog == null) {
                                                // A local connection gets a transparent busy
                                                // overlay. Other connections get a visible one.
                                                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                                                    busyDialog = inoutBusy.showTransparent(pSales.this);
                                                } else {
                                                    busyDialog = inoutBusy.show(pSales.this,true);
                                                }
                                            }
                                        }
                                        cDBTicket.cCommSaveTicketAndDelete system = new cDBTicket.cCommSaveTicketAndDelete();
                                        cDBTicket.cCommSaveTicketAndDeleteData dat = new cDBTicket.cCommSaveTicketAndDeleteData();
                                        dat.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                        dat.TICKET = pSales.this.ticket;
                                        dat.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                                        cTicket.zTicket currentZTicket = cTicket.getzTicket();
                                        // ONLYOWNER restricts the delete to the lock owner unless
                                        // the user holds the UP_OVERRIDETICKETLOCK permission.
                                        dat.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, currentZTicket);

                                        system.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult result, sdTicket t) {

                                                // The completion may arrive off the UI thread, so
                                                // all view and dialog work is posted to the main
                                                // looper.
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // This synchronizes on getBusyLock(), while creation
                                                        // synchronizes on lockObject. The two are only
                                                        // mutually exclusive if getBusyLock returns
                                                        // lockObject.
                                                        synchronized (getBusyLock()) {
                                                            inoutBusy.destroy(busyDialog);
                                                            busyDialog = null;
                                                        }

                                                        if (result == syTickets.syResult.syOK) {
                                                            // A kiosk stays on the sale screen and opens a fresh
                                                            // ticket instead of finishing. It shows a busy
                                                            // dialog again, and this callback does not dismiss
                                                            // it.
                                                            if (cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
                                                                synchronized (lockObject) {
                                                                    if (busyDialog == null) {
                                                                        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                                                                            busyDialog = inoutBusy.showTransparent(pSales.this);
                                                                        } else {
                                                                            busyDialog = inoutBusy.show(pSales.this,true);
                                                                        }
                                                                    }
                                                                }
                                                                ticketView.CreateNewTicket(zone, station, cashRegister);
                                                                // On screens under 8 inches, the pager jumps to the
                                                                // page holding the ticket: page 0 in landscape
                                                                // cash-register layout, page 1 otherwise.
                                                                if (!pBasics.isPlus8Inch()) {
                                                                    if (pBasics.isLandscapeCashRegister()) {
                                                                        if (viewPager != null) viewPager.setCurrentItem(0);
                                                                    } else {
                                                                        if (viewPager != null) viewPager.setCurrentItem(1);
                                                                    }
                                                                }
                                                            } else {
                                                                if (!fpConfigData.isScaleModelEnabled()) {
                                                                    callingIntent = new Intent();
                                                                    callingIntent.putExtra("CAJA", "");
                                                                    callingIntent.putExtra("CODIGO", 0);
                                                                    callingIntent.putExtra("LASTACTION", "D");
                                                                    // The ticket is cleared before the view is torn
                                                                    // down, so no later call acts on the deleted ticket.
                                                                    ticket = null;
                                                                    if (ticketView != null) {
                                                                        ticketView.CloseView();
                                                                        ticketView.Destroy();
                                                                    }
                                                                    ticketView = null;
                                                                    setResult(1, callingIntent);
                                                                    finish();
                                                                } else {
                                                                    // The scale model leaves through CerrarPantalla with
                                                                    // "C" instead of finishing with "D".
                                                                    CerrarPantalla("C",false, null);
                                                                }
                                                            }
                                                        } else {
                                                            // On failure, the ticket stays as it was and the
                                                            // busy dialog has already been removed.
                                                            pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                        }
                                                    }
                                                });
                                            }
                                        });

                                        system.execute(dat);
                                    }

                                }
                            }
                        }
                    });
        } else {
            pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Pushes a scale reading to the visor if one exists. The tare is set with false as its second
     * argument on every update.
     */
    public final void updateScaleVisor(double weight, double tare, boolean stable) {
        if (scaleVisor != null) {
            scaleVisor.setWeight(weight);
            scaleVisor.setTare(tare,false);

            if (stable)
                scaleVisor.setStable(true);
            else
                scaleVisor.setStable(false);
        }
    }

    // Intentionally does nothing.
    public final void noOperation() {}

    /**
     * Depending on the order state, asks either to send the order to the kitchen or to serve a
     * dish group. Nothing happens with no ticket, an empty code or an unknown order code.
     */
    public final void askSendOrderToKitchen(String code){
        if (ticket != null) {
            if (pBasics.isNotNullAndEmpty(code)){
                if (cPersistOrder.getOrderByCode(code) != null){
                    // Pending orders take precedence. The serve-dishes check is only reached when
                    // the code has no pending order on this ticket.
                    if (cPersistOrder.isPendingOrderByCode(cPersistOrder.getTicketPendingOrders(ticket), code)){
                        pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("SEND_ORDER_TO_KITCHEN"), pSales.this, 5, new SendOrderToKitchenListener(this, code));
                    } else if (cPersistOrder.isServeDishes(code)){
                        // A dish group already served only produces an alert. The empty callback
                        // just dismisses it.
                        if (ticket.isDishGroupServed(code)) {
                            pMessage.ShowMessage(pSales.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("DISH_GROUP_ALREADY_SERVED"), pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                }
                            });
                            return;
                        }
                        pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("SEND_PASS_TO_KITCHEN"), pSales.this, 5, new ConfirmKitchenListener(this, code));
                    }
                }
            }
        }
    }

    /**
     * Makes the given user code current: it sets name, photo and training mode, stores it as
     * "lastuser", then clears cached permissions. An unknown code changes nothing.
     */
    public final void loginUser(String user) {
        ContentValues usuarios = cTicket.GetUsuarioByCodigo(user);

        if (usuarios != null) {
            cMainObject.INSTANCE.setUSUARIO(usuarios.getAsString("Codigo"));
            cMainObject.INSTANCE.setUSUARIO_NOMBRE(usuarios.getAsString("Nombre"));
            cMainObject.INSTANCE.setUSUARIO_FOTO(usuarios.getAsByteArray("Imagen"));

            // Only access type "T" enables training mode. A null TipoAcceso would throw here.
            String TIPOACCESO = usuarios.getAsString("TipoAcceso");
            if (TIPOACCESO.equals("T"))
                cMainObject.INSTANCE.setTRAINING(true);
            else
                cMainObject.INSTANCE.setTRAINING(false);

            cCommon.ReplicateUser();

            pLogger.AddSimpleEntry(pLogger.EntryKind.Login, "Login", "Login Successful.");

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext());

            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("lastuser", usuarios.getAsString("Codigo"));
            // The write is synchronous, so lastuser is saved before login continues.
            editor.commit();


            // Permissions are cleared last so the next check loads them for the new user.
            cDBUsers.clearPermissions();
        }
    }

    /**
     * Restarts the auto-park countdown from CLNT/AUTOPARK in seconds. A missing, unparsable, zero
     * or negative value leaves no timer running.
     */
    public void resetAutoCloseVentaTimer() {
        // Any previous timer is cancelled first, so only one countdown is ever pending.
        disableAutoCloseVentaTimer();

        String seconds = fpConfigData.getConfig("CLNT", "AUTOPARK");
        if (pBasics.isNotNullAndEmpty(seconds)) {
            int secs = 0;
            try {
                // A non-numeric value is swallowed and leaves secs at 0, which disables the timer.
                secs = Integer.valueOf(seconds);
            } catch (Exception ex) {

            }
            if (secs > 0) {
                autoCloseTimer = new Timer();
                autoCloseTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer fires on its own thread, so the check and the reset are posted
                        // to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // The sale is not reset while payment is in progress or while
                                // packs or supplements and modifiers are being picked. The
                                // countdown restarts instead.
                                if ((IS_COBRANDO_NOW) || (salesComponent.getCurrentMode() == cSalesComponent.Mode.packs) || (salesComponent.getCurrentMode() == cSalesComponent.Mode.supplementsAndModifiers)) {
                                    resetAutoCloseVentaTimer();
                                } else {
                                    resetSale(false);
                                }
                            }
                        });
                    }
                }, secs * 1000);
            }
        }
    }

    /**
     * With a listener set, showCashlessPopup hands the action bar to it instead of showing the bar
     * itself.
     */
    public void setOnCreatePopupViewListener(pSales.CreatePopupViewListener listener) {
        createPopupListener =listener;
    }

    /**
     * Builds the cashless action bar. Recharge and operations are enabled only when the ticket
     * already carries cashless information.
     */
    public void showCashlessPopup() {
        actionBar2 = new fpActionBar(this.context);
        actionBar2.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionBar2.setParentView(findActionBar(pSales.this));
        actionBar2.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        actionBar2.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        if (pBasics.isLandscapeCashRegister()) {
            // Both orientations use two columns. Landscape cash registers only add the extra
            // width.
            actionBar2.setNumColumns(2);
            actionBar2.setLandscapeEcrExtraWidth(true);
        } else {
            actionBar2.setNumColumns(2);
        }
        actionBar2.AddAction(CreateAction("SelectCustomer", cCommon.getLanguageString(R.string.SelectCustomer), cCommon.getDrawable(R.drawable.act_cashless_customer), null,true,actionListener2));
        actionBar2.AddAction(CreateAction("CreateCard", cCommon.getLanguageString(R.string.CreateCustomerCard), cCommon.getDrawable(R.drawable.act_cashless_create), null,true,actionListener2));
        actionBar2.AddAction(CreateAction("RechargeAccount", cCommon.getLanguageString(R.string.RechargeCard), cCommon.getDrawable(R.drawable.act_cashless_recharge), null, cPersistCashLess.hasTicketCashlessInformation(this.ticket),actionListener2));
        actionBar2.AddAction(CreateAction("Operations",  cCommon.getLanguageString(R.string.Operations), cCommon.getDrawable(R.drawable.act_cashless_operations), null, cPersistCashLess.hasTicketCashlessInformation(this.ticket),actionListener2));
        if (pSales.this.createPopupListener !=null) {
            pSales.this.createPopupListener.OnShow(actionBar2);
        } else {
            actionBar2.CreateVisualComponent();
            actionBar2.Show();
        }
    }

    /**
     * Checks whether the ticket is ready to finalize, then continues fast payment through the
     * listener with the given close mode.
     */
    public void showFastPaymentContinue(boolean closemode){
        pPayment.isReadyToFinalize(this, ticket, new FastPaymentContinueListener(this, closemode));
    }
}
