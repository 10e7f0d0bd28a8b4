package com.selvorix.pos;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cAdvancedSpinner;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.process.SendProformaToCloud;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.ITicketsPendingCallback;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cTicketListAdapter;
import com.selvorix.pos.components.cZonasAdapter;
import com.selvorix.pos.components.cZonasContentAdapter;
import com.selvorix.pos.components.cZonasDesignAdapter;
import com.selvorix.pos.components.cZonasGridAdapter;
import com.selvorix.pos.components.dPlan;
import com.selvorix.pos.components.dTicketList;
import com.selvorix.pos.components.dTicketListPopup;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Sales-floor screen that lists parked tickets or the zone plan, and handles the results of the
 * login, sale and split screens it starts.
 */
public class pPark extends cGenericActivity {
    /**
     * Set from the LASTCOBRADO extra in onCreate, defaulting to true, and rewritten by the login
     * result; request 50 only acts on a login while this is true.
     */
    public boolean isActive = true;
    /**
     * Becomes true once request 50 returns a non-zero result and false again when request 10
     * returns; onResume only refreshes tickets for user login while it is false.
     */
    protected boolean ALREADY_LOGGED = false;
    public boolean autoSale = false;
    public cTicketView ticketView;
    public dPlan plan;
    public cZonasAdapter zonasAdapter = null;
    public cZonasContentAdapter zonasContentAdapter = null;
    public String currentCode;
    public Integer currentCount;
    public TicketPending selectedTicketPending;
    public cZonasGridAdapter zonasGridAdapter = null;
    public cZonasDesignAdapter zonasDesignAdapter = null;
    public Boolean enabled = Boolean.FALSE;
    public dTicketList ticketList;
    public cTicketListAdapter listaticketsAdapter;
    public dTicketListPopup ticketListPopup;
    public inoutBusy busyDialog = null;
    public String ZONA = "";

    public Context context;

    public fpDeviceScanner deviceScanner;

    public Object externalDeviceResultLauncher;

    /**
     * Guards busyDialog so that teardown in onPause does not overlap other code that holds the
     * same monitor.
     */
    public static final Object LOCK = new Object();

    public interface TicketCallback {
        void onTicket(sdTicket ticket);
    }

    /**
     * Opens the split-receipt screen to move part of a ticket. The source is the selected pending
     * ticket if there is one, otherwise currentCode and currentCount. With neither, an alert is
     * shown and nothing starts.
     */
    public void moveTicketContinuePartial(String newCaja, Integer newCodigo, String newzona, String newPuesto, TicketPending ticketPending) {
        String caja;
        Integer codigo;

        if (selectedTicketPending != null) {
            caja = selectedTicketPending.getTerminal();
            codigo = selectedTicketPending.getTicketNumber();
        } else if (pBasics.isNotNullAndEmpty(currentCode) && currentCount != 0) {
            caja = currentCode;
            codigo = currentCount;
        } else {
            cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
            return;
        }

        Intent intent = new Intent(this, pSplitReceipt.class);
        intent.putExtra("CAJA", caja);
        intent.putExtra("CODIGO", codigo);
        intent.putExtra("NEWZONA", newzona);
        intent.putExtra("NEWPUESTO", newPuesto);
        intent.putExtra("NEWCAJA", newCaja);
        intent.putExtra("NEWCODIGO", newCodigo);
        // Request code 14 has no case in onActivityResult, so this screen takes no action on its
        // result.
        startActivityForResult(intent, 14);
    }

    /**
     * Completion listener used when proforma printing is enabled but no printer is configured.
     * Once the mark-printed save finishes, whatever its result, it attempts the print and, if that
     * succeeds, saves the printed flag again and forwards the ticket to the cloud.
     */
    private class ProformaPrintListener implements cDBTicket.OncCommCompleted {
        private final pPark activity;
        private final sdTicket ticket;

        public ProformaPrintListener(pPark activity, sdTicket ticket) {
            this.activity = activity;
            this.ticket = ticket;
        }

        @Override
        public void onCompleted(syTickets.syResult result, sdTicket ticket1) {
            try {
                // Handed to the main looper so that the AsyncTask below is created and executed
                // from the UI thread.
                new Handler(Looper.getMainLooper()).post(() -> {
                    print(ticket);
                });
            } catch (Exception ignored) {
            }
        }

