package com.selvorix.pos.components.sales;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesPriceLevels;
import com.selvorix.pos.helpers.cSalesServiceTypes;
import com.selvorix.pos.pConfigurationSelector;

import totals.TicketTotals;

public class cTicketView {
    public Context context;
    public Activity PARENTACTIVITY;
    public RecyclerView recyclerView;
    public fpDeviceCustomerDisplay customerDisplay;
    public Boolean headerExtendedInformationVisible;
    public LinearLayout actionRow;
    public ConstraintLayout headerLayout3;
    public ScrollView extendedHeaderScroll;
    public boolean stateFlag;
    public String cachedText;
    public String newTicketSecond;
    public String caja;
    public iRefreshCallback refreshCallback;
    public boolean frozen;
    public sdTicket TICKET;
    public OnTicketListener ticketListener;
    public IShowViewClientesCallback clientesCallback;
    public IShowViewClientesActivityCallBack mShowViewClientesActivityCallback;
    public interface IShowViewClientesCallback {
        public void WindowClosed(boolean bCliente);
    }
    public interface IShowViewClientesActivityCallBack {
        public void WindowClosed(boolean bCliente);
    }
    public interface OnTicketListener {
        public void onTicketChanged(sdTicket NewTicket);
        public void onJornadaClosed();
        public void onTicketReaded(sdTicket oldTicket);
        public void onTicketSaved();
        public void onPriceLevelChanged(String codigo);
        public void onMaximumReceiptsExceeded();
        public boolean onLineClicked(sdTicketLine sdTicketLine);
        public boolean onCabeceraClicked(boolean isAltLine);
    }
    public interface iRefreshCallback {
        public void onForceFamiliasProducts();
    }
    public interface ISaveTicketListener {
        public void OnComplete();
    }
    public interface ITarifaPriceChangedCallback {
         public void completed(String codigo, double importe);
    }
    public interface OnInternalNewTicketListener {
        public void onNewTicketCreated(sdTicket newTicket);
    }

