package com.selvorix.pos;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import java.text.SimpleDateFormat;

public class pSales  extends cGenericActivity
{
    public String station;
    public String zone;
    public Integer ticketCode;
    public Boolean autoCreate;
    public Object adyenResultManager;
    public static final Object lockObject = new Object();

	public cScaleVisor scaleVisor;

    /**
     * A null scale visor makes this a no-op, so scale errors that arrive before the visor exists
     * are dropped.
     */
    public final void setScaleError(boolean isError, boolean isNegative) {
        cScaleVisor visor = this.scaleVisor;
        if (visor != null) {
            visor.setError(isError, isNegative);
        }
    }

    public Context context;
    public cSalesComponent salesComponent;
    public cTicketView ticketView;
    public cCustomViewPager viewPager;
    public cKeyboardSale keyboard;

    public Boolean externalOrder;
    public Boolean externalOrderPaid;
    public sdTicket ticket;
    public String cashRegister;
    public boolean askUser;
    public inoutBusy busyDialog;
    public boolean screenActive;
    public boolean IS_CREANDO_NOW;
    public boolean IS_COBRANDO_NOW;
    public boolean IS_FASTCOBRANDO_NOW;
    public boolean IS_CLIENTE_NOW;
    public boolean preCreated;
    protected boolean SAVED;
    public String keyboardLayout;
    public boolean inPack;
    public boolean inAdditional;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        psCommon.INSTANCE.isExtendedLog();

        super.onCreate(savedInstanceState);

        context = this;

        SetTitle(R.string.tituloventa);

        // Help is mandatory only on screens larger than 8 inches.
        if (pBasics.isPlus8Inch())
            mItemHelpShowMandatory = true;
        else mItemHelpShowMandatory = false;

        cashRegister = getIntent().getStringExtra("CAJA");
        zone = getIntent().getStringExtra("ZONA");
        station = getIntent().getStringExtra("PUESTO");
        ticketCode = getIntent().getIntExtra("CODIGO",0);
        autoCreate = getIntent().getBooleanExtra("AUTOCREATE", false);
        askUser = getIntent().getBooleanExtra("ASK_USER", false);
        externalOrder = getIntent().getBooleanExtra("IS_EXTERNAL_ORDER",false);
        externalOrderPaid = getIntent().getBooleanExtra("IS_EXTERNAL_ORDER_PAID",false);

        keyboardLayout = "";

