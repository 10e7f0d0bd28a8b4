package com.selvorix.pos.kiosk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cFastPayment;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTranslations;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.QueryCursorLoader;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.fiscalization.Transmission;
import java.text.SimpleDateFormat;

public class pKioskSales extends cGenericActivity  {
    public Context context;

    public static final Object busyLock = new Object();

    public sdTicket ticket;
    public String caja;
    public String lastCode;
    public String lastName;
    public Integer registerId;

    protected Intent callingIntent;

    public int language;
    public Boolean autoCreate = true;
    public cCustomViewPager viewPager;
    public boolean busyFlag = false;

    public inoutBusy busyDialog = null;

    public boolean closing = false;
    public String pendingReason;

    public cTicketView ticketView;

    public interface TicketCallback2 {
        void handleTicket(sdTicket ticket);
    }

    public final void openOrCreateTicket(String caja) {
        this.caja = caja;
        this.lastCode = "";
        this.lastName = "";
        this.registerId = -1;
        this.autoCreate = true;
        this.busyFlag = false;

        // In demo mode with a non-local connection, tickets opened per calendar day are capped.
        // The counter is stored in the "licensedef" preferences under a key built from today's
        // date as yyyyMMdd, so each day starts from zero under a new key.
        if (cMainObject.INSTANCE.isDemo()) {
            if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
                final int maxKdsItemsAllowed = 20;
                int todayKdsItems;
                SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyyMMdd");
                StringBuilder sb = new StringBuilder();
                sb.append(DateFormatter.formatNow(localDateFormat));
                String todayDay = sb.toString();
                SharedPreferences prefs = cMainObject.INSTANCE.getContext().getSharedPreferences("licensedef", 0);
                // The first call of the day stores 1. Later calls read the stored value and add
                // one. The counter is written before the limit check, so a call that is then
                // rejected still counts.
                if (!prefs.contains(todayDay)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(todayDay, 1);
                    editor.commit();
                    todayKdsItems = 1;
                } else {
                    // With maxKdsItemsAllowed = 20, calls 1 to 20 of a day pass. Call 21 and every
                    // call after it reach the message and return.
                    todayKdsItems = prefs.getInt(todayDay, 0) + 1;
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt(todayDay, todayKdsItems);
                    editor.commit();
                }
                // Once over the limit, the screen is closed only when the user dismisses the
                // message. The method returns before any ticket is created or shown.
                if (todayKdsItems > maxKdsItemsAllowed) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            ForceCerrarPantalla();
                        }
                    });
                    pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                    SetActionBar();
                    return;
                }
            }
        }

        // The license check runs whenever the daily ticket count is a multiple of 20, for example
        // at 0, 20 and 40. This keeps the check off the path of every single ticket.
        if (cTicket.getzTicket().NumeroTicketsDiario() % 20 ==0) // Cada 20 tickets creados, comprobamos la validez de la licencia
            cCommon.CheckExpireLicense(this, true);

        // ticketView is dereferenced here, before the null check below. It must already be set
        // when this method is called.
        ticketView.PARENTACTIVITY = this;

        // registerId is reset to -1 at the top of this method, so the create branch is always
        // taken here. The ShowTicket branch is reached only when registerId is changed between the
        // reset and this point.
        if (registerId == -1) {
            if (ticketView ==null) {
                CerrarPantalla("P");
                return;
            }
            // autoCreate is also forced to true above, so CreateNewTicket is the path used here.
            // PreCreateNewTicket marks busyFlag instead of showing the busy dialog.
            if (autoCreate) {
                // The busy dialog is created only when none exists. Holding busyLock keeps
                // concurrent callers from stacking two dialogs.
                synchronized (busyLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(this, true);
                }
                ticketView.CreateNewTicket(lastCode,lastName, caja);
            } else {
                ticketView.PreCreateNewTicket(lastCode,lastName, caja);
                busyFlag = true;
            }
            // On screens 8 inches or larger, both panes are visible, so the pager is not moved.
            // Smaller screens switch to page 1 to show the ticket.
            if (!pBasics.isPlus8Inch()) {
                if (viewPager!=null)
                    viewPager.setCurrentItem(1);
            }

        } else {
            if (ticket ==null) {
                if (psCommon.INSTANCE.isExtendedLog());
                synchronized (busyLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(this, true);
                }
                ticketView.ShowTicket(caja, registerId);
            } else {
                if (psCommon.INSTANCE.isExtendedLog());
                synchronized (busyLock) {
                    if (busyDialog == null)
                        busyDialog = inoutBusy.show(this, true);
                }
                ticketView.ShowTicket(ticket);
            }
        }
    }

    /**
     * Closes without asking. The busy dialog is destroyed first, so none is left over the
     * finishing activity. The result tells the caller "D" with an empty register and code 0.
     */
    public void forceDirectClose() {
        synchronized (busyLock) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }
        callingIntent = new Intent();
        callingIntent.putExtra("CAJA","");
        callingIntent.putExtra("CODIGO",0);
        callingIntent.putExtra("LASTACTION","D");
        ticket = null;
        if (ticketView!=null) {
            ticketView.CloseView();
            ticketView.Destroy();
        }

        ticketView = null;
        closing = false;

        setResult(1, callingIntent);
        finish();
    }

    /**
     * With no ticket open, there is nothing to confirm or unlock, and the screen closes straight
     * away with the same "D" result as forceDirectClose.
     */
    public final void closeWithConfirmation(boolean savePendingOperations) {
        if (ticket ==null) {
            callingIntent = new Intent();
            callingIntent.putExtra("CAJA","");
            callingIntent.putExtra("CODIGO",0);
            callingIntent.putExtra("LASTACTION","D");
            if (ticketView!=null) {
                ticketView.CloseView();
                ticketView.Destroy();
            }

            ticketView = null;

            setResult(1, callingIntent);
            finish();
            return;
        }
        // Kiosk and DigitalMenu always go through the discard flow. Table mode asks for
        // confirmation only when the ticket has kitchen items. In that case the ticket is unlocked
        // on the server, not deleted.
        switch (cPersistKiosk.getKioskMode()) {
            case DigitalMenu:
            case Kiosk:
                discardTicket(savePendingOperations);
                break;
            case Table:
                if (cTicket.getzTicket().hasTicketKitchenItems(ticket)) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseadescartarcambios), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object task, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                cDBTicket.cCommUnlockTicket localComm = new cDBTicket.cCommUnlockTicket();
                                cDBTicket.cCommUnlockTicketData localData = new cDBTicket.cCommUnlockTicketData();
                                localData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                localData.CAJA = getCurrentTicket(pKioskSales.this).GetCabecera().getCaja();
                                localData.CODIGO = ticket.GetCabecera().getNumticket();
                                localComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                    @Override
                                    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                                        // On unlock failure, the error is posted to the main
                                        // looper because this completion may run off the UI
                                        // thread. The screen then stays open.
                                        if (result != syTickets.syResult.syOK) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                                                }
                                            });
                                            return;
                                        }
                                        setResult(1, callingIntent);
                                        finish();
                                    }
                                });
                                localComm.execute(localData);
                            }
                        }
                    }, savePendingOperations);
                } else {
                    discardTicket(savePendingOperations);
                }
                break;
        }
    }

    protected cFastPayment.FastCobroKindEnum mFastCobroKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;

    /**
     * Classifies the active payment method whose code equals seccion. Only card ("T") gives
     * CreditCard. Cash only, both, or no match at all give Cash.
     */
    @SuppressLint("Range")
    public cFastPayment.FastCobroKindEnum getFastCobroKind(String seccion) {
        advCursor cFich;
        mFastCobroKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;
        fpGenericDataSource dsFastCobro = DataSourceFactory.createDataSource(null, "main");
        // Quotes are doubled so the code cannot break out of the SQL literal
        String safeSeccion = seccion == null ? null : seccion.replace("'", "''");
        cFich = QueryCursorLoader.loadCursor("SELECT * from tm_MediosPago where Estado = 'A' and Codigo = '", safeSeccion, "'", dsFastCobro);
        boolean tieneCard = false;
        boolean tieneCash = false;

        while (!cFich.isAfterLast()) {
            if (cFich.getString(cFich.getColumnIndex("Tipo"))!=null)
                if (cFich.getString(cFich.getColumnIndex("Tipo")).equals("T"))
                    tieneCard = true;
            // Unlike the card check above, this line calls equals on Tipo without a null guard.
            if (cFich.getString(cFich.getColumnIndex("Tipo")).equals("C"))
                tieneCash = true;
            cFich.moveToNext();
        }
        DataSourceCloser.close(cFich, dsFastCobro);

        if (!tieneCash && tieneCard)
            mFastCobroKind = cFastPayment.FastCobroKindEnum.CreditCard;
        else if (!tieneCard && tieneCash)
            mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
        else
            mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
        return mFastCobroKind;
    }

    /**
     * This flow needs the UP_BORRARTICKET permission. Without it, the user only sees a
     * not-authorized message and nothing is discarded.
     */
    public final void discardTicket(boolean savePendingOperations) {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARTICKET)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.descartar_pedido_kiosko), context, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object task, pQuestion.DialogResult dialogResult) {
                    // The dialog result is handled on the main looper, so every ticket and view
                    // change below runs on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (dialogResult == pQuestion.DialogResult.OK) {
                                // When discarded tickets are printed, the ticket is voided through
                                // the printer path, but only if the printer reports Ok. Any other
                                // status leaves the ticket as it is.
                                if (fpRegionData.getConfigBoolean("IMPRIMIR_DESCARTES")) {
                                    fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinterOrTicketPrinter(), new fpDevicePrinterStatus.PrinterStatusListener() {
                                        @Override
                                        public void onResult(fpDevicePrinterStatus.Status status) {
                                            if (status == fpDevicePrinterStatus.Status.Ok) {
                                                // With the Belgian fiscal engine, voiding also
                                                // requires the fiscal device to answer OK or
                                                // WARNING. Otherwise an alert is shown and the
                                                // ticket is kept.
                                                if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                                                    cPrintParser.IsFiscalDeviceOnline(new cPrintParser.OnFiscalizeStatus() {
                                                        @Override
                                                        public void onStatus(Transmission.Status status) {
                                                            if ((status==Transmission.Status.OK) || (status==Transmission.Status.WARNING)) {
                                                                // The fiscal status callback may arrive on any
                                                                // thread. The void, the log entry and
                                                                // checkPrinterThenCobro run directly only on the
                                                                // main looper; otherwise they are posted there.
                                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                    cTicket.getzTicket().VoidTicket(getCurrentTicket(pKioskSales.this));
                                                                    StringBuilder sb = new StringBuilder();
                                                                    sb.append("Terminal=");
                                                                    TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                                                    sb.append(ticket.GetCabecera().getNumticket());

                                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                                                    checkPrinterThenCobro("", true);
                                                                } else
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        cTicket.getzTicket().VoidTicket(getCurrentTicket(pKioskSales.this));
                                                                        StringBuilder sb = new StringBuilder();
                                                                        sb.append("Terminal=");
                                                                        TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                                                        sb.append(ticket.GetCabecera().getNumticket());

                                                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                                                        checkPrinterThenCobro("", true);
                                                                    }
                                                                });
                                                            } else {
                                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                                    pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                                                                } else
                                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        pMessage.ShowMessage(getActivityContext(pKioskSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("DISPOSITIVO_FISCAL_NO_CONECTADO"), pEnum.MessageKind.Alert);
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    cTicket.getzTicket().VoidTicket(getCurrentTicket(pKioskSales.this));
                                                    StringBuilder sb = new StringBuilder();
                                                    sb.append("Terminal=");
                                                    TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                                    sb.append(ticket.GetCabecera().getNumticket());

                                                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                                    checkPrinterThenCobro("", true);
                                                }
                                            }
                                        }
                                    }, getActivityContext(pKioskSales.this));
                                } else {
                                    // Without printing, the ticket is saved and deleted on the
                                    // server in one call. ONLYOWNER limits this to the lock owner
                                    // unless the user may override ticket locks.
                                    if (getCurrentTicket(pKioskSales.this)!=null) {
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("Terminal=");
                                        TicketCashBoxUtils.appendCashBox(ticket, sb, "; Receipt=");
                                        sb.append(ticket.GetCabecera().getNumticket());

                                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket deleted", sb.toString());
                                        // The busy dialog stays up until the server call
                                        // completes. The completion destroys it under
                                        // getSyncLock(), which is a different lock from busyLock.
                                        synchronized (busyLock) {
                                            if (busyDialog == null)
                                                busyDialog = inoutBusy.show(pKioskSales.this, true);
                                        }

                                        cDBTicket.cCommSaveTicketAndDelete localComm = new cDBTicket.cCommSaveTicketAndDelete();
                                        cDBTicket.cCommSaveTicketAndDeleteData localData = new cDBTicket.cCommSaveTicketAndDeleteData();
                                        localData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                        localData.TICKET = ticket;
                                        localData.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                                        cTicket.zTicket ticketOperations = cTicket.getzTicket();
                                        localData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, ticketOperations);
                                        localComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                            @Override
                                            public void onCompleted(syTickets.syResult result, sdTicket deletedTicket) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        synchronized (getSyncLock()) {
                                                            inoutBusy.destroy(busyDialog);
                                                            busyDialog = null;
                                                        }
                                                        // On success, a new busy dialog is shown while the
                                                        // view is torn down and the activity finishes with
                                                        // the "D" result. On failure, the screen stays open
                                                        // with an error.
                                                        if (result == syTickets.syResult.syOK) {
                                                            synchronized (busyLock) {
                                                                if (busyDialog == null)
                                                                    busyDialog = inoutBusy.show(pKioskSales.this, true);
                                                            }
                                                            callingIntent = new Intent();
                                                            callingIntent.putExtra("CAJA","");
                                                            callingIntent.putExtra("CODIGO",0);
                                                            callingIntent.putExtra("LASTACTION","D");
                                                            ticket = null;
                                                            if (ticketView!=null) {
                                                                ticketView.CloseView();
                                                                ticketView.Destroy();
                                                            }

                                                            ticketView = null;

                                                            setResult(1, callingIntent);
                                                            finish();
                                                            return;
                                                        } else {
                                                            pMessage.ShowMessage(context,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                        localComm.execute(localData);
                                    }
                                }
                            }
                        }
                    });
                }
            }, savePendingOperations);
        } else {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Only the local connection looks up the ticket by caja and codigo and calls aCallback with
     * it, or with null if the lookup throws. The android and windows cases send a print request
     * for the last charged register and code instead.
     */
    public void loadTicketByCode(String caja, Integer codigo, TicketCallback2 aCallback) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case android:
            case windows:
                cDBTicket.cCommPrintTicket localComm = new cDBTicket.cCommPrintTicket();
                cDBTicket.cCommPrintTicketData localData = new cDBTicket.cCommPrintTicketData();
                localData.CAJA = cMainObject.INSTANCE.getLastCobroCaja();
                localData.CODIGO = cMainObject.INSTANCE.getLastCobroCodigo();
                localData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                localComm.execute(localData);
                break;
            case local:
                try {
                    sdTicket zTicket = cTicket.getzTicket().GetTicketByCodigo(caja,codigo);
                    if (aCallback != null)
                        aCallback.handleTicket(zTicket);
                } catch (Exception e) {
                    if (aCallback != null)
                        aCallback.handleTicket(null);
                }
                break;
        }
    }

    /**
     * A language of -1, or one equal to the default ISO language, returns baseString untranslated.
     * Any other language looks up label in the "PROD" translation class.
     */
    public final String translateLabel(String label, String baseString) {
        if ((language==-1) || (language==cTranslations.GetDefaultLanguageIso())) {
            return baseString;
        } else {
            return cTranslations.GetTranslationForClassIso("PROD", label, this.language);
        }
    }

    /**
     * Payment at the bar is on only when the kiosk parameters exist and cobroenbarra is "S".
     * Missing parameters mean it is off.
     */
    public final boolean isPaymentOnBar() {
        cPersistKiosk.cKioskExtraParams extraParams = cPersistKiosk.getDefinedParams();
        boolean _payonbar = false;
        if (extraParams!=null)
            _payonbar = pBasics.isEquals("S",extraParams.cobroenbarra);
        return _payonbar;
    }

    /**
     * Returns the automatic tip amount and, where it applies, records it on the ticket. A null
     * ticket, tips off, or manual mode ("A" not set) all give 0.
     */
    public final double calculateTips(sdTicket ticket) {
        if (ticket == null)
            return 0.0D;

        String activated = fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED");
        if (pBasics.isEquals(activated, "S")) {
            String mode = fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO");
            if (pBasics.isEquals(mode, "A")) {
                String tipsPayment = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
                String tipsPercentage = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
                String tipsTableOnly = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
                String tipsMinimumQuantity = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");

                try {
                    int tipsMinimumQuantityInt = Integer.valueOf(tipsMinimumQuantity).intValue();
                    // The tip applies only when the diner count is at least TIPS_COMENSALES. For
                    // example, with a minimum of 2, a ticket for 1 diner gets no tip.
                    if (!(ticket.GetCabecera().getComensales().intValue() < tipsMinimumQuantityInt)) {
                        // The tip is the total times the percentage over 100. For example, an
                        // amount of 50 at TIPS_PORCENTAJE 10 gives 5.0.
                        Double tipsPercentageDouble = (ticket.GetCabecera().getImporte().doubleValue() * Double.valueOf(tipsPercentage).doubleValue()) / 100.0D;
                        // With TIPS_SOLOMESAS "N", every ticket gets the tip. If writing the tip
                        // to the ticket throws, the computed amount is still returned.
                        if (pBasics.isEquals(tipsTableOnly, "N"))
                            try {
                                SetPropinaOnTicket(ticket, tipsPayment, tipsPercentageDouble, null);
                                return tipsPercentageDouble;
                            } catch (Exception exception) {
                                return tipsPercentageDouble;
                            }
                        // Otherwise, only tickets with a non-empty puesto (a table) get the tip.
                        // Tickets without one fall through and return 0.
                        if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto()))
                            try {
                                SetPropinaOnTicket(ticket, tipsPayment, tipsPercentageDouble, null);
                                return tipsPercentageDouble;
                            } catch (Exception exception) {
                                return tipsPercentageDouble;
                            }
                    }
                } catch (Exception exception) {
                    // Invalid tip configuration or ticket data: no tip is applied
                }
            }
        }
        return 0.0D;
    }
}
