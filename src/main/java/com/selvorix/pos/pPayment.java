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

public class pPayment extends cGenericActivity implements ITransactionDoneListener {
    public static final String TAG = "pPayment";

    public interface IProcessIdentityCard {
        public void applied();
        public void notApplied();
    }

    public sdTicket ticket = null;

    public static Integer activeCount = 0;
    public static Handler handler = null;

    public String currencyCode = "";
    public DecimalFormat quantityFormat;
    public DecimalFormat amountFormat;
    public DecimalFormat amountFormat2;
    public DecimalFormat amountFormat3;
    public DecimalFormat amountFormat4;
    public DecimalFormat formatCurrencyGrouped2;
    public DecimalFormat cashFormat;
    public DecimalFormat cardFormat;
    public DecimalFormat taxFormat;
    public DecimalFormat discountFormat;
    public DecimalFormat changeFormat;
    public String zone;
    public String posCode;
    public String cashRegister;
    public Integer cashCode;
    public boolean recobro;

    protected Intent callingIntent;
    public DecimalFormat numberFormat;

    public TextView totalLabel;
    public TextView paidLabel;
    public TextView changeLabel;
    public TextView dueLabel;

    public TextView divideView;
    public String currencySymbol;
    public int currencyDecimals;

    public cFastPayment fastPayment;
    public boolean cashBackMode;
    public int paymentCount;
    public double totalAmount;
    public double paidAmount;
    public double changeAmount;
    public double lastAmount = 0.0;
    public String secretKey = "SECRET_PLACEHOLDER";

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
            // The listener can fire off the UI thread, so the refresh is posted to the main looper
            // before touching views.
            Handler handler = new Handler(Looper.getMainLooper());