        sHelpCaption = "Ayuda___Venta";
        sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Sales);

        String sAux = cPersistDepartments.isConfigurationOk();

        if (pBasics.isNotNullAndEmpty(sAux)) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(sAux), pEnum.MessageKind.Alert, ()->{
                ForceCerrarPantalla();
            });
        } else {
            if ((fpConfigData.isScaleModelRequired()) && (!fpConfigData.isScaleModelEnabled())) {
                pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("REQUIRED_INTEGRATED_SCALE_LICENSE"), pEnum.MessageKind.Alert, ()->{
                    ForceCerrarPantalla();
                });
            } else {
                String sLevelId = fpConfigData.getConfig("CLNT","TARIFAPORDEFECTO");
                boolean bOk = true;

                if (fpConfigData.isScaleModelEnabled()) {
                    if (!pBasics.isNotNullAndEmpty(sLevelId)) {
                        bOk = false;
                        pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("INTEGRATED_SCALE_DEFAULT_PRICE_LEVEL"), pEnum.MessageKind.Alert, ()->{
                            ForceCerrarPantalla();
                        });
                    } else {
                        // With the scale model enabled, at least one regular scale user other than
                        // the admin must exist. A count of zero or below stops the screen.
                        if (cDBUsers.getRegularScaleUsersWithoutAdminCount()<=0) {
                            bOk = false;
                            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("INTEGRATED_SCALE_NO_USERS"), pEnum.MessageKind.Alert, ()->{
                                ForceCerrarPantalla();
                            });
                        }
                    }
                }

                // When bOk is false a message has already been shown
                if (bOk) {
                    if (buildSalesView()) {
                        // The default price level is pushed to both the sales component and the
                        // core only when it is set. The component may be null, but the core is
                        // always updated.
                        if (pBasics.isNotNullAndEmpty(sLevelId)) {
                            if (salesComponent!=null) {
                                salesComponent.setCurrentPriceLevel(sLevelId);
                            }
                            cCore.INSTANCE.setCurrentPriceLevel(sLevelId);
                        }
                        UpdateScreenOrientation();
                        preCreated = false;
                        // The daily opening limit applies only to demo builds that are not on a
                        // local connection. Local demos skip this block entirely.
                        if ((cMainObject.INSTANCE.isDemo()) && (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local)) {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            String sKey = new StringBuilder(DateFormatter.formatNow(sdf)).toString();

                            SharedPreferences plano = cMainObject.INSTANCE.getContext().getSharedPreferences("licensedef", MODE_PRIVATE);
                            int iInvoices;

                            // The key is the current date as yyyyMMdd, so each day starts a new
                            // count at 1. A later day never reads an earlier day's value.
                            if (!plano.contains(sKey)) {
                                iInvoices = 1;
                                SharedPreferences.Editor editor = plano.edit();
                                editor.putInt(sKey, iInvoices);
                                editor.commit();
                            } else {
                                iInvoices = plano.getInt(sKey,0);
                                iInvoices ++;
                                SharedPreferences.Editor editor = plano.edit();
                                editor.putInt(sKey, iInvoices);
                                editor.commit();
                            }

                            // The counter is per calendar day and grows by one each time this
                            // screen is built. For example, the 21st opening on the same day gives
                            // 21 > 20, shows the limit message and closes the screen through the
                            // callback. Openings 1 to 20 continue normally.
                            if (iInvoices>20) {
                                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                                    @Override
                                    public void MessageCallback() {
                                        ForceCerrarPantalla();
                                    }
                                });
                                pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_DAY_TICKETS"));
                                SetActionBar();
                                // Returning here skips ticket creation, the NFC setup, the payment
                                // result manager and the license checks. SetActionBar is still
                                // called first so the bar is set up before the screen closes.
                                return;
                            }
                        }

                        if (!askUser) {
                            // A ticket code of -1 means there is no existing ticket to open.
                            // CODIGO defaults to 0 when the extra is missing, and 0 falls into the
                            // branch that shows an existing ticket.
                            if (ticketCode == -1) {
                                if (autoCreate) {
                                    // Creation is delayed by 500 ms on the main layout, so it
                                    // starts after the view has been laid out. The busy dialog is
                                    // opened first, and only if none is showing yet.
                                    findViewById(R.id.mainlayout).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The busy dialog is shown in transparent form on a
                                            // local connection and with the regular busy display
                                            // otherwise. Checking for null keeps a second dialog
                                            // from being stacked on the first.
                                            synchronized (getBusyLock()) {
                                                if (busyDialog==null) {
                                                    if (cCore.INSTANCE.getConnectionKind()==cCore.ConnectionKindEnum.local) {
                                                        busyDialog = inoutBusy.showTransparent(pSales.this);
                                                    } else {
                                                        busyDialog = inoutBusy.show(pSales.this, true);
                                                    }
                                                }
                                            }
                                            ticketView.CreateNewTicket(zone, station, cashRegister);
                                        }
                                    }, 500);
                                } else {
                                    // Without autoCreate the ticket is only pre-created, and
                                    // preCreated records that for later code. Stocks are
                                    // recalculated only when the STOCKENVENTA setting is exactly
                                    // "S".
                                    ticketView.PreCreateNewTicket(zone, station, cashRegister);
                                    if ("S".equals(fpConfigData.getConfig("CLNT","STOCKENVENTA"))) {
                                        cPersistDepartments.recalculateStocks();
                                    }
                                    preCreated = true;
                                }
                                // On screens of 8 inches or less, the pager opens on page 0 in
                                // landscape cash-register layout and on page 1 otherwise.
                                if (!pBasics.isPlus8Inch()) {
                                    if (pBasics.isLandscapeCashRegister()) {
                                        if (viewPager != null) {
                                            viewPager.setCurrentItem(0);
                                        }
                                    } else {
                                        if (viewPager != null) {
                                            viewPager.setCurrentItem(1);
                                        }
                                    }
                                }
                            } else {
                                if (ticket == null) {
                                    findViewById(R.id.mainlayout).postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            synchronized (getBusyLock()) {
                                                if (busyDialog==null) {
                                                    if (cCore.INSTANCE.getConnectionKind()==cCore.ConnectionKindEnum.local) {
                                                        busyDialog = inoutBusy.showTransparent(pSales.this);
                                                    } else {
                                                        busyDialog = inoutBusy.show(pSales.this, true);
                                                    }
                                                }
                                            }
                                            ticketView.ShowTicket(cashRegister, ticketCode);
                                        }
                                    }, 500);
                                } else {
                                    // This branch guards the busy dialog with the static
                                    // lockObject, while the delayed branches use getBusyLock().
                                    // When changing one of them, keep both in mind.
                                    synchronized (lockObject) {
                                        if (busyDialog==null) {
                                            if (cCore.INSTANCE.getConnectionKind()==cCore.ConnectionKindEnum.local) {
                                                busyDialog = inoutBusy.showTransparent(this);
                                            } else {
                                                busyDialog = inoutBusy.show(this, true);
                                            }
                                        }
                                    }

                                    ticketView.ShowTicket(ticket);
                                }
                            }
                        } else {
                            // When the user must be asked, login runs first and no ticket is
                            // created or shown here. Its result comes back under request code 55.
                            Intent myIntent = new Intent(this, pUserLogin.class);

                            myIntent.putExtra("INSIDEPLANO", true);

                            startActivityForResult(myIntent, 55);
                        }
                        SetActionBar();

                        this.createNfcDispatchSystem();

                        adyenResultManager = AdyenNyc1.Companion.createResultManager(this);

                        // Finalmente comprobaremos si es una demo expirada...
                        cCommon.setOnCheckExpiredDemoCallback(new cCommon.OnCheckExpiredDemoCallback() {
                            @Override
                            public void ExpiredDemoChecked(boolean expired) {
                                // The callback removes itself on first use, so the expiry check
                                // acts only once per registration.
                                cCommon.removeOnCheckExpiredDemoCallback();
                                if (!expired) {
                                    // For demo-only builds, OK kills the process, CANCEL opens the
                                    // sales website and then kills the process, and NEUTRAL opens
                                    // backup and restore under request code 33333.
                                    if ((cMainObject.INSTANCE.getCurrentPragma().onlyDemo)) {
                                        pQuestion.RunNoModal(
                                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                cCommon.getLanguageString(R.string.BUY_APP_QUESTION),
                                                getContext(pSales.this),
                                                cCommon.getLanguageString("Boton_Salir"),
                                                cCommon.getLanguageString("Boton_Comprar"),
                                                cCommon.getLanguageString("Boton_Copias"),
                                                new pQuestion.OnDialogResult() {
                                                    @Override
                                                    public void onResult(Object param, pQuestion.DialogResult result) {
                                                        switch (result) {
                                                            case OK:
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                                break;
                                                            case CANCEL:
                                                                cAdSales.GotoWebpage(getContext(pSales.this), cCommon.GetSalesWebsite());
                                                                android.os.Process.killProcess(android.os.Process.myPid());
                                                                break;
                                                            case NEUTRAL:
                                                                Intent intent = new Intent(pSales.this, pBackupRestore.class);
                                                                intent.putExtra("PERMISOS", 0);
                                                                startActivityForResult(intent, 33333);
                                                                break;
                                                            default:
                                                                break;
                                                        }
                                                    }
                                                });
                                    } else {
                                        pQuestion.RunNoModal(
                                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                                cCommon.getLanguageString(R.string._Desea_introducir_ahora_el_codigo_de_licencia_definitiva__),
                                                getContext(pSales.this), new pQuestion.OnDialogResult() {
                                                    @Override
                                                    public void onResult(Object param, pQuestion.DialogResult result) {
                                                        // Any answer other than OK ends the whole process,
                                                        // not just this screen. OK opens the license page
                                                        // under request code 32.
                                                        if (result == pQuestion.DialogResult.OK) {
                                                            Intent intent = new Intent(getContext(pSales.this), pConfigurationLauncher.class);
                                                            Bundle Opciones = new Bundle();
                                                            intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Licencia.value()));
                                                            startActivityForResult(intent, 32);
                                                        } else {
                                                            android.os.Process.killProcess(android.os.Process.myPid());
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        });
                        // The fiscalization license check may close this screen when it reports no
                        // success.
                        cCommon.checkFiscalizationLicense(this, false, false, (success)->{
                            pSales.this.closeScreenIfNotSuccess(success);
                        });
                    } else ForceCerrarPantalla();
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        if (psCommon.INSTANCE.isExtendedLog()) {
            this.isFinishing();
        }
        // The auto-close timer is stopped before destruction so it cannot fire on a destroyed
        // screen.
        disableAutoCloseVentaTimer();

        screenActive = false;

        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // The scale callback and the receipt refresh are only set up in onResume when the scale
        // model is enabled, so they are torn down under the same condition here.
        if (fpConfigData.isScaleModelEnabled()) {
            endAutoRefreshUserReceipts();
            psCommon.INSTANCE.setScaleVisorFrontCallback(null);
        }

        if (keyboard!=null) {
            // The current keyboard region is kept so it can still be read after the screen is
            // paused.
            keyboardLayout = keyboard.getRegionActual();
        }

        disableAutoCloseVentaTimer();

        CloseDevices();

        // This save is skipped while a ticket is being created, logged into, assigned a customer,
        // fast-paid or built as a pack, so those flows are not interrupted. SAVED is then set so
        // the onStop that follows does not save the same ticket a second time.
        if ((ticketView!=null) && (ticket!=null) && (!SAVED) && (!IS_CREANDO_NOW) && (!ticketView.IS_LOGEANDO_NOW) && (!IS_CLIENTE_NOW) && (!inPack) && (!IS_FASTCOBRANDO_NOW)) {
            ticketView.SaveTicketAndLockNoKitchen();
            SAVED = true;
        }

        // The hardware keypad listener is cleared so key presses stop reaching this screen while
        // it is paused. onResume installs a new one.
        fpDeviceKeyboard.setListener(null);

        super.onPause();
    }

    @Override
    public void onRestart()
    {
        if (psCommon.INSTANCE.isExtendedLog()) {
            this.isFinishing();
        }

        super.onRestart();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        OpenDevices();

        resetAutoCloseVentaTimer();

        // Clearing SAVED lets the next onPause or onStop save the ticket again after the screen
        // has come back.
        SAVED = false;

        // The scale callback is registered on every resume and cleared on every pause, so weight
        // and error events only arrive while this screen is in front.
        if (fpConfigData.isScaleModelEnabled()) {
            initTicketsPending();
            psCommon.INSTANCE.setScaleVisorFrontCallback(new psCommon.IScaleVisorFrontCallback() {
                @Override
                public void onError(boolean isError, boolean isNegative) {
                    pSales.handleScaleError(pSales.this, isError, isNegative);
                }

                @Override
                public void onWeight(double weight, double unitPrice, boolean inTare) {
                    pSales.handleScaleWeight(pSales.this, weight, unitPrice, inTare);
                }
            });
        }

        fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
            @Override
            public void onKeyPress(int keycode) {
                psCommon.INSTANCE.isExtendedLog();

                switch (keycode)
                {
                    case 0:         // Keypad 0
                        // Keys 0 to 14 and 103 only act when the sales keyboard exists. Otherwise
                        // the key is dropped without effect.
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("0");
                        break;
                    case 1:         // Keypad 1
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("1");
                        break;
                    case 2:         // Keypad 2
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("2");
                        break;
                    case 3:         // Keypad 3
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("3");
                        break;
                    case 4:         // Keypad 4
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("4");
                        break;
                    case 5:         // Keypad 5
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("5");
                        break;
                    case 6:         // Keypad 6
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("6");
                        break;
                    case 7:         // Keypad 7
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("7");
                        break;
                    case 8:         // Keypad 8
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("8");
                        break;
                    case 9:         // Keypad 9
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("9");
                        break;
                    case 10:        // Keypad .
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey(".");
                        break;
                    case 11:         // Keypad -
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("-");
                        break;
                    case 12:         // Keypad *
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("*");
                        break;
                    case 13:         // Keypad Enter
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("Enter");
                        break;
                    case 14:         // Keypad delete
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.clearValue();
                        break;
                    // Codes 100 to 102 refresh the lines, the totals and the display, and need no
                    // sales keyboard.
                    case 100:
                        pSales.invokeRefreshLines(pSales.this);
                        break;
                    case 101:
                        pSales.invokeUpdateTotals(pSales.this);
                        break;
                    case 102:
                        pSales.invokeUpdateDisplay(pSales.this);
                        break;
                    case 103:       // Keypad %
                        if (pSales.getKeyboard(pSales.this)!=null)
                            keyboard.SimulateKeyPressWithoutKey("%");
                        break;
                    case 111:
                        openCashDrawerIfAllowed();
                        break;
                    case 112:           // Alimentar papel
                        printerDevice printer = new printerDevice();
                        printer.feed(pCompliant.getDeviceIdentifier());
                        break;
                    case 110:       // Invocar movimientos de caja
                        // Cash movements are refused while a pack or an additional is being
                        // edited, and an alert is shown instead.
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinpack) , pEnum.MessageKind.Alert);
                        } else {
                            if (inAdditional) {
                                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinadditional) , pEnum.MessageKind.Alert);
                            } else {
                                openCashMovements();
                            }
                        }
                        break;

                    case 120:       // Events call
                        fpAction action = new fpAction();
                        action.setCode("Acciones");
                        doAction(action);
                        break;

                    // Codes 201 to 224 map to PLU "1" to "24", the code minus 200. For example,
                    // 215 inserts PLU "15". Any code not listed is ignored.
                    case 201:
                        insertProductByPlu("1");
                        break;

                    case 202:
                        insertProductByPlu("2");
                        break;

                    case 203:
                        insertProductByPlu("3");
                        break;

                    case 204:
                        insertProductByPlu("4");
                        break;

                    case 205:
                        insertProductByPlu("5");
                        break;

                    case 206:
                        insertProductByPlu("6");
                        break;

                    case 207:
                        insertProductByPlu("7");
                        break;

                    case 208:
                        insertProductByPlu("8");
                        break;

                    case 209:
                        insertProductByPlu("9");
                        break;

                    case 210:
                        insertProductByPlu("10");
                        break;

                    case 211:
                        insertProductByPlu("11");
                        break;

                    case 212:
                        insertProductByPlu("12");
                        break;

                    case 213:
                        insertProductByPlu("13");
                        break;

                    case 214:
                        insertProductByPlu("14");
                        break;

                    case 215:
                        insertProductByPlu("15");
                        break;

                    case 216:
                        insertProductByPlu("16");
                        break;

                    case 217:
                        insertProductByPlu("17");
                        break;

                    case 218:
                        insertProductByPlu("18");
                        break;

                    case 219:
                        insertProductByPlu("19");
                        break;

                    case 220:
                        insertProductByPlu("20");
                        break;

                    case 221:
                        insertProductByPlu("21");
                        break;

                    case 222:
                        insertProductByPlu("22");
                        break;

                    case 223:
                        insertProductByPlu("23");
                        break;

                    case 224:
                        insertProductByPlu("24");
                        break;


                }

            }

        });
    }

    @Override
    public void onStop()
    {
        if (psCommon.INSTANCE.isExtendedLog()) {
            this.isFinishing();
        }

        super.onStop();

        // The ticket is saved and locked here only when no creation, payment, fast payment, login,
        // customer step or pack is in progress and onPause has not already saved it since the last
        // onResume. Unlike onPause, an ongoing regular payment also blocks the save here.
        if ((ticketView!=null) && (ticket!=null) && (!SAVED) && (!IS_COBRANDO_NOW) && (!IS_FASTCOBRANDO_NOW) && (!IS_CREANDO_NOW) && (!ticketView.IS_LOGEANDO_NOW) && (!IS_CLIENTE_NOW) && (!inPack)) {
            ticketView.SaveTicketAndLockNoKitchen();
        }
    }

    /**
     * Any touch restarts the auto-close timer. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent me){
        resetAutoCloseVentaTimer();
        return false;
    }

    @Override public void onUserInteraction(){
        super.onUserInteraction();
        resetAutoCloseVentaTimer();
    }

}
