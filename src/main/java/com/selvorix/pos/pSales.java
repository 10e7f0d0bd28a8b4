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
import android.graphics.Bitmap;
import com.selvorix.base.common.DateFormatter;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.viewlib.TemplateManager;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.components.sales.cAdditionalGroupsTableAdapter;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItem;
import com.selvorix.pos.themes.api.cInterface;
import android.graphics.drawable.Drawable;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.ITicketsPendingCallback;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.helpers.cSalesChangeReceiptName;
import com.selvorix.pos.commons.persistence.TicketTotals;
import java.util.Date;
import android.view.ViewGroup;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.pos.commons.persistence.cDibal;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.helpers.cSalesSecureExit;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.pos.assist.aOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.helpers.cProductInfo;
import com.selvorix.pos.helpers.cSalesAccountOperations;
import com.selvorix.cloud.commons.process.SendProformaToCloud;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.helpers.cSalesZoneSelector;
import android.os.Bundle;
import com.selvorix.base.common.DefaultExecutorSupplier;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCurrentTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;
import android.view.KeyEvent;
import com.selvorix.base.common.pPipes;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.pos.exporters.kds.v1.common.cKdsNextTurno;
import androidx.appcompat.app.AlertDialog;
import com.selvorix.pos.commons.persistence.TicketPending;
import android.content.res.Configuration;
import com.selvorix.base.common.pLogger;
import com.selvorix.pos.commons.persistence.TicketCashBoxUtils;
import com.selvorix.pos.commons.persistence.cPersistPrices;
import android.view.MotionEvent;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.components.cAdSales;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.fiscalization.Transmission;
import java.util.TimerTask;
import com.selvorix.pos.helpers.cEndSaleBox;
import androidx.constraintlayout.widget.ConstraintSet;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.helpers.cSalesFicheRepas;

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
    public cKeyboardSaleEcr ecrKeyboard;
    public dProductLine productLine;
    public String zone;
    public Integer ticketCode;
    public String station;
    public PendingEntry pendingEntry;
    public String currentZone;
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
                    invokeProcessIdentityCard(pSales.this, data, new IProcessIdentityCard() {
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
                    invokeProcessIdentityCard(pSales.this, data, new IProcessIdentityCard() {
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
                                            pSales.this.resetSale(true);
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
                                                startFastPayment(false);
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
                                            pSales.this.resetSale(true);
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
     * One permit guards payment, so a regular and a fast payment cannot start together; the pieces
     * named it paymentPermit, paymentLock and ticketSemaphore, which all stand for this one.
     */
    public final Semaphore paymentPermit = new Semaphore(1, true);
    public Semaphore paymentLock = paymentPermit;
    protected cFastPayment.FastCobroKindEnum mFastCobroKind = cFastPayment.FastCobroKindEnum.NotAnalyzed;
    public cExporterPaymentSkeleton paymentExporter = null;

    public cTicketView.iProductGenericAdded productAddedListener = new cTicketView.iProductGenericAdded() {
        @Override
        public void completed(boolean success, sdTicketLine line) {
            // A toast confirming the added line is shown only after a successful add when the
            // product line dialog exists and is not currently showing.
            if (success && productLineOf(pSales.this) != null && !productLine.IsShowing()) {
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
        public void finishUpdate(View view) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, so page state is not restored after recreation.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View view) {
        }

    }
    public static Integer counter = 0;
    public static final Object busyLock = new Object();
    public PendingProduct pendingProduct;
    public Boolean closeRequested;
    public Boolean paymentRequested;
    public boolean screenReady;
    public boolean screenLoaded;
    public boolean refreshPending;
    /**
     * Exposed through semaphoreOf, so ticket work can be serialised by whoever holds a reference.
     */
    public final Semaphore ticketSemaphore = paymentPermit;
    public fpAction.IActionListener actionBarListener;
    public CreatePopupViewListener createPopupViewListener;
    public String statusText;
    public fpAction.IActionListener menuActionListener;

    public interface TicketLoadedListener {
        void onTicketLoaded(sdTicket ticket);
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
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new XReportOnPrinterReadyListener(isActive, requested), context);
    }

    public static void invokeRefreshScreen(pSales sales) {
        sales.UpdateScreenOrientation();
    }

    public static void invokeResetScale(pSales sales) {
        sales.clearScale();
    }

    public static void invokeProcessCode(pSales sales, String code, ProcessCompletedListener listener) {
        sales.externalBarcodeRead(code);
        if (listener != null) listener.completed(sales.isBusy());
    }

    public static void invokeOpenSearchProducts(pSales sales) {
        fpAction action = new fpAction();
        action.setCode("SearchProducts");
        sales.doAction(action);
    }

    public static void invokeOpenSearchReceipts(pSales sales) {
        fpAction action = new fpAction();
        action.setCode("SearchReceipts");
        sales.doAction(action);
    }

    public static void invokeProcessPendingProduct(pSales sales) {
        sales.addScaleProductChecked(cMainObject.INSTANCE.getUSUARIO());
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
        sales.CerrarPantalla("C", false, null);
    }

    public static String getCurrentCode(pSales sales) {
        return sales.cashRegister;
    }

    public static void invokePrintTicket(pSales sales, sdTicket ticket) {
        sales.printTicketAfterStatusCheck(ticket);
    }

    public static Integer ticketCodeOf(pSales sales) {
        return sales.ticketCode;
    }

    public static void invokePrintProformaAndCharge(pSales sales, sdTicket ticket) {
        sales.printProformaAndCharge(ticket);
    }

    public static cSalesComponent getSalesComponent(pSales sales) {
        return sales.salesComponent;
    }

    public static void invokeChargeTicket(pSales sales, sdTicket ticket) {
        sales.startPayment();
    }

    public static cTicketView getTicketView(pSales sales) {
        return sales.ticketView;
    }

    public static void invokePrintLastTicket(pSales sales) {
        sales.reprintLastTicket();
    }

    public static boolean isPreCreated(pSales sales) {
        return sales.preCreated;
    }

    public static void invokeUpdateTotals(pSales sales) {
        sales.startQuickPayment();
    }

    public static dProductLine productLineOf(pSales sales) {
        return sales.productLine;
    }

    public static void invokeProcessIdentityCard(pSales sales, String cardNumber, IProcessIdentityCard card) {
        sales.processIdentityCardData(cardNumber, card);
    }

    private void printTicketAfterStatusCheck(sdTicket ticket) {
        fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), new FiscalizeOnPrinterReadyListener(this, ticket), context);
    }

    public static String stationOf(pSales sales) {
        return sales.station;
    }

    public static void invokeAddScaleProduct(pSales sales, cScaleVisor.ScaleVisorData data, ScaleLineListener listener) {
        sales.addLineFromScale(data, listener::onLineCreated);
    }

    /**
     * When proforma printing is disabled, the ticket is charged directly. When a printer is
     * configured, the proforma is printed, the flag is saved, every payment is marked "D" and the
     * ticket is charged. Without a printer, the whole ticket is saved with the proforma flag.
     * Charging then continues from ProformaSaveCompletedListener.
     */
    private void printProformaAndCharge(sdTicket ticket) {
        if (!fpConfigData.isProformaPrintEnabled()) {
            startPayment();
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
                                        Context context = pSales.getContext(pSales.this);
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
            startPayment();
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
        command.SetOncCommCompleted(new pSales$ProformaCompleted(this, ticket));
        command.execute(data);
    }

    public static String currentKeyOf(pSales sales) {
        return sales.currentKey;
    }

    public static void invokeSearchProduct(pSales sales, String text) {
        sales.insertProductByPlu(text);
    }

    public static sdTicket getCurrentTicket(pSales sales) {
        return sales.ticket;
    }

    public static void invokeAddProductByCode(pSales sales, String code) {
        sales.insertProductByPlu(code);
    }

    public static String zoneOf(pSales sales) {
        return sales.zone;
    }

    public static void handleScaleError(pSales sales, boolean error, boolean forceRequestFocus) {
        sales.setScaleError(error, forceRequestFocus);
    }

    public static Semaphore semaphoreOf(pSales sales) {
        return sales.ticketSemaphore;
    }

    public static void handleScaleWeight(pSales sales, double weight, double price, boolean stable) {
        sales.updateScaleVisor(weight, price, stable);
    }

    public static cKeyboardSaleLower getKeyboardLower(pSales sales) {
        return sales.lowerKeyboard;
    }

    public static void invokeSetStatusMessage(pSales sales, String text) {
        sales.setDisplayText(text);
    }

    public static cKeyboardSale getKeyboard(pSales sales) {
        return sales.keyboard;
    }

    public static void invokeAddProduct(pSales sales, String code, double quantity, Double price, cPersistProducts.cArticulo articulo, String extraData) {
        sales.setPendingProduct(code, quantity, price, articulo, extraData);
    }

    public static boolean isAutoCloseEnabled() {
        return autoCloseEnabled;
    }

    public static Context getContext(pSales sales) {
        return sales.context;
    }

    public static void invokeSetApplicationTitle(pSales sales, String title) {
        sales.SetTitle(title);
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
        sales.startFastPayment(autoCreateState);
    }

    public static Object lockObjectOf(pSales sales) {
        return sales.lockObject;
    }

    public static Object getBusyLock() {
        return busyLock;
    }

    public static cTicketView.iProductGenericAdded getProductAddedListener(pSales sales) {
        return sales.productAddedListener;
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
        return sales.ps;
    }

    public static cSearchReceipts searchReceiptsOf(pSales sales) {
        return sales.sr;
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
        sales.keyboard = keyboard;
    }

    public static void setInitialized(pSales sales, boolean value) {
        sales.screenLoaded = value;
    }

    public static void setScreenReady(pSales sales, boolean value) {
        sales.screenReady = value;
    }

    public static void setSearchProducts(pSales sales, cSearchProducts products) {
        sales.ps = products;
    }

    public static void setSearchReceipts(pSales sales, cSearchReceipts receipts) {
        sales.sr = receipts;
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
        SetTitle(R.string.tituloventa);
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
        sales.SetActionBar();
    }

    public static void doNothing() {}

    public static void invokeClearTicket(pSales sales) {
        sales.ticket = null;
        if (sales.ticketView != null) sales.ticketView.ShowEmptyTicket();
        if (sales.salesComponent != null) sales.salesComponent.setCurrentTicket(null);
    }

    public static boolean invokeCanExit(pSales sales, boolean force) {
        return sales.resetSale(force);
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
        sales.loginUser(text);
    }

    public static void ShowTicket(pSales sales, String cashRegisterCode) {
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
        sales.ShowActionsPopup();
    }

    public static void requireInstance(pSales sales) {
        sales.getClass();
    }

    public static boolean invokeIsLineEditable(pSales sales, sdTicketLine line) {
        return sales.isBusy();
    }
    public LinearLayout pagerContainer;
    public LinearLayout keyboardContainer;
    public Boolean salesFlag;
    public fpActionBar salesActionBar;

    // Builds the sales screen; returns false when the layout does not fit the screen resolution.
    private boolean setupSalesScreen() {
        // Two layouts: on 8-inch-plus screens the products and ticket panels sit side by side, on
        // smaller screens the ticket and products share a two-page ViewPager with a circle
        // indicator.
        if (!pBasics.IsFullSize()) {
            createContent(com.selvorix.pos.R.layout.fpos_sale_simple, com.selvorix.pos.R.string.tituloventa);
        } else {
            createContent(com.selvorix.pos.R.layout.fpos_sale, com.selvorix.pos.R.string.tituloventa);
        }
        rootLayout = (ConstraintLayout) findViewById(com.selvorix.pos.R.id.mainlayout);
        if (pBasics.isLandscapeCashRegister()) {
            createActionPanel(rootLayout);
        }
        MountCabecera(context, null);
        if (pBasics.isPlus8Inch()) {
            boolean smallKeys = pBasics.isEquals(fpConfigData.getConfig("CAJA", "KEYBOARDKEYSIZE"), "S");
            // The large layout needs both the products and ticket containers; when either is
            // missing from the inflated layout the screen cannot be built, so the user is told the
            // resolution is wrong and setup returns false.
            if (findViewById(com.selvorix.pos.R.id.saleslayout_products) == null
                    || findViewById(com.selvorix.pos.R.id.saleslayout_ticket) == null) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(com.selvorix.pos.R.string.incorrectresolution),
                        pEnum.MessageKind.Error);
                return false;
            }
            // With small keys ("S") the products and actions columns take 60% of the width each;
            // the casts throw when these views are not LinearLayouts inside a ConstraintLayout,
            // which is reported as a resolution error too.
            if (smallKeys) {
                try {
                    ((ConstraintLayout.LayoutParams) ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_products))
                            .getLayoutParams()).matchConstraintPercentWidth = 0.6F;
                    ((ConstraintLayout.LayoutParams) ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_actions))
                            .getLayoutParams()).matchConstraintPercentWidth = 0.6F;
                } catch (Exception e) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(com.selvorix.pos.R.string.incorrectresolution),
                            pEnum.MessageKind.Error);
                    return false;
                }
            }
            ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket)).setClipToPadding(false);
            scaleVisor = computeScaleVisor((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_scalevisor),
                    cScaleVisor.ScaleVisorLocation.SalesScreen, customerDisplay, new cGenericActivity.IScaleVisorActions() {
                @Override
                public void clearScaleProduct() {
                    pSales.this.clearScale();
                }

                @Override
                public void weightChanged() {
                    pSales.ignoreEvent();
                }
            });
            (salesComponent = new cSalesComponent(context)).setKitchenOrdersCallback(new cSalesComponent.IKitchenOrdersCallback() {
                @Override
                public void onSelect(String order) {
                    if (pSales.getTicketView(pSales.this) != null) {
                        pSales.this.ticketView.setCurrentOrdenCocina(order);
                    }
                }

                @Override
                public void onSendToProduction(String order) {
                    pSales.this.askSendOrderToKitchen(order);
                }
            });
            salesComponent.setScaleUsersCallback(new cSalesComponent.IScaleUsersCallback() {
                @Override
                public void onScaleUserLongSelected(String user) {
                    pSales.this.resumeTicket(user);
                }

                @Override
                public void onScaleUserSelected(String user) {
                    pSales.this.addScaleProductChecked(user);
                }
            });
            salesComponent.createVisualComponent((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_products));
            salesComponent.setSalesComponentCallback(new cSalesComponent.ISalesComponentCallback() {
                @Override
                public void onCreateProduct(String code) {
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales.this.launchArticleCreation(code);
                }

                @Override
                public void onFamilySelect(String family) {
                    cCommon.ClearFPOSTOAST();
                    pSales.this.resetAutoCloseVentaTimer();
                }

                @Override
                public void onProductLongSelect(cSalesProductsAdapterItem item, cPersistProducts.cArticulo articulo) {
                    cCommon.ClearFPOSTOAST();
                    pSales.this.resetAutoCloseVentaTimer();
                    // The long-press popup is shown only once a ticket has been read and never in
                    // kiosk mode.
                    if (pSales.this.preCreated && !cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
                        pSales.this.ShowLongClickPopup(item, articulo);
                    }
                }

                @Override
                public void onProductSelect(String code, cPersistProducts.cArticulo articulo, String codeBarras) {
                    cCommon.ClearFPOSTOAST();
                    pSales.this.resetAutoCloseVentaTimer();
                    // A ticket that cannot be modified rejects new products with an alert; when it
                    // can, the product is still added only after the ticket has been read.
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales sales = pSales.this;
                    if (sales.preCreated) {
                        sales.AddProducto(code, articulo, codeBarras);
                    }
                }
            });
            // The initial family selection is deferred 300 ms to the main looper, after the
            // products component has been laid out; the null check covers the component having
            // gone away in the meantime, and any exception is swallowed so a failure here does not
            // stop the screen.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        try {
                            // "*****" is passed as the family code as it stands in both layouts.
                            pSales.this.salesComponent.executeFamiliaSeleccion("*****");
                            pLoggerConsole.d("TESTSALES", "Started ShowVenta()");
                        } catch (Exception e) {}
                    }
                }
            }, 300L);
            cTicketView view = new cTicketView(context, true);
            ticketView = view;
            view.PARENTACTIVITY = this;
            view.ReadOnly = Boolean.FALSE;
            view.setOnActionsListener(actionsListener);
            ticketView.setCanEditTicket(new cTicketView.ICanEditTicket() {
                @Override
                public boolean getCanEditTicket() {
                    return pSales.canEditTicket(pSales.this);
                }
            });
            ticketView.CreateVisualComponent((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket));
            ticketView.setShowSupplementsModifiersCallback(new cTicketView.IShowSupplementsModifiersCallback() {
                @Override
                public void showModifiers(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    // Modifier editing starts only when the product actually has modifiers;
                    // otherwise the call silently does nothing.
                    if (cTicket.getzTicket().productHasModifiers(productCode)) {
                        pSales sales = pSales.this;
                        // inAdditional is set before activating the additional panel and cleared
                        // by setAdditionalActive in onCompleted.
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Modifiers,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                // With the scale model enabled and no auto-close value, finishing
                                // the additional panel closes the sale screen with "C", but not
                                // while a pack is still being edited.
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void showPacks(cTicketView packView, sdTicket packTicket, sdTicketLine line, String productCode, int position, boolean editing,
                        cTicketView.OnShowPackListener packListener) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales sales = pSales.this;
                    // inPack and the view's IsPack flag are raised for the whole pack session and
                    // both are dropped in onCompleted before the caller's listener is notified.
                    sales.inPack = true;
                    packView.IsPack = Boolean.TRUE;
                    cSalesComponent component = sales.salesComponent;
                    sdTicket currentTicket = sales.ticket;
                    component.activatePackSales(packView, currentTicket, currentTicket.GetCabecera(), line, productCode, editing,
                            new cSalesComponent.IPacksCallback() {
                        @Override
                        public void onCompleted(boolean completed) {
                            packView.IsPack = Boolean.FALSE;
                            pSales.setPackActive(pSales.this, false);
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Completed(completed);
                            }
                            // Unlike the additional panels, a finished pack closes the screen
                            // under the scale model without checking inPack, because the pack flag
                            // was just cleared.
                            if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                pSales.this.CerrarPantalla("C", false, null);
                            }
                        }

                        @Override
                        public void onReady(sdTicket readyTicket) {
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Ready(readyTicket);
                            }
                        }
                    });
                }

                @Override
                public void showSupplements(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    if (cTicket.getzTicket().productHasSupplements(productCode)) {
                        pSales sales = pSales.this;
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                    }
                }
            });
            ticketView.setOnRefreshCallback(new cTicketView.iRefreshCallback() {
                @Override
                public void onForceFamiliasProducts() {
                    pSales.this.resetAutoCloseVentaTimer();
                }
            });
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public boolean onCabeceraClicked(boolean isHeader) {
                    pSales.this.resetAutoCloseVentaTimer();
                    fpKeyboardPanel panel = pSales.this.keyboard;
                    if (panel != null) {
                        if (isHeader) {
                            panel.setPage("header");
                        } else {
                            panel.setPage("default");
                        }
                    }
                    return true;
                }

                @Override
                public void onJornadaClosed() {
                    pSales.this.ForceCerrarPantalla();
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    return pSales.this.applyKeyboardToLine(line);
                }

                @Override
                public void onMaximumReceiptsExceeded() {
                    pSales.this.ForceCerrarPantalla();
                }

                // While a ticket is loaded the component follows the ticket's own tariff and
                // ignores the level passed in; the passed level is applied only when no ticket is
                // loaded.
                @Override
                public void onPriceLevelChanged(String priceLevel) {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        pSales sales = pSales.this;
                        sdTicket currentTicket = sales.ticket;
                        if (currentTicket != null) {
                            sales.salesComponent.setCurrentPriceLevel(currentTicket.GetCabecera().getTarifa());
                            return;
                        }
                    }
                    pSales sales = pSales.this;
                    cSalesComponent component = sales.salesComponent;
                    if (component != null && sales.ticket == null) {
                        component.setCurrentPriceLevel(priceLevel);
                    }
                }

                @Override
                public void onTicketChanged(sdTicket changedTicket) {
                    pSales.this.resetAutoCloseVentaTimer();
                }

                @Override
                public void onTicketReaded(sdTicket readTicket) {
                    // When the shared handler reports the ticket as handled, none of the refresh,
                    // busy-dialog or state updates below run.
                    if (pSales.this.handleLockedInvoice(readTicket)) {
                        return;
                    }
                    cSalesComponent component = pSales.this.salesComponent;
                    if (component != null) {
                        component.refreshCurrentProductPage();
                    }
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales sales;
                    // The busy dialog is destroyed and cleared under the shared lock so another
                    // thread holding the same lock cannot see or destroy a half-released dialog.
                    synchronized (pSales.lockObject) {
                        inoutBusy.destroy(pSales.this.busyDialog);
                        sales = pSales.this;
                        sales.busyDialog = null;
                    }
                    // A null ticket closes the screen, except under the scale model where the
                    // screen stays open with no current ticket in the products component.
                    if (readTicket == null) {
                        if (!fpConfigData.isScaleModelEnabled()) {
                            pSales.this.ForceCerrarPantalla();
                            return;
                        }
                        pSales.this.salesComponent.setCurrentTicket(null);
                        return;
                    }
                    // The ticket is stored and marked ready before the core's price level, till
                    // and number are updated, since those read from this.ticket.
                    sales.ticket = readTicket;
                    sales.preCreated = true;
                    // Stocks are recalculated on each ticket read only when the CLNT/STOCKENVENTA
                    // setting is "S".
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
                        cPersistDepartments.recalculateStocks();
                    }
                    cCore core = cCore.INSTANCE;
                    core.setCurrentPriceLevel(pSales.this.ticket.GetCabecera().getTarifa());
                    core.setCurrentTicketCaja(pSales.this.ticket.GetCabecera().getCaja());
                    core.setCurrentTicketNumero(pSales.this.ticket.GetCabecera().getNumticket());
                    cSalesComponent component1 = pSales.this.salesComponent;
                    if (component1 != null) {
                        component1.setCurrentTicket(pSales.this.ticket);
                        pSales.this.salesComponent.setCurrentPriceLevel(pSales.this.ticket.GetCabecera().getTarifa());
                    }
                }

                @Override
                public void onTicketSaved() {}
            });
        } else {
            (pageIndicator = new CirclePageIndicator(context)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            pageIndicator.setPadding(0, 0, 0, 8);
            pageIndicator.setBackgroundColor(Color.TRANSPARENT);
            pageIndicator.setFillColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
                    "indicatorfillcolor", ""));
            pagerAdapter = new SalesPagerAdapter();
            viewPager = new cCustomViewPager(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            viewPager.setLayoutParams(params);
            viewPager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(viewPager);
            pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {}

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                @Override
                public void onPageSelected(int position) {}
            });
            ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket)).addView(pageIndicator);
            (pagerContainer = new LinearLayout(context)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pagerContainer.setOrientation(LinearLayout.VERTICAL);
            ((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket)).addView(pagerContainer);
            pagerContainer.addView(viewPager);
            keyboardContainer = (LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_keyboard);
            // Assumes pages already holds at least two slots; this branch writes index 0 and index
            // 1 and never allocates the array, so a null or one-slot array throws here.
            pages[0] = new LinearLayout(context);
            pages[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            if (pBasics.isLandscapeCashRegister()) {
                pages[0].setOrientation(LinearLayout.HORIZONTAL);
            } else {
                pages[0].setOrientation(LinearLayout.VERTICAL);
            }
            pages[0].setPadding(10, 0, 10, 0);
            LinearLayout numericLayout;
            LinearLayout ticketLayout;
            if (pBasics.isLandscapeCashRegister()) {
                // In landscape, page 0 splits 9:1 between the ticket and a narrow numeric keypad
                // column; in portrait the whole page is the ticket.
                pages[0].setWeightSum(10.0F);
                numericLayout = new LinearLayout(context);
                numericLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                numericLayout.setPadding(pBasics.DPtoPixels(10), 0, 0, pBasics.DPtoPixels(4));
                // The keypad sits at the foot of its column.
                numericLayout.setGravity(Gravity.BOTTOM);
                ticketLayout = new LinearLayout(context);
                ticketLayout.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 9.0F));
                pages[0].addView(ticketLayout);
                pages[0].addView(numericLayout);
            } else {
                ticketLayout = pages[0];
                numericLayout = null;
            }
            cTicketView view = new cTicketView(context, true);
            ticketView = view;
            view.PARENTACTIVITY = this;
            view.ReadOnly = Boolean.FALSE;
            view.setOnActionsListener(actionsListener);
            ticketView.CreateVisualComponent(ticketLayout);
            ticketView.setCanEditTicket(new cTicketView.ICanEditTicket() {
                @Override
                public boolean getCanEditTicket() {
                    return pSales.canEditTicket(pSales.this);
                }
            });
            ticketView.setShowSupplementsModifiersCallback(new cTicketView.IShowSupplementsModifiersCallback() {
                @Override
                public void showModifiers(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    if (cTicket.getzTicket().productHasModifiers(productCode)) {
                        // Page 1 holds the products; when the user is not already there, the
                        // keyboard is switched to the compact page and the product line is pointed
                        // at the chosen line before the pager moves to page 1.
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            if (pSales.this.keyboard != null) {
                                if (pBasics.isLandscapeCashRegister()) {
                                    pSales.this.keyboard.setPage("default");
                                } else {
                                    pSales.this.keyboard.setPage("mini");
                                }
                            }
                            dProductLine currentLine = pSales.this.productLine;
                            if (currentLine != null) {
                                currentLine.setLinea(line);
                            }
                        }
                        pSales sales = pSales.this;
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Modifiers,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                        // The pager moves to the products page after the additional panel is
                        // activated, so the panel is already filled when it scrolls into view.
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            pSales.this.viewPager.setCurrentItem(1, true);
                        }
                    }
                }

                @Override
                public void showPacks(cTicketView packView, sdTicket packTicket, sdTicketLine line, String productCode, int position, boolean editing,
                        cTicketView.OnShowPackListener packListener) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    // Packs switch the keyboard page like modifiers do but do not set the product
                    // line, since a pack works on its own ticket view.
                    if (pSales.this.viewPager.getCurrentItem() != 1 && pSales.this.keyboard != null) {
                        if (pBasics.isLandscapeCashRegister()) {
                            pSales.this.keyboard.setPage("default");
                        } else {
                            pSales.this.keyboard.setPage("mini");
                        }
                    }
                    pSales sales = pSales.this;
                    sales.inPack = true;
                    packView.IsPack = Boolean.TRUE;
                    cSalesComponent component = sales.salesComponent;
                    sdTicket currentTicket = sales.ticket;
                    component.activatePackSales(packView, currentTicket, currentTicket.GetCabecera(), line, productCode, editing,
                            new cSalesComponent.IPacksCallback() {
                        @Override
                        public void onCompleted(boolean completed) {
                            // Here the pack flag is cleared before IsPack, the reverse of the
                            // large layout; both are cleared before the listener runs.
                            pSales.setPackActive(pSales.this, false);
                            packView.IsPack = Boolean.FALSE;
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Completed(completed);
                            }
                            if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                pSales.this.CerrarPantalla("C", false, null);
                            }
                        }

                        @Override
                        public void onReady(sdTicket readyTicket) {
                            cTicketView.OnShowPackListener listener = packListener;
                            if (listener != null) {
                                listener.Ready(readyTicket);
                            }
                        }
                    });
                    if (pSales.this.viewPager.getCurrentItem() != 1) {
                        pSales.this.viewPager.setCurrentItem(1, true);
                    }
                }

                @Override
                public void showSupplements(sdTicketLine line, String productCode, int position) {
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    if (cTicket.getzTicket().productHasSupplements(productCode)) {
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            if (pSales.this.keyboard != null) {
                                if (pBasics.isLandscapeCashRegister()) {
                                    pSales.this.keyboard.setPage("default");
                                } else {
                                    pSales.this.keyboard.setPage("mini");
                                }
                            }
                            dProductLine currentLine = pSales.this.productLine;
                            if (currentLine != null) {
                                currentLine.setLinea(line);
                            }
                        }
                        pSales sales = pSales.this;
                        sales.inAdditional = true;
                        sales.salesComponent.activateAdditionalSales(sales.ticket.GetCabecera(), line, productCode,
                                cAdditionalGroupsTableAdapter.AdditionalGroupSalesSection.Supplements,
                                new cSalesComponent.IAdditionalCallback() {
                            @Override
                            public void onCompleted() {
                                pSales.setAdditionalActive(pSales.this, false);
                                if (fpConfigData.isScaleModelEnabled() && !pSales.this.hasAutoCloseValue()) {
                                    pSales sales = pSales.this;
                                    if (!sales.inPack) {
                                        sales.CerrarPantalla("C", false, null);
                                    }
                                }
                            }
                        });
                        if (pSales.this.viewPager.getCurrentItem() != 1) {
                            pSales.this.viewPager.setCurrentItem(1, true);
                        }
                    }
                }
            });
            ticketView.setOnRefreshCallback(new cTicketView.iRefreshCallback() {
                @Override
                public void onForceFamiliasProducts() {
                    pSales.this.resetAutoCloseVentaTimer();
                }
            });
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public boolean onCabeceraClicked(boolean isHeader) {
                    // In the pager layout a non-header click selects "default" in landscape and
                    // "mini" in portrait, matching the keyboard pages used when opening
                    // additionals.
                    if (pSales.getKeyboard(pSales.this) != null) {
                        if (isHeader) {
                            pSales.this.keyboard.setPage("header");
                        } else if (pBasics.isLandscapeCashRegister()) {
                            pSales.this.keyboard.setPage("default");
                        } else {
                            pSales.this.keyboard.setPage("mini");
                        }
                    }
                    return true;
                }

                @Override
                public void onJornadaClosed() {
                    pSales.this.ForceCerrarPantalla();
                }

                @Override
                public boolean onLineClicked(sdTicketLine line) {
                    return pSales.this.applyKeyboardToLine(line);
                }

                @Override
                public void onMaximumReceiptsExceeded() {
                    pSales.this.ForceCerrarPantalla();
                }

                @Override
                public void onPriceLevelChanged(String priceLevel) {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        pSales sales = pSales.this;
                        sdTicket currentTicket = sales.ticket;
                        if (currentTicket != null) {
                            sales.salesComponent.setCurrentPriceLevel(currentTicket.GetCabecera().getTarifa());
                            return;
                        }
                    }
                    pSales sales = pSales.this;
                    cSalesComponent component = sales.salesComponent;
                    if (component != null && sales.ticket == null) {
                        component.setCurrentPriceLevel(priceLevel);
                    }
                }

                @Override
                public void onTicketChanged(sdTicket changedTicket) {
                    pSales.this.resetAutoCloseVentaTimer();
                }

                @Override
                public void onTicketReaded(sdTicket readTicket) {
                    if (pSales.this.handleLockedInvoice(readTicket)) {
                        return;
                    }
                    cSalesComponent component = pSales.this.salesComponent;
                    if (component != null) {
                        component.refreshCurrentProductPage();
                    }
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales sales;
                    synchronized (pSales.lockObject) {
                        inoutBusy.destroy(pSales.this.busyDialog);
                        sales = pSales.this;
                        sales.busyDialog = null;
                    }
                    // In the pager layout a null ticket always closes the screen, regardless of
                    // the scale model setting.
                    if (readTicket == null) {
                        sales.ForceCerrarPantalla();
                        return;
                    }
                    sales.ticket = readTicket;
                    sales.preCreated = true;
                    // The product line must see the new ticket so its plus, minus and void buttons
                    // act on the current receipt.
                    dProductLine currentLine = sales.productLine;
                    if (currentLine != null) {
                        currentLine.setTicket(readTicket);
                    }
                    if ("S".equals(fpConfigData.getConfig("CLNT", "STOCKENVENTA"))) {
                        cPersistDepartments.recalculateStocks();
                    }
                    cCore core = cCore.INSTANCE;
                    core.setCurrentPriceLevel(pSales.this.ticket.GetCabecera().getTarifa());
                    core.setCurrentTicketCaja(pSales.this.ticket.GetCabecera().getCaja());
                    core.setCurrentTicketNumero(pSales.this.ticket.GetCabecera().getNumticket());
                    cSalesComponent component1 = pSales.this.salesComponent;
                    if (component1 != null) {
                        component1.setCurrentTicket(pSales.this.ticket);
                        pSales.this.salesComponent.setCurrentPriceLevel(pSales.this.ticket.GetCabecera().getTarifa());
                    }
                }

                @Override
                public void onTicketSaved() {}
            });
            pages[1] = new LinearLayout(context);
            pages[1].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            pages[1].setOrientation(LinearLayout.VERTICAL);
            pages[1].setPadding(10, 0, 10, 0);
            // Inflated with attachToRoot false and added by hand, so the layout params of the
            // RelativeLayout root are kept while it becomes the single child of page 1.
            View productsView = (RelativeLayout) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(com.selvorix.pos.R.layout.productos, pages[1], false);
            pages[1].addView(productsView);
            (productLine = new dProductLine(context, (RelativeLayout) productsView.findViewById(com.selvorix.pos.R.id.productos_linea)))
                    .setLineOptions(new dProductLine.iLineOptions() {
                @Override
                public void onLineMinus(sdTicketLine line) {
                    pSales.this.resetAutoCloseVentaTimer();
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    // Minus and plus change the quantity of the line by one unit in either
                    // direction; every line action first resets the auto-close timer, even when
                    // the edit is refused.
                    pSales.this.ticketView.IncProducto(line, -1.0);
                }

                @Override
                public void onLinePlus(sdTicketLine line) {
                    pSales.this.resetAutoCloseVentaTimer();
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales.this.ticketView.IncProducto(line, 1.0);
                }

                @Override
                public void onLineVoid(sdTicketLine line) {
                    pSales.this.resetAutoCloseVentaTimer();
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales.this.ticketView.DeleteLinea(line);
                }
            });
            productLine.Initialize();
            (salesComponent = new cSalesComponent(context)).setKitchenOrdersCallback(new cSalesComponent.IKitchenOrdersCallback() {
                @Override
                public void onSelect(String order) {
                    if (pSales.getTicketView(pSales.this) != null) {
                        pSales.this.ticketView.setCurrentOrdenCocina(order);
                    }
                }

                @Override
                public void onSendToProduction(String order) {
                    pSales.this.askSendOrderToKitchen(order);
                }
            });
            salesComponent.setScaleUsersCallback(new cSalesComponent.IScaleUsersCallback() {
                @Override
                public void onScaleUserLongSelected(String user) {
                    pSales.this.resumeTicket(user);
                }

                @Override
                public void onScaleUserSelected(String user) {
                    pSales.this.addScaleProductChecked(user);
                }
            });
            // A products grid that cannot be created at this size aborts setup with the resolution
            // error, leaving the product line and ticket view already built.
            try {
                salesComponent.createVisualComponent((LinearLayout) productsView.findViewById(com.selvorix.pos.R.id.productos_grid));
            } catch (Exception e) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(com.selvorix.pos.R.string.incorrectresolution),
                        pEnum.MessageKind.Error);
                return false;
            }
            salesComponent.setSalesComponentCallback(new cSalesComponent.ISalesComponentCallback() {
                @Override
                public void onCreateProduct(String code) {
                    pSales.this.resetAutoCloseVentaTimer();
                    pSales.this.launchArticleCreation(code);
                }

                @Override
                public void onFamilySelect(String family) {
                    pSales.this.resetAutoCloseVentaTimer();
                    cCommon.ClearFPOSTOAST();
                }

                @Override
                public void onProductLongSelect(cSalesProductsAdapterItem item, cPersistProducts.cArticulo articulo) {
                    pSales.this.resetAutoCloseVentaTimer();
                    cCommon.ClearFPOSTOAST();
                    if (pSales.this.preCreated && !cMainObject.INSTANCE.getCurrentPragma().isKiosk) {
                        pSales.this.ShowLongClickPopup(item, articulo);
                    }
                }

                @Override
                public void onProductSelect(String code, cPersistProducts.cArticulo articulo, String codeBarras) {
                    pSales.this.resetAutoCloseVentaTimer();
                    cCommon.ClearFPOSTOAST();
                    if (!pSales.canEditTicket(pSales.this)) {
                        pMessage.ShowMessage(pSales.this.context,
                                cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(com.selvorix.pos.R.string.cant_edit_paid_receipt),
                                pEnum.MessageKind.Alert);
                        return;
                    }
                    pSales sales = pSales.this;
                    if (sales.preCreated) {
                        sales.AddProducto(code, articulo, codeBarras);
                    }
                }
            });
            // The ticket view gets the product line so that line selection in the ticket is shown
            // in the products page.
            ticketView.PRODUCTOLINEA = productLine;
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pSales.getSalesComponent(pSales.this) != null) {
                        try {
                            pSales.this.salesComponent.executeFamiliaSeleccion("*****");
                            pLoggerConsole.d("TESTSALES", "Started ShowVenta()");
                        } catch (Exception e) {}
                    }
                }
            }, 300L);
            // Landscape cash registers get the numeric keypad inside page 0 and the ECR toolbar
            // made visible on the products page.
            if (pBasics.isLandscapeCashRegister()) {
                if (numericLayout != null) {
                    CreateNumericKeyboard(numericLayout,
                            (LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket));
                }
                ((LinearLayout) productsView.findViewById(com.selvorix.pos.R.id.ecr_toolbar)).setVisibility(View.VISIBLE);
                CreateEcrKeyboard((LinearLayout) productsView.findViewById(com.selvorix.pos.R.id.ecr_toolbar), null);
            }
        }
        // Registered after either layout is built, since ticketView exists in both branches by
        // this point.
        ticketView.setOnLineaDescartadaListener(new cTicketView.OnLineaDescartadaListener() {
            @Override
            public void LineaDescartada(sdTicketLine line) {
                pSales.this.resetAutoCloseVentaTimer();
            }
        });
        // Portrait layouts place the numeric keyboard here: beside the ticket on large screens,
        // under the pager on small ones; landscape already created it within the pages.
        if (!pBasics.isLandscapeCashRegister()) {
            if (pBasics.isPlus8Inch()) {
                CreateNumericKeyboard((LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_keyboard),
                        (LinearLayout) findViewById(com.selvorix.pos.R.id.saleslayout_ticket));
            } else {
                CreateNumericKeyboard(keyboardContainer, viewPager);
            }
        }
        // Runs only after every component above exists; any early return false skips these final
        // steps.
        CreateVisualComponents();
        SetSalesActions();
        return true;
    }
	public LinearLayout actionPanel;
	public Boolean busy = false;

	public interface ActionCallback{
		void onClosed();
	}

	public interface ActionExecuteCallback { void execute(); }

	/**
	 * Registers the pending-tickets callback before the partial sync, so the sync result reaches
	 * the callback. A server failure clears the family adapter, closes the ticket view and
	 * finishes the screen.
	 */
	public final void initTicketsPending() {
		cCommon.initializeServerSocketsCallback();
		cTicketsPending.INSTANCE.setCallback(new ITicketsPendingCallback() {
			@Override
			public void onTicketsPendingUpdated() {
				inoutBusy.destroy(busyDialog);
				if (salesComponent != null)
					salesComponent.updateScaleUsers();
			}

			@Override
			public void onServerFailure() {
				inoutBusy.destroy(busyDialog);
				cMainObject mainObject = cMainObject.INSTANCE;
				if (mainObject.getVentaFamiliasAdapter() != null) {
					mainObject.getVentaFamiliasAdapter().notifyDataSetInvalidated();
					mainObject.setVentaFamiliasAdapter(null);
				}
				if (ticketView != null)
					ticketView.CloseView();
				pSales.this.finish();
			}

			@Override
			public void onTicketsPendingFullUpdated() {
				inoutBusy.destroy(busyDialog);
				if (salesComponent != null)
					salesComponent.updateScaleUsers();
			}
		});

		doInstantPartialSync();

		if (salesComponent != null)
			salesComponent.updateScaleUsers();
	}

	/**
	 * Saves and unlocks the ticket, then either clears it and stays on screen (reason "C") or
	 * returns the cash register, ticket number and reason to the caller and finishes. With no
	 * ticket object but ticketCode above -1, only the server-side lock is released.
	 */
	private void unlockTicket(String reason, ActionCallback closeCallback) {
		if (ticket != null) {
			ticketView.SaveTicketAndUnLock(new cTicketView.ISaveTicketListener() {
				@Override
				public void OnComplete() {
					if (pBasics.isEquals(reason, "C")) {
						getTicketView(pSales.this).ShowTicket(null);
						ticketView.ShowEmptyTicket();
						salesComponent.setCurrentTicket(null);
						ticket = null;
						isClosing = false;
						if(closeCallback != null)
							closeCallback.onClosed();
					} else {
						if (getCurrentTicket(pSales.this) != null) {
							try {
								// Failures while reading the header are ignored so the result is
								// still returned with LASTACTION set.
								callingIntent.putExtra("CAJA", ticket.GetCabecera().getCaja());
								callingIntent.putExtra("CODIGO", ticket.GetCabecera().getNumticket());
							} catch (Exception ignored) { }
						}
						callingIntent.putExtra("LASTACTION", reason);
						ticket = null;
						if (ticketView != null) {
							ticketView.CloseView();
							ticketView.Destroy();
						}
						ticketView = null;
						if (salesComponent != null) {
							salesComponent.closeView();
							salesComponent.destroy();
						}
						salesComponent = null;
						keyboard = null;
						// Views and components are closed and nulled before finish so nothing uses
						// them after the activity ends.
						setResult(DEFAULT_RESULT_CODE, callingIntent);
						pSales.this.finish();
						isClosing = false;
					}
				}
			});

		} else {
			if (ticketCode > -1) {
				ticketView.UnlockTicket(cMainObject.INSTANCE.getTRAINING(), cashRegister, ticketCode, new SalesSaveTicketCompleteListener(pSales.this, reason, closeCallback));
			} else {
				if (pBasics.isEquals(reason, "C")) {
					ticketView.ShowTicket(null);
					ticketView.ShowEmptyTicket();
					salesComponent.setCurrentTicket(null);
					ticket = null;
					isClosing = false;
					if(closeCallback != null)
						closeCallback.onClosed();
				} else {
					callingIntent.putExtra("CAJA", "");
					callingIntent.putExtra("CODIGO", 0);
					callingIntent.putExtra("LASTACTION", reason);
					ticket = null;
					if (ticketView != null) {
						ticketView.CloseView();
						ticketView.Destroy();
					}
					ticketView = null;
					if (salesComponent != null) {
						salesComponent.closeView();
						salesComponent.destroy();
					}
					salesComponent = null;
					keyboard = null;
					setResult(DEFAULT_RESULT_CODE, callingIntent);
					pSales.this.finish();
					isClosing = false;
				}
			}
		}
	}

	/**
	 * Works out quantity and price for a product and either parks it as pending (scale model) or
	 * adds it to the ticket view; every early return clears the busy dialog and, where the ticket
	 * is null, sets preCreated back to true.
	 */
	public void AddProducto(String codigo, cPersistProducts.cArticulo article, String tariffCode) {
		if (!isBusy())
			return;

		cCommon.ClearFPOSTOAST();
		boolean getData = false;

		if (ticket == null)
			preCreated = false;

		double cantidad = 0.0;
		Double precio = null;

		// Weighed articles start at quantity 0 with getData set, so the zero-quantity guard below
		// lets them through for the weight to be asked later.
		if (article != null) {
			if (article.haspeso) {
				cantidad = 0;
				getData = true;
			} else {
				cantidad = article.unidaddefecto;
			}
		} else {
			// Without an article object the default unit comes from the product code lookup.
			cantidad = cTicket.GetArticuloUnidadDefectoByCodigo(codigo);
		}

		// Keyboard input overrides the default: typed units replace the quantity, a typed price is
		// used only if the ticket view allows a price change for this product.
		if (!KB_IsEmpty()) {
			if (KB_IsUnits())
				cantidad = KB_GetUnits();
			if (KB_IsPrice()) {
				if (!ticketView.CanChangePrice(codigo, true, article)) {
					KB_Clear();
					if (ticket == null)
						preCreated = true;
					synchronized (lockObject) {
						inoutBusy.destroy(busyDialog);
						busyDialog = null;
					}
					return;
				} else {
					precio = KB_GetPrice();
				}
			}
		}

		// The keyboard is cleared on every path that gets this far, so typed values never carry
		// over to the next product.
		KB_Clear();

		// A zero quantity on a non-weighed product adds nothing; the busy dialog is released so
		// the screen is not left blocked.
		if (cantidad == 0 && !getData) {
			synchronized (lockObject) {
				inoutBusy.destroy(busyDialog);
				busyDialog = null;
			}
			preCreated = true;
			return;
		}

		// With the scale model the product is only stored as pending, not added to the ticket view
		// here.
		if (fpConfigData.isScaleModelEnabled()) {
			synchronized (lockObject) {
				inoutBusy.destroy(busyDialog);
				busyDialog = null;
			}
			preCreated = true;
			setPendingProduct(codigo, cantidad, precio, article, tariffCode);
		} else {
			if (ticketView != null) {
				ticketView.AddProductoGeneric(codigo, cantidad, null, null, precio, article, tariffCode, productAddedListener);
			}
			preCreated = true;
		}
	}


	public boolean AreLinesEntered(sdTicket ticket) {
		return ticket != null && ticket.GetLineasTicket() != null && ticket.GetLineasTicket().size() > 0;
	}


	public final void showFastPaymentLayout() {
		if (actionPanel != null) {
			actionPanel.setVisibility(View.VISIBLE);
		}
	}


	public static boolean canEditTicket(pSales instance) {
		return instance.isBusy();
	}

	public static boolean isInPack(pSales instance) {
		return instance.inPack;
	}

	public static void setPackActive(pSales instance, boolean active) {
		instance.inPack = active;
	}

	public static void setAdditionalActive(pSales instance, boolean active) {
		instance.inAdditional = active;
	}

	public static void markReady() {
		autoCloseEnabled = true;
	}

	public static void syncTickets(pSales instance) {
		instance.launchPayment();
	}

	/**
	 * Returns true when busy is false, so the name reads the opposite of the flag; callers such as
	 * AddProducto go on only while this is true.
	 */
	public final boolean isBusy() {
		return !busy;
	}

	// Checks the battery first, then goes on with the fast payment
	public final void startFastPayment(Boolean fastPayment) {
		IS_FASTCOBRANDO_NOW = true;
		cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
			@Override
			public void finished() {
				pSales.invokeCheckFastPayment(pSales.this, fastPayment);
			}
		});
	}

	/**
	 * Runs the checks that must all pass before a fast payment: the ticket has at least one line
	 * whose state is not "D", the total is not negative or zero unless the region allows it, and
	 * under the Belgium engine the user has an 11-character SSOC. Each failure clears
	 * IS_FASTCOBRANDO_NOW so another payment can start.
	 */
	public final void checkFastPayment(Boolean fastPayment) {

		if (ticket != null) {
			boolean realLines = false;

			if (ticket.GetLineasTicket() != null) {
				// lock ticket.lineasLockObject
				synchronized (ticket.lineasLockObject) {
					for (sdTicketLine l : ticket.GetLineasTicket())
						if (!pBasics.isEquals("D", l.getEstado()))
							realLines = true;
				} // release lock
			} else {
				realLines = false;
			}
			if (!realLines) {
				IS_FASTCOBRANDO_NOW = false;
				MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS, "");
				return;
			}
			if (!fpRegionData.getConfigBoolean("TENDER_NEGATIVE")) {
				if (TicketTotals.getTotal(ticket) < 0.0) {
					IS_FASTCOBRANDO_NOW = false;
					MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO, "");
					return;
				}
			}
			if (!fpRegionData.getConfigBoolean("TENDER_0_RECEIPT")) {
				if (TicketTotals.getTotal(ticket) == 0.0) {
					IS_FASTCOBRANDO_NOW = false;
					MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_CERO, "");
					// Only the zero-total path releases paymentLock; the other failure paths leave
					// it as it is.
					this.paymentLock.release();
					return;
				}
			}
			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				String asignada = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
				boolean validSSOC = (pBasics.isNotNullAndEmpty(asignada) && asignada.length() == 11);
				if (!validSSOC) {
					IS_FASTCOBRANDO_NOW = false;
					MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO, "");
					return;
				}
			}
			fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();
			// The printer is passed only when printing is required (ALWAYS_PRINT, forced printing
			// or IMPRACTIVA = "S"); otherwise null is passed and the status check gets no device.
			fpDevicePrinterStatus.getPrinterStatusAndQuestion(fpRegionData.getConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA")) ? printer : null, new fpDevicePrinterStatus.PrinterStatusListener() {
				@Override
				public void onResult(fpDevicePrinterStatus.Status result) {
					if (result == fpDevicePrinterStatus.Status.Ok) {
						showFastPaymentContinue(fastPayment);
					} else
						IS_FASTCOBRANDO_NOW = false;
				}
			}, context);
		} else {
			IS_FASTCOBRANDO_NOW = false;
		}
	}

	/**
	 * Returns true for a ticket whose header state is "A" and cannot be edited. It shows the
	 * message on the main thread, then asks to unlock the ticket; if the unlock does not return
	 * syOK the screen closes with LASTACTION "N" and an empty CAJA/CODIGO.
	 */
	public final boolean handleLockedInvoice(sdTicket ticket) {
		if (ticket != null && ticket.GetCabecera() != null && pBasics.isEquals("A", ticket.GetCabecera().getEstado())) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					doInstantFullSync();
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CANT_EDIT_INVOICE), pEnum.MessageKind.Alert, 5, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							cDBTicket.cCommUnlockTicket task = new cDBTicket.cCommUnlockTicket();
							cDBTicket.cCommUnlockTicketData params = new cDBTicket.cCommUnlockTicketData();
							params.TRAINING = cMainObject.INSTANCE.getTRAINING();
							params.CAJA = pSales.getCurrentCode(pSales.this);
							params.CODIGO = ticketCode;

							task.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(syTickets.syResult result, sdTicket ticket) {
									if (result != syTickets.syResult.syOK) {
										callingIntent.putExtra("CAJA", "");
										callingIntent.putExtra("CODIGO", 0);
										callingIntent.putExtra("LASTACTION", "N");
										pSales.this.ticket = null;
										if (ticketView != null) {
											ticketView.CloseView();
											ticketView.Destroy();
										}
										ticketView = null;
										if (salesComponent != null) {
											salesComponent.closeView();
											salesComponent.destroy();
										}
										salesComponent = null;
										keyboard = null;
										setResult(DEFAULT_RESULT_CODE, callingIntent);
										pSales.this.finish();
										isClosing = false;
									}
								}
							});

							task.execute(params);
						}
					});
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Parking ("P") is refused when ALLOWPARK is "N" and the ticket has lines, or when ALLOWPARK
	 * is "T" and a ticket with lines has no zone. The Belgium engine first checks that the fiscal
	 * device is online.
	 */
	public void CerrarPantalla(String reason, boolean withfiscaldata, ActionCallback closeCallback) {
		if (pBasics.isEquals("P", reason)) {
			if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "ALLOWPARK")) && (ticket != null ? !ticket.GetLineasTicket().isEmpty() : false)) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.park_action_not_allowed));
					}
				});
				// isClosing is reset on every early return so a later close can run.
				isClosing = false;
				return;
			}
			if (pBasics.isEquals("T", fpConfigData.getConfig("CAJA", "ALLOWPARK")) && (ticket != null ? !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()) && !ticket.GetLineasTicket().isEmpty() : false)) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.park_action_not_allowed));
					}
				});
				isClosing = false;
				return;
			}
		}

		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
			cPrintParser.IsFiscalDeviceOnline(new FiscalizeStatusListener(this, reason, withfiscaldata, closeCallback));
		else
			CerrarPantalla_Internal(reason, withfiscaldata, closeCallback);
	}

	/**
	 * Closing order: the customer display is cleared unless the reason is "C", the busy dialog is
	 * removed, then a ticket without a zone and with withfiscaldata asks for a receipt name, and a
	 * Belgium ticket is fiscalized. Each of these hands on to a listener and returns; only the
	 * plain path unlocks here.
	 */
	public void CerrarPantalla_Internal(String reason, boolean withfiscaldata, ActionCallback closeCallback) {
		SAVED = true;
		if (!pBasics.isEquals("C", reason))
			VFD_Clear();

		if (customerDisplay != null)
			customerDisplay.enableSlideShow();

		synchronized (lockObject) {
			inoutBusy.destroy(busyDialog);
			busyDialog = null;
		}

		if (ticketView == null) {
			isClosing = false;
			return;
		}

		if (ticket != null && !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()) && withfiscaldata) {
			Context Ctx = context;

			cSalesChangeReceiptName control = new cSalesChangeReceiptName(Ctx, Ctx);

			// A parking name takes precedence over the customer name as the suggested receipt
			// name.
			if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getNombreParking()))
				control.NombreActual = ticket.GetCabecera().getNombreParking();
			else if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente_Nombre()))
				control.NombreActual = ticket.GetCabecera().getCliente_Nombre();

			control.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			control.setCardKind(pEnum.CardKind.Unbound);
			control.setCardParent(context);

			control.setOnSetValueButtonClickHandler(new SupplementClickHandler(this, control, reason, closeCallback));

			control.createLayout("main");
			return;
		}
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium && ticket != null) {
			try {
				cPrintParser.FiscalKindEnum fiscalKind;
				// A zero amount counts as a sale; only a negative amount is a refund.
				if (ticket.GetCabecera().getImporte() >= 0)
					fiscalKind = cPrintParser.FiscalKindEnum.ProformaSale;
				else
					fiscalKind = cPrintParser.FiscalKindEnum.ProformaRefund;

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

				// Fiscal fields are filled before fiscalizing: the fiscal number reuses the ticket
				// number and the payment date and user are the current ones.
				ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
				ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
				ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
				ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
				ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

				cPrintParser.FiscalizeTicket(ticket, fiscalKind, new FiscalizeFinishedListener(this, reason, closeCallback));
				return;
			} catch (IOException e) {
				e.printStackTrace();
				isClosing = false;
				return;
			}
		}
		// A new Intent is made for each close so extras from an earlier attempt are not carried
		// over.
		callingIntent = new Intent();

		unlockTicket(reason, closeCallback);
	}

	/**
	 * Closes and releases each open device and nulls it, except the barcode scanner, which is only
	 * closed asynchronously and kept. The magnetic reader's listener is removed before its port is
	 * closed.
	 */
	public void CloseDevices() {
		if (customerDisplay != null) {
			customerDisplay.ClosePort();
			customerDisplay.DisposePort();
			customerDisplay = null;
		}
		if (drawer != null) {
			drawer.ClosePort();
			drawer.DisposePort();
			drawer = null;
		}

		if (barcodeScanner != null) {
			barcodeScanner.CloseAsync();
		}
		if (magneticReader != null) {
			magneticReader.CloseAsync();
			magneticReader.setOnSerialReceiverListener(null);
			magneticReader.ClosePort();
			magneticReader.DisposePort();
			magneticReader = null;
		}
		if (cCommon.IsPRXDeviceConfigured()) {
			cCommon.RemovePRXDeviceCallback(prxListener);
		}
	}

	public fpAction.IActionListener actionListener8;
	/**
	 * Builds an enabled custom toolbar action that always reports to actionListener8, so that
	 * listener should be set before actions are created.
	 */
	public fpAction CreateAction(String code, String caption, Drawable bitmap, Object infoExtra) {
		fpAction retval = new fpAction();
		retval.setCode(code);
		retval.setCaption(caption);
		retval.setIsEnabled(true);
		retval.setBitmapResource(bitmap);
		retval.setToolBarAction(pEnum.ToolBarAction.Custom);
		retval.addActionListener(actionListener8);
		retval.infoExtra = infoExtra;
		return retval;
	}
    public Boolean resultFlag;

    public void CreateEcrKeyboard(ViewGroup parentView, ViewGroup activityParentView) {
        ecrKeyboard = new cKeyboardSaleEcr(context, "VENTAECR");

        // Only the exact config value "N" disables the FastCash and Cash keys; any other value, or
        // none, leaves them in their default state.
        if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA", "TENDERENABLED"))) {
            ecrKeyboard.setKeyState("default","FastCash",false);
            ecrKeyboard.setKeyState("default","Cash",false);
        }

        refreshFastCashKeys();

        ecrKeyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
            @Override
            public void onKeyPress(String _panel, fpKeyboardPanelKey _key) {
                cCommon.ClearFPOSTOAST();
                // The toast is cleared before the null check, so even a press with no key removes
                // it.
                if (_key == null) return;
                if (_key.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
                    if (pBasics.isEquals(_key.getCode(), "FastCash")) invokeUpdateTotals(pSales.this);
                    if (pBasics.isEquals(_key.getCode(), "Cash"))     pSales.this.startPayment();
                    if (pBasics.isEquals(_key.getCode(), "Park")) {
                        if (isInPack(pSales.this)) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinpack) , pEnum.MessageKind.Alert);  return;  }
                        if (inAdditional) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinadditional) , pEnum.MessageKind.Alert);  return;  }
                        // Any Park outcome other than a true result from resetSale falls through
                        // to the Descartar check; since the key code is "Park", that check does
                        // not match and the handler ends.
                        if (resetSale(true))        return;
                    }
                    if (pBasics.isEquals(_key.getCode(), "Descartar")) {
                        // Discard is refused unless the sale is busy; the refusal message reads as
                        // a paid receipt, so a sale that is not busy is taken to be already paid.
                        if (!canEditTicket(pSales.this)) {
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_delete_paid_receipt), pEnum.MessageKind.Alert);
                            return;
                        }
                        // Discard checks the inPack field directly, while Park asks isInPackMode,
                        // so the two keys can decide pack mode differently.
                        if (inPack) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinpack) , pEnum.MessageKind.Alert);  return;  }
                        if (inAdditional) { pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.operationnotavailableinadditional) , pEnum.MessageKind.Alert);  return;  }
                        // When preCreated is false, the key passes every check yet discards
                        // nothing and shows no message.
                        if (preCreated)        deleteCurrentTicket();

                    }
                }
            }

            @Override
            public void onPageSelected(String _panel, String _page) { }
        });
        // This flag is set before CreateVisualComponent, which builds the panel.
        ecrKeyboard.RESIZE_VISTA_SUPERIOR = false;
        ecrKeyboard.CreateVisualComponent(parentView, this, "default", activityParentView);
    }
	public Boolean pendingFlag = false;
	public SaleSession saleSession;

	/**
	 * Creates the sale keyboard, sets which keys are enabled from config and license, wires key
	 * and page handlers, and attaches it to placeholder. ticketView, when present, gets the
	 * keyboard as its button panel.
	 */
	public void CreateNumericKeyboard(ViewGroup placeholder, ViewGroup toast) {
		keyboard = new cKeyboardSale(context,"VENTA");

		// A config value of "S" forces large keys. Landscape cash registers get large keys
		// regardless of this setting.
		if (pBasics.isEquals(fpConfigData.getConfig("CAJA","KEYBOARDKEYSIZE"),"S")) keyboard.isMaxi = true;

		if (pBasics.isLandscapeCashRegister()) {
			keyboard.isMaxi = true;
			// On landscape registers the visor text is mirrored as a message while it is
			// non-empty. A null or empty visor calls invokeStopSale instead.
			keyboard.setOnVisorChangeListener(new fpKeyboardPanel.OnVisorChangedListener() {
				@Override
				public void onVisorChanged(String currentValue) {
					if ((currentValue != null) && (!currentValue.isEmpty()))
						invokeSetStatusMessage(pSales.this,currentValue);
					else
						pSales.this.clearDisplayText();
				}
			});
		}

		// With tendering set to "N", both cash keys are turned off on every page that carries them
		// ("default", "mini", "line", "header"). A page left out here would still offer them.
		if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","TENDERENABLED"))) {
			keyboard.setKeyState("default","FastCash", false);
			keyboard.setKeyState("default","Cash", false);
			keyboard.setKeyState("mini","FastCash", false);
			keyboard.setKeyState("mini","Cash", false);
			keyboard.setKeyState("line","FastCash", false);
			keyboard.setKeyState("line","Cash", false);
			keyboard.setKeyState("header","FastCash", false);
			keyboard.setKeyState("header","Cash", false);
		}


		// A core license without the advanced upgrade loses diners on the header page and kitchen
		// on the line page.
		if (cLicenseManager.isLicenseCore() && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade))) {
			keyboard.setKeyState("header","Comensales", false);
			keyboard.setKeyState("line","Cocina", false);
		}

		// Runs after the tender and license states are set, so the fast-cash labels are refreshed
		// against the final key set.
		refreshFastCashKeys();

		keyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
			@Override
			public void onKeyPress(String page, fpKeyboardPanelKey keyButton) {
				// Any pending toast is cleared on every key press, including null keys.
				cCommon.ClearFPOSTOAST();

				if (keyButton != null) {
					if (keyButton.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
						if (pBasics.isEquals(keyButton.getCode(), "FastCash"))
							invokeUpdateTotals(pSales.this);
						if (pBasics.isEquals(keyButton.getCode(), "Cash"))
							pSales.this.startPayment();
						// Park1 returns to the landscape home page "default", or to "mini" on
						// other layouts. Park2 always goes to "default".
						if (pBasics.isEquals(keyButton.getCode(), "Park1")) {
							if (getTicketView(pSales.this) != null)
								ticketView.unRemarkCabecera();
							if (pBasics.isLandscapeCashRegister())
								keyboard.setPage("default");
							else
								keyboard.setPage("mini");
						}
						if (pBasics.isEquals(keyButton.getCode(), "Park2")) {
							if (getTicketView(pSales.this) != null)
								ticketView.unRemarkCabecera();

							keyboard.setPage("default");
						}
						if (pBasics.isEquals(keyButton.getCode(), "Comensales")) {
							// Diners, User, Park and Recover are refused while a pack or an
							// additional item is being entered. Each shows an alert and returns
							// before touching the ticket.
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							fpAction action = new fpAction();
							action.setCode("Comensales");
							if (ticketView!=null) ticketView.DoAction(action);

							if (ticketView != null)
								ticketView.unRemarkCabecera();

							// "*" is passed as the page to switch to after the action.
							keyboard.setPage("*");
						}
						if (pBasics.isEquals(keyButton.getCode(), "User")) {
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							// With the scale model, the ticket is moved to a user and the
							// auto-close timer is held off until the move reports back. Without
							// it, a login is started on the ticket view.
							if (fpConfigData.isScaleModelEnabled()) {
								disableAutoCloseVentaTimer();
								ticketView.MoveTicketToUser(new cTicketView.ITicketMoveToUserCallback() {
									@Override
									public void completed(boolean value) {
										if (value) {
											// The move callback may arrive off the UI thread, so
											// all view and keyboard changes are posted to the main
											// looper.
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (getTicketView(pSales.this) != null) {
														// After a successful move that left no ticket, the
														// view shows an empty ticket. Both the sales
														// component and this activity drop their ticket
														// reference, so later keys see no ticket.
														if ( ticketView.TICKET == null ) {
															ticketView.unRemarkCabecera();

															keyboard.setPage("*");

															ticketView.ShowTicket(null);
															ticketView.ShowEmptyTicket();

															salesComponent.setCurrentTicket(null);
															ticket=null;
															return;
														}
													}

													if (ticketView != null)
														ticketView.unRemarkCabecera();

													keyboard.setPage("*");

													// With an auto-close value configured the timer
													// restarts. Otherwise the screen is closed right
													// away with "C".
													if (hasAutoCloseValue())
														resetAutoCloseVentaTimer();
													else
														CerrarPantalla("C", false, null);
												}
											});
										} else {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (getTicketView(pSales.this) != null)
														ticketView.unRemarkCabecera();

													keyboard.setPage("*");

													resetAutoCloseVentaTimer();
												}
											});
										}
									}
								});
							} else {
								if (ticketView != null) {
									ticketView.IS_LOGEANDO_NOW = true;
									ticketView.DoLogin();
								}

								if (ticketView != null)
									ticketView.unRemarkCabecera();

								keyboard.setPage("*");
							}
						}
						if (pBasics.isEquals(keyButton.getCode(), "Park")) {
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							// resetSale(true) returning true ends handling of this key.
							if ( resetSale(true) ) {
								return;
							}
						}
						if (pBasics.isEquals(keyButton.getCode(), "Recover")) {
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							// Recover only acts once a ticket has been pre-created. The typed
							// value is taken as the payload and the visor is cleared before any
							// asynchronous work starts.
							if (preCreated) {
								final String payload = keyboard.getValueAsString();
								keyboard.clearValue();

								if (ticket == null) {
									// With no ticket open, the busy dialog is dismissed under
									// lockObject before recovering or creating a ticket from the
									// payload.
									synchronized (lockObject) {
										inoutBusy.destroy(busyDialog);
										busyDialog = null;
									}
									RecoverOrCreateTicket(payload);
								}
								else {
									// An open ticket with zero lines is fully deleted first. Only
									// a successful delete goes on to RecoverOrCreateTicket, and a
									// failed delete shows an error and recovers nothing. A ticket
									// with lines is saved before the table is recovered.
									if (ticket.GetLineasTicket().size()==0) {
										if (ticket!=null) {
											cDBTicket.cCommDeleteTicket cComm = new cDBTicket.cCommDeleteTicket();
											cDBTicket.cCommDeleteTicketData data = new cDBTicket.cCommDeleteTicketData();
											data.TRAINING = cMainObject.INSTANCE.getTRAINING();
											data.CAJA = ticket.GetCabecera().getCaja();
											data.CODIGO = ticket.GetCabecera().getNumticket();
											data.USUARIO = cMainObject.INSTANCE.getUSUARIO();
											data.FULLDELETE = true;
											cTicket.zTicket payload2 = cTicket.getzTicket();
											// The delete is limited to the owner unless the user
											// holds the override-ticket-lock permission.
											data.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, payload2);

											cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
												@Override
												public void onCompleted(syTickets.syResult result, sdTicket ticket) {
													if (result==syTickets.syResult.syOK) {
														RecoverOrCreateTicket(payload);
													}
													else {
														pMessage.ShowMessage(pSales.getContext(pSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
													}
												}
											});
											cComm.execute(data);
										}
									}
									else {
										SaveTicketAndRecoverTable(payload);
									}
								}
							}
						}
						if (pBasics.isEquals(keyButton.getCode(), "Descartar")) {
							// Discard is refused when isBusyFor reports false, which this code
							// reports as a paid receipt. It is also refused in pack and additional
							// modes, and only runs once a ticket is pre-created.
							if (!canEditTicket(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.cant_delete_paid_receipt),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inPack) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							if (preCreated) {
								deleteCurrentTicket();
							}
						}
					}

					// Enter is handled only while the screen is active. With no ticket open,
					// preCreated is cleared so the next added product starts a new ticket.
					if (keyButton.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter && isPreCreated(pSales.this)) {
						if (ticket == null) preCreated = false;
						if (!KB_IsEmpty()) {
							// Dibal-format input is split into lines. Codes with no product are
							// skipped, and the keyboard is cleared when processing finishes.
							if (cDibal.isDibalCompliant(keyboard.getValueAsString())) {
								cDibal.processData(keyboard.getValueAsString(), new cDibal.IProcessData() {
									@Override
									public void onAddLine(String codigo, String descripcion, double unidades, double precio, cDibal.IProcessLineAddLine onCompleted) {
										cPersistProducts.cArticulo articulo = cPersistProducts.generateProduct(codigo);
										if (articulo!=null) {
											// Weighed products arrive in grams
											double unitsToAdd = unidades;
											if (articulo.haspeso)
												unitsToAdd = unidades/1000.0;
											// The external product-added listener is told first,
											// then the Dibal processor is told the line is done so
											// it can continue.
											getTicketView(pSales.this).AddProductoGeneric(codigo,unitsToAdd, descripcion, null,precio,articulo , null, new cTicketView.iProductGenericAdded() {
												@Override
												public void completed(boolean hasLines, sdTicketLine newLine) {
													if (getProductAddedListener(pSales.this) != null)
														productAddedListener.completed(hasLines, newLine);

													if (onCompleted!=null) onCompleted.completed();
												}
											});
										}
									}

									@Override
									public void finished() {
										KB_Clear();
									}
								});
								preCreated=true;
								KB_Clear();
							}
							else {
								// When the value is not an identity card, lookups run in this
								// order: customer card, user card, then product. The first match
								// wins.
								processIdentityCardData(keyboard.getValueAsString(),new IProcessIdentityCard() {
									@Override
									public void applied() {
										KB_Clear();
										preCreated = true;
									}

									@Override
									public void notApplied() {
										ContentValues values = cTicket.GetClienteByTarjeta(getKeyboard(pSales.this).getValueAsString());
										if (values != null) {
											if (ticket != null) ticketView.setCliente(values);
											KB_Clear();
											preCreated = true;
										} else {
											ContentValues values2 = cTicket.GetUsuarioByTarjeta(keyboard.getValueAsString());
											if (values2 != null) {
												// A user card only logs in when its access type ("T"
												// means training) matches the current training mode.
												// A mismatch shows an alert and changes nothing.
												boolean isTraining = values2.getAsString("TipoAcceso").equals("T");
												if (cMainObject.INSTANCE.getTRAINING() == isTraining) {
													cMainObject.INSTANCE.setUSUARIO(values2.getAsString("Codigo"));
													cMainObject.INSTANCE.setUSUARIO_NOMBRE(values2.getAsString("Nombre"));
													cMainObject.INSTANCE.setUSUARIO_FOTO(values2.getAsByteArray("Imagen"));
													if (values2.getAsString("TipoAcceso").equals("T"))
														cMainObject.INSTANCE.setTRAINING(true);
													else
														cMainObject.INSTANCE.setTRAINING(false);

													inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
													cCommon.ReplicateUser();
													// The new user is stored as "lastuser". Cached
													// permissions are cleared so they are reloaded for
													// this user, and an open ticket is re-stamped with
													// the new creator.
													SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
													prefEdit.putString("lastuser", values2.getAsString("Codigo"));
													prefEdit.commit();
													cDBUsers.clearPermissions();
													if (ticket != null) {
														ticket.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
														ticket.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
													}

													KB_Clear();
													preCreated = true;
												} else {
													MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
													KB_Clear();
													preCreated = true;
												}
											} else if (!isBusy()) {
												pMessage.ShowMessage(
														context,
														cCommon.getLanguageString(R.string.Informacion_al_usuario),
														cCommon.getLanguageString(R.string.cant_edit_paid_receipt),
														pEnum.MessageKind.Alert);
												KB_Clear();
												preCreated=true;
											} else {
												if (!KB_IsEmpty()) {
													String codigo = "";
													double cantidad = 1;
													// "qty*code" sets a quantity. For example "3*1234"
													// gives quantity 3 and code "1234". If the part
													// before "*" does not parse, the quantity stays 1. A
													// leading "*" (index 0) is not split and stays part
													// of the code.
													if (keyboard.getValueAsString().indexOf("*") > 0) {
														try {
															cantidad = Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
														} catch (Exception e) {
														}
														codigo = keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1);
													} else
														codigo = keyboard.getValueAsString();

													if (pBasics.isNotNullAndEmpty(codigo)) {
														// Input starting with "%" and longer than two
														// characters is read as a magnetic card. "%" and "?"
														// are stripped before the customer lookup, which
														// only runs when a magnetic device is configured. An
														// unknown card is cleared silently.
														if ((codigo.length() > 2) && (pBasics.isEquals(codigo.substring(0, 1), "%"))) {
															boolean loaded = (dDevices.loadDeviceMagnetic() != null);
															if (loaded) {
																ContentValues valuesClient = cTicket.GetClienteByTarjeta(codigo.replace("%", "").replace("?", ""));
																if (valuesClient != null) {
																	KB_Clear();
																	ticketView.setCliente(valuesClient);
																	preCreated = true;
																	return;
																}
															}
															preCreated = true;
															KB_Clear();
														} else {
															// Chequear si es un código de barras pesado
															cTicket.CBARPORPESOINFO res = cTicket.descomponeCodigoBarras(codigo);
															// A weight or price barcode supplies its own product
															// code. Its embedded units replace the typed
															// quantity, and its embedded price, when present,
															// replaces the product price.
															if (res.isValid) {
																double cantidad2 = cantidad;
																if (res.unidades != null)
																	cantidad2 = res.unidades;
																try {
																	ContentValues valuesArticulo = cTicket.GetArticuloByCodigo(res.codigo);
																	if (valuesArticulo != null) {
																		KB_Clear();
																		if (ticket == null) preCreated = false;
																		// With the scale model, products are held as pending
																		// instead of being added to the ticket directly.
																		if (fpConfigData.isScaleModelEnabled()) {
																			if (res.precio == null) {
																				setPendingProduct(codigo, cantidad2, null, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder());
																			} else
																				setPendingProduct(codigo, cantidad2, res.precio, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder());
																		} else {
																			if (res.precio == null)
																				ticketView.AddProductoGeneric(res.codigo, cantidad2, null, null, null, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder(), productAddedListener);
																			else
																				ticketView.AddProductoGeneric(res.codigo, cantidad2, null, null, res.precio, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder(), productAddedListener);
																		}
																	} else
																		throw new Exception("NOTFOUND");
																} catch (Exception ignored) {
																	pMessage.ShowMessage(
																			context,
																			cCommon.getLanguageString(R.string.Informacion_al_usuario),
																			cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_),
																			pEnum.MessageKind.Alert);
																	preCreated = true;
																	KB_Clear();
																}
															} else {
																// Fallback chain for a plain code: barcode, then PLU
																// when the code parses as a number, then product
																// code. Each miss throws to the next step. The last
																// miss shows "product not found".
																try {
																	ContentValues valuesArticulo = cTicket.GetArticuloByCodigoBarras(codigo);
																	if (valuesArticulo != null) {
																		KB_Clear();
																		codigo = valuesArticulo.getAsString("Codigo");
																		if (ticket == null) preCreated = false;
																		if (fpConfigData.isScaleModelEnabled()) {
																			setPendingProduct(valuesArticulo.getAsString("Codigo"), cantidad, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder());
																		} else
																			ticketView.AddProductoGeneric(valuesArticulo.getAsString("Codigo"), cantidad, null, null, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedListener);
																	} else
																		throw new Exception("NOTFOUND");
																} catch (Exception ignored) {
																	try {
																		double cod = Double.parseDouble(codigo);
																		ContentValues valuesArticulo = cTicket.GetArticuloByPlu(cod);
																		if (valuesArticulo != null) {
																			KB_Clear();
																			if (ticket == null) preCreated = false;
																			if (fpConfigData.isScaleModelEnabled()) {
																				setPendingProduct(valuesArticulo.getAsString("Codigo"), cantidad, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder());
																			} else
																				ticketView.AddProductoGeneric(valuesArticulo.getAsString("Codigo"), cantidad, null, null, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedListener);
																		} else
																			throw new Exception("NOTFOUND");
																	} catch (Exception e) {
																		try {
																			ContentValues valuesArticulo = cTicket.GetArticuloByCodigo(codigo);
																			if (valuesArticulo != null) {
																				KB_Clear();
																				if (ticket == null) preCreated = false;
																				if (fpConfigData.isScaleModelEnabled()) {
																					setPendingProduct(valuesArticulo.getAsString("Codigo"), cantidad, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder());
																				} else
																					ticketView.AddProductoGeneric(valuesArticulo.getAsString("Codigo"), cantidad, null, null, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedListener);
																			} else
																				throw new Exception("NOTFOUND");
																		} catch (Exception ex) {
																			pMessage.ShowMessage(
																					context,
																					cCommon.getLanguageString(R.string.Informacion_al_usuario),
																					cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_),
																					pEnum.MessageKind.Alert);
																			KB_Clear();
																			preCreated=true;
																		}
																	}
																}
															}
														}
													} else
														KB_Clear();
												}
											}
										}
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onPageSelected(String previous, String newPage) {
				// Leaving for any page other than "header" removes the header highlight.
				if (!pBasics.isEquals("header", newPage))
					if (getTicketView(pSales.this) != null)
						ticketView.unRemarkCabecera();

				if (pBasics.isEquals("mini", newPage)) {
					// On small portrait screens the product line and images are visible only on
					// the "mini" page and hidden on every other page.
					if ((!pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
						productLineOf(pSales.this).Show();
						salesComponent.setImagesVisibility(true);
					}
				} else {
					if ((!pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
						productLineOf(pSales.this).Hide();
						salesComponent.setImagesVisibility(false);
					}
				}
			}
		});

		if (pBasics.isPlus8Inch())
		{
			String page;
			// A stored keyboardLayout overrides the keyboard's default page.
			if (pBasics.isNotNullAndEmpty(keyboardLayout))
				page = keyboardLayout;
			else
				page = keyboard.getDefaultKeyboard();

			if ((!pBasics.isForcedPortrait()) && (!pBasics.isLandscapeCashRegister()))
				keyboard.CreateVisualComponent(placeholder,this,page,toast);
			else
			{
				// Forced-portrait and landscape-register layouts keep the upper view from being
				// resized by the keyboard.
				keyboard.RESIZE_VISTA_SUPERIOR = false;
				keyboard.CreateVisualComponent(placeholder,this,page,toast);
			}
			if (ticketView!=null)
				ticketView.setBotonera(keyboard);
		}
		else
		{
			String page;
			if (pBasics.isNotNullAndEmpty(keyboardLayout))
				page = keyboardLayout;
			else
				page = keyboard.getDefaultKeyboard();

			// Landscape registers have no usable "mini" page, so it is replaced by "default", and
			// the upper view is not resized.
			if (pBasics.isLandscapeCashRegister())
			{
				keyboard.RESIZE_VISTA_SUPERIOR = false;
				if (pBasics.isEquals("mini",page))
					page = "default";
			}

			keyboard.CreateVisualComponent(placeholder, this, page, toast);
			if (ticketView != null)
				ticketView.setBotonera(keyboard);
		}
	}
    public cKeyboardSaleLower lowerKeyboard;
    public SaleSession imagePanel;
    public Boolean flag;

    public void CreateVisualComponents() {
        if (pBasics.isPlus8Inch()) {
            this.lowerKeyboard = new cKeyboardSaleLower(this.context, "LOWER");
            this.lowerKeyboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "KEYBOARDKEYSIZE"), "S"))
                this.lowerKeyboard.isMaxi = true;
            if (!fpRegionData.getConfigBoolean("REPRINT_TICKET"))
                this.lowerKeyboard.setKeyState("default", "PrintLastSale", false);
            if (!fpRegionData.getConfigBoolean("TICKET_REGALO"))
                this.lowerKeyboard.setKeyState("default", "Regalo", false);
            if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local)
                this.lowerKeyboard.setKeyState("default", "UserReport", false);
            this.lowerKeyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
                @Override
                public void onPageSelected(String kbName, String kbType) {
                }

                @Override
                public void onKeyPress(String kbName, fpKeyboardPanelKey key) {
                    if (pBasics.isEquals(key.getCode(), "OpenCashD"))
                        pSales.this.openCashDrawerIfAllowed();
                    if (pBasics.isEquals(key.getCode(), "PrintLastSale")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.reprintLastPayment();
                    }
                    if (pBasics.isEquals(key.getCode(), "EmailLastSale")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.sendLastTicketEmail();
                    }
                    if (pBasics.isEquals(key.getCode(), "PrintLastSaleGer")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.reprintLastTicket();
                    }
                    if (pBasics.isEquals(key.getCode(), "PrintFicheRepas")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.Accion_FicheRepas(pSales.this.context);
                    }
                    if (pBasics.isEquals(key.getCode(), "Proforma")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.saveProformaTicket();
                    }
                    if (pBasics.isEquals(key.getCode(), "DailyCash")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.openCashMovements();
                    }
                    if (pBasics.isEquals(key.getCode(), "NextTurno")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.requestNextTurn();
                    }
                    if (pBasics.isEquals(key.getCode(), "Regalo")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.this.reprintGiftTicket();
                    }
                    if (pBasics.isEquals(key.getCode(), "UserReport")) {
                        if (pSales.isInPack(pSales.this)) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                            return;
                        } else if (pSales.this.inAdditional) {
                            pMessage.ShowMessage(pSales.this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                            return;
                        }
                        pSales.Accion_PrintX(pSales.this.context, true, true);
                    }
                }
            });
            try {
                String kb = this.lowerKeyboard.getDefaultKeyboard();
                this.lowerKeyboard.CreateVisualComponent((LinearLayout) this.findViewById(R.id.saleslayout_actions), this, kb, (LinearLayout) this.findViewById(R.id.saleslayout_products));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (cKdsCommon.isTurnoActivated())
            loadCurrentTurno();
    }
    public final void clearScale() {
        this.imagePanel = null;
        if (this.scaleVisor != null)
            this.scaleVisor.clearContents();
    }
    public final void refreshFastCashKeys() {
        if (this.keyboard != null) {
            if (this.isPendingFlagSet()) {
                this.keyboard.setKeyState("default", "FastCash", true);
                this.keyboard.setKeyState("default", "Cash", false);
                this.keyboard.setKeyState("mini", "FastCash", true);
                this.keyboard.setKeyState("mini", "Cash", false);
                this.keyboard.setKeyState("line", "FastCash", true);
                this.keyboard.setKeyState("line", "Cash", false);
                this.keyboard.setKeyState("header", "FastCash", true);
                this.keyboard.setKeyState("header", "Cash", false);
                this.keyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyIcon("mini", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyIcon("line", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyIcon("header", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));
                this.keyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
                this.keyboard.setKeyReadableText("mini", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
                this.keyboard.setKeyReadableText("line", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
                this.keyboard.setKeyReadableText("header", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
            } else {
                if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "TENDERENABLED"))) {
                    this.keyboard.setKeyState("default", "FastCash", false);
                    this.keyboard.setKeyState("default", "Cash", false);
                    this.keyboard.setKeyState("mini", "FastCash", false);
                    this.keyboard.setKeyState("mini", "Cash", false);
                    this.keyboard.setKeyState("line", "FastCash", false);
                    this.keyboard.setKeyState("line", "Cash", false);
                    this.keyboard.setKeyState("header", "FastCash", false);
                    this.keyboard.setKeyState("header", "Cash", false);
                } else {
                    this.keyboard.setKeyState("default", "FastCash", true);
                    this.keyboard.setKeyState("default", "Cash", true);
                    this.keyboard.setKeyState("mini", "FastCash", true);
                    this.keyboard.setKeyState("mini", "Cash", true);
                    this.keyboard.setKeyState("line", "FastCash", true);
                    this.keyboard.setKeyState("line", "Cash", true);
                    this.keyboard.setKeyState("header", "FastCash", true);
                    this.keyboard.setKeyState("header", "Cash", true);
                }
                this.keyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyIcon("mini", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyIcon("line", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyIcon("header", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.keyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
                this.keyboard.setKeyReadableText("mini", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
                this.keyboard.setKeyReadableText("line", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
                this.keyboard.setKeyReadableText("header", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
            }
            this.keyboard.refreshCurrentKeyboard();
        }
        if (pBasics.isLandscapeCashRegister() && this.ecrKeyboard != null) {
            if (this.isPendingFlagSet()) {
                this.ecrKeyboard.setKeyState("default", "FastCash", true);
                this.ecrKeyboard.setKeyState("default", "Cash", false);

                this.ecrKeyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_finalizar));

                this.ecrKeyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_ENTREGAR"));
            } else {
                if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "TENDERENABLED"))) {
                    this.ecrKeyboard.setKeyState("default", "FastCash", false);
                    this.ecrKeyboard.setKeyState("default", "Cash", false);
                } else {
                    this.ecrKeyboard.setKeyState("default", "FastCash", true);
                    this.ecrKeyboard.setKeyState("default", "Cash", true);
                }
                this.ecrKeyboard.setKeyIcon("default", "FastCash", cCommon.getDrawable(R.drawable.kb_fastcash));
                this.ecrKeyboard.setKeyReadableText("default", "FastCash", cCommon.getLanguageString("KB_FASTCASH"));
            }
            this.ecrKeyboard.refreshCurrentKeyboard();
        }
    }

    public void DRA_OpenDrawer() {
        if (this.drawer != null)
            this.drawer.Command_OpenDrawer();
    }

    public void DoActionExitWithPWD() {
        final cSalesSecureExit secureExit = new cSalesSecureExit(this.context, this.context, false);
        secureExit.NombreActual = "";
        secureExit.setCardCaption(cCommon.getLanguageString(R.string.Contrasenya_));
        secureExit.setCardKind(pEnum.CardKind.Unbound);
        secureExit.setCardParent(this.context);
        secureExit.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
            @Override
            public Boolean ValueButtonClick(Object val, int keycode, ArrayList<String> data) {
                if (keycode == 0) {
                    // Exit password accepted: an empty ticket is deleted before leaving, otherwise the screen is closed normally
                    if (pBasics.isEquals(secureExit.GetCurrentValue(), "4106363")) {
                        if (pSales.getCurrentTicket(pSales.this) != null) {
                            if (pSales.this.ticket.GetLineasTicket().size() == 0) {
                                if (pSales.this.ticket != null) {
                                    cDBTicket.cCommDeleteTicket command = new cDBTicket.cCommDeleteTicket();
                                    cDBTicket.cCommDeleteTicketData data2 = new cDBTicket.cCommDeleteTicketData();
                                    data2.TRAINING = cMainObject.INSTANCE.getTRAINING();
                                    data2.CAJA = pSales.this.ticket.GetCabecera().getCaja();
                                    data2.CODIGO = pSales.this.ticket.GetCabecera().getNumticket();
                                    data2.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                                    data2.FULLDELETE = true;
                                    cTicket.zTicket zt = cTicket.getzTicket();
                                    data2.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, zt);
                                    command.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                        @Override
                                        public void onCompleted(final syTickets.syResult result, final sdTicket ticket) {
                                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (result != syTickets.syResult.syOK) {
                                                        setInitialized(pSales.this, false);
                                                        pMessage.ShowMessage(pSales.this.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                                    } else {
                                                        pSales.this.callingIntent = new Intent();
                                                        pSales.this.callingIntent.putExtra("CAJA", "");
                                                        pSales.this.callingIntent.putExtra("CODIGO", 0);
                                                        pSales.this.callingIntent.putExtra("LASTACTION", "D");
                                                        pSales.this.ticket = null;
                                                        if (pSales.this.ticketView != null) {
                                                            pSales.this.ticketView.CloseView();
                                                            pSales.this.ticketView.Destroy();
                                                        }
                                                        pSales.this.ticketView = null;
                                                        pSales.this.setResult(DEFAULT_RESULT_CODE, pSales.this.callingIntent);
                                                        pSales.this.finish();
                                                        pSales.this.isClosing = false;
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    command.execute(data2);
                                } else {
                                    pSales.this.callingIntent = new Intent();
                                    pSales.this.callingIntent.putExtra("CAJA", "");
                                    pSales.this.callingIntent.putExtra("CODIGO", 0);
                                    pSales.this.callingIntent.putExtra("LASTACTION", "D");
                                    pSales.this.ticket = null;
                                    if (pSales.this.ticketView != null) {
                                        pSales.this.ticketView.CloseView();
                                        pSales.this.ticketView.Destroy();
                                    }
                                    pSales.this.ticketView = null;
                                    pSales.this.setResult(DEFAULT_RESULT_CODE, pSales.this.callingIntent);
                                    pSales.this.finish();
                                    pSales.this.isClosing = false;
                                }
                            } else
                                pSales.this.CerrarPantalla("P", true, null);
                        } else
                            pSales.this.CerrarPantalla("P", true, null);
                    }
                }
                return true;
            }
        });
        secureExit.createLayout("main");
    }
    public Boolean lastResult;
    public fpActionBar actionsPopupBar;
    // While set, payment operations wait until the running ticket operation ends
    public boolean operationInProgress;
    public String currentCode;
    public fpAction.IActionListener actionListener;

    /**
     * Dispatches a popup or menu action by its code. Each branch tests the code on its own, so
     * exactly one branch runs per action, and several of them cast infoExtra to cArticulo, which
     * must be set for those codes.
     */
    public void DoPopupAction(fpAction pparm) {
        if (pBasics.isEquals(pparm.getCode(), "CambiarPrecio")) {
            // The busy check guards edits: when isBusy() is false the receipt counts as paid, and
            // the price change is refused with a message.
            if (!isBusy()) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                return;
            }
            // Units default to 1 when the keyboard is empty or holds no "units*" prefix. The
            // keyboard is cleared afterwards, so the typed value is used up by this action.
            double units = 1.0;
            if (!KB_IsEmpty()) {
                if (KB_IsUnits()) {
                    units = KB_GetUnits();
                }
                KB_Clear();
            }

            ticketView.ShowViewChangePriceAuto(((cPersistProducts.cArticulo) pparm.infoExtra).codigo, units, null, null, null, ((cPersistProducts.cArticulo) pparm.infoExtra), salesComponent.getActiveOrder(), null);

            bottomActionBar.Hide();

        }

        if (pBasics.isEquals(pparm.getCode(), "CambiarPrecioTarifa")) {
            if (!isBusy()) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                return;
            }
            double units = 1.0;
            if (!KB_IsEmpty()) {
                if (KB_IsUnits()) {
                    units = KB_GetUnits();
                }
                KB_Clear();
            }

            // Unlike the plain price change, this passes a callback, so the product's current
            // price in the sales component is updated once the tariff price is confirmed.
            ticketView.ShowViewChangePriceTarifaAuto(((cPersistProducts.cArticulo) pparm.infoExtra).codigo, units, null, null, null, ((cPersistProducts.cArticulo) pparm.infoExtra), salesComponent.getActiveOrder(), new cTicketView.ITarifaPriceChangedCallback() {
                @Override
                public void completed(String idArticulo, double newValue) {
                    getSalesComponent(pSales.this).setCurrentPriceForSingleProduct(idArticulo, newValue);
                }
            });

            bottomActionBar.Hide();

        }


        // Builds a one-source data set on the internal connection with an empty query. The custom
        // table must be created before the connection is activated and the fields are added.
        if (pBasics.isEquals(pparm.getCode(), "OutOfStock")) {
            ArrayList<fpGenericDataSource> listaFuentes = new ArrayList<fpGenericDataSource>();
            fpGenericDataSource f = new fpGenericDataSource(null);
            f.setId("main");
            f.setQuery("");
            f.setConnectionId("internal");
            f.setIsSubscribed(false);
            aOutOfStock.CreateCustomTableInternal(f, this);
            f.activateDataConnection();
            listaFuentes.add(f);
            //Creo los campos
            listaFuentes.get(0)
                    .fieldAdd("Codigo", "DM_CODIGO_20", true, false, true)
                    .setFieldDomainNext("NEXT_CLIENTE");
            listaFuentes.get(0).fieldAdd("Nombre", "DM_NOMBRE_60", false, false);
            listaFuentes.get(0).fieldAdd("ScopePos", "DM_OSS_YESNO", false, false, "S");
            listaFuentes.get(0).fieldAdd("ScopeKiosk", "DM_OSS_YESNO", false, false, "S");
            listaFuentes.get(0).fieldAdd("ScopeOrder", "DM_OSS_YESNO", false, false, "S");
            listaFuentes.get(0).fieldAdd("InDate", "DM_NOMBRE_60", false, false);
            listaFuentes.get(0).fieldAdd("OutDate", "DM_NOMBRE_60", true, false);

            aOutOfStock.aOutOfStockCard card = new aOutOfStock.aOutOfStockCard(this, context);
            card.setCardCaption(cCommon.getLanguageString(R.string.oss_add_custom_product));
            card.setCardKind(pEnum.CardKind.Insert);
            card.setPreSelectedCodeDetail(((cPersistProducts.cArticulo) pparm.infoExtra).codigo);
            card.setCardParent(this);
            card.setDataSources(listaFuentes);
            card.canDeleteRecord = true;
            // Callback
            card.setOutOfStockCreatedCallback(new aOutOfStock.aOutOfStockCard.IOutOfStockCreatedCallback() {
                @Override
                public void onCreated(ContentValues outOfStockCreated) {
                    // Refresh the product selection once the product is marked out of stock
                    cSalesComponent component = getSalesComponent(pSales.this);
                    if (component != null) {
                        component.refreshCurrentSelection(true);
                    }
                }
            });
            // The data connection is closed and destroyed right after createLayout returns, so the
            // card must have taken what it needs during layout.
            card.createLayout("main");
            f.closeDataConnection();
            f.destroy();
        }

        if (pBasics.isEquals(pparm.getCode(), "ShowKds")) {
            String productCode = ((cPersistProducts.cArticulo) pparm.infoExtra).codigo;
            // Tariff "1" is used when there is no ticket. A missing price is shown as 0.0 instead
            // of null.
            String tariff = "1";

            if (ticket != null) {
                tariff = ticket.GetCabecera().getTarifa();
            }

            Double price = getProductPrice(productCode);
            if (price == null) price = 0.0;

            cProductInfo.RunProductPopup(this, productCode, ((cPersistProducts.cArticulo) pparm.infoExtra).nombre, ((cPersistProducts.cArticulo) pparm.infoExtra), tariff, price);
        }

        // Favourite toggling is skipped entirely when departments are in SalesOrder mode.
        if (pBasics.isEquals(pparm.getCode(), "NOFavorito") && cPersistDepartments.getDepartmentsKind() != cPersistDepartments.PersistDepartmentsKind.SalesOrder) {
            cTicket.SetArticuloDesactivarFavorito(((cPersistProducts.cArticulo) pparm.infoExtra).codigo);
            ((cPersistProducts.cArticulo) pparm.infoExtra).isfavorito = false;
            cPersistDepartments.disableFavorite(((cPersistProducts.cArticulo) pparm.infoExtra).codigo);
            bottomActionBar.Hide();
            // "*****" is the family code this method uses for the favourites list. It is refilled
            // so the removed product drops out of it.
            cPersistDepartments.fillPartial("*****");
            // Ahora habria que hacer un refresco de la card, por si hubieramos tenido abierta la pantalla favoritos
            if (pBasics.isEquals("*****", salesComponent.getCurrentFamily())) {
                // This line dereferences salesComponent before the null check below, so
                // salesComponent has to be non-null here already.
                salesComponent.executeFamiliaSeleccion("*****");
                if (salesComponent != null) {
                    salesComponent.refreshCurrentSelection(true);
                }
            }
        }
        if (pBasics.isEquals(pparm.getCode(), "SIFavorito") && cPersistDepartments.getDepartmentsKind() != cPersistDepartments.PersistDepartmentsKind.SalesOrder) {
            cTicket.SetArticuloActivarFavorito(((cPersistProducts.cArticulo) pparm.infoExtra).codigo);
            ((cPersistProducts.cArticulo) pparm.infoExtra).isfavorito = true;
            bottomActionBar.Hide();
            cPersistDepartments.fillPartial("*****");
        }

        // The branches from here on are action-bar menu entries. Each runs its action and then
        // hides actionsPopupBar.
        if (pBasics.isEquals(pparm.getCode(), "ABRIRCAJON")) {
            openCashDrawerIfAllowed();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "REIMPRIMIR")) {
            reprintLastPayment();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "REIMPRIMIRWORK")) {
            reprintLastTicket();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "FICHEREPAS")) {
            Accion_FicheRepas(context);
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "PROFORMA")) {
            saveProformaTicket();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "CAJA")) {
            openCashMovements();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "TICKETREGALO")) {
            reprintGiftTicket();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "EMAIL")) {
            sendLastTicketEmail();
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "INFORMEX")) {
            Accion_PrintX(context, true, true);
            actionsPopupBar.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "NEXTTURNO")) {
            requestNextTurn();
            actionsPopupBar.Hide();
        }
    }

    /**
     * Besides emptying the text, this also hides the overlay view, even when displayText is null.
     */
    public final void clearDisplayText() {
        if (displayText != null)
            displayText.setText("");
        hideOverlayView();
    }

    public final void clearActionPanel() {
        if (actionPanel != null)
            actionPanel.removeAllViews();
    }

    /**
     * Destroys the busy dialog under lockObject so that no other path can use or replace it
     * halfway. It then returns result 1 with the register, the ticket code and LASTACTION "LOCK"
     * before finishing.
     */
    public void ForceCerrarPantalla() {
        synchronized (lockObject) {
            inoutBusy.destroy(busyDialog);
            busyDialog = null;
        }
        callingIntent = new Intent();
        callingIntent.putExtra("CAJA", cashRegister);
        callingIntent.putExtra("CODIGO", ticketCode);
        callingIntent.putExtra("LASTACTION", "LOCK");
        ticketView = null;

        if (salesComponent != null) {
            salesComponent.closeView();
            salesComponent.destroy();
        }
        salesComponent = null;
        keyboard = null;

        setResult(DEFAULT_RESULT_CODE, callingIntent);
        finish();
    }

    /**
     * The listener is called with the creation result only after the ticket view reports back. It
     * may be null.
     */
    public final void createNewTicket(String data, final CompletionListener listener) {
        loginUser(data);
        ticketView.CreateNewTicket("", "", cashRegister, true, new cTicketView.ICreateNewTicketCallback() {
            @Override
            public void onTicketCreated(boolean ok, sdTicket createdTicket) {
                if (listener != null) listener.completed(ok);
            }
        });
    }

    /**
     * Builds the action panel, hidden by default, with the display text inside it, and adds it to
     * rootLayout. The themed colour set next overrides the cyan background.
     */
    public final void createActionPanel(ConstraintLayout rootLayout) {
        actionPanel = new LinearLayout(context);
        actionPanel.setOrientation(LinearLayout.VERTICAL);
        actionPanel.setVisibility(View.GONE);
        RelativeLayout.LayoutParams prm2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        prm2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        prm2.addRule(RelativeLayout.ALIGN_PARENT_END);
        prm2.setMargins(pBasics.DPtoPixels(10), pBasics.DPtoPixels(10), 0, 0);
        actionPanel.setLayoutParams(prm2);
        actionPanel.setBackgroundColor(Color.CYAN);
        actionPanel.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarbackgroundcolor", ""));
        actionPanel.setPadding(pBasics.DPtoPixels(10), pBasics.DPtoPixels(10), pBasics.DPtoPixels(10), pBasics.DPtoPixels(10));

        displayText  = new TextView(context);
        LinearLayout.LayoutParams prmA = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        displayText.setLayoutParams(prmA);
        displayText.setTextColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "actionbarmenutextcolor", ""));
        displayText.setTextSize(TypedValue.COMPLEX_UNIT_SP,22);
        displayText.setGravity(Gravity.CENTER);
        displayText.setText("");
        actionPanel.addView(displayText);
        rootLayout.addView(actionPanel);
    }

    /**
     * isBusy() false means the receipt is already paid, so payment is refused. Nothing happens
     * unless preCreated is set.
     */
    public final void startPayment() {
        if (!isBusy()) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_pay_paid_receipt), pEnum.MessageKind.Alert);
            return;
        }
        if (preCreated == true) {
            if (inPack == true) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                return;
            }
            if (inAdditional == true) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                return;
            }
            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COBRO) == false) {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                return;
            }
            // The wait loop sleeps while holding operationLock, polling every 100 ms until
            // operationInProgress clears. Whatever clears the flag must not need operationLock, or
            // this waits forever. An interrupt is logged and the loop keeps waiting.
            synchronized (operationLock) {
                // Esperamos a que este libre
                while (operationInProgress) {
                    try {
                        Thread.sleep(100, 0);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                // The auto-close timer is stopped before payment starts so that the sale is not
                // closed underneath the payment.
                disableAutoCloseVentaTimer();
                checkBatteryBeforeStart();
            }
        }
    }

    public final void createCard() {
        creatingIdentityCard = true;
        identityCardCreator = new cSalesCreateIdentityCard(this.context, context);
        identityCardCreator.setCardCaption(cCommon.getLanguageString(R.string.CREATE_ACCOUNT_WINDOW));
        identityCardCreator.setCardKind(pEnum.CardKind.Unbound);
        identityCardCreator.setCardParent(this.context);
        identityCardCreator.setOnSetValueButtonClickHandler((infoObject, identityCardType, createIdentityCardData) -> createAccountForIdentityCard(infoObject, identityCardType, createIdentityCardData));
        identityCardCreator.createLayout("main");
    }

    public void KB_Clear() {
        if (keyboard != null)
            keyboard.clearValue();
    }

    /**
     * Returns the number before "%". For example, "15%" gives 15.0. If the text does not parse, or
     * there is no "%", it returns 0.0.
     */
    public double KB_GetPercent() {
        if (KB_IsPercent()) {
            try {
                return Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("%")));
            } catch (Exception e) {
                return 0.0;
            }
        } else
            return 0.0;
    }

    /**
     * The keyboard value has the form "units*price". With no "*", the whole text is the price. For
     * example, "3*2.5" gives 2.5 and "2.5" gives 2.5. A lone "-" is rewritten to "-1*" as a side
     * effect. A trailing "*" makes the parse fail, which returns 0.0.
     */
    public double KB_GetPrice() {
        if (KB_IsEmpty()) return 0.0;
        if (KB_IsPercent()) return 0.0;
        if (pBasics.isEquals(keyboard.getValueAsString(), "-"))
            keyboard.setValue("-1*");

        if (keyboard.getValueAsString().indexOf("*") == -1) {
            try {
                return Double.parseDouble(keyboard.getValueAsString());
            } catch (Exception e) {
                return 0.0;
            }
        } else {
            if (keyboard.getValueAsString().indexOf("*") < keyboard.getValueAsString().length()) {
                try {
                    return Double.parseDouble(keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1));
                } catch (Exception e) {
                    return 0.0;
                }
            } else return 0.0;
        }
    }

    /**
     * Units are the text before "*". For example, "3*2.5" gives 3.0. A leading "*" or no "*" at
     * all gives 1. A lone "-" becomes "-1*", which gives -1.
     */
    public double KB_GetUnits() {
        if (KB_IsEmpty()) return 1;
        if (KB_IsPercent()) return 1;
        if (pBasics.isEquals(keyboard.getValueAsString(), "-"))
            keyboard.setValue("-1*");

        if (keyboard.getValueAsString().indexOf("*") > 0) {
            try {
                return Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
            } catch (Exception e) {
                return 1;
            }
        } else return 1;
    }

    public boolean KB_IsEmpty() {
        return (keyboard == null || !pBasics.isNotNullAndEmpty(keyboard.getValueAsString()));
    }

    public boolean KB_IsPercent() {
        return (keyboard != null && pBasics.isNotNullAndEmpty(keyboard.getValueAsString()) && keyboard.getValueAsString().contains("%"));
    }

    /**
     * This is a price only when there is no "*", or when "*" is followed by at least one
     * character. For example, "3*" is not a price.
     */
    public boolean KB_IsPrice() {
        if (KB_IsEmpty()) return false;
        if (KB_IsPercent()) return false;
        if (pBasics.isEquals(keyboard.getValueAsString(), "-"))
            keyboard.setValue("-1*");

        if (keyboard.getValueAsString().indexOf("*") == -1) return true;
        else if (keyboard.getValueAsString().indexOf("*") < keyboard.getValueAsString().length() - 1)
            return true;
        else return false;
    }

    /**
     * This is a units entry only when "*" appears after at least one character. Like the other KB_
     * checks, it may rewrite a lone "-" to "-1*".
     */
    public boolean KB_IsUnits() {
        if (KB_IsEmpty()) return false;
        if (KB_IsPercent()) return false;
        if (pBasics.isEquals(keyboard.getValueAsString(), "-"))
            keyboard.setValue("-1*");

        if (keyboard.getValueAsString().indexOf("*") > 0) return true;
        else return false;
    }

    /**
     * The pack and additional checks run before preCreated here, which is the reverse of
     * startPayment. The same wait on operationInProgress applies before startFastPayment(false).
     */
    public final void startQuickPayment() {
        if (inPack == true) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
            return;
        }
        if (inAdditional == true) {
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
            return;
        }
        if (preCreated == true) {
            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_COBRORAPIDO) == false) {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                return;
            }
            synchronized (operationLock) {
                // Esperamos a que este libre
                while (operationInProgress) {
                    try {
                        Thread.sleep(100, 0);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }
                disableAutoCloseVentaTimer();
                startFastPayment(false);
            }
        }
    }

    /**
     * Does nothing unless the ticket has a cashless account. The customer name falls back to "*"
     * when there is no ticket or the customer is not found.
     */
    public final void openOperations() {
        if (cPersistCashLess.getTicketCashlessAccountId(ticket) == null)
            return;
        ContentValues clientData;
        String clientName;
        if (ticket != null && (clientData = cTicket.GetClienteByCodigo(ticket.GetCabecera().getCliente())) != null) {
            clientName = clientData.getAsString("Nombre");
        } else {
            clientName = "*";
        }

        cPersistCashLess.getIdentityCardAndAccountByCode(cPersistCashLess.getTicketCashlessIdentityCardId(this.ticket),new cPersistCashLess.IIdentityCardAndAccountCallback() {
                                                                                                                @Override
                                                                                                                public void operationCompleted(cPersistCashLess.CashLessIdentityCardAndAccountResultData data) {
                                                                                                                    // The lookup callback can arrive off the UI thread,
                                                                                                                    // so the card or the message is shown through the
                                                                                                                    // main looper.
                                                                                                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                                                                                        @Override
                                                                                                                        public void run() {
                                                                                                                            if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
                                                                                                                                cSalesAccountOperations operationsCard = new cSalesAccountOperations(getContext(pSales.this), context);
                                                                                                                                operationsCard.setCardCaption(cCommon.getLanguageString(R.string.LIST_ACCOUNT_OPERATIONS_WINDOW));
                                                                                                                                operationsCard.setCardKind(pEnum.CardKind.Unbound);
                                                                                                                                operationsCard.setCardParent(context);
                                                                                                                                operationsCard.accountId = data.account.id;
                                                                                                                                operationsCard.identityCardId = data.identityCard.id;
                                                                                                                                operationsCard.customerName = clientName;
                                                                                                                                operationsCard.accountBalance = data.account.balance;
                                                                                                                                // The operations card cannot be cancelled.
                                                                                                                                operationsCard.UNBOUND_CAN_CANCEL = false;

                                                                                                                                operationsCard.createLayout("main");
                                                                                                                            } else {
                                                                                                                                pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), data.message, pEnum.MessageKind.Alert);
                                                                                                                                return;
                                                                                                                            }
                                                                                                                        }
                                                                                                                    });
                                                                                                                }
                                                                                                            }

        );



    }

    /**
     * Loads each device. Any device can be null, and each is started only if present.
     */
    public void OpenDevices() {

        customerDisplay = dDevices.loadDeviceCustomerDisplay();
        drawer = dDevices.loadDeviceDrawer();

        barcodeScanner = dDevices.loadDeviceScanner();
        magneticReader = dDevices.loadDeviceMagnetic();

        proximityReader = dDevices.loadDeviceProximity();

        if (drawer != null) {
            drawer.OpenPort();
        }

        if (barcodeScanner != null) {
            barcodeScanner.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String a) {
                    externalBarcodeRead(a);
                }
            });
            barcodeScanner.InitAsync();
        }
        if (magneticReader != null) {
            magneticReader.OpenPort();
            magneticReader.setOnSerialReceiverListener(new fpBaseDevice.OnSerialReceiverListener() {
                @Override
                public void onSerialReceived(String a) {
                    // Magnetic reads are ignored while the activity is not active. Handling is
                    // posted to rootLayout, so it runs on the UI thread.
                    if (isPreCreated(pSales.this)) {
                        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                invokeProcessIdentityCard(pSales.this, a, new IProcessIdentityCard() {
                                    @Override
                                    public void applied() {

                                    }

                                    @Override
                                    public void notApplied() {
                                        // A swipe that is not applied as an identity card is tried
                                        // as a customer card number, and the customer is set on
                                        // the ticket if one is found.
                                        ContentValues cliente = cTicket.GetClienteByTarjeta(a);
                                        if (cliente != null)
                                            getTicketView(pSales.this).setCliente(cliente);
                                    }
                                });


                            }
                        });
                    }
                }
            });
            magneticReader.InitAsync();
        }
        if (cCommon.IsPRXDeviceConfigured()) {
            // The listener is removed before being added, so calling OpenDevices again does not
            // register it twice.
            cCommon.RemovePRXDeviceCallback(prxListener);
            cCommon.AddPRXDeviceCallback(prxListener);
        }
    }
    public interface CompletionListener {
        void completed(boolean correcto);
    }
    public Boolean stateFlag;

    public final void sendProformaToCloud(sdTicket cd) {
        // Nothing is sent unless cloud proformas are enabled. The send result is ignored by the
        // callback.
        if (!fpConfigData.isProformaCloudEnabled()) return;

        SendProformaToCloud.SendV2(psCommon.INSTANCE.getMTrainingUsuario(),cd, new SendProformaToCloud.ISendV2Callback() {
            @Override
            public void completed(boolean success) {
            }
        });

    }

    public final void rechargeAccount() {

        // Tickets without a cashless account are left alone.
        if (cPersistCashLess.getTicketCashlessAccountId(this.ticket) == null) return;

        // "*" is the name passed on when the ticket has no matching customer.
        String zClienteName="*";
        ContentValues zCliente = null;
        if (this.ticket!=null) {
            zCliente=cTicket.GetClienteByCodigo(this.ticket.GetCabecera().getCliente());
            if (zCliente!=null) zClienteName=zCliente.getAsString("Nombre");
        }
        cPersistCashLess.getIdentityCardAndAccountByCode(cPersistCashLess.getTicketCashlessIdentityCardId(this.ticket), new pSales$RechargeAccountLookup(this,zClienteName));
    }

    public final void selectCustomer() {

        // The checks run in order: paid receipt, then pack, then additional. Only the first one
        // that matches is reported.
        if (!this.isBusy()) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
        } else if (inPack) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
        } else if (inAdditional) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
        } else {
            if (this.ticketView != null) {
                this.ticketView.PARENTACTIVITY = this;
                this.IS_CLIENTE_NOW = true;
                this.ticketView.ShowViewClientes();
            } else {
                this.ticketView.PARENTACTIVITY = this;
                this.IS_CLIENTE_NOW = true;
                this.ticketView.ShowViewClientes();
            }
        }
    }

    public void RecoverOrCreateTicket(final String parametro) {
        // Without a ticket view there is nothing to show a ticket in. Only the pending busy dialog
        // is dismissed, under the same lock that guards its creation.
        if (this.ticketView == null) {
            synchronized (lockObject) {
                if (this.busyDialog != null)
                    inoutBusy.destroy(this.busyDialog);
                this.busyDialog = null;
            }
            return;
        }

        this.ticketView.ShowEmptyTicket();

        // Listeners are cleared before the reference is dropped, so the old ticket stops reacting
        // to changes.
        if (this.ticket != null) {
            this.ticket.clearAllListeners();
            this.ticket = null;
        }
        this.ticketView.TICKET = null;
        this.ticket = null;

        // A null parameter leaves the empty ticket on screen and loads nothing.
        if (parametro == null) return;

        if (parametro.contains("*")) {
            // The parameter has the form "puesto*zona" and is split at the first '*'. For example,
            // "12*T1" gives puesto "12" and zona "T1". Any later '*' stays inside zona.
            final String puesto = parametro.substring(0, parametro.indexOf("*"));
            final String zona = parametro.substring(parametro.indexOf("*") + 1);

            // When the zone or the position is unknown, the user is alerted and a fresh ticket is
            // prepared with no zone or position.
            if (!cTicket.isZonaExists(zona)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Zona_Inexistente), pEnum.MessageKind.Alert);
                ticketView.PreCreateNewTicket(null, null, cashRegister);
                return;
            }
            if (!cTicket.IsPuestoExists(zona,puesto)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente), pEnum.MessageKind.Alert);
                ticketView.PreCreateNewTicket(null, null, cashRegister);
                return;
            }
            cDBTicket.cCommGetTableIsFreeData tiableisFreeData = new cDBTicket.cCommGetTableIsFreeData();
            cDBTicket.cCommGetTableIsFree tableisFree = new cDBTicket.cCommGetTableIsFree();
            tiableisFreeData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            tiableisFreeData.ZONA = zona;
            tiableisFreeData.PUESTO = puesto;
            tableisFree.setOnGetTableIsFreeListener(new TableFreeListener(this,zona,puesto));
            tableisFree.execute(tiableisFreeData);

            // The busy dialog is raised only after the free-table query has been started. The lock
            // plus the null check mean a second call never stacks another dialog on top of one
            // already showing.
            synchronized (lockObject) {
                if (this.busyDialog == null) {
                    if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                        this.busyDialog = inoutBusy.showTransparent(this);
                    } else {
                        busyDialog = inoutBusy.show(this, true);
                    }
                }
            }

        } else {
            // The zone is cleared first, so a position that exists in no zone does not keep the
            // previous one.
            this.currentZone = "";
            if (!cTicket.IsPuestoExists(parametro)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Codigo_Puesto_Inexistente), pEnum.MessageKind.Alert);
                ticketView.PreCreateNewTicket(null, null, cashRegister);
                return;
            }
            ArrayList<ContentValues> zZonas = cTicket.GetZonasByCodigoPuesto(parametro);
            // A position that belongs to exactly one zone goes straight to the free-table check.
            // Any other count opens the zone selector.
            if (zZonas.size() == 1) {
                this.currentZone = zZonas.get(0).getAsString("Codigo");
                cDBTicket.cCommGetTableIsFreeData tiableisFreeData = new cDBTicket.cCommGetTableIsFreeData();
                cDBTicket.cCommGetTableIsFree tableisFree = new cDBTicket.cCommGetTableIsFree();
                tiableisFreeData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                tiableisFreeData.ZONA = this.currentZone;
                tiableisFreeData.PUESTO = parametro;
                tableisFree.setOnGetTableIsFreeListener(new TableFreeListenerAlt(this,parametro));
                tableisFree.execute(tiableisFreeData);

                synchronized (lockObject) {
                    if (this.busyDialog == null) {
                        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                            this.busyDialog = inoutBusy.showTransparent(this);
                        } else {
                            busyDialog = inoutBusy.show(this, true);
                        }
                    }
                }
            } else {
                cSalesZoneSelector zSelector = new cSalesZoneSelector(context, context);
                zSelector.setCardCaption(cCommon.getLanguageString(R.string.Busquedas____));
                zSelector.setCardKind(pEnum.CardKind.Unbound);
                zSelector.setCardParent(context);
                zSelector.Zonas = zZonas;
                zSelector.setOnSetValueButtonClickZonasHandler(new ZoneButtonClickHandler(this,parametro));
                zSelector.createLayout("main");

                // While the selector is open, a ticket with an empty zone and position is
                // prepared. The handler carries the chosen zone forward.
                ticketView.PreCreateNewTicket("", "", cashRegister);
            }
        }
    }

    public final void hideOverlayView() {
        if (this.actionPanel!=null)
        this
                .actionPanel
                .setVisibility(View.GONE);
    }

    public void SaveTicketAndRecover(final String parametro, int MODE) {
        // On the Belgium fiscal engine, the fiscal device must answer as online before saving. The
        // listener continues with the same parameter and mode.
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new SaveTicketFiscalizeStatusListener(this,parametro,MODE));
        } else {
            SaveTicketAndRecover_Internal(parametro,MODE);
        }
    }

    public void SaveTicketAndRecoverTable(final String parametro) {
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new SalesFiscalStatusListener(this,parametro));
        } else {
            SaveTicketAndRecoverTable_Internal(parametro);
        }
    }

    public void SaveTicketAndRecoverTable_Internal(final String parametro) {

        // A ticket with no zone has no table to hold it, so a receipt name is asked for before it
        // is saved. The parking name is preferred over the customer name as the suggested value.
        if (this.ticket != null && !pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getZona())) {
            final cSalesChangeReceiptName zGetName = new cSalesChangeReceiptName(this.context, this.context);

            if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getNombreParking()))
                zGetName.NombreActual = this.ticket.GetCabecera().getNombreParking();
            else if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getCliente_Nombre()))
                zGetName.NombreActual = this.ticket.GetCabecera().getCliente_Nombre();

            zGetName.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
            zGetName.setCardKind(pEnum.CardKind.Unbound);
            zGetName.setCardParent(context);
            zGetName.setOnSetValueButtonClickHandler(new ParkingNameClickHandler(this,zGetName,parametro));
            zGetName.createLayout("main");
        } else {
            if (this.ticket != null) {
                cDBTicket.cCommSaveTicket saveTicket = new cDBTicket.cCommSaveTicket();
                cDBTicket.cCommSaveTicketData saveTicketData = new cDBTicket.cCommSaveTicketData();
                saveTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                saveTicketData.TICKET = this.ticket;
                saveTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                    @Override
                    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                        // The next ticket is recovered only after a successful save. On failure
                        // the current ticket stays on screen.
                        if (result == syTickets.syResult.syOK)
                            RecoverOrCreateTicket(parametro);
                    }
                });
                saveTicket.execute(saveTicketData);
            } else {
                // A ticket code above -1 means a ticket is still held on this cash register. It is
                // unlocked before the next one is loaded. With no code held, recovery goes ahead
                // directly.
                if (this.ticketCode > -1) {
                    cDBTicket.cCommUnlockTicket unlockTicket = new cDBTicket.cCommUnlockTicket();
                    cDBTicket.cCommUnlockTicketData unlockTicketData = new cDBTicket.cCommUnlockTicketData();
                    unlockTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    unlockTicketData.CAJA = this.cashRegister;
                    unlockTicketData.CODIGO = this.ticketCode;
                    unlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                        @Override
                        public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                            if (result!=syTickets.syResult.syOK) {
                                // The completion callback posts to the main looper so the error
                                // message is shown on the UI thread.
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pMessage.ShowMessage(
                                                        getContext(pSales.this),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "Informaci\u00f3n al usuario"),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "ERROR_SAVE_TICKET"),
                                                        pEnum
                                                                .MessageKind
                                                                .Error);
                                            }
                                        });
                                return;
                            }
                            if (result == syTickets.syResult.syOK)
                                RecoverOrCreateTicket(parametro);
                        }
                    });
                    unlockTicket.execute(unlockTicketData);
                } else {
                    RecoverOrCreateTicket(parametro);
                }
            }
        }
    }

    public void SaveTicketAndRecover_Internal(final String parametro, final int MODE) {
        // The name prompt appears only when the zoneless ticket actually has lines entered. Empty
        // tickets skip it and fall through to deletion below.
        if (this.ticket != null && !pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getZona())
                                                            &&
                                                AreLinesEntered(this.ticket)
          ) {

            final cSalesChangeReceiptName zGetName = new cSalesChangeReceiptName(this.context, this.context);
            if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getNombreParking()))
                zGetName.NombreActual = this.ticket.GetCabecera().getNombreParking();
            else if (pBasics.isNotNullAndEmpty(this.ticket.GetCabecera().getCliente_Nombre()))
                zGetName.NombreActual = this.ticket.GetCabecera().getCliente_Nombre();
            zGetName.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
            zGetName.setCardKind(pEnum.CardKind.Unbound);
            zGetName.setCardParent(context);
            zGetName.setOnSetValueButtonClickHandler(new pSales$ReceiptNameChange(this,zGetName,parametro,MODE));
            zGetName.createLayout("main");
        } else {
            if (this.ticket != null) {
                if (AreLinesEntered(this.ticket)) {
                    this.ticketView.SaveTicket(new cTicketView.ISaveTicket() {
                        @Override
                        public void completed(syTickets.syResult result) {
                            if (result != syTickets.syResult.syOK) {
                                new Handler(Looper.getMainLooper())
                                        .post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pMessage.ShowMessage(
                                                        getContext(pSales.this),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "Informaci\u00f3n al usuario"),
                                                        cComponentsCommon
                                                                .INSTANCE
                                                                .getMasterLanguageString(
                                                                        "ERROR_SAVE_TICKET"),
                                                        pEnum
                                                                .MessageKind
                                                                .Error);
                                            }
                                        });
                                return;
                            }
                            // On a successful save, the requested ticket is shown in the given
                            // mode. Any failure returns after the message and shows nothing new.
                            getTicketView(pSales.this).ShowTicket(parametro, MODE);
                        }
                    });
                } else {
                    // A ticket with no lines is deleted completely instead of being saved.
                    // ONLYOWNER limits the deletion according to the user's ticket-lock override
                    // permission.
                    cDBTicket.cCommDeleteTicket deleteTicket = new cDBTicket.cCommDeleteTicket();
                    cDBTicket.cCommDeleteTicketData deleteTicketData = new cDBTicket.cCommDeleteTicketData();
                    deleteTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    deleteTicketData.CAJA = this.ticket.GetCabecera().getCaja();
                    deleteTicketData.CODIGO = this.ticket.GetCabecera().getNumticket();
                    deleteTicketData.USUARIO = cMainObject.INSTANCE.getUSUARIO();
                    deleteTicketData.FULLDELETE = true;
                    cTicket.zTicket zTicket = cTicket.getzTicket();
                    deleteTicketData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, zTicket);

                    deleteTicket.SetOncCommCompleted(new pSales$TicketDeleted(this,parametro,MODE));
                    deleteTicket.execute(deleteTicketData);
                }
            } else {
                if (this.ticketCode > -1) {
                    cDBTicket.cCommUnlockTicket unlockTicket = new cDBTicket.cCommUnlockTicket();
                    cDBTicket.cCommUnlockTicketData unlockTicketData = new cDBTicket.cCommUnlockTicketData();
                    unlockTicketData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                    unlockTicketData.CAJA = this.cashRegister;
                    unlockTicketData.CODIGO = this.ticketCode;
                    unlockTicket.SetOncCommCompleted(new SalesUnlockSaveTicketCallback(this,parametro,MODE));
                    unlockTicket.execute(unlockTicketData);
                }
            }
        }
    }

    public void SetPropinaOnTicket(final sdTicket currentTicket,final String _MEDIO,final Double _IMPORTE,final String _DIVISA) {
        sdTicketPayment PAGO = currentTicket.AddLineaPago();

        // The payment is frozen while its fields are filled one by one and unfrozen at the end, so
        // the setters run as one batch.
        PAGO.Freeze();
        PAGO.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
        PAGO.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        // The line number is taken from the size of the payment list after AddLineaPago has run.
        PAGO.setLinea(currentTicket.GetPagosTicket().size());
        PAGO.setMedioPago(_MEDIO);
        PAGO.setMedioPago_Nombre(cPersistMedios.getNombre(_MEDIO));
        PAGO.setEstado("A");

        // An empty or missing currency falls back to the configured client currency. The
        // comparison below then takes the same-currency branch.
        if (!pBasics.isNotNullAndEmpty(_DIVISA)) {
            PAGO.setDivisa(fpConfigData.getConfig("CLNT", "DIVISA"));
        } else {
            PAGO.setDivisa(_DIVISA);
        }

        if (pBasics.isEquals(PAGO.getDivisa(), fpConfigData.getConfig("CLNT", "DIVISA"))) {
            PAGO.setImporte(_IMPORTE);
            PAGO.setImporteDivisa(_IMPORTE);
            PAGO.setTotalRecibido(_IMPORTE);
        } else {
            ContentValues _divisa = cDBCurrencies.GetDivisa(PAGO.getDivisa());
            if (_divisa!=null) {
                // Converts the amount into the main currency by dividing by the currency's
                // Conversion value. For example, 20.0 at Conversion 4.0 stores Importe 5.0 and
                // TotalRecibido 5.0, while ImporteDivisa keeps the 20.0 that was handed over.
                Double zImportePrincipal = _IMPORTE / _divisa.getAsDouble("Conversion");
                PAGO.setImporte(zImportePrincipal);
                PAGO.setImporteDivisa(_IMPORTE);
                PAGO.setTotalRecibido(zImportePrincipal);
            } else {
                // If the currency record is not found, the amount is stored unconverted in all
                // three fields, the same as for the main currency.
                PAGO.setImporte(_IMPORTE);
                PAGO.setImporteDivisa(_IMPORTE);
                PAGO.setTotalRecibido(_IMPORTE);
            }
        }

        PAGO.setCajaCobro(fpConfigData.getConfig("CAJA","CAJA"));
        PAGO.UnFreeze();
    }

    public void SetSalesActions() {
        this.GenericActionBar = new fpActionBar(this.context);

        this.GenericActionBar.ActivityMenu = this.ActivityMenu;
        this.GenericActionBar.DrawerMenu = this.DrawerMenu;

        this.GenericActionBar.setParentView(this.layoutActionsPDA);

        this.GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);

        // Kiosk mode gets only a single exit action, under the "Continuar" code with the "Salir"
        // caption.
        if (!(cMainObject.INSTANCE.getCurrentPragma().isKiosk)) {

                this.GenericActionBar.AddAction(this.CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar")).setForceShow(fpAction.ForceShowEnum.IconText);

                fpDeviceScanner deviceScanner = dDevices.loadDeviceScanner();
                // The barcode action is added only for scanners that use the camera or are
                // triggered. Its presence changes whether Tarifa and Acciones are mandatory below.
                if (deviceScanner != null && (deviceScanner.IsCamera() || deviceScanner.IsTriggered()))
                    this.GenericActionBar.AddAction(this.CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

                this.GenericActionBar.AddAction(this.CreateAction("SearchProducts", cCommon.getLanguageString(R.string.searchProducts), "aa_searchproducts")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);

                this.GenericActionBar.AddAction(this.CreateAction("SearchReceipts", cCommon.getLanguageString(R.string.searchReceipts), "aa_searchtickets")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

                this.GenericActionBar.AddAction(this.CreateAction("Cliente", cCommon.getLanguageString(R.string.Cliente), "aa_clientes")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);

                // Tarifa is mandatory when there is no barcode action, or on screens of 6 inches
                // and above. Otherwise it may be hidden when space runs out.
                if (this.GenericActionBar.getActionByCode("CodBarras")==null)
                    this.GenericActionBar.AddAction(this.CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);
                else if (pBasics.isPlus6Inch())
                    this.GenericActionBar.AddAction(this.CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);
                else
                    this.GenericActionBar.AddAction(this.CreateAction("Tarifa", cCommon.getLanguageString(R.string.Tarifa), "aa_tarifas")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(false);

                // The service-kind action appears only if at least one POS service type exists.
                if (cPersistTiposServicio.GetTiposServicioCount(cPersistTiposServicio.AmbitoEnum.pos) > 0)
                    this.GenericActionBar.AddAction(this.CreateAction("TiposServicio", cCommon.getLanguageString(R.string.Servicio), "aa_servicekind")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon);

                // On screens of 8 inches and above, the Acciones action is not added to the bar.
                boolean shouldShowInMencu = pBasics.isPlus8Inch() ? true : false;

                if (!shouldShowInMencu) {
                    if (this.GenericActionBar.getActionByCode("CodBarras")==null) {
                        if (pBasics.isPlus6Inch())
                            this.GenericActionBar.AddAction(this.CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(true);
                        else
                            this.GenericActionBar.AddAction(this.CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(false);
                    } else {
                        this.GenericActionBar.AddAction(this.CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon).setIsMandatoryshow(false);
                    }
                }
        } else {
            this.GenericActionBar.AddAction(this.CreateAction("Continuar", cCommon.getLanguageString(R.string.Salir), "aa_continuar")).setForceShow(fpAction.ForceShowEnum.IconText);
        }

        // The visual component is built only after every action has been added, so it includes all
        // of them.
        this.GenericActionBar.CreateVisualComponent();
        this.GenericActionBar.Show();
    }
    /**
     * Builds and shows the long-press popup for a product: favourite, product sheet, price change,
     * out of stock, tariff price and, when stock is controlled, current and minimum stock.
     */
    public void ShowLongClickPopup(final cSalesProductsAdapterItem pPFItem, cPersistProducts.cArticulo currentArticulo)
    {
        bottomActionBar = new fpActionBar(context);
        bottomActionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        bottomActionBar.setParentView(cGenericActivity.findActionBar(this));
        bottomActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        bottomActionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);

        // Landscape cash registers get four columns and extra width; every other layout gets two.
        if (pBasics.isLandscapeCashRegister()) {
            bottomActionBar.setNumColumns(4);
            bottomActionBar.setLandscapeEcrExtraWidth(true);
        } else {
            bottomActionBar.setNumColumns(2);
        }
        // With a live cloud setup link the favourite action is still listed, but disabled through
        // the false flag.
        if (!cCloudCommon.isSetupLinkAliveAndNotForcedEdition()) {
            if (currentArticulo.isfavorito)
                bottomActionBar.AddAction(CreateAction("NOFavorito", cCommon.getLanguageString (R.string.Eliminar_de_Favoritos), cCommon.getDrawable(R.drawable.act_nofav), currentArticulo));
            else
                bottomActionBar.AddAction(CreateAction("SIFavorito", cCommon.getLanguageString (R.string.Anyadir_a_Favoritos), cCommon.getDrawable(R.drawable.act_fav), currentArticulo));
        } else {
            if (currentArticulo.isfavorito)
                bottomActionBar.AddAction(CreateAction("NOFavorito", cCommon.getLanguageString (R.string.Eliminar_de_Favoritos), cCommon.getDrawable(R.drawable.act_nofav), currentArticulo, false));
            else
                bottomActionBar.AddAction(CreateAction("SIFavorito", cCommon.getLanguageString (R.string.Anyadir_a_Favoritos), cCommon.getDrawable(R.drawable.act_fav), currentArticulo, false));
        }
        bottomActionBar.AddAction(CreateAction("ShowKds", cCommon.getLanguageString (R.string.Mostrar_Ficha_Producto), cCommon.getDrawable(R.drawable.act_invitacion), currentArticulo, true));

        if (ticketView.CanChangePrice(pPFItem.getCodigo(), false, currentArticulo))
            bottomActionBar.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString (R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), currentArticulo));
        else
            bottomActionBar.AddAction(CreateAction("CambiarPrecio", cCommon.getLanguageString (R.string.Modificar_precio_en_ticket), cCommon.getDrawable(R.drawable.act_precio), currentArticulo, false));

        // Changing the price in the tariff also needs no live cloud setup link, while changing it
        // only in the ticket depends on CanChangePrice alone.
        if ((ticketView.CanChangePrice(pPFItem.getCodigo(), false, currentArticulo))&&(!cCloudCommon.isSetupLinkAliveAndNotForcedEdition()))
            bottomActionBar.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString (R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), currentArticulo));
        else
            bottomActionBar.AddAction(CreateAction("CambiarPrecioTarifa", cCommon.getLanguageString (R.string.Modificar_precio_en_tarifa_y_en_ticket), cCommon.getDrawable(R.drawable.act_preciotarifa), currentArticulo, false));

        // The out of stock action is offered only for installation type "1" with a configured
        // cloud link; the empty action after it fills the rest of its row so the price row starts
        // on a fresh line.
        if ((pBasics.isEquals(fpConfigData.getConfig("CAJA", "TIPOINSTALACION"), "1"))&&(cCloudCommon.isConfigured())) {
            bottomActionBar.AddAction(CreateAction("OutOfStock", cCommon.getLanguageString(R.string.mark_product_out_of_stock), cCommon.getDrawable(R.drawable.act_x), currentArticulo));
            fpAction tmpAction = new fpAction();
            tmpAction.setActionKind(fpAction.ActionKind.Empty);
            bottomActionBar.AddAction(tmpAction);
        }

        // A null price means the product has no tariff price, and the tariff price row is then
        // left out.
        Double cost = getProductPrice(currentArticulo.codigo);
        if (cost != null) {
            StringBuilder caption = new StringBuilder();
            LanguageStringAppender.appendLanguageString(R.string.Precio_Tarifa, caption, " ");
            bottomActionBar.AddAction(CreateAction("DUMMY", caption.append(psCommon.INSTANCE.getNFormat().format(cost)).toString(), cCommon.getDrawable(R.drawable.act_preciotarifa), currentArticulo).setActionKind(fpAction.ActionKind.ColoredBox).setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "popup_colorbutton_1", "")));
        }

        if (cCommon.IsStocksAvailable() && currentArticulo.controlastock)
        {
            final cPersistProducts.cArticulo fArticulo = currentArticulo;
            // The stock row is added only after the background stock check returns, so the popup
            // is shown from the callback and not from the code below; showing it earlier would
            // leave the stock row out.
            DefaultExecutorSupplier.getInstance().forLightWeightBackgroundTasks().submit(new cPersistProducts.cArticulo.StockChecker(currentArticulo, 0.0, true, new cPersistProducts.cArticulo.StockChecker.IStockCheckerCallback() {
                @Override
                public void completed(final boolean callbackSuccess, final double stock) {
                    // The checker calls back off the UI thread; the action bar is built and shown
                    // only on the UI thread, hence the hop through runOnUiThread.
                    pSales.this.runOnUiThread(new Runnable() {
                        public void run() {
                            StringBuilder stockCaption = new StringBuilder();
                            LanguageStringAppender.appendLanguageString(R.string.Stock_actual_, stockCaption, " ");
                            // The stock row is added whatever callbackSuccess says, so a failed
                            // check still shows the value passed back in stock.
                            bottomActionBar.AddAction(CreateAction("DUMMY", stockCaption.append(psCommon.INSTANCE.getUFormat().format(stock)).append("\n").append(cCommon.getLanguageString (R.string.Stock_minimo_)).append(" ").append(psCommon.INSTANCE.getUFormat().format(fArticulo.stockminimo)).toString(), cCommon.getDrawable(R.drawable.act_preciotarifa), fArticulo).setActionKind(fpAction.ActionKind.ColoredBox).setColor(cInterface.getColorElement(psCommon.currentPragma.pragmaKind, "popup_colorbutton_2", "")));
                            // A registered createPopupListener takes over showing the bar; only
                            // without one does the activity build and show it itself.
                            if (createPopupListener != null)
                                createPopupListener.OnShow(bottomActionBar);
                            else {
                                bottomActionBar.CreateVisualComponent();
                                bottomActionBar.Show();
                            }
                        }
                    });
                }
            }));
        }
        else {
            // Without stock control the popup is shown at once, with the same listener-or-default
            // choice as the stock path.
            if (createPopupListener != null)
                createPopupListener.OnShow(bottomActionBar);
            else {
                bottomActionBar.CreateVisualComponent();
                bottomActionBar.Show();
            }
        }
    }

    /**
     * Builds and shows the general actions popup; the reprint, German work reprint, meal ticket,
     * gift ticket, X report and next turn actions each appear only under their own region,
     * configuration or connection condition.
     */
    public void ShowActionsPopup()
    {
        actionsPopupBar = new fpActionBar(this);
        actionsPopupBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionsPopupBar.setParentView(cGenericActivity.findActionBar(this));
        actionsPopupBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);

        if (pBasics.isLandscapeCashRegister()) {
            actionsPopupBar.setNumColumns(4);
            actionsPopupBar.setLandscapeEcrExtraWidth(true);
        } else {
            actionsPopupBar.setNumColumns(2);
        }

        actionsPopupBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        actionsPopupBar.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString (R.string.Abrir_Cajon), cCommon.getDrawable(R.drawable.act_cajon), ""));
        if (fpRegionData.getConfigBoolean("REPRINT_TICKET"))
            actionsPopupBar.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString (R.string.Reimprimir), cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        if ((cCommon.IsRegionGermany())&&(pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))))
            actionsPopupBar.AddAction(CreateAction("REIMPRIMIRWORK", cCommon.getLanguageString (R.string.ReimprimirWork), cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
            actionsPopupBar.AddAction(CreateAction("FICHEREPAS", cCommon.getLanguageString (R.string.FICHE_REPAS_BUTTON), cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        actionsPopupBar.AddAction(CreateAction("EMAIL", cCommon.getLanguageString (R.string.Enviar_last_email), cCommon.getDrawable(R.drawable.act_email1), ""));
        actionsPopupBar.AddAction(CreateAction("CAJA", cCommon.getLanguageString (R.string.Movimientos_Parte_de_Caja), cCommon.getDrawable(R.drawable.act_movcaja), ""));

        actionsPopupBar.AddAction(CreateAction("PROFORMA", cCommon.getLanguageString (R.string.Proforma), cCommon.getDrawable(R.drawable.act_proforma1), ""));
        if (fpRegionData.getConfigBoolean("TICKET_REGALO"))
            actionsPopupBar.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString (R.string.Ticket_Regalo), cCommon.getDrawable(R.drawable.act_ticketregalo), ""));

        // The X report is offered only with a local connection.
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local)
            actionsPopupBar.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString (R.string.VENTA_INFORME_X), cCommon.getDrawable(R.drawable.act_x), ""));

        if (cKdsCommon.isTurnoActivated())
            actionsPopupBar.AddAction(CreateAction("NEXTTURNO", currentKey + " " + cCommon.getLanguageString (R.string.KB_NEXT_TURNO), cCommon.getDrawable(R.drawable.act_x), ""));

        actionsPopupBar.CreateVisualComponent();
        actionsPopupBar.Show();
    }

    public void ShowViewClientes() {
        // The client list opens only while isBusy() returns true; in any other state the call does
        // nothing.
        if (!isBusy()) return;
        Intent intent = new Intent(context, pConfigurationLauncher.class);
        Bundle extras = new Bundle();
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
        startActivityForResult(intent,100);
    }
    public final boolean isPendingFlagSet() { if (pendingFlag) return true; else return false; }

    // Stage 0 creates a cashless money account for the customer of the new identity card.
    public final Boolean createAccountForIdentityCard(Object sender, int stage, cSalesCreateIdentityCard.cSalesCreateIdentityCardData data) {
        if (stage == 0) {
            cPersistCashLess.Account tmpAccount = new cPersistCashLess.Account();
            // The account code and id both take the identity card code, so the card and its
            // account share one key.
            tmpAccount.code = tmpAccount.id = data.identityCardCode;
            ContentValues cliente = cTicket.GetClienteByCodigo(data.customerCode);
            if (cliente == null) {
                // The message is posted to the main looper because this method may run off the UI
                // thread.
                new Handler(Looper.getMainLooper()).post(new CustomerNotFoundMessage(this));
                return false;
            }
            tmpAccount.customerId = cliente.getAsString("CustomerId");
            tmpAccount.kind = cPersistCashLess.AccountKind.Money.value();
            tmpAccount.balance = 0.0;
            tmpAccount.status = cPersistCashLess.AccountStatus.Active.value();
            tmpAccount.companyId = cCloudCommon.getSelectedCompany();
            tmpAccount.stores = new String[0];
            tmpAccount.manuallyOperated = cPersistCashLess.AccountOperatedManually.manuallyAndAutomatic.value();
            tmpAccount.creationDate = CurrentDateProvider.getCurrentDate();
            tmpAccount.lastUpdateDate = CurrentDateProvider.getCurrentDate();
            // The expiration date is a fixed yyyyMMdd value far in the future.
            tmpAccount.expirationDate = "21991231";
            // Account creation reports back through AccountCreatedCallback; creatingIdentityCard
            // is cleared below right away, without waiting for it.
            cPersistCashLess.createAccount(tmpAccount, new AccountCreatedCallback(this, data));
        }
        creatingIdentityCard = false;
        return true;
    }

    public final void closeScreenAfterCardError(){
        ForceCerrarPantalla();
    }

    public final void closeScreenAfterAccountError(){
        ForceCerrarPantalla();
    }

    public final void closeScreenAfterDialog() {
        ForceCerrarPantalla();
    }

    public final void closeScreenAfterTimeout() {
        ForceCerrarPantalla();
    }

    /**
     * The drawer opens only with the UP_ABRIRCAJON permission, and each opening is also recorded
     * on the ticket.
     */
    public void openCashDrawerIfAllowed() {
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON)) {
            DRA_OpenDrawer();
            cTicket.AddCashDrawerOpenAction();
        } else
            pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
    }

    public final void closeScreenIfNotSuccess(boolean success) {
        if (!success)
            ForceCerrarPantalla();
    }

    public final void openCashMovements() {
        Intent intent = new Intent(this, pDailyCash.class);
        intent.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
        intent.putExtra("CAJA", cTicket.Get_Caja());
        // The daily cash entry opened for the current training mode is passed as the code.
        intent.putExtra("CODIGO", cTicket.Get_Parte_Caja_Open(cMainObject.INSTANCE.getTRAINING()));
        startActivityForResult(intent, 33);
    }

    public final void postIdentityCardResult(IProcessIdentityCard processIdentityCard, final cPersistCashLess.CashLessIdentityCardAndAccountResultData data) {
        // The result is shown on the main looper, so this may be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> showIdentityCardResult(data,processIdentityCard));
    }

    /**
     * Expired card, expired account and unknown customer each show an alert and then still report
     * applied(); only a failed operation reports notApplied(). When ticketView is null and the
     * card and account are valid, neither callback is called.
     */
    public final void showIdentityCardResult(final cPersistCashLess.CashLessIdentityCardAndAccountResultData data, IProcessIdentityCard processIdentityCard) {
        if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
            if (data.identityCard.isExpired()) {
                // The callback is posted again to the main looper after the alert is dismissed, so
                // the caller runs after the dialog has closed.
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.IdentityCardExpired), pEnum.MessageKind.Alert, () -> new Handler(Looper.getMainLooper()).post(() -> {
                    if (processIdentityCard != null)
                        processIdentityCard.applied();
                }));
            } else {
                if (data.account.isExpired()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.AccountExpired), pEnum.MessageKind.Alert, () -> new Handler(Looper.getMainLooper()).post(() -> {
                        if (processIdentityCard != null)
                            processIdentityCard.applied();
                    }));
                } else {
                    if (ticketView != null) {
                        ContentValues cliente = cTicket.GetClienteById(data.account.customerId);
                        if (cliente != null)
                            ticketView.setCliente(cliente, new CashlessAssignListener(this, data, cliente, processIdentityCard));
                        else
                            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CustomerDoesNotExist), pEnum.MessageKind.Alert, () -> new Handler(Looper.getMainLooper()).post(() -> {
                                if (processIdentityCard != null)
                                    processIdentityCard.applied();
                            }));
                    }
                }
            }
        } else
            pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), data.message, pEnum.MessageKind.Alert, () -> new Handler(Looper.getMainLooper()).post(() -> {
                if (processIdentityCard != null)
                    processIdentityCard.notApplied();
            }));
    }

    /**
     * Cancels and drops the auto close timer; calling it again, or with no timer, does nothing.
     */
    public void disableAutoCloseVentaTimer() {
        if (autoCloseTimer!=null) {
            autoCloseTimer.cancel();
            autoCloseTimer.purge();
            autoCloseTimer=null;
        }
    }

    /**
     * Asks the KDS for the current turn, stores its code as the last key and writes it on the
     * NextTurno key of the lower keyboard; on failure "#error#" is stored and shown instead and an
     * error toast appears.
     */
    public final void loadCurrentTurno() {
        new cKdsCurrentTurno(this, new cKdsCurrentTurno.iFactoryKDSCurrentTurnoCallback() {
            @Override
            public void Finalized(boolean success, cTurnoData data) {
                if (success) {
                    pSales.setCurrentKey(pSales.this, data.TurnCode);
                    // The result may arrive off the UI thread, so the key is redrawn from the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The check goes through getKeyboardLower but the loop reads
                            // lowerKeyboard, so both are expected to refer to the same keyboard.
                            if (pSales.getKeyboardLower(pSales.this)!=null) {
                                if (lowerKeyboard.getButtons()!=null) {
                                    for (fpKeyboardPanelKey bk : lowerKeyboard.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", bk.getCode())) {
                                            bk.setReadableText(data.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                            bk.redrawButton();
                                        }
                                    }
                                }
                            }
                        }
                    });
                } else {
                    pSales.setCurrentKey(pSales.this, "#error#");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (pSales.getKeyboardLower(pSales.this)!=null) {
                                if (lowerKeyboard.getButtons()!=null) {
                                    for (fpKeyboardPanelKey bk : lowerKeyboard.getButtons()) {
                                        if (pBasics.isEquals("NextTurno", bk.getCode())) {
                                            bk.setReadableText("#error#");
                                            bk.redrawButton();
                                        }
                                    }
                                }
                            }
                            inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                        }
                    });
                }
            }
        }).perform();
    }

    public void VFD_Clear() {
        if (customerDisplay != null)
            customerDisplay.Command_SendClear();
    }

    public void UpdateScreenOrientation() {
        // The reverse layout is used only for a reverse user when no scale model is enabled.
        if (cDBUsers.isReverseUser() && ! fpConfigData.isScaleModelEnabled())
            applyReverseScreenLayout();
        else
            applyNormalScreenLayout();
    }
    public Boolean statusFlag;
    public cSearchProducts ps;
    public cSearchReceipts sr;
    public inoutBusy IBusy;
    public fpDeviceScanner barcode;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Menu, app-switch and home go to the normal dispatcher; every other key is consumed by
        // this method.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_APP_SWITCH) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return super.dispatchKeyEvent(event);
        }

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

                // Every branch below returns true, so back never reaches the default handler and
                // the activity never finishes on its own.
                if (!IsCloseable()) {
                    return true;
                }

                if (inPack) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    return true;
                }

                if (inAdditional) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    return true;
                }

                // Until the screen is precreated there is no ticket state to close, so back is
                // swallowed.
                if (!preCreated) return true;

                // Guards against a second back press while an asynchronous delete is still
                // running, which would start a second delete of the same ticket.
                if (isClosing) return true;

                isClosing = true;

                // From here on isClosing stays true unless the delete succeeds or the no-ticket
                // branch finishes; a failed delete only resets the initialized flag, so later back
                // presses return at the isClosing check.
                final cMainObject MO = cMainObject.INSTANCE;

                // In kiosk mode leaving the screen goes through the password exit instead of
                // closing the ticket.
                if (MO.getCurrentPragma().isKiosk) {
                    DoActionExitWithPWD();
                    return true;
                }

                if (ticket != null) {
                    // A ticket with no lines is deleted outright rather than parked; a ticket with
                    // lines, or no ticket, is handed to CerrarPantalla with "P".
                    if (ticket.GetLineasTicket().isEmpty()) {
                        if (ticket != null) {
                            cDBTicket.cCommDeleteTicket cDeleteTicket = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData cDeleteData = new cDBTicket.cCommDeleteTicketData();
                            cDeleteData.TRAINING = MO.getTRAINING();
                            cDeleteData.CAJA = ticket.GetCabecera().getCaja();
                            cDeleteData.CODIGO = ticket.GetCabecera().getNumticket();
                            cDeleteData.USUARIO = MO.getUSUARIO();
                            // ONLYOWNER carries the user lock string, which depends on the
                            // override-ticket-lock permission.
                            cDeleteData.FULLDELETE = true;
                            cTicket.zTicket _zTicket = cTicket.getzTicket();
                            cDeleteData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK,_zTicket);

                            cDeleteTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult result, sdTicket deletedTicket) {
                                    // The completion callback may arrive off the main thread, so
                                    // UI work and finish() are posted to the main looper.
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result != syTickets.syResult.syOK) {
                                                setInitialized(pSales.this,false);
                                                pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                            } else {
                                                // The result intent tells the caller the ticket was
                                                // deleted: empty CAJA, CODIGO 0 and LASTACTION "D".
                                                callingIntent = new Intent();
                                                callingIntent.putExtra("CAJA", "");
                                                callingIntent.putExtra("CODIGO", 0);
                                                callingIntent.putExtra("LASTACTION", "D");
                                                ticket = null;
                                                if (ticketView != null) {
                                                    // The view is closed and destroyed before the
                                                    // reference is dropped.
                                                    ticketView.CloseView();
                                                    ticketView.Destroy();
                                                }
                                                ticketView = null;
                                                setResult(RESULT_FIRST_USER, callingIntent);
                                                finish();
                                                isClosing = false;
                                            }
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            });
                            cDeleteTicket.execute(cDeleteData);
                        } else {
                            callingIntent = new Intent();
                            callingIntent.putExtra("CAJA", "");
                            callingIntent.putExtra("CODIGO", 0);
                            callingIntent.putExtra("LASTACTION", "D");
                            ticket = null;
                            if (ticketView!=null) {
                                ticketView.CloseView();
                                ticketView.Destroy();
                            }
                            ticketView = null;
                            setResult(RESULT_FIRST_USER, callingIntent);
                            finish();
                            isClosing = false;
                        }
                    } else {
                        CerrarPantalla("P", true, null);
                    }
                } else {
                    CerrarPantalla("P", true, null);
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                keyboard.SimulateKeyPress("Enter");
                return true;
            } else {
                char KK = (char) event.getUnicodeChar();
                // Control characters up to 13 (including line feed 10 and carriage return 13) and
                // keys without a Unicode value (0) are dropped.
                if (KK <= 13) {
                    return true;
                }
                if (KK == 10) return true;
                if (KK == 13) return true;

                // Modifier keys alone add nothing to the keyboard value
                if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_LEFT)
                    return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_SHIFT_RIGHT)
                    return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_LEFT)
                    return true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_CTRL_RIGHT)
                    return true;
                // Only key-up without Ctrl appends the typed character to the keyboard value, so
                // each key press adds it once and Ctrl shortcuts add nothing.
                if ((event.getAction() == KeyEvent.ACTION_UP) && (!event.isCtrlPressed())) {
                    // The pipe character is appended explicitly as a string.
                    if (event.getUnicodeChar() == '|')
                        keyboard.setValue(keyboard.getValueAsString() + "|");
                    else if (KK != 0)
                        keyboard.setValue(keyboard.getValueAsString() + KK);
                }

            }
        }

        return true;
    }

    /**
     * Handles toolbar actions by code, compared case-insensitively. Nothing runs until the screen
     * is precreated. Several checks can match in turn because the code checks are not exclusive,
     * but each handler returns early when it is blocked.
     */
    @Override
    public void doAction(fpAction action) {
        cCommon.ClearFPOSTOAST();
        if (preCreated) {

            // Same close sequence as the back key, started from the toolbar, with the same
            // isClosing guard and empty-ticket delete.
            if (action.getCode().equalsIgnoreCase("continuar")) {

                if (inPack) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    return;
                }

                if (inAdditional) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    return;
                }

                // Always true here because of the enclosing precreated check; kept to match the
                // back-key path.
                if (!preCreated) return;

                if (isClosing) return;

                isClosing = true;

                final cMainObject MO = cMainObject.INSTANCE;

                if (MO.getCurrentPragma().isKiosk) {
                    DoActionExitWithPWD();
                    return;
                }

                if (ticket!=null) {

                    if (ticket.GetLineasTicket().isEmpty()) {
                        if (ticket != null) {
                            cDBTicket.cCommDeleteTicket cDeleteTicket = new cDBTicket.cCommDeleteTicket();
                            cDBTicket.cCommDeleteTicketData cDeleteData = new cDBTicket.cCommDeleteTicketData();
                            cDeleteData.TRAINING = MO.getTRAINING();
                            cDeleteData.CAJA = ticket.GetCabecera().getCaja();
                            cDeleteData.CODIGO = ticket.GetCabecera().getNumticket();
                            cDeleteData.USUARIO = MO.getUSUARIO();
                            cDeleteData.FULLDELETE = true;
                            cTicket.zTicket _zTicket = cTicket.getzTicket();
                            cDeleteData.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK,_zTicket);

                            cDeleteTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                                @Override
                                public void onCompleted(syTickets.syResult result, sdTicket deletedTicket) {
                                    Handler mainHandler = new Handler(Looper.getMainLooper());
                                    Runnable myRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            if (result != syTickets.syResult.syOK) {
                                                setInitialized(pSales.this,false);
                                                pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
                                            } else {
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
                                                setResult(RESULT_FIRST_USER, callingIntent);
                                                finish();
                                                isClosing = false;
                                            }
                                        }
                                    };
                                    mainHandler.post(myRunnable);
                                }
                            });
                            cDeleteTicket.execute(cDeleteData);
                        } else {
                            callingIntent = new Intent();
                            callingIntent.putExtra("CAJA", "");
                            callingIntent.putExtra("CODIGO", 0);
                            callingIntent.putExtra("LASTACTION", "D");
                            ticket = null;
                            if (ticketView!=null) {
                                ticketView.CloseView();
                                ticketView.Destroy();
                            }
                            ticketView = null;
                            setResult(RESULT_FIRST_USER, callingIntent);
                            finish();
                            isClosing = false;
                        }
                    } else {
                        CerrarPantalla("P", true, null);
                    }
                } else {
                    CerrarPantalla("P", true, null);
                }

            }

            if (action.getCode().equalsIgnoreCase("Cliente")) {
                resetAutoCloseVentaTimer();
                // With the scale model a customer can only be assigned to an existing ticket;
                // otherwise the customer can be chosen before a ticket exists.
                if (fpConfigData.isScaleModelEnabled()) {
                    if (ticket!=null) {
                        // In cashless mode a cashless popup is shown instead of customer
                        // selection.
                        if (fpConfigData.CORE_GetCashLess()) showCashlessPopup();
                        else selectCustomer();
                    } else {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CANT_ASSIGN_CUSTOMER_WITHOUT_TICKET), pEnum.MessageKind.Alert);
                    }
                } else {
                    if (fpConfigData.CORE_GetCashLess()) showCashlessPopup();
                    else selectCustomer();
                }
            }

            if (action.getCode().equalsIgnoreCase("Tarifa")) {
                // Rate changes are refused on a receipt that cannot be edited, and inside a pack
                // or additional flow.
                if (!isBusy()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                    return;
                }

                if (inPack) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    return;
                }

                if (inAdditional) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    return;
                }

                // The scale model needs a ticket before the rate view is shown; the view itself is
                // needed in every mode.
                if (fpConfigData.isScaleModelEnabled() && ticket==null) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailablewithoutticket), pEnum.MessageKind.Alert);
                    return;
                }

                if (ticketView == null) return;

                // The view needs the parent activity set before the rate view is opened.
                ticketView.PARENTACTIVITY = this;
                ticketView.ShowViewTarifas();
            }

            if (action.getCode().equalsIgnoreCase("CodBarras")) {
                if (!isBusy()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                    return;
                }
                // Camera scanning uses a one-shot listener that clears itself before handling the
                // code, so a later scan does not reuse it. Triggered scanners are fired directly;
                // a device can do both.
                if (barcode.IsCamera()) {
                    pPipes.OnBarcodeReaded OBR = new pPipes.OnBarcodeReaded() {
                        @Override
                        public void BarcodeReaded(String code) {
                            pPipes.setOnBarcodeReaded(null);
                            externalBarcodeRead(code);
                        }
                    };
                    pPipes.setOnBarcodeReaded(OBR);
                    pPipes.TakeBarcode();
                }
                if (barcode.IsTriggered()) {
                    barcode.fireTrigger();
                }
            }

            if (action.getCode().equalsIgnoreCase("SearchProducts")) {

                if (!isBusy()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                    return;
                }

                // The product search opens only after the battery check finishes.
                cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
                    @Override
                    public void finished() {
                        ps = new cSearchProducts(getContext(pSales.this), context);
                        ps.setCardCaption(cCommon.getLanguageString(R.string.searchProducts));
                        ps.setCardKind(pEnum.CardKind.Unbound);
                        ps.setCardParent(context);
                        ps.isMiniHeader = true;
                        ps.setOnProductButtonClickListener(new cSearchProducts.OnProductButtonClickListener() {
                            @Override
                            public Boolean ProductButtonClick(int btnResponse, String codigo, ContentValues Valores) {
                                // A chosen product is added to the active order of the sales
                                // component.
                                AddProducto(codigo, cPersistProducts.generateProduct(codigo),getSalesComponent(pSales.this).getActiveOrder());
                                return true;
                            }
                        });
                        ps.createLayout("main");
                    }
                });
            }

            if (action.getCode().equalsIgnoreCase("SearchReceipts")) {

                // Receipt search is blocked inside a pack or additional flow but does not need an
                // editable ticket.
                if (inPack) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    return;
                }

                if (inAdditional) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    return;
                }

                cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
                    @Override
                    public void finished() {
                        // Permission is checked after the battery check, so a user without the
                        // permission still goes through that check first.
                        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) {
                            sr = new cSearchReceipts(getContext(pSales.this), context);
                            sr.setExternalDeviceResultLauncher(adyenResultManager3);
                            sr.setCardCaption(cCommon.getLanguageString(R.string.searchReceipts));
                            sr.setCardKind(pEnum.CardKind.Unbound);
                            sr.isMiniHeader = true;
                            sr.setCardParent(context);
                            sr.setOnTicketButtonClickListener(new cSearchReceipts.OnTicketButtonClickListener() {
                                @Override
                                public Boolean TicketButtonClick(int btnResponse, String CAJA, int CODIGO, String CODTICKET) {
                                    switch (btnResponse) {
                                        // Button 0 saves the current ticket and recovers the
                                        // chosen one.
                                        case 0:
                                            SaveTicketAndRecover(CAJA, CODIGO);
                                            break;
                                        // Button 3 reopens payment for an existing receipt. The
                                        // ticket goes through TICKET_COBRO in the main object,
                                        // with CODIGO -1 and RECOBRO true, and the intent carries
                                        // the current register code rather than the receipt's
                                        // CAJA.
                                        case 3:
                                            cTicket.zTicket cdbT = cTicket.getzTicket();
                                            sdTicket aTicket;
                                            aTicket = cdbT.GetTicketByCodigo(CAJA, CODIGO);

                                            Intent intent = new Intent(pSales.this, pPayment.class);
                                            intent.putExtra("CAJA", getCurrentCode(pSales.this));
                                            intent.putExtra("CODIGO", new Integer(-1));
                                            intent.putExtra("ZONA", zone);
                                            intent.putExtra("PUESTO", station);
                                            intent.putExtra("FAST", false);
                                            intent.putExtra("FASTIMPORTE", 0.0);
                                            intent.putExtra("COBROCAJA", "");
                                            intent.putExtra("COBROCODIGO", 0);
                                            intent.putExtra("RECOBRO", true);

                                            cMainObject.INSTANCE.setTICKET_COBRO(aTicket);
                                            startActivity(intent);
                                            break;
                                    }
                                    return true;
                                }
                            });
                            sr.createLayout("tickets");
                        } else {
                            pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_usuario_no_puede_buscar_tickets), pEnum.MessageKind.Alert);
                            return;
                        }
                    }
                });
            }
            if (action.getCode().equalsIgnoreCase("Acciones")) {
                if (inPack) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    return;
                }

                if (inAdditional) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    return;
                }

                ShowActionsPopup();
            }

            // Service types follow the same rules as rates: editable ticket, no pack or additional
            // flow, a ticket under the scale model, and an existing view.
            if (action.getCode().equalsIgnoreCase("TiposServicio")) {
                if (!isBusy()) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                    return;
                }

                if (inPack) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
                    return;
                }

                if (inAdditional) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
                    return;
                }

                if (fpConfigData.isScaleModelEnabled() && ticket==null) {
                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailablewithoutticket), pEnum.MessageKind.Alert);
                    return;
                }

                if (ticketView == null) return;

                ticketView.PARENTACTIVITY = this;
                ticketView.ShowViewServicio();
            }

        }

    }
    public Object adyenResultManager3;

    /**
     * Starts a full sync and shows a busy overlay if none is showing: transparent for a local
     * connection, the normal overlay otherwise. Remote connections reconnect first if needed.
     */
    public void doInstantFullSync() {
        if (IBusy==null) {
            if (cCore.INSTANCE.getConnectionKind()==cCore.ConnectionKindEnum.local) {
                IBusy = inoutBusy.showTransparent(this);
            } else {
                IBusy = inoutBusy.show(this, true);
            }
        }
        // A remote sync is full when called with true; a local connection uses the local
        // pending-ticket sync.
        if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
            ClientServiceV2.Companion.reconnectIfNecessary();
            cTicketsPending.INSTANCE.performRemoteSync(true);
        } else {
            cTicketsPending.INSTANCE.performLocalSync();
        }
    }

    /**
     * Partial sync applies only to remote connections and shows no busy overlay; for a local
     * connection it does nothing.
     */
    public void doInstantPartialSync() {
        if (cCore.INSTANCE.getConnectionKind()!=cCore.ConnectionKindEnum.local) {
            ClientServiceV2.Companion.reconnectIfNecessary();
            cTicketsPending.INSTANCE.performRemoteSync(false);
        }
    }
    public interface CompletionCallback {
        void onCompleted2();
    }

    public interface CompletionExecuteCallback {
        void execute();
    }


    /**
     * E-mails the last paid receipt, located by the register and code stored on the main object. A
     * stored code of 0 means no receipt has been paid yet, so only a message is shown.
     */
    public void sendLastTicketEmail() {
        cMainObject theMainObject = cMainObject.INSTANCE;
        if (pBasics.isEquals(theMainObject.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            sdTicket theTicket = cTicket.getzTicket().GetTicketByCodigo(theMainObject.getLastCobroCaja(),theMainObject.getLastCobroCodigo());
            if (theTicket != null) {
                // Stays empty when the receipt has no customer, and the receipt is still sent with
                // an empty address.
                String cEmail = "";
                if (TicketCustomerChecks.hasCustomer(theTicket)) {
                    cEmail = cTicket.GetEmailClienteByCodigo(theTicket.GetCabecera().getCliente());
                }
                cFastPayment.sendTicketEmail(theTicket, cEmail, true, null);
            }
        }
    }

    /**
     * Same as resumePendingTicket, but nobody is told when it finishes.
     */
    public final void resumePendingTicketNoCallback(String code) {
        resumePendingTicket(code, null);
    }

    /**
     * Clearing the callback stops pending-receipt updates from reaching this screen.
     */
    public void endAutoRefreshUserReceipts() {
        cTicketsPending.INSTANCE.setCallback(null);
    }
    /**
     * Handles a scanned code. The checks run in a fixed order: a Dibal scale label first, then a
     * customer card, then a weight or price barcode, and last a plain product barcode. The first
     * match wins, so changing the order changes which meaning a code gets.
     */
    public void externalBarcodeRead(final String dataRead) {
        // Nothing is read unless isBusy() holds. Otherwise the receipt is treated as paid and
        // cannot be edited.
        if (!isBusy()) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
            return;
        }
        // Scans are ignored unless preCreated is set. The work is posted to the layout's queue so
        // it runs on the UI thread after the current layout pass.
        if (this.preCreated) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (cDibal.isDibalCompliant(dataRead)) {
                        cDibal.processData(dataRead, new cDibal.IProcessData() {
                            @Override
                            public void onAddLine(String codigo, String description, double qtty, double precio, final cDibal.IProcessLineAddLine line) {
                                cPersistProducts.cArticulo articulo = cPersistProducts.generateProduct(codigo);
                                if (articulo!=null) {
                                    // Weighed products carry the quantity in thousandths, so it is
                                    // divided by 1000. For example, 1250 becomes 1.25.
                                    if (articulo.haspeso) {
                                        getTicketView(pSales.this).AddProductoGeneric(codigo, qtty / 1000.0, null, null, precio, articulo, null, new cTicketView.iProductGenericAdded() {
                                            @Override
                                            public void completed(boolean result, sdTicketLine ticketLine) {
                                                // The screen-level listener is told first. Then the
                                                // Dibal line is released, so the next line is only
                                                // processed after this one has been added.
                                                if (getProductAddedListener(pSales.this)!=null) productAddedListener.completed(result,ticketLine);
                                                if (line!=null) line.completed();
                                            }
                                        });
                                    } else {
                                        getTicketView(pSales.this).AddProductoGeneric(codigo, qtty, null, null, precio, articulo, null, new cTicketView.iProductGenericAdded() {
                                            @Override
                                            public void completed(boolean result, sdTicketLine ticketLine) {
                                                if (getProductAddedListener(pSales.this)!=null) productAddedListener.completed(result,ticketLine);
                                                if (line!=null) line.completed();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void finished() {

                            }
                        });
                        // Set right after processing starts, so the screen keeps accepting scans
                        // while lines are still being added.
                        setPreCreated(pSales.this, true);
                    } else {
                        // A code that belongs to a customer card sets the receipt's customer and
                        // adds no product.
                        ContentValues tarjeta = cTicket.GetClienteByTarjeta(dataRead);
                        if (tarjeta != null) {
                            getTicketView(pSales.this).setCliente(tarjeta);
                        } else {
                            cTicket.CBARPORPESOINFO peso = cTicket.descomponeCodigoBarras(dataRead);
                            if (peso.isValid) {
                                // A barcode without a unit count adds exactly one unit.
                                Double cantidad = peso.unidades == null ? 1.0d : peso.unidades;
                                try {
                                    if (cTicket.GetArticuloByCodigo(peso.codigo) != null) {
                                        KB_Clear();
                                        // With no receipt open, preCreated is cleared before
                                        // adding, so the add path builds a new receipt.
                                        if (ticket == null)
                                            preCreated = false;
                                        // With the scale model enabled, the product is only held
                                        // as pending and is not added to the receipt yet. A null
                                        // price means the product's own price is used in both
                                        // paths.
                                        if (fpConfigData.isScaleModelEnabled()) {
                                            if (peso.precio == null) {
                                                setPendingProduct(peso.codigo, cantidad, null, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder());
                                            } else {
                                                setPendingProduct(peso.codigo, cantidad, peso.precio, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder());
                                            }
                                        } else {
                                            if (peso.precio == null) {
                                                ticketView.AddProductoGeneric(peso.codigo, cantidad, null, null, null, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder(),productAddedListener);
                                            } else {
                                                ticketView.AddProductoGeneric(peso.codigo, cantidad, null, null, peso.precio, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder(),productAddedListener);
                                            }
                                        }
                                        // Returns only on success. A missing product and any
                                        // exception both fall through to the message below.
                                        return;
                                    }
                                } catch (Exception e) {
                                    // any failure here is reported as a missing product
                                }
                                pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                                // Restores preCreated so the next scan is accepted after a failed
                                // lookup.
                                preCreated = true;
                                KB_Clear();
                            } else {
                                // Last resort: the code is looked up as an ordinary product
                                // barcode.
                                ContentValues valoresArticulo = cTicket.GetArticuloByCodigoBarras(dataRead);
                                if (valoresArticulo != null) {
                                    AddProducto(valoresArticulo.getAsString("Codigo"),cPersistProducts.generateProduct(valoresArticulo.getAsString("Codigo")),getSalesComponent(pSales.this).getActiveOrder());
                                } else {
                                    pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Requests the next KDS turn. The result arrives through a callback, so every button and toast
     * update is posted to the main looper.
     */
    public final void requestNextTurn() {
        new cKdsNextTurno(this, new cKdsNextTurno.iFactoryKDSNextTurnoCallback() {
            @Override
            public void Finalized(boolean success, Object o) {
                if (success) {
                    // The turn code is stored as the last key before the button on the lower
                    // keyboard shows it.
                    setCurrentKey(pSales.this, ((cTurnoData) o).TurnCode);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if ((getKeyboardLower(pSales.this)!=null) && (lowerKeyboard.getButtons() != null)) {
                                for (fpKeyboardPanelKey xxt : lowerKeyboard.getButtons()) {
                                    if (pBasics.isEquals("NextTurno",xxt.getCode())) {
                                        xxt.setReadableText(((cTurnoData) o).TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                        xxt.redrawButton();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // On any failure the last key becomes "#error#", and the NextTurno button
                    // shows that same text.
                    setCurrentKey(pSales.this, "#error#");
                    // A String result of "105" shows a warning toast. Every other failure shows an
                    // error toast.
                    if ((o instanceof String) && (pBasics.isEquals("105", (String) o))) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if ((getKeyboardLower(pSales.this)!=null) && (lowerKeyboard.getButtons() != null)) {
                                    for (fpKeyboardPanelKey xxt : lowerKeyboard.getButtons()) {
                                        if (pBasics.isEquals("NextTurno",xxt.getCode())) {
                                            xxt.setReadableText("#error#");
                                            xxt.redrawButton();
                                        }
                                    }
                                }
                                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if ((getKeyboardLower(pSales.this)!=null) && (lowerKeyboard.getButtons() != null)) {
                                    for (fpKeyboardPanelKey xxt : lowerKeyboard.getButtons()) {
                                        if (pBasics.isEquals("NextTurno",xxt.getCode())) {
                                            xxt.setReadableText("#error#");
                                            xxt.redrawButton();
                                        }
                                    }
                                }
                                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                            }
                        });
                    }
                }
            }
        }).perform();
    }
    /**
     * The scale data is applied only after the receipt has been made to belong to userCode.
     * ScaleDataCompletion does that work.
     */
    public final void processScaleData(String userCode, String scaleValue, cScaleVisor.ScaleVisorData scaleData, boolean hasPrice) {
        ensureTicketForEmployee(userCode, new ChangeTariffCallback(this, scaleValue, scaleData, hasPrice));
    }
    /**
     * Saves the open receipt as a proforma and then prints it. This needs a receipt in edit and
     * the UP_PROFORMA permission.
     */
    public void saveProformaTicket() {
        if (this.ticket == null) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        } else if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PROFORMA)) {
            cDBTicket.cCommSaveTicket theComm = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData theData = new cDBTicket.cCommSaveTicketData();
            theData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            theData.TICKET = this.ticket;
            // The receipt stays locked after the save.
            theData.UNLOCK = false;
            theComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult theResult, sdTicket XMLData) {
                    // A failed save shows an error and nothing is printed.
                    if (theResult != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(getContext(pSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                        return;
                    } else if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                        cDBTicket.cCommGetTicket theCommGetTicket = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData theDataGetTicket = new cDBTicket.cCommGetTicketData();
                        theDataGetTicket.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        theDataGetTicket.CAJA = getCurrentTicket(pSales.this).GetCabecera().getCaja();
                        theDataGetTicket.CODIGO = ticket.GetCabecera().getNumticket();
                        theCommGetTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult theResult, sdTicket XMLData) {
                                if (theResult == syTickets.syResult.syOK) {
                                    if (XMLData != null) {
                                        cTicket.getzTicket().DuplicarTicketCompleto(XMLData, getCurrentTicket(pSales.this));
                                    }
                                    // Printing always runs on the main thread. It is called
                                    // directly when already there, and posted otherwise.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        theCommGetTicket.execute(theDataGetTicket);
                    } else if (Looper.myLooper() == Looper.getMainLooper()) {
                        invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                            }
                        });
                    }
                }
            });
            theComm.execute(theData);
        } else {
            pMessage.ShowWarningMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }
    /**
     * Makes sure the open receipt was created by the given employee. If there is no receipt or a
     * different creator, the screen is closed with "C" first. The callback always runs once, after
     * the close and on the main looper. A null callback is allowed.
     */
    public final void ensureTicketOwner(String employee, final CompletionCallback callback) {
        if ((ticket == null) || (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(),employee))) {
            CerrarPantalla("C", false, new ActionCallback() {
                @Override
                public void onClosed() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onCompleted2();
                        }
                    });
                }
            });
        } else {
            if (callback != null) callback.onCompleted2();
        }
    }
    /**
     * Reprints the last paid receipt as a gift receipt, after the user confirms. A stored code of
     * 0 means there is nothing to reprint.
     */
    public void reprintGiftTicket() {
        cMainObject theMainObject = cMainObject.INSTANCE;
        if (pBasics.isEquals(theMainObject.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        pQuestion theQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), this.context);
        theQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object owner, pQuestion.DialogResult Result) {
                // Posted to the main looper because the dialog result may arrive on another
                // thread. Any answer other than OK does nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (Result == pQuestion.DialogResult.OK) {
                            // With a printer on this device, the print is done here. Without one,
                            // the path depends on the connection kind.
                            if (dDevices.isDevicePrinterConfigured()) {
                                try {
                                    cMainObject theMainObject = cMainObject.INSTANCE;
                                    sdTicket theTicket = cTicket.getzTicket().GetTicketByCodigo(theMainObject.getLastCobroCaja(), theMainObject.getLastCobroCodigo());
                                    // The CLNT/FORMATO setting chooses the print format. When it
                                    // is empty, format 1 is used.
                                    String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                                    if (dDevices.isDevicePrinterConfigured()) {
                                        if (cCommon.isNotNullAndEmpty(formato)) {
                                            cTicket.getzTicket().PrintTicketRegalo(theTicket, Integer.parseInt(formato), Boolean.valueOf(true));
                                        } else {
                                            cTicket.getzTicket().PrintTicketRegalo(theTicket, 1, Boolean.valueOf(true));
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Local connections try the device printer again. Android and
                                // windows connections ask the server to print the receipt, using
                                // the register and code of the last payment. Any other kind does
                                // nothing.
                                switch (cCore.INSTANCE.getConnectionKind()) {
                                    case local:
                                        try {
                                            cMainObject theMainObject = cMainObject.INSTANCE;
                                            sdTicket theTicket = cTicket.getzTicket().GetTicketByCodigo(theMainObject.getLastCobroCaja(), theMainObject.getLastCobroCodigo());
                                            String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                                            if (dDevices.isDevicePrinterConfigured()) {
                                                if (cCommon.isNotNullAndEmpty(formato)) {
                                                    cTicket.getzTicket().PrintTicketRegalo(theTicket, Integer.parseInt(formato), Boolean.valueOf(true));
                                                } else {
                                                    cTicket.getzTicket().PrintTicketRegalo(theTicket, 1, Boolean.valueOf(true));
                                                }
                                            }
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                            return;
                                        }
                                        return;
                                    case android:
                                    case windows:
                                        cDBTicket.cCommPrintTicketRegalo theComm = new cDBTicket.cCommPrintTicketRegalo();
                                        cDBTicket.cCommPrintTicketRegaloData theData = new cDBTicket.cCommPrintTicketRegaloData();
                                        cMainObject theMainObject = cMainObject.INSTANCE;
                                        theData.TRAINING = theMainObject.getTRAINING();
                                        theData.CAJA = theMainObject.getLastCobroCaja();
                                        theData.CODIGO = theMainObject.getLastCobroCodigo();
                                        theComm.execute(theData);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }
                    }
                });
            }
        });
        theQuestion.RunNoModal();
    }
    /**
     * Works out the fast payment kind once and caches it. The query only runs while the value is
     * NotAnalyzed. Only active payment media are counted: "T" counts as card and "C" counts as
     * cash.
     */
    public cFastPayment.FastCobroKindEnum getFastPaymentKind() {
        if (this.mFastCobroKind == cFastPayment.FastCobroKindEnum.NotAnalyzed) {
            boolean hasCard = false;
            boolean hasCash = false;
            fpGenericDataSource theDataSource = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_MediosPago where Estado = 'A'");
            advCursor theCursor = theDataSource.getCursor().getCursor();
            // An empty result leaves both flags false.
            theCursor.moveToFirst();
            while (!theCursor.isAfterLast()) {
                int position = theCursor.getColumnIndex("Tipo");
                if (position >= 0) {
                    if (!(theCursor.getString(position) == null || !theCursor.getString(position).equals("T"))) {
                        hasCard = true;
                    }
                    if ("C".equals(theCursor.getString(position))) {
                        hasCash = true;
                    }
                }
                theCursor.moveToNext();
            }
            // The cursor and data source are closed before any return path, since every branch
            // below only assigns the result.
            DataSourceCloser.close(theCursor, theDataSource);
            // The rules are: card media only gives CreditCard; cash media only gives Cash; both or
            // neither fall back to the configured fast payment medium.
            if (hasCash || !hasCard) {
                if (!hasCash || hasCard) {
                    String metodoPago = fpConfigData.getFastPaymentMedia();
                    // The configured medium gives CreditCard only when its type is "T". A missing
                    // medium or type gives Cash.
                    if (pBasics.isNotNullAndEmpty(metodoPago)) {
                        String tipoMedio = cTicket.GetTipoMedioPagoByCodigo(metodoPago);
                        if (pBasics.isNotNullAndEmpty(tipoMedio)) {
                            if (pBasics.isEquals("T", tipoMedio)) {
                                this.mFastCobroKind = cFastPayment.FastCobroKindEnum.CreditCard;
                            } else {
                                this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                            }
                        } else {
                            this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                        }
                    } else {
                        this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                    }
                } else {
                    this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                }
            } else {
                this.mFastCobroKind = cFastPayment.FastCobroKindEnum.CreditCard;
            }
        }
        return this.mFastCobroKind;
    }
    /**
     * Returns null when no price level is active. When a receipt is open, its header is passed so
     * the price can depend on it.
     */
    public Double getProductPrice(String article) {
        String priceLevel = cCore.INSTANCE.getCurrentPriceLevel();
        if (!pBasics.isNotNullAndEmpty(priceLevel)) return null;

        if (this.ticket!=null) return cDBTicket.GetPriceAsIs(article,priceLevel,null,null,this.ticket.GetCabecera());
        else return cDBTicket.GetPriceAsIs(article,priceLevel,null,null,null);
    }
    /**
     * Identity card data has one handler, picked in priority order. If a card is being created,
     * the data goes to the creator on the main looper, and the caller's callback is never called.
     * Next comes a cashless lookup. Otherwise the card is reported as not applied.
     */
    public final void processIdentityCardData(final String cardData, final IProcessIdentityCard card) {
        if (creatingIdentityCard) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read into a local first, so the field can change between the check and
                        // the call without causing a problem.
                        cSalesCreateIdentityCard creator = identityCardCreator;
                        if (creator != null) {
                            creator.DataReceived(cardData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        if (fpConfigData.CORE_GetCashLess()) {
            // The result is passed to postIdentityCardResult, which decides between applied and
            // notApplied.
            cPersistCashLess.getIdentityCardAndAccountByCode(cardData, data -> postIdentityCardResult(card, data));
            return;
        }
        if (card != null) {
            card.notApplied();
        }
    }
	public interface FinishedCallback {
		void finished();
	}
	public static class SaleSession {
		public String code;
		public Double quantity;
		public Double price;
		public cPersistProducts.cArticulo article;
		public String order;
		public SaleSession() {
		}
		public SaleSession(String code) {
			this.code = code;
			quantity = null;
			price = null;
		}
		public SaleSession(String code,double quantity) {
			this.code = code;
			this.quantity = quantity;
			price = null;
		}
		public SaleSession(String code,double quantity,Double price) {
			this.code = code;
			this.quantity = quantity;
			this.price = price;
		}
		public SaleSession(String code,double quantity,Double price,cPersistProducts.cArticulo article,String order) {
			this.code = code;
			this.quantity = quantity;
			this.price = price;
			this.article = article;
			this.order = order;
		}
	}
	public interface LineCallback {
		void onLine(sdTicketLine line);
	}

	public void reprintLastPayment() {
		cMainObject mainObject=cMainObject.INSTANCE;
		// A last payment code of 0 means no ticket has been charged yet on this device.
		if (pBasics.isEquals(mainObject.getLastCobroCodigo(), 0)) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_hay_ningun_ticket_anterior_));
		} else {

			boolean canReprint=false;
			fpBaseDevice d=dDevices.loadDevicePaymentGateway();
			if (d!=null) {
				cExporterPaymentSkeleton exporterPayment= cExporterPaymentSkeleton.instantiatePayment(d.getDeviceModel().getDeviceCode(),d.getPort());
				if (exporterPayment!=null) {
					// Reprinting the voucher is offered only when the gateway allows reprinting
					// all or the last payment.
					canReprint=(exporterPayment.allowReprint()== cExporterPaymentSkeleton.Reprint.All ||exporterPayment.allowReprint()== cExporterPaymentSkeleton.Reprint.Last);
				}
			}

			sdTicket ticket=cTicket.getzTicket().GetTicketByCodigo(mainObject.getLastCobroCaja(),mainObject.getLastCobroCodigo());

			boolean hasPayment=false;
			if (ticket.GetPagosTicket()!=null) {
				for (sdTicketPayment pay:ticket.GetPagosTicket()) {
					if (pBasics.isNotNullAndEmpty(pay.getPAYMENT_ID())) hasPayment=true;
				}
			}

			// Without a reprintable gateway or a payment with a gateway id, only the ticket is
			// printed and no choice is shown.
			if ((!canReprint) || (!hasPayment)) {
				printTicket(ticket);
			} else {
				new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
						.setSingleChoiceItems(new String[]{cCommon.getLanguageString(R.string.reimprimir_ticket), cCommon.getLanguageString(R.string.reimprimir_voucher), cCommon.getLanguageString(R.string.reimprimir_both)}, 0, null)
						.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
							try {
								// The checked position matches the order of the three choices: 0
								// ticket, 1 voucher, 2 both; position 0 is preselected.
								int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
								switch(selectedPosition) {
									case 0:
										printTicket(ticket);
										break;
									case 1:
										reprintTicketPayments(ticket, () -> {});
										break;
									case 2:
										printTicket(ticket);
										reprintTicketPayments(ticket, () -> {});
										break;
								}
							} catch (Exception ex) {

							}
						})
						.show();
			}
		}
	}
	/**
	 * Overwrites the pending scale product's quantity and price with the reading when one is
	 * given, adds it to the ticket, then clears the pending scale product whether or not a ticket
	 * view exists.
	 */
	public final void addLineFromScale(final cScaleVisor.ScaleVisorData data,final LineCallback callback) {
		if (imagePanel!=null) {
			if (data!=null) {
				imagePanel.quantity = data.weight;
				imagePanel.price = data.price;
			}
			if (ticketView != null) {
				ticketView.AddProductoGeneric(imagePanel.code, imagePanel.quantity, null, null, imagePanel.price, imagePanel.article, imagePanel.order, new cTicketView.iProductGenericAdded() {
					@Override
					public void completed(boolean result, sdTicketLine line) {
						// The shared product-added listener runs before the caller's line
						// callback, and the scale is cleared last so both still see the pending
						// product.
						pSales.getProductAddedListener(pSales.this).completed(result, line);
						callback.onLine(line);
						pSales.this.clearScale();
					}
				});
			} else {
				clearScale();
			}
		}
	}
	/**
	 * Looks the text up first as a PLU number and then as a product code. The keyboard may hold
	 * "quantity*price" or just a price; with "2*3.5" the quantity is 2 and the price 3.5.
	 */
	public void insertProductByPlu(String text) {
		cCommon.ClearFPOSTOAST();
		if (!isBusy()) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
			return;
		}
		if (inPack) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
			return;
		}
		if (inAdditional) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
			return;
		}

		try {
			// A non-numeric text throws here and skips the whole insert, so the lookup by code is
			// reached only for numeric text with no PLU match.
			ContentValues rcProd = cTicket.GetArticuloByPlu(Double.parseDouble(text));
			if (rcProd == null)
				rcProd = cTicket.GetArticuloByCodigo(text);
			double cantidad = 1;
			Double importe = null;
			if (!this.KB_IsEmpty()) {
				// A "*" at position 0 is not taken as a separator, so the whole value is then read
				// as a price.
				if (keyboard.getValueAsString().indexOf("*") > 0) {
					try {
						cantidad = Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
					} catch (Exception e) {

					}
					try {
						importe = Double.parseDouble(keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1));
					} catch (Exception e) {

					}
				} else {
					importe = keyboard.getValueAsDouble();
				}
			}

			if (rcProd != null) {
				this.KB_Clear();
				// Without an open ticket the line will create one, so the pre-created mark is
				// reset.
				if (ticket == null) {
					preCreated = false;
				}
				// With a scale model enabled the product is held as pending until it is weighed
				// instead of being added at once.
				if (fpConfigData.isScaleModelEnabled()) {
					setPendingProduct(rcProd.getAsString("Codigo"), cantidad, importe, cPersistProducts.generateProduct(rcProd.getAsString("Codigo")), salesComponent.getActiveOrder());
				} else {
					ticketView.AddProductoGeneric(rcProd.getAsString("Codigo"), cantidad, null, null, importe, cPersistProducts.generateProduct(rcProd.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedListener);
				}
			} else {
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
				// After an unknown product the keyboard is cleared and the pre-created mark is
				// set.
				preCreated = true;
				this.KB_Clear();
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * True only when CLNT/AUTOPARK parses as an integer above 0; missing or non-numeric values
	 * count as no auto close.
	 */
	public boolean hasAutoCloseValue() {
		String val = fpConfigData.getConfig("CLNT", "AUTOPARK");
		boolean res = false;
		if (pBasics.isNotNullAndEmpty(val)) {
			int cnt = 0;
			try {
				cnt = Integer.valueOf(val);
			} catch (Exception ex) {

			}
			if (cnt > 0) res = true;
		}
		return (res);
	}
	public void reprintLastTicket() {
		cMainObject mainObject=cMainObject.INSTANCE;
		if (pBasics.isEquals(mainObject.getLastCobroCodigo(), 0)) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_hay_ningun_ticket_anterior_));
		} else {
			if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
				pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			} else {
				// The choice dialog is shown only after the ticket has loaded, and it works on the
				// loaded ticket.
				loadTicket(mainObject.getLastCobroCaja(), mainObject.getLastCobroCodigo(), t -> {
					new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
							.setSingleChoiceItems(new String[]{cCommon.getLanguageString(R.string.reimprimir_ticket),cCommon.getLanguageString(R.string.reimprimir_voucher),cCommon.getLanguageString(R.string.reimprimir_both)}, 0, null)
							.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
								try {
									int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
									switch(selectedPosition) {
										case 0:
											printTicket(t);
											break;
										case 1:
											reprintTicketPayments(t, () -> {});
											break;
										case 2:
											printTicket(t);
											reprintTicketPayments(t, () -> {});
											break;
									}
								} catch (Exception ex) {

								}
							})
							.show();
				});
			}
		}
	}

	/**
	 * An open ticket must first be confirmed as belonging to the operator before the employee's
	 * pending ticket is resumed.
	 */
	public final void resumeTicket(final String employee) {
		if (ticket!=null) {
			ensureTicketOwner(null,() -> {
				resumePendingTicket(employee,null);
			});
		} else {
			openPendingTicketForEmployee(employee,null);
		}
	}

	/**
	 * The passed ticket is used only by the local printing path; the android and windows
	 * connections send the last charged till and code to cCommPrintTicket instead.
	 */
	public void printTicket(sdTicket t) {
		cMainObject mainObject=cMainObject.INSTANCE;
		if (pBasics.isEquals(mainObject.getLastCobroCodigo(), 0)) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_hay_ningun_ticket_anterior_));
		} else {
			if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
				pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			} else {
				if (dDevices.isDevicePrinterConfigured()) {
					try {
						fpBaseDevice d = dDevices.loadDevicePrinterOrTicketPrinter();
						if (d != null) {
							String formato = fpConfigData.getConfig("CLNT", "FORMATO");
							// An empty CLNT/FORMATO falls back to format 1; a non-numeric value
							// throws and nothing is printed.
							if (!pBasics.isNotNullAndEmpty(formato)) {
								cPrintParser.PrintTicket(cTicket.getzTicket(), t, 1, Boolean.TRUE, false, true);
							} else {
								int formatoReal = Integer.parseInt(formato);
								cPrintParser.PrintTicket(cTicket.getzTicket(), t, formatoReal, Boolean.TRUE, false, true);
							}
							// The port is closed and disposed after each print so the device is
							// released for the next use.
							d.ClosePort();
							d.DisposePort();

						}
					} catch (Exception ex) {
					}
				} else {
					switch (cCore.INSTANCE.getConnectionKind()) {
						case local:
							try {
								fpBaseDevice d = dDevices.loadDevicePrinterOrTicketPrinter();
								if (d != null) {
									String formato = fpConfigData.getConfig("CLNT", "FORMATO");
									if (!pBasics.isNotNullAndEmpty(formato)) {
										cPrintParser.PrintTicket(cTicket.getzTicket(), t, 1, Boolean.TRUE, false, true);
									} else {
										int formatoReal = Integer.parseInt(formato);
										cPrintParser.PrintTicket(cTicket.getzTicket(), t, formatoReal, Boolean.TRUE, false, true);
									}
									d.ClosePort();
									d.DisposePort();
								} else {
									pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
								}
							} catch (Exception ex) {
							}
							break;

						case android:
						case windows:
							cDBTicket.cCommPrintTicket cpt = new cDBTicket.cCommPrintTicket();
							cDBTicket.cCommPrintTicketData p = new cDBTicket.cCommPrintTicketData();
							p.CAJA = mainObject.getLastCobroCaja();
							p.CODIGO = mainObject.getLastCobroCodigo();
							p.TRAINING = mainObject.getTRAINING();
							p.REPRINT = Boolean.TRUE;
							cpt.execute(p);
							break;

						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Products of tipo "2" and products with mandatory or available modifiers or supplements are
	 * marked as not allowed for direct scale adding.
	 */
	public final void addScaleProductChecked(final String employee) {
		boolean allowedFlag=true;
		if (imagePanel!=null) {
			cPersistProducts.cArticulo a = imagePanel.article;
			if (a != null) {
				allowedFlag = !pBasics.isEquals("2",a.tipo);
				if (a.suplementosobligatorios || a.modificadoresobligatorios || cTicket.getzTicket().productHasModifiers(imagePanel.code) || cTicket.getzTicket().productHasSupplements(imagePanel.code)) {
					allowedFlag = false;
				}
			} else {
				a = cPersistProducts.generateProduct(imagePanel.code);
				if (a != null) {
					allowedFlag = !pBasics.isEquals("2",a.tipo);
					if (a.suplementosobligatorios || a.modificadoresobligatorios || cTicket.getzTicket().productHasModifiers(imagePanel.code) || cTicket.getzTicket().productHasSupplements(imagePanel.code)) {
						allowedFlag = false;
					}
				}
			}
		}
		// The price level is kept here so that a change made while a ticket is being created can
		// be detected before the line is added.
		final String levelAtStart = salesComponent.getCurrentPriceLevel();


		final cScaleVisor.ScaleVisorData data = scaleVisor.getData();
		if (data != null) {
			// a zero weight is accepted when manual weighing is allowed
			if (!((pBasics.isEquals(fpConfigData.getConfig("CAJA", "ALLOWMANUALWEIGHT"), "S")) && (data.weight == 0))) {
				if (!data.isStable) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_wait_until_stable_weight), pEnum.MessageKind.Alert);
					return;
				}
				if (data.isTooLow) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_too_low_weight), pEnum.MessageKind.Alert);
					return;
				}
				if (data.isTooHigh) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_too_high_weight), pEnum.MessageKind.Alert);
					return;
				}
				if (data.weight == 0) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_zero_weight), pEnum.MessageKind.Alert);
					return;
				}
			}
		}
		if (imagePanel != null) {
			final boolean finalAllowedFlag=allowedFlag;
			if (ticket != null) {
				ensureTicketOwner(employee,() -> {
					processScaleData(employee, levelAtStart, data, finalAllowedFlag);
				});
			} else {
				ensureTicketForEmployee(employee, result -> {
					// A new ticket may have switched the price level; the scale line is then
					// dropped rather than priced at a different level.
					if (!pBasics.isEquals(levelAtStart, salesComponent.getCurrentPriceLevel())) {
						pMessage.ShowMessage(pSales.this, cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.price_level_has_changed), pEnum.MessageKind.Alert);
						return;
					}
					processScaleData(imagePanel.code, levelAtStart, data, finalAllowedFlag);
				});
			}
		}
	}

	/**
	 * Collects only payments matched as method "T" that carry a non-empty PAYMENT_ID, then
	 * reprints them in list order starting at index 0.
	 */
	public void reprintTicketPayments(sdTicket t,final FinishedCallback callback) {
		ArrayList<sdTicketPayment> payments=new ArrayList<sdTicketPayment>();
		if (t.GetPagosTicket()!=null) {
			for (sdTicketPayment pay:t.GetPagosTicket()) {
				if (TicketPaymentMatcher.isPaymentMethod(pay, "T")) {
					if (pBasics.isNotNullAndEmpty(pay.getPAYMENT_ID())) {
						payments.add(pay);
					}
				}
			}
		}
		reprintPayment(t,callback,payments,0);
	}

	/**
	 * Does nothing, and never calls the callback, when the employee has no pending ticket in the
	 * current training mode.
	 */
	public final void resumePendingTicket(String employee,CompletionListener callback) {
		TicketPending t=cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(),employee);
		if (t!=null) {
			showPendingTicket(employee,t,callback);
		}
	}

	/**
	 * Reprints payments[currentPayment] through the configured payment gateway and recurses on
	 * completion. With no gateway or no exporter the callback is never called. The caller must
	 * pass an index inside the list; an empty list would fail in payments.get.
	 */
	public void reprintPayment(sdTicket t,FinishedCallback callback,ArrayList<sdTicketPayment> payments,int currentPayment) {
		fpBaseDevice d=dDevices.loadDevicePaymentGateway();
		if (d!=null) {
			cExporterPaymentSkeleton exporterPayment= cExporterPaymentSkeleton.instantiatePayment(d.getDeviceModel().getDeviceCode(),d.getPort());
			if (exporterPayment!=null) {
				// The payment procedure is started and the callback registered before doReprint,
				// so the completion of this reprint reaches the chaining handler.
				exporterPayment.startPaymentProcedure(context);
				// reprints the payments one after another
				exporterPayment.setOnExporterPaymentCallBack((skeleton, result, message, code, struct, itemPayment) -> {
					// Each gateway callback advances to the next payment whatever its success
					// flag, so one failed voucher does not stop the rest; the finished callback
					// fires only after the last one.
					if (currentPayment + 1 < payments.size()) {
						reprintPayment(t, callback, payments, currentPayment + 1);
					} else if (callback != null) {
						callback.finished();
					}
				});
				cTicket.PaymentStructCommon p = new cTicket.PaymentStructCommon();
				p = cTicket.GetPaymentInfoFromPago(payments.get(currentPayment));
				exporterPayment.doReprint(context, p, null, false, true);
			}
		}
	}
	/**
	 * Reuses the open ticket only when the same employee created it; otherwise opens that
	 * employee's pending ticket or creates a new one.
	 */
	public final void ensureTicketForEmployee(String employee,CompletionListener l) {
		if ((ticket!=null) && (pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(),employee))) {
			if (l!=null) l.completed(true);
			return;
		}
		TicketPending t=cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(),employee);
		if (t!=null) {
			showPendingTicket(employee,t,l);
		} else {
			createNewTicket(employee,l);
		}
	}

    public interface iLastTenderedCallback {
        void processed();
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

                                    setResult(DEFAULT_RESULT_CODE, callingIntent);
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

                setResult(DEFAULT_RESULT_CODE, callingIntent);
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
        loginUser(pendingTicketCode);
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

                                            setResult(DEFAULT_RESULT_CODE, callingIntent);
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
                                                        pSales.ShowTicket(pSales.this, fpConfigData.getConfig("CAJA", "CAJA"));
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
                        startTicket(fpConfigData.getConfig("CAJA", "CAJA"));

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

                    setResult(DEFAULT_RESULT_CODE, callingIntent);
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

                    setResult(DEFAULT_RESULT_CODE, callingIntent);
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
                    if (ps != null) ps.RefreshProductos();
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
    public Object adyenResultManager;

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
    public Boolean externalOrderPaid;
    public boolean screenActive;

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
                    if (setupSalesScreen()) {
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
                        pSales.this.startPayment();
                        break;
                    case 101:
                        pSales.invokeUpdateTotals(pSales.this);
                        break;
                    case 102:
                        pSales.this.selectCustomer();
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

    public static final int DEFAULT_RESULT_CODE = 1;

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
                // LASTACTION "D" tells the caller the sale ended by deletion.
                setResult(DEFAULT_RESULT_CODE, callingIntent);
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
                                                                // the main looper so the message and the close run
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
                                                                    pSales.this.CerrarPantalla("C", false, null);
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
                                                                            pSales.this.CerrarPantalla("C", false, null);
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
                                                    pSales.this.CerrarPantalla("C", false, null);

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
                                                                    setResult(DEFAULT_RESULT_CODE, callingIntent);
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
        cardActionBar = new fpActionBar(this.context);
        cardActionBar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        cardActionBar.setParentView(findActionBar(pSales.this));
        cardActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);
        cardActionBar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        if (pBasics.isLandscapeCashRegister()) {
            // Both orientations use two columns. Landscape cash registers only add the extra
            // width.
            cardActionBar.setNumColumns(2);
            cardActionBar.setLandscapeEcrExtraWidth(true);
        } else {
            cardActionBar.setNumColumns(2);
        }
        cardActionBar.AddAction(CreateAction("SelectCustomer", cCommon.getLanguageString(R.string.SelectCustomer), cCommon.getDrawable(R.drawable.act_cashless_customer), null,true,cardActionListener));
        cardActionBar.AddAction(CreateAction("CreateCard", cCommon.getLanguageString(R.string.CreateCustomerCard), cCommon.getDrawable(R.drawable.act_cashless_create), null,true,cardActionListener));
        cardActionBar.AddAction(CreateAction("RechargeAccount", cCommon.getLanguageString(R.string.RechargeCard), cCommon.getDrawable(R.drawable.act_cashless_recharge), null, cPersistCashLess.hasTicketCashlessInformation(this.ticket),cardActionListener));
        cardActionBar.AddAction(CreateAction("Operations",  cCommon.getLanguageString(R.string.Operations), cCommon.getDrawable(R.drawable.act_cashless_operations), null, cPersistCashLess.hasTicketCashlessInformation(this.ticket),cardActionListener));
        if (pSales.this.createPopupListener !=null) {
            pSales.this.createPopupListener.OnShow(cardActionBar);
        } else {
            cardActionBar.CreateVisualComponent();
            cardActionBar.Show();
        }
    }

    /**
     * Checks whether the ticket is ready to finalize, then continues fast payment through the
     * listener with the given close mode.
     */
    public void showFastPaymentContinue(boolean closemode){
        pPayment.isReadyToFinalize(this, ticket, new FastPaymentContinueListener(this, closemode));
    }

    public interface ConfirmationCallback {
        void onResult(boolean confirmed);
    }

    public void showFastPaymentContinueStep2(boolean closeAfter) {
        if (this.ticket == null) {
            this.IS_FASTCOBRANDO_NOW = false;
            return;
        }

        String modeloActual = fpConfigData.getConfig("CLNT", "MODELO");
        String autoRecoverValue = cCommon.getForzarMesasWithAutoRecover();
        if (fpConfigData.isScaleModelEnabled()) {
            // Scale models never auto-recover tables, whatever the shared setting says.
            autoRecoverValue = "N";
        }

        String zonaPorDefecto = fpConfigData.getConfig("CLNT", "ZONAPORDEFECTO");
        // True only when auto-recover is not "S", no default zone is configured and the client
        // model is not "1"; a scale model always forces it true below.
        boolean noTicketPrompt = !pBasics.isEquals(autoRecoverValue, "S") && !pBasics.isNotNullAndEmpty(zonaPorDefecto) && !pBasics.isEquals("1", modeloActual);

        if (fpConfigData.isScaleModelEnabled()) {
            noTicketPrompt = true;
        }

        switch (this.getFastPaymentKind()) {
            case Cash:
                // The permit is taken before any payment state changes; when another payment
                // already holds it, this call backs out and only re-arms the auto-close timer.
                if (!this.paymentPermit.tryAcquire()) {
                    this.IS_FASTCOBRANDO_NOW = false;
                    this.resetAutoCloseVentaTimer();
                    return;
                }

                String impractivaCaja = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                // An empty or missing IMPRACTIVA setting counts as "S"; forced printing overrides
                // the stored value with "S".
                if (!pBasics.isNotNullAndEmpty(impractivaCaja)) {
                    impractivaCaja = "S";
                }
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : impractivaCaja);

                // Unless the pending flag is set, every existing payment line is marked "D" before
                // the fast payment adds its own.
                if (!this.isPendingFlagSet() && this.ticket.GetPagosTicket() != null) {
                    for (sdTicketPayment pago : this.ticket.GetPagosTicket()) {
                        pago.setEstado("D");
                    }
                }

                double receivedAmount = 0.0;
                double propina = calculateTip(this.ticket);

                this.disableAutoCloseVentaTimer();
                cFastPayment fastPaymentCash = new cFastPayment(this, this.adyenResultManager3);
                fastPaymentCash.CTICKETPREVIEW = null;
                fastPaymentCash.DeviceDRA = this.drawer;
                fastPaymentCash.DeviceVFD = this.customerDisplay;
                fastPaymentCash.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(this.ticket);
                fastPaymentCash.TICKET = this.ticket;
                fastPaymentCash.setOnCobroRapidoListener(new SalesFastPaymentListener(this, closeAfter, noTicketPrompt));

                double total = TicketTotals.getTotal(this.ticket);
                // The text shown after the sale is the rounded total plus the rounded tip; e.g.
                // 12.345 and 1.00 with 2 currency decimals give 13.35 (exact digits follow
                // roundd's rounding mode).
                String ticketCode = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals()) + pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals()));
                cCommon.LAST_VALUE_COBRADO = ticketCode;

                // The keyboard value is only used as the tendered amount when something was typed
                // and no payment is pending; otherwise the cash payment is finalised with 0.0.
                if (!this.KB_IsEmpty() && !this.isPendingFlagSet()) {
                    try {
                        // An unparsable keyboard value leaves receivedAmount at 0.0, which then
                        // fails the coverage check below.
                        receivedAmount = Double.parseDouble(this.keyboard.getValueAsString());
                    } catch (Exception ignored) {
                    }
                    // The tip is added unrounded here, unlike in the displayed text, so a tip with
                    // extra decimals can make a typed amount fall just short.
                    double totalWithTip = pBasics.roundd(TicketTotals.getTotal(this.ticket), cCore.INSTANCE.getCurrencyDecimals()) + propina;

                    // A typed amount below ticket total plus tip aborts the payment: the busy
                    // dialog is removed and the permit taken above is given back, because
                    // FinalizarFast never runs.
                    if (receivedAmount < totalWithTip) {
                        this.IS_FASTCOBRANDO_NOW = false;
                        inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.Falta_dinero_para_cubrir_el_importe_));
                        try {
                            synchronized(lockObject) {
                                inoutBusy.destroy(busyDialog);
                                busyDialog = null;
                            }
                        } catch (Exception ignored) {
                        }
                        this.paymentPermit.release();
                    } else {
                        // Change is shown only when more than the total was given; e.g. 20.00
                        // received on 13.35 shows 6.65.
                        if (receivedAmount > totalWithTip) {
                            inoutToast.ShowSaleLongToast(cCommon.getLanguageString(R.string.Cambio_a_devolver_) + " " + cMain.getNFormat().format(receivedAmount - totalWithTip));
                        }

                        // Sales and ticket views are frozen before finalising so the ticket cannot
                        // be edited while the payment runs.
                        if (this.salesComponent != null) this.salesComponent.freeze();
                        if (this.ticketView != null) this.ticketView.freeze();

                        fastPaymentCash.FinalizarFast(receivedAmount, cFastPayment.FastCobroKindEnum.Cash);
                    }

                    this.KB_Clear();
                } else {
                    if (this.salesComponent != null) this.salesComponent.freeze();
                    if (this.ticketView != null) this.ticketView.freeze();
                    fastPaymentCash.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.Cash);
                }
                break;

            case CreditCard:
                if (!this.paymentPermit.tryAcquire()) {
                    this.IS_FASTCOBRANDO_NOW = false;
                    this.resetAutoCloseVentaTimer();
                    return;
                }

                String impractivaCard = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
                if (!pBasics.isNotNullAndEmpty(impractivaCard)) {
                    impractivaCard = "S";
                }
                fpConfigData.setConfig("CAJA", "IMPRACTIVA", cCommon.IsPrintingForced() ? "S" : impractivaCard);

                // Unlike the Cash case, GetPagosTicket() is not null-checked here.
                if (!this.isPendingFlagSet()) {
                    for (sdTicketPayment pago : this.ticket.GetPagosTicket()) {
                        pago.setEstado("D");
                    }
                }

                double propinaCard = calculateTip(this.ticket);

                this.disableAutoCloseVentaTimer();
                fpBaseDevice paymentDevice = dDevices.loadDevicePaymentGateway();
                // Without a configured payment gateway the exporter is cleared, and the card
                // payment proceeds with a null exporter.
                if (paymentDevice != null) {
                    this.paymentExporter = cExporterPaymentSkeleton.instantiatePayment(paymentDevice.getDeviceModel().getDeviceCode(), paymentDevice.getPort());
                    if (this.paymentExporter != null) {
                        this.paymentExporter.startPaymentProcedure(this);
                        this.paymentExporter.mCallerActivity = this;
                    }
                } else {
                    this.paymentExporter = null;
                }

                cFastPayment fastPaymentCard = new cFastPayment(this, this.adyenResultManager3);
                fastPaymentCard.mEXPY = this.paymentExporter;
                fastPaymentCard.CTICKETPREVIEW = null;
                fastPaymentCard.DeviceDRA = this.drawer;
                fastPaymentCard.DeviceVFD = this.customerDisplay;
                fastPaymentCard.RECOBRO = Boolean.FALSE;
                cMainObject.INSTANCE.setTICKET_COBRO(this.ticket);
                fastPaymentCard.TICKET = this.ticket;
                // Copied into a separate local so the anonymous listener captures it.
                boolean noTicketPromptValue = noTicketPrompt;
                fastPaymentCard.setOnCobroRapidoListener(new cFastPayment.OnCobroRapidoListener() {
                    public void onResult(Object sender, boolean result) {
                        // Any result ends the fast-payment state and drops the exporter reference
                        // before anything else is done.
                        IS_FASTCOBRANDO_NOW = false;
                        paymentExporter = null;

                        // A failed card payment refreshes the ticket view and gives back the
                        // permit so another payment can start.
                        if (!result) {
                            if (ticketView != null) {
                                ticketView.RefreshContent();
                            }
                            paymentPermit.release();
                            resetAutoCloseVentaTimer();
                            return;
                        }

                        // On success with closeAfter, or when the caller must be prompted for the
                        // next ticket, the permit is released before the summary dialog and the
                        // activity finishes with LASTACTION "D".
                        if (closeAfter || !noTicketPromptValue) {
                            try {
                                synchronized(lockObject) {
                                    inoutBusy.destroy(busyDialog);
                                    busyDialog = null;
                                }
                            } catch (Exception ignored) {
                            }

                            paymentPermit.release();
                            resetAutoCloseVentaTimer();

                            if (ticket != null) {
                                String caja = ticket.GetCabecera().getCaja();
                                int ticketNumber = TicketNumbers.getTicketNumber(ticket);
                                String invoiceNumber = cTicket.ObtenerInvoice(ticket);
                                double total = cTicket.CalcularTotal(ticket);
                                double cambio = cTicket.CalcularCambio(ticket);
                                double propina = cTicket.GetPropina(ticket.GetCabecera());

                                total = pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
                                cambio = pBasics.roundd(cambio, cCore.INSTANCE.getCurrencyDecimals());
                                propina = pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals());

                                showLastTendered(caja, ticketNumber, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoiceNumber, new iLastTenderedCallback() {
                                    public void processed() {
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
                                        setResult(DEFAULT_RESULT_CODE, callingIntent);
                                        finish();
                                    }
                                });
                            }
                            return;
                        } else if (pBasics.isEquals("1", fpConfigData.getConfig("CLNT", "MODELO"))) {
                            if (ticket != null) {
                                String caja = ticket.GetCabecera().getCaja();
                                int ticketNumber = TicketNumbers.getTicketNumber(ticket);
                                String invoiceNumber = cTicket.ObtenerInvoice(ticket);
                                double total = cTicket.CalcularTotal(ticket);
                                double cambio = cTicket.CalcularCambio(ticket);
                                double propina = cTicket.GetPropina(ticket.GetCabecera());

                                total = pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
                                cambio = pBasics.roundd(cambio, cCore.INSTANCE.getCurrencyDecimals());
                                propina = pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals());

                                showLastTendered(caja, ticketNumber, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoiceNumber, new iLastTenderedCallback() {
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
                                        paymentPermit.release();
                                        setResult(DEFAULT_RESULT_CODE, callingIntent);
                                        finish();
                                    }
                                });
                            }
                        } else if (ticket != null) {
                            String caja = ticket.GetCabecera().getCaja();
                            int ticketNumber = TicketNumbers.getTicketNumber(ticket);
                            String invoiceNumber = cTicket.ObtenerInvoice(ticket);
                            double total = cTicket.CalcularTotal(ticket);
                            double cambio = cTicket.CalcularCambio(ticket);
                            double propina = cTicket.GetPropina(ticket.GetCabecera());

                            total = pBasics.roundd(total, cCore.INSTANCE.getCurrencyDecimals());
                            cambio = pBasics.roundd(cambio, cCore.INSTANCE.getCurrencyDecimals());
                            propina = pBasics.roundd(propina, cCore.INSTANCE.getCurrencyDecimals());

                            // Recomputed from the rounded stored totals, replacing the text built
                            // before FinalizarFast.
                            cCommon.LAST_VALUE_COBRADO = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(total + propina);

                            showLastTendered(caja, ticketNumber, total, propina, cambio, true, cCommon.LAST_VALUE_COBRADO, invoiceNumber, new iLastTenderedCallback() {
                                public void processed() {
                                    // After the summary, the same activity is reused for a fresh
                                    // ticket: the views are emptied and unfrozen, and listeners
                                    // are detached from the finished ticket.
                                    if (getTicketView(pSales.this) != null) {
                                        ticketView.ShowEmptyTicket();
                                    }

                                    if (ticket != null) {
                                        ticket.clearAllListeners();
                                    }

                                    ticketView.TICKET = null;
                                    ticket = null;

                                    if (salesComponent != null) {
                                        salesComponent.unfreeze(false);
                                    }
                                    if (ticketView != null) {
                                        ticketView.unfreeze(false);
                                    }

                                    String forceWaiter = fpConfigData.getConfig("CLNT", "USUARIOSINO");
                                    if (fpConfigData.isScaleModelEnabled()) {
                                        forceWaiter = "N";
                                    }

                                    // When USUARIOSINO is "S" (never on a scale model) a waiter
                                    // login is requested with request code 52 before the next
                                    // sale.
                                    if (pBasics.isEquals(forceWaiter, "S")) {
                                        if (ticketView != null) {
                                            ticketView.IS_LOGEANDO_NOW = true;
                                        }
                                        Intent loginIntent = new Intent(pSales.this, pUserLogin.class);
                                        loginIntent.putExtra("INSIDEPLANO", true);
                                        startActivityForResult(loginIntent, 52);
                                    } else {
                                        // Scale models reset to an empty ticket in place; other
                                        // non-"1" models open the ticket for the configured till.
                                        if (fpConfigData.isScaleModelEnabled()) {
                                            ticketView.ShowTicket(null);
                                            ticketView.ShowEmptyTicket();
                                            salesComponent.setCurrentTicket(null);
                                            ticket = null;
                                            isClosing = false;
                                        } else {
                                            String modelo = fpConfigData.getConfig("CLNT", "MODELO");
                                            if (!pBasics.isEquals(modelo, "1")) {
                                                pSales.ShowTicket(pSales.this, fpConfigData.getConfig("CAJA", "CAJA"));
                                            }
                                        }
                                    }
                                }
                            });
                        }

                        // Reached on every successful path except the closeAfter one, which
                        // returns early; this releases the permit that the CreditCard case
                        // acquired.
                        paymentPermit.release();
                        resetAutoCloseVentaTimer();
                    }
                });

                double totalCard = TicketTotals.getTotal(this.ticket);
                String ticketCodeCard = cCommon.getLanguageString(R.string.Codigo_ultimo_ticket) + " " + cMain.getNFormat().format(pBasics.roundd(totalCard, cCore.INSTANCE.getCurrencyDecimals()) + pBasics.roundd(propinaCard, cCore.INSTANCE.getCurrencyDecimals()));
                cCommon.LAST_VALUE_COBRADO = ticketCodeCard;

                if (this.salesComponent != null) this.salesComponent.freeze();
                if (this.ticketView != null) this.ticketView.freeze();

                fastPaymentCard.FinalizarFast(0.0, cFastPayment.FastCobroKindEnum.CreditCard);
                this.KB_Clear();
                break;

            default:
                return;
        }
    }

    /**
     * The callback is always invoked exactly once: true without asking unless CONFIRMFASTPAYMENT
     * is "S", otherwise true only for an OK answer.
     */
    public void showFastPaymentContinueAskConfirmation(ConfirmationCallback callback) {
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "CONFIRMFASTPAYMENT"), "S")) {
            cCore app = cCore.INSTANCE;
            String title = app.getMasterLanguageString("Informacion_al_usuario");
            String message = app.getMasterLanguageString("CONFIRM_FAST_PAYMENT");
            pQuestion.RunNoModal(title, message, this.context, new pQuestion.OnDialogResult() {
                public void onResult(Object sender, pQuestion.DialogResult dialogResult) {
                    if (dialogResult == pQuestion.DialogResult.OK) {
                        callback.onResult(true);
                    } else {
                        callback.onResult(false);
                    }
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    /**
     * The end-of-sale box is shown when SHOWLASTRECEIPTPAYMENT is "A", or "C" for a non-final
     * payment, and only if an invoice number exists; otherwise valueText is toasted after a
     * one-second delay and the callback runs at once.
     */
    public void showLastTendered(String mTicketCaja, int mTicketNumber, double mInvoiceAmount, double mInvoicePropina, double mInvoiceReturn, boolean isFinalPayment, String valueText, String mInvoiceNumber, iLastTenderedCallback callback) {

        String showLastReceiptPayment = fpConfigData.getConfig("CAJA", "SHOWLASTRECEIPTPAYMENT");
        boolean showLastTendered = pBasics.isEquals("A", showLastReceiptPayment);
        if (pBasics.isEquals("C", showLastReceiptPayment) && !isFinalPayment) {
            showLastTendered = true;
        }

        if (!pBasics.isNotNullAndEmpty(mInvoiceNumber)) {
            showLastTendered = false;
        }

        if (showLastTendered) {
            cEndSaleBox endSaleBox = new cEndSaleBox(this.context);
            endSaleBox.mTicketCaja = mTicketCaja;
            endSaleBox.mTicketNumber = mTicketNumber;
            endSaleBox.mInvoiceAmount = mInvoiceAmount;
            endSaleBox.mInvoicePropina = mInvoicePropina;
            endSaleBox.mInvoiceReturn = mInvoiceReturn;
            endSaleBox.mInvoiceNumber = mInvoiceNumber;
            endSaleBox.setOnDialogResult(new cEndSaleBox.OnDialogResult() {
                public void onResult(Object sender, cEndSaleBox.DialogResultEnum dialogResult) {
                    switch (dialogResult) {
                        case OK:
                            // Only OK runs the callback; the other buttons perform their action
                            // and leave the box's outcome to it, so processed() does not run for
                            // them here.
                            if (callback != null) {
                                callback.processed();
                            }
                            break;
                        case CashDrawer:
                            openCashDrawerIfAllowed();
                            return;
                        case Reprint:
                            reprintLastPayment();
                            return;
                        case SendEmail:
                            sendLastTicketEmail();
                            return;
                        case GermanPrint:
                            reprintLastTicket();
                            return;
                        case FicheRepas:
                            pSales.Accion_FicheRepas(getContext(pSales.this));
                            return;
                        case Gift:
                            reprintGiftTicket();
                            return;
                        default:
                            break;
                    }
                }
            });
            endSaleBox.RunNoModal(findActionBar(this));
        } else {
            // The toast is posted to the main looper so it can be shown from any thread; the
            // callback does not wait for it.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                public void run() {
                    inoutToast.ShowSaleLongToast(cMain.getContext(), valueText);
                }
            }, 1000L);

            if (callback != null) {
				callback.processed();
            }
        }
    }

    public final void checkBatteryBeforeStart() {
        cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
            @Override
            public void finished() {
                pSales.syncTickets(pSales.this);
            }
        });
    }

    public interface TicketCallback {
        void onTicket(sdTicket ticket);
    }

    public final void setPendingCode(String code) {
        imagePanel = new SaleSession(code);
    }

    public final void setPendingCodeAndAmount(String code, double amount) {
        imagePanel = new SaleSession(code, amount);
    }

    public final void setPendingCodeWithPrice(String code, double amount, Double price) {
        imagePanel = new SaleSession(code, amount, price);
    }

    public final void setPendingProduct(String code, double amount, Double price, cPersistProducts.cArticulo product, String text) {
        if (product == null) return;

        // New products are refused while auto-close is disabled. The message asks the user to wait
        // for the weight to change.
        if (!autoCloseEnabled) {
            pMessage.ShowMessage(
                    this,
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.scale_new_product_wait_to_weight_change),
                    pEnum.MessageKind.Alert
            );
            return;
        }


        // A product that is not sold by weight can only be selected while the scale reads exactly
        // zero, so that a weight still on the pan is not taken for it.
        if (!product.haspeso) {
            if (scaleVisor != null) {
                if (scaleVisor.getData() != null) {
                    if (scaleVisor.getData().weight != 0) {
                        pMessage.ShowMessage(
                                this,
                                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string.scale_new_noweight_product_wait_to_weight_zero),
                                pEnum.MessageKind.Alert
                        );
                        return;
                    }
                }
            }
        }

        // The pending entry is replaced only after both guards have passed. A rejected product
        // leaves the previous pending entry in place.
        imagePanel = new SaleSession(code, amount, price, product, text);
        if (scaleVisor != null) {
            if (product.haspeso) {
                scaleVisor.setWeightProduct(product.nombre, product.tare);
                if (product.tare != null) {
                    if (!pBasics.isEquals(product.tare, Double.valueOf(0.0))) {
                        if (cCommon.deviceSCA != null) {
                            // The scale device takes tare as an integer in thousandths, so a tare
                            // of 0.125 is sent as 125. Casting to int truncates anything finer
                            // than that.
                            cCommon.deviceSCA.setTare((int) (product.tare * 1000));
                        }
                        scaleVisor.setTare(product.tare, true);
                    }
                }

                if (price != null) {
                    scaleVisor.setPrice(price);
                } else {
                    // With no explicit price, the first price found for the code at the current
                    // price level is used. If none is found, the scale price is left unchanged.
                    ArrayList products = new ArrayList<>(java.util.Arrays.asList(code));
                    ArrayList<cPersistPrices.SimplePriceProduct> ppprods = cPersistPrices.getPricesProductsSimple(salesComponent.getCurrentPriceLevel(), products);
                    if (ppprods.size() > 0) scaleVisor.setPrice(ppprods.get(0).price);
                }
            } else {
                // A product without weight starts at a price of 0.0 when no explicit price is
                // given and no price is found for it.
                double actualPrice = 0.0;
                if (price != null) {
                    actualPrice = price;
                } else {
                    ArrayList products = new ArrayList<>(java.util.Arrays.asList(code));
                    ArrayList<cPersistPrices.SimplePriceProduct> ppprods = cPersistPrices.getPricesProductsSimple(salesComponent.getCurrentPriceLevel(), products);
                    if (ppprods.size() > 0) actualPrice = ppprods.get(0).price;
                }
                scaleVisor.setNotWeightProduct(product.nombre, amount, actualPrice);
            }
        }
        // The product is only added to the ticket when a ticket exists, and it is added under the
        // ticket's creating user.
        if (this.ticket != null) addScaleProductChecked(this.ticket.GetCabecera().getUsuarioCreacion());
    }

    public final boolean applyKeyboardToLine(sdTicketLine line) {
        cCommon.ClearFPOSTOAST();
        resetAutoCloseVentaTimer();
        // Returns false only when isBusy() is false or the keyboard buffer is empty. In every
        // other case the input counts as handled, including when it was rejected with a message.
        if (!isBusy()) return false;
        if (KB_IsEmpty()) return false;

        if (KB_IsPercent()) {
            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DESCUENTOS)) {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                KB_Clear();
                return true;
            }

            // The percentage must lie between 0 and 100 inclusive. Anything outside that range is
            // rejected and the keyboard is cleared.
            if ((KB_GetPercent() < 0) || (KB_GetPercent() > 100)) {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Descuento_No_Permitido));
                KB_Clear();
                return true;
            }

            // A discount is not applied to a line whose invitation flag is "S". The keyboard is
            // cleared and the input is treated as handled.
            if (pBasics.isEquals(line.getInvitacion(),"S")) {
                KB_Clear();
                return true;
            }

            // Freeze and UnFreeze bracket every set of field changes on a line, so the discount
            // and the recomputed total are applied together.
            line.Freeze();
            line.setPorcentajeDescuento(KB_GetPercent());
            // The total is recomputed from the tax-inclusive unit price when the price level
            // includes tax, and from the base price otherwise. Passing the wrong one would apply
            // tax twice or leave it out.
            if (cCachePriceLevel.getPriceLevelTaxIncluded(line.TicketRef.GetCabecera().getTarifa())) {
                line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.getImporteArticulo(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
            } else {
                line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.ImporteArticuloBase,ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
            }
            line.UnFreeze();

            KB_Clear();
            return true;
        }

        if (KB_IsUnits()) {
            if (!fpConfigData.isTicketLinesEditEnabled()) {
                pMessage.ShowMessage(
                        cCore.INSTANCE.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.cant_edit_lines),
                        pEnum.MessageKind.Alert
                );
                return true;
            }
            // Type "2" and type "3" lines reject unit changes. Their messages refer to packs and
            // to pack elements.
            if (pBasics.isEquals(line.getTipo(),"2")) {
                cCore.INSTANCE.showMessageNoModalOneButton(
                        pEnum.MessageKind.Alert,
                        cCommon.getLanguageString("NO_MODIFICAR_PACK_UNITS"),
                        null,
                        cCore.INSTANCE.getContext()
                );

                return true;
            }
            if (pBasics.isEquals(line.getTipo(),"3")) {
                cCore.INSTANCE.showMessageNoModalOneButton(
                        pEnum.MessageKind.Alert,
                        cCommon.getLanguageString("NO_MODIFICAR_PACK_ELEMENT_UNITS"),
                        null,
                        cCore.INSTANCE.getContext()
                );
                return true;
            }

            if (!fpConfigData.isTicketLinesEditEnabled()) {
                cCore.INSTANCE.showMessageNoModalOneButton(
                        pEnum.MessageKind.Alert,
                        cCommon.getLanguageString("cant_edit_lines"),
                        null,
                        cCore.INSTANCE.getContext()
                );
                return true;
            }

            if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS)) {
                // Zero units means deleting the line, which needs the extra line-deletion
                // permission on top of the line-edit permission checked above.
                if (KB_GetUnits() == 0) {
                    if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
                        line.Freeze();
                        line.setEstado("D");
                        line.UnFreeze();
                    } else {
                        pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                    }
                } else {

                    // Unless PLUS_MINUS is configured, a ticket keeps one sign. With a positive
                    // total, units times unit price must not go negative, and with a negative
                    // total it must not go positive. A zero total accepts either sign.
                    if (!fpRegionData.getConfigBoolean("PLUS_MINUS")) {
                        if (TicketTotals.getTotal(ticket) > 0.0) {
                            if (KB_GetUnits() * line.getImporteArticulo() < 0.0) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                                return true;
                            }
                        }
                        if (TicketTotals.getTotal(ticket) < 0.0) {
                            if (KB_GetUnits() * line.getImporteArticulo() > 0.0) {
                                cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                                return true;
                            }
                        }
                    }
                    // Keep the removed units as a deleted copy of the line
                    if (KB_GetUnits() < line.getUnidades()) {
                        sdTicketLine xline = new sdTicketLine();
                        xline.Freeze();
                        cTicket.getzTicket().DuplicateLinea(line, xline);
                        // The copy gets no line id of its own and is numbered after the ticket's
                        // last line once it has been added, so it never takes the original line's
                        // place.
                        xline.setLineaId(null);
                        xline.setEstado("D");

                        xline.setUnidades(line.getUnidades() - KB_GetUnits());
                        xline.Freeze();
                        // The copy is added without a creation notification and then released with
                        // UnFreezeNoMessage, so the reduction surfaces only through the edited
                        // line below.
                        ticket.AddTicketLineaNoNotifyCreation(xline);
                        xline.setLinea(ticket.GetLineasTicket().size());
                        xline.setEstado("D");
                        xline.UnFreezeNoMessage();
                    }

                    line.Freeze();
                    line.setUnidades(KB_GetUnits());
                    if (cCachePriceLevel.getPriceLevelTaxIncluded(line.TicketRef.GetCabecera().getTarifa())) {
                        line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.getImporteArticulo(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                    } else {
                        line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.ImporteArticuloBase,ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                    }
                    line.UnFreeze();
                }
            } else {
                pMessage.ShowWarningMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
            }
        }

        if (KB_IsPrice()) {
            if (!fpConfigData.isTicketLinesEditEnabled()) {
                pMessage.ShowMessage(
                        cCore.INSTANCE.getContext(),
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.cant_edit_lines),
                        pEnum.MessageKind.Alert
                );
                return true;
            }
            // The final true argument and the generated product are passed to CanChangePrice, and
            // the line is only changed when it allows it. No message is shown here when it
            // refuses.
            if (ticketView.CanChangePrice(line.getCodigoArticulo(),true, cPersistProducts.generateProduct(line.getCodigoArticulo()))) {
                line.Freeze();

                // A keyed price is stored as is when the price level includes tax. Otherwise it is
                // converted to a tax-inclusive unit price first, using the product's UnidadValor.
                if (cCachePriceLevel.getPriceLevelTaxIncluded(ticket.GetCabecera().getTarifa()))
                    line.setImporteArticulo(KB_GetPrice());
                else {
                    ContentValues prod = cTicket.GetArticuloByCodigo(line.getCodigoArticulo());
                    line.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(line.getCodigoArticulo(), ticket.GetCabecera().getTarifa(), KB_GetPrice(), ticket.GetCabecera().getTipoImpuesto(), line.getUnidades(), prod.getAsDouble("UnidadValor")));
                }

                if (cCachePriceLevel.getPriceLevelTaxIncluded(ticket.GetCabecera().getTarifa())) {
                    line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,line.getImporteArticulo(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                } else {
                    // When tax is not included, the total is computed from the raw keyed price
                    // rather than from the converted unit price stored just above.
                    line.setImporteTotal(cDBTicket.GetPriceTotal(line.getCodigoArticulo(),ticket.GetCabecera().getTarifa(),null,KB_GetPrice(),ticket.GetCabecera(),line.getUnidades(),line.getPorcentajeDescuento()));
                }

                line.UnFreeze();
            }
        }

        // The percent, units and price branches can all run for a single input, and the keyboard
        // is cleared once at the end unless an earlier branch returned.
        KB_Clear();

        return true;
    }

    public final void applyNormalScreenLayout() {
        if (!pBasics.IsFullSize() || pBasics.isForcedPortrait()) return;

        int space = pBasics.DPtoPixels(10);
        // The field ready is true when the normal layout is applied, and the two layout methods
        // toggle it, so each one applies its changes only when switching from the other. Both
        // return early on small screens and in forced portrait.
        if (!ready) {
            LinearLayout salesProductsLayout = findViewById(R.id.saleslayout_products);
            LinearLayout salesActionsLayout = findViewById(R.id.saleslayout_actions);
            LinearLayout salesKeyboardLayout = findViewById(R.id.saleslayout_keyboard);
            LinearLayout ticketsLayout = findViewById(R.id.saleslayout_ticket);

            salesProductsLayout.setPaddingRelative(0, salesProductsLayout.getPaddingTop(), space, salesProductsLayout.getPaddingBottom()); // (start, top, end, bottom)
            salesActionsLayout.setPaddingRelative(salesActionsLayout.getPaddingStart(), salesActionsLayout.getPaddingTop(), salesActionsLayout.getPaddingEnd(), salesActionsLayout.getPaddingBottom());
            salesKeyboardLayout.setPaddingRelative(0, salesKeyboardLayout.getPaddingTop(), space, salesKeyboardLayout.getPaddingBottom());
            ticketsLayout.setPaddingRelative(0, ticketsLayout.getPaddingTop(), space, ticketsLayout.getPaddingBottom());

            ConstraintLayout.LayoutParams salesProductsLayoutParams = (ConstraintLayout.LayoutParams) salesProductsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesActionsLayoutParams = (ConstraintLayout.LayoutParams) salesActionsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesKeyboardLayoutParams = (ConstraintLayout.LayoutParams) salesKeyboardLayout.getLayoutParams();
            ConstraintLayout.LayoutParams ticketsLayoutParams = (ConstraintLayout.LayoutParams) ticketsLayout.getLayoutParams();

            salesProductsLayoutParams.horizontalBias = 0.0f;
            salesProductsLayout.setLayoutParams(salesProductsLayoutParams);

            salesActionsLayoutParams.horizontalBias = 0.0f;
            salesActionsLayout.setLayoutParams(salesActionsLayoutParams);

            // The keyboard and ticket panels are re-anchored to the right of the actions and
            // products panels. The opposite constraints are set to UNSET, because ConstraintLayout
            // would otherwise keep the old anchors as well.
            salesKeyboardLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            salesKeyboardLayoutParams.startToEnd = salesActionsLayout.getId();
            salesKeyboardLayoutParams.startToStart = ConstraintSet.UNSET;
            salesKeyboardLayoutParams.endToStart = ConstraintSet.UNSET;
            salesKeyboardLayout.setLayoutParams(salesKeyboardLayoutParams);

            ticketsLayoutParams.endToEnd = ConstraintSet.PARENT_ID;
            ticketsLayoutParams.startToEnd = salesProductsLayout.getId();
            ticketsLayoutParams.startToStart = ConstraintSet.UNSET;
            ticketsLayoutParams.endToStart = ConstraintSet.UNSET;
            ticketsLayout.setLayoutParams(ticketsLayoutParams);

            ready = true;

            salesComponent.setNormalScreen();
        }
    }

    public final void applyReverseScreenLayout() {
        if (!pBasics.IsFullSize() || pBasics.isForcedPortrait()) return;

        int space = pBasics.DPtoPixels(10);
        if (ready) {
            LinearLayout salesProductsLayout = findViewById(R.id.saleslayout_products);
            LinearLayout salesActionsLayout = findViewById(R.id.saleslayout_actions);
            LinearLayout salesKeyboardLayout = findViewById(R.id.saleslayout_keyboard);
            LinearLayout ticketsLayout = findViewById(R.id.saleslayout_ticket);

            salesProductsLayout.setPaddingRelative(space, salesProductsLayout.getPaddingTop(), 0, salesProductsLayout.getPaddingBottom()); // (start, top, end, bottom)
            salesActionsLayout.setPaddingRelative(salesActionsLayout.getPaddingStart(), salesActionsLayout.getPaddingTop(), salesActionsLayout.getPaddingEnd(), salesActionsLayout.getPaddingBottom());
            salesKeyboardLayout.setPaddingRelative(space, salesKeyboardLayout.getPaddingTop(), 0, salesKeyboardLayout.getPaddingBottom());
            ticketsLayout.setPaddingRelative(space, ticketsLayout.getPaddingTop(), 0, ticketsLayout.getPaddingBottom());

            ConstraintLayout.LayoutParams salesProductsLayoutParams = (ConstraintLayout.LayoutParams) salesProductsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesActionsLayoutParams = (ConstraintLayout.LayoutParams) salesActionsLayout.getLayoutParams();
            ConstraintLayout.LayoutParams salesKeyboardLayoutParams = (ConstraintLayout.LayoutParams) salesKeyboardLayout.getLayoutParams();
            ConstraintLayout.LayoutParams ticketsLayoutParams = (ConstraintLayout.LayoutParams) ticketsLayout.getLayoutParams();


            salesProductsLayoutParams.horizontalBias = 1.0f;
            salesProductsLayout.setLayoutParams(salesProductsLayoutParams);

            salesActionsLayoutParams.horizontalBias = 1.0f;
            salesActionsLayout.setLayoutParams(salesActionsLayoutParams);

            // This mirrors the normal layout: the keyboard and ticket panels are anchored to the
            // parent start, and the products and actions panels are biased to the end.
            salesKeyboardLayoutParams.startToStart = ConstraintSet.PARENT_ID;
            salesKeyboardLayoutParams.endToStart = salesActionsLayout.getId();
            salesKeyboardLayoutParams.endToEnd = ConstraintSet.UNSET;
            salesKeyboardLayoutParams.startToEnd = ConstraintSet.UNSET;
            salesKeyboardLayout.setLayoutParams(salesKeyboardLayoutParams);

            ticketsLayoutParams.startToStart = ConstraintSet.PARENT_ID;
            ticketsLayoutParams.endToStart = salesProductsLayout.getId();
            ticketsLayoutParams.endToEnd = ConstraintSet.UNSET;
            ticketsLayoutParams.startToEnd = ConstraintSet.UNSET;
            ticketsLayout.setLayoutParams(ticketsLayoutParams);

            salesComponent.setReverseScreen();

            ready = false;
        }
    }

    public void saveTicket(sdTicket ticket, TicketCallback callback) {
        cDBTicket.cCommSaveTicket saver = new cDBTicket.cCommSaveTicket();
        cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
        data.TRAINING = cMainObject.INSTANCE.getTRAINING();
        data.TICKET = ticket;
        // Printing is requested only when IMPRACTIVA is "S" and no printer device is configured.
        if (pBasics.isEquals(fpConfigData.getConfig("CAJA", "IMPRACTIVA"), "S") && !dDevices.isDevicePrinterConfigured()) {
            data.PRINT = true;
        } else {
            data.PRINT = false;
        }
        saver.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
                // The callback gets the saved ticket on syOK and null on any other result. A null
                // callback is allowed.
                if (result == syTickets.syResult.syOK) {
                    if (callback != null) {
                        callback.onTicket(savedTicket);
                        return;
                    }
                } else {
                    if (callback != null) {
                        callback.onTicket(null);
                    }
                }
            }
        });
        saver.execute(data);
    }

    public final void setDisplayText(String text) {
        if (displayText != null) {
            displayText.setText(text);
        }
        // The display is hidden for a null or empty text and shown otherwise, even when
        // displayText itself is null.
        if (text != null && !text.isEmpty()) {
            showFastPaymentLayout();
            return;
        }
        hideOverlayView();
    }

    public final void launchPayment() {
        boolean goForward = false;
        try {
            // tryAcquire never blocks, so a second tap while a payment is being prepared or shown
            // is dropped. Every early return below must release the permit; the success path keeps
            // it held while the payment activity is open.
            goForward = paymentLock.tryAcquire();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!goForward) return;
        if (ticket != null) {
            // The ticket can only be paid when at least one line is not deleted
            boolean skipIt = false;
            if ((ticket != null) && (ticket.GetLineasTicket() != null)) {
                // Iterating while holding lineasLockObject keeps the line list from changing
                // during the scan.
                synchronized (ticket.lineasLockObject) {
                    for (sdTicketLine tl : ticket.GetLineasTicket()) {
                        // skipIt ends up true as soon as any line has a status other than "D", so
                        // a ticket whose lines are all "D", or one with no lines, is refused.
                        if (!pBasics.isEquals("D", tl.getEstado())) {
                            skipIt = true;
                        }
                    }
                }
            }
            if (!skipIt) {
                MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS,"");
                paymentLock.release();
                return;
            }
            // Negative totals are refused unless TENDER_NEGATIVE is enabled; TENDER_0_RECEIPT does
            // the same for a total of exactly zero.
            if (!fpRegionData.getConfigBoolean("TENDER_NEGATIVE")) {
                if (TicketTotals.getTotal(ticket) < 0){
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO,"");
                    paymentLock.release();
                    return;
                }
            }
            if (!fpRegionData.getConfigBoolean("TENDER_0_RECEIPT")) {
                if (TicketTotals.getTotal(ticket) == 0){
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_CERO,"");
                    paymentLock.release();
                    return;
                }
            }
            // Under the Belgium fiscal engine the current user must have an SSOC of exactly 11
            // characters; a null, empty or other-length value blocks payment.
            if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
                boolean proceed = true;
                String SSOC = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
                if (!pBasics.isNotNullAndEmpty(SSOC)) proceed = false;
                if (proceed) {
                    if (SSOC.length() != 11) proceed = false;
                }
                if (!proceed) {
                    MessageDialogs.showAlert(new fpGatewayMessage(context),pEnum.MessageKind.Alert,R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO,"");
                    paymentLock.release();
                    return;
                }
            }
            cMain _context = (cMain)context.getApplicationContext();

            Intent intent = new Intent(pSales.this, pPayment.class);
            intent.putExtra("CAJA", cashRegister);
            // A CODIGO of -1, together with FAST false, an empty COBROCAJA and RECOBRO false,
            // starts an ordinary payment of the current ticket rather than a fast payment or a
            // re-payment of a stored one.
            intent.putExtra("CODIGO", new Integer(-1));
            intent.putExtra("ZONA", zone);
            intent.putExtra("PUESTO", station);

            intent.putExtra("FAST", false);
            intent.putExtra("FASTIMPORTE", 0.0);

            intent.putExtra("COBROCAJA", "");
            intent.putExtra("COBROCODIGO", 0);
            intent.putExtra("RECOBRO", false);

            // The ticket is handed to the payment screen through the shared main object, not
            // through the intent extras.
            cMainObject.INSTANCE.setTICKET_COBRO(ticket);

            // The sales component and ticket view are frozen so the ticket cannot be edited while
            // it is being paid. The permit is still held at this point, and request code 20
            // identifies this payment when its result comes back.
            IS_COBRANDO_NOW = true;
            if (salesComponent != null) salesComponent.freeze();
            if (ticketView != null) ticketView.freeze();
            startActivityForResult(intent, 20);
            return;
        }
        // A null ticket has nothing to pay, so the permit is released straight away.
        paymentLock.release();
    }

    /**
     * Asks for a name and a number, then loads the ticket identified by cashRegister and codigo
     * and prints a fiche repas for it.
     */
    public static void Accion_FicheRepas(final Context context, final String cashRegister, final int codigo) {
        final cSalesFicheRepas repas = new cSalesFicheRepas(context,context);
        repas.setCardCaption(cCommon.getLanguageString(R.string.FICHE_REPAS_CAPTION));
        repas.setCardKind(pEnum.CardKind.Unbound);
        repas.setCardParent(context);
        repas.setOnSetValueButtonClickHandler((SetValueButton, ButtonCode, Command) -> {
            if (ButtonCode == 0) {
                String name = repas.GetCurrentName();
                String number = repas.GetCurrentNumber();
                int numberi = 0;
                try {
                    // A number that does not parse stays 0, so it is rejected with the same
                    // message as zero or a negative number.
                    numberi = Integer.parseInt(number);
                } catch (Exception ex) {}
                if (numberi <= 0) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString("FICHE_REPAS_WRONG_NUMBER"),
                            pEnum.MessageKind.Alert,
                            new SalesDoNothingMessageCallback());
                    // Returning false keeps the dialog open so the number can be corrected; every
                    // other button code returns true without printing.
                    return false;
                }
                final int finalnumberi = numberi;
                pSales.loadTicket(cashRegister, codigo, pos -> {
                    if (pos != null) {
                        // The callback from loadTicket may not run on the main thread, so
                        // generating and printing are posted to the main looper. IOException from
                        // printing is swallowed.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(() -> {
                            try {
                                String ticketstr = cTicket.getzTicket().GenerateFicheRepas(pos,-1,finalnumberi,name);
                                cTicket.getzTicket().PrintFicheRepas(ticketstr,0,-1);
                            } catch (IOException e) {
                            }
                        });
                    }

                });
            }
            return true;
        });
        repas.createLayout("main");

    }

    @Override
    public void menuCreated() {

    }

    /**
     * The action is first enabled and then set to the enabled argument; the later call decides the
     * final state. The listener is always actionListener8 and objRoot is stored in infoExtra.
     */
    public fpAction CreateAction(String action,String caption,Drawable image,Object objRoot,boolean enabled) {
        fpAction rs = new fpAction();
        rs.setCode(action);
        rs.setCaption(caption);
        rs.setIsEnabled(true);
        rs.setBitmapResource(image);
        rs.setToolBarAction(pEnum.ToolBarAction.Custom);
        rs.addActionListener(actionListener8);
        rs.setIsEnabled(enabled);
        rs.infoExtra = objRoot;
        return rs;
    }

    /**
     * Same as the other overload, but the caller supplies the listener instead of actionListener8.
     */
    public fpAction CreateAction(String action,String caption,Drawable image,Object objRoot,boolean enabled,fpAction.IActionListener listener) {
        fpAction rs = new fpAction();
        rs.setCode(action);
        rs.setCaption(caption);
        rs.setIsEnabled(true);
        rs.setBitmapResource(image);
        rs.setToolBarAction(pEnum.ToolBarAction.Custom);
        rs.addActionListener(listener);
        rs.setIsEnabled(enabled);
        rs.infoExtra = objRoot;
        return rs;
    }
}
