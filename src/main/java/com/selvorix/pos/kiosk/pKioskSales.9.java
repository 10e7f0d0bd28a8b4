package com.selvorix.pos.kiosk;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.pBackupRestore;
import com.selvorix.pos.pConfigurationLauncher;
import com.selvorix.pos.pUserLogin;
import com.selvorix.pos.TicketNumbers;

import totals.TicketTotals;
import java.text.SimpleDateFormat;

public class pKioskSales extends cGenericActivity {
    public Object adyenResultManager2;
    protected Intent callingIntent;
    public String lastCode;
    public String lastName;
    public Boolean autoCreate=true;
    public Boolean digitalMenu=false;
    protected boolean SAVED=false;
    public boolean busyFlag=false;
    public Integer registerId;
    public String caja;
    public int language;
    public String rateName;
    public String serviceKind;
    public sdTicket ticket;
    public cTicketView ticketView;

    public Thread codabarHideThread = null;

    public interface iLastTenderedCallback {
        void processed();
    }

    /**
     * The label always reads "1 x" because each read shows a single unit. The price comes from the
     * current ticket's rate, so ticket must not be null here.
     */
    public final void showCodabarReading(String itemCode, String itemDescription) {
        TextView tText = (TextView)findViewById(R.id.kiosk_text_codabar_code);
        tText.setText("1 x");
        tText = (TextView)findViewById(R.id.kiosk_text_codabar_name);
        tText.setText(itemDescription);
        Double price = cDBTicket.GetPriceAsIs(itemCode, ticket.GetCabecera().getTarifa(),null,null,null);
        tText = (TextView)findViewById(R.id.kiosk_text_codabar_price);
        tText.setText("(" + psCommon.INSTANCE.getNFormat().format(price) + ")");
        View v = findViewById(R.id.kiosk_layout_codabar_readed);
        v.setVisibility(View.VISIBLE);

        // Interrupting the earlier timer stops its sleep, so that thread exits without hiding the
        // panel. Only the latest read's three seconds count.
        if (codabarHideThread != null)
            codabarHideThread.interrupt();

        // Hides the read barcode panel after three seconds
        codabarHideThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                    // View changes must run on the main thread, so the hide is posted to the main
                    // looper rather than done on this worker thread.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run () {
                            View v = findViewById(R.id.kiosk_layout_codabar_readed);
                            v.setVisibility(View.GONE);
                        }
                    });
                } catch (InterruptedException e) {
                }
            }
        });

        codabarHideThread.start();
    }

    /**
     * Saves through cDBTicket's async save and reports the stored ticket to callback, or null for
     * any result other than syOK. A null callback is allowed.
     */
    public void saveTicket(final sdTicket ticket, final TicketCallback2 callback) {

        cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = ticket;

        // > print button
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.isDevicePrinterConfigured())
            data.PRINT = true;
        else
            data.PRINT = false;

        comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket t) {
                if (result == syTickets.syResult.syOK) {
                    if (callback != null)
                        callback.handleTicket(t);
                } else {
                    if (callback != null)
                        callback.handleTicket(null);
                }
            }
        });

        comm.execute(data);
    }

    /**
     * Does nothing without a ticket. Payment goes on only when the printer check reports Ok; any
     * other status stops here silently.
     */
    public final void checkPrinterThenCobro(final String target, final Boolean showRounding) {
        if (ticket==null)
            return;
        // The Belgian fiscal engine requires the employee to have an 11-character SSOC number
        if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
            String SSOC = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
            if (!pBasics.isNotNullAndEmpty(SSOC) || (SSOC.length()!=11)) {
                fpGatewayMessage conn = new fpGatewayMessage(context);
                MessageDialogs.showAlert(conn,pEnum.MessageKind.Alert,R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO, "");
                return;
            }
        }

        fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();

        // The printer is checked only if printing is always required by region, forced, or enabled
        // in CAJA/IMPRACTIVA. Otherwise null is passed, so no printer is checked.
        Boolean checkPrinter = true;
        if (!fpRegionData.getConfigBoolean("ALWAYS_PRINT")) {
            if (!cCommon.IsPrintingForced()) {
                if (!pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA"))) {
                    checkPrinter = false;
                }
            }
        }

        fpDevicePrinterStatus.getPrinterStatusAndQuestion(checkPrinter ? printer : null, new fpDevicePrinterStatus.PrinterStatusListener() {
            @Override
            public void onResult(fpDevicePrinterStatus.Status result) {
                if (result == fpDevicePrinterStatus.Status.Ok) {
                    ShowFastCobroContinue(target, showRounding);
                }
            }
        }, context);
    }

    public static Integer sessionCounter=0;
    public static final Object busyLock = new Object();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle extras = null;
        if (data != null)
            extras = data.getExtras();

        Boolean status = true;
        switch (requestCode) {
            // Missing extras count as paid (status stays true). The flag is cleared before
            // anything else so onStop can save again.
            case 20: // Fast cobro
                status = true;
                if (extras!=null)
                    status = extras.getBoolean("COBRADO");
                IS_COBRANDO_NOW=false;
                if (status) {
                    StringBuilder builder = new StringBuilder("Terminal=");
                    TicketCashBoxUtils.appendCashBox(ticket, builder, "; Receipt=");
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"Ticket cobrado",builder.append(ticket.GetCabecera().getNumticket()).toString());

                    String CONF = fpConfigData.getConfig("CLNT","MODELO");
                    String verMesas = fpConfigData.getConfig("CLNT","FORZARMESASINO");

                    if (fpConfigData.isScaleModelEnabled())
                        verMesas = "N";

                    String zonaPorDefecto = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");

                    // The kiosk stays open for a new sale only when tables are off, there is no
                    // default zone and MODELO is not "1". Otherwise the screen returns to its
                    // caller.
                    if (!pBasics.isEquals(verMesas, "S") && !pBasics.isNotNullAndEmpty(zonaPorDefecto) && !pBasics.isEquals("1", CONF)) {
                        if (ticket!=null) {
                            String CAJA = ticket.GetCabecera().getCaja();
                            int CODIGO=TicketNumbers.getTicketNumber(ticket);
                            String APT = cTicket.ObtenerInvoice(ticket);
                            Double total = cTicket.CalcularTotal(ticket);
                            Double cambio = cTicket.CalcularCambio(ticket);
                            Double propina = cTicket.GetPropina(ticket.GetCabecera());
                            // The shown amount is the ticket total plus tips, e.g. 10.00 + 1.50
                            // prints as 11.50 in the number format.
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.calculateTotal(ticket) + calculateTips(ticket));

                            showLastTendered(CAJA,CODIGO,total,propina,cambio,false,cCommon.LAST_VALUE_COBRADO, APT, new iLastTenderedCallback() {
                                @Override
                                public void processed() {
                                    // Listeners are cleared before ticket is set to null, so the
                                    // old ticket no longer updates this screen's view.
                                    pKioskSales.getTicketView(pKioskSales.this).ShowEmptyTicket();
                                    ticket.clearAllListeners();
                                    ticketView.TICKET = null;
                                    ticket = null;

                                    String usuarioSino = fpConfigData.getConfig("CLNT","USUARIOSINO");

                                    if (fpConfigData.isScaleModelEnabled())
                                        usuarioSino = "N";

                                    if (pBasics.isEquals(usuarioSino, "S")) {
                                        // Marking login in progress keeps onPause and onStop from
                                        // saving while the login screen is open.
                                        if (ticketView!=null)
                                            ticketView.IS_LOGEANDO_NOW = true;
                                        Intent DescLog = new Intent(pKioskSales.this, pUserLogin.class);
                                        DescLog.putExtra("INSIDEPLANO", true);
                                        // The login result comes back as request 52 and goes to
                                        // ticketView through the default branch.
                                        startActivityForResult(DescLog, 52);
                                    } else {
                                        // With MODELO "1" no ticket is opened here, and the screen
                                        // stays empty.
                                        if (!pBasics.isEquals(fpConfigData.getConfig("CLNT","MODELO"), "1")) {
                                            openOrCreateTicket(fpConfigData.getConfig("CAJA","CAJA"));
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        if (ticket != null) {
                            String CAJA = ticket.GetCabecera().getCaja();
                            int CODIGO = TicketNumbers.getTicketNumber(ticket);
                            String APT = cTicket.ObtenerInvoice(ticket);
                            Double total = cTicket.CalcularTotal(ticket);
                            Double cambio = cTicket.CalcularCambio(ticket);
                            Double propina = cTicket.GetPropina(ticket.GetCabecera());
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(TicketTotals.calculateTotal(ticket) + calculateTips(ticket));
                            showLastTendered(CAJA, CODIGO, total, propina, cambio, false, cCommon.LAST_VALUE_COBRADO, APT, new iLastTenderedCallback() {
                                @Override
                                public void processed() {
                                    // Result code 1 with LASTACTION "C", an empty CAJA and CODIGO
                                    // 0 tells the caller this sale was closed.
                                    callingIntent = new Intent();
                                    callingIntent.putExtra("CAJA", "");
                                    callingIntent.putExtra("CODIGO", 0);
                                    callingIntent.putExtra("LASTACTION", "C");
                                    ticket = null;
                                    if (ticketView!=null) {
                                        ticketView.CloseView();
                                        ticketView.Destroy();
                                    }
                                    ticketView=null;
                                    setResult(1, callingIntent);
                                    finish();
                                }
                            });
                        }
                    }
                } else {
                    // Se asigna el ticket de pago al ticket actual.
                    if (ticket!=null) {
                        // Payment was not completed, so changes made on the payment copy are
                        // copied back. When both are the same object there is nothing to copy.
                        if (cMainObject.INSTANCE.getTICKET_COBRO()!=ticket) {
                            cTicket.getzTicket().DuplicarTicketCompleto(cMainObject.INSTANCE.getTICKET_COBRO(),ticket);
                        }
                    }

                    if (ticketView!=null) {
                        ticketView.ShowTicket(ticket);
                    }
                }
                break;
            // Closes the screen with the same result as a finished sale.
            case 1003:
                callingIntent = new Intent();
                callingIntent.putExtra("CAJA", "");
                callingIntent.putExtra("CODIGO", 0);
                callingIntent.putExtra("LASTACTION", "C");
                ticket = null;
                if (ticketView!=null) {
                    ticketView.CloseView();
                    ticketView.Destroy();
                }
                ticketView=null;
                setResult(1, callingIntent);
                finish();
                break;
            // Clears the customer-screen flag first so the save guards in onPause and onStop apply
            // again.
            case 100:
                IS_CLIENTE_NOW=false;
                if (ticketView!=null)
                    ticketView.onActivityResult(requestCode, resultCode, data);
                break;
            // If the licence is still missing after the licence screen, the process is killed once
            // the message is dismissed. The return skips anything after the switch.
            case 32: // licencia definitiva
                if (!cMainObject.INSTANCE.isLicensed()) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            pMessage.removeOnMessageCallback();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                    return;
                }
                break;

            // The demo backup screen always ends in killing the process, whatever it returns.
            case 33333: // backup de demo
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            default:
                if (ticketView!=null)
                    ticketView.onActivityResult(requestCode, resultCode, data);
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        this.mFullScreenCoordinatorBased=true;
        this.mFullScreenForced=true;

        psCommon.INSTANCE.isExtendedLog();
        super.onCreate(_savedInstanceState);

        context = this;

        SetTitle(R.string.tituloventa);

        // A CODIGO of -1 means a new ticket; any other value is a stored ticket to open. The
        // default 0 counts as stored.
        caja = getIntent().getStringExtra("CAJA");
        lastCode = getIntent().getStringExtra("ZONA");
        lastName = getIntent().getStringExtra("PUESTO");
        registerId = getIntent().getIntExtra("CODIGO",0);
        this.autoCreate=getIntent().getBooleanExtra("AUTOCREATE",true);
        this.language=getIntent().getIntExtra("LANGUAGE",-1);
        this.rateName=getIntent().getStringExtra("TARIFA");
        this.serviceKind=getIntent().getStringExtra("SERVICEKIND");
        digitalMenu=getIntent().getBooleanExtra("DIGITALMENU",false);

        sHelpCaption = "Ayuda___Venta";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);

        // Sales that cannot be opened close the screen before any ticket work or device setup.
        if (!canOpenSales()) {
            ForceCerrarPantalla();
            return;
        }

        busyFlag=false;

        cMainObject mo = cMainObject.INSTANCE;
        if (mo.isDemo()) {
            // Local connections are not counted. The key is today's date as yyyyMMdd, so the count
            // starts again each day.
            if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local ) {
                // Demo mode limits the number of sales screens opened per day
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                String strDate= DateFormatter.formatNow(sdf);
                String key = new StringBuilder(strDate).toString();
                SharedPreferences pprefs = mo.getContext().getSharedPreferences("licensedef", Context.MODE_PRIVATE);
                int Ticks;
                if (!pprefs.contains(key)) {
                    Ticks = 1;
                    SharedPreferences.Editor editor =pprefs.edit();
                    editor.putInt(key,1);
                    editor.commit();
                }
                else {
                    Ticks = pprefs.getInt(key, 0);
                    Ticks++;
                    SharedPreferences.Editor editor =pprefs.edit();
                    editor.putInt(key,Ticks);
                    editor.commit();
                }
                // Up to 20 opens a day are allowed; on the 21st the message closes the screen.
                if (Ticks > 20) {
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

        if (registerId==-1) {
            if (autoCreate) {
                if (ticketView!=null) {
                    // The delay of 500 ms lets the layout settle before creation. busyLock keeps
                    // two posted tasks from each showing a busy dialog.
                    findViewById(R.id.kiosk_layout_banner).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized(pKioskSales.getBusyLock()) {
                                if (busyDialog==null) {
                                    busyDialog = inoutBusy.show(pKioskSales.this, true);
                                }
                            }
                            ticketView.CreateNewTicket(
                                    lastCode, lastName, caja);
                        }
                    },500);
                }
            } else {
                if (ticketView!=null) {
                    // Without auto-create the ticket is only prepared. busyFlag records that state
                    // for code outside these methods.
                    ticketView.PreCreateNewTicket(lastCode, lastName, caja);
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
                        cPersistDepartments.recalculateStocks();
                    }
                    busyFlag=true;
                }
            }

            // On screens smaller than 8 inches the pager moves to the second page.
            if (!pBasics.isPlus8Inch()) {
                if (viewPager != null)
                    viewPager.setCurrentItem(1);
            }
        } else {
            // A PUESTO name takes priority: the ticket is recovered or created by that name
            // instead of by CAJA and CODIGO.
            if (pBasics.isNotNullAndEmpty(lastName)) {
                RecoverOrCreateTicket(lastName);
            } else {
                if (ticket==null) {
                    psCommon.INSTANCE.isExtendedLog();
                    findViewById(R.id.kiosk_layout_banner).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized(pKioskSales.getBusyLock()) {
                                if (busyDialog == null) {
                                    busyDialog = inoutBusy.show(pKioskSales.this, true);
                                }
                            }
                            ticketView.ShowTicket(caja, registerId);
                        }
                    }, 500);
                } else {
                    psCommon.INSTANCE.isExtendedLog();
                    synchronized(busyLock) {
                        if (busyDialog == null) {
                            busyDialog = inoutBusy.show(this, true);
                        }
                    }
                    // Unlike the delayed branches, this shows the ticket right away under the same
                    // lock.
                    ticketView.ShowTicket(ticket);
                }
            }

        }

        adyenResultManager2 = AdyenNyc1.Companion.createResultManager(this);

        // The callback removes itself first so it runs only once per check.
        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
            @Override
            public void ExpiredDemoChecked(boolean expired) {
                cCommon.removeOnCheckExpiredDemoCallback();
                if (!expired) {
                    // In demo-only builds, the CANCEL button opens the sales site and then kills
                    // the process. OK kills it. NEUTRAL opens backup, whose result (33333) also
                    // kills it.
                    if (cMainObject.INSTANCE.getCurrentPragma().onlyDemo) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.BUY_APP_QUESTION),pKioskSales.getActivityContext(pKioskSales.this),cCommon.getLanguageString("Boton_Salir"),cCommon.getLanguageString("Boton_Comprar"),cCommon.getLanguageString("Boton_Copias"), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                switch (result) {
                                    case CANCEL:
                                        cAdSales.GotoWebpage(pKioskSales.getActivityContext(pKioskSales.this), cCommon.GetSalesWebsite());
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        break;
                                    case OK:
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        break;
                                    case NEUTRAL:
                                        Intent ii = new Intent(pKioskSales.this, pBackupRestore.class);
                                        ii.putExtra("PERMISOS",0);
                                        startActivityForResult(ii, 33333);
                                        break;
                                }
                            }
                        });
                        return;
                    } else {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__),pKioskSales.getActivityContext(pKioskSales.this), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                // Any answer other than OK ends the process. OK opens the licence
                                // page, whose result comes back as request 32.
                                if (result== pQuestion.DialogResult.OK) {

                                    Intent intent = new Intent(pKioskSales.getActivityContext(pKioskSales.this),pConfigurationLauncher.class);
                                    Bundle b = new Bundle();

                                    intent.putExtra("LAUNCH",cCommon.AssistPagesEnum.Licencia.value());
                                    startActivityForResult(intent,32);
                                } else {
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            }
                        });
                    }
                }
            }
        });

        pKioskSales sales = this;
        // The fiscalization check decides through closeScreenUnless whether the screen stays open.
        cCommon.checkFiscalizationLicense(this,false,false, expired -> {
            sales.closeScreenUnless(expired);
        });
    }

    @Override
    public void onDestroy() {
        if (psCommon.INSTANCE.isExtendedLog()) {
            isFinishing();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        CloseDevices();
        disableAutoCloseVentaTimer();
        if (psCommon.INSTANCE.isExtendedLog())
            isFinishing();
        // Saves and locks the open ticket once, and not while creating, logging in or choosing a
        // customer. SAVED then keeps onStop from saving it again.
        if (ticketView!=null)
            if (ticket!=null)
                if (!SAVED)
                    if (!IS_CREANDO_NOW) {
                        if (!ticketView.IS_LOGEANDO_NOW)
                            if (!IS_CLIENTE_NOW) {
                                ticketView.SaveTicketAndLockNoKitchen();
                                SAVED=true;
                            }
                    }
        super.onPause();
    }

    @Override
    public void onRestart() {
        if (psCommon.INSTANCE.isExtendedLog())
            isFinishing();
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        OpenDevices();
        resetAutoCloseVentaTimer();
        // While SAVED is true, neither onPause nor onStop saves the ticket.
        SAVED=true;
    }

    @Override
    public void onStop() {
        if (psCommon.INSTANCE.isExtendedLog())
            isFinishing();
        super.onStop();
        // Same guard as onPause, with one more rule: no save while a payment is in progress.
        if (ticketView!=null)
            if (ticket!=null)
                if (!SAVED)
                    if (!IS_COBRANDO_NOW)
                        if (!IS_CREANDO_NOW) {
                            if (!ticketView.IS_LOGEANDO_NOW)
                                if (!IS_CLIENTE_NOW)
                                    ticketView.SaveTicketAndLockNoKitchen();
                        }
    }

    /**
     * These flags mark a payment, a creation or a customer screen in progress. While one is set,
     * the automatic save in onPause and onStop is skipped.
     */
    public boolean IS_COBRANDO_NOW=false;
    public boolean IS_CREANDO_NOW=false;
    public boolean IS_CLIENTE_NOW=false;

    public Context context;
    public cCustomViewPager viewPager;

    public inoutBusy busyDialog = null;

    public interface TicketCallback2 {
        void handleTicket(sdTicket ticket);
    }
}
