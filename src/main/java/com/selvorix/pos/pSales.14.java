package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSearchProducts;
import java.util.concurrent.Semaphore;

public class pSales extends cGenericActivity {
    public static final Object lockObject = new Object();
    public Semaphore paymentLock;
    public fpActionBar actionBar2;
    public Context context;
    public Boolean pendingFlag;


    public inoutBusy busyDialog;
    public cCustomViewPager viewPager;
    public boolean isClosing;

    public String zone;


    public String station;
    public String cashRegister;
    public sdTicket ticket;
    protected Intent callingIntent;

    public cSalesComponent salesComponent;
    public cSearchProducts productSearch;

    public cTicketView ticketView;

    public boolean IS_COBRANDO_NOW,IS_CREANDO_NOW,IS_CLIENTE_NOW;

    public boolean preCreated;

    public interface iLastTenderedCallback {
        void processed();
    }

    public interface CompletionListener {
        void completed(boolean confirm);
    }

    public final boolean resetSale(boolean cancelledEsc) {
        // With ALLOWPARK "N", an empty ticket cannot be parked; the warning is posted to the main
        // looper so this method may be called from any thread.
        if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","ALLOWPARK"))) {
            if (ticket != null && ticket.GetLineasTicket().isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.park_action_not_allowed));
                    }
                });
                return false;
            }
        }
        // With ALLOWPARK "T", only an empty ticket with no zone is refused; a ticket with a zone
        // or with lines goes on.
        if (pBasics.isEquals("T",fpConfigData.getConfig("CAJA","ALLOWPARK"))) {
            if (ticket != null && !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()) && ticket.GetLineasTicket().isEmpty()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.park_action_not_allowed));
                    }
                });
                return false;
            }
        }

        // Nothing is done until the screen is pre-created; then isClosing guards against a second
        // reset while one is still running.
        if (!preCreated) return false;
        // Evitar ejecucion simultanea
        if (isClosing) return false;
        isClosing = true;
        // Si no habia nada creado, cerramos pantalla
        if (ticket == null) {
            if (fpConfigData.isScaleModelEnabled()) {
                isClosing = false;
                return true;
            } else {
                ForceCerrarPantalla();
                isClosing = false;
                return true;
            }
        }
        // Si ticket vacio, borramos y cerramos pantalla
        if (ticket.GetLineasTicket().isEmpty()) {
            if (ticket != null) {
                cDBTicket.cCommDeleteTicket delete = new cDBTicket.cCommDeleteTicket();
                cDBTicket.cCommDeleteTicketData dtd = new cDBTicket.cCommDeleteTicketData();

                dtd.TRAINING = cMainObject.INSTANCE.getTRAINING();
                dtd.CAJA = ticket.GetCabecera().getCaja();
                dtd.CODIGO = ticket.GetCabecera().getNumticket();
                dtd.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                dtd.FULLDELETE = true;

                // Only the owner may delete, unless the user holds the permission to override
                // ticket locks.
                dtd.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, cTicket.getzTicket());

                delete.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult theResult, sdTicket processedTicket) {
                        // The delete result arrives on another thread; all UI work and finish()
                        // are moved to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (theResult != syTickets.syResult.syOK) {
                                    pSales.setInitialized(pSales.this, false);
                                    pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                } else {
                                    if (fpConfigData.isScaleModelEnabled()) {
                                        pSales.setInitialized(pSales.this, false);
                                        ticket = null;
                                        if (ticketView != null) {
                                            ticketView.ShowTicket(null);
                                            ticketView.ShowEmptyTicket();
                                        }
                                        return;
                                    }

                                    // Result extras tell the caller no ticket is open (empty CAJA,
                                    // CODIGO 0) and that the last action was a delete ("D").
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

                                    isClosing = false;
                                }
                            }
                        });
                    }
                });
                delete.execute(dtd);
            } else {
                if (fpConfigData.isScaleModelEnabled()) {
                    isClosing = false;
                    ticket = null;
                    if (ticketView != null) {
                        ticketView.ShowTicket(null);
                        ticketView.ShowEmptyTicket();
                    }
                    return false;
                }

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
                isClosing = false;
            }
        } else {
            // A ticket with lines is closed, not deleted: the scale model uses action "C", others
            // park it with "P". This path always returns false.
            if (fpConfigData.isScaleModelEnabled()) {
                CerrarPantalla("C",cancelledEsc,null);
            } else {
                CerrarPantalla("P",cancelledEsc,null);
            }
        }
        return false;
    }

    /**
     * When no pending ticket exists for the employee under this code, a question about an empty
     * ticket is posted to the main looper instead of opening one.
     */
    public final void openPendingTicketForEmployee(String pendingTicketCode, CompletionListener listener) {
        TicketPending tkt = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(), pendingTicketCode);
        if (tkt!=null) {
            showPendingTicket(pendingTicketCode,tkt,listener);
        } else {
            new Handler(Looper.getMainLooper()).post(new EmptyTicketQuestion(this, pendingTicketCode, listener));
        }
    }

    /**
     * IS_CREANDO_NOW stays set until request 103 returns.
     */
    public final void launchArticleCreation(String productoCodigo) {
        IS_CREANDO_NOW = true;
        Intent intent = new Intent(this, pConfigurationSelector.class);
        Bundle bundle = new Bundle();
        intent.putExtra("LAUNCH", cCommon.AssistPagesEnum.Articulos.value());
        intent.putExtra("DATAEXTRA", productoCodigo);
        intent.putExtra("ALLOWRESIZE", true);
        intent.putExtra("AUTOCREATE", true);

        startActivityForResult(intent, 103);
    }

    /**
     * The pending ticket is prepared before it is shown; the listener receives whether showing was
     * cancelled with Esc.
     */
    public final void showPendingTicket(String pendingTicketCode, TicketPending tkt, CompletionListener listener) {
        preparePendingTicket(pendingTicketCode);
        ticketView.ShowTicket(tkt.getTerminal(), tkt.getTicketNumber(), new cTicketView.IShowTicketListener() {
            @Override
            public void Continue(boolean cancelledEsc) {
                if (listener != null) listener.completed(cancelledEsc);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Bundle extras = null;
        super.onActivityResult(requestCode, resultCode, data);


        if (data != null) extras = data.getExtras();

        switch (requestCode) {
            case 20:
                // Request 20 returns from the payment screen: the payment semaphore is released
                // first so another payment can start, whatever the outcome.
                paymentLock.release();
                if (salesComponent != null) {
                    salesComponent.unfreeze(false);
                }

                // With no extras the payment counts as done (true); only an explicit COBRADO=false
                // takes the not-paid branch below.
                Boolean cobrado = true;
                if (extras != null) cobrado = extras.getBoolean("COBRADO");

                IS_COBRANDO_NOW = false;
                if (cobrado) {
                    if (ticketView != null)
                        ticketView.unfreeze(false);

                    if (ticket != null) {
                        StringBuilder logText = new StringBuilder("Terminal=");
                        TicketCashBoxUtils.appendCashBox(ticket, logText, "; Receipt=");
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket cobrado", logText.append(ticket.GetCabecera().getNumticket()).toString());
                    }


                    String modeloMesas = fpConfigData.getConfig("CLNT", "MODELO");
                    String usuarioSino = cCommon.getForzarMesasWithAutoRecover();

                    boolean recalldeMesas = false;

                    if (fpConfigData.isScaleModelEnabled()) usuarioSino = "N";

                    String zonaPorDefecto = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");

                    // Tables are recalled only when forced tables are off ("S" not set), no
                    // default zone is configured and MODELO is not "1"; the scale model always
                    // recalls and ignores the forced-tables setting.
                    if (!pBasics.isEquals(usuarioSino, "S") && !pBasics.isNotNullAndEmpty(zonaPorDefecto)) {
                        if (pBasics.isEquals("1", modeloMesas)) {
                            recalldeMesas = false;
                        } else {
                            recalldeMesas = true;
                        }
                    } else {
                        recalldeMesas = false;
                    }

                    if (fpConfigData.isScaleModelEnabled()) recalldeMesas = true;

                    // No table recall: after the last-tendered summary is shown, the screen
                    // returns "C" to the caller and finishes.
                    if (!recalldeMesas) {
                        if (ticket != null) {
                            final String pagado_terminal = ticket.GetCabecera().getCaja();
                            final int pagado_numticket = TicketNumbers.getTicketNumber(ticket);
                            final String pagado_invoice = cTicket.ObtenerInvoice(ticket);

                            final double total = pBasics.roundd(cTicket.CalcularTotal(ticket), cCore.INSTANCE.getCurrencyDecimals());
                            final double cambio = pBasics.roundd(cTicket.CalcularCambio(ticket), cCore.INSTANCE.getCurrencyDecimals());
                            final double tip = pBasics.roundd(cTicket.GetPropina(ticket.GetCabecera()), cCore.INSTANCE.getCurrencyDecimals());

                            // The summary shows total plus tip, each already rounded to the
                            // currency decimals; for example a total of 10.00 with a tip of 1.50
                            // shows 11.50.
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(total+tip);
                            showLastTendered(pagado_terminal, pagado_numticket, total, tip, cambio, false, cCommon.LAST_VALUE_COBRADO, pagado_invoice,
                                    new iLastTenderedCallback() {
                                        @Override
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

                                            setResult(1, callingIntent);
                                            finish();

                                        }
                                    });
                        }
                    } else {
                        // Recall: the screen stays open with an empty ticket and either asks for a
                        // user again, reopens the cash register's ticket, or in the scale model
                        // resets to no ticket.
                        if (ticket != null) {
                            final String pagado_terminal = ticket.GetCabecera().getCaja();
                            final int pagado_numticket = TicketNumbers.getTicketNumber(ticket);
                            final String pagado_invoice = cTicket.ObtenerInvoice(ticket);

                            final double total = pBasics.roundd(cTicket.CalcularTotal(ticket), cCore.INSTANCE.getCurrencyDecimals());
                            final double cambio = pBasics.roundd(cTicket.CalcularCambio(ticket), cCore.INSTANCE.getCurrencyDecimals());
                            final double tip = pBasics.roundd(cTicket.GetPropina(ticket.GetCabecera()), cCore.INSTANCE.getCurrencyDecimals());

                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(total+tip);
                            showLastTendered(pagado_terminal, pagado_numticket, total, tip, cambio, false,cCommon.LAST_VALUE_COBRADO, pagado_invoice,
                                    new iLastTenderedCallback() {
                                        @Override
                                        public void processed() {
                                            getTicketView(pSales.this).ShowEmptyTicket();

                                            // Listeners are removed before the reference is
                                            // dropped so the old ticket no longer raises events
                                            // into the view.
                                            ticket.clearAllListeners();
                                            ticketView.TICKET = null;
                                            ticket = null;

                                            String pedirUsuario = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                            if (fpConfigData.isScaleModelEnabled()) pedirUsuario = "N";

                                            // USUARIOSINO "S" asks for a user login first (request
                                            // 52); the scale model never does.
                                            if (pBasics.isEquals(pedirUsuario, "S")) {
                                                if (ticketView != null) {
                                                    ticketView.IS_LOGEANDO_NOW = true;
                                                }
                                                Intent intent = new Intent(pSales.this, pUserLogin.class);
                                                intent.putExtra("INSIDEPLANO", true);
                                                startActivityForResult(intent, 52);
                                            } else {
                                                String modelo = fpConfigData.getConfig("CLNT", "MODELO");
                                                if (!fpConfigData.isScaleModelEnabled()) {
                                                    // Model "1" does not reopen a ticket here.
                                                    if (!pBasics.isEquals(modelo, "1")) {
                                                        invokeShowTicket(pSales.this, fpConfigData.getConfig("CAJA", "CAJA"));
                                                    }
                                                } else {
                                                    ticketView.ShowTicket(null);
                                                    ticketView.ShowEmptyTicket();
                                                    salesComponent.setCurrentTicket(null);

                                                    ticket = null;
                                                    isClosing = false;
                                                }
                                            }

                                        }
                                    });
                        }
                    }
                } else {
                    // Copia el ticket de cobro sobre el ticket actual
                    if (ticket != null && cMainObject.INSTANCE.getTICKET_COBRO()!=ticket)
                        cTicket.getzTicket().DuplicarTicketCompleto(cMainObject.INSTANCE.getTICKET_COBRO(), ticket);

                    if (ticketView != null) ticketView.ShowTicket(ticket);
                    if (ticketView != null) ticketView.unfreeze(false);
                }

                resetAutoCloseVentaTimer();
                break;
            // Request 50 is a user change: the ticket creator is set to the newly logged-in user.
            case 50:
                if (ticketView != null)
                    ticketView.IS_LOGEANDO_NOW = false;
                if (resultCode == 1) {
                    if (this.ticket != null) {
                        ticket.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                        ticket.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
                    }

                    UpdateScreenOrientation();

                    if (salesComponent != null)
                        salesComponent.refreshCurrentSelectionNoMove();

                }
                break;
            // Request 52 is the login after a sale: on success the register's ticket is shown
            // again unless MODELO is "1". Any other result closes the screen.
            case 52:
                if (ticketView != null)
                    ticketView.IS_LOGEANDO_NOW = false;
                if (resultCode == 1) {
                    String modeloMesas = fpConfigData.getConfig("CLNT", "MODELO");

                    if (!pBasics.isEquals(modeloMesas, "1"))
                        showTicket(fpConfigData.getConfig("CAJA", "CAJA"));

                    UpdateScreenOrientation();

                    if (salesComponent != null)
                        salesComponent.refreshCurrentSelectionNoMove();
                } else {
                    ticket = null;
                    if (ticketView != null) {
                        ticketView.CloseView();
                        ticketView.Destroy();
                    }
                    ticketView = null;

                    setResult(1, callingIntent);
                    finish();
                }
                break;

            // Request 55 creates a new ticket. The busy dialog is created under lockObject so only
            // one is ever shown; a local connection uses the transparent variant.
            case 55:
                if (resultCode == 1) {
                    synchronized (lockObject) {
                        if (busyDialog == null) {
                            if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local)
                                busyDialog = inoutBusy.showTransparent(this);
                            else
                                busyDialog = inoutBusy.show(this, true);
                        }
                    }
                    ticketView.CreateNewTicket(zone, station, cashRegister);
                    // On screens not over 8 inches the pager moves to the page that holds the
                    // ticket: page 0 in landscape register layout, page 1 otherwise.
                    if (!pBasics.isPlus8Inch()) {
                        if (pBasics.isLandscapeCashRegister()) {
                            if (viewPager != null) viewPager.setCurrentItem(0);
                        } else {
                            if (viewPager != null) viewPager.setCurrentItem(1);
                        }
                    }
                    UpdateScreenOrientation();
                    SetSalesActions();
                } else {
                    // Any result other than 1 from request 55 closes the screen without a ticket.
                    ticket = null;
                    if (ticketView != null) {
                        ticketView.CloseView();
                        ticketView.Destroy();
                    }
                    ticketView = null;

                    setResult(1, callingIntent);
                    finish();
                }
                break;
            case 100:
                IS_CLIENTE_NOW = false;
                if (ticketView != null)
                    ticketView.onActivityResult(requestCode, resultCode, data);
                break;
            // Request 103 returns from product creation. Cached prices are invalidated, and the
            // product list is refreshed only when the new product's family is the one currently
            // shown.
            case 103:
                IS_CREANDO_NOW = false;
                if (resultCode == 1) {
                    // data is read without a null check; a result of 1 is expected to come with an
                    // Intent.
                    String pFAMILY = data.getStringExtra("FAMILY_CODE");
                    data.getStringExtra("PRODUCT_CODE");

                    cPersistPrices.invalidate();

                    boolean isSameFamily = true;
                    if (pBasics.isEquals(pFAMILY,salesComponent.getCurrentFamily())) {
                        isSameFamily = true;
                    } else {
                        isSameFamily = false;
                    }
                    if (isSameFamily) {
                        if (salesComponent != null)
                            salesComponent.refreshCurrentSelection(true);
                    }
                }
                break;
            case 104:
                if (resultCode == 1) {
                    if (productSearch != null) productSearch.RefreshProductos();
                    if (salesComponent != null)
                        salesComponent.invalidateCurrentSelection(false);
                }
                break;
            // Request 33333 ends the whole process.
            case 33333:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            // Request 32 checks the licence: when unlicensed, a message is shown and the process
            // is killed once it is dismissed.
            case 32:
                if (!cMainObject.INSTANCE.isLicensed()) {
                    pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                        @Override
                        public void MessageCallback() {
                            // The callback removes itself before killing the process so it cannot
                            // fire for a later message.
                            pMessage.removeOnMessageCallback();

                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    });

                    pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DemoFinalizada));
                }
                break;


            // Every other request code is passed on to the ticket view.
            default:
                if (ticketView != null) ticketView.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}
