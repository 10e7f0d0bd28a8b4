package com.selvorix.pos;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPaymentMethods;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.cTiposServicio;
import com.selvorix.pos.components.cTiposTicket;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.helpers.cPaymentDevoluiva;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;
import com.viewpagerindicator.CirclePageIndicator;
import java.text.DecimalFormat;
import android.content.Context;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.TicketTotals;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import com.selvorix.components.ui.UiDrawables;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.components.cDivisasAdapter;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;
import java.util.ArrayList;
import java.util.Locale;
import android.util.TypedValue;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.process.SendProformaToCloud;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;
import java.io.IOException;
import android.view.KeyEvent;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;
import java.text.SimpleDateFormat;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import android.os.Environment;
import com.selvorix.base.common.pExternalStorage;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.commons.persistence.ticket.Ticket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import java.io.File;
import java.io.FileWriter;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.assist.QueryBuilderHelper;
import com.selvorix.pos.assist.ValuesStringAppender;
import com.selvorix.pos.assist.DataConnectionCounter;
import com.selvorix.cloud.commons.generators.setup.upload.DataSourceFactory;
import com.selvorix.cloud.commons.generators.setup.upload.FirstRecordReader;
import com.selvorix.pos.commons.persistence.CurrencySymbolAppender;
import com.selvorix.pos.helpers.cSalesGermanWork;
import java.text.NumberFormat;
import androidx.annotation.Nullable;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.alnolix.larpaymentapi.transaction.data.TransactionResult;

/**
 * Helpers such as createContent, MountCabecera, SetActionBar, CreateAction, computeScaleVisor,
 * createNfcDispatchSystem and SendEmailFileAttach, and fields such as ActivityMenu, DrawerMenu and
 * layoutActionsPDA, are inherited from cGenericActivity or its ancestors. The caller gets result
 * code 2. COBRADO is set true only in finishPaidWithResult; the other exits set it false or, when
 * the ticket is null, pass callingIntent unchanged.
 */
public class pPayment extends cGenericActivity implements ITransactionDoneListener {
    public static final String TAG = "pPayment";

    /**
     * Callback of checkIdentityCard. applied() is called when the code was handled as a cashless
     * identity card, including the cases that end in an expiry or unknown-customer message.
     * notApplied() is called when cashless is off or the lookup failed, so the caller can fall
     * back to loyalty-card or customer handling with the same text.
     */
    public interface IProcessIdentityCard {
        public void applied();
        public void notApplied();
    }

    /**
     * The ticket being charged. onCreate sets it from the shared main object and onActivityResult
     * replaces it after a split. Many methods dereference it without a null check, so they rely on
     * onCreate having found a ticket.
     */
    public sdTicket ticket = null;

    public static Integer activeCount = 0;
    public static Handler handler = null;

    /**
     * Currency code last passed to useCurrency, kept as given, so null or empty means the main
     * CLNT/DIVISA currency. It goes with every payment line added through paymentLines.addPayment.
     */
    public String currencyCode = "";
    public DecimalFormat quantityFormat;
    public DecimalFormat amountFormat;
    public DecimalFormat amountFormat2;
    /**
     * currencyFormat is rebuilt by applyCurrencyFormats from currencyPattern. It formats the total
     * and paid labels, the pending amount and the amounts quoted in the vale and tip questions.
     */
    public DecimalFormat currencyFormat;
    public DecimalFormat amountFormat4;
    public DecimalFormat formatCurrencyGrouped2;
    public DecimalFormat cashFormat;
    public DecimalFormat cardFormat;
    public DecimalFormat taxFormat;
    public DecimalFormat discountFormat;
    public DecimalFormat changeFormat;
    /**
     * zone and posCode come from the ZONA and PUESTO extras and are forwarded to the split-receipt
     * screen.
     */
    public String zone;
    public String posCode;
    public String cashRegister;
    public Integer cashCode;
    /**
     * Set from the RECOBRO extra. When it is true, refreshTicketType and refreshServiceType do
     * nothing, and the flag is passed on to every cFastPayment created here.
     */
    public boolean recobro;

    protected Intent callingIntent;
    public DecimalFormat numberFormat;

    /**
     * Labels written by refreshTotals. dueLabel switches between the Falta_por_Pagar_ and
     * Total_a_Devolver_ captions, and changeLabel shows the matching amount in the pending or
     * completed colour.
     */
    public TextView totalLabel;
    public TextView paidLabel;
    public TextView changeLabel;
    public TextView dueLabel;

    /**
     * Shows the division text produced by applyDivision, for example "(3 x 30.00)". It may be
     * absent from some layouts, so it is null-checked when set up.
     */
    public TextView divideView;
    /**
     * currencySymbol and currencyDecimals are set by useCurrency through applyCurrencyFormats.
     */
    public String currencySymbol;
    public int currencyDecimals;

    /**
     * A new instance is created for each finalize, void or card removal. Each one is wired to the
     * same exporter, preview, drawer, customer display, recobro flag and ticket.
     */
    public cFastPayment fastPayment;
    public boolean cashBackMode;
    public int paymentCount;
    public double totalAmount;
    public double paidAmount;
    public double changeAmount;
    /**
     * lastAmount and defaultKey hold the total and the customer code seen by the last
     * refreshTicketType pass. When neither has changed, repeated calls do nothing.
     */
    public double lastAmount = 0.0;
    public String secretKey = "SECRET_PLACEHOLDER";

