package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.DefaultExecutorSupplier;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.assist.LanguageStringAppender;
import com.selvorix.pos.commons.persistence.CurrentDateProvider;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.components.keyboards.cKeyboardSaleLower;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItem;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCurrentTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;
import com.selvorix.pos.helpers.cSalesCreateIdentityCard;
import com.selvorix.pos.themes.api.cInterface;
import java.util.Timer;

// This file holds one section of the pSales activity: the action popups, the identity card
// and account flow, the screen closing helpers and the KDS turn lookup. The members below
// are declared in other sections and are used here:
//   public static cKeyboardSaleLower getKeyboardLower(pSales sales)
//   public static void setLastKey(pSales sales, String key)
//   public final boolean isBusy()
//   public fpAction CreateAction(String key, String caption, Drawable drawable, Object infoExtra)
//   public fpAction CreateAction(String key, String caption, Drawable drawable, Object infoExtra, boolean flag)
//   public fpAction CreateAction(String key, String caption, Drawable drawable, Object infoExtra, boolean flag, fpAction.IActionListener listener)
//   public void DRA_OpenDrawer()
//   public void ForceCerrarPantalla()
//   public Double getProductPrice(String key)
//   public final void applyNormalScreenLayout()
//   public final void applyReverseScreenLayout()
public class pSales extends cGenericActivity
{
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
            LanguageStringAppender.append(R.string.Precio_Tarifa, caption, " ");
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
                            LanguageStringAppender.append(R.string.Stock_actual_, stockCaption, " ");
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
        actionBar13 = new fpActionBar(this);
        actionBar13.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Right);
        actionBar13.setParentView(cGenericActivity.findActionBar(this));
        actionBar13.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);

        if (pBasics.isLandscapeCashRegister()) {
            actionBar13.setNumColumns(4);
            actionBar13.setLandscapeEcrExtraWidth(true);
        } else {
            actionBar13.setNumColumns(2);
        }

        actionBar13.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
        actionBar13.AddAction(CreateAction("ABRIRCAJON", cCommon.getLanguageString (R.string.Abrir_Cajon), cCommon.getDrawable(R.drawable.act_cajon), ""));
        if (fpRegionData.getConfigBoolean("REPRINT_TICKET"))
            actionBar13.AddAction(CreateAction("REIMPRIMIR", cCommon.getLanguageString (R.string.Reimprimir), cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        if ((cCommon.IsRegionGermany())&&(pBasics.isEquals("A", fpConfigData.getConfig("CAJA", "FSC_TAX_GER_WORK_ACT"))))
            actionBar13.AddAction(CreateAction("REIMPRIMIRWORK", cCommon.getLanguageString (R.string.ReimprimirWork), cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        if (fpRegionData.getConfigBoolean("FICHE_REPAS"))
            actionBar13.AddAction(CreateAction("FICHEREPAS", cCommon.getLanguageString (R.string.FICHE_REPAS_BUTTON), cCommon.getDrawable(R.drawable.act_reimprimir), ""));

        actionBar13.AddAction(CreateAction("EMAIL", cCommon.getLanguageString (R.string.Enviar_last_email), cCommon.getDrawable(R.drawable.act_email1), ""));
        actionBar13.AddAction(CreateAction("CAJA", cCommon.getLanguageString (R.string.Movimientos_Parte_de_Caja), cCommon.getDrawable(R.drawable.act_movcaja), ""));

        actionBar13.AddAction(CreateAction("PROFORMA", cCommon.getLanguageString (R.string.Proforma), cCommon.getDrawable(R.drawable.act_proforma1), ""));
        if (fpRegionData.getConfigBoolean("TICKET_REGALO"))
            actionBar13.AddAction(CreateAction("TICKETREGALO", cCommon.getLanguageString (R.string.Ticket_Regalo), cCommon.getDrawable(R.drawable.act_ticketregalo), ""));

        // The X report is offered only with a local connection.
        if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local)
            actionBar13.AddAction(CreateAction("INFORMEX", cCommon.getLanguageString (R.string.VENTA_INFORME_X), cCommon.getDrawable(R.drawable.act_x), ""));

        if (cKdsCommon.isTurnoActivated())
            actionBar13.AddAction(CreateAction("NEXTTURNO", currentKey + " " + cCommon.getLanguageString (R.string.KB_NEXT_TURNO), cCommon.getDrawable(R.drawable.act_x), ""));

        actionBar13.CreateVisualComponent();
        actionBar13.Show();
    }

    public void ShowViewClientes() {
        // The client list opens only while isBusy() returns true; in any other state the call does
        // nothing.
        if (!isBusy()) return;
        Intent intent = new Intent(context, pConfigurationLauncher.class);
        Bundle extras = new Bundle();
        intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
        startActivityForResult(intent,100);
    } // Viewclientes

    public interface IProcessIdentityCard {
        void applied();
        void notApplied();
    }

    public boolean creatingIdentityCard = false;
    public Boolean pendingFlag;
    /**
     * Unboxes pendingFlag, so this throws if the flag was never set.
     */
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

    public interface CreatePopupViewListener {
        void OnShow(fpActionBar parent);
    }

    public CreatePopupViewListener createPopupListener;
    public fpDeviceCustomerDisplay customerDisplay;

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

    public Timer autoCloseTimer;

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
                    pSales.setLastKey(pSales.this, data.TurnCode);
                    // The result may arrive off the UI thread, so the key is redrawn from the main
                    // looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The check goes through getKeyboardLower but the loop reads
                            // keyboard2, so both are expected to refer to the same keyboard.
                            if (pSales.getKeyboardLower(pSales.this)!=null) {
                                if (keyboard2.getButtons()!=null) {
                                    for (fpKeyboardPanelKey bk : keyboard2.getButtons()) {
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
                    pSales.setLastKey(pSales.this, "#error#");
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (pSales.getKeyboardLower(pSales.this)!=null) {
                                if (keyboard2.getButtons()!=null) {
                                    for (fpKeyboardPanelKey bk : keyboard2.getButtons()) {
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

    public fpActionBar actionBar13;
    public fpActionBar bottomActionBar;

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

    public Context context;
    public cTicketView ticketView;

    public cKeyboardSaleLower keyboard2;
    public String currentKey;

}