        /**
         * Prints on a background thread, then records the print on the UI thread. The printer
         * check is repeated here, so with no printer configured doInBackground returns true
         * without printing and the post-print steps still run.
         */
        private void print(sdTicket ticket2) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... voids) {
                    try {
                        String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                        if (dDevices.isDevicePrinterConfigured()) {
                            // The FORMATO config value picks the proforma layout, and layout 1 is
                            // used when it is empty. A non-numeric value makes parseInt throw
                            // NumberFormatException, which the IOException catch does not handle.
                            if (cCommon.isNotNullAndEmpty(formato)) {
                                cTicket.getzTicket().PrintProforma(ticket2, Integer.parseInt(formato), true);
                            } else {
                                cTicket.getzTicket().PrintProforma(ticket2, 1, true);
                            }
                        }
                    } catch (IOException e) {
                        // Only an IOException from the printer counts as failure, and then the
                        // ticket is not marked or sent.
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean success) {
                    if (success) {
                        // Marked in memory before the persistence call, so the ticket object shows
                        // "S" even if the save later reports an error.
                        ticket2.GetCabecera().setProformaPrinted("S");
                        cDBTicket.cCommSetPrintProformaTicketData dataSavePrintProforma = new cDBTicket.cCommSetPrintProformaTicketData();
                        cDBTicket.cCommSetPrintProformaTicket commSetPrintProformaTicket = new cDBTicket.cCommSetPrintProformaTicket();
                        dataSavePrintProforma.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        dataSavePrintProforma.CAJA = ticket2.GetCabecera().getCaja();
                        dataSavePrintProforma.CODIGO = ticket2.GetCabecera().getNumticket();
                        dataSavePrintProforma.PRINTED = true;
                        commSetPrintProformaTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult ticketSaveResult, sdTicket sdTicket) {
                                if (ticketSaveResult != syTickets.syResult.syOK) {
                                    new Handler(Looper.getMainLooper()).post(() -> {
                                        // The listener's own activity is used for the error
                                        // dialog, because this code runs inside an anonymous task
                                        // rather than the activity.
                                        pMessage.ShowMessage(contextOf(activity),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                pEnum.MessageKind.Error);
                                    });
                                }
                            }
                        });
                        commSetPrintProformaTicket.execute(dataSavePrintProforma);

