package com.selvorix.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import androidx.viewpager.widget.ViewPager;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.keyboards.cKeyboardSaleLower;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSearchProducts;
import com.selvorix.pos.helpers.cSearchReceipts;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class pSales extends cGenericActivity {
    public static final int DEFAULT_FLAG = 1;
    public static Integer counter = 0;
    public static final Object busyLock = new Object();
    /**
     * Static, so the setting is shared by every pSales instance. It is toggled by the enable,
     * disable and clear methods below.
     */
    public static boolean autoCloseEnabled = true;
    public String currentKey;
    public Context context;
    public cTicketView ticketView;
    public sdTicket ticket;
    public cSalesComponent salesComponent;
    public cKeyboardSale keyboardSale;
    public cKeyboardSaleLower keyboardSaleLower;
    public dProductLine productLine;
    public String cashRegister;
    public Integer ticketCode;
    public String zone;
    public PendingProduct pendingProduct;
    public String station;
    public cSearchProducts searchProducts;
    public cSearchReceipts searchReceipts;
    public Object lockObject;
    public cScaleVisor scaleVisor;
    public cCustomViewPager viewPager;
    public Boolean autoCreate;
    public Boolean closeRequested;
    public Boolean paymentRequested;
    public boolean preCreated;
    public inoutBusy busyDialog;
    public boolean screenReady;
    public boolean screenLoaded;
    public boolean refreshPending;
    /**
     * Exposed through semaphoreOf, so ticket work can be serialised by whoever holds a reference.
     */
    public final Semaphore ticketSemaphore;
    public cTicketView.iProductGenericAdded productGenericAddedListener;
    public fpAction.IActionListener actionBarListener;
    public CreatePopupViewListener createPopupViewListener;
    public String statusText;
    public fpActionBar actionBar;
    public fpAction.IActionListener menuActionListener;

    public interface TicketLoadedListener {
        void onTicketLoaded(sdTicket ticket);
    }

    public interface IProcessIdentityCard {
        void applied();

        void notApplied();
    }

    /**
     * Holds a product entry until it can be added to the ticket. A null quantity or price means no
     * value was given.
     */
    public static class PendingProduct {
        public String code;
        public Double quantity;
        public Double price;
        public cPersistProducts.cArticulo article;
        public String extraData;

        public PendingProduct() {}

        public PendingProduct(String code) {
            this.code = code;
            quantity = null;
            price = null;
        }

        public PendingProduct(String code, double quantity) {
            this.code = code;
            this.quantity = quantity;
            price = null;
        }

        public PendingProduct(String code, double quantity, Double price) {
            this.code = code;
            this.quantity = quantity;
            this.price = price;
        }

        public PendingProduct(String code, double quantity, Double price, cPersistProducts.cArticulo article, String extraData) {
            this.code = code;
            this.quantity = quantity;
            this.price = price;
            this.article = article;
            this.extraData = extraData;
        }
    }

    public interface ProcessCompletedListener {
        void completed(boolean success);
    }

    public interface ScaleLineListener {
        void onLineCreated(sdTicketLine line);
    }

    public static void Accion_PrintXInternal(Context context, boolean isActive, boolean requested) throws IOException {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new PrintXStatusListener(isActive, requested), context);
    }

    public static void invokeRefreshScreen(pSales sales) {
        sales.refreshScreen();
    }

    public static void invokeResetScale(pSales sales) {
        sales.resetScale();
    }

    public static void invokeProcessCode(pSales sales, String code, ProcessCompletedListener listener) {
        sales.processCode(code, listener);
    }

    public static void invokeOpenSearchProducts(pSales sales) {
        sales.openSearchProducts();
    }

    public static void invokeOpenSearchReceipts(pSales sales) {
        sales.openSearchReceipts();
    }

    public static void invokeProcessPendingProduct(pSales sales) {
        sales.processPendingProduct();
    }

    public static void disableAutoClose() {
        autoCloseEnabled = false;
    }

    public static ArrayList<String> GetTextFromCreatedItems(TemplateManager.TemplatePreview preview) {
        ArrayList<String> list = new ArrayList<>();
        for (TemplateManager.TemplateCreatedItem item : preview.TCI) {
            Bitmap bitmap = item._Image;
            TemplateManager.AccessText text = item._AccessText;
            // Items without text, or whose text is the literal string "null", are left out of the
            // result.
            if (text != null && !pBasics.isEquals(text.getText(), "null")) {
                list.add(item._AccessText.getText());
            }
        }
        return list;
    }

    public static void invokeCloseCurrentTicket(pSales sales) {
        sales.closeCurrentTicket();
    }

    public static String cashRegisterOf(pSales sales) {
        return sales.cashRegister;
    }

    public static void invokePrintTicket(pSales sales, sdTicket ticket) {
        sales.printTicket(ticket);
    }

    public static Integer ticketCodeOf(pSales sales) {
        return sales.ticketCode;
    }

    public static void invokePrintProformaAndCharge(pSales sales, sdTicket ticket) {
        sales.printProformaAndCharge(ticket);
    }

    public static cSalesComponent salesComponentOf(pSales sales) {
        return sales.salesComponent;
    }

    public static void invokeChargeTicket(pSales sales, sdTicket ticket) {
        sales.chargeTicket(ticket);
    }

    public static cTicketView ticketViewOf(pSales sales) {
        return sales.ticketView;
    }

    public static void invokePrintLastTicket(pSales sales) {
        sales.printLastTicket();
    }

    public static boolean isPreCreated(pSales sales) {
        return sales.preCreated;
    }

    public static void invokeUpdateTotals(pSales sales) {
        sales.updateTotals();
    }

    public static dProductLine productLineOf(pSales sales) {
        return sales.productLine;
    }

    public static void invokeProcessIdentityCard(pSales sales, String cardNumber, IProcessIdentityCard card) {
        sales.processIdentityCard(cardNumber, card);
    }

    private void printTicket(sdTicket ticket) {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new PrintTicketStatusListener(this, ticket), context);
    }

    public static String stationOf(pSales sales) {
        return sales.station;
    }

    public static void invokeAddScaleProduct(pSales sales, cScaleVisor.ScaleVisorData data, ScaleLineListener listener) {
        sales.addScaleProduct(data, listener);
    }

    /**
     * When proforma printing is disabled, the ticket is charged directly. When a printer is
     * configured, the proforma is printed, the flag is saved, every payment is marked "D" and the
     * ticket is charged. Without a printer, the whole ticket is saved with the proforma flag.
     * Charging then continues from ProformaSaveCompletedListener.
     */
    private void printProformaAndCharge(sdTicket ticket) {
        if (!fpConfigData.isProformaPrintEnabled()) {
            chargeTicket(ticket);
            return;
        }
        if (dDevices.isDevicePrinterConfigured()) {
            try {
                String config = fpConfigData.getConfig("CLNT", "FORMATO");
                if (dDevices.isDevicePrinterConfigured()) {
                    // A blank "FORMATO" setting falls back to format 1. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException, which the IOException catch
                    // below does not handle.
                    if (cCommon.isNotNullAndEmpty(config)) {
                        cTicket.getzTicket().PrintProforma(ticket, Integer.parseInt(config), Boolean.TRUE);
                    } else {
                        cTicket.getzTicket().PrintProforma(ticket, 1, Boolean.TRUE);
                    }
                    // The local header is flagged before the save command runs. It stays "S" even
                    // if the save later reports an error.
                    ticket.GetCabecera().setProformaPrinted("S");
                    cDBTicket.cCommSetPrintProformaTicketData data = new cDBTicket.cCommSetPrintProformaTicketData();
                    cDBTicket.cCommSetPrintProformaTicket command = new cDBTicket.cCommSetPrintProformaTicket();
                    data.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    data.CAJA = ticket.GetCabecera().getCaja();
                    data.CODIGO = ticket.GetCabecera().getNumticket();
                    data.PRINTED = Boolean.TRUE;
                    // The save result can arrive off the UI thread, so the error message is posted
                    // to the main looper before a dialog is shown.
                    command.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
                            if (result != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Context context = pSales.contextOf(pSales.this);
                                        cComponentsCommon common = cComponentsCommon.INSTANCE;
                                        pMessage.ShowMessage(context,
                                                common.getMasterLanguageString("Informaci\u00f3n al usuario"),
                                                common.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                pEnum.MessageKind.Error);
                                    }
                                });
                            }
                        }
                    });
                    command.execute(data);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Runs even when printing threw an IOException, so the payments are marked and the
            // ticket is charged whatever the print outcome.
            for (sdTicketPayment payment : ticket.GetPagosTicket()) {
                payment.setEstado("D");
            }
            chargeTicket(ticket);
            return;
        }
        ticket.GetCabecera().setProformaPrinted("S");
        cDBTicket.cCommSaveTicket command = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = ticket;
        // The ticket is only persisted here. It is not printed and stays locked, because charging
        // follows.
        data.PRINT = false;
        data.UNLOCK = false;
        command.SetOncCommCompleted(new ProformaSaveCompletedListener(this, ticket));
        command.execute(data);
    }

    public static String currentKeyOf(pSales sales) {
        return sales.currentKey;
    }

    public static void invokeSearchProduct(pSales sales, String text) {
        sales.searchProduct(text);
    }

    public static sdTicket ticketOf(pSales sales) {
        return sales.ticket;
    }

    public static void invokeAddProductByCode(pSales sales, String code) {
        sales.addProductByCode(code);
    }

    public static String zoneOf(pSales sales) {
        return sales.zone;
    }

    public static void invokeSetScaleError(pSales sales, boolean error, boolean forceRequestFocus) {
        sales.setScaleError(error, forceRequestFocus);
    }

    public static Semaphore semaphoreOf(pSales sales) {
        return sales.ticketSemaphore;
    }

    public static void invokeSetScaleWeight(pSales sales, double weight, double price, boolean stable) {
        sales.setScaleWeight(weight, price, stable);
    }

    public static cKeyboardSaleLower keyboardSaleLowerOf(pSales sales) {
        return sales.keyboardSaleLower;
    }

    public static void invokeSetStatusMessage(pSales sales, String text) {
        sales.setStatusMessage(text);
    }

    public static cKeyboardSale keyboardSaleOf(pSales sales) {
        return sales.keyboardSale;
    }

    public static void invokeAddProduct(pSales sales, String code, double quantity, Double price, cPersistProducts.cArticulo articulo, String extraData) {
        sales.addProduct(code, quantity, price, articulo, extraData);
    }

    public static boolean isAutoCloseEnabled() {
        return autoCloseEnabled;
    }

    public static Context contextOf(pSales sales) {
        return sales.context;
    }

    public static void invokeSetApplicationTitle(pSales sales, String title) {
        sales.setApplicationTitle(title);
    }

    public static void ignoreEvent() {}

    public static boolean isScreenLoaded(pSales sales) {
        return sales.screenLoaded;
    }

    public static void invokeCheckFastPayment(pSales sales, Boolean load) {
        sales.checkFastPayment(load);
    }

    public static boolean isScreenReady(pSales sales) {
        return sales.screenReady;
    }

    public static void invokeFinishSale(pSales sales, Boolean autoCreateState) {
        sales.finishSale(autoCreateState);
    }

    public static Object lockObjectOf(pSales sales) {
        return sales.lockObject;
    }

    public static Object getBusyLock() {
        return busyLock;
    }

    public static cTicketView.iProductGenericAdded productGenericAddedListenerOf(pSales sales) {
        return sales.productGenericAddedListener;
    }

    public static void clearAutoClose() {
        autoCloseEnabled = false;
    }

    public static PendingProduct pendingProductOf(pSales sales) {
        return sales.pendingProduct;
    }

    public static void enableAutoClose() {
        autoCloseEnabled = true;
    }

    public static cScaleVisor scaleVisorOf(pSales sales) {
        return sales.scaleVisor;
    }

    public static cSearchProducts searchProductsOf(pSales sales) {
        return sales.searchProducts;
    }

    public static cSearchReceipts searchReceiptsOf(pSales sales) {
        return sales.searchReceipts;
    }

    public static void setSalesComponent(pSales sales, cSalesComponent component) {
        sales.salesComponent = component;
    }

    public static void setTicketView(pSales sales, cTicketView view) {
        sales.ticketView = view;
    }

    public static void setStatusText(pSales sales, String text) {
        sales.statusText = text;
    }

    public static void setRefreshPending(pSales sales, boolean refreshPending) {
        sales.refreshPending = refreshPending;
    }

    public static void setPreCreated(pSales sales, boolean value) {
        sales.preCreated = value;
    }

    public static void setCurrentKey(pSales sales, String key) {
        sales.currentKey = key;
    }

    public static void setTicket(pSales sales, sdTicket ticket) {
        sales.ticket = ticket;
    }

    public static void setKeyboardSale(pSales sales, cKeyboardSale keyboard) {
        sales.keyboardSale = keyboard;
    }

    public static void setScreenLoaded(pSales sales, boolean value) {
        sales.screenLoaded = value;
    }

    public static void setScreenReady(pSales sales, boolean value) {
        sales.screenReady = value;
    }

    public static void setSearchProducts(pSales sales, cSearchProducts products) {
        sales.searchProducts = products;
    }

    public static void setSearchReceipts(pSales sales, cSearchReceipts receipts) {
        sales.searchReceipts = receipts;
    }

    /**
     * Resets the per-ticket state for the given cash register and then opens a ticket. A
     * ticketCode of -1 means a new ticket: it is created straight away when autoCreate is set,
     * otherwise it is only pre-created. Any other code shows either the held ticket or the ticket
     * loaded by register and code. The busy dialog opened here is shared through busyLock and is
     * only created if none is showing.
     */
    private void startTicket(String cashRegisterCode) {
        cashRegister = cashRegisterCode;
        zone = "";
        station = "";
        ticketCode = -1;
        autoCreate = Boolean.TRUE;
        paymentRequested = closeRequested = Boolean.FALSE;
        refreshTitle();
        preCreated = false;
        cMainObject object = cMainObject.INSTANCE;
        // Demo licences on a remote connection allow a limited number of tickets per day
        if (object.isDemo() && cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            String dayKey = new StringBuilder(DateFormatter.formatNow(dateFormat)).toString();
            SharedPreferences sharedPreferences = object.getContext().getSharedPreferences("licensedef", 0);
            int ticketCount;
            if (!sharedPreferences.contains(dayKey)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(dayKey, 1);
                // commit() writes synchronously, so the count is already stored before the limit
                // is compared.
                editor.commit();
                ticketCount = 1;
            } else {
                ticketCount = sharedPreferences.getInt(dayKey, 0) + 1;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(dayKey, ticketCount);
                editor.commit();
            }
            // The 21st ticket of the day and every later one is refused. After the message is
            // acknowledged, the screen is force-closed. startTicket returns before any ticket is
            // created or shown.
            if (ticketCount > 20) {
                pMessage.setOnMessageCallback(new pMessage.OnMessageCallback() {
                    @Override
                    public void MessageCallback() {
                        pSales.this.ForceCerrarPantalla();
                    }
                });
                pMessage.ShowMessage(this,
                        cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                        cCommon.getLanguageString("MAX_DAY_TICKETS"));
                SetActionBar();
                return;
            }
        }
        // Every ticket number that is a multiple of 20 re-runs the licence expiry check. The daily
        // number 0 also passes this test.
        if (cTicket.getzTicket().NumeroTicketsDiario() % 20 == 0) {
            cCommon.CheckExpireLicense(this, true);
        }
        ticketView.PARENTACTIVITY = this;
        // ticketCode was just set to -1 above, so as written this branch is always taken and the
        // later branches are not reached from here.
        if (ticketCode.intValue() == -1) {
            if (autoCreate) {
                // busyLock is static, so all instances share it. Only one busy dialog is opened
                // even if several paths race to show one.
                synchronized (busyLock) {
                    if (busyDialog == null) {
                        // Local connections get a transparent busy overlay, and remote ones get
                        // the regular dialog.
                        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                            busyDialog = inoutBusy.showTransparent(this);
                        } else {
                            busyDialog = inoutBusy.show(this, true);
                        }
                    }
                }
                ticketView.CreateNewTicket(zone, station, cashRegister);
            } else {
                ticketView.PreCreateNewTicket(zone, station, cashRegister);
                preCreated = true;
            }
            // On screens under 8 inches the pager moves to its first page in landscape
            // cash-register layout, and to its second page otherwise.
            if (!pBasics.isPlus8Inch()) {
                if (pBasics.isLandscapeCashRegister()) {
                    ViewPager pager = viewPager;
                    if (pager != null) {
                        pager.setCurrentItem(0);
                        return;
                    }
                } else {
                    ViewPager pager = viewPager;
                    if (pager != null) {
                        pager.setCurrentItem(1);
                    }
                }
            }
            return;
        }
        if (ticket == null) {
            synchronized (busyLock) {
                if (busyDialog == null) {
                    if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                        busyDialog = inoutBusy.showTransparent(this);
                    } else {
                        busyDialog = inoutBusy.show(this, true);
                    }
                }
            }
            ticketView.ShowTicket(cashRegister, ticketCode);
            return;
        }
        synchronized (busyLock) {
            if (busyDialog == null) {
                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                    busyDialog = inoutBusy.showTransparent(this);
                } else {
                    busyDialog = inoutBusy.show(this, true);
                }
            }
        }
        ticketView.ShowTicket(ticket);
    }

    public static void invokeCreateActionBar(pSales sales) {
        sales.createActionBar();
    }

    public static void doNothing() {}

    public static void invokeClearTicket(pSales sales) {
        sales.clearTicket();
    }

    public static boolean invokeCanExit(pSales sales, boolean force) {
        return sales.canExit(force);
    }

    /**
     * Delivers the ticket to the listener for local connections, or null if loading throws. For
     * android and windows connections, a print command for the last charged ticket is sent
     * instead. In that case the register and code arguments are ignored and the listener is never
     * called.
     */
    public static void loadTicket(String cashRegisterCode, Integer code, TicketLoadedListener listener) {
        switch (cCore.INSTANCE.getConnectionKind()) {
            case local:
                try {
                    sdTicket ticket = cTicket.getzTicket().GetTicketByCodigo(cashRegisterCode, code);
                    if (listener != null) {
                        listener.onTicketLoaded(ticket);
                        return;
                    }
                    break;
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onTicketLoaded(null);
                    }
                    break;
                }
            case android:
            case windows:
                {
                    cDBTicket.cCommPrintTicket command = new cDBTicket.cCommPrintTicket();
                    cDBTicket.cCommPrintTicketData data = new cDBTicket.cCommPrintTicketData();
                    cMainObject object = cMainObject.INSTANCE;
                    data.CAJA = object.getLastCobroCaja();
                    data.CODIGO = object.getLastCobroCodigo();
                    data.TRAINING = object.getTRAINING();
                    command.execute(data);
                    return;
                }
            default:
                break;
        }
    }

    public static void invokePrepareTicket(pSales sales, String text) {
        sales.prepareTicket(text);
    }

    public static void invokeStartTicket(pSales sales, String cashRegisterCode) {
        sales.startTicket(cashRegisterCode);
    }

    /**
     * Computes the automatic tip for a ticket and tries to store it on the ticket. It returns 0.0
     * when the ticket is null, when tips are not activated ("S"), or when the mode is not
     * automatic ("A"). It also returns 0.0 when any step fails. For example, with a percentage of
     * "10", a base of 45.50 and 2 currency decimals, the tip is roundd(4.55, 2) = 4.55.
     */
    private double calculateTip(sdTicket currentTicket) {
        double tipAmount = 0.0;
        if (currentTicket != null && pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S")
                && pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
            String codigopago = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
            String porcentaje = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
            String solomesas = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
            String comensalesmin = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");
            String antestax = fpConfigData.getConfig("CLNT", "TIPS_ANTESTAX");
            try {
                // Integer.valueOf throws on a null or non-numeric setting. The catch below then
                // turns that into a tip of 0.0 instead of an error.
                int minimumDiners = Integer.valueOf(comensalesmin);
                if (currentTicket.GetCabecera().getComensales().intValue() < minimumDiners) {
                    return 0.0;
                }
                Double importe = currentTicket.GetCabecera().getImporte();
                // An "antestax" value of "A" takes the tip from the taxable base. Any other value,
                // including null, uses the full amount.
                Double base = pBasics.isEquals("A", antestax) ? currentTicket.GetCabecera().getBaseImponible() : importe;
                tipAmount = pBasics.roundd(base * Double.valueOf(porcentaje) / 100.0, cMainObject.INSTANCE.getCurrencyDecimals());
                // Unless the table-only setting is exactly "N", tickets without a puesto get no
                // tip. The amount is computed before this check, but the early return discards it.
                if (!pBasics.isEquals(solomesas, "N") && !pBasics.isNotNullAndEmpty(currentTicket.GetCabecera().getPuesto())) {
                    return 0.0;
                }
            } catch (Exception e) {
                return 0.0;
            }
            try {
                SetPropinaOnTicket(currentTicket, codigopago, tipAmount, null);
            } catch (Exception e) {
                // the computed tip is returned even when it could not be stored on the ticket
            }
        }
        return tipAmount;
    }

    public static void invokeShowSideMenu(pSales sales) {
        sales.showSideMenu();
    }

    public static void requireInstance(pSales sales) {
        sales.getClass();
    }

    public static boolean invokeIsLineEditable(pSales sales, sdTicketLine line) {
        return sales.isLineEditable(line);
    }
}
