package com.selvorix.pos.components.sales;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.pConfigurationSelector;

public class cTicketView {
    //region Definiciones de clases e Interfaces

    public interface AvailableStockListener {
        void resultDelivery(boolean OK);
    }

    public interface IShowTicketListener {
        void Continue(boolean OK);
    }

    //endregion

    //region Variables

    public sdTicket TICKET;

    public IShowViewClientesCallback clientesCallback;
    public String cachedText;
    public String newTicketSecond;
    public String caja;

    public boolean stateFlag;
    public iRefreshCallback refreshCallback;
    public Activity PARENTACTIVITY;
    public Context context;

    //endregion

    //region Eventos

    public OnTicketListener ticketListener;

    public interface OnTicketListener {

        boolean onCabeceraClicked(boolean ignoreLockedTicket);

        boolean onLineClicked(sdTicketLine line);

        void onTicketChanged(sdTicket TICKET);

        void onTicketSaved();

        void onTicketReaded(sdTicket TICKET);

        void onPriceLevelChanged(String priceLevel);

        void onMaximumReceiptsExceeded();

        void onJornadaClosed();


    }

    //endregion

    //region Funciones locales
    public interface IShowViewClientesCallback {
        void WindowClosed(boolean cancelado);

    }

    public interface IChangeCustomerFinished {
        void onFinished();
    }

    public interface OnInternalNewTicketListener {
        void onNewTicketCreated(sdTicket newTicket);
    }

    public void setCliente(ContentValues clienteCVS, final IChangeCustomerFinished callback) {
        sdTicket local_TICKET = TICKET;
        if (local_TICKET != null) {
            // A different customer invalidates the loyalty and cashless data attached to the ticket
            if (!pBasics.isEquals(local_TICKET.GetCabecera().getCliente(),clienteCVS.getAsString("Codigo"))){
                cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(TICKET);
                cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(TICKET);
                cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(TICKET);
                cPersistLoyaltyCards.deleteRedemptionLineInTicket(TICKET);
                cPersistCashLess.clearCashlessInformationFromTicket(TICKET);
            }
            cTicket.Cambiar_Cliente(TICKET,clienteCVS.getAsString("Codigo"),() -> {
                if (callback != null) callback.onFinished();
            });
            // The ticket's tarifa after the customer change becomes the current price level, and
            // product families are refreshed so prices follow it.
            cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());

            if (refreshCallback != null) refreshCallback.onForceFamiliasProducts();

            if (ticketListener != null) ticketListener.onPriceLevelChanged(cCore.INSTANCE.getCurrentPriceLevel());

            // When a ticket already exists, callback completion comes from Cambiar_Cliente's own
            // callback, not from this method.
            return;
        }

        // With no current ticket, a new one is created first. The customer is applied in the
        // listener once creation finishes.
        setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
            @Override
            public void onNewTicketCreated(sdTicket newTicket) {
                // If creation fails, no customer is applied, but the callback still fires so the
                // caller is not left waiting.
                if (newTicket != null) {
                    cTicket.Cambiar_Cliente(TICKET,clienteCVS.getAsString("Codigo"));
                    cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());
                    if (refreshCallback != null) refreshCallback.onForceFamiliasProducts();
                    if (ticketListener != null) ticketListener.onPriceLevelChanged(cCore.INSTANCE.getCurrentPriceLevel());
                }