                        // Every payment of the proforma ticket is set to state "D" in memory only;
                        // this loop does not persist it.
                        for (sdTicketPayment pago : ticket2.GetPagosTicket()) {
                            pago.setEstado("D");
                        }
                        // Sends the ticket captured by the listener; it is the same object as
                        // ticket2 because print is called with it.
                        sendProformaToCloud(ticket);
                    }
                }
            }.execute();
        }
    }

    /**
     * Entry point after a proforma is requested. There are three paths. With printing disabled,
     * the ticket only goes to the cloud. With a printer configured, it prints synchronously on the
     * calling thread, then marks, saves and sends. With no printer, it saves the printed flag
     * first and leaves print and send to ProformaPrintListener.
     */
    public final void processProforma(sdTicket ticket2) {
        if (fpConfigData.isProformaPrintEnabled()) {
            if (dDevices.isDevicePrinterConfigured()) {
                try {
                    String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                    // This repeats the check just made above, so within this branch it is always
                    // true.
                    if (dDevices.isDevicePrinterConfigured()) {
                        if (cCommon.isNotNullAndEmpty(formato)) {
                            cTicket.getzTicket().PrintProforma(ticket2, Integer.parseInt(formato), true);
                        } else {
                            cTicket.getzTicket().PrintProforma(ticket2, 1, true);
                        }
                    }
                    // Reached only when PrintProforma did not throw IOException; on IOException
                    // the save is skipped but the payment update and the cloud send below still
                    // run.
                    ticket2.GetCabecera().setProformaPrinted("S");
                    cDBTicket.cCommSetPrintProformaTicketData dataSavePrintProforma = new cDBTicket.cCommSetPrintProformaTicketData();
                    cDBTicket.cCommSetPrintProformaTicket commSetPrintProformaTicket = new cDBTicket.cCommSetPrintProformaTicket();
                    dataSavePrintProforma.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    dataSavePrintProforma.CAJA = ticket2.GetCabecera().getCaja();
                    dataSavePrintProforma.CODIGO = ticket2.GetCabecera().getNumticket();
                    dataSavePrintProforma.PRINTED = true;
                    commSetPrintProformaTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult ticketSaveResult, sdTicket sdTicket) {
                            if (ticketSaveResult != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    pMessage.ShowMessage(contextOf(pPark.this),
                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                            pEnum.MessageKind.Error);
                                });
                            }
                        }
                    });
                    commSetPrintProformaTicket.execute(dataSavePrintProforma);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs whether or not printing failed, because it sits outside the try.
                for (sdTicketPayment pago : ticket2.GetPagosTicket()) {
                    pago.setEstado("D");
                }
                sendProformaToCloud(ticket2);
            } else {
                // No printer path: the printed flag is saved before any print attempt, and the
                // listener then handles the print.
                ticket2.GetCabecera().setProformaPrinted("S");
                cDBTicket.cCommSetPrintProformaTicketData dataSavePrintProforma = new cDBTicket.cCommSetPrintProformaTicketData();
                cDBTicket.cCommSetPrintProformaTicket commSetPrintProformaTicket = new cDBTicket.cCommSetPrintProformaTicket();
                dataSavePrintProforma.TRAINING = cMainObject.INSTANCE.getTRAINING();
                dataSavePrintProforma.CAJA = ticket2.GetCabecera().getCaja();
                dataSavePrintProforma.CODIGO = ticket2.GetCabecera().getNumticket();
                dataSavePrintProforma.PRINTED = true;
                commSetPrintProformaTicket.SetOncCommCompleted(new ProformaPrintListener(this, ticket2));
                commSetPrintProformaTicket.execute(dataSavePrintProforma);
            }
        } else {
            sendProformaToCloud(ticket2);
        }
    }

    /**
     * The cloud send is skipped silently when the cloud setting is off. The callback ignores its
     * result, so a failed send is never reported.
     */
    public final void sendProformaToCloud(sdTicket ticket) {
        if (fpConfigData.isProformaCloudEnabled()) {
            SendProformaToCloud.SendV2(psCommon.INSTANCE.getMTrainingUsuario(),
                    ticket,
                    new SendProformaToCloud.ISendV2Callback() {
                        @Override
                        public void completed(boolean result) {

                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without result data nothing is handled, including a cancelled request 50 that carries no
        // Intent.
        super.onActivityResult(requestCode, resultCode, data);
        boolean isFull = false;
        if (data == null) return;
        Bundle bundle = data.getExtras();
        String caja;
        int codigo;
        String lastAction;

        switch (requestCode) {
            // Returning from the sales screen. The current ticket pointers are cleared and it is
            // decided whether this screen stays active. A fresh ticket is opened automatically
            // when the sale was closed ("C"), user login is off, tables are not forced, no default
            // zone is set and MODELO is not "1".
            case 10:
                ALREADY_LOGGED = false;
                cCore.INSTANCE.setCurrentTicketCaja(null);
                cCore.INSTANCE.setCurrentTicketNumero(null);
                psCommon.INSTANCE.isExtendedLog();
                this.SetPlanoActions();
                this.supportInvalidateOptionsMenu();
                isFull = pBasics.IsFullSize();
                if (isFull) {
                    caja = bundle.getString("CAJA");
                    codigo = bundle.getInt("CODIGO", 0);
                    lastAction = bundle.getString("LASTACTION");
                    // On full-size screens a returned ticket number marks the screen inactive
                    // before the login rules below run; with no ticket, the side ticket view is
                    // emptied.
                    if (codigo != 0) {
                        this.isActive=false;
                    } else {
                        if (this.ticketView != null) {
                            this.ticketView.TICKET = null;
                            this.ticketView.ShowEmptyTicket();
                        }
                    }
                    String pUSUARIOSINO = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                    // Scale models never use user login, whatever USUARIOSINO says.
                    if (fpConfigData.isScaleModelEnabled()) pUSUARIOSINO = "N";
                    // With user login on, the screen stays active only after a closed sale; any
                    // other last action leaves it inactive for the next login.
                    if (pBasics.isEquals(pUSUARIOSINO, "S")) {
                        if (pBasics.isEquals(lastAction, "C")) {
                            this.isActive = true;
                        } else {
                            this.isActive = false;
                        }
                    } else {
                        if (!pBasics.isEquals(lastAction, "C")) {
                            this.isActive = false;
                        } else {
                            this.isActive = true;
                            if (!fpConfigData.isScaleModelEnabled()) {
                                String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
                                String pFORZARMESASWITHAUTORECOVER = cCommon.getForzarMesasWithAutoRecover();
                                // Always false here, because the enclosing branch already requires
                                // that the scale model is off.
                                if (fpConfigData.isScaleModelEnabled()) pFORZARMESASWITHAUTORECOVER = "N";
                                if (!pBasics.isEquals(pFORZARMESASWITHAUTORECOVER, "S") && (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO")) && !pBasics.isEquals("1", MODELO))) {
                                    createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
                                }
                            }
                        }
                    }
                } else {
                    caja = bundle.getString("CAJA");
                    codigo = bundle.getInt("CODIGO", 0);
                    lastAction = bundle.getString("LASTACTION");
                    String pUSUARIOSINO = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                    if (fpConfigData.isScaleModelEnabled()) pUSUARIOSINO = "N";
                    if (pBasics.isEquals(pUSUARIOSINO, "S")) {
                        if (pBasics.isEquals(lastAction, "C")) {
                            this.isActive = true;
                        } else {
                            this.isActive = false;
                        }
                    } else {
                        if (!pBasics.isEquals(lastAction, "C")) {
                            this.isActive = false;
                        } else {
                            this.isActive = true;
                            if (!fpConfigData.isScaleModelEnabled()) {
                                String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
                                String pFORZARMESASWITHAUTORECOVER = cCommon.getForzarMesasWithAutoRecover();
                                if (fpConfigData.isScaleModelEnabled()) pFORZARMESASWITHAUTORECOVER = "N";
                                if (!pBasics.isEquals(pFORZARMESASWITHAUTORECOVER, "S") && (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO")) && !pBasics.isEquals("1", MODELO))) {
                                    createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
                                }
                            }
                        }
                    }
                }
                break;
            // Returning from a screen that reports a ticket: on full-size layouts a zero CODIGO
            // clears the side ticket view. ticketView is not null-checked here, unlike in request
            // 10.
            case 12:
                this.supportInvalidateOptionsMenu();
                isFull = pBasics.IsFullSize();
                if (isFull) {
                    caja = bundle.getString("CAJA");
                    codigo = bundle.getInt("CODIGO", 0);
                    if (codigo == 0) {
                        this.ticketView.TICKET = null;
                        this.ticketView.ShowEmptyTicket();
                    }
                }
                break;
            // Login result. 0 means cancelled and closes the screen; any other value logs in.
            // While active, result 1 may open a new ticket and return at once, and other values
            // close the screen.
            case 50:
                if (resultCode != 0) {
                    this.ALREADY_LOGGED = true;
                    this.SetPlanoActions();
                    this.supportInvalidateOptionsMenu();
                    if (this.isActive == true) {
                        if (resultCode==1) {
                            if (!fpConfigData.isScaleModelEnabled()) {
                                String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
                                String pFORZARMESASWITHAUTORECOVER = cCommon.getForzarMesasWithAutoRecover();
                                if (fpConfigData.isScaleModelEnabled()) pFORZARMESASWITHAUTORECOVER = "N";
                                if (!pBasics.isEquals(pFORZARMESASWITHAUTORECOVER, "S") && (!pBasics.isNotNullAndEmpty(fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO")) && !pBasics.isEquals("1", MODELO))) {
                                    createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
                                    // This break leaves the switch, so performAutoRecovery is
                                    // skipped once a new ticket has been created.
                                    break;
                                }
                            }
                        }
                        else {
                            if (cMainObject.INSTANCE.getVentaFamiliasAdapter() != null) {
                                cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                                cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                            }
                            if (this.ticketView != null) this.ticketView.CloseView();
                            finish();
                        }
                    }
                    // Also reached after finish() in the non-1 branch, and when isActive is false.
                    performAutoRecovery();
                } else {
                    if (cMainObject.INSTANCE.getVentaFamiliasAdapter() != null) {
                        cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                        cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                    }
                    if (this.ticketView != null) this.ticketView.CloseView();
                    finish();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstance);
        context = this;

        this.SetTitle(R.string.listadeticketsabiertos);
        // LASTCOBRADO and AUTO_SALE both default to true when the extra is absent.
        this.isActive = this.getIntent().getBooleanExtra("LASTCOBRADO", true);
        this.autoSale = this.getIntent().getBooleanExtra("AUTO_SALE", true);

        sHelpCaption = "Ayuda";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Plano);

        cPersistMedios.Initialize();

        // Cached VAT rates and taxes are dropped so that later lookups load them again.
        cTicket.clearTarifasIva();
        cTicket.clearImpuestosIva();
        ZONA = getIntent().getStringExtra("ZONA");
        zonasAdapter = new cZonasAdapter(this);
        zonasContentAdapter = new cZonasContentAdapter(this);
        zonasGridAdapter = new cZonasGridAdapter(this);
        zonasDesignAdapter = new cZonasDesignAdapter(this);

        SetActionBar();
        setScreenView();

        // ZONASPUESTOSSINO set to "S" keeps the zone plan. Any other value, or a scale model,
        // shows the ticket list for ZONA instead and hides the grid button.
        String FORZARMESAS = fpConfigData.getConfig("CLNT", "ZONASPUESTOSSINO");
        String MODELO = fpConfigData.getConfig("CLNT", "MODELO");
        if (fpConfigData.isScaleModelEnabled()) FORZARMESAS = "N";
        // without zones and seats the plan is replaced by the ticket list
        if (!pBasics.isEquals(FORZARMESAS, "S") || fpConfigData.isScaleModelEnabled()) {
            cAdvancedSpinner gridButton = this.findViewById(R.id.plano_toolbar_gridbutton);
            cAdvancedSpinner kindButton = this.findViewById(R.id.plano_toolbar_kindbutton);
            this.enabled = true;
            this.plan.setVisibility(View.GONE);
            this.ticketList.setVisibility(View.VISIBLE);
            this.ticketList.SetZonaAndRefresh(ZONA);
            gridButton.setVisibility(View.GONE);
        }

        // Registered in onCreate, which is the activity-result registration point during creation.
        externalDeviceResultLauncher = AdyenNyc1.Companion.createResultManager(this);

        registerTicketListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Callbacks and device listeners are detached on pause so that no server or card event
        // reaches a paused activity; onResume attaches them again.
        cTicketsPending.INSTANCE.setCallback(null);
        closeDevices();
        if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
            cCommon.RemovePRXDeviceCallback(cardReceiver);
        synchronized (LOCK) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        psCommon.INSTANCE.isExtendedLog();
        openDevices();
        // Before login, with user login enabled, the ticket refresh is delayed 100 ms; the card
        // reader is then not attached. In every other case the card reader is attached when it is
        // a PRX Dallas device.
        if (!ALREADY_LOGGED) {
            String pUSUARIOSINO = fpConfigData.getConfig("CLNT", "USUARIOSINO");
            if (fpConfigData.isScaleModelEnabled()) pUSUARIOSINO = "N";
            if (pBasics.isEquals(pUSUARIOSINO, "S")) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshTickets(pPark.this);
                    }
                }, 100);
            } else {
                if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
                    cCommon.AddPRXDeviceCallback(cardReceiver);
            }
        } else {
            if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas())
                cCommon.AddPRXDeviceCallback(cardReceiver);
        }

        // hardware keyboard shortcuts
        fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
            @Override
            public void onKeyPress(int keyCode) {
                psCommon.INSTANCE.isExtendedLog();

                // Raw key codes mapped to shortcuts: 120 opens actions, 111 opens the drawer, 110
                // reports that daily close is unavailable here, and 112 feeds the printer.
                switch (keyCode) {
                    case 120:
                        fpAction faction = new fpAction();
                        faction.setCode("Acciones");
                        doAction(faction);
                        break;
                    case 111:
                        openCashDrawer();
                        break;
                    case 110:
                        pMessage.ShowMessage(pPark.this,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.Daily_close_only_in_main_screen),
                                pEnum.MessageKind.Alert);
                        break;
                    case 112:
                        printerDevice printer = new printerDevice();
                        printer.feed(pCompliant.getDeviceIdentifier());
                        break;
                }
            }
        });
        cCommon.initializeServerSocketsCallback();
        cTicketsPending.INSTANCE.setCallback(new ITicketsPendingCallback() {
            @Override
            public void onServerFailure() {
                // A server failure closes this screen after releasing the busy dialog and the
                // shared family adapter.
                inoutBusy.destroy(busyDialog);
                if (cMainObject.INSTANCE.getVentaFamiliasAdapter() != null) {
                    cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                    cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                }
                if (ticketView != null) ticketView.CloseView();
                finish();
            }

            @Override
            public void onTicketsPendingUpdated() {
                // This may be called off the UI thread; the action-bar and popup updates are
                // posted to the main looper.
                inoutBusy.destroy(busyDialog);
                if (listaticketsAdapter != null) listaticketsAdapter.Refresh();

                TicketPending[] parkedTickets = filterCancellingPendingParkedTickets(
                        cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0])
                );

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (parkedTickets.length > 0) {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(true);

                        } else {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(false);
                        }

                        // An open popup is updated with the new list instead of opening a second
                        // popup. With no popup, one opens only when cancelling parked tickets
                        // exist.
                        if (ticketListPopup!=null) {
                            ticketListPopup.setParkedTickets(new ArrayList<>(Arrays.asList(parkedTickets)));
                        } else {
                            if (parkedTickets.length > 0) {
                                cancellingPendingParkedTicketsPopup(new ArrayList<>
                                        (Arrays.asList(parkedTickets)));
                            }
                        }
                    }
                });
            }

            @Override
            public void onTicketsPendingFullUpdated() {
                inoutBusy.destroy(busyDialog);
                if (listaticketsAdapter != null) listaticketsAdapter.Refresh();

                TicketPending[] parkedTickets = filterCancellingPendingParkedTickets(
                        cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0])
                );

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (parkedTickets.length > 0) {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(true);

                        } else {
                            GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(false);
                        }

                        if (ticketListPopup!=null) {
                            ticketListPopup.setParkedTickets(new ArrayList<>(Arrays.asList(parkedTickets)));
                        } else {
                            if (parkedTickets.length > 0) {
                                cancellingPendingParkedTicketsPopup(new ArrayList<>(Arrays.asList(parkedTickets)));
                            }
                        }
                    }
                });
            }
        });

        doInstantPartialSync();
        if (listaticketsAdapter != null) listaticketsAdapter.Refresh();

        // Checks the journey against the highest ticket number, and closeIfJourneyNotOpen decides
        // whether the screen closes.
        syTickets.getJourneyIsOpen(psCommon.INSTANCE.getMaxTicket(), this::closeIfJourneyNotOpen);

        TicketPending[] parkedTickets = filterCancellingPendingParkedTickets(
                cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0])
        );

        // Only shows the action when tickets exist; hiding it is left to the pending-ticket
        // callbacks.
        if (parkedTickets.length > 0) {
            this.GenericActionBar.getActionByCode("PendingCancellations").setIsVisible(true);
            cancellingPendingParkedTicketsPopup(new ArrayList<>(Arrays.asList(parkedTickets)));
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Loads the configured scanner if there is one; each serial read is treated as an external
     * barcode.
     */
    public void openDevices() {
        deviceScanner = dDevices.loadDeviceScanner();

        if (deviceScanner != null) {
            deviceScanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String data) {
                    externalBarcodeRead(data);
                }
            });
            deviceScanner.InitAsync();
        }
    }

    /**
     * windows and android connections ignore caja, codigo and callback: they queue a print of the
     * last charged ticket and never call back. Only local mode looks up the ticket and calls back,
     * passing null on any exception.
     */
    public void fetchTicket(String caja, Integer codigo, TicketCallback callback) {
        sdTicket ticket;

        switch (cCore.INSTANCE.getConnectionKind()) {
            case windows:
            case android:
                cDBTicket.cCommPrintTicket commPrintTicket = new cDBTicket.cCommPrintTicket();
                cDBTicket.cCommPrintTicketData dataPrintTTicket = new cDBTicket.cCommPrintTicketData();
                dataPrintTTicket.CAJA = cMainObject.INSTANCE.getLastCobroCaja();
                dataPrintTTicket.CODIGO = cMainObject.INSTANCE.getLastCobroCodigo();
                dataPrintTTicket.TRAINING = cMainObject.INSTANCE.getTRAINING();
                commPrintTicket.execute(dataPrintTTicket);
                break;
            case local:
                try {
                    ticket = cTicket.getzTicket().GetTicketByCodigo(caja, codigo);
                    if (callback != null) {
                        callback.onTicket(ticket);
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onTicket(null);
                    }
                }
                break;
            default:
                break;
        }

    }

}