            handler.post(new Runnable() {
                public void run() {
                    // Closing runs before the totals refresh so updateTotals and
                    // refreshCashlessState read the ticket after it has been closed as far as
                    // possible.
                    closeTicket(pPayment.this); // cerramos lo posible
                    updateTotals();
                    refreshCashlessState();
                }
            });

        }
    };

    public LinearLayout pagerContainer;
    public CirclePageIndicator pageIndicator;
    public ViewPager pager;
    public PaymentPagerAdapter pagerAdapter;

    public cKeyboardPayments keyboard;
    public Button ticketTypeButton;
    public Button serviceTypeButton;
    public cTiposTicket ticketTypes;
    public cTiposServicio serviceTypes;
    public cTicketView ticketView;
    public boolean devicesInitialized = false;

    public fpDevicePaymentGateway paymentGateway;
    public fpDeviceMagnetic magneticReader;
    public fpDeviceScanner scanner;
    public fpDeviceDrawer drawer;
    public fpDeviceCustomerDisplay customerDisplay;

    public Object lockObject;
    public boolean autoFinish = true;
    public Button finishButton;

    public cTicketLineasCobro paymentLines;
    public cTicketPreview ticketPreview;
    public cPaymentMethods paymentMethods;

    public boolean proformaDone = false;

    public View focusedView = null;

    public LinearLayout bottomLayout = null;

    public String cardInput = "";
    public String currencyPattern;
    public Spinner currencySpinner;
    public double currencyRate;

    public cCommon.IPRXReceiver salesScreenReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String data) {
            // Acts only on the empty-reader sequence, and never for the ADMIN user; any other data
            // read by the device is ignored here.
            if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data) && (!pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN"))) {
                // The callback is removed before the behavior switch, so the empty sequence is
                // handled at most once per registration.
                if (cCommon.IsPRXDeviceConfigured() && cCommon.IsPRXDallas()) cCommon.RemovePRXDeviceCallback(pPayment.this.salesScreenReceiver);

                if (!cCommon.IsPRXDeviceConfigured()) return;
                if (!cCommon.IsPRXDallas()) return;

                switch (cCommon.GetPRXSalesScreenBehavior()) {
                    case ParkReceipt:
                    case TenderReceipt:
                        // Payments are removed before returning so the caller gets the ticket back
                        // without the tendered lines; the result code 2 with COBRADO false tells
                        // it nothing was charged.
                        removePagos(getTicket(pPayment.this));

                        callingIntent = new Intent();
                        callingIntent.putExtra("COBRADO", false);

                        // Preview and payment-line components are destroyed and nulled before
                        // finish so later callbacks see null rather than a released component.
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

    public cCommon.IPRXReceiver cardReceiver = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String data) {
            final String code = data;
            // The view is used only for post, which runs the card handling on the UI thread after
            // the reader callback returns.
            TextView element = findViewById(R.id.cobro_ed_totalticket);
            element.post(new Runnable() {
                public void run() {
                    pPayment.processIdentityCard(pPayment.this, code, new IProcessIdentityCard() {
                        @Override
                        public void applied() {
                            // Once the identity card is applied, the keyboard is cleared so the
                            // scanned code is not reused as an amount.
                            getPaymentKeyboard(pPayment.this).clearValue();
                        }

                        @Override
                        public void notApplied() {
                            // When the code is not an identity card it is tried as a customer
                            // card; an unknown code (null values) leaves the ticket untouched.
                            ContentValues cValues = cTicket.GetClienteByTarjeta(code);
                            if (cValues != null)
                                getTicketView(pPayment.this).setCliente(cValues);
                        }
                    });
                }
            });
        }
    };

    public fpBaseDevice.OnSerialReceiverListener serialListener = new fpBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(String code) {
            final String sCode = code;
            TextView element = findViewById(R.id.cobro_ed_totalticket);
            element.post(new Runnable() {
                public void run() {
                    // Resolution order for a scanned code: loyalty card, then meal voucher when
                    // DECODE_TICKETRESTAURANT is on, then customer card, then loyalty processing
                    // and finally the return helper or the keyboard.
                    pPayment.this.checkLoyaltyCard(sCode, new ILoyaltyCardAutoCheck() {
                        @Override
                        public void onLoyaltyCardChecked(boolean applied) {
                            if (applied) {
                                getPaymentKeyboard(pPayment.this).setValue("");
                            } else {
                                if (fpRegionData.getConfigBoolean("DECODE_TICKETRESTAURANT")) {
                                    // A voucher that was read consumes the code, so the keyboard
                                    // is emptied and it is not also tried as a customer card.
                                    if (readTicketRestaurant(sCode)) {
                                        keyboard.setValue("");
                                        keyboard.clearValue();
                                    } else {
                                        // Try customer card first
                                        ContentValues cValues = cTicket.GetClienteByTarjeta(sCode);
                                        if (cValues != null) {
                                            getTicketView(pPayment.this).setCliente(cValues);
                                        } else {
                                            // Loyalty processing needs both the loyalty feature
                                            // and valid card rules; it still falls through so the
                                            // code also reaches the helper or the keyboard.
                                            if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                                                processLoyaltyCard(sCode);
                                            }

                                            // With a return helper active the code goes to it
                                            // instead of the keyboard; exactly one of the two
                                            // receives it.
                                            if (pPayment.this.devoluivaHelper != null) {
                                                pPayment.this.devoluivaHelper.SetCodigoActual(sCode);
                                            } else {
                                                keyboard.setValue(sCode);
                                            }
                                        }
                                    }
                                } else {
                                    // Same customer-card, loyalty and helper chain as above, taken
                                    // when voucher decoding is off.
                                    ContentValues cValues = cTicket.GetClienteByTarjeta(sCode);
                                    if (cValues != null) {
                                        getTicketView(pPayment.this).setCliente(cValues);
                                    } else {
                                        if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
                                            processLoyaltyCard(sCode);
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

    public cExporterPaymentSkeleton exporter = null;

    public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener = new fpKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onPageSelected(String oldPage, String newPage) {

        }

        @Override
        public void onKeyPress(String tag, fpKeyboardPanelKey key) {
            // Alternate1 chooses the action page from the printer flag; when printing is forced
            // the flag is set to S first, so the page shown is always actions.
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

            if (pBasics.isEqualsIgnoreCase("Alternate2", key.getCode())) {
                if (getPaymentKeyboard(pPayment.this)!=null) {
                    pPayment.this.keyboard.setPage("default");
                }
            }

            // Finalize is invoked with a null payment.
            if (pBasics.isEqualsIgnoreCase("Finalizar", key.getCode()))
                invokeFinalizePayment(pPayment.this, null);

            if (pBasics.isEqualsIgnoreCase("Proforma", key.getCode()))
                doProforma();

            if (pBasics.isEqualsIgnoreCase("Dividir", key.getCode())) {
                divideTicket(pPayment.this);
            }

            if (pBasics.isEqualsIgnoreCase("Fraccionar", key.getCode())) {
                if (getTicketView(pPayment.this) == null) return;
                switch (psCommon.currentPragma.pragmaKind) {
                    default:
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Si_fracciona_ticket__se_eliminaran_todas_las_lineas_de_pago_introducidas_), pPayment.this, cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object obj, pQuestion.DialogResult result) {
                                // Any answer other than OK leaves the ticket and keyboard
                                // unchanged.
                                if (result != pQuestion.DialogResult.OK) return;
                                getPaymentKeyboard(pPayment.this).clearValue();

                                applyDivision();

                                // Payments not in state T are marked D; those already in T keep
                                // their state.
                                for (sdTicketPayment pago : ticket.GetPagosTicket()) {
                                    if (!pBasics.isEquals(pago.getEstado(), "T"))
                                        pago.setEstado("D");
                                }
                                
                                if (ticketPreview!=null) {
                                    try {
                                        // Freeze failures are swallowed so the split screen still
                                        // opens.
                                        ticketPreview.Freeze();
                                    } catch (Exception e) {

                                    }
                                }

                                Intent intent = new Intent(pPayment.this, pPaymentSplitReceipt.class);
                                intent.putExtra("CAJA", ticket.GetCabecera().getCaja());
                                intent.putExtra("CODIGO", ticket.GetCabecera().getNumticket());
                                intent.putExtra("ZONA", zone);
                                intent.putExtra("PUESTO", posCode);
                                // The split screen is started as a normal, non-fast,
                                // non-recollection charge with empty cash-payment origin; its
                                // result comes back with request code 22.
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
                // Global discounts are shown only when the region allows them and the ticket view
                // exists.
                if (fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
                    if (getTicketView(pPayment.this) == null) return;
                    ticketView.PARENTACTIVITY = pPayment.this;
                    ticketView.ShowViewDescuentos();
                }
            }

            if (pBasics.isEqualsIgnoreCase("Customer", key.getCode())) {
                // The keyboard value is first tried as an identity card; on failure a non-empty
                // value is tried as a loyalty code when loyalty rules are valid, otherwise the
                // customer picker opens.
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
                openDrawer(pPayment.this);
            }

            if (pBasics.isEqualsIgnoreCase("Print", key.getCode())) {
                // With printing forced the toggle is disabled: the flag is kept at S and the
                // method returns.
                if (cCommon.IsPrintingForced()) {
                    fpConfigData.setConfig("CAJA", "IMPRACTIVA", "S");
                    getPaymentKeyboard(pPayment.this).setPage("actions");
                    return;
                }

                String currentPrinterState = fpConfigData.getConfig("CAJA", "IMPRACTIVA");

                // The print key flips IMPRACTIVA between S and N and shows the matching keyboard
                // page; any value other than S counts as off and becomes S.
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

    public fpActionBar actionBar11 = null;
    public fpAction action = null;

    public cPaymentDevoluiva devoluivaHelper = null;

    /**
     * Fixed two pages; the pager adapter count follows this array length.
     */
    public ConstraintLayout[] pages = new ConstraintLayout[2];

    public class PaymentPagerAdapter extends PagerAdapter {

        public PaymentPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // A page is its own key object, so identity comparison is enough.
            return arg0 == (ConstraintLayout) arg1;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public Object instantiateItem(View arg0, int arg1) {
            // The page index must be 0 or 1, within the pages array.
            ConstraintLayout page = pages[arg1];
            ((ViewPager) arg0).addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView((LinearLayout) arg2);
        }

        @Override
        public void finishUpdate(View arg0) {
        }
    }

    public boolean paymentInProgress = false;

    public static void doNothing() {}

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

    public static void invokeOpenCustomerCardFor(pPayment payment, String text) {
        payment.openCustomerCardFor(text);
    }

    public static void ignore() {}

    public static void invokeAskSplitTicket(pPayment payment, boolean flag, double amount) {
        payment.askSplitTicket(flag, amount);
    }

    public static void invokeSelectPaymentMethod(pPayment payment, String text) {
        payment.selectPaymentMethod(text);
    }

    public static void invokeUpdateTotals(pPayment payment) {
        payment.updateTotals();
    }

    public static boolean invokeValidatePayment(pPayment payment, sdTicketPayment ticketPayment) {
        return payment.validatePayment(ticketPayment);
    }

    public static void invokeRefreshPaymentLines(pPayment payment) {
        payment.refreshPaymentLines();
    }

    public static void invokeRefreshPaymentMethods(pPayment payment) {
        payment.refreshPaymentMethods();
    }

    public static void invokeFinalizePayment(pPayment payment, sdTicketPayment ticketPayment) {
        payment.finalizePayment(ticketPayment);
    }

    public static void invokeProcessPayment(pPayment payment, sdTicketPayment ticketPayment) {
        payment.processPayment(ticketPayment);
    }

    public static void invokeSaveProformaTicket(pPayment payment) {
        payment.saveProformaTicket();
    }

    public static void invokeFinishPaidWithResult(pPayment payment) {
        payment.finishPaidWithResult();
    }

    public static void invokeSendProformaAndFinish(pPayment payment) {
        payment.sendProformaAndFinish();
    }

    public static double invokeGetPendingAmount(pPayment payment) {
        return payment.getPendingAmount();
    }

    public static boolean invokeIsFiscalPaymentType(pPayment payment, String text) {
        return payment.isFiscalPaymentType(text);
    }

    public static void skip() {}

    /**
     * A payment method is cash back only when its stored type is B; any other type, including an
     * unknown method, gives false.
     */
    public static boolean isCashBack(String medio) {
        if (pBasics.isEquals(cPersistMedios.getTipo(medio), "B")) {
            return true;
        }
        return false;
    }

}
