package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDeviceProximity;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.aOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistDepartments;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cProductInfo;
import com.selvorix.pos.helpers.cSalesAccountOperations;
import com.selvorix.pos.helpers.cSalesCreateIdentityCard;
import com.selvorix.pos.themes.api.cInterface;
import java.util.ArrayList;

public class pSales extends cGenericActivity {
    public static final Object lockObject = new Object();
    public ConstraintLayout rootLayout;
    public cKeyboardSale keyboard;
    public cTicketView ticketView;
    public sdTicket ticket;
    public Boolean lastResult;
    public boolean preCreated = false;
    public boolean inPack = false;
    public boolean inAdditional = false;
    public fpActionBar actionBar2;
    public fpActionBar actionBar13;
    public fpActionBar bottomActionBar;
    public LinearLayout actionPanel;
    public TextView displayText;
    public cSalesComponent salesComponent;
    public Context context;
    public inoutBusy busyDialog;
    protected Intent callingIntent;
    public String cashRegister;
    public boolean creatingIdentityCard = false;
    public cSalesCreateIdentityCard identityCardCreator;
    public final Object operationLock = new Object();
    // While set, payment operations wait until the running ticket operation ends
    public boolean operationInProgress;
    public cCommon.IPRXReceiver prxListener;
    public String currentCode;
    public fpAction.IActionListener actionListener;

    // DEVICES
    public fpDeviceCustomerDisplay customerDisplay;
    public fpDeviceDrawer drawer;
    public fpDeviceScanner barcodeScanner;
    public fpDeviceProximity proximityReader;
    public fpDeviceMagnetic magneticReader;
    public Integer ticketCode;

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
            card.setOutOfStockCreatedCallback(new aOutOfStock.outOfStockCreatedCallback() {
                @Override
                public void created(String codeDetail, String codeNew) {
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
        // hides actionBar13.
        if (pBasics.isEquals(pparm.getCode(), "ABRIRCAJON")) {
            openCashDrawerIfAllowed();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "REIMPRIMIR")) {
            reprintLastPayment();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "REIMPRIMIRWORK")) {
            reprintLastTicket();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "FICHEREPAS")) {
            Accion_FicheRepas(context);
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "PROFORMA")) {
            saveProformaTicket();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "CAJA")) {
            openCashMovements();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "TICKETREGALO")) {
            reprintGiftTicket();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "EMAIL")) {
            sendLastTicketEmail();
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "INFORMEX")) {
            Accion_PrintX(context, true, true);
            actionBar13.Hide();
        }
        if (pBasics.isEquals(pparm.getCode(), "NEXTTURNO")) {
            requestNextTurn();
            actionBar13.Hide();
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

        setResult(1, callingIntent);
        finish();
    }

    /**
     * The listener is called with the creation result only after the ticket view reports back. It
     * may be null.
     */
    public final void createNewTicket(String data, final CompletionListener listener) {
        prepareNewTicket(data);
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
                return (double) Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("%")));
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
                return (double) Double.parseDouble(keyboard.getValueAsString());
            } catch (Exception e) {
                return 0.0;
            }
        } else {
            if (keyboard.getValueAsString().indexOf("*") < keyboard.getValueAsString().length()) {
                try {
                    return (double) Double.parseDouble(keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1));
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
                return (double) Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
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
     * startPayment. The same wait on operationInProgress applies before finishSale(false).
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
                finishSale(false);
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
                    if (isActiveFlag(pSales.this)) {
                        rootLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                invokeIdentityCard(pSales.this, a, new IProcessIdentityCard() {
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

    public interface IProcessIdentityCard {
        void applied();

        void notApplied();
    }

}