    /**
     * Registered on the ticket in onCreate and removed in onDestroy. Only onTicketChanged reacts;
     * the add events are ignored.
     */
    public sdTicket.OnTicketListener ticketListener = new sdTicket.OnTicketListener() {
        @Override
        public void onPaymentAdded(sdTicketPayment payment) {
        }

        @Override
        public void onLineAdded(sdTicketLine line) {
        }

        @Override
        public void onInfoExtraAdded(sdTicketInfoExtra infoExtra) {
        }

        @Override
        public void onTicketChanged(sdTicket ticket) {
            // The refresh is posted to the main looper, so the label and view updates run on the
            // UI thread whichever thread raises the change.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    // closeTicket forwards to refreshTotals. refreshCashlessState then shows or
                    // hides the cashless medium and, when cashless no longer applies, drops the L
                    // lines.
                    closeTicket(pPayment.this); // cerramos lo posible
                    refreshTotals();
                    refreshCashlessState();
                }
            });

        }
    };

    /**
     * The pager, its indicator and its adapter are built only on screens smaller than 8 inches
     * outside the landscape cash-register layout. Elsewhere they stay null.
     */
    public LinearLayout pagerContainer;
    public CirclePageIndicator pageIndicator;
    public ViewPager pager;
    public PaymentPagerAdapter pagerAdapter;

    /**
     * The on-screen payment keypad. Its typed value is read as an amount, a divisor, a vale code
     * or a card code by addPaymentMethod, applyDivision and the card checks. setScreenView creates
     * it, and onResume builds its visual component.
     */
    public cKeyboardPayments keyboard;
    public Button ticketTypeButton;
    public Button serviceTypeButton;
    public cTiposTicket ticketTypes;
    public cTiposServicio serviceTypes;
    public cTicketView ticketView;
    /**
     * Set once onResume has built the keypad's visual component and reset only in onDestroy, so
     * later resumes skip that step.
     */
    public boolean devicesInitialized = false;

    /**
     * Loaded in openDevices. Whether it is present decides whether an exporter exists and whether
     * stopPaymentProcedure stops it.
     */
    public fpDevicePaymentGateway paymentGateway;
    public fpDeviceMagnetic magneticReader;
    public fpDeviceScanner scanner;
    public fpDeviceDrawer drawer;
    public fpDeviceCustomerDisplay customerDisplay;

    /**
     * Created at the end of onCreate from a result manager and handed to every cFastPayment
     * through getLockObject.
     */
    public Object lockObject;
    public boolean autoFinish = true;
    /**
     * Holds the cobro_bt_dividirticket view. Clicking it runs applyDivision, and a core licence
     * without advanced_upgrade disables it.
     */
    public Button finishButton;

    /**
     * paymentLines, ticketPreview and paymentMethods are the three sub-components built by
     * setScreenView. The exit paths destroy the first two and set them to null before finish, so
     * later uses must check for null.
     */
    public cTicketLineasCobro paymentLines;
    public cTicketPreview ticketPreview;
    public cPaymentMethods paymentMethods;

    /**
     * Set by finishProforma. In the cloud branch of sendProformaAndFinish, true means the screen
     * finishes without setting the unpaid result.
     */
    public boolean proformaDone = false;

    public View focusedView = null;

    /**
     * Holds the keypad container on layouts smaller than 8 inches: the bottom strip of page 0, or
     * the left column in the landscape cash-register layout.
     */
    public LinearLayout bottomLayout = null;

    /**
     * Characters collected by dispatchKeyEvent and the last code given to applyLoyaltyCode.
     * Clearing the keypad resets it.
     */
    public String cardInput = "";
    /**
     * currencyPattern is the DecimalFormat pattern built by useCurrency. The spinner is the hidden
     * currency selector. currencyRate converts main-currency amounts into the selected currency.
     */
    public String currencyPattern;
    public Spinner currencySpinner;
    public double currencyRate;

    /**
     * Added in openDevices only for a configured Dallas PRX reader, and removed in closeDevices
     * under the same condition.
     */
    public cCommon.IPRXReceiver salesScreenReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String data) {
            // It acts only on the PRX empty sequence and never for the ADMIN user. Any other data
            // from the reader is ignored here.
            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data) && (!pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN"))) {
                // The callback is removed before anything else, so further reads cannot repeat the
                // exit while the screen is closing.
                if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) cCommon.RemovePRXDeviceCallback(pPayment.this.salesScreenReceiver);

                if (!cCommon.IsPRXDeviceConfigured()) return;
                if (!cCommon.IsPRXDallas()) return;

                // ParkReceipt and TenderReceipt both remove the payment lines not in state T and
                // leave the screen unpaid with result code 2. Other configured behaviours leave
                // the screen open.
                switch (cCommon.GetPRXSalesScreenBehavior()) {
                    case ParkReceipt:
                    case TenderReceipt:
                        removePagos(getTicket(pPayment.this));

                        callingIntent = new Intent();
                        callingIntent.putExtra("COBRADO", false);

                        // The preview and payment-line components are destroyed and set to null
                        // before finish, the same teardown used by the other unpaid exits.
                        if (ticketPreview!=null) ticketPreview.Destroy();
                        ticketPreview = null;

                        if (paymentLines!=null) paymentLines.Destroy();
                        paymentLines = null;

                        setResult(2, callingIntent);
                        finish();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Added in openDevices when a PRX reader is configured but is not Dallas. The code is first
     * tried as a cashless identity card. If it is not applied, it is looked up as a customer card
     * and any customer found is set through the ticket view.
     */
    public cCommon.IPRXReceiver cardReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String data) {
            final String code = data;
            // Posting through the total label moves the check onto the UI thread, whatever thread
            // DataReceived is called on.
            TextView element = findViewById(R.id.cobro_ed_totalticket);
            element.post(new Runnable() {
                public void run() {
                    pPayment.processIdentityCard(pPayment.this, code, new IProcessIdentityCard() {
                        @Override
                        public void applied() {
                            getPaymentKeyboard(pPayment.this).clearValue();
                        }

                        @Override
                        public void notApplied() {
                            ContentValues cValues = cTicket.GetClienteByTarjeta(code);
                            if (cValues != null)
                                getTicketView(pPayment.this).setCliente(cValues);
                        }
                    });
                }
            });
        }
    };

    /**
     * Attached to the scanner in openDevices and reused by the camera barcode action. A code is
     * tried as a loyalty card first. If that fails it is tried as a ticket-restaurant code when
     * DECODE_TICKETRESTAURANT is on, then as a customer card, then through applyLoyaltyCode, and
     * finally it is handed to the devoluiva helper or typed into the keypad.
     */
    public fpBaseDevice.OnSerialReceiverListener serialListener = new fpBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(String code) {
            final String sCode = code;
            TextView element = findViewById(R.id.cobro_ed_totalticket);
            element.post(new Runnable() {
                public void run() {
                    pPayment.this.checkLoyaltyCard(sCode, new ILoyaltyCardAutoCheck() {
                        @Override
                        public void onResult(boolean applied) {
                            if (applied) {
                                // A handled loyalty card leaves nothing in the keypad to be read
                                // as an amount.
                                getPaymentKeyboard(pPayment.this).setValue("");
                            } else {
                                if (fpRegionData.getConfigBoolean("DECODE_TICKETRESTAURANT")) {
                                    // readTicketRestaurant returns true for any 24-digit tail it
                                    // could parse, even when it showed a check-digit error. Such a
                                    // code is therefore not passed on to the customer lookup.
                                    if (readTicketRestaurant(sCode)) {
                                        keyboard.setValue("");
                                        keyboard.clearValue();
                                    } else {
                                        // Try customer card first
                                        ContentValues cValues = cTicket.GetClienteByTarjeta(sCode);
                                        if (cValues != null) {
                                            getTicketView(pPayment.this).setCliente(cValues);
                                        } else {
                                            // With loyalty on, the code is checked once more as a
                                            // loyalty card through applyLoyaltyCode. In the same
                                            // pass it is also handed to the devoluiva helper or
                                            // the keypad below.
                                            if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                                                applyLoyaltyCode(sCode);
                                            }

                                            // When devoluivaHelper exists it takes the code.
                                            // Otherwise the code is typed into the keypad so the
                                            // cashier can use it with a payment key.
                                            if (pPayment.this.devoluivaHelper != null) {
                                                pPayment.this.devoluivaHelper.SetCodigoActual(sCode);
                                            } else {
                                                keyboard.setValue(sCode);
                                            }
                                        }
                                    }
                                } else {
                                    // Same customer, then loyalty, then keypad handling as above,
                                    // without trying the ticket-restaurant decoder.
                                    ContentValues cValues = cTicket.GetClienteByTarjeta(sCode);
                                    if (cValues != null) {
                                        getTicketView(pPayment.this).setCliente(cValues);
                                    } else {
                                        if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                                            applyLoyaltyCode(sCode);
                                        }

                                        if (pPayment.this.devoluivaHelper != null) {
                                            pPayment.this.devoluivaHelper.SetCodigoActual(sCode);
                                        } else {
                                            keyboard.setValue(sCode);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Payment exporter for the configured gateway. openDevices creates and starts it, and
     * stopPaymentProcedure stops it and sets it to null in onStop.
     */
    public cExporterPaymentSkeleton exporter = null;

    /**
     * Handles key codes from the cKeyboardPayments panel. Codes are compared case-insensitively
     * and each if-block is tested on its own, so one code can only trigger the block whose name it
     * matches.
     */
    public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener = new fpKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onPageSelected(String oldPage, String newPage) {

        }

        @Override
        public void onKeyPress(String tag, fpKeyboardPanelKey key) {
            // Alternate1 opens the actions page that matches the print flag: actions when
            // CAJA/IMPRACTIVA is S, actionsnoprt otherwise. With forced printing the flag is first
            // set back to S.
            if (pBasics.isEqualsIgnoreCase("Alternate1", key.getCode())) {
                if (cCommon.IsPrintingForced()) {
                    fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");
                    getPaymentKeyboard(pPayment.this).setPage("actions");
                }
                String currentPrinterState = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (getPaymentKeyboard(pPayment.this)!=null) {
                    if (pBasics.isEquals("S", currentPrinterState))
                        pPayment.this.keyboard.setPage("actions");
                    else
                        pPayment.this.keyboard.setPage("actionsnoprt");
                }
            }

            // Alternate2 returns to the default page of the keypad.
            if (pBasics.isEqualsIgnoreCase("Alternate2", key.getCode())) {
                if (getPaymentKeyboard(pPayment.this)!=null) {
                    pPayment.this.keyboard.setPage("default");
                }
            }

            // Finalizar runs the readiness checks of isReadyToFinalize without a specific payment
            // line.
            if (pBasics.isEqualsIgnoreCase("Finalizar", key.getCode()))
                invokeFinalizePayment(pPayment.this, null);

            if (pBasics.isEqualsIgnoreCase("Proforma", key.getCode()))
                doProforma();

            // Dividir divides the ticket by the number currently typed on the keypad; see
            // applyDivision.
            if (pBasics.isEqualsIgnoreCase("Dividir", key.getCode())) {
                applyDivision();
            }

            if (pBasics.isEqualsIgnoreCase("Fraccionar", key.getCode())) {
                if (getTicketView(pPayment.this) == null) return;
                switch (psCommon.currentPragma.pragmaKind) {
                    default:
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), pPayment.this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object sender, pQuestion.DialogResult result) {
                                if (result != pQuestion.DialogResult.OK) return;
                                getPaymentKeyboard(pPayment.this).clearValue();

                                // applyDivision reads the keypad after it has been cleared, then
                                // clears it again.
                                applyDivision();

                                // Payments not in state T are set to D, which the totals and
                                // pending calculations skip. Lines in state T are kept as they
                                // are.
                                for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                                    if (!pBasics.isEquals(pago.getEstado(), "T"))
                                        pago.setEstado("D");
                                }
                                
                                // The preview stays frozen while the split screen is open.
                                // onActivityResult unfreezes it for other results, or after the
                                // split ticket has been saved.
                                if (ticketPreview!=null) {
                                    try {
                                        ticketPreview.Freeze();
                                    } catch (Exception e) {

                                    }
                                }

                                // Request code 22 is the one onActivityResult treats as the split
                                // screen's result. Results from other screens are passed to the
                                // ticket view instead.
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
                                pPayment.this.startActivityForResult(intent, 22);

                            }
                        });

                        break;
                }
            }

            if (pBasics.isEqualsIgnoreCase("Discount", key.getCode())) {
                // Global discounts are available only when the region enables
                // ALLOW_GLOBAL_DISCOUNTS and a ticket view exists.
                if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                    if (getTicketView(pPayment.this) == null) return;
                    ticketView.PARENTACTIVITY = pPayment.this;
                    ticketView.ShowViewDescuentos();
                }
            }

            if (pBasics.isEqualsIgnoreCase("Customer", key.getCode())) {
                // The Customer key first tries the keypad text as a cashless identity card. If it
                // is not applied, a non-empty text is tried as a loyalty code when loyalty rules
                // are valid; otherwise the customer list opens.
                pPayment.this.checkIdentityCard(getPaymentKeyboard(pPayment.this).getValueAsString(), new IProcessIdentityCard() {
                    @Override
                    public void applied() {
                        getPaymentKeyboard(pPayment.this).clearValue();
                    }

                    @Override
                    public void notApplied() {
                        if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid() && pBasics.isNotNullAndEmpty(getPaymentKeyboard(pPayment.this).getValueAsString())) {
                            applyLoyaltyCode(keyboard.getValueAsString());
                        } else {
                            if (getTicketView(pPayment.this) == null) return;
                            ticketView.PARENTACTIVITY = pPayment.this;
                            ticketView.ShowViewClientes();
                        }
                    }
                });
            }

            if (pBasics.isEqualsIgnoreCase("Drawer", key.getCode())) {
                // openDrawer opens the drawer only when the user holds UP_ABRIRCAJON, and records
                // a drawer-open action.
                openDrawer(pPayment.this);
            }

            if (pBasics.isEqualsIgnoreCase("Print", key.getCode())) {
                // Print toggles CAJA/IMPRACTIVA between S and N and switches to the matching
                // actions page. With forced printing it stays S.
                if (cCommon.IsPrintingForced()) {
                    fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");
                    getPaymentKeyboard(pPayment.this).setPage("actions");
                    return;
                }

                String currentPrinterState = fpConfigData.getConfig("CAJA", "IMPRACTIVA");

                if (pBasics.isEquals("S", currentPrinterState)) {
                    fpConfigData.setConfig("CAJA", "IMPRACTIVA", "N");
                    getPaymentKeyboard(pPayment.this).setPage("actionsnoprt");
                } else {
                    fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");
                    getPaymentKeyboard(pPayment.this).setPage("actions");
                }

            }
        }
    };

    public fpActionBar screenActionBar = null;
    public fpAction action = null;

    public cPaymentDevoluiva devoluivaHelper = null;

    /**
     * Pages of the small-screen pager. Index 0 holds the payment methods, the payment lines and
     * the keypad container; index 1 holds the ticket preview. The landscape cash-register layout
     * builds only index 0 and adds it to cobro_slider directly.
     */
    public ConstraintLayout[] pages = new ConstraintLayout[2];

    /**
     * Serves the two pages prebuilt by setScreenView. Nothing is inflated or recycled:
     * instantiateItem attaches the existing page.
     */
    public class PaymentPagerAdapter extends PagerAdapter {

        public PaymentPagerAdapter() {
        }

        @Override
        public int getCount() {
            // The count is the array length, 2.
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == (ConstraintLayout) object;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved. setScreenView rebuilds the pages when the activity is
            // created again.
            return null;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Adding at index 0 places the page among the pager's children, and the page itself is
            // returned as the key.
            ConstraintLayout page = pages[position];
            ((ViewPager) container).addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(View container) {
        }
    }

    /**
     * True while a proforma is running. doProforma returns at once while it is set, its own paths
     * clear it, and the failure path of doFinalizePayment also sets it false.
     */
    public boolean paymentInProgress = false;

    public static void doNothing() {}

    /**
     * Static accessors and forwarders take the activity as an argument and read or call its
     * members for code that holds a pPayment reference. Several forward to methods with a
     * different name, so check the target before relying on the name.
     */
    public static Button getServiceTypeButton(pPayment payment) {
        return payment.serviceTypeButton;
    }

    public static Button getTicketTypeButton(pPayment payment) {
        return payment.ticketTypeButton;
    }

    public static cKeyboardPayments getPaymentKeyboard(pPayment payment) {
        return payment.keyboard;
    }

    public static cTicketLineasCobro getPaymentLines(pPayment payment) {
        return payment.paymentLines;
    }

    public static cPaymentMethods getPaymentMethods(pPayment payment) {
        return payment.paymentMethods;
    }

    public static cTicketView getTicketView(pPayment payment) {
        return payment.ticketView;
    }

    public static cTicketPreview getTicketPreview(pPayment payment) {
        return payment.ticketPreview;
    }

    public static String getPosCode(pPayment payment) {
        return payment.posCode;
    }

    public static boolean isRecobro(pPayment payment) {
        return payment.recobro;
    }

    public static sdTicket getTicket(pPayment payment) {
        return payment.ticket;
    }

    public static String getZone(pPayment payment) {
        return payment.zone;
    }

    public static Object getLockObject(pPayment payment) {
        return payment.lockObject;
    }

    public static void setPaymentLines(pPayment payment, cTicketLineasCobro lines) {
        payment.paymentLines = lines;
    }

    public static void setTicketPreview(pPayment payment, cTicketPreview preview) {
        payment.ticketPreview = preview;
    }

    public static void setPaymentInProgress(pPayment payment, boolean inProgress) {
        payment.paymentInProgress = inProgress;
    }

    public static void noOp() {}

    /**
     * Opens the devoluiva customer card only when the text is DEVOLUIVA. Any other text does
     * nothing.
     */
    public static void invokeOpenCustomerCardFor(pPayment payment, String text) {
        payment.openCustomerCardFor(text);
    }

    public static void ignore() {}

    /**
     * Forwards to askSplitTicket(flag, amount). checkDivisionPayments passes the divisor as the
     * amount.
     */
    public static void splitTicket(pPayment payment, boolean flag, double amount) {
        payment.askSplitTicket(flag, amount);
    }

    /**
     * Adds a payment for the medium code after the first and last position rules in
     * addPaymentMethodWithPositionCheck.
     */
    public static void invokeSelectPaymentMethod(pPayment payment, String text) {
        payment.addPaymentMethodWithPositionCheck(text);
    }

    public static void invokeUpdateTotals(pPayment payment) {
        payment.refreshTotals();
    }

    /**
     * Returns the answer of canDeletePayment. False can also mean that a confirmation dialog is
     * now open and will act on the line later.
     */
    public static boolean invokeValidatePayment(pPayment payment, sdTicketPayment ticketPayment) {
        return payment.canDeletePayment(ticketPayment);
    }

    public static void invokeRefreshPaymentLines(pPayment payment) {
        // Redraws the payment lines only while the lines component still exists, since exits set
        // it to null.
        if (payment.paymentLines != null) payment.paymentLines.ShowTicket(payment.ticket);
    }

    public static void invokeRefreshPaymentMethods(pPayment payment) {
        // Forwards to refreshCashlessState, which also removes L lines when cashless does not
        // apply to the ticket.
        payment.refreshCashlessState();
    }

    /**
     * Runs the checks of isReadyToFinalize before finishing. invokeProcessPayment, by contrast,
     * goes straight to doFinalizePayment.
     */
    public static void invokeFinalizePayment(pPayment payment, sdTicketPayment ticketPayment) {
        payment.finalizePayment(ticketPayment);
    }

    public static void invokeProcessPayment(pPayment payment, sdTicketPayment ticketPayment) {
        payment.doFinalizePayment(ticketPayment);
    }

    public static void invokeSaveProformaTicket(pPayment payment) {
        payment.saveProformaTicket();
    }

    public static void invokeFinishPaidWithResult(pPayment payment) {
        // Closes the screen as paid, unless ticketFinished is already set.
        payment.finishPaidWithResult();
    }

    public static void invokeSendProformaAndFinish(pPayment payment) {
        payment.sendProformaAndFinish();
    }

    // The proforma has been printed or saved: it is marked done, sent and the screen closes
    public static void finishProforma(pPayment payment) {
        // proformaDone must be set before sendProformaAndFinish, whose cloud branch uses it to
        // finish without overwriting the result.
        payment.proformaDone = true;
        payment.sendProformaAndFinish();
    }

    public static double invokeGetPendingAmount(pPayment payment) {
        return payment.getPendingAmount();
    }

    public static boolean invokeIsFiscalPaymentType(pPayment payment, String text) {
        return payment.isFiscalPaymentType(text);
    }

    public static void skip() {}

    public static boolean isCashBack(String medio) {
        // Cash-back media are those whose cPersistMedios type is B. The paid-amount calculations
        // subtract lines of these media.
        if (pBasics.isEquals(cPersistMedios.getTipo(medio), "B")) {
            return true;
        }
        return false;
    }
    /**
     * cashTendered, cardTendered, dueAmount and pendingCount cache the ticket total, the received
     * amount, the change and the ticket number last sent to the customer display by VFD_Preview.
     */
    public double cashTendered;

    /**
     * Result channel of isReadyToFinalize. Each of its return paths reports one status, some of
     * them only after the user closes a message.
     */
    public interface IReadyToFinalizeListener {
        void CurrentStatus(ReadyToFinalizeListenerEnum status);
    }


    /**
     * OK lets the payment finish. AskForCustomer is reported when a regional amount limit requires
     * a customer and the ticket has none. Abort stops the finish.
     */
    public enum ReadyToFinalizeListenerEnum {
        OK,
        AskForCustomer,
        Abort
    }

    /**
     * Static so any ticket can be checked; context is used only to show messages. The checks run
     * in order: cash-back pairing first, then the first matching region among Peru, Germany and
     * Honduras. Any other region gets OK once the pairing passes.
     */
    public static void isReadyToFinalize(Context context, sdTicket t, IReadyToFinalizeListener readyToFinalizeListener) {
        // A missing ticket aborts at once, without a message.
        if (t==null) {
            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        // Only active (A) lines without a PAYMENT_ID are counted. Each counted cash-back line
        // needs a counted card line to go with it.
        int cashBacks = 0;
        int creditCards = 0;
        boolean hasCashBack = false;
        boolean hasCreditCard = false;
        if (t.GetPagosTicket()!=null)
            for (sdTicketPayment pago: t.GetPagosTicket()) {
                if (pBasics.isEquals("A",pago.getEstado())) {
                    if (cPersistMedios.isCashBack(pago.getMedioPago()))
                        if (!pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
                            cashBacks++;
                            hasCashBack = true;
                        }
                    if (cPersistMedios.isCreditCard(pago.getMedioPago()))
                        if (!pBasics.isNotNullAndEmpty(pago.getPAYMENT_ID())) {
                            creditCards++;
                            hasCreditCard = true;
                        }
                }
            }

        // A cash back with no card line at all aborts with ERROR_CASHBACK_WITHOUT_CREDITCARD.
        if (hasCashBack && !hasCreditCard) {
            pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
            pMessage.ShowMessage(context,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("ERROR_CASHBACK_WITHOUT_CREDITCARD"),
                    pKind);
            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        // More cash backs than cards also aborts. Example: two cash-back lines and one card line
        // give 2 > 1 and ERROR_TOO_MANY_CASHBACK, while one of each passes.
        if (cashBacks>creditCards) {
            pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
            pMessage.ShowMessage(context,
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("ERROR_TOO_MANY_CASHBACK"),
                    pKind);
            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
            return;
        }

        // Peru refuses a zero total. The customer threshold comes from CAJA/FSC_TAX_PERU_IMPCLI.
        // In the error cases Abort is reported only after the message is closed.
        if (cCommon.IsRegionPeru()) {
            double totalTicket = TicketTotals.getTotal(t);
            if (totalTicket==0) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("CANT_SEND_PERU_FISCAL"),
                            pKind,new pMessage.OnMessageCallback(){
                        public void MessageCallback() {
                            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                        }
                    });
                return;
            }
            String limitStr = fpConfigData.getConfig("CAJA", "FSC_TAX_PERU_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(limitStr)) {
                pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                pMessage.ShowMessage(context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("ERROR_PERU_VALUES_MISSING"),
                        pKind,new pMessage.OnMessageCallback(){
                        public void MessageCallback() {
                            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                        }
                    });
                return;

            }

            // Double.valueOf throws NumberFormatException for a non-numeric threshold, leaving the
            // method without a status. Example: with a threshold of 700, a 750 ticket without
            // customer gives AskForCustomer, with a customer OK, and a 650 ticket gives OK.
            double limitDouble = Double.valueOf(limitStr);
            if (totalTicket>=limitDouble) {
                if (TicketCustomerChecks.hasCustomer(t)) {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                }
                else
                {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
                }
            }
            else
            {
                if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
            }
            return;
        }

        // Germany uses the same threshold rule with CAJA/FSC_TAX_GER_IMPCLI but has no zero-total
        // check.
        if (cCommon.IsRegionGermany()) {
            String limitStr = fpConfigData.getConfig("CAJA", "FSC_TAX_GER_IMPCLI");
            if (!pBasics.isNotNullAndEmpty(limitStr)) {
                pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                pMessage.ShowMessage(context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("ERROR_GERMANY_VALUES_MISSING"),
                        pKind,new pMessage.OnMessageCallback(){
                            public void MessageCallback() {
                                if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                            }
                        });
                return;
            }

            double limitDouble = Double.valueOf(limitStr);
            double totalTicket = TicketTotals.getTotal(t);
            if (totalTicket>=limitDouble) {
                if (TicketCustomerChecks.hasCustomer(t)) {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                }
                else
                {
                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.AskForCustomer);
                }
            }
            else
            {
                if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
            }
            return;
        }

        // Honduras has a range that ends at a date (CLNT/FSC_TAX_HONDURAS_FECMAX) and at a last
        // invoice number (CLNT/FSC_TAX_HONDURAS_ULTFRA). Missing or unreadable values and a passed
        // date or number abort. Near either limit, some tickets show a warning and still get OK.
        if (cCommon.IsRegionHonduras()) {
            Date hoy = new Date();
            String fecMaxStr = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_FECMAX");
            Date fecMaxDate = null;
            try {
                // A date that fails to parse is handled like a missing one.
                fecMaxDate = pBasics.getDateFromField(fecMaxStr);
            } catch (Exception e) {
                fecMaxDate = null;
            }
            if (fecMaxDate==null) {
                pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                pMessage.ShowMessage(context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("HONDURAS_NOT_SET"),
                        pKind,new pMessage.OnMessageCallback(){
                        public void MessageCallback() {
                            if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                        }
                    });
                return;
            }
            else {

                // The limit date counts as passed when it is not after the current moment.
                if (fecMaxDate.compareTo(hoy)<=0) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_FECHA_SUPERADA"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                // Register 01 is used when CAJA/CAJA is empty.
                String cashRegisterCode = fpConfigData.getConfig("CAJA", "CAJA");
                if (!pBasics.isNotNullAndEmpty(cashRegisterCode)) cashRegisterCode = "01";
                // The number the next invoice of this series and register would use, compared
                // below with the last authorised number.
                int nextFiscal = cTicket.getzTicket().NextFiscalReadOnly(t.GetCabecera().getSerieFiscal(),cashRegisterCode);

                String facUltStr = fpConfigData.getConfig("CLNT", "FSC_TAX_HONDURAS_ULTFRA");
                int fcUltInt;
                try {
                    // A missing or non-numeric last number is reported as not set and aborts.
                    fcUltInt = Integer.parseInt(facUltStr);
                } catch (Exception e) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_NOT_SET"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                // Example: with a last authorised number of 5000, a next number of 5001 aborts and
                // 5000 is still allowed.
                if (nextFiscal>fcUltInt) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Error;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_FACTURA_SUPERADA"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.Abort);
                                }
                            });
                    return;
                }

                // TimeUnit.DAYS.convert truncates, so 29 days and 23 hours count as 29.
                long diff = fecMaxDate.getTime() - hoy.getTime();
                int diasHastaFecMax = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

                // The date warning is shown only on tickets whose number is a multiple of 100.
                // Example: with 29 days left, ticket 4300 warns and ticket 4301 does not; with 30
                // days left nothing warns.
                if (diasHastaFecMax<30 && t.GetCabecera().getNumticket() % 100 ==0) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_MENOS_30_DIAS"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                                }
                            });
                    return;
                }

                // Example: last 10000 and next 9200 leave 800, so tickets numbered like 4301
                // (remainder 1) warn. This check runs only when the date warning did not return
                // first.
                int facFaltantes = fcUltInt-nextFiscal;
                if (facFaltantes<=1000 && t.GetCabecera().getNumticket() % 100 ==1) {
                    pEnum.MessageKind pKind = pEnum.MessageKind.Alert;
                    pMessage.ShowMessage(context,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("HONDURAS_MENOS_1000_TICKETS"),
                            pKind,new pMessage.OnMessageCallback(){
                                public void MessageCallback() {
                                    if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
                                }
                            });
                    return;
                }

            }
        }

        // Reached when no listed region applies, or in Honduras when no warning was due.
        if (readyToFinalizeListener!=null) readyToFinalizeListener.CurrentStatus(ReadyToFinalizeListenerEnum.OK);
    }

    public static boolean checkPaymentCode(pPayment pPay, String paymentCode) {
        // Returns whether the medium is of type P, the type that getTipValue sums as tips.
        return pPay.isPrepaymentType(paymentCode);
    }

    public static void resetPayments(pPayment pPay) {
        // Only opens the drawer, subject to UP_ABRIRCAJON; payments are left as they are. Hardware
        // key 111 calls it.
        pPay.openDrawerIfAllowed();
    }

    public static void processIdentityCard(pPayment pPay, String identityCard, IProcessIdentityCard callback) {
        pPay.checkIdentityCard(identityCard,callback);
    }

    public static void processPaymentString(pPayment pPay,String pagoString) {
        // Tries the string as a loyalty code through applyLoyaltyCode.
        pPay.applyLoyaltyCode(pagoString);
    }

    public static void finishPayment(pPayment pPay) {
        // Adds the configured automatic tip line, if any. It does not finish anything.
        pPay.addAutomaticTip();
    }

    public static void cancelPayment(pPayment pPay) {
        // Refreshes the cashless state, which may remove L lines.
        pPay.refreshCashlessState();
    }

    public static void doNothing3() {
    }

    public static void closeTicket(pPayment pPay) {
        // Only refreshes the totals.
        pPay.refreshTotals();
    }

    public static void openDrawer(pPayment pPay) {
        pPay.openDrawerIfAllowed();
    }

    public static void selectTicketType(pPayment pPay, String typeCode) {
        // Applies the type to the ticket without changing the type button's text.
        pPay.applyTicketType(typeCode);
    }

    /**
     * Removes every payment line except those in state T, one per pass. After a removal the index
     * loop restarts because the list has shifted. Example: states [T, A, D] lose A in the first
     * pass and D in the second; the third pass finds only T and ends.
     */
    public static void removePagos(sdTicket ticket) {
        boolean seguir = true;
        while ((ticket.GetPagosTicket().size()>0) && (seguir)) {
            seguir = false;
            for (int i=0;i<ticket.GetPagosTicket().size();i++) {
                sdTicketPayment tPayment = ticket.GetPagosTicket().get(i);
                if (pBasics.isEquals(tPayment.getEstado(), "T")) {
                } else {
                    seguir = true;
                    ticket.GetPagosTicket().remove(ticket.GetPagosTicket().get(i));
                    break;
                }

            }
        }
    }

    public static void setPaymentState(pPayment pPay,String authorizationCode,boolean bIsCancel) {
        // The boolean is passed as updatePrices: when true, the price list of the service type is
        // applied too.
        pPay.setServiceType(authorizationCode,bIsCancel);
    }

    /**
     * Attached to the small-screen pager indicator. Page 1 draws the current ticket in the preview
     * and other pages pass null to it; exceptions are only printed.
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            if (position == 1) {
                try {
                    if (pPayment.getTicketPreview(pPayment.this) != null)
                        ticketPreview.ShowTicket(ticket, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                try {
                    if (pPayment.getTicketPreview(pPayment.this) != null)
                        ticketPreview.ShowTicket(null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    public boolean pendingFlag;
    /**
     * Holds the customer code seen by the last refreshTicketType pass and is compared with the
     * ticket's customer to decide whether to pick the ticket type again.
     */
    public String defaultKey ="jerlkhj23poflh";

    /**
     * Builds the whole screen for one of three layouts and wires its components. It must run
     * before anything that uses keyboard, paymentLines, paymentMethods or the total labels.
     */
    @SuppressLint("NewApi")
    private void setScreenView() {
        // The layout is chosen in order: landscape cash register, then not full size, then the
        // full layout. If inflation fails, the user is told the resolution is not supported and
        // the screen closes unpaid. onCreate detects this because paymentMethods is still null.
        try {
            if (pBasics.isLandscapeCashRegister())
                createContent(R.layout.fpos_ecr_payment_simple, R.string.tituloventa);
            else if (!pBasics.IsFullSize())
                createContent(R.layout.fpos_payment_simple, R.string.tituloventa);
            else
                createContent(R.layout.fpos_payment, R.string.tituloventa);
        } catch (Exception ex) {
            pMessage.ShowMessage(pPayment.this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.incorrectresolution),
                    pEnum.MessageKind.Error,
                    () -> finishWithoutPayment());
            return;
        }

        // computeScaleVisor receives empty actions, so nothing on this screen reacts to scale
        // events.
        computeScaleVisor((LinearLayout) findViewById(R.id.layout_scale_visor), cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
            @Override
            public void clearScaleProduct() {

            }

            @Override
            public void weightChanged() {

            }
        });

        View tmpView;

        tmpView = findViewById(R.id.ll_totalticket);
        if (tmpView != null)
            tmpView.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion1", ""), null));

        tmpView = findViewById(R.id.ll_totalentregado);
        if (tmpView != null)
            tmpView.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion1", ""), null));

        tmpView = findViewById(R.id.cobro_lymedios);
        if (tmpView != null)
            tmpView.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablepaymentregion2", ""), null));

        if (!pBasics.IsFullSize())
            focusedView = findViewById(R.id.paymentMainLayout);
        else
            focusedView = findViewById(R.id.paymentMainLayout);

        MountCabecera(this, null);

        //region Payment methods on 8" or larger screens, with the panel height depending on the screen size
        if ((pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
            // Height of the payment-methods strip: 260 dp from 8 inches, 120 dp below that.
            int btwidth = 0;
            if (pBasics.screenInches >= 8)
                btwidth = pBasics.DPtoPixels(260);
            else if (pBasics.screenInches >= 6)
                btwidth = pBasics.DPtoPixels(120);
            else
                btwidth = pBasics.DPtoPixels(120);

            ((LinearLayout) findViewById(R.id.cobro_lymedios)).getLayoutParams().height = btwidth;

            // Initialize the payment methods with the default currency
            paymentMethods = new cPaymentMethods(this);
            // The large layout starts with the default currency or, when there is none, the first
            // currency. The smaller layouts use GetDefaultDivisa alone.
            paymentMethods.setDivisa(cDBCurrencies.GetDefaultDivisaOrGetFirstDivisa());
            paymentMethods.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lymedios), this);
            // The currency key opens the hidden spinner, medium keys go through the position
            // check, and other actions go to doOption.
            paymentMethods.setOnMediosPagoListener(new cPaymentMethods.OnMediosPagoListener() {
                public void onDivisaSelect() {
                    pPayment.this.openCurrencySpinner();
                }

                public void onMedioPagoSelect(String codigo) {
                    pPayment.this.addPaymentMethodWithPositionCheck(codigo);
                }

                public void onOtherActionSelect(String action) {
                    pPayment.this.doOption(action);
                }
            });
        }
        //endregion

        //region Ticket types
        if ((pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
            // Number of service types for the POS scope. Zero means no service-type selector is
            // shown.
            int count = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);

            // Ticket types appear as a strip; the boolean tells the strip whether service types
            // exist too.
            ticketTypes = new cTiposTicket(this, (count!=0));
            ticketTypes.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lytipos), pPayment.this);
            ticketTypes.SetTicket(ticket);
            ticketTypes.setOnTiposTicketListener(new cTiposTicket.OnTiposTicketListener() {

                public void onTipoTicketSelect(String codigo) {
                    pPayment.selectTicketType(pPayment.this, codigo);
                }
            });

            if (count>0) {
                serviceTypes = new cTiposServicio(this, (count!=0));
                serviceTypes.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lytipos), pPayment.this);
                serviceTypes.SetTicket(ticket);
                serviceTypes.setOnTiposTicketListener(new cTiposServicio.OnTiposTicketListener() {

                    public void onTipoTicketSelect(String codigo) {
                        // A service type chosen here also applies its price list (updatePrices is
                        // true).
                        pPayment.setPaymentState(pPayment.this, codigo, true);
                    }
                });
            }
        } else {
            // Layouts below 8 inches, and the cash-register layout, use two buttons with choice
            // dialogs instead of the type strips.
            int count = cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos);

            ticketTypeButton = (Button)findViewById(R.id.cobro_button_tipoticket);
            serviceTypeButton = (Button)findViewById(R.id.cobro_button_tiposervicio);

            // Without service types, the ticket-type button takes weight 2 and the service button
            // is removed from the layout.
            if (count==0) {
                LinearLayout.LayoutParams params;

                params = (LinearLayout.LayoutParams) ticketTypeButton.getLayoutParams();
                params.weight = 2f;
                ticketTypeButton.setLayoutParams(params);

                serviceTypeButton.setVisibility(View.GONE);
            } else {
                LinearLayout.LayoutParams params;

                params = (LinearLayout.LayoutParams) ticketTypeButton.getLayoutParams();
                params.rightMargin = pBasics.DPtoPixels(2);
                params.setMarginEnd(pBasics.DPtoPixels(2));
                ticketTypeButton.setLayoutParams(params);

                params = (LinearLayout.LayoutParams) serviceTypeButton.getLayoutParams();
                params.leftMargin = pBasics.DPtoPixels(3);
                params.setMarginStart(pBasics.DPtoPixels(3));
                serviceTypeButton.setLayoutParams(params);
            }

            ticketTypeButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawabletipoticket", ""), null));
            serviceTypeButton.setBackground(ResourcesCompat.getDrawable(this.getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawabletipoticket", ""), null));

            if (ticketTypeButton!=null) {
                if (ticket!=null)
                    ticketTypeButton.setText(cPersistTiposTicket.getNombre(ticket.GetCabecera().getTipoTicket()));

                ticketTypeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pPayment.this, psCommon.currentPragma.getDialogStyle());

                        // The dialog lists getAllAvailable and preselects the current type. The
                        // checked index is later looked up in getTiposTicket, so both lists must
                        // use the same order.
                        alertDialog.setSingleChoiceItems(cPersistTiposTicket.getAllAvailable(pPayment.getTicket(pPayment.this)), cPersistTiposTicket.getPositionForCodigo(ticket.GetCabecera().getTipoTicket()), null);
                        alertDialog.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                int posicion = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                String codigo = cPersistTiposTicket.getTiposTicket(pPayment.getTicket(pPayment.this)).get(posicion).codigo;

                                // The label and ticket update are posted to the main looper, so
                                // they run after the dialog's click handling has returned.
                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        pPayment.getTicketTypeButton(pPayment.this).setText(cPersistTiposTicket.getNombre(codigo));
                                        applyTicketType(codigo);
                                    }
                                };

                                mainHandler.post(myRunnable);
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
            if (serviceTypeButton!=null) {
                // The button shows the ticket's service type, or NO_SERVICE_SELECTED when none is
                // set.
                if (ticket!=null) {
                    if (ticket.GetCabecera().getTipoServicio()!=null)
                        serviceTypeButton.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(ticket.GetCabecera().getTipoServicio()));
                    else
                        serviceTypeButton.setText(cCommon.getLanguageString("NO_SERVICE_SELECTED"));
                }

                serviceTypeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(pPayment.this, psCommon.currentPragma.getDialogStyle());

                        int position = cPersistTiposServicio.GetPositionForCodigo(pPayment.getTicket(pPayment.this).GetCabecera().getTipoServicio());

                        alertDialog.setSingleChoiceItems(cPersistTiposServicio.GetTiposServicioNombres(cPersistTiposServicio.AmbitoEnum.pos), position, null);
                        alertDialog.setPositiveButton(R.string.Aceptar, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                int posicion = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                                // As with ticket types, GetTiposServicioNombres and
                                // GetTiposServicioStruct must list the POS service types in the
                                // same order for the index to match.
                                String codigo = cPersistTiposServicio.GetTiposServicioStruct(cPersistTiposServicio.AmbitoEnum.pos).get(posicion).codigo;

                                Handler mainHandler = new Handler(Looper.getMainLooper());

                                Runnable myRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        pPayment.getServiceTypeButton(pPayment.this).setText(cPersistTiposServicio.GetTipoServicioNombreInternal(codigo));
                                        // A service type chosen here changes the ticket's service
                                        // type and applies its price list.
                                        setServiceType(codigo,true);
                                    }
                                };

                                mainHandler.post(myRunnable);
                            }
                        });
                        alertDialog.show();
                    }
                });
            }
        }
        //endregion

        LinearLayout ll = null;
        LinearLayout ecrlayout1 = null;

        //region Payment lines
        if ((pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
            // On large screens the payment lines, keypad and preview live in fixed containers of
            // the layout instead of pager pages.
            paymentLines = new cTicketLineasCobro(this);
            paymentLines.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_lineascobro));
            paymentLines.ShowTicket(ticket);
            paymentLines.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {

                @Override
                public void onTicketSaved() {
                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public boolean onBeforePagoDeleted(sdTicketPayment pago) {
                    // canDeletePayment can refuse the deletion or defer it behind a confirmation.
                    return pPayment.this.canDeletePayment(pago);
                }

                @Override
                public void onPagoDeleted(sdTicketPayment pago) {
                    // With fees enabled, deleting one half of a card-and-fee pair also adjusts the
                    // other half. The first block handles deleting a fee (F) line; the second
                    // handles deleting a line whose medium carries a fee.
                    if (cTicket.IsFeesEnabled()) {
                        if (pPayment.invokeIsFiscalPaymentType(pPayment.this, pago.getMedioPago())) {
                            if (ticket != null) {
                                ArrayList<sdTicketPayment> listaLineasLocal;
                                listaLineasLocal = ticket.GetPagosTicket();
                                // The payments list is used as the lock while it is scanned.
                                synchronized (listaLineasLocal) {
                                    for (sdTicketPayment value : ticket.GetPagosTicket()) {
                                        if ((pBasics.isEquals(value.getEstado(), "A")) || (pBasics.isEquals(value.getEstado(), "T"))) {
                                            if (cTicket.MustApplyFee(value.getMedioPago(), value.getTotalRecibido())) {
                                                // The fee is taken to be included in the card line,
                                                // and cent is the card amount without it. Example: a
                                                // card line received 103 and a deleted fee of 3 give
                                                // cent 100. If the fee on 100 is 3, the card line's
                                                // received amount, amount and currency amount all
                                                // drop to 100.
                                                double cent = value.getTotalRecibido() - pago.getTotalRecibido();
                                                if (cTicket.GetFeeCalculatedAmount(value.getMedioPago(), cent) == pago.getTotalRecibido().doubleValue()) {
                                                    value.setTotalRecibido(value.getTotalRecibido() - pago.getTotalRecibido());
                                                    value.setImporte(value.getImporte() - pago.getTotalRecibido());
                                                    value.setImporteDivisa(value.getImporteDivisa() - pago.getTotalRecibido());
                                                    refreshTotals();
                                                    // Returning here skips the closeTicket call at the
                                                    // end, because refreshTotals has already run.
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (cTicket.MustApplyFee(pago.getMedioPago(), pago.getTotalRecibido())) {
                            if (ticket != null) {
                                ArrayList<sdTicketPayment> listaLineasLocal;
                                listaLineasLocal = ticket.GetPagosTicket();
                                synchronized (listaLineasLocal) {
                                    for (sdTicketPayment value : ticket.GetPagosTicket()) {
                                        if ((pBasics.isEquals(value.getEstado(), "A")) || (pBasics.isEquals(value.getEstado(), "T"))) {
                                            if (isFiscalPaymentType(value.getMedioPago())) {
                                                // Example: a deleted card line of 103 and a fee line
                                                // of 3 give cent 100. If the fee on 100 is 3, the
                                                // fee line is removed with deleteLineSilenced. The
                                                // comparison is an exact double equality.
                                                double cent = pago.getTotalRecibido() - value.getTotalRecibido();
                                                if (cTicket.GetFeeCalculatedAmount(pago.getMedioPago(), cent) == value.getTotalRecibido().doubleValue()) {
                                                    paymentLines.deleteLineSilenced(value);
                                                    refreshTotals();
                                                    return;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Reached when no paired line was adjusted or fees are off.
                    pPayment.closeTicket(pPayment.this);
                }
            });
            // The keypad is created here, and onResume builds its visual component into
            // cobro_botonera.
            keyboard = new cKeyboardPayments(this, "PAYMENT");
            keyboard.setOnKeyboardPanelListener(keyboardListener);
            keyboard.setOnKeyboardClearListener(new fpKeyboardPanel.OnKeyboardClearListener() {

                @Override
                public void onKeyboardClear() {
                    // Clearing the keypad also discards characters collected by dispatchKeyEvent.
                    cardInput = "";
                }
            });
            ((LinearLayout) findViewById(R.id.cobro_botonera)).setPadding(pBasics.DPtoPixels(5), pBasics.DPtoPixels(5), 3, pBasics.DPtoPixels(5));

            // On large screens the preview always exists; its change callback does nothing.
            ticketPreview = new cTicketPreview(this);
            ticketPreview.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_preview));
            ticketPreview.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {
                @Override
                public void changed() {

                }
            });
        } else {
            // Smaller screens build page 0 in code, plus page 1 outside the landscape
            // cash-register layout, and show them in cobro_slider.
            pagerContainer = (LinearLayout) findViewById(R.id.cobro_slider);

            pages[0] = new ConstraintLayout(this);
            pages[0].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));

            pages[0].setPadding(10, 5, 10, 5);

            LinearLayout ecrlayout0=null;

            LinearLayout ecrlayout00=null;
            LinearLayout ecrlayout10=null;
            LinearLayout ecrlayout11=null;

            // Landscape cash register: a horizontal row with weight sum 6 holds a 2-weight column
            // for the keypad and a 4-weight column. The wider column is split 3:7 between payment
            // methods and payment lines.
            if (pBasics.isLandscapeCashRegister()) {
                ecrlayout0 = new LinearLayout(this);
                ecrlayout0.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                ecrlayout0.setWeightSum(6);

                ecrlayout00 = new LinearLayout(this);
                ecrlayout00.setLayoutParams(new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT,2));
                ecrlayout00.setGravity(Gravity.BOTTOM);

                ecrlayout1 = new LinearLayout(this);
                ecrlayout1.setLayoutParams(new LinearLayout.LayoutParams(0, ConstraintLayout.LayoutParams.MATCH_PARENT,4));
                ecrlayout1.setOrientation(LinearLayout.VERTICAL);
                ecrlayout1.setPadding(pBasics.DPtoPixels(5),0,0,0);
                ecrlayout1.setWeightSum(10);

                ecrlayout10 = new LinearLayout(this);
                ecrlayout10.setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0,3));
                ecrlayout10.setOrientation(LinearLayout.VERTICAL);

                ecrlayout11 = new LinearLayout(this);
                ecrlayout11.setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0,7));
                ecrlayout11.setOrientation(LinearLayout.VERTICAL);

                pages[0].addView(ecrlayout0);
                ecrlayout0.addView(ecrlayout00);
                ecrlayout0.addView(ecrlayout1);

                ecrlayout1.addView(ecrlayout10);
                ecrlayout1.addView(ecrlayout11);
            }

            if (!pBasics.isLandscapeCashRegister()) {
                // Strip height: 260 dp from 8 inches, 120 dp from 6 inches, 110 dp below that.
                int btwidth = 0;
                if (pBasics.screenInches >= 8)
                    btwidth = pBasics.DPtoPixels(260);
                else if (pBasics.screenInches >= 6)
                    btwidth = pBasics.DPtoPixels(120);
                else
                    btwidth = pBasics.DPtoPixels(110);

                // The strip is pinned to the top of page 0. It gets a generated id so the lines
                // container can be constrained below it.
                ll = new LinearLayout(this);
                ConstraintLayout.LayoutParams ll_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, btwidth);
                ll_params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ll_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll.setLayoutParams(ll_params);
                ll.setId(View.generateViewId());
                ll.setBackgroundResource(cInterface.getDrawableElementAsResource(psCommon.currentPragma.pragmaKind, "drawablepaymentregion2", ""));
                pages[0].addView(ll);
            }

            // Initialize the payment methods with the default currency
            paymentMethods = new cPaymentMethods(this);
            // These layouts take only the default currency; there is no first-currency fallback
            // here.
            paymentMethods.setDivisa(cDBCurrencies.GetDefaultDivisa());
            if (!pBasics.isLandscapeCashRegister())
                paymentMethods.CreateVisualComponent(ll, this);
            else
                paymentMethods.CreateVisualComponent(ecrlayout10, this);
            paymentMethods.setOnMediosPagoListener(new cPaymentMethods.OnMediosPagoListener() {
                public void onDivisaSelect() {
                    pPayment.this.openCurrencySpinner();
                }

                public void onMedioPagoSelect(String codigo) {
                    pPayment.this.addPaymentMethodWithPositionCheck(codigo);
                }

                public void onOtherActionSelect(String action) {
                    pPayment.this.doOption(action);
                }
            });

            LinearLayout ll_botonera=null;
            // The keypad container is pinned to the bottom of page 0. In the landscape
            // cash-register layout the left column plays this role.
            if (!pBasics.isLandscapeCashRegister()) {
                ll_botonera = new LinearLayout(this);
                ConstraintLayout.LayoutParams ll_botonera_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                ll_botonera_params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                ll_botonera_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll_botonera.setLayoutParams(ll_botonera_params);
                ll_botonera.setId(View.generateViewId());
                pages[0].addView(ll_botonera);

                bottomLayout = ll_botonera;
            } else {
                bottomLayout = ecrlayout00;
            }

            keyboard = new cKeyboardPayments(this, "PAYMENT");
            keyboard.setOnKeyboardPanelListener(keyboardListener);
            keyboard.setOnKeyboardClearListener(new fpKeyboardPanel.OnKeyboardClearListener() {

                @Override
                public void onKeyboardClear() {
                    cardInput = "";
                }
            });

            if (!pBasics.isLandscapeCashRegister()) {
                // The lines container has height 0 and is constrained between the top strip and
                // the keypad container, so it fills the space between them.
                LinearLayout ll2 = new LinearLayout(this);
                ConstraintLayout.LayoutParams ll2_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
                ll2_params.topToBottom = ll.getId();
                ll2_params.bottomToTop = ll_botonera.getId();
                ll2_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll2.setLayoutParams(ll2_params);
                ll2.setId(View.generateViewId());
                pages[0].addView(ll2);

                paymentLines = new cTicketLineasCobro(this);
                paymentLines.CreateVisualComponent(ll2);
            } else {
                paymentLines = new cTicketLineasCobro(this);
                paymentLines.CreateVisualComponent(ecrlayout11);
            }
            // Draws the lines already on the ticket, for example after a return from the sales
            // screen.
            paymentLines.ShowTicket(ticket);

            paymentLines.setOnLineasCobroListener(new cTicketLineasCobro.OnLineasCobroListener() {

                @Override
                public void onTicketSaved() {
                }

                @Override
                public void onTicketReaded(sdTicket ticket) {
                }

                @Override
                public void onTicketChanged(sdTicket ticket) {
                }

                @Override
                public boolean onBeforePagoDeleted(sdTicketPayment pago) {
                    return pPayment.this.canDeletePayment(pago);
                }

                @Override
                public void onPagoDeleted(sdTicketPayment pago) {
                    // These smaller layouts do not pair card and fee lines on deletion; they only
                    // refresh the totals.
                    pPayment.closeTicket(pPayment.this);
                }
            });

            // Page 1 holds the ticket preview outside the landscape cash-register layout. In that
            // layout no preview is created and ticketPreview stays null, which is why every use
            // checks it.
            if (!pBasics.isLandscapeCashRegister()) {
                pages[1] = new ConstraintLayout(this);
                pages[1].setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT));
                pages[1].setPadding(10, 5, 10, 5);

                LinearLayout ll2 = new LinearLayout(this);
                ConstraintLayout.LayoutParams ll2_params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
                ll2_params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                ll2_params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                ll2.setLayoutParams(ll2_params);
                ll2.setId(View.generateViewId());
                pages[1].addView(ll2);

                ticketPreview = new cTicketPreview(this);
                ticketPreview.CreateVisualComponent(ll2);
                ticketPreview.setOnTicketPreviewChangedCallback(new cTicketPreview.iTicketPreviewChangedCallback() {
                    @Override
                    public void changed() {

                    }
                });

                // The indicator sits above the pager and carries the page-change listener that
                // draws or clears the preview.
                pageIndicator = new CirclePageIndicator(this);
                pageIndicator.setLayoutParams(new LinearLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                pageIndicator.setPadding(0, 0, 0, 8);
                pageIndicator.setBackgroundColor(Color.TRANSPARENT);
                pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "indicatorfillcolor", ""));
                pageIndicator.setOnPageChangeListener(new PageChangeListener());
                pagerAdapter = new PaymentPagerAdapter();
                pager = new ViewPager(this);
                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                pager.setLayoutParams(lparams);

                pagerContainer.addView(pageIndicator);
                pagerContainer.addView(pager);

                // The adapter is set before setViewPager, which needs a pager with an adapter.
                pager.setAdapter(pagerAdapter);
                pageIndicator.setViewPager(pager);
            } else {
                pagerContainer.addView(pages[0]);
            }
        }
        //endregion

        //region Total Cuadre and Total Totalpendiente
        totalLabel = (TextView) findViewById(R.id.cobro_ed_totalticket);
        paidLabel = (TextView) findViewById(R.id.cobro_ed_totalentregado);
        changeLabel = (TextView) findViewById(R.id.cobro_ed_totalpendiente);
        dueLabel = (TextView) findViewById(R.id.cobro_lb_totalpendiente);

        // The labels start empty and are filled by refreshTotals.
        totalLabel.setText("");
        paidLabel.setText("");
        changeLabel.setText("");
        dueLabel.setText("");

        totalLabel.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        paidLabel.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        changeLabel.setTypeface(cMainObject.INSTANCE.getTf_Bold());
        //endregion

        //region Print
        Button print = (Button) findViewById(R.id.cobro_bt_imprimirsino);
        // 6 dp displacement used for the keyboard-style drawables of the print and divide buttons.
        int printmargin = pBasics.DPtoPixels(6);
        // With ALWAYS_PRINT or forced printing the flag is stored as S. On full-size screens the
        // button is shown as active and disabled so it cannot be turned off.
        if (fpRegionData.getConfigBoolean("ALWAYS_PRINT") || (cCommon.IsPrintingForced())) {
            fpConfigData.setConfig("CAJA","IMPRACTIVA","S");
            if (pBasics.IsFullSize()) {
                UiDrawables localImg = new UiDrawables();
                localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                localImg.setCorners(0,0,0,0);
                localImg.setLayerDisplacement(printmargin);
                print.setBackground(localImg.generateKeyboardDrawable());
                print.setText(cCommon.getLanguageString(R.string.Imp__Activa));
                IniButtonStyle(print);
                print.setEnabled(false);
            }
        } else {
            if (print!=null) {
                if (pBasics.IsFullSize())
                    IniButtonStyle(print);
                // A click toggles CAJA/IMPRACTIVA and repaints the button in red (N) or green (S).
                print.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String val = fpConfigData.getConfig("CAJA","IMPRACTIVA");
                        int printmargin = pBasics.DPtoPixels(6);

                        if (pBasics.isEquals("S",val)) {
                            fpConfigData.setConfig("CAJA","IMPRACTIVA","N");
                            UiDrawables localImg = new UiDrawables();
                            localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardred",""));
                            localImg.setCorners(0,0,0,0);
                            localImg.setLayerDisplacement(printmargin);
                            print.setBackground(localImg.generateKeyboardDrawable());
                            print.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));
                            IniButtonStyle(print);
                        } else {
                            fpConfigData.setConfig("CAJA","IMPRACTIVA","S");
                            UiDrawables localImg = new UiDrawables();
                            localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                            localImg.setCorners(0,0,0,0);
                            localImg.setLayerDisplacement(printmargin);
                            print.setBackground(localImg.generateKeyboardDrawable());
                            print.setText(cCommon.getLanguageString(R.string.Imp__Activa));
                            IniButtonStyle(print);
                        }
                    }
                });
                // Initial look: N gives a red inactive button. Any other stored value, including
                // empty, is saved back as S and shown green.
                if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","IMPRACTIVA"))) {
                    fpConfigData.setConfig("CAJA","IMPRACTIVA","N");
                    UiDrawables localImg = new UiDrawables();
                    localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardred",""));
                    localImg.setCorners(0,0,0,0);
                    localImg.setLayerDisplacement(printmargin);
                    print.setBackground(localImg.generateKeyboardDrawable());
                    print.setText(cCommon.getLanguageString(R.string.Imp__Inactiva));
                    IniButtonStyle(print);
                } else {
                    fpConfigData.setConfig("CAJA","IMPRACTIVA","S");
                    UiDrawables localImg = new UiDrawables();
                    localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgreen",""));
                    localImg.setCorners(0,0,0,0);
                    localImg.setLayerDisplacement(printmargin);
                    print.setBackground(localImg.generateKeyboardDrawable());
                    print.setText(cCommon.getLanguageString(R.string.Imp__Activa));
                    IniButtonStyle(print);
                }
            }
        }

        //endregion

        //region Divide
        finishButton = (Button) findViewById(R.id.cobro_bt_dividirticket);

        if (finishButton != null) {
            UiDrawables localImg = new UiDrawables();
            localImg.setColors(-253697824, cInterface.getColorElement(psCommon.currentPragma.pragmaKind,"keyboardgeneric",""));
            // A layout direction of 0 is left-to-right; the corners are mirrored for right-to-left
            // locales.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0)
                localImg.setCorners(printmargin,0,printmargin,0);
            else
                localImg.setCorners(0,printmargin,0,printmargin);
            localImg.setLayerDisplacement(printmargin);
            finishButton.setBackground(localImg.generateKeyboardDrawable());
        }

        if (pBasics.IsFullSize())
            IniButtonStyle(finishButton);

        if (finishButton != null) {
            // A core licence without advanced_upgrade disables the divide button, but its click
            // listener is still set.
            if (cLicenseManager.isLicenseCore())
                if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
                    finishButton.setEnabled(false);
                }
            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pPayment.this.applyDivision();
                }
            });
        }

        divideView = (TextView) findViewById(R.id.cobro_ed_dividirticket);

        if (divideView != null) {
            divideView.setTypeface(psCommon.INSTANCE.getTf_Bold());
            divideView.setText("");
        }
        //endregion

        ticketView = new cTicketView(this);
        // Points at the same ticket. setCliente and the customer and discount screens work through
        // it.
        ticketView.ReadOnly = false;
        ticketView.TICKET = ticket;
        ticketView.setOnShowViewClientesActivityCallBack(new cTicketView.IShowViewClientesActivityCallBack() {
            @Override
            public void WindowClosed(boolean customerSelected) {
                // After a customer is chosen with loyalty on and valid rules, that customer's
                // loyalty cards are loaded. If any exist, the cashier picks one and it is checked
                // as if its code had been read.
                if (customerSelected) {
                    if (fpConfigData.CORE_GetLoyalty()) {
                        if (cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                            if (pBasics.isNotNullAndEmpty(pPayment.getTicket(pPayment.this).GetCabecera().getCliente()))
                                cPersistLoyaltyCards.getLoyaltyCardsForCustomer(ticket.GetCabecera().getCliente(), this::onLoyaltyCardsLoaded);
                        }
                    }
                }
            }

            public final void onLoyaltyCardsLoaded(boolean success, ArrayList<cPersistLoyaltyCards.LoyaltyCard> cards) {
                if (cards!=null && (!cards.isEmpty()))
                    cPersistLoyaltyCards.selectOneLoyaltyCard(pPayment.this, cards, true, this::onLoyaltyCardPicked);
            }

            public final void onLoyaltyCardPicked(cPersistLoyaltyCards.LoyaltyCard lcard) {
                if (lcard!=null)
                    checkLoyaltyCard(lcard.code, null);
            }

        });

        // Set up the currency selector
        currencySpinner = new Spinner(this, null, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
        // Items are currency descriptions supplied by cDivisasAdapter.
        currencySpinner.setAdapter(new cDivisasAdapter(this));
        currencySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // GetDivisa resolves the description to its row. The methods panel, the formats
                // and the rate then switch to that currency, and the totals are redrawn.
                String selectedCurrencyDesc = (String) parent.getItemAtPosition(position);
                ContentValues selectedCurrency = cDBCurrencies.GetDivisa(selectedCurrencyDesc);

                pPayment.getPaymentMethods(pPayment.this).setDivisa(selectedCurrency);

                useCurrency(selectedCurrencyDesc, selectedCurrency);
                refreshTotals();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Invisible and zero-sized; it opens only through openCurrencySpinner, from the currency
        // key of the payment-methods panel.
        currencySpinner.setVisibility(View.INVISIBLE);
        currencySpinner.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        // The spinner is attached to whichever container exists in the chosen layout.
        if (pBasics.IsFullSize()) {
            ((LinearLayout) findViewById(R.id.cobro_lymedios)).addView(currencySpinner);
        } else {
            if (!pBasics.isLandscapeCashRegister())
                ll.addView(currencySpinner);
            else
                ecrlayout1.addView(currencySpinner);
        }

        // The action bar and the layout's fixed buttons are built last, once the components they
        // call exist.
        setPaymentActions();
    }

    /**
     * Set by useCurrency: true when the currency symbol follows the amount (Derecha S, or the
     * locale fallback), false when it precedes it.
     */
    public boolean cardPaymentActive;

    /** The vale line this screen issued last; null once the pending amount is paid out another way. */
    public sdTicketPayment currentVale;

    public void setCurrentVale(sdTicketPayment vale) {
        this.currentVale = vale;
    }

    /**
     * Listener that finishes on OK and otherwise redraws the payment lines. finalizePayment uses
     * the package-level class of the same name instead.
     */
    private class ReadyToFinalizeListener implements IReadyToFinalizeListener {
        private pPayment parent;
        private sdTicketPayment paymentToFinalize;

        public ReadyToFinalizeListener(pPayment parent, sdTicketPayment paymentToFinalize) {
            this.parent = parent;
            this.paymentToFinalize = paymentToFinalize;
        }

        @Override
        public void CurrentStatus(ReadyToFinalizeListenerEnum status) {
            if (status == ReadyToFinalizeListenerEnum.OK)
                doFinalizePayment(this.paymentToFinalize);

            else
                paymentLines.ShowTicket(ticket);
        }
    }

	public final void doFinalizePayment(sdTicketPayment paymentToFinalize) {
		// Re-entry guard: while a fast payment or a void is running, further calls return at once.
		if(this.autoCheckDisabled) return;
		fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();
		// The printer is checked only when printing is on, whether through the region's
		// ALWAYS_PRINT, forced printing or CAJA/IMPRACTIVA S. Otherwise null is passed in place of
		// the printer.
		boolean avoidCheckPrinterStatus = !fpRegionData.getConfigBoolean("ALWAYS_PRINT") && !cCommon.IsPrintingForced()
				&& !pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA"));

		fpDevicePrinterStatus.getPrinterStatusAndQuestion(avoidCheckPrinterStatus ? null : printer,
				new fpDevicePrinterStatus.PrinterStatusListener() {
					@Override
					public void onResult(fpDevicePrinterStatus.Status status) {
						// Any status other than Ok does nothing, and the screen stays as it is.
						if (status == fpDevicePrinterStatus.Status.Ok) {
							// Each attempt gets a new cFastPayment wired to the exporter, preview,
							// drawer, display, recobro flag and ticket. The lock object comes from
							// onCreate.
							fastPayment = new cFastPayment( pPayment.this, getLockObject(pPayment.this));
							fastPayment.mEXPY = exporter;
							fastPayment.CTICKETPREVIEW = ticketPreview;
							fastPayment.DeviceDRA = drawer;
							fastPayment.DeviceVFD = customerDisplay;
							fastPayment.RECOBRO = recobro;
                            fastPayment.TICKET = ticket;
							fastPayment.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

								@Override
								public void onResult(Object sender, boolean result) {
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											// On success the screen closes as paid. On failure
											// paymentInProgress and the guard are cleared and the
											// preview unfrozen, so the cashier can edit again.
											if (result) {
												invokeFinishPaidWithResult(pPayment.this);
												autoCheckDisabled = false;
											}
											else {
												// On failure split mode is switched off and the
												// preview unfrozen so the cashier can edit the
												// ticket again. autoCheckDisabled is cleared as well.
												setPaymentInProgress(pPayment.this, false);
												autoCheckDisabled = false;
												if (ticketPreview != null) try {
													ticketPreview.UnFreeze();
												} catch (Exception err) {
												}
												refreshTotals();
												if (paymentLines != null)
													paymentLines.ShowTicket(ticket);

											}
										}
									});
								}

							});
							// Recalculation requests from the fast payment refresh the totals and
							// redraw the lines.
							fastPayment.setOnRecalcularCambioActionHandler(new cFastPayment.RecalcularCambioActionHandler() {

								@Override
								public void OnRecalcular(Object parameter) {
                                    closeTicket(pPayment.this);
									if (paymentLines != null)
										paymentLines.ShowTicket(ticket);
								}

							});
							// autoCheckDisabled is set before doFinalize, so a second
							// doFinalizePayment call returns at once while this one is running. It
							// is cleared when the fast payment reports its result.
							autoCheckDisabled = true;
							// Freeze is posted, so it runs on the main thread after this pass has
							// already called doFinalize.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									if (getTicketPreview(pPayment.this) != null) try {
										ticketPreview.Freeze();
									} catch (Exception err) {
									}
								}
							});
							fastPayment.doFinalize(paymentToFinalize);

						}

					}
				}, this);

	}

	/**
	 * Applies 14 sp bold grey text, 3 dp side padding and 0.8 line spacing to the square action
	 * buttons; null is ignored.
	 */
	public void IniButtonStyle(Button btn) {
		if (btn != null) {
			btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			btn.setTypeface(psCommon.INSTANCE.getTf_Bold());
			btn.setTextColor(0xFF424242);
			btn.setPaddingRelative(pBasics.DPtoPixels(3), 0, pBasics.DPtoPixels(3), 0);
			btn.setLineSpacing(0, (float) 0.8);
		}
	}

    public void DRA_OpenDrawer() {
        // Opens the drawer device loaded in openDevices; without a drawer nothing happens.
        if (this.drawer != null)
            this.drawer.Command_OpenDrawer();
    }

    /**
     * Set while cFastPayment is finalizing or voiding. refreshTotals and doFinalizePayment return
     * early while it is true.
     */
    public boolean autoCheckDisabled=false;

    /**
     * Chooses the ticket type when the customer or total has changed. It tries the default type
     * for this ticket first, then the current type if it is in the fiscal list and not NoFiscal
     * (correcting its series), then the first type of that list. It is skipped for recobro.
     */
    public final void refreshTicketType() {
        if (!recobro && ticket!=null) {
        	// On the first pass the stored values differ from the ticket's customer and total, so
        	// a type is chosen.
        	if (!pBasics.isEquals(defaultKey, ticket.GetCabecera().getCliente()) || (lastAmount!=TicketTotals.getTotal(ticket)) ) {
                defaultKey = ticket.GetCabecera().getCliente();
                lastAmount = TicketTotals.getTotal(ticket);
                if (this.ticketTypes != null)
                    this.ticketTypes.SetTicket(ticket);
                String Def = cPersistTiposTicket.getDefaultTipo(ticket);
                if (pBasics.isNotNullAndEmpty(Def)) {
                    setTicketType(Def);
                    applyTicketType(Def);
                } else {
                    String tipo = ticket.GetCabecera().getTipoTicket();
                    // Neither a default nor a listed type leaves the ticket unchanged.
                    ArrayList<cPersistTiposTicket.cTipoTicket> lst = cPersistTiposTicket.getTiposTicketOnlyFiscal(ticket);
                    if (lst != null) {
                        boolean found = false;
                        for (cPersistTiposTicket.cTipoTicket item : lst) {
                            if (item.getKind()!= cPersistTiposTicket.TipoTicketKindEnum.NoFiscal) {
                                if (pBasics.isEquals(item.codigo, tipo)) {
                                    String serie = cPersistTiposTicket.getSerie(tipo);
                                    if (!pBasics.isEquals(serie, ticket.GetCabecera().getSerieFiscal()))
                                        ticket.GetCabecera().setSerieFiscal(serie);
                                    setTicketType(tipo);
                                    applyTicketType(tipo);
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            if (lst.size() > 0) {
                                // The first listed type and its series are set on the header
                                // between Freeze and UnFreeze.
                                ticket.GetCabecera().Freeze();
                                ticket.GetCabecera().setTipoTicket(lst.get(0).codigo);
                                ticket.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(lst.get(0).codigo));
                                ticket.GetCabecera().UnFreeze();
                                setTicketType(lst.get(0).codigo);
                                applyTicketType(lst.get(0).codigo);
                            }
                        }
                    }
                }
            }
        }
    }

    public final void refreshServiceType() {
        // Applies a service type once, when service types exist and this is not recobro.
        if (!recobro && ticket!=null) {
            if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos)>0) {
                if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getTipoServicio())) {
                    // The one-argument setServiceType updates only the selector; the two-argument
                    // form updates the ticket. A type already on the ticket keeps its prices
                    // (false), while a configured default or the first listed type also applies
                    // its price list (true).
                    setServiceType(ticket.GetCabecera().getTipoServicio());
                    setServiceType(ticket.GetCabecera().getTipoServicio(),false);
                } else {
                    String Def=fpConfigData.getConfig("CAJA","TIPOSERVICIOPORDEFECTO");
                    if (pBasics.isNotNullAndEmpty(Def)) {
                        setServiceType(Def);
                        setServiceType(Def, true);
                    } else {
                        // With no default configured, the first POS service type is used; the
                        // count check above guards this list.
                        String[] list= cPersistTiposServicio.GetTiposServicio(cPersistTiposServicio.AmbitoEnum.pos);
                        setServiceType(list[0]);
                        setServiceType(list[0], true);
                    }
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public final void openCurrencySpinner() {
        // Opens the hidden currency spinner's dialog.
        currencySpinner.performClick();
    }

    /**
     * Leaves the screen unpaid after clearing payments and loyalty links. If an active card (T)
     * line has a PAYMENT_ID, the cashier must confirm and the card payment is voided through
     * cFastPayment first; clearing happens only when the void succeeds.
     */
    public final void removeAllPayments() {
        boolean foo=false;
        for (sdTicketPayment item : ticket.GetPagosTicket()) {
            if (pBasics.isNotNullAndEmpty(item.getPAYMENT_ID()) && pBasics.isEquals("A",item.getEstado())) {
                if (TicketPaymentMatcher.isPaymentMethod(item, "T")) {
                    foo=true;
                }
            }
        }

        if (foo) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.ELIMINAR_LINEAS_COBRADA_TEF), pPayment.this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result == pQuestion.DialogResult.OK) {


                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {

                                fastPayment = new cFastPayment(pPayment.this, getLockObject(pPayment.this));
                                fastPayment.mEXPY = exporter;
                                fastPayment.CTICKETPREVIEW = ticketPreview;
                                fastPayment.DeviceDRA = drawer;
                                fastPayment.DeviceVFD = customerDisplay;
                                fastPayment.RECOBRO = recobro;
                                fastPayment.TICKET = ticket;
                                fastPayment.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

                                    @Override
                                    public void onResult(Object sender, boolean result) {
                                        setPaymentInProgress(pPayment.this,false);
                                        if (result) {
                                            // After a successful void, lines not in state T are
                                            // removed and the loyalty redemption line and card
                                            // links are cleared before the unpaid exit.
                                            removePagos(ticket);
                                            cPersistLoyaltyCards.deleteRedemptionLineInTicket(ticket);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(ticket);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(ticket);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(ticket);
                                            callingIntent = new Intent();
                                            callingIntent.putExtra("COBRADO",false);
                                            if (ticketPreview != null) ticketPreview.Destroy();
                                            ticketPreview=null;
                                            if (paymentLines!=null) paymentLines.Destroy();
                                            paymentLines=null;
                                            setResult(2,callingIntent);
                                            finish();
                                        }
                                    }

                                });
                                fastPayment.setOnRecalcularCambioActionHandler(new cFastPayment.RecalcularCambioActionHandler() {

                                    @Override
                                    public void OnRecalcular(Object parameter) {
                                        closeTicket(pPayment.this);
                                        if (paymentLines!=null) paymentLines.ShowTicket(ticket);
                                    }

                                });
                                // Set before voiding so that refreshTotals and doFinalizePayment
                                // hold off while the void runs.
                                autoCheckDisabled=true;
                                fastPayment.voidPaymentWithCallback(false,null,new com.selvorix.pos.PaymentCallback() {
                                    @Override
                                    public void completed(boolean voided) {
                                        fastPayment.CobroRapidoListener(voided);
                                    }
                                });
                            }
                        });
                    }
                }
            });
        } else {
            // No card line has a payment id: payments and loyalty links are cleared and the screen
            // leaves at once.
            removePagos(ticket);
            cPersistLoyaltyCards.deleteRedemptionLineInTicket(ticket);
            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(ticket);
            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(ticket);
            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(ticket);
            callingIntent = new Intent();
            callingIntent.putExtra("COBRADO",false);
            if (ticketPreview != null) ticketPreview.Destroy();
            ticketPreview=null;
            if (paymentLines!=null) paymentLines.Destroy();
            paymentLines=null;
            setResult(2,callingIntent);
            finish();
        }
    }

    public final void finalizePayment(sdTicketPayment paymentToFinalize) {
        // Starts isReadyToFinalize with a listener built from this screen and the line; null means
        // no particular line.
        isReadyToFinalize(pPayment.this, ticket, new com.selvorix.pos.ReadyToFinalizeListener(pPayment.this, paymentToFinalize));
    }

    /**
     * Receives the answer to the cashless-line deletion question asked by canDeletePayment.
     */
    private class CashlessConfirmListener implements pQuestion.OnDialogResult {
    	private pPayment parent;
    	private sdTicketPayment item;
    	
    	public CashlessConfirmListener(pPayment parent,sdTicketPayment item) {
    		this.parent=parent;
    		this.item=item;
    	}

		@Override
		public void onResult(Object sender, pQuestion.DialogResult result) {
			if (result==pQuestion.DialogResult.OK) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
					}
				});

			}
		}
    }

    /**
     * Receives the answer to deleting a card line that has a PAYMENT_ID. On OK a new cFastPayment
     * voids that payment by its id.
     */
    private class FastPaymentConfirmListener implements pQuestion.OnDialogResult {
    	private pPayment parent;
    	private sdTicketPayment item;
    	
    	public FastPaymentConfirmListener(pPayment parent,sdTicketPayment item) {
    		this.parent=parent;
    		this.item=item;
    	}

		@Override
		public void onResult(Object sender, pQuestion.DialogResult result) {
			if (result==pQuestion.DialogResult.OK) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						fastPayment = new cFastPayment(pPayment.this, getLockObject(pPayment.this));
						fastPayment.mEXPY = exporter;
						fastPayment.CTICKETPREVIEW = ticketPreview;
						fastPayment.DeviceDRA = drawer;
						fastPayment.DeviceVFD = customerDisplay;
						fastPayment.RECOBRO = recobro;
                        fastPayment.TICKET = ticket;
                        fastPayment.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {

							@Override
							public void onResult(Object sender, boolean result) {
								// The in-progress flag is cleared before the outcome is handled on
								// the main thread.
								setPaymentInProgress(pPayment.this,false);
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										// A true result goes to invokeFinishPaidWithResult and
										// closes the screen. False unfreezes the preview and
										// redraws totals and lines.
										if (result) {
											invokeFinishPaidWithResult(pPayment.this);
											autoCheckDisabled=false;
										}
										else {
											if (ticketPreview!=null) try {
												ticketPreview.UnFreeze();
											} catch (Exception err) {};
											refreshTotals();
											if (paymentLines!=null) paymentLines.ShowTicket(ticket);
										}
									}
								});
							}
                        	
                        });
                        fastPayment.setOnRecalcularCambioActionHandler(new cFastPayment.RecalcularCambioActionHandler() {

							@Override
							public void OnRecalcular(Object parameter) {
                                closeTicket(pPayment.this);
								if (paymentLines!=null) paymentLines.ShowTicket(ticket);
							}
                        	
                        });
						// Set before the void so the totals refresh and finalize paths hold off
						// until the outcome arrives.
						autoCheckDisabled=true;
						fastPayment.voidPayment(item.getPAYMENT_ID(),item);
					}
				});
			}
		}
    }
    
    public final boolean hasActivePayments(sdTicket ticket) {
    	// True if any line is not in state D; A, T and any other state count.
    	boolean result=false;
    	if (ticket!=null) {
    		for (sdTicketPayment Payment:ticket.GetPagosTicket()) {
    			if (pBasics.isEquals(Payment.getEstado(), "D")) continue;
    			result=true;
    		}
    	}
    	return result;
    }
    
    public final boolean hasPaymentsOfMediumTypeP() {
    	// True if any line not in state D has a medium of type P.
    	boolean foo=false;
    	if (ticket!=null && ticket.GetPagosTicket()!=null && ticket.GetPagosTicket().size()>0) 
    		for (sdTicketPayment Payment:ticket.GetPagosTicket()) {
    			if (pBasics.isEquals("D", Payment.getEstado())) continue; 
    			if (pBasics.isEquals("P", cTicket.getTipoMedio(Payment.getMedioPago()))) foo=true;
    		}
    	return foo;
    }

    /**
     * Offers to create a loyalty card with cardCode for the ticket's customer. With no customer,
     * or a customer code that cannot be found, the cashier sees loyalty_card_not_exists.
     */
    public void createLoyaltyCardForCustomer(String cardCode) {
        if (TicketCustomerChecks.hasCustomer(ticket)) {
            ContentValues customer = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente());
            if (customer != null) {
                cCore core = cCore.INSTANCE;
                pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"),
                        String.format(core.getMasterLanguageString("loyalty_card_create_new"), cardCode, customer.get("Nombre")),
                        this, new pQuestion.OnDialogResult() {
                    @Override
                    public void onResult(Object sender, pQuestion.DialogResult result) {
                        if (result == pQuestion.DialogResult.OK) {
                            getPaymentKeyboard(pPayment.this).setValue("");
                            // A created card is linked to the ticket for accumulation. A failure
                            // or a null card shows loyalty_card_creation_error.
                            cPersistLoyaltyCards.createLoyaltyCard(cardCode, customer.getAsString("Codigo"), (created, card) -> {
                                cCore lang = cCore.INSTANCE;
                                if (card != null && created) {
                                    cPersistLoyaltyCards.assignLoyaltyCardToReceiptForAccumulation(card, getTicket(pPayment.this));
                                    pMessage.ShowMessage(pPayment.this, lang.getMasterLanguageString("Informacion_al_usuario"),
                                            String.format(lang.getMasterLanguageString("loyalty_card_created_and_assigned"),
                                            customer.get("Nombre")), pEnum.MessageKind.Information);
                                    return;
                                }
                                pMessage.ShowMessage(pPayment.this, lang.getMasterLanguageString("Informacion_al_usuario"),
                                        lang.getMasterLanguageString("loyalty_card_creation_error"), pEnum.MessageKind.Alert);
                            });
                        }
                    }
                });
                return;
            }
            cCore core = cCore.INSTANCE;
            pMessage.ShowMessage(this, core.getMasterLanguageString("Informacion_al_usuario"),
                    core.getMasterLanguageString("loyalty_card_not_exists"), pEnum.MessageKind.Alert);
            return;
        }
        cCore core = cCore.INSTANCE;
        pMessage.ShowMessage(this, core.getMasterLanguageString("Informacion_al_usuario"),
                core.getMasterLanguageString("loyalty_card_not_exists"), pEnum.MessageKind.Alert);
    }

    // Returns false when the payment line cannot be deleted right away (confirmation pending or not allowed)
    public final boolean canDeletePayment(sdTicketPayment payment) {
        // Checked in order: type L lines, then T or C lines with a PAYMENT_ID (the condition
        // groups as T with id, or C with id), then cash back with an id, then fee lines without
        // UP_DELETE_FEE.
        if (TicketPaymentMatcher.isPaymentMethod(payment, "L")) {
            // An L line with a payment id needs confirmation; without an id it can be removed
            // directly.
            if (pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())) {
                pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_CASHLESS), this);
                question.setOnDialogResult(new CashlessConfirmListener(this, payment));
                question.RunNoModal();
                return false;
            }
            return true;
        }
        if (TicketPaymentMatcher.isPaymentMethod(payment, "T") && pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())
                || TicketPaymentMatcher.isPaymentMethod(payment, "C") && pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())) {
            pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.ELIMINAR_LINEA_COBRADA_TEF), this);
            question.setOnDialogResult(new FastPaymentConfirmListener(this, payment));
            question.RunNoModal();
            return false;
        }
        // A cash-back line that has a payment id cannot be deleted from this screen.
        if (isCashBack(payment.getMedioPago()) && pBasics.isNotNullAndEmpty(payment.getPAYMENT_ID())) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("DELETE_CASHBACK_NOT_ALLOWED"));
            return false;
        }
        // Fee (F) lines need the UP_DELETE_FEE permission.
        if (isFiscalPaymentType(payment.getMedioPago()) && !cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DELETE_FEE)) {
            pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("DELETE_FEE_NO_PERMISSION"));
            return false;
        }
        return true;
    }
    /**
     * Read by finishPaidWithResult and sendProformaAndFinish: when true they call finish without
     * setting a result.
     */
    public boolean ticketFinished;
    /**
     * Reset to 0 with the other cached display values in openDevices and VFD_Clear, so the next
     * VFD_Preview compares against zeros.
     */
    public int pendingCount=0;
    public double cardTendered;
    public double dueAmount;

    /**
     * Saves the ticket as a printed proforma and closes the screen through finishProforma. There
     * are three paths: proforma printing disabled; a printer configured (print, set lines to D,
     * save); or no printer (save, reload, then cCommProformaTicket for windows and android
     * connections or local printing for local ones).
     */
    public final void saveProformaTicket() {
        if (!fpConfigData.isProformaPrintEnabled()) {
            ticket.GetCabecera().setProformaPrinted("S");
            cDBTicket.cCommSaveTicket ctask = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData cdata = new cDBTicket.cCommSaveTicketData();
            cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
            cdata.TICKET = ticket;
            cdata.PRINT = false;
            // The save neither prints nor unlocks the ticket; the result is handled in the
            // completion callback.
            cdata.UNLOCK = false;

            ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                    if (args != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(pPayment.this,
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                        pEnum.MessageKind.Error);
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pPayment.finishProforma(pPayment.this);
                            }
                        });
                    }
                }
            });
            ctask.execute(cdata);
        } else {
            if (dDevices.isDevicePrinterConfigured()) {
                try {
                    // CLNT/FORMATO selects the proforma print format, and an empty value means
                    // format 1.
                    String sformato = fpConfigData.getConfig("CLNT", "FORMATO");
                    if (dDevices.isDevicePrinterConfigured()) {
                        if (cCommon.isNotNullAndEmpty(sformato)) {
                            cTicket.getzTicket().PrintProforma(ticket, Integer.parseInt(sformato), Boolean.TRUE);
                        } else
                            cTicket.getzTicket().PrintProforma(ticket, 1, Boolean.TRUE);
                    }

                    // After printing, every payment line is set to D, so the saved proforma
                    // carries no active payments.
                    for (sdTicketPayment p : ticket.GetPagosTicket()) {
                        p.setEstado("D");
                    }

                    ticket.GetCabecera().setProformaPrinted("S");
                    cDBTicket.cCommSaveTicket ctask = new cDBTicket.cCommSaveTicket();
                    cDBTicket.cCommSaveTicketData cdata = new cDBTicket.cCommSaveTicketData();
                    cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    cdata.TICKET = ticket;
                    cdata.PRINT = false;
                    cdata.UNLOCK = false;

                    ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                            if (args != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pMessage.ShowMessage(pPayment.this,
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                pEnum.MessageKind.Error);
                                    }
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pPayment.finishProforma(pPayment.this);
                                    }
                                });
                            }
                        }
                    });
                    ctask.execute(cdata);

                } catch (IOException e) {
                    // A print failure stops here: the ticket is not saved and the screen stays
                    // open.
                    e.printStackTrace();
                }
            } else {
                ticket.GetCabecera().setProformaPrinted("S");
                cDBTicket.cCommSaveTicket ctask = new cDBTicket.cCommSaveTicket();
                cDBTicket.cCommSaveTicketData cdata = new cDBTicket.cCommSaveTicketData();
                cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                cdata.TICKET = ticket;
                cdata.PRINT = false;
                cdata.UNLOCK = false;

                ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                        // When the save fails on this path an error message is shown, as on the
                        // other two save paths.
                        if (args != syTickets.syResult.syOK) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    pMessage.ShowMessage(pPayment.this,
                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                            pEnum.MessageKind.Error);
                                }
                            });
                        } else {
                            // After a successful save the ticket is read back by register and
                            // number. The reloaded copy and the screen's ticket are passed to
                            // DuplicarTicketCompleto in the same order used after a split.
                            cDBTicket.cCommGetTicket ctask = new cDBTicket.cCommGetTicket();
                            cDBTicket.cCommGetTicketData cdata = new cDBTicket.cCommGetTicketData();
                            cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            cdata.CAJA = pPayment.getTicket(pPayment.this).GetCabecera().getCaja();
                            cdata.CODIGO = pPayment.this.ticket.GetCabecera().getNumticket();

                            ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                                    // If the reload fails, the screen still closes as a finished
                                    // proforma.
                                    if (args == syTickets.syResult.syOK) {
                                        if (ticket != null) {
                                            cTicket.getzTicket().DuplicarTicketCompleto(ticket, pPayment.getTicket(pPayment.this));
                                        }

                                        // windows and android connections run cCommProformaTicket
                                        // and clean up when it succeeds. local prints and cleans
                                        // up at once. Other kinds do nothing and the screen stays
                                        // open.
                                        switch (cCore.INSTANCE.getConnectionKind()) {
                                            case windows:
                                            case android:
                                                cDBTicket.cCommProformaTicket ctask = new cDBTicket.cCommProformaTicket();
                                                cDBTicket.cCommProformaTicketData cdata = new cDBTicket.cCommProformaTicketData();
                                                cdata.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                                cdata.CAJA = pPayment.getTicket(pPayment.this).GetCabecera().getCaja();
                                                cdata.CODIGO = pPayment.this.ticket.GetCabecera().getNumticket();

                                                ctask.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                                    @Override
                                                    public void onCompleted(syTickets.syResult args, sdTicket ticket) {
                                                        if (args != syTickets.syResult.syOK) {
                                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    pMessage.ShowMessage(pPayment.this,
                                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                                                            cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                                                            pEnum.MessageKind.Error);
                                                                }
                                                            });
                                                        } else {
                                                            // The proforma leaves no active payments or fiscal
                                                            // data on the ticket: lines are set to D, the
                                                            // signature and BFB extras are deleted, and the
                                                            // fiscal header fields that doProforma fills are
                                                            // emptied.
                                                            for (sdTicketPayment p : pPayment.getTicket(pPayment.this).GetPagosTicket()) {
                                                                p.setEstado("D");
                                                            }
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("PLU_HASH");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_DATE");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_TIME");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                                            pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                                            pPayment.this.ticket.GetCabecera().setCajaFiscal("");
                                                            pPayment.this.ticket.GetCabecera().setNumfiscal(null);
                                                            pPayment.this.ticket.GetCabecera().setFechaCobro("");
                                                            pPayment.this.ticket.GetCabecera().setUsuarioCobro("");
                                                            pPayment.this.ticket.GetCabecera().setUsuarioCobro_Nombre("");
                                                            callingIntent = new Intent();
                                                            callingIntent.putExtra("COBRADO", false);

                                                            if (ticketPreview != null) {
                                                                ticketPreview.Destroy();
                                                            }
                                                            ticketPreview = null;
                                                            if (paymentLines != null) {
                                                                paymentLines.Destroy();
                                                            }
                                                            paymentLines = null;
                                                            sendProformaAndFinish();
                                                        }
                                                    }
                                                });
                                                ctask.execute(cdata);
                                                break;
                                            case local:
                                                // Local connection: the proforma is printed here
                                                // when a printer is configured, then the same
                                                // cleanup runs.
                                                try {
                                                    String sformato = fpConfigData.getConfig("CLNT", "FORMATO");
                                                    if (dDevices.isDevicePrinterConfigured()) {
                                                        if (cCommon.isNotNullAndEmpty(sformato)) {
                                                            cTicket.getzTicket().PrintProforma(pPayment.getTicket(pPayment.this), Integer.parseInt(sformato), Boolean.TRUE);
                                                        } else
                                                            cTicket.getzTicket().PrintProforma(pPayment.getTicket(pPayment.this), 1, Boolean.TRUE);

                                                    }
                                                } catch (IOException ex) {
                                                    ex.printStackTrace();
                                                }

                                                for (sdTicketPayment p : pPayment.getTicket(pPayment.this).GetPagosTicket()) {
                                                    p.setEstado("D");
                                                }
                                                pPayment.this.ticket.DeleteInfoExtraTicket("FB_SIGNATURE");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("PLU_HASH");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_PRODUCTIONNUMBER");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSIDENTIFICATION");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_DATE");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_TIME");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTER");
                                                pPayment.this.ticket.DeleteInfoExtraTicket("BFB_VCSTICKETCOUNTERTOTAL");
                                                pPayment.this.ticket.GetCabecera().setCajaFiscal("");
                                                pPayment.this.ticket.GetCabecera().setNumfiscal(null);
                                                pPayment.this.ticket.GetCabecera().setFechaCobro("");
                                                pPayment.this.ticket.GetCabecera().setUsuarioCobro("");
                                                pPayment.this.ticket.GetCabecera().setUsuarioCobro_Nombre("");
                                                sendProformaAndFinish();
                                                break;
                                            default:
                                                break;
                                        }
                                    } else
                                        pPayment.finishProforma(pPayment.this);

                                }
                            });
                            ctask.execute(cdata);
                        }
                    }
                });
                ctask.execute(cdata);
            }
        }
    }

    /**
     * Closes the screen as paid: COBRADO true, views torn down, guard cleared. When ticketFinished
     * is already set it only clears the guard and finishes.
     */
    public final void finishPaidWithResult() {
        if (!ticketFinished) {
            callingIntent = new Intent();
            callingIntent.putExtra("COBRADO", true);

            if (ticketPreview != null) {
                ticketPreview.Destroy();
            }
            ticketPreview = null;
            if (paymentLines != null) {
                paymentLines.Destroy();
            }
            paymentLines = null;

            setResult(2, callingIntent);
            autoCheckDisabled = false;
            finish();
        } else {
            autoCheckDisabled = false;
            finish();
        }
    }

    /**
     * With cloud proformas enabled, the ticket is sent first and the screen closes in the callback
     * whatever the outcome; proformaDone decides whether the unpaid result is set. Without cloud,
     * ticketFinished makes that decision.
     */
    public final void sendProformaAndFinish() {

        if (fpConfigData.isProformaCloudEnabled()) {
            SendProformaToCloud.SendV2(psCommon.INSTANCE.getMTrainingUsuario(), this.ticket, new SendProformaToCloud.ISendV2Callback() {
                @Override
                public void completed(boolean result) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (!pPayment.this.proformaDone) {
                                callingIntent = new Intent();
                                callingIntent.putExtra("COBRADO", false);

                                if (ticketPreview != null) {
                                    ticketPreview.Destroy();
                                }
                                ticketPreview = null;
                                if (paymentLines != null) {
                                    paymentLines.Destroy();
                                }
                                paymentLines = null;

                                setResult(2, callingIntent);
                                finish();
                            } else
                                finish();
                        }
                    });
                }
            });
        } else {
            if (!ticketFinished) {
                callingIntent = new Intent();
                callingIntent.putExtra("COBRADO", false);

                if (ticketPreview != null) {
                    ticketPreview.Destroy();
                }
                ticketPreview = null;
                if (paymentLines != null) {
                    paymentLines.Destroy();
                }
                paymentLines = null;

                setResult(2, callingIntent);
                finish();
            } else {
                finish();
            }
        }
    }

    /**
     * Multiplies by the currency's Conversion factor when the currency differs from CLNT/DIVISA;
     * empty means the main currency. Example: 100 with Conversion 0.92 gives 92, and a currency
     * not found returns 100 unchanged.
     */
    public final double convertToCurrency(double importe, String currency) {
        if (!pBasics.isNotNullAndEmpty(currency))
            currency = fpConfigData.getConfig("CLNT", "DIVISA");

        if (!pBasics.isEquals(currency, fpConfigData.getConfig("CLNT", "DIVISA"))) {
            ContentValues divisa = cDBCurrencies.GetDivisa(currency);
            if (divisa != null) {
                double rate = divisa.getAsDouble("Conversion");
                return importe * rate;
            }
        }
        return importe;
    }

    /**
     * Upper tip amount used by addPaymentMethod: the warning percentage of the ticket amount
     * rounded to a whole number. Example: an amount of 47.60 rounds to 48, and 10 percent gives
     * 4.8. A missing or unreadable percentage gives 999999999, which works as no limit for normal
     * amounts.
     */
    public double calculateTips(sdTicket ticket) {
        double importe = Math.round(ticket.GetCabecera().getImporte());
        String tips = "";
        tips = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJEAVISO");

        if (!pBasics.isNotNullAndEmpty(tips)) {
            return 999999999;
        } else {
            try {
                double dtips = Double.valueOf(tips);
                return (importe * dtips) / 100;
            } catch (Exception ex) {
                return 999999999;
            }
        }
    }

    /**
     * Amount still to pay in the selected currency: positive means money is due, negative means
     * overpaid. Tips (P) and fees (F) add to what must be paid; the other lines not in state D
     * count as paid, with cash-back corrections.
     */
    public final double getPendingAmount() {
        double payments = 0f;
        double prepayments = 0f;
        double autorizedprepayments = 0f;

        if (this.ticket == null) {
            return 0;
        }


        for (sdTicketPayment p : this.ticket.GetPagosTicket()) {
            if (!pBasics.isEquals(p.getEstado(), "D")) {
                // P and F lines are kept apart from payments, since they raise the amount due.
                if (isPrepaymentType(p.getMedioPago()) || isFiscalPaymentType(p.getMedioPago())) {
                    if (isPrepaymentType(p.getMedioPago()))
                        prepayments += p.getImporte();

                    if (isFiscalPaymentType(p.getMedioPago()))
                        autorizedprepayments += p.getImporte();

                } else {
                    payments += p.getImporte();
                    // Cash back without a payment id does not count as paid
                    if ((isCashBack(p.getMedioPago()) && (!pBasics.isNotNullAndEmpty(p.getPAYMENT_ID()))))
                        payments -= p.getImporte();

                    // Cash back with a payment id subtracts twice when not in state T (net minus
                    // the amount) and once in T (net zero). Example: a cash back of 10 in state A
                    // with an id changes payments by +10 then -20, so the pending amount grows by
                    // 10.
                    if ((isCashBack(p.getMedioPago()) && (pBasics.isNotNullAndEmpty(p.getPAYMENT_ID())))) {
                        if (!pBasics.isEquals("T", p.getEstado()))
                            payments -= (p.getImporte() * 2);
                        else
                            payments -= p.getImporte();
                    }
                }
            }

        }

        // Payments are converted with the same rate as the total, so both sides are in the
        // selected currency.
        payments = payments * this.currencyRate;

        // The total is rounded with psCommon's decimals and the sum with cMainObject's. Example at
        // rate 1 and 2 decimals: total 50, tip 5, fee 2 and cash 60 give (50 + 5 + 2) - 60 = -3,
        // that is 3 to give back.
        return pBasics.roundd((pBasics.roundd(TicketTotals.getTotal(this.ticket), psCommon.INSTANCE.getCurrencyDecimals()) + prepayments + autorizedprepayments) * this.currencyRate, cMainObject.INSTANCE.getCurrencyDecimals()) - payments;
    }

    /**
     * Decides only from the first line not in state D: true when its medium's position is
     * POSITION_LAST. An empty list, or one with only D lines, gives false.
     */
    public final boolean isLastPaymentMethod(sdTicket ticket) {
        if (ticket != null) {
            for (sdTicketPayment p : ticket.GetPagosTicket()) {
                if (!pBasics.isEquals(p.getEstado(), "D")) {
                    if (cPersistMedios.getPosition(p.getMedioPago()) == cPersistMedios.Position.POSITION_LAST) {
                        return true;
                    } else
                        return false;
                }
            }
        }
        return false;
    }

    /**
     * True if any active (A) line has a medium of type L.
     */
    public final boolean hasLoyaltyCardPayment() {
        if (this.ticket != null) {
            for (sdTicketPayment p : this.ticket.GetPagosTicket()) {
                if (pBasics.isEquals("A", p.getEstado())) {
                    if (pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(p.getMedioPago()), "L")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    /**
     * A medium of type F is the fee type, summed by getFeeValue.
     */
    public final boolean isFiscalPaymentType(String mediopago) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mediopago), "F")) {
            return true;
        } else
            return false;
    }

    /**
     * A medium of type P is the tip type, summed by getTipValue.
     */
    public final boolean isPrepaymentType(String mediopago) {
        if (pBasics.isEquals(cPersistMedios.getTipo(mediopago), "P")) {
            return true;
        } else
            return false;
    }


    public void VFD_Clear() {
        // Resets the cached display values before clearing the display, so the next preview is
        // compared afresh.
        this.pendingCount = 0;
        this.cashTendered = 0;
        this.cardTendered = 0;
        this.dueAmount = 0;
        if (this.customerDisplay != null)
            this.customerDisplay.Command_SendClear();
    }

    public void VFD_Preview() {
        // Sends the ticket number, amount, received total and change to the customer display only
        // when one of them differs from what was sent last, then stores the new values. Example: a
        // second refresh with nothing changed sends nothing.
        Double TotalPrepayments = 0.0;
        for (sdTicketPayment p : this.ticket.GetPagosTicket()) {
            // The received total counts A and T lines by TotalRecibido, unlike the totals labels,
            // which use the line amount.
            if ((pBasics.isEquals(p.getEstado(), "A")) || (pBasics.isEquals(p.getEstado(), "T"))) {
                TotalPrepayments += p.getTotalRecibido();
            }
        }

        Double dueamount = cTicket.CalcularCambio(this.ticket);
        if (
                (this.pendingCount != TicketNumbers.getTicketNumber(this.ticket)) ||
                        (this.cashTendered != TicketTotals.getTotal(this.ticket)) ||
                        (this.cardTendered != TotalPrepayments) ||
                        (this.dueAmount != dueamount)
        ) {
            if (this.customerDisplay != null) {
                this.customerDisplay.Command_ShowPayment(TicketNumbers.getTicketNumber(this.ticket),
                        this.ticket.GetCabecera().getImporte(),
                        TotalPrepayments,
                        dueamount,
                        cMainObject.INSTANCE.getNFormatNoSymbol());
            }
        }

        this.pendingCount = TicketNumbers.getTicketNumber(this.ticket);
        this.cashTendered = TicketTotals.getTotal(this.ticket);
        this.cardTendered = TotalPrepayments;
        this.dueAmount = dueamount;
    }

    public final void applyLoyaltyCard(final cPersistLoyaltyCards.LoyaltyCard loyaltyCard) {
        // A null card is ignored; otherwise its code goes through the normal loyalty check without
        // a callback.
        if (loyaltyCard != null) {
            checkLoyaltyCard(loyaltyCard.code, null);
        }
    }

    public final void chooseLoyaltyCard(boolean onlyvalidcards, ArrayList mustbelongedtocustomer) {
        // The list must not be empty; an empty or null list shows loyalty_cards_customer_empty.
        // The chosen card is applied through applyLoyaltyCard.
        if ((mustbelongedtocustomer != null) && (!mustbelongedtocustomer.isEmpty())) {
            pPayment me = this;
            cPersistLoyaltyCards.selectOneLoyaltyCard(me, mustbelongedtocustomer, false, loyaltyCard -> me.applyLoyaltyCard(loyaltyCard));
        } else {
            pMessage.ShowMessage(pPayment.this,
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("loyalty_cards_customer_empty"),
                    pEnum.MessageKind.Alert);
        }
    }

    public final void showCardAssigned(ContentValues data, cPersistLoyaltyCards.LoyaltyCard loyaltyCard, ILoyaltyCardAutoCheck callback) {
        // Tells the cashier the card belongs to the named customer; LoyaltyCardAssignCallbackCopy
        // continues with the card and callback once the message closes.
        pMessage.ShowMessage(this,
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                String.format(cCore.INSTANCE.getMasterLanguageString("loyalty_card_assigned"), data.get("Nombre")),
                pEnum.MessageKind.Information,
                new LoyaltyCardAssignCallbackCopy(this, loyaltyCard, callback));
    }

    public final void onLoyaltyCardFound(ILoyaltyCardAutoCheck callback, boolean allowupdatecustomer, cPersistLoyaltyCards.LoyaltyCard loyaltyCard) {
        // Decides what a looked-up loyalty card does. A null card reports false, so the code can
        // be tried as something else.
        if (loyaltyCard != null) {
            // An expired or invalid card still reports true once the message closes, so callers
            // clear the entered code.
            if (!loyaltyCard.isValid()) {
                pMessage.ShowMessage(this,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("loyalty_card_expired"),
                        pEnum.MessageKind.Alert,
                        () -> {
                            if (callback != null) {
                                callback.onResult(true);
                            }
                        });
            } else {
                // Card of the ticket's own customer: LoyaltyCardAssignCallback continues once the
                // message closes.
                if (pBasics.isEquals(loyaltyCard.customerCode, this.ticket.GetCabecera().getCliente())) {
                    pMessage.ShowMessage(this,
                            cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                            cCore.INSTANCE.getMasterLanguageString("loyalty_card_assigned_2"),
                            pEnum.MessageKind.Information,
                            new LoyaltyCardAssignCallback(this, loyaltyCard, callback));
                } else {
                    // Card of another customer: that customer is set on the ticket first, and the
                    // message follows once setCliente completes.
                    ContentValues data = cTicket.GetClienteByCodigo(loyaltyCard.customerCode);
                    ticketView.setCliente(data, () -> {
                        showCardAssigned(data, loyaltyCard, callback);
                    });
                }
            }
        } else {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    public final void processCardApplied(IProcessIdentityCard callback) {
        // Refreshes the cashless medium before telling the caller the card was applied.
        refreshCashlessState();

        if (callback != null) callback.applied();
    }

    public final void postCardApplied(IProcessIdentityCard callback) {
        // Posts the applied handling to the main looper, for callers on other threads or inside a
        // message callback.
        pPayment me = this;
        new Handler(Looper.getMainLooper()).post(() -> {
            me.processCardApplied(callback);
        });
    }

    public final void processCardNotApplied(IProcessIdentityCard callback) {
        // Refreshes the cashless medium before telling the caller the card was not applied.
        refreshCashlessState();

        if (callback != null) callback.notApplied();
    }


    /**
     * The parameter is named cancel, but callers treat true as "card handled" and clear the
     * keypad; false lets the code be tried as something else.
     */
    public interface ILoyaltyCardAutoCheck {
        void onResult(boolean cancel);

    }
    /**
     * When true, doContinue does nothing.
     */
    public boolean continueLocked;

    public boolean canContinueCashBack() {
        // False when an active cash-back line has a PAYMENT_ID; doContinue then refuses to leave
        // the screen.
        for (sdTicketPayment ttp : ticket.GetPagosTicket()) {
            if (pBasics.isEquals("A", ttp.getEstado())) {
                boolean isCashback = TicketPaymentMatcher.isPaymentMethod(ttp, "B");
                if (isCashback) {
                    String paymentId = ttp.getPAYMENT_ID();
                    if (pBasics.isNotNullAndEmpty(paymentId)) return false;
                }
            }
        }
        return true;
    }

    public void closeDevices() {
        // Closes the display and drawer ports and sets them to null; the readers are closed
        // asynchronously.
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
        // The PRX callbacks are removed under the same conditions used to add them: the sales
        // screen receiver for a configured Dallas reader, the card receiver for any other device.
        if ((cCommon.IsPRXDeviceConfigured()) && (cCommon.IsPRXDallas()))
            cCommon.RemovePRXDeviceCallback(salesScreenReceiver);
        else if (cCommon.IsPRXDeviceConfigured())
            cCommon.RemovePRXDeviceCallback(cardReceiver);
    }

    public final void postCardFailure(IProcessIdentityCard onEnd) {
        // Posts the not-applied handling to the main looper after a failed cashless lookup.
        new Handler(Looper.getMainLooper()).post(
                () -> processCardNotApplied(onEnd));
    }

    /**
     * Treats the hardware keyboard as a keypad or card reader. Menu, app-switch and home keys pass
     * through; every other event is consumed here.
     */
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

        // Only key-up events are acted on. Key-down events fall through to the final return true
        // and are consumed as well.
        if (event.getAction()==KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                doContinue();
                return true;
            }

            if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER) {
                // Enter submits the keypad text as an identity card, then as a loyalty code if it
                // is not applied.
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
            // Printable characters are appended to the keypad's current value, so a reader sending
            // the keys 1, 2 and 3 leaves 123 in the keypad.
            c=(char) event.getUnicodeChar();
            // Line feed and carriage return are swallowed so they never reach the keypad value.
            if (c==10) return true;
            if (c==13) return true;
            if (event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_LEFT) return true;
            if (event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_RIGHT) return true;
            if (event.getAction()== KeyEvent.ACTION_UP) {
                if (c!=0) {
                    cardInput = keyboard.getValueAsString();
                    cardInput = cardInput + c;
                    keyboard.setValue(cardInput);
                }
            }
        }
        // Returning true stops the event from reaching the focused views.
        return true;
    }

    @Override
    public void doAction(fpAction action) {
        if (action.getCode().equalsIgnoreCase("continuar")) {
            doContinue();
        } else if (action.getCode().equalsIgnoreCase("proforma")) {
            doProforma();
        } else if (action.getCode().equalsIgnoreCase("finalizar")) {
            // Finalizar runs the readiness checks without a specific payment line.
            finalizePayment(null);
        } else if (action.getCode().equalsIgnoreCase("cliente")) {
            // The customer action follows the same order as the Customer key: identity card, then
            // loyalty code when the keypad has text, then the customer list.
            checkIdentityCard(this.keyboard.getValueAsString(), new IProcessIdentityCard() {
                @Override
                public void applied() {
                    getPaymentKeyboard(pPayment.this).clearValue();
                }

                @Override
                public void notApplied() {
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
            if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                if (this.ticketView != null) {
                    this.ticketView.PARENTACTIVITY = this;
                    this.ticketView.ShowViewDescuentos();
                }
            }
        } else if (action.getCode().equalsIgnoreCase("fraccionar")) {
            // Same split flow as the keypad's Fraccionar, without clearing the keypad or dividing
            // first.
            if (this.ticketView != null) {
                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                    public void onResult(Object identifier, pQuestion.DialogResult dialogResult) {
                        if (dialogResult == pQuestion.DialogResult.OK) {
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
            // The drawer action needs UP_ABRIRCAJON and records a drawer-open action.
            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
                inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                return;
            }
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else if (action.getCode().equalsIgnoreCase("CodBarras")) {
            // A camera scanner takes one barcode: the callback unhooks itself and passes the value
            // to serialListener as if the scanner had read it. A triggered scanner is fired and
            // reports through the serialListener set in openDevices.
            if (this.scanner.IsCamera()) {
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    public void BarcodeReaded(String value) {
                        pPipes.setOnBarcodeReaded(null);
                        serialListener.onSerialReceived(value);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (this.scanner.IsTriggered()) {
                this.scanner.fireTrigger();
            }
        } else if(action.getCode().equalsIgnoreCase("CustomerCards")) {
            // Loyalty cards need loyalty on with valid rules and a customer on the ticket; the
            // found cards go to chooseLoyaltyCard.
            if (
                    (fpConfigData.CORE_GetLoyalty() == true) &&
                            (cPersistLoyaltyCards.isLoyaltyCardsRulesValid() == true)
            ) {
                if (TicketCustomerChecks.hasCustomer(this.ticket)) {
                    cPersistLoyaltyCards.getLoyaltyCardsForCustomer( this.ticket.GetCabecera().getCliente(), (found,items) -> {chooseLoyaltyCard(found,items);} );
                } else pMessage.ShowMessage(this,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("loyalty_cards_no_customer"), pEnum.MessageKind.Alert);
            }
        }
    }

    /**
     * Exit back to the sale. Without a ticket the screen closes with callingIntent as it stands,
     * and with no active payment it closes unpaid. A cash back with a payment id blocks the exit;
     * otherwise the cashier confirms and removeAllPayments runs.
     */
    public void doContinue() {
        if (this.continueLocked) return;
        if (ticket==null) {
            setResult(2,callingIntent);
            finish();
            return;
        }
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

        if (!canContinueCashBack()) {
            pMessage.ShowMessage(this,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("TICKET_CASHBACK_CANTEXIT"), pEnum.MessageKind.Alert);
            return;
        }

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
            public void onResult(Object identifier, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {
                    removeAllPayments();
                }
            }
        });
    }

    public void doProforma() {
        // Proforma entry: it needs no proforma already running and the UP_PROFORMA permission,
        // then a confirmation.
        if (this.paymentInProgress) return;
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PROFORMA)) {
            pMessage.ShowWarningMessage(this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }

        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_continua_con_la_venta__se_eliminaran_todas_las_lineas_de_pago_introducidas_), this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
            public void onResult(Object identifier, pQuestion.DialogResult dialogResult) {
                if (dialogResult == pQuestion.DialogResult.OK) {
                    // Set before any asynchronous step, so a second Proforma press is ignored
                    // until one of the paths below clears it.
                    paymentInProgress=true;
                    if (ticketPreview!=null) {
                        try {
                            ticketPreview.Freeze();
                        } catch (Exception e) {;}
                    }
                    // Payments not in state T are removed before the proforma is produced.
                    removePagos(ticket);

                    // The configured printer's status is checked on every proforma, whatever the
                    // print flag.
                    fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new fpDevicePrinterStatus.PrinterStatusListener() {
                        @Override
                        public void onResult(fpDevicePrinterStatus.Status result) {
                            if (result==fpDevicePrinterStatus.Status.Ok) {
                                // Under the Belgian fiscal engine the proforma is fiscalized
                                // before the screen closes.
                                if (cCommon.getFiscalEngine()== cCore.FISCAL_ENGINES.Belgium) {
                                    try {
                                        // The sign of the amount picks the fiscal kind: 0 or more
                                        // is ProformaSale, negative is ProformaRefund.
                                        cPrintParser.FiscalKindEnum fiscalKindEnum = ticket.GetCabecera().getImporte() >= 0 ? cPrintParser.FiscalKindEnum.ProformaSale : cPrintParser.FiscalKindEnum.ProformaRefund;
                                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                                        // The fiscal fields are filled for fiscalization and
                                        // emptied again if the transmission fails.
                                        ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
                                        ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
                                        ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
                                        ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
                                        ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));
                                        cPrintParser.FiscalizeTicket(ticket, fiscalKindEnum, new cPrintParser.OnFiscalizeListener() {
                                            // After a failed send, the fields are emptied and the
                                            // screen closes without marking the proforma done.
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
                                                // Anything other than OK or WARNING is a failure.
                                                // The message is shown directly on the main thread
                                                // or posted to it otherwise, since the listener is
                                                // handled from either thread.
                                                if ((result != Transmission.Status.OK) && (result != Transmission.Status.WARNING)) {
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
                                                // WARNING still counts as done, with a long toast
                                                // for the cashier.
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
                                        return;
                                    } catch (IOException e) {
                                        // An IOException from fiscalization closes the screen
                                        // without marking the proforma done.
                                        paymentInProgress = false;
                                        sendProformaAndFinish();
                                        return;
                                    }
                                }
                                // Other fiscal engines go straight to finishProforma once the
                                // printer is ready.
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

    /**
     * Handles a cashless lookup on the main thread. Success with a valid card and account sets the
     * account's customer on the ticket. An expired card or account, or an unknown customer, still
     * reports applied after a message, and a failed lookup reports notApplied.
     */
    public final void processCashLessResult(
        cPersistCashLess.CashLessIdentityCardAndAccountResultData queryResult,
        IProcessIdentityCard onEnd)
    {
        if (queryResult.result==cPersistCashLess.CashLessOperationResult.Success) {
            // An expired card or account reports applied, so the entered code is cleared rather
            // than tried again.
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

            // Without a ticket view nothing is reported to onEnd.
            if (this.ticketView!=null) {
                ContentValues customer = cTicket.GetClienteById(queryResult.account.customerId);
                if (customer != null) {
                    // CashlessCustomerChangeCallback receives the result, the customer and onEnd,
                    // and continues once the customer is set.
                    this.ticketView.setCliente(customer, new CashlessCustomerChangeCallback(this, queryResult, customer, onEnd));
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
            // A failed lookup shows its own message text and then reports notApplied.
            pMessage.ShowMessage(
                    this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    queryResult.message,
                    pEnum.MessageKind.Alert,
                    () -> {postCardFailure(onEnd); });
        }
    }

    public final void postCashLessResult(IProcessIdentityCard onEnd, cPersistCashLess.CashLessIdentityCardAndAccountResultData queryResult) {
        // Moves the lookup result onto the main looper before handling it.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(
            ()->processCashLessResult(queryResult,onEnd));
    }

    // Handles the text typed or read into the payment keyboard: ticket restaurant codes,
    // magnetic customer cards ("%...?") and loyalty cards
    public final void processCardInput(boolean clear) {
        // clear resets both the collected text and the keypad, and nothing else is done.
        if (clear) {
            this.cardInput = "";
            this.keyboard.setValue("");
            return;
        }
        // A ticket-restaurant code that parses is consumed and the keypad cleared.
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
                // applyLoyaltyCode stores the code in cardInput again. The lines after the if
                // block put it in the keypad and reset cardInput.
                this.applyLoyaltyCode(this.cardInput);
            } else {
                this.keyboard.setValue(this.cardInput);
                this.cardInput = "";
                return;
            }
        }

        this.keyboard.setValue(this.cardInput);
        this.cardInput = "";
    }

    public Double getFeeValue() {
        // Sum of the amounts of lines not in state D with a fee (F) medium. refreshTotals and
        // applyDivision add it to what must be paid.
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

    public Double getTipValue() {
        // Sum of the amounts of lines not in state D with a tip (P) medium, added to what must be
        // paid like the fees.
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

	public final void finishWithoutPayment() {
		// Unpaid exit that does not tear down the preview or lines; setScreenView uses it when the
		// layout cannot be created.
		callingIntent = new Intent();
		callingIntent.putExtra("COBRADO", false);
		setResult(2, callingIntent);
		finish();
	}

	public boolean isManualFeeEntered() {
		// Counts fee (F) lines and lines paid with the GetFeeOverPaymentMethod medium, ignoring
		// state D. It returns true when there are more F lines, and addPaymentMethod then adds no
		// automatic fee. Example: one F line and no line of that medium give 1 > 0, so true.
		String cardFeeCode = cTicket.GetFeeOverPaymentMethod();
		boolean isManualFeeEntered = false;
		int cards = 0;
		int feeCards = 0;
		if (ticket != null) {
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				if (pBasics.isEquals(pago.getEstado(), "D")) continue;
				if (isFiscalPaymentType(pago.getMedioPago())) {
					cards++;
				}
				if (pBasics.isEquals(pago.getMedioPago(), cardFeeCode)) {
					feeCards++;
				}
			}
			if (cards > feeCards) {
				isManualFeeEntered = true;
			}
		}
		return isManualFeeEntered;
	}

	public boolean isTipEntered() {
		// True if any line not in state D has a tip (P) medium. addPaymentMethod allows only one
		// such line.
		boolean isTipEntered = false;
		if (ticket != null) {
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				if (pBasics.isEquals(pago.getEstado(), "D")) continue;
				if (isPrepaymentType(pago.getMedioPago())) {
					isTipEntered = true;
				}
			}
		}
		return isTipEntered;
	}

	public void checkLoyaltyCard(final String prompt, final ILoyaltyCardAutoCheck callback) {
		// With loyalty off or invalid rules, the callback gets false at once. Otherwise
		// getLoyaltyCard looks up the code asynchronously and onLoyaltyCardFound decides.
		if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
			cPersistLoyaltyCards.getLoyaltyCard(prompt, (ok, card) -> {
				onLoyaltyCardFound(callback, ok, card);
			});
			return;
		}
		if (callback != null) callback.onResult(false);
	}

	public final void openDrawerIfAllowed() {
		// Opens the drawer and records the action only for users with UP_ABRIRCAJON; others get a
		// warning toast.
		boolean userOK = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON);
		if (userOK) {
			DRA_OpenDrawer();
			cTicket.AddCashDrawerOpenAction();
		} else {
			inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}
	}

	public final void checkIdentityCard(final String prompt, final IProcessIdentityCard callback) {
		// With cashless on, the code is looked up and processCashLessResult handles the result on
		// the main thread. Otherwise the cashless state is refreshed and notApplied is reported at
		// once.
		if (fpConfigData.CORE_GetCashLess()) {
			cPersistCashLess.getIdentityCardAndAccountByCode(prompt, (theData) -> {
				postCashLessResult(callback, theData);
			});
		} else {
			refreshCashlessState();
			if (callback != null) callback.notApplied();
		}
	}

	// An applied (or refused) card leaves nothing in the keyboard to be read as an amount
	public final void onLoyaltyCardChecked(boolean applied) {
		if (applied && keyboard != null) keyboard.clearValue();
	}

	public final void applyLoyaltyCode(final String code) {
		// The code is also kept in cardInput, and a true check clears the keypad.
		cardInput = code;
		checkLoyaltyCard(code, (theOk) -> {
			onLoyaltyCardChecked(theOk);
		});
	}

	public final void removeLoyaltyPayments() {
		// Deletes active L lines one at a time, scanning again after each deletion, then notifies
		// the lines adapter. paymentLines must exist whenever an L line is present.
		if (ticket != null && hasLoyaltyCardPayment()) {
			while (hasLoyaltyCardPayment()) {
				removeFirstLoyaltyPayment();
			}
			paymentLines.GetAdapter().notifyDataSetChanged();
		}
	}

	public final void removeFirstLoyaltyPayment() {
		// Deletes the first active L line by its line number; when there is none it does nothing.
		if (ticket != null) {
			sdTicketPayment found = null;
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				if (pBasics.isEquals("A", pago.getEstado())
						&& pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(pago.getMedioPago()), "L")) {
					found = pago;
					break;
				}
			}
			if (found != null) {
				ticket.DeletePagoTicket(found.getLinea());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras();
		}
		// Results other than the split screen's (22) rebuild the actions and are passed on to the
		// ticket view.
		if (requestCode != 22) {
			setPaymentActions();
			if (ticketView != null) {
				ticketView.onActivityResult(requestCode, resultCode, data);
			}
			return;
		}
		// Result of the ticket split screen
		if (ticket != null) {
			// Result code 1: the split was done. The split ticket in TICKET_COBRO_DIVIDIR is
			// copied into TICKET_COBRO, which becomes this screen's ticket. The automatic tip is
			// added and the ticket saved, and the preview is redrawn once the save completes.
			if (resultCode == 1) {
				if (ticketPreview != null) {
					try {
						ticketPreview.Freeze();
					} catch (Exception e) {}
				}
				cTicket.zTicket zTicket = cTicket.getzTicket();
				cMainObject mainObject = cMainObject.INSTANCE;
				zTicket.DuplicarTicketCompleto(mainObject.getTICKET_COBRO_DIVIDIR(), mainObject.getTICKET_COBRO());
				ticket = mainObject.getTICKET_COBRO();
				addAutomaticTip();
				paymentLines.ShowTicket(ticket);
				ticketView.TICKET = ticket;
				ticketView.SaveTicket(new cTicketView.ISaveTicketListener() {
					@Override
					public void OnComplete() {
						if (getTicketPreview(pPayment.this) != null) {
							try {
								ticketPreview.UnFreeze();
							} catch (Exception e) {}
						}
						try {
							if (ticketPreview != null) {
								ticketPreview.ShowTicket(ticket, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Totals are refreshed after the preview is unfrozen, so the split amounts
						// show.
						refreshTotals();
					}
				});
			} else {
				// For any other result code the preview is unfrozen and this ticket is stored back
				// as TICKET_COBRO. Lines set to D before the split stay in that state.
				if (ticketPreview != null) {
					try {
						ticketPreview.UnFreeze();
					} catch (Exception e) {}
				}
				cMainObject.INSTANCE.setTICKET_COBRO(ticket);
			}
		}
		// The action bar is rebuilt after every split result.
		setPaymentActions();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		psCommon.INSTANCE.isExtendedLog();

		super.onCreate(savedInstanceState);

		SetTitle(R.string.tituloventa);
		this.sHelpCaption = "Ayuda___Cobro";
		this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tender);

		// CAJA, ZONA, PUESTO, CODIGO and RECOBRO extras come from the calling screen; the ticket
		// itself does not come from the intent.
		cashRegister = getIntent().getStringExtra("CAJA");
		zone = getIntent().getStringExtra("ZONA");
		posCode = getIntent().getStringExtra("PUESTO");
		cashCode = getIntent().getIntExtra("CODIGO", 0);
		recobro = getIntent().getBooleanExtra("RECOBRO", false);
		ticket = cMainObject.INSTANCE.getTICKET_COBRO();
		// The ticket listener refreshes totals and the cashless state on every ticket change.
		if (ticket != null) ticket.addOnTicketListener(ticketListener);

		loadDefaultCurrency();

		// An empty print flag defaults to S, and forced printing overrides N.
		String impr_active = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
		if (!pBasics.isNotNullAndEmpty(impr_active)) impr_active = "S";
		if (cCommon.IsPrintingForced()) impr_active = "S";

		fpConfigData.setConfig("CAJA", "IMPRACTIVA", impr_active);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Both guards start cleared for a new screen.
		paymentInProgress = false;
		autoCheckDisabled = false;

		setScreenView();
		// setScreenView returns early on a layout failure and leaves paymentMethods null. The rest
		// of set-up is skipped because the screen is already closing.
		if (paymentMethods == null) return;
		SetActionBar();

		createNfcDispatchSystem();

		// The automatic tip and cashless state need the payment lines and methods built by
		// setScreenView.
		addAutomaticTip();
		refreshCashlessState();

		(new Handler(Looper.getMainLooper())).post(new Runnable() {
			@Override
			public void run() {
				// The type refreshes are posted, so they run after onCreate has returned.
				refreshTicketType();
				refreshServiceType();
			}
		});
		// cFastPayment receives this object through getLockObject.
		lockObject = AdyenNyc1.Companion.createResultManager(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ticket != null) ticket.removeOnTicketListener(ticketListener);
		if (ticketPreview != null) {
			ticketPreview.Destroy();
		}
		if (ticketTypes != null) ticketTypes.Destroy();
		if (serviceTypes != null) serviceTypes.Destroy();
		if (ticketView != null) {
			ticketView.TICKET = null;
			ticketView.Destroy();
			ticketView = null;
		}
		serviceTypes = null;
		ticketTypes = null;
		ticketPreview = null;
		devicesInitialized = false;
	}

	@Override
	public void onPause() {
		fpDeviceKeyboard.setListener(null);
		super.onPause();
		closeDevices();
	}

	@Override
	public void onRestart() {
		psCommon.INSTANCE.isExtendedLog();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		openDevices();
		// The keypad's visual component is built once per activity, into cobro_botonera on large
		// screens and into bottomLayout otherwise.
		if (!devicesInitialized) {
			if (pBasics.isPlus8Inch() && (!pBasics.isLandscapeCashRegister())) {
				try {
					keyboard.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_botonera), this, "default", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The first preview draw is posted with a 500 ms delay; failures are ignored.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (getTicketPreview(pPayment.this) != null) {
									ticketPreview.ShowTicket(ticket, null);
								}
							} catch (Exception e) {}
						}
					}, 500L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// A core licence without advanced_upgrade loses the divide and split keys, and
					// the discount keys too when global discounts are off.
					if (cLicenseManager.isLicenseCore()) {
						if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
							keyboard.setKeyState("default", "Dividir", false);
							keyboard.setKeyState("actions", "Fraccionar", false);
							keyboard.setKeyState("actionsnoprt", "Fraccionar", false);

							if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
								keyboard.setKeyState("actions", "Discount", false);
								keyboard.setKeyState("actionsnoprt", "Discount", false);
							}
						}
					}
					keyboard.CreateVisualComponent(bottomLayout, this, "default", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			devicesInitialized = true;
		}

		// Hardware key codes: 0 to 9 type digits, 10 types '.', 11 '-', 12 '*' and 14 clears the
		// keypad. 100 and 101 finalize, 111 opens the drawer, 102 opens the customer action, 103
		// the discount action and 112 feeds the printer; 110 only shows a message.
		fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
			@Override
			public void onKeyPress(int keycode) {
				psCommon.INSTANCE.isExtendedLog();
				switch (keycode) {
					case 12:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("*");
						break;
					case 11:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("-");
						break;
					case 10:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress(".");
						break;
					case 0:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("0");
						break;
					case 1:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("1");
						break;
					case 2:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("2");
						break;
					case 3:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("3");
						break;
					case 4:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("4");
						break;
					case 5:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("5");
						break;
					case 6:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("6");
						break;
					case 7:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("7");
						break;
					case 8:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("8");
						break;
					case 9:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("9");
						break;
					case 100:
					case 101: {
						invokeFinalizePayment(pPayment.this, null);
						break;
					}
					case 111:
						resetPayments(pPayment.this);
						break;
					case 14:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.clearValue();
						break;
					case 110:
						pMessage.ShowMessage(pPayment.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Daily_close_only_in_main_screen), pEnum.MessageKind.Alert);
						break;
					case 102: {
						fpAction newAction = new fpAction();
						newAction.setCode("cliente");
						doAction(newAction);
						break;
					}
					case 103: {
						fpAction newAction = new fpAction();
						newAction.setCode("descuento");
						doAction(newAction);
						break;
					}
					case 112:
						new printerDevice().feed(pCompliant.getDeviceIdentifier());
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onStop() {
		psCommon.INSTANCE.isExtendedLog();
		super.onStop();
		// The payment exporter is stopped whenever the screen is no longer visible, and
		// openDevices starts a new one on resume.
		stopPaymentProcedure();
	}

	public void openDevices() {
		// The cached display values are reset so the next VFD_Preview sends fresh data.
		pendingCount = 0;
		cashTendered = 0.0d;
		cardTendered = 0.0d;
		dueAmount = 0.0d;
		customerDisplay = dDevices.loadDeviceCustomerDisplay();
		drawer = dDevices.loadDeviceDrawer();
		magneticReader = dDevices.loadDeviceMagnetic();
		scanner = dDevices.loadDeviceScanner();

		paymentGateway = dDevices.loadDevicePaymentGateway();

		if (drawer != null) {
			drawer.OpenPort();
		}
		if (magneticReader != null) {
			magneticReader.OpenPort();
			// The magnetic reader reports to a SerialReceiverListener built for this activity; the
			// scanner uses serialListener.
			magneticReader.setOnSerialReceiverListener(new SerialReceiverListener(this));
			magneticReader.InitAsync();
		}
		if (scanner != null) {
			scanner.OpenPort();
			scanner.setOnSerialReceiverListener(serialListener);
			scanner.InitAsync();
		}
		// The exporter is created once per gateway and started with this activity; later resumes
		// only point it at this activity again. Without a gateway the exporter is dropped.
		if (paymentGateway != null) {
			if (exporter == null) {
				exporter = cExporterPaymentSkeleton.instantiatePayment(paymentGateway.getDeviceModel().getDeviceCode(), paymentGateway.getPort());
				if (exporter != null) {
					exporter.startPaymentProcedure(this);
				}
			}
			if (exporter != null) {
				exporter.mCallerActivity = this;
			}
		} else {
			exporter = null;
		}

		// PRX callbacks: a Dallas reader feeds salesScreenReceiver and any other PRX reader feeds
		// cardReceiver. closeDevices removes them under the same split.
		if (cCommon.IsPRXDeviceConfigured()) {
			if ((cCommon.IsPRXDallas())) {
				cCommon.AddPRXDeviceCallback(salesScreenReceiver);
			}
			else
			{
				cCommon.AddPRXDeviceCallback(cardReceiver);
			}
		}
	}

	public final void setServiceType(String newServiceCode) {
		// Updates only the service-type strip or button text, not the ticket.
		if (serviceTypes != null) {
			serviceTypes.SetSurrentSelection(newServiceCode);
		}
		if (serviceTypeButton != null) {
			serviceTypeButton.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(newServiceCode));
		}
	}

	public final void setTicketType(String newTypeCode) {
		// Updates only the ticket-type strip or button text, not the ticket.
		if (ticketTypes != null) {
			ticketTypes.SetSurrentSelection(newTypeCode);
		}
		if (ticketTypeButton != null) {
			ticketTypeButton.setText(cPersistTiposTicket.getNombre(newTypeCode));
		}
	}

	public final void addAutomaticTip() {
		// Adds the automatic tip as a payment line when tips are active and set to A. Conditions
		// are checked in order: no active payments, the minimum number of diners, and a table when
		// TIPS_SOLOMESAS requires one.
		if (ticket != null) {
			// Only when the ticket has no active payments. Once the tip line exists, later calls
			// from onCreate, the split result or finishPayment do not add a second one.
			if (!hasActivePayments(ticket)) {
				if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
					if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
						String tipCode = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
						String tipPercentage = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
						String tipOnlyTables = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
						String tipPeopleCount = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");
						String tipBeforeCharges = fpConfigData.getConfig("CLNT", "TIPS_ANTESTAX");
						try {
							// A failure of Integer.valueOf or Double.valueOf ends in the empty
							// catch: no tip and no message.
							int minCommensales = Integer.valueOf(tipPeopleCount);
							if (ticket.GetCabecera().getComensales().intValue() >= minCommensales) {
								double baseImponible = ticket.GetCabecera().getImporte().doubleValue();
								if (pBasics.isEquals("A", tipBeforeCharges)) {
									baseImponible = ticket.GetCabecera().getBaseImponible().doubleValue();
								}
								// Example: amount 45.50, TIPS_PORCENTAJE 10 and 2 decimals give
								// 4.55. With TIPS_ANTESTAX A the header's base amount is used
								// instead of the total.
								double importePropina = pBasics.roundd((baseImponible * Double.valueOf(tipPercentage).doubleValue()) / 100.0d, cMainObject.INSTANCE.getCurrencyDecimals());
								boolean addPropina = true;
								// Unless TIPS_SOLOMESAS is N, the tip is added only for tickets
								// with a non-empty puesto.
								if (!pBasics.isEquals(tipOnlyTables, "N")) {
									if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
										addPropina = true;
									} else {
										addPropina = false;
									}
								}
								if (addPropina) {
									paymentLines.addPayment(tipCode, importePropina, currencyCode);
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	public final void refreshCashlessState() {
		// The cashless medium is shown only when cashless is on and the ticket carries cashless
		// information. Otherwise it is hidden and L lines are removed.
		if (fpConfigData.CORE_GetCashLess() && cPersistCashLess.hasTicketCashlessInformation(ticket)) {
			paymentMethods.setShowCashless(true);
			return;
		}
		paymentMethods.setShowCashless(false);
		removeLoyaltyPayments();
	}

	// When set, the editing actions of the payment screen are disabled or hidden
	public boolean restrictedMode;

	public String zoneCode;
	public String placeCode;



	public cExporterPaymentSkeleton paymentExporter = null;


	/**
	 * Replaced with a new bar each time setPaymentActions runs.
	 */
	public fpActionBar actionBar = null;

	/**
	 * Card opened by openCustomerCardFor for DEVOLUIVA, set back to null after its buttons are
	 * handled.
	 */
	public cPaymentDevoluiva devoluivaCard = null;

	public DecimalFormat totalFormat;

	public boolean paymentFlag;

	@Override
	public void sendTicketInJsonFormat() {
		if (ticket != null) {
			pQuestion g = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("Enviar_Zs_Emailticket"),this);
			g.setOnDialogResult(new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult returnValue) {
					if (returnValue == pQuestion.DialogResult.OK) {
						new Thread() {
							@Override
							public void run() {
								// The file name uses the ticket number as an integer. An existing
								// file is deleted and recreated before writing.
								String sFileName = "receipt_"
										+ String.valueOf(Double.valueOf(pPayment.getTicket(pPayment.this).GetCabecera().getNumticket().intValue()).intValue()) + ".json";
								File root = Environment.getExternalStorageDirectory();
								String sPath = pExternalStorage.getExternalStoragePath("tmp") + "/";
								File gpxfile = new File(sPath, sFileName);
								gpxfile.delete();
								try {
									gpxfile.createNewFile();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								// The creator's photo bytes are removed for serialization and put
								// back right after, so the JSON does not carry them.
								byte[] empty = ticket.GetCabecera().getUsuarioCreacion_Foto();
								ticket.GetCabecera().setUsuarioCreacion_Foto(null);
								Gson gson = new GsonBuilder().setPrettyPrinting().create();
								String strJSONRespuesta = gson.toJson(ticket, sdTicket.class);
								ticket.GetCabecera().setUsuarioCreacion_Foto(empty);
								try {
									FileWriter gpxwriter = new FileWriter(new File(sPath, sFileName), true);
									gpxwriter.write(strJSONRespuesta);
									gpxwriter.flush();
									gpxwriter.close();
								} catch (IOException e) {
								}
								ArrayList<File> c = new ArrayList<>();
								c.add(new File(sPath, sFileName));
								sFileName = "receiptv2_"
										+ String.valueOf(Double.valueOf(TicketNumbers.getTicketNumber(ticket)).intValue()) + ".json";
								File gpxfile2 = new File(sPath, sFileName);
								gpxfile2.delete();
								try {
									gpxfile2.createNewFile();
								} catch (IOException e2) {
									e2.printStackTrace();
								}
								empty = ticket.GetCabecera().getUsuarioCreacion_Foto();
								ticket.GetCabecera().setUsuarioCreacion_Foto(null);
								// The second file holds the ticket converted to the Ticket model
								// by setFromLegacyTicket.
								Ticket ticketEPOSC = Ticket.Companion.setFromLegacyTicket(ticket);
								gson = new GsonBuilder().setPrettyPrinting().create();
								strJSONRespuesta = gson.toJson(ticketEPOSC, Ticket.class);
								ticket.GetCabecera().setUsuarioCreacion_Foto(empty);
								try {
									FileWriter gpxwriter = new FileWriter(new File(sPath, sFileName), true);
									gpxwriter.write(strJSONRespuesta);
									gpxwriter.flush();
									gpxwriter.close();
								} catch (IOException e) {
								}
								c.add(new File(sPath, sFileName));

								// Both files are mailed as attachments to the recipient returned
								// by pSecureVault.decrypt; onSafe shows a toast on the main
								// thread.
								SendEmailFileAttach(pSecureVault.decrypt("ckxqQjg0NmZ2dXZ5YlE5UFNJQkR0LzdVQ1VQakJodjNsZStYOTRQOXBvMTRkQT09Cg=="), "JSON DE TICKET NÚMERO: " + String.valueOf(Double.valueOf(TicketNumbers.getTicketNumber(ticket)).intValue()), "Se incluye el archivo JSON DE TICKET NÚMERO: " + String.valueOf(Double.valueOf(TicketNumbers.getTicketNumber(ticket)).intValue()) , c, true, new OnSendEmailSafeHandler() {
									@Override
									public void onSafe() {
										Handler mainHandler = new Handler(Looper.getMainLooper());
										mainHandler.post(new Runnable() {
											@Override
											public void run() {
												inoutToast.ShowInformationToast("JSON DE TICKET ENVIADO");
											}});
									}
								});

							}
						}.start();
					}
				}
			});
			g.RunNoModal();
		}
	}

	public void setPaymentActions() {
		// Builds the action bar: Continuar (disabled in restrictedMode), CodBarras for a camera or
		// triggered scanner, CustomerCards when loyalty rules are valid, and Finalizar. Screens of
		// 8 inches or more also style and wire the layout's fixed buttons.
		actionBar=new fpActionBar(this);
		actionBar.ActivityMenu=this.ActivityMenu;
		actionBar.DrawerMenu=this.DrawerMenu;
		actionBar.setParentView(this.layoutActionsPDA);
		actionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

		fpAction b;
		b=CreateAction("Continuar",cCommon.getLanguageString(R.string.Continuar),"aa_continuar");
		if (this.restrictedMode)
			b.setIsEnabled(false);
		else
			b.setIsEnabled(true);
		b=actionBar.AddAction(b);

		b.setForceShow(fpAction.ForceShowEnum.IconText);

		// rt is the 6 dp displacement used for the keyboard-style button drawables.
		int rt = 6;

		// A fresh scanner device is loaded only to decide whether the barcode action is shown.
		fpDeviceScanner dS = dDevices.loadDeviceScanner();

		if (dS!=null) {
			if (dS.IsCamera() || dS.IsTriggered()) {
				b = actionBar.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras"));
				b.setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
			}
		}

		if (fpConfigData.CORE_GetLoyalty()) {
			if (cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
				b = actionBar.AddAction(CreateAction("CustomerCards", cCommon.getLanguageString(R.string.loyalty_cards_button), "aa_loyaltycards"));
				b.setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
			}
		}


		b=actionBar.AddAction(CreateAction("Finalizar",cCommon.getLanguageString(R.string.Finalizar),"aa_finalizar"));
		b.setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);


		if (pBasics.isPlus8Inch()) {

			int lDisplacement = pBasics.DPtoPixels(rt);

			Button buttonSalir = (Button) findViewById(R.id.buttonSalir);

			UiDrawables lBuilder = new UiDrawables();
			int mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardorange", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			buttonSalir.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonSalir);

			Button buttonFicheRepas= findViewById(R.id.buttonFicheRepas);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardblue", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			buttonFicheRepas.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonFicheRepas);

			// With FICHE_REPAS the extra button is shown and the global actions row gets weight
			// sum 4; otherwise the button is hidden and the sum is 3.
			if (fpRegionData.getConfigBoolean("FICHE_REPAS")) {
				if (findViewById(R.id.layoutAccionesGlobales) != null)
					((LinearLayout)findViewById(R.id.layoutAccionesGlobales)).setWeightSum(4f);
				if (findViewById(R.id.buttonFicheRepas) != null) {
					((Button)findViewById(R.id.buttonFicheRepas)).setVisibility(View.VISIBLE);
					((Button)findViewById(R.id.buttonFicheRepas)).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) {
							pSales.Accion_FicheRepas(pPayment.this);
						}});
				}
			} else {
				if (findViewById(R.id.layoutAccionesGlobales) != null)
					((LinearLayout)findViewById(R.id.layoutAccionesGlobales)).setWeightSum(3f);
				if (findViewById(R.id.buttonFicheRepas) != null)
					((Button)findViewById(R.id.buttonFicheRepas)).setVisibility(View.GONE);
			}

			Button buttonProforma = (Button) findViewById(R.id.buttonProforma);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardblue", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			buttonProforma.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonProforma);

			Button buttonFinalizar = (Button) findViewById(R.id.buttonFinalizar);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgreen", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);

			// The finalize button's corner radii are mirrored according to the locale's layout
			// direction.
			int layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
			if (layoutDirection == View.LAYOUT_DIRECTION_LTR) {
				lBuilder.setCorners(0,lDisplacement,0,lDisplacement);
			} else {
				lBuilder.setCorners(lDisplacement,0,lDisplacement,0);
			}


			lBuilder.setLayerDisplacement(lDisplacement);
			buttonFinalizar.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(buttonFinalizar);

			Button mCTB = (Button) findViewById(R.id.cobro_bt_dividirticket_tickets);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mCTB.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mCTB);

			// A core licence without advanced_upgrade disables the split button and dims it to 25
			// percent.
			if (cLicenseManager.isLicenseCore())
				if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
					mCTB.setEnabled(false);
					mCTB.setAlpha(0.25f);
				}

			Button mBC = (Button) findViewById(R.id.cobro_bt_customer);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mBC.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mBC);

			Button mDC = (Button) findViewById(R.id.cobro_bt_discount);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mDC.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mDC);

			Button mAC = (Button) findViewById(R.id.cobro_bt_drawer);
			lBuilder = new UiDrawables();
			mVuelto = cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "keyboardgeneric", "");
			lBuilder.setColors(0xf0e0e0e0, mVuelto);
			lBuilder.setCorners(0,0,0,0);
			lBuilder.setLayerDisplacement(lDisplacement);
			mAC.setBackground(lBuilder.generateKeyboardDrawable());
			IniButtonStyle(mAC);

			// The discount button is hidden when global discounts are off.
			if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) mDC.setVisibility(View.INVISIBLE);

			// restrictedMode hides the proforma, split, customer, discount, drawer and exit
			// buttons. The exit and finalize listeners below are set in both modes; the others
			// only when not restricted.
			if (restrictedMode) {
				buttonProforma.setVisibility(View.INVISIBLE);
				mCTB.setVisibility(View.INVISIBLE);
				mBC.setVisibility(View.INVISIBLE);
				mDC.setVisibility(View.INVISIBLE);
				mAC.setVisibility(View.INVISIBLE);
				buttonSalir.setVisibility(View.INVISIBLE);
			} else {
				buttonProforma.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						doProforma();
					}});
				mCTB.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (pPayment.getTicketView(pPayment.this) != null) {
							psCommon.currentPragma.pragmaKind.ordinal();
							pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_),pPayment.this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult returnValue) {

									if (returnValue == pQuestion.DialogResult.OK) {
										// Same split flow as the keypad's Fraccionar: lines not in
										// state T are set to D, the preview frozen and the split
										// screen started with request code 22.
										for (sdTicketPayment rec : pPayment.getTicket(pPayment.this).GetPagosTicket()) {
											if (!pBasics.isEquals(rec.getEstado(), "T")) {
												rec.setEstado("D");
											}
										}
										if (ticketPreview!=null)
											try {
												ticketPreview.Freeze();
											} catch (Exception fe) {
											}


										Intent nIntent = new Intent(pPayment.this, pPaymentSplitReceipt.class);
										nIntent.putExtra("CAJA",ticket.GetCabecera().getCaja());
										nIntent.putExtra("CODIGO",ticket.GetCabecera().getNumticket());
										nIntent.putExtra("ZONA",zone);
										nIntent.putExtra("PUESTO",posCode);
										nIntent.putExtra("FAST",false);
										nIntent.putExtra("FASTIMPORTE",0.0);
										nIntent.putExtra("COBROCAJA","");
										nIntent.putExtra("COBROCODIGO",0);
										nIntent.putExtra("RECOBRO",false);
										startActivityForResult(nIntent,22);
									}
								}
							});
						}
					}});
				mDC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
							if (pPayment.getTicketView(pPayment.this) != null) {
								ticketView.PARENTACTIVITY = pPayment.this;
								ticketView.ShowViewDescuentos();
							}
						}
					}});
				mBC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (pPayment.getTicketView(pPayment.this) != null) {
							checkIdentityCard(keyboard.getValueAsString(), new IProcessIdentityCard() {
								@Override
								public void applied() {
									pPayment.getPaymentKeyboard(pPayment.this).clearValue();
								}

								@Override
								public void notApplied() {
									if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()
											&& pBasics.isNotNullAndEmpty(pPayment.getPaymentKeyboard(pPayment.this).getValueAsString())) {
										applyLoyaltyCode(keyboard.getValueAsString());
									} else {
										if (pPayment.getTicketView(pPayment.this) != null) {
											ticketView.PARENTACTIVITY = pPayment.this;
											ticketView.ShowViewClientes();
										}
									}
								}
							});
						}
					}});
				mAC.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v) {
						if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
							DRA_OpenDrawer();
							cTicket.AddCashDrawerOpenAction();
						} else {
							inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
						}

					}});
			}

			// Exit goes through doContinue, which asks before removing payments.
			buttonSalir.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					doContinue();
				}});
			buttonFinalizar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) {
					pPayment.invokeFinalizePayment(pPayment.this, null);
				}});

		}
		actionBar.CreateVisualComponent();
		actionBar.Show();
	}

	public void stopPaymentProcedure() {
		// Stops and drops the exporter only when a gateway is loaded.
		if (paymentGateway!=null) {
			if (exporter!=null) {
				exporter.stopPaymentProcedure();
				exporter = null;
			}
		}
	}

	public final void openCustomerCardFor(String sCustomerCard) {
		// Only DEVOLUIVA opens a card, prefilled with the ticket's DEVOLUIVA_CUSTOMER extra.
		if (pBasics.isEquals("DEVOLUIVA",sCustomerCard)) {
			devoluivaCard = new cPaymentDevoluiva(this,this);
			if (ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null) devoluivaCard.CodigoActual = ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER").getValor();
			devoluivaCard.setCardCaption(cCommon.getLanguageString(R.string.devoluiva_customer));
			devoluivaCard.setCardKind(pEnum.CardKind.Unbound);
			devoluivaCard.setCardParent(this);
			devoluivaCard.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int btnNum, ArrayList<String> info) {
					// Button 0 with a value stores it as DEVOLUIVA_CUSTOMER and sets
					// DEVOLUIVA_LINKED to N. Button 0 with an empty value, or any other button,
					// asks before removing an existing assignment.
					if (btnNum==0) {
						if (pBasics.isNotNullAndEmpty(devoluivaCard.GetCurrentValue())) {
							ticket.SetInfoExtraTicket("DEVOLUIVA_CUSTOMER", devoluivaCard.GetCurrentValue());
							ticket.SetInfoExtraTicket("DEVOLUIVA_LINKED","N");
							paymentLines.GetAdapter().notifyDataSetChanged();
						} else {
							if (ticket.GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null) {
								pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pPayment.this, new pQuestion.OnDialogResult() {
									@Override
									public void onResult(Object sender, pQuestion.DialogResult returnValue) {
										if (returnValue == pQuestion.DialogResult.OK) {
											pPayment.getTicket(pPayment.this).DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
											ticket.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
											paymentLines.GetAdapter().notifyDataSetChanged();
										}
									}
								});
							}
						}
					} else {
						if (pPayment.getTicket(pPayment.this).GetInfoExtraTicket("DEVOLUIVA_CUSTOMER")!=null) {
							pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_), cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_customer_devoluiva), pPayment.this, new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object sender, pQuestion.DialogResult returnValue) {
									if (returnValue == pQuestion.DialogResult.OK) {
										pPayment.getTicket(pPayment.this).DeleteInfoExtraTicket("DEVOLUIVA_CUSTOMER");
										ticket.DeleteInfoExtraTicket("DEVOLUIVA_LINKED");
										paymentLines.GetAdapter().notifyDataSetChanged();
									}
								}
							});
						}
					}
					// The card reference is dropped after each button press.
					devoluivaCard = null;
					return true;
				}
			});
			devoluivaCard.createLayout("main");

		}
	}

    /**
     * When true, applyTicketType leaves the ticket's type and series unchanged.
     */
    public boolean typeLocked;

    /**
     * Redraws the total, paid and pending or change labels and updates the customer display. With
     * no ticket the labels are emptied and the display cleared. While the ticket is frozen or
     * autoCheckDisabled is set, nothing is redrawn.
     */
    public final void refreshTotals() {

        if (ticket == null) {
            View v1 = findViewById(R.id.ll_totalpendiente);
            if (v1 != null) v1.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregionpending",""), null));
            totalLabel.setText("");
            paidLabel.setText("");
            changeLabel.setText("");
            dueLabel.setText(R.string.Falta_por_Pagar_);
            dueLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
            changeLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
            VFD_Clear();
            return;
        }

        if (ticket.IsFreezed) return;
        if (autoCheckDisabled) return;

            // action, when set, is disabled for a zero or negative total and always under the
            // Belgian engine.
            double dueValue = TicketTotals.getTotal(ticket);
            if (dueValue<=0.0) {
                if (action != null) {
                    action.setIsEnabled(false);
                    if (screenActionBar != null) screenActionBar.UpdateMenu();
                }

            } else {
                if (action != null) {
                    action.setIsEnabled(true);
                    if (screenActionBar != null) screenActionBar.UpdateMenu();
                }
            }

        if (cTicket.getFiscalEngineInternal()==cCore.FISCAL_ENGINES.Belgium) {
            if (action != null) {
                action.setIsEnabled(false);
                if (screenActionBar != null) screenActionBar.UpdateMenu();
            }
        }

            // Example at rate 1: a total of 20 with a tip of 2 shows 22; cash of 25 gives
            // dueNValue 3, so the change caption and 3 are shown.
            dueValue += getTipValue();
            dueValue += getFeeValue();
            dueValue = dueValue * currencyRate;
            totalLabel.setText(currencyFormat.format(dueValue));

            double paidValue = 0.0;

            // The paid sum follows getPendingAmount's rules: P and F lines are left out and cash
            // back is subtracted.
            for (sdTicketPayment item: ticket.GetPagosTicket()) {
                if (!pBasics.isEquals(item.getEstado(),"D")) {
                    if (!isPrepaymentType(item.getMedioPago())) {
                        if (!isFiscalPaymentType(item.getMedioPago())) paidValue += item.getImporte();
                    }
                    if (isCashBack(item.getMedioPago())) {
                        if (!pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) paidValue -= item.getImporte();
                    }
                    if (isCashBack(item.getMedioPago())) {
                        if (pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) {
                            if (!pBasics.isEquals("T",item.getEstado())) paidValue -= item.getImporte() * 2; else paidValue -= item.getImporte() * 1;
                        }
                    }
                }
            }
            paidValue = paidValue * currencyRate;

            paidLabel.setText(currencyFormat.format(paidValue));

            double dueNValue = paidValue - dueValue;
            // A negative difference shows what is still missing, in the pending colours.
            if (dueNValue < 0.0) {
                View v1 = findViewById(R.id.ll_totalpendiente);
                if (v1 != null) v1.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregionpending",""), null));
                dueLabel.setText(R.string.Falta_por_Pagar_);
                dueLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
                changeLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentpendingtextcolor",""));
                changeLabel.setText(currencyFormat.format(Math.abs(dueNValue)));
            } else {
                View v1 = findViewById(R.id.ll_totalpendiente);
                if (v1 != null) v1.setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregioncovered",""), null));
                dueLabel.setText(R.string.Total_a_Devolver_);
                dueLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentcompletedtextcolor",""));
                changeLabel.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"paymentcompletedtextcolor",""));

                // The change shown is recomputed from the line amounts without the cash-back
                // corrections and without currencyRate, then formatted with cMain.getNFormat.
                double valueDevolver = TicketTotals.getTotal(ticket);
                valueDevolver+=getTipValue();
                valueDevolver+=getFeeValue();

                double valuePaid = 0.0;

                for (sdTicketPayment item: ticket.GetPagosTicket()) {
                    if (!pBasics.isEquals(item.getEstado(),"D")) {
                        if (!isPrepaymentType(item.getMedioPago())) {
                            if (!isFiscalPaymentType(item.getMedioPago())) valuePaid += item.getImporte();
                        }
                    }
                }

                valuePaid = valuePaid - valueDevolver;

                NumberFormat mDecimalFormatCurrency = cMain.getNFormat();
                changeLabel.setText(mDecimalFormatCurrency.format(Math.abs(valuePaid)));
            }
            // The display is updated last, with the values just computed.
            VFD_Preview();
    }

    /**
     * Rebuilds every DecimalFormat using the POS symbol set. Only currencyFormat follows the given
     * currency pattern, and the others are fixed patterns. isPrefixed is stored in
     * cardPaymentActive as given.
     */
    public final void applyCurrencyFormats(String currencyPattern, int decimalsCount, String currencySymbol, boolean isPrefixed) {
        // Only currencyFormat depends on the currency; the other formats use fixed patterns.
        // Example: cardFormat #,##0.00 shows 1234.5 as 1,234.50 when the POS symbols use comma
        // grouping and point decimals.
        amountFormat = new DecimalFormat("000000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        amountFormat2 = new DecimalFormat("0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        formatCurrencyGrouped2 = new DecimalFormat("#,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        discountFormat = new DecimalFormat("#,##0", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        cashFormat = new DecimalFormat("#,##0.0", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        cardFormat = new DecimalFormat("#,##0.00", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        amountFormat4 = new DecimalFormat("#,##0.000", psCommon.INSTANCE.getPosDecimalFormatSymbols());
        currencyFormat = new DecimalFormat(currencyPattern, psCommon.INSTANCE.getPosDecimalFormatSymbols());
        this.currencyDecimals = decimalsCount;
        this.currencyPattern = currencyPattern;
        this.currencySymbol = currencySymbol;
        this.cardPaymentActive = isPrefixed;
    }

    /**
     * Divides the ticket by the number typed on the keypad, from 1 to 20, and shows the share; 0
     * or less removes the division. The keypad is cleared in every case.
     */
    public final void applyDivision() {
        double dest = keyboard.getValueAsDouble();
        if (dest>0.0) {
            // More than 20 is refused with MAX_DIVIDE_20, and any division shown is removed from
            // the label and the header.
            if (dest >20) {
                pMessage.ShowMessage(this, cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cCore.INSTANCE.getMasterLanguageString("MAX_DIVIDE_20"), pEnum.MessageKind.Alert);
                if (pBasics.isPlus8Inch()) {
                    String total = totalLabel.getText().toString();
                    if (total.contains(" ("))
                        total = total.substring(0, total.indexOf(" ("));
                    totalLabel.setText(total);
                } else {
                    divideView.setVisibility(View.GONE);
                    divideView.setText("");
                }
                if ((ticket != null) && (ticket.GetCabecera() != null)) {
                    ticket.GetCabecera().setDividirEntre(0.0);
                    ticket.GetCabecera().setTotalDividir(0.0);
                }
            } else {
                if (pBasics.isPlus8Inch()) {
                    divideView.setVisibility(View.VISIBLE);
                    // Example: a total of 90 with no tip or fee and 3 typed shows (3 x 30.00).
                    divideView.setText("(" + new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dest) + " x " + cMain.getNFormat().format((TicketTotals.getTotal(ticket) + getTipValue() + getFeeValue()) / dest) + ")");
                } else {
                    findViewById(R.id.cobro_lydividir).setVisibility(View.VISIBLE);
                    findViewById(R.id.cobro_lydividir).setBackground(ResourcesCompat.getDrawable(getResources(), cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,"drawablepaymentregion1",""), null));
                    divideView.setText(new DecimalFormat("0", psCommon.INSTANCE.getPosDecimalFormatSymbols()).format(dest) + " x\n" + cMain.getNFormat().format((TicketTotals.getTotal(ticket) + getTipValue() + getFeeValue()) / dest));
                }
                if ((ticket != null) && (ticket.GetCabecera() != null)) {
                    ticket.GetCabecera().setDividirEntre(dest);
                    // The share is stored on the header: DividirEntre 3 and TotalDividir 30 in the
                    // example. DividirManual is reset.
                    ticket.GetCabecera().setTotalDividir((TicketTotals.getTotal(ticket) + getTipValue() + getFeeValue()) / dest);
                    ticket.GetCabecera().DividirManual = false;
                }

                // checkDivisionPayments then asks how to split, depending on whether payments
                // exist.
                checkDivisionPayments(dest);

            }
        } else {
            // Zero or a negative value hides the division text and resets both header fields.
            if (pBasics.isPlus8Inch()) {
                divideView.setVisibility(View.GONE);
                divideView.setText("");
            } else {
                findViewById(R.id.cobro_lydividir).setVisibility(View.GONE);
                divideView.setText("");
            }
            if ((ticket != null) && (ticket.GetCabecera() != null)) {
                ticket.GetCabecera().setDividirEntre(0.0);
                ticket.GetCabecera().setTotalDividir(0.0);
            }
        }
        keyboard.clearValue();
    }

    /**
     * Chooses the pattern, symbol, decimals and rate for a currency and rebuilds the formats.
     * Lookup order: the given row, then tm_Divisas by code, then the locale currency.
     */
    public void useCurrency(String currency, ContentValues divisas) {
        this.currencyCode = currency;
        // currencyCode keeps the value as given; only the local copy falls back to CLNT/DIVISA.
        if (!pBasics.isNotNullAndEmpty(currency)) currency = fpConfigData.getConfig("CLNT", "DIVISA");
        String mainCurrency = fpConfigData.getConfig("CLNT", "DIVISA");
        // With no currency at all, the locale currency supplies the decimals and the symbol placed
        // after the amount, and the rate is 1.
        if (!pBasics.isNotNullAndEmpty(currency)) {
            switch (cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits()) {
                case 0:
                    currencyPattern = "#,###,##0";
                    break;
                case 1:
                    currencyPattern = "#,###,##0.0";
                    break;
                case 2:
                    currencyPattern = "#,###,##0.00";
                    break;
                case 3:
                    currencyPattern = "#,###,##0.000";
                    break;
                default:
                    currencyPattern = "#,###,##0.00";
                    break;
            }
            // Text between single quotes is literal in a DecimalFormat pattern, so the appended
            // symbol is printed as it is.
            currencyPattern = currencyPattern + "'";
            currencyPattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder(currencyPattern), "'");
            currencyDecimals = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
            currencySymbol = cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
            cardPaymentActive = true;
            currencyRate = 1.0;
        } else {
            // When no row is passed, it is read from tm_Divisas by Codigo and the first row is
            // used.
            if (divisas == null) {
                fpGenericDataSource data = DataSourceFactory.createDataSource(null, "main");
                QueryBuilderHelper.setConcatenatedQuery("SELECT * FROM tm_Divisas where Codigo = '", currency, "'", data);
                if (DataConnectionCounter.activateAndCountRows(data, Boolean.FALSE) > 0)
                    divisas = FirstRecordReader.readFirstRecord(data);
            }
            if (divisas != null) {
                // Derecha S puts the symbol after the amount; the pattern follows the Decimales
                // value, for example 2 gives #,###,##0.00.
                if (pBasics.isEquals(divisas.getAsString("Derecha"), "S")) {
                    switch (divisas.getAsInteger("Decimales")) {
                        case 0:
                            currencyPattern = "#,###,##0";
                            break;
                        case 1:
                            currencyPattern = "#,###,##0.0";
                            break;
                        case 2:
                            currencyPattern = "#,###,##0.00";
                            break;
                        case 3:
                            currencyPattern = "#,###,##0.000";
                            break;
                        default:
                            currencyPattern = "#,###,##0.00";
                            break;
                    }
                    currencyPattern = currencyPattern + "'";
                    currencyPattern = ValuesStringAppender.appendValueString(divisas, "Simbolo", new StringBuilder(currencyPattern), "'");
                    cardPaymentActive = true;
                } else {
                    switch (divisas.getAsInteger("Decimales")) {
                        case 0:
                            currencyPattern = "#,###,##0";
                            break;
                        case 1:
                            currencyPattern = "#,###,##0.0";
                            break;
                        case 2:
                            currencyPattern = "#,###,##0.00";
                            break;
                        case 3:
                            currencyPattern = "#,###,##0.000";
                            break;
                        default:
                            currencyPattern = "#,###,##0.00";
                            break;
                    }
                    // With the symbol before the amount, the pattern starts with a quote, the
                    // Simbolo value and the number pattern, and cardPaymentActive becomes false.
                    currencyPattern = ValuesStringAppender.appendValueString(divisas, "Simbolo", new StringBuilder("'"), "'" + currencyPattern);
                    cardPaymentActive = false;
                }
                currencySymbol = divisas.getAsString("Simbolo");
                // Conversion becomes the rate used by getPendingAmount and refreshTotals. Example:
                // Conversion 1.1 shows a total of 100 as 110.
                currencyRate = divisas.getAsDouble("Conversion");
            } else {
                switch (cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits()) {
                    case 0:
                        currencyPattern = "#,###,##0";
                        break;
                    case 1:
                        currencyPattern = "#,###,##0.0";
                        break;
                    case 2:
                        currencyPattern = "#,###,##0.00";
                        break;
                    case 3:
                        currencyPattern = "#,###,##0.000";
                        break;
                    default:
                        currencyPattern = "#,###,##0.00";
                        break;
                }
                currencyPattern = currencyPattern + "'";
                currencyPattern = CurrencySymbolAppender.appendCurrencySymbol(cCore.INSTANCE, new StringBuilder(currencyPattern), "'");
                currencyDecimals = cCore.INSTANCE.getCurrentLocaleCurrency().getDefaultFractionDigits();
                currencySymbol = cCore.INSTANCE.getCurrentLocaleCurrency().getSymbol();
                cardPaymentActive = true;
                currencyRate = 1.0;
            }
        }
        // The main currency always gets rate 1, whatever its Conversion value.
        if (pBasics.isEquals(currency, mainCurrency)) currencyRate = 1.0;
        this.applyCurrencyFormats(currencyPattern, currencyDecimals, currencySymbol, cardPaymentActive);
    }

    public final void loadDefaultCurrency() {
        // Uses the default currency row, or the locale fallback when there is none.
        ContentValues divisas = cDBCurrencies.GetDefaultDivisa();
        if (divisas == null) {
            useCurrency(null, null);
        } else {
            useCurrency(cDBCurrencies.GetDefaultDivisa().getAsString("Codigo"), divisas);
        }
    }

    public final void applyTicketType(String tipoDocumento) {
        // GERMW with CAJA/FSC_TAX_GER_WORK A also opens a card asking for four values, prefilled
        // from the GERMAN_PARAM1_DATA to GERMAN_PARAM4_DATA extras. They are stored back when
        // button 0 is pressed.
        if (pBasics.isEquals("GERMW", tipoDocumento) && pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK"))) {
            final cSalesGermanWork CWork = new cSalesGermanWork(this, this);
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA") != null)
                CWork.Param1 = ticket.GetInfoExtraTicket("GERMAN_PARAM1_DATA").getValor();
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA") != null)
                CWork.Param2 = ticket.GetInfoExtraTicket("GERMAN_PARAM2_DATA").getValor();
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA") != null)
                CWork.Param3 = ticket.GetInfoExtraTicket("GERMAN_PARAM3_DATA").getValor();
            if (ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA") != null)
                CWork.Param4 = ticket.GetInfoExtraTicket("GERMAN_PARAM4_DATA").getValor();
            CWork.setCardCaption(cCommon.getLanguageString(R.string.PEDIR_WORK_WINDOWS_CAPTION));
            CWork.setCardKind(pEnum.CardKind.Unbound);
            CWork.setCardParent(this);
            CWork.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender, int kind, ArrayList<String> data) {
                    if (kind == 0) {
                        pPayment.getTicket(pPayment.this).SetInfoExtraTicket("GERMAN_PARAM1_DATA", CWork.GetParam1Value());
                        ticket.SetInfoExtraTicket("GERMAN_PARAM2_DATA", CWork.GetParam2Value());
                        ticket.SetInfoExtraTicket("GERMAN_PARAM3_DATA", CWork.GetParam3Value());
                        ticket.SetInfoExtraTicket("GERMAN_PARAM4_DATA", CWork.GetParam4Value());
                        return true;
                    } else
                        return true;
                }
            });
            CWork.setOnDialogDismissListener(new fpGenericData.OnDialogDismissListener() {
                @Override
                public void dialogDismissed(DialogInterface dialog) {
                    inoutToast.ShowInformationToast("PULSEDDDD");
                }
            });
            CWork.createLayout("main");
        }
        // Header changes are made inside Freeze. UnFreeze with recalculation runs only if the type
        // or series changed, otherwise UnFreezeNoRecalc.
        ticket.Freeze();
        boolean finalMod = false;
        if (!typeLocked) {
            if (!pBasics.isEquals(ticket.GetCabecera().getTipoTicket(), tipoDocumento)) {
                ticket.GetCabecera().setTipoTicket(tipoDocumento);
                finalMod = true;
            }
            if (!pBasics.isEquals(ticket.GetCabecera().getSerieFiscal(), cPersistTiposTicket.getSerie(tipoDocumento))) {
                ticket.GetCabecera().setSerieFiscal(cPersistTiposTicket.getSerie(tipoDocumento));
                finalMod = true;
            }
        }
        if (finalMod) {
            ticket.UnFreeze();
        } else
            ticket.UnFreezeNoRecalc();
    }

    /**
     * Sums what was paid with the same rules as refreshTotals, then asks how to split by the
     * divisor.
     */
    public final void checkDivisionPayments(double mDest) {

        double paid = 0.0;

        for (sdTicketPayment item: ticket.GetPagosTicket()) {
            if (!pBasics.isEquals(item.getEstado(),"D")) {
                if (!isPrepaymentType(item.getMedioPago())) {
                    if (!isFiscalPaymentType((item.getMedioPago()))) paid += item.getImporte();
                }
                if (isCashBack(item.getMedioPago())) {
                    if (!pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) paid -= item.getImporte();
                }
                if (isCashBack(item.getMedioPago())) {
                    if (pBasics.isNotNullAndEmpty(item.getPAYMENT_ID())) {
                        if (!pBasics.isEquals("T",item.getEstado())) paid -= item.getImporte() * 2; else paid -= item.getImporte() * 1;

                    }
                }
            }
        }

        // With nothing paid, the split question is asked in manual mode. Otherwise the cashier can
        // continue keeping the payments (false), cancel, or clear (true).
        if (paid==0) {
            askSplitTicket(true,mDest);
        } else pQuestion.RunNoModal(cCommon.getLanguageString(R.string.dividir_ticket_question_caption), cCommon.getLanguageString(R.string.dividir_ticket_payments_found), this, cCommon.getLanguageString(R.string.dividir_ticket_continue), cCommon.getLanguageString(R.string.dividir_ticket_cancel), cCommon.getLanguageString(R.string.dividir_ticket_clear), new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result == pQuestion.DialogResult.CANCEL)
                    return;
                else if (result == pQuestion.DialogResult.OK) {
                    pPayment.splitTicket(pPayment.this, false, mDest);
                } else if (result == pQuestion.DialogResult.NEUTRAL) {
                    pPayment.splitTicket(pPayment.this, true, mDest);
                }
            }
        });

    }
	public double paymentAmount;
	public DecimalFormat amountFormat1;
	public boolean serviceTypeLocked;

	@Override
	public void menuCreated() {

	}

	public void doOption(String option) {

	}

	@Override
	public void onTransactionDone(@Nullable TransactionResult result) {

	}

	/**
	 * Decodes a 24-digit ticket-restaurant code and adds it as a payment of the configured medium.
	 * It returns false when the text cannot be such a code, and true once a code was parsed.
	 */
	public boolean readTicketRestaurant(String text) {
		try {
			if (!pBasics.isNotNullAndEmpty(text)) return false;

			// Text shorter than 24 characters is not accepted; longer input keeps its last 24.
			if (text.length() < 24) return false;

			String cta = text;
			if (cta.length() > 24) cta = cta.substring(cta.length() - 24);

			if (cta.length() != 24) return false;

			// Once the length fits, cardInput is cleared, even if parsing fails later.
			cardInput = "";

			// Fields by position: 0-9, 9-11, 11-16 (amount in cents), 16-17, 17-19 (check value),
			// 19-22, 22-23 and 23-24. A non-digit makes parseInt throw and the method returns
			// false.
			int v1 = Integer.parseInt(cta.substring(0, 9));
			int v2 = Integer.parseInt(cta.substring(9, 11));
			int v3 = Integer.parseInt(cta.substring(11, 16)); // Importe en céntimos
			int v4 = Integer.parseInt(cta.substring(16, 17));
			int v5 = Integer.parseInt(cta.substring(17, 19));
			int v6 = Integer.parseInt(cta.substring(19, 22));
			int v7 = Integer.parseInt(cta.substring(22, 23));
			int v8 = Integer.parseInt(cta.substring(23, 24));

			// The sum of all other fields modulo 97 must match the two check digits
			int total = v1 + v2 + v3 + v4 + v6 + v7 + v8;
			// Example: 000000001 00 01000 0 31 000 0 0 sums to 1001, and 1001 mod 97 is 31, so the
			// code is valid and worth 10.00.
			boolean valid = total % 97 == v5;

			if (valid) {
				// A code that isTicketRestaurantAlreadyUsed reports as used is refused with
				// tr_already_used.
				if (cTicket.getzTicket().isTicketRestaurantAlreadyUsed(cta, ticket)) {
					pMessage.ShowMessage(pPayment.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("tr_already_used"),pEnum.MessageKind.Alert);
				} else {
					String tdrPayment = cTicket.GetMedioPagoTicketRestaurant();
					double amount = (double) v3 / 100D;
					if (pBasics.isNotNullAndEmpty(tdrPayment)) {
						this.paymentLines.addPayment(tdrPayment,amount,this.currencyCode,cta);
						inoutToast.ShowInformationToast(String.format(cCore.INSTANCE.getMasterLanguageString("tr_read"), currencyFormat.format(amount)));
					} else {
						pMessage.ShowMessage(pPayment.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("tr_no_tender_media"),pEnum.MessageKind.Alert);
					}
				}
			} else {
				pMessage.ShowMessage(pPayment.this,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),cCore.INSTANCE.getMasterLanguageString("tr_read_error"),pEnum.MessageKind.Alert);
			}
			// True for every code that parsed, valid or not, so callers do not try it as something
			// else.
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final void askSplitTicket(boolean manual, double rounding) {
		// Three answers are offered (auto, cancel, manual) and handled by
		// DividePaymentDialogCallback with the manual flag and amount.
		pQuestion.RunNoModal(
				cCommon.getLanguageString(R.string.dividir_ticket_question_caption),
				cCommon.getLanguageString(R.string.dividir_ticket_question_body),
				this,
				cCommon.getLanguageString(R.string.dividir_ticket_question_auto),
				cCommon.getLanguageString(R.string.dividir_ticket_question_cancel),
				cCommon.getLanguageString(R.string.dividir_ticket_question_manual),
				new DividePaymentDialogCallback(pPayment.this,manual, rounding));
	}

	public final void setServiceType(String serviceType, boolean updatePrices) {
		// The service type changes only when it differs and serviceTypeLocked is off, and then
		// UnFreeze recalculates; otherwise UnFreezeNoRecalc.
		ticket.Freeze();
		if (!serviceTypeLocked && !pBasics.isEquals(ticket.GetCabecera().getTipoServicio(), serviceType)) {
			ticket.GetCabecera().setTipoServicio(serviceType);
			ticket.UnFreeze();
		} else {
			ticket.UnFreezeNoRecalc();
		}

		// updatePrices applies the service type's price list to the ticket when one is configured.
		if (updatePrices) {
			String newServiceType = cPersistTiposServicio.GetTipoServicioTarifa(serviceType);
			if (pBasics.isNotNullAndEmpty(newServiceType)) {
				cTicket.Cambiar_Tarifa_Ticket(ticket, newServiceType, null, false, false, result -> {
				});
			}
		}
	}

	public final void addPaymentMethodWithPositionCheck(String paymentCode) {
		// Position rules for the medium, then addPaymentMethod.
		switch (cPersistMedios.getPosition(paymentCode)) {
			// FIRST media may only be the first payment: they are refused once any line is not in
			// state D.
			case POSITION_FIRST:
				if (hasActivePayments(ticket)) {
					pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.PAYMENT_NOT_FIRST),pEnum.MessageKind.Alert, () -> {
					});
					return;
				}
				addPaymentMethod(paymentCode);
				return;
			// LAST and NONE media are refused once the first line not in state D uses a LAST
			// medium.
			case POSITION_LAST:
			case POSITION_NONE:
				if (isLastPaymentMethod(ticket)) {
					pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.PAYMENT_LAST_INSERTED),pEnum.MessageKind.Alert, () -> {
					});
					return;
				}
				addPaymentMethod(paymentCode);
				return;
			default:
				addPaymentMethod(paymentCode);
				return;
		}
	}

	/**
	 * Adds a payment for the medium using the keypad value. Media of type A, R, L, V, P and F get
	 * their own handling first; the rest add a line for the typed amount or the pending amount,
	 * with automatic fees and card merging.
	 */
	public final void addPaymentMethod(String paymentCode) {
		String methodKind = cPersistMedios.getTipo(paymentCode);
		// An unknown medium discards the entry.
		if (methodKind == null) {
			keyboard.clearValue();
			return;
		}

		// Type A needs a customer on the ticket.
		if (pBasics.isEquals(methodKind, "A")) {
			if (!TicketCustomerChecks.hasCustomer(ticket)) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("No puede aplicar una forma de pago aplazada si no tiene un cliente asignado al ticket."));
				keyboard.clearValue();
				return;
			}
		}


		// Type R first tries the keypad text as a ticket-restaurant code when decoding is on.
		if (pBasics.isEquals(methodKind, "R")) {
			if (fpRegionData.getConfigBoolean("DECODE_TICKETRESTAURANT")) {
				String theString = keyboard.getValueAsString();
				if (readTicketRestaurant(theString)) {
					keyboard.clearValue();
					return;
				}
			}
		}

		// Only one L line is allowed at a time.
		if (pBasics.isEquals(methodKind, "L")) {
			if (hasLoyaltyCardPayment()) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.OnlyOneCashlessOperation));
				keyboard.clearValue();
				return;
			}
		}

		double value = 0.0D;

		try {
			// A non-numeric entry, such as a code, reads as 0.
			value = Double.valueOf(keyboard.getValueAsString());
		} catch (Exception e) {
			value = 0.0D;
		}

		// L needs a positive pending amount. With no amount typed, the whole pending amount is
		// used, and the account lookup runs on the main looper.
		if (pBasics.isEquals(methodKind, "L")) {
			double pendingAmount = getPendingAmount();
			if (pendingAmount<=0) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.CashlessNotAvailableIfNotPendingAmount));
				keyboard.clearValue();
				return;
			}

			if (value==0) value=pendingAmount;

			double finalValue = value;

			Handler handler = new Handler(Looper.getMainLooper()); handler.post(new CashlessAccountLookupRunnable(pPayment.this, finalValue, paymentCode));

			return;
		}

		// Vale (V): an exact pending of 0 is refused. A negative pending offers to close the
		// ticket and issue a vale for the surplus. A positive pending needs a vale code on the
		// keypad.
		if (pBasics.isEquals(methodKind, "V")) {
			double pendingAmount = getPendingAmount();

			if (pendingAmount == 0) {
				pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_se_puede_utilizar_la_formade_pago_VALE_el_tickets_de_cobro_exacto_));
				keyboard.clearValue();
				return;
			} else {
				// ValePaymentConfirmListener receives the negative pending amount when a vale is
				// offered for the surplus.
				if (pendingAmount<0) {
					String caption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
					StringBuilder questionText = new StringBuilder();
					LanguageStringAppender.appendLanguageString(R.string._Desea_finalizar_el_ticket__imprimirlo_y_generar_un_vale_de, questionText, " ");
					questionText.append(currencyFormat.format(Math.abs(getPendingAmount()))).append("?");
					pQuestion myQ;
					myQ = new pQuestion(caption,questionText.toString(),pPayment.this);
					myQ.setOnDialogResult(new ValePaymentConfirmListener(pPayment.this, paymentCode, pendingAmount));
					myQ.RunNoModal();

					return;
				} else {
					if (pendingAmount>0) {

						// A code that reads as 0, including non-numeric text, asks for the vale
						// code first.
						if (value == 0) {
							pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Introduza_antes_el_codigo_del_vale_a_utilizar_));
							keyboard.clearValue();
							return;
						}

						// DesglosaCodigoVale splits the code into register, document, kind and
						// legacy flag. A non-numeric document looks up number 0.
						cTicket.zTicket.ValeStruct valeStruct = cTicket.getzTicket().DesglosaCodigoVale(keyboard.getValueAsString());

						cDBTicket.cCommGetValeData valeData = new cDBTicket.cCommGetValeData();
						valeData.TRAINING=cMainObject.INSTANCE.getTRAINING();
						valeData.CAJA=valeStruct.CAJA;
						try {
							valeData.CODIGO=Integer.valueOf(valeStruct.DOCUMENTO);
						} catch (Exception e) {
							valeData.CODIGO=0;
						}
						valeData.TIPO=Integer.valueOf(valeStruct.KIND);
						valeData.LEGACY=valeStruct.LEGACY;

						cDBTicket.cCommGetVale getVale = new cDBTicket.cCommGetVale();
						getVale.SetOncCommGetValeCompleted(new cDBTicket.OncCommGetValeCompleted() {
							@Override
							public void onCompleted(syTickets.syResult result, sdTicketPayment data) {

								if (data!=null) {
									// The code is rebuilt from its parts, so the duplicate check
									// compares codes in one form.
									String valeCode = cTicket.getzTicket().ComponeCodigoVale(valeStruct.KIND, valeStruct.CAJA, Double.valueOf(valeStruct.DOCUMENTO));

									ArrayList<sdTicketPayment> zPayments = getTicket(pPayment.this).GetPagosTicket();
									for (sdTicketPayment zPayment : zPayments) {
										// A vale already on a line not in state D is refused.
										if (pBasics.isEquals(zPayment.getVale(), valeCode)) {
											if (!pBasics.isEquals(zPayment.getEstado(), "D")) {
												pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Vale_ya_utilizado_));
												return;
											}

										}
									}

									// The vale is added for the amount it was issued with.
									paymentLines.addPaymentUsoVale(paymentCode,data.getTotalRecibido(),valeCode);
									keyboard.clearValue();
									refreshTotals();

									return;
								} else {
									pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Vale_no_localizado_));
									getPaymentKeyboard(pPayment.this).clearValue();
								}
							}
						});
						getVale.execute(valeData);
						// The keypad is cleared right after the lookup starts; the callback does
						// not read it.
						keyboard.clearValue();

						return;
					}
				}
			}
		}

		// From here the keypad value is read again as a double.
		value = keyboard.getValueAsDouble();
		// R counts vouchers of the medium's face value. Example: 3 typed with a value of 9.50
		// gives 28.50, and 0 typed counts as one voucher.
		if (pBasics.isEquals(methodKind, "R")) {
			if (value!=0) {
				value=(value*cPersistMedios.getValor(paymentCode));
			} else {
				value=(1*cPersistMedios.getValor(paymentCode));
			}
		} else {
			// For other media a 0 entry takes the pending amount, except for tips (P).
			if ((value==0) && (!(pBasics.isEquals(methodKind, "P")))) value=getPendingAmount();
		}

		if (pBasics.isEquals(cTicket.getTipoMedio(paymentCode),"P")) {
			if (value!=0) {
				// Only one tip line is allowed.
				if (isTipEntered()) {
					pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
					keyboard.clearValue();
					return;
				}

				// A tip above calculateTips asks MAX_TIP_REACHED before it is added.
				if (Math.abs(value)>Math.abs(calculateTips(ticket))) {
					double finalValue = value;

					pQuestion myQ;
					myQ = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("MAX_TIP_REACHED"),pPayment.this);
					myQ.setOnDialogResult(new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object sender, pQuestion.DialogResult result) {
							if (result == pQuestion.DialogResult.OK) {
								getPaymentLines(pPayment.this).addPayment(paymentCode, finalValue,currencyCode);
								keyboard.clearValue();
								refreshTotals();
							}
						}
					});
					myQ.RunNoModal();
					return;

				} else {
					paymentLines.addPayment(paymentCode,value,currencyCode);
					keyboard.clearValue();
					refreshTotals();
					return;
				}
			} else {
				// A tip with no amount: an overpayment is offered as the tip through
				// TipConfirmListener, and otherwise the automatic tip is tried.
				if (value==0) {
					if (isTipEntered()) {
						pMessage.ShowMessage(pPayment.this,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Solo_se_permite_una_linea_de_tipo_propina_));
						keyboard.clearValue();
						return;
					}
					if (getPendingAmount() < 0.00) {
						String caption = cCommon.getLanguageString(R.string.Informacion_al_usuario);
						StringBuilder questionText = new StringBuilder();
						LanguageStringAppender.appendLanguageString(R.string._Desea_aplicar_el_sobrante_de, questionText, " ");
						questionText.append(currencyFormat.format(Math.abs(getPendingAmount()))).append(" ").append(cCommon.getLanguageString(R.string.a_propina__finalizar_el_ticket_e_imprimirlo_));
						pQuestion myQ;
						myQ = new pQuestion(caption, questionText.toString(), pPayment.this);
						myQ.setOnDialogResult(new TipConfirmListener(pPayment.this, paymentCode));
						myQ.RunNoModal();
					} else {
						addAutomaticTip();
						keyboard.clearValue();
					}
					return;
				}
			}
		}

		// Fee (F) lines need an explicit amount; 0 shows NO_FEE_WITHOUT_VALUE.
		if (pBasics.isEquals(cTicket.getTipoMedio(paymentCode),"F")) {
			value = keyboard.getValueAsDouble();
			if (value != 0.0D) {
				paymentLines.addPayment(paymentCode, value,currencyCode);
				keyboard.clearValue();
			} else {
				pMessage.ShowMessage(pPayment.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("NO_FEE_WITHOUT_VALUE"), pEnum.MessageKind.Alert);
				keyboard.clearValue();
			}
			return;
		} else {
			if (value!=0) {
				// An automatic fee is added first when fees are on, no fee line exceeds the
				// fee-medium lines and the medium requires a fee. The value is then read again, so
				// a 0 entry picks up the pending amount including the new fee; for example pending
				// 100 with a fee of 3 gives 103.
				if (cTicket.IsFeesEnabled() && !isManualFeeEntered() && cTicket.MustApplyFee(paymentCode, value)) {
					String feeMedio = cTicket.GetFeePaymentMethod();
					double feeAmount = cTicket.GetFeeCalculatedAmount(paymentCode, value);
					paymentLines.addPayment(feeMedio, feeAmount,currencyCode);
					value = keyboard.getValueAsDouble();
					if (pBasics.isEquals(methodKind, "R")) {
						if (value != 0) {
							value = (value * cPersistMedios.getValor(paymentCode));
						} else {
							value = (1 * cPersistMedios.getValor(paymentCode));
						}
					} else {
						if ((value == 0) && (!(pBasics.isEquals(methodKind, "P"))))
							value = getPendingAmount();
					}
				}

				// For card (T) media, exactly one active card line without a payment id leads to a
				// choice: a new line, or adding the amount to that line through
				// PaymentDialogCallback.
				if (pBasics.isEquals(cTicket.getTipoMedio(paymentCode), "T")) {
					int numCardPayments = 0;
					sdTicketPayment cardPayment = null;

					if (ticket.GetPagosTicket() != null) {
						for (sdTicketPayment zPayment : ticket.GetPagosTicket()) {
							if (pBasics.isEquals("A", zPayment.getEstado())) {
								if (cPersistMedios.isCreditCard(zPayment.getMedioPago())) {
									if (!pBasics.isNotNullAndEmpty(zPayment.getPAYMENT_ID())) {
										cardPayment = zPayment;
										numCardPayments++;
									}
								}
							}
						}
					}

					if ((numCardPayments == 1) && (cardPayment != null)) {
						pQuestion.RunNoModal(
								cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),
								cCommon.getLanguageString(R.string._Pulse_aceptar_para_anyadir_nuevo_pago_cancelar_para_sumar_al_anterior),
								pPayment.this,
								cCommon.getLanguageString(R.string.CREAR_NUEVO_PAGO),
								cCommon.getLanguageString(R.string.ANYADIR_A_PAGO_EXISTENTE),
								new PaymentDialogCallback(pPayment.this, paymentCode, value, cardPayment));

					} else {
						if (paymentLines != null) {
							paymentLines.addPayment(paymentCode, value,currencyCode);
						}
					}
				} else {
					if (paymentLines != null) {
						paymentLines.addPayment(paymentCode, value,currencyCode);
					}
				}
			}
			// A zero value, meaning nothing is pending, adds nothing; the keypad is cleared either
			// way.
			keyboard.clearValue();
		}
	}

}
