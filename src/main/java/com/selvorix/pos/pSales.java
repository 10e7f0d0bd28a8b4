package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cCustomViewPager;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDeviceProximity;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.keyboards.cKeyboardSaleEcr;
import com.selvorix.pos.components.keyboards.cKeyboardSaleLower;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.helpers.cSalesCreateIdentityCard;
import com.selvorix.pos.helpers.cSearchProducts;
import com.selvorix.pos.helpers.cSearchReceipts;
import com.viewpagerindicator.CirclePageIndicator;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class pSales extends cGenericActivity {
    public static final int DEFAULT_FLAG = 1;
    public static final String TAG = "pSales";
    public static Integer sharedCounter = 0;
    public static final Object lockObject = new Object();
    public static boolean autoCloseEnabled = true;

    public TextView displayText;
    public String cashRegister;
    public Context context;
    public cTicketView ticketView;
    public sdTicket ticket;
    public fpActionBar actionBar;
    public cSalesComponent salesComponent;
    public cKeyboardSale keyboard;
    public fpActionBar bottomActionBar;
    public cKeyboardSaleLower lowerKeyboard;
    public cKeyboardSaleEcr ecrKeyboard;
    public dProductLine productLine;
    public String zone;
    public Integer ticketCode;
    public String station;
    public PendingEntry pendingEntry;
    public String currentZone;
    public cSearchProducts productSearch;
    public cSearchReceipts receiptSearch;
    public cSalesCreateIdentityCard identityCardCreator;
    public Object extraData;
    protected Intent callingIntent;
    public cScaleVisor scaleVisor;
    public fpDeviceCustomerDisplay customerDisplay;
    public fpDeviceDrawer drawer;
    public fpDeviceScanner barcodeScanner;
    public fpDeviceMagnetic magneticReader;
    public fpDeviceProximity proximityReader;
    public cCustomViewPager viewPager;
    public LinearLayout leftLayout;
    public LinearLayout rightLayout;
    public SalesPagerAdapter pagerAdapter;
    public CirclePageIndicator pageIndicator;
    public ConstraintLayout rootLayout;
    public LinearLayout panelLayout;

    public Boolean autoCreate = false;
    public Boolean externalOrder = false;
    public Boolean optionFlag = false;
    public String keyboardLayout = "";
    public boolean preCreated = false;

    protected boolean SAVED = false;
    public boolean IS_COBRANDO_NOW = false;
    public boolean IS_FASTCOBRANDO_NOW = false;
    public boolean IS_CREANDO_NOW = false;
    public boolean IS_CLIENTE_NOW = false;

    public boolean askUser = false;
    public inoutBusy busyDialog = null;

    public boolean inPack = false;
    public boolean inAdditional = false;

    public boolean creatingIdentityCard = false;
    public boolean closePending = false;
    public Timer autoCloseTimer = null;
    public final Object operationLock = new Object();
    public boolean inProgress = false;
    public boolean isClosing = false;

    /**
     * Card reads from the serial reader; every read restarts the auto-close timer first, even when
     * the read is then ignored because the screen is not built yet or a pack or additional entry
     * is open.
     */
    public fpBaseDevice.OnSerialReceiverListener serialListener = new fpBaseDevice.OnSerialReceiverListener() {
        @Override
        public void onSerialReceived(String data) {
            resetAutoCloseVentaTimer();
            // Reads arriving before the screen is created, or with no root layout to post to, are
            // dropped, since every later step runs through rootLayout.post.
            if (!preCreated) return;
            if (rootLayout == null) return;

            // While a pack or an additional entry is open, a card must not change the customer or
            // user mid-entry; the user only gets an alert and the read is discarded.
            if (inPack) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    }
                });
                return;
            } else if (inAdditional) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    }
                });
                return;
            }

            // Card handling is posted to the UI thread because the listener may be called from the
            // device thread and the steps below show dialogs and touch views.
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    invokeIdentityCard(pSales.this, data, new IProcessIdentityCard() {
                        @Override
                        public void applied() {

                        }

                        @Override
                        public void notApplied() {
                            // Lookup order matters: a card is first tried as an identity card,
                            // then as a customer card, and only then as a user card, so a code
                            // matching both a customer and a user always selects the customer.
                            ContentValues iData = cTicket.GetClienteByTarjeta(data);
                            if (iData != null) {
                                if (getCurrentTicket(pSales.this) != null)
                                    ticketView.setCliente(iData);
                                return;
                            }

                            iData = cTicket.GetUsuarioByTarjeta(data);
                            if (iData == null) {
                                MessageDialogs.showAlert(new fpGatewayMessage(getContext(pSales.this)), pEnum.MessageKind.Alert, R.string.La_tarjeta_no_continene_una_codificacion_valida, "");
                                return;
                            }

                            // A user card is rejected when its training flag differs from the
                            // current session's, so training and real sessions are never mixed by
                            // swapping cards.
                            boolean training = iData.getAsString("TipoAcceso").equals("T");
                            if (cMainObject.INSTANCE.getTRAINING() != training) {
                                MessageDialogs.showAlert(new fpGatewayMessage(getContext(pSales.this)), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
                                return;
                            }

                            cMainObject.INSTANCE.setUSUARIO(iData.getAsString("Codigo"));
                            cMainObject.INSTANCE.setUSUARIO_NOMBRE(iData.getAsString("Nombre"));
                            cMainObject.INSTANCE.setUSUARIO_FOTO(iData.getAsByteArray("Imagen"));
                            // This re-applies the same training value already checked above, so
                            // after the check it never changes the mode.
                            if (iData.getAsString("TipoAcceso").equals("T"))
                                cMainObject.INSTANCE.setTRAINING(true);
                            else
                                cMainObject.INSTANCE.setTRAINING(false);
                            inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                            cCommon.ReplicateUser();
                            // The last user code is written synchronously with commit so it is
                            // stored before permissions are cleared and reloaded for the new user.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
                            editor.putString("lastuser", iData.getAsString("Codigo"));
                            editor.commit();
                            cDBUsers.clearPermissions();

                            // An open receipt is re-attributed to the user who just logged in by
                            // card.
                            if (getCurrentTicket(pSales.this) != null) {
                                ticket.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                                ticket.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
                            }
                        }
                    });
                }
            });
        }
    };

    /**
     * Proximity reader variant of the serial handler; it follows the same order but adds the
     * Dallas key log-off rule and a different dialog for unknown cards.
     */
    public cCommon.IPRXReceiver prxListener = new cCommon.IPRXReceiver() {
        @Override
        public void DataReceived(String data) {
            resetAutoCloseVentaTimer();
            if (!preCreated) return;
            if (rootLayout == null) return;
            if (inPack) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    }
                });
                return;
            } else if (inAdditional) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    }
                });
                return;
            }
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    invokeIdentityCard(pSales.this, data, new IProcessIdentityCard() {
                        @Override
                        public void applied() {

                        }

                        @Override
                        public void notApplied() {
                            ContentValues iData = cTicket.GetClienteByTarjeta(data);
                            if (iData != null) {
                                if (getCurrentTicket(pSales.this) != null)
                                    ticketView.setCliente(iData);
                                return;
                            }

                            // An empty Dallas key read logs the current user off
                            if (cCommon.IsPRXDallas()) {
                                if (pBasics.isEquals(cCommon.GetPRXEmptySequence(), data)) {
                                    // The ADMIN user is never logged off by removing the key.
                                    if (pBasics.isEquals(cMainObject.INSTANCE.getUSUARIO(), "ADMIN")) return;
                                    // The proximity callback is detached before logging off so
                                    // further reads do not arrive while the screen parks or closes
                                    // the receipt.
                                    if (cCommon.IsPRXDeviceConfigured()) cCommon.RemovePRXDeviceCallback(prxListener);
                                    switch (cCommon.GetPRXSalesScreenBehavior()) {
                                        // ParkReceipt: the receipt is set aside and the session
                                        // user is cleared; no new login follows from this read.
                                        case ParkReceipt:
                                            invokeCheckFlag(pSales.this, true);
                                            cMainObject.INSTANCE.setUSUARIO("");
                                            cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
                                            cMainObject.INSTANCE.setUSUARIO_FOTO(null);
                                            return;
                                        case TenderReceipt:
                                            // TenderReceipt: a receipt with at least one line goes
                                            // to payment with the auto-close timer stopped, so the
                                            // timer cannot close the screen mid-payment; the user
                                            // stays set in that branch. An empty or missing
                                            // receipt is reset and the user is cleared instead.
                                            if ((getCurrentTicket(pSales.this) != null) && (ticket.GetLineasTicket().size() > 0)) {
                                                disableAutoCloseVentaTimer();
                                                finishSale(false);
                                                return;
                                            }
                                            resetSale(true);
                                            cMainObject.INSTANCE.setUSUARIO("");
                                            cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
                                            cMainObject.INSTANCE.setUSUARIO_FOTO(null);
                                            return;
                                        // Any other behavior falls through and the empty sequence
                                        // is then treated as an ordinary card code.
                                        default:
                                            break;
                                    }
                                }
                            }

                            iData = cTicket.GetUsuarioByTarjeta(data);
                            if (iData == null) {
                                fpGatewayMessage msg = new fpGatewayMessage(getContext(pSales.this));
                                msg.setKind(pEnum.MessageKind.Alert);
                                msg.setMessage(cCommon.getLanguageString(R.string.La_tarjeta_no_continene_una_codificacion_valida_para_usarse_en_el_empleado_));
                                msg.setExtendedInfo("");
                                // On an unknown card with a Dallas reader, closing the alert also
                                // parks the receipt and logs the user off, so a bad key cannot
                                // leave the previous user signed in.
                                msg.setOnDialogResult(new fpGatewayMessage.OnDialogResult() {
                                    @Override
                                    public void onResult(Object o, Boolean aBoolean) {
                                        cCommon.IsPRXDallas();
                                        if (cCommon.IsPRXDallas()) {
                                            invokeCheckFlag(pSales.this, true);
                                            cMainObject.INSTANCE.setUSUARIO("");
                                            cMainObject.INSTANCE.setUSUARIO_NOMBRE("");
                                            cMainObject.INSTANCE.setUSUARIO_FOTO(null);
                                        }
                                    }
                                });
                                msg.RunNoModal();
                                return;
                            }

                            boolean training = iData.getAsString("TipoAcceso").equals("T");
                            if (cMainObject.INSTANCE.getTRAINING() != training) {
                                MessageDialogs.showAlert(new fpGatewayMessage(getContext(pSales.this)), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
                                return;
                            }

                            cMainObject.INSTANCE.setUSUARIO(iData.getAsString("Codigo"));
                            cMainObject.INSTANCE.setUSUARIO_NOMBRE(iData.getAsString("Nombre"));
                            cMainObject.INSTANCE.setUSUARIO_FOTO(iData.getAsByteArray("Imagen"));
                            if (iData.getAsString("TipoAcceso").equals("T"))
                                cMainObject.INSTANCE.setTRAINING(true);
                            else
                                cMainObject.INSTANCE.setTRAINING(false);
                            inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
                            cCommon.ReplicateUser();
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
                            editor.putString("lastuser", iData.getAsString("Codigo"));
                            editor.commit();
                            cDBUsers.clearPermissions();

                            if (getCurrentTicket(pSales.this) != null) {
                                ticket.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                                ticket.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
                            }
                        }
                    });
                }
            });
        }
    };

    public LinearLayout[] pages = new LinearLayout[2];
    public boolean ready = true;

    /**
     * Ticket view callbacks that drive the auto-close timer and parking with close mode "C".
     */
    public cTicketView.OnActionsListener actionsListener = new cTicketView.OnActionsListener() {

        @Override
        public void onStartTimerOrPark() {
            // When an auto-close value is configured the timer is restarted instead of parking at
            // once.
            if (hasAutoCloseValue()) {
                resetAutoCloseVentaTimer();
                return;
            }
            CerrarPantalla("C", false, null);
        }

        @Override
        public void onStartTimer() {
            resetAutoCloseVentaTimer();
        }

        @Override
        public void onPark() {
            CerrarPantalla("C", false, null);
        }

        @Override
        public void onStopTimer() {
            disableAutoCloseVentaTimer();
        }
    };

    /**
     * paymentPermit is fair, so waiting payment requests get the permit in arrival order;
     * paymentLock is not fair.
     */
    public Semaphore paymentLock = new Semaphore(1, false);
    public final Semaphore paymentPermit = new Semaphore(1, true);
    protected cFastPayment.FastCobroKindEnum mFastCobroKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;
    public cExporterPaymentSkeleton paymentExporter = null;

    public cTicketView.iProductGenericAdded productAddedListener = new cTicketView.iProductGenericAdded() {
        @Override
        public void completed(boolean success, sdTicketLine line) {
            // A toast confirming the added line is shown only after a successful add when the
            // product line dialog exists and is not currently showing.
            if (success && getProductLine(pSales.this) != null && !productLine.IsShowing()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A line with no unit code is treated as units "U", so the switch below
                        // never receives null.
                        if (line.getUnidadCodigo() == null) {
                            line.setUnidadCodigo("U");
                        }
                        String wholePart;
                        String fractionPart;
                        String unitText;
                        switch (line.getUnidadCodigo()) {
                            // Unit "P" always shows both the whole and fractional parts, even when
                            // the fraction is zero.
                            case "P": {
                                // The cast truncates toward zero, for example 2.75 gives
                                // wholeUnits 2 and rest 0.75, which are formatted separately and
                                // joined with the locale decimal separator.
                                long wholeUnits = (long) line.getUnidades().doubleValue();
                                double rest = line.getUnidades() - wholeUnits;
                                wholePart = cMainObject.INSTANCE.getUndFormat().format(wholeUnits);
                                fractionPart = cMainObject.INSTANCE.getUodFormat().format(rest);
                                unitText = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITP_") + " ";
                                break;
                            }
                            default: {
                                long wholeUnits = (long) line.getUnidades().doubleValue();
                                double rest = line.getUnidades() - wholeUnits;
                                // A whole quantity such as 3.0 shows only "3" with no decimal
                                // part.
                                if (rest == 0.0) {
                                    wholePart = cMainObject.INSTANCE.getUndFormat().format(line.getUnidades().doubleValue());
                                    fractionPart = null;
                                } else {
                                    wholePart = cMainObject.INSTANCE.getUndFormat().format(wholeUnits);
                                    fractionPart = cMainObject.INSTANCE.getUodFormat().format(rest);
                                }
                                unitText = " " + psCommon.INSTANCE.getMasterLanguageString("_UNITX_") + " ";
                                break;
                            }
                        }
                        // The toast text is HTML: a grey quantity and unit, then the product name
                        // in bold white.
                        String quantityText = "<font color='#d0d0d0'>" + wholePart;
                        if (fractionPart != null) {
                            quantityText = quantityText + psCommon.INSTANCE.getPosDecimalFormatSymbols().getDecimalSeparator() + fractionPart;
                        }
                        inoutToast.ShowLineSaleToast(quantityText + unitText + "</font><b><font color='#ffffff'>" + line.getNombreArticulo() + "</font></b>");
                    }
                });
            }
        }
    };

    public fpAction.IActionListener popupActionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String law, String iCode) {
            DoPopupAction(action);
        }

        @Override
        public void enabledChanged(fpAction action) {

        }
    };

    public CreatePopupViewListener createPopupListener = null;
    public String currentKey = "";
    public fpActionBar cardActionBar = null;
    public fpAction.IActionListener cardActionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction fpAction, String law, String iCode) {
            // The card action bar is hidden before running the chosen action; unknown codes only
            // hide it.
            if (cardActionBar != null) cardActionBar.Hide();
            switch (iCode) {
                case "CreateCard":
                    createCard();
                    break;
                case "Operations":
                    openOperations();
                    break;
                case "RechargeAccount":
                    rechargeAccount();
                    break;
                case "SelectCustomer":
                    selectCustomer();
                    break;
            }
        }

        @Override
        public void enabledChanged(fpAction fpAction) {

        }
    };

    public pSales() {
    }

    public interface CreatePopupViewListener {
        void OnShow(fpActionBar actionBar);
    }

    public interface IProcessIdentityCard {
        void applied();
        void notApplied();
    }

    /**
     * Returns whatever handleLockedInvoice decides for the given ticket on this sales screen.
     */
    public static boolean validateTicket(pSales sales, sdTicket ticket) {
        return sales.handleLockedInvoice(ticket);
    }

    public static void Accion_FicheRepas(Context context) {
        // A last payment code of 0 means there is no previous receipt to use, so only a message is
        // shown.
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(), 0)) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        Accion_FicheRepas(context, cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
    }

    public static void Accion_PrintX(Context context, boolean isLocked, boolean fromRemote) {
        // The X report needs the UP_X_IN_SALES permission and an OK answer; any exception from
        // printing is discarded so the dialog callback never throws.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_X_IN_SALES)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.DESEA_IMPRIMIR_X_EMPLEADO_ONLY), context, new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object iData, pQuestion.DialogResult dr) {
                    if (dr == pQuestion.DialogResult.OK) {
                        try {
                            Accion_PrintXInternal(context, isLocked, fromRemote);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } else {
            pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Product entry held until it can be applied; a null quantity or price means none was given.
     */
    public static class PendingEntry {
        public String code;
        public Double quantity;
        public Double price;
        public cPersistProducts.cArticulo article;
        public String note;

        public PendingEntry() {

        }

        public PendingEntry(String code) {
            this.code = code;
            this.quantity = null;
            this.price = null;
        }

        public PendingEntry(String code, double quantity) {
            this.code = code;
            this.quantity = quantity;
            this.price = null;
        }

        public PendingEntry(String code, double quantity, Double price) {
            this.code = code;
            this.quantity = quantity;
            this.price = price;
        }

        public PendingEntry(String code, double quantity, Double price, cPersistProducts.cArticulo article, String note) {
            this.code = code;
            this.quantity = quantity;
            this.price = price;
            this.article = article;
            this.note = note;
        }
    }

    /**
     * Pager over the fixed pages array; its count always equals pages.length, which is 2.
     */
    public class SalesPagerAdapter extends PagerAdapter {
        public SalesPagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            // The page view must already exist in pages at this position; views are reused, not
            // created, and removed again in destroyItem.
            LinearLayout page = pages[position];
            ((ViewPager) view).addView(page, 0);
            return page;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((LinearLayout) object);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        /**
         * No pager state is saved, so page state is not restored after recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

    }
}