    /**
     * Links a child line of a pack to its pack code, group and master line, so the child can be
     * priced and placed within that pack.
     */
    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLine lineamaster;
    }

    public void ShowViewChangePriceTarifaAuto(String tariffCode, Double price, String code, InfoPackChildren packInfo, Double amount, cPersistProducts.cArticulo article, String ticketKey, ITarifaPriceChangedCallback callback) {
        // When no ticket exists, the tariff question is deferred until a ticket has been created.
        // The one-shot listener clears itself after the first creation, whether or not that
        // creation succeeded.
        if (TICKET == null) {
            // No ticket yet: create one first and ask for the price once it exists
            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket newTicket) {
                    if (newTicket != null) {
                        // The price question runs only when creation produced a ticket. A null
                        // ticket drops the request without calling the callback.
                        askChangeTariff(tariffCode, price, code, packInfo, amount, article, ticketKey, callback);
                    }
                    setOnInternalNewTicketListener(null);
                }
            });
            CreateNewTicket(cachedText, newTicketSecond, caja);
            return;
        }
        askChangeTariff(tariffCode, price, code, packInfo, amount, article, ticketKey, callback);
    }

   /**
    * Request code 100 is matched in onActivityResult, which reads the selected customer from the
    * "CurrentRecord" extra.
    */
   public void ShowViewClientes(){
        if (this.PARENTACTIVITY!=null) {
            Intent appLaunch = new Intent(context, pConfigurationSelector.class);
            Bundle b = new Bundle();
            appLaunch.putExtra("LAUNCH", ((Integer) cCommon.AssistPagesEnum.Clientes.value()));
            appLaunch.putExtra("ALLOWRESIZE", true);
            // Lanzar subactivity para que nos devuelva el valor seleccionado
            this.PARENTACTIVITY.startActivityForResult(appLaunch, 100);
        }
    }
    /**
     * The discount selector opens only for a ticket with a header and a user who holds the
     * discount permission. Its result returns under request code 101.
     */
    public void ShowViewDescuentos(){
        if (this.TICKET !=null) {
            if (this.TICKET.GetCabecera()!=null) {
                boolean Allowed = true;
                if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DESCUENTOS)) Allowed = false;
                if (!Allowed) {
                    pMessage.ShowWarningMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
                    return;
                }
                if (this.PARENTACTIVITY!=null) {
                    Intent appLaunch = new Intent(context, pConfigurationSelector.class);
                    Bundle b = new Bundle();
                    appLaunch.putExtra("LAUNCH", ((Integer) cCommon.AssistPagesEnum.Descuentos.value()));
                    // Lanzar subactivity para que nos devuelva el valor seleccionado
                    this.PARENTACTIVITY.startActivityForResult(appLaunch, 101);
                }
            }
        }
    }

    public void ShowViewServicio() {
        // The service-type form is preselected with the ticket's current service type when a
        // ticket exists.
        cSalesServiceTypes oForm = new cSalesServiceTypes(this.context, this.context);
        if (this.TICKET!=null)
            if (this.TICKET.GetCabecera()!=null)
                oForm.ServicioActual = this.TICKET.GetCabecera().getTipoServicio();
        oForm.setCardCaption(cCommon.getLanguageString(R.string.TIPOS_SERVICIO));
        oForm.setCardKind(pEnum.CardKind.Unbound);
        oForm.setCardParent(this.context);

        oForm.setOnSetValueButtonClickHandler(new cSalesServiceTypes.OnSetValueButtonClickTarifasHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int IndiceBoton, String valueobtenido) {
                // Only button index 0 applies the selection. Every other button simply closes the
                // form, and true is returned in all cases.
                if (IndiceBoton==0) {
                    if (TICKET!=null) {
                        TICKET.GetCabecera().setTipoServicio(valueobtenido);
                        String tarifa = cPersistTiposServicio.GetTipoServicioTarifa(valueobtenido);
                        // The tariff is changed only when the service type has a tariff linked to
                        // it. Otherwise only the service type is stored.
                        if (pBasics.isNotNullAndEmpty(tarifa)) {
                            cTicket.Cambiar_Tarifa_Ticket(TICKET, tarifa, null, false, () -> refreshPriceLevelCallback());
                        }
                    } else {
                        // When no ticket exists, one is created first, and the chosen service type
                        // and its tariff are then applied to that new ticket. The same order is
                        // used when a ticket already exists.
                        setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                            @Override
                            public void onNewTicketCreated(sdTicket newTicket) {
                                if (newTicket!=null) {
                                    TICKET.GetCabecera().setTipoServicio(valueobtenido);
                                    String tarifa = cPersistTiposServicio.GetTipoServicioTarifa(valueobtenido);
                                    if (pBasics.isNotNullAndEmpty(tarifa)) {
                                        cTicket.Cambiar_Tarifa_Ticket(TICKET, tarifa, null, false, () -> refreshPriceLevelCallback());
                                    }
                                    return;
                                }
                                setOnInternalNewTicketListener(null);
                            }

                            private void refreshPriceLevelCallback() {
                                // The active price level is taken from the ticket header after the
                                // change, not from the requested value, so the product grid
                                // matches the ticket.
                                cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());
                                if (refreshCallback!=null) {
                                    refreshCallback.onForceFamiliasProducts();
                                }
                                setOnInternalNewTicketListener(null);
                            }
                        });
                        CreateNewTicket(cachedText, newTicketSecond, caja);
                    }
                }
                return true;
            }

            private void refreshPriceLevelCallback() {
                cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());
                if (refreshCallback !=null) {
                    refreshCallback.onForceFamiliasProducts();
                }
            }
        });
        oForm.createLayout("main");
    }

    /**
     * The permission check runs before any form is built, so an unauthorised user sees only the
     * message.
     */
    public void ShowViewTarifas() {
        boolean Allowed = true;
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CHANGEPRICELEVEL)) Allowed = false;
        if (!Allowed) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_usuario_no_puede_cambiar_la_tarifa));
            return;
        }

        cSalesPriceLevels priceLevels = new cSalesPriceLevels(this.context, this.context);
        // The form is preselected with the ticket's current tariff when a ticket exists. Otherwise
        // it opens with no current tariff set.
        if (this.TICKET!=null)
            if (this.TICKET.GetCabecera()!=null)
                priceLevels.TarifaActual = this.TICKET.GetCabecera().getTarifa();
        priceLevels.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
        priceLevels.setCardKind(pEnum.CardKind.Unbound);
        priceLevels.setCardParent(this.context);

        priceLevels.setOnSetValueButtonClickHandler(new cSalesPriceLevels.OnSetValueButtonClickTarifasHandler() {
            @Override
            public Boolean ValueButtonClick(Object sender, int IndiceBoton, String valueobtenido) {
                if (IndiceBoton==0) {
                    // The value is read from the form itself, not from the button argument, and is
                    // held in a final local so the deferred callbacks can use it.
                    final String priceLevel = priceLevels.GetCurrentValue();
                    if (TICKET!=null) {
                        cTicket.Cambiar_Tarifa_Ticket(TICKET, priceLevel, null, false, () -> refreshPriceLevelCallback(priceLevel));
                    } else {
                        // In scale mode, a tariff change without a ticket only sets the global
                        // price level and notifies listeners. No ticket is created.
                        if (fpConfigData.isScaleModelEnabled()) {
                            cCore.INSTANCE.setCurrentPriceLevel(priceLevel);
                            if (refreshCallback !=null) {
                                refreshCallback.onForceFamiliasProducts();
                            }
                            if (ticketListener !=null) {
                                ticketListener.onPriceLevelChanged(priceLevel);
                            }
                        } else {
                            // Outside scale mode, a ticket is created so the new tariff has a
                            // header to live on. The listener applies the tariff once the ticket
                            // is created and then removes itself.
                            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                                @Override
                                public void onNewTicketCreated(sdTicket newTicket) {
                                    if (newTicket != null) {
                                        cTicket.Cambiar_Tarifa_Ticket(TICKET, priceLevel, null, false, () -> refreshPriceLevelCallback(priceLevel));
                                    }
                                    setOnInternalNewTicketListener(null);

                                }

                                private void refreshPriceLevelCallback(String tarifaPara) {
                                    // The listener receives the requested tariff code, while the
                                    // global price level comes from the header after the change.
                                    // The two differ only if the change did not take effect.
                                    cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());
                                    if (refreshCallback != null) {
                                        refreshCallback.onForceFamiliasProducts();
                                    }
                                    if (ticketListener !=null) {
                                        ticketListener.onPriceLevelChanged(tarifaPara);
                                    }
                                }
                            });
                            CreateNewTicket(cachedText, newTicketSecond, caja);
                        }
                    }
                }
                return true;
            }

            private void refreshPriceLevelCallback(String tarifaPara) {
                cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());
                if (refreshCallback !=null) {
                    refreshCallback.onForceFamiliasProducts();
                }
                if (ticketListener !=null) {
                    ticketListener.onPriceLevelChanged(tarifaPara);
                }
            }
        });
        priceLevels.createLayout("main");
    }


    /**
     * Asks the backend to unlock the ticket identified by register and code. The training flag is
     * sent as well, so the request can be matched to training or live data.
     */
    public void UnlockTicket(boolean checkLine, String caja, Integer Codigo, ISaveTicketListener iSaveTicketListener){
        cDBTicket.cCommUnlockTicket commUnlockTicket = new cDBTicket.cCommUnlockTicket();
        cDBTicket.cCommUnlockTicketData iData = new cDBTicket.cCommUnlockTicketData();
        iData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        iData.CAJA = caja;
        iData.CODIGO = Codigo;

        commUnlockTicket.SetOncCommCompleted(new di.ICallback() {
            @Override
            public void run(boolean cargado, di.ICallbackParam callbackParam) {
                // The list is refreshed and then scrolled back to the last fully visible row.
                // Without this, notifyDataSetChanged could shift the visible position after an
                // unlock.
                if (checkLine) {
                    if (recyclerView!=null) {
                        if (recyclerView.getAdapter()!=null) {
                            // The position is read before the refresh, because the layout can
                            // change once the adapter is notified.
                            int lastCompletePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                            recyclerView.getAdapter().notifyDataSetChanged();
                            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(lastCompletePosition);
                        }
                    }
                }

                // The listener is called on every completion, whatever the loaded flag reports.
                if (iSaveTicketListener!=null) {
                    iSaveTicketListener.OnComplete();
                }
            }
        });

        commUnlockTicket.execute(iData);
    }

    public void VFD_Display(double unidades, Double precio, String nombre, Double imptotal, String msg) {
        VFD_Display(unidades,precio,nombre,imptotal,imptotal*precio,msg);
    }

    /**
     * Returns at once when no customer display is attached. The clear command is posted through a
     * view, so it runs on the UI thread.
     */
    public void VFD_Clear() {
        if (this.customerDisplay==null) return;
        // headerLayout3 must already be inflated when a display is attached, because it is only
        // used here as the handle for posting.
        headerLayout3.post(new Runnable() {
            public void run() {
                customerDisplay.Command_SendClear();
            }
        });

    }

    /**
     * Sets only the frozen flag. Any effect depends on the code that reads it.
     */
    public void freeze() {
        this.frozen = true;
    }

    /**
     * Visibility is changed only when it differs, which avoids needless layout passes. The ticket
     * lines are shown and the extended header is hidden.
     */
    public void hideHeaderExtendedInformation() {
        this.headerExtendedInformationVisible = false;
        if (this.recyclerView.getVisibility() != View.VISIBLE) this.recyclerView.setVisibility(View.VISIBLE);
        if (this.extendedHeaderScroll.getVisibility() != View.GONE) this.extendedHeaderScroll.setVisibility(View.GONE);
    }
    /**
     * The extras are read only when data is present. Both result branches still read data directly
     * when the result code is 1.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bundle extras=null;
        if (data!=null) extras=data.getExtras();

        switch (requestCode) {
            case 100: {
                // A result code of 1 means a customer record was returned. Any other code,
                // including a cancelled selector, is treated as a request to remove the current
                // customer, but only if the ticket already has one.
                if (resultCode == 1) {
                    cCommon.UpdateContext(context);
                    // The selected record is expected as ContentValues under the "CurrentRecord"
                    // key.
                    ContentValues cvCliente = (ContentValues)data.getParcelableExtra("CurrentRecord");
                    setCliente(cvCliente);
                    if (mShowViewClientesActivityCallback !=null) {
                        mShowViewClientesActivityCallback.WindowClosed(true);
                    }
                    if (this.clientesCallback!=null) {
                        this.clientesCallback.WindowClosed(true);
                    }
                } else {
                    if (this.TICKET!=null) {
                        if (TicketCustomerChecks.hasCustomer(this.TICKET)) {
                            // The dialog is non-modal, so the ticket is read again inside the
                            // callback instead of being captured now. The header text warns that
                            // the removal cannot be undone and that it leaves the ticket discount
                            // in place.
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_cliente_al_ticket___Esta_operacion_no_elimina_el_descuento_del_ticket_),this.context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                    if (result == pQuestion.DialogResult.OK) {
                                        if (TICKET != null) {
                                            // Loyalty-card links, the redemption line and cashless
                                            // data are cleared before the customer is removed.
                                            // They belong to that customer and would otherwise
                                            // remain on the ticket.
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(TICKET);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(TICKET);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(TICKET);
                                            cPersistLoyaltyCards.deleteRedemptionLineInTicket(TICKET);
                                            cPersistCashLess.clearCashlessInformationFromTicket(TICKET);
                                            cTicket.Eliminar_Cliente(TICKET);
                                        }
                                        // Both callbacks receive false whether the user confirms
                                        // or declines, because either way no customer is assigned
                                        // by this result.
                                        if (mShowViewClientesActivityCallback !=null) {
                                            mShowViewClientesActivityCallback.WindowClosed(false);
                                        }
                                        if (clientesCallback!=null) {
                                            clientesCallback.WindowClosed(false);
                                        }
                                    } else {
                                        if (mShowViewClientesActivityCallback !=null) {
                                            mShowViewClientesActivityCallback.WindowClosed(false);
                                        }
                                        if (clientesCallback!=null) {
                                            clientesCallback.WindowClosed(false);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
            break;
            case 101: {
                if (resultCode == 1) {
                    cCommon.UpdateContext(context);
                    ContentValues cvDescuento = (ContentValues)data.getParcelableExtra("CurrentRecord");

                    // Aqui ver si el importe del descuento es correcto
                    if (pBasics.isEquals("2",cvDescuento.getAsString("Tipo"))) {
                        double value = cvDescuento.getAsDouble("Importe");
                        // A type "2" discount is rejected when the ticket total is zero or
                        // negative, or when a positive total would leave the header amount below
                        // zero after subtracting the discount amount. For example, with an amount
                        // of 10 and a discount of 12, 10 - 12 = -2, so the discount is refused.
                        // Each rejection returns before the discount is applied.
                        if (TicketTotals.getTicketTotal(TICKET) == 0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTicketTotal(TICKET)>0) && (TICKET.GetCabecera().getImporte() - value < 0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTicketTotal(TICKET)<0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }
                    if (pBasics.isEquals("3",cvDescuento.getAsString("Tipo"))) {
                        double value = cvDescuento.getAsDouble("Importe");
                        // A type "3" discount uses the same three rules as type "2", but checks
                        // the header's taxable base instead of its gross amount. With a base of 8
                        // and a discount of 10, 8 - 10 = -2, so the discount is refused even if
                        // the gross amount would cover it.
                        if (TicketTotals.getTicketTotal(TICKET) == 0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTicketTotal(TICKET)>0) && (TICKET.GetCabecera().getBaseImponible() - value < 0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTicketTotal(TICKET)<0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }
                    // This point is reached for any accepted discount, and for every type other
                    // than "2" or "3" without a check. The discount is applied by its code, not by
                    // its amount.
                    cTicket.Cambiar_Descuento_Pie(TICKET, cvDescuento.getAsString("Codigo"));
                } else {
                    // A cancelled discount selector offers removal only when the ticket already
                    // carries at least one ticket discount. Otherwise nothing happens.
                    if (TICKET!=null) {
                        if (TICKET.GetDtosTicket()!=null) {
                            if (TICKET.GetDtosTicket().size()>0) {
                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_del_descuento_al_ticket__),this.context, new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object sender, pQuestion.DialogResult result) {
                                        if (result == pQuestion.DialogResult.OK) {
                                            if (TICKET != null) {
                                                cTicket.Eliminar_Descuento_Pie(TICKET);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            }
            break;
        }
    }

}