                // The listener is one-shot and is removed before notifying the caller, so a later
                // ticket creation does not reapply this customer.
                setOnInternalNewTicketListener(null);
                if (callback != null) callback.onFinished();
            }
        });

        CreateNewTicket(cachedText, newTicketSecond, caja);

    }

    public void CheckIfAvailableStock(final sdTicket local_TICKET,String CodigoBarras, double Unidades, cPersistProducts.cArticulo prolocal, final AvailableStockListener availableStockListener) {
        // With stocks disabled, every sale is reported as available.
        if (!cCommon.IsStocksAvailable()) {
            if (availableStockListener != null) availableStockListener.resultDelivery(true);
        } else {
            if (local_TICKET != null) {
                // The line list is read under the ticket's lock object so lines cannot be added or
                // removed while the units are summed.
                synchronized (local_TICKET.lineasLockObject) {
                    for (sdTicketLine line : local_TICKET.GetLineasTicket()) {
                        if ((line != null)) {
                            // Quantities of this article already on active ("A") lines and
                            // supplements are added to the requested units, so the stock check
                            // covers the whole ticket. For example, 2 units already on the ticket
                            // plus 1 requested checks 3.
                            if (pBasics.isEquals("A", line.getEstado()) && pBasics.isEquals(CodigoBarras, line.getCodigoArticulo()))
                                Unidades += line.getUnidades();
                            for (sdTicketLine suplemento : line.GetSuplementos()) {
                                if ((suplemento != null)) {
                                    if (pBasics.isEquals("A", suplemento.getEstado()) && pBasics.isEquals(CodigoBarras, suplemento.getCodigoArticulo()))
                                        Unidades += suplemento.getUnidades();
                                }
                            }
                        }
                    }
                }
            }
            // A total of zero units skips the product lookup and reports success at once.
            if (Unidades != 0) {
                if (cCommon.IsStocksAvailable()) {
                    cPersistProducts.cArticulo product = prolocal;
                    boolean endeavor;
                    boolean stock;
                    if (prolocal == null)
                        product = cPersistProducts.generateProduct(CodigoBarras);

                    // A product passed in by the caller takes precedence. Only when it is null is
                    // the article generated from the barcode.
                    if ((prolocal != null)) {
                        stock = prolocal.controlastock;
                        endeavor = prolocal.vendersinstock;
                        // Articles of tipo "2" are treated as controlling stock but allowed to
                        // sell without it, so they never reach the asynchronous stock check.
                        if (pBasics.isEquals("2", prolocal.tipo)) {
                            stock = true;
                            endeavor = true;
                        }
                    } else {
                        // If no product could be generated, the check is skipped and the sale is
                        // allowed.
                        if (product == null) {
                            stock = true;
                            endeavor = true;
                        } else {
                            if (pBasics.isEquals("2", product.tipo)) {
                                stock = true;
                                endeavor = true;
                            } else {
                                stock = product.controlastock;
                                endeavor = product.vendersinstock;
                            }
                        }
                    }

                    // Only stock-controlled articles that may not be sold without stock wait for
                    // the stock lookup. Every other combination reports success immediately.
                    if (stock && !endeavor) {
                        product.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistProducts.cArticulo articulo) {
                                // A negative stockactual after the lookup means the sale would
                                // overdraw stock. The user is alerted first, and false is
                                // delivered only after the message is dismissed.
                                if (articulo.stockactual < 0) {
                                    // The stock listener may run off the main thread, so the
                                    // message is posted to the main looper.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            pMessage.ShowMessage(psCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("StockInsuficienteParaVenta"),pEnum.MessageKind.Alert,5,new pMessage.OnMessageCallback() {
                                                @Override
                                                public void MessageCallback() {
                                                    if (availableStockListener != null) {
                                                        availableStockListener.resultDelivery(false);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    if (availableStockListener != null)
                                        availableStockListener.resultDelivery(true);
                                }
                            }
                        });
                        // The result for this path is delivered only through the listener above,
                        // so the method returns here without reporting anything else.
                        product.FillStocksInfo(Unidades);
                        return;
                    } else {
                        if (availableStockListener != null) availableStockListener.resultDelivery(true);
                    }
                } else {
                    if (availableStockListener != null) availableStockListener.resultDelivery(true);
                    return;
                }
            } else {
                if (availableStockListener != null) availableStockListener.resultDelivery(true);
            }
        }
    }

    /**
     * The journey is opened before the ticket is shown. A locked journey or a reached receipt
     * limit stops the display and notifies ticketListener instead.
     */
    public void ShowTicket(sdTicket TICKET) {
        cDBTicket.cCommOpenJourney oTask = new cDBTicket.cCommOpenJourney();
        oTask.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {
                    // This only informs the user that new sales cannot be entered before reporting
                    // that the journey is closed.
                    cZReport.CanEnterNewSalesOnlyMessages(true,false);
                    if (ticketListener != null) ticketListener.onJornadaClosed();
                } else if (result == syTickets.syResult.syMAXRECEIPTS) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.MAX_RECEIPTS),
                            pEnum.MessageKind.Alert,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    // The exceeded-receipts event is raised only after the user
                                    // dismisses the alert.
                                    if (ticketListener != null)
                                        ticketListener.onMaximumReceiptsExceeded();
                                }
                            }
                    );
                } else
                    ShowTicket_Internal(TICKET);
            }
        });
        oTask.execute(null);
    }

    /**
     * Does nothing without a parent activity, because the customer selector is launched from it
     * for a result.
     */
    public void ShowViewClientes(final IShowViewClientesCallback callback) {

        if (PARENTACTIVITY == null) return;
        // The wrapper clears clientesCallback after forwarding, so each selector window notifies
        // the caller once.
        clientesCallback = new IShowViewClientesCallback() {
            @Override
            public void WindowClosed(boolean resultOK) {
                if (callback != null) {
                    callback.WindowClosed(resultOK);
                }
                clientesCallback = null;
            }
        };
            Intent intent;
            intent = new Intent(context, pConfigurationSelector.class);
                Bundle mbundle = new Bundle();
                intent.putExtra("LAUNCH", Integer.valueOf(cCommon.AssistPagesEnum.Clientes.value()));
                intent.putExtra("ALLOWRESIZE", true);
                // Request code 100 identifies this launch when the parent activity receives the
                // result.
                PARENTACTIVITY.startActivityForResult(intent, 100);
    }
    /**
     * With no current ticket nothing is saved and the listener is never called.
     */
    public void SaveTicket(final ISaveTicketListener listener) {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket oTask = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData oData = new cDBTicket.cCommSaveTicketData();
            // The training flag is captured when the save is requested and travels with the ticket
            // data.
            oData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            oData.TICKET = TICKET;
            oTask.SetOncCommCompleted(data -> {
                if (listener != null) listener.OnComplete();
            });
            oTask.execute(oData);
        }
    }

    /**
     * This variant also calls onShowTicket after the ticket is shown. It is never called when the
     * journey is locked or the receipt limit is hit.
     */
    public void ShowTicket(sdTicket TICKET, final IShowTicketListener onShowTicket) {
        cDBTicket.cCommOpenJourney oTask = new cDBTicket.cCommOpenJourney();
        oTask.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
            @Override
            public void onResult(syTickets.syResult result) {
                if (result == syTickets.syResult.syLOCKJOURNEY) {
                    cZReport.CanEnterNewSalesOnlyMessages(true,false);
                    if (ticketListener != null) ticketListener.onJornadaClosed();
                } else if (result == syTickets.syResult.syMAXRECEIPTS) {
                    pMessage.ShowMessage(context,
                            cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string.MAX_RECEIPTS),
                            pEnum.MessageKind.Alert,
                            new pMessage.OnMessageCallback() {
                                @Override
                                public void MessageCallback() {
                                    if (ticketListener != null)
                                        ticketListener.onMaximumReceiptsExceeded();
                                }
                            }
                    );
                } else {
                    ShowTicket_Internal(TICKET);

                    if (onShowTicket != null) {
                        (new Handler(Looper.getMainLooper())).post(new Runnable() {
                            @Override
                            public void run() {
                                onShowTicket.Continue(true);
                            }
                        });
                    }

                }
            }
        });
        oTask.execute(null);
    }

    //endregion

    //region Interfaces

    public interface ISaveTicketListener {
        void OnComplete();
    }
    //endregion

    public interface iRefreshCallback {
        void onForceFamiliasProducts();
    }

}
