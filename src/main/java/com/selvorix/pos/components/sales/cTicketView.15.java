package com.selvorix.pos.components.sales;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.helpers.cSalesModifiers;
import com.selvorix.pos.helpers.cSalesSupplements;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class cTicketView {
    public boolean active;

    public Context context;
    public sdTicket TICKET;
    public String caja;
    public boolean frozen;

    public dProductLine PRODUCTOLINEA;

    public LinearLayout actionsLayout;
    public LinearLayout contentLayout;
    public cTicketViewAdapterV3 adapter = null;
    public RecyclerView recyclerView;
    public String cachedText;
    public String secondaryText;
    public int mLanguage;

    //region Listeners
    public OnActionsListener actionsListener;
    public OnNewTicketListener newTicketListener;
    public OnInternalNewTicketListener internalNewTicketListener;
    public IShowSupplementsModifiersCallback supplementsCallback;
    public OnTicketListener ticketListener;
    //endregion

    public Boolean IsKiosk;

    /**
     * Input to AddProductoThread. A null price or amount leaves those values unset, isIncrement
     * defaults to false, and existingLine holds the line being changed, if any.
     */
    public class AddProductoRequest {
        public cPersistProducts.cArticulo article = null;
        public InfoPackChildren packInfo = null;
        public Double price = null;
        public Double units;
        public Double amount = null;
        public Boolean isIncrement = false;
        public String articleCode;
        public String clientCode;
        public String kitchenOrder;
        public Double importe;
        public sdTicketLine existingLine;
        public boolean deletePack = false;

        public AddProductoRequest() {

        }
    }

    //region Interfaces

    public interface OnNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface OnInternalNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface ICanEditTicket {
        boolean getCanEditTicket();
    }

    public interface IShowSupplementsModifiersCallback {
        void showSupplements(sdTicketLine mIndexedLine, String codigoArticulo, int mLanguage);
        void showModifiers(sdTicketLine mIndexedLine, String codigoArticulo, int mLanguage);
        void showPacks(cTicketView ticket, sdTicket TICKET, sdTicketLine IndexedLine, String caja, int mLanguage, boolean ACTUALIZANDOPRECIOS, OnShowPackListener Callback);
    }

    public interface OnCanDeleteLineListener {
        boolean CanDelete(sdTicketLine pLinea);
    }

    public interface OnLineaDescartadaListener {
        void LineaDescartada(sdTicketLine pLinea);
    }

    public interface OnActionsListener {
        void onPark();
        void onStartTimerOrPark();
        void onStartTimer();
        void onStopTimer();
    }

    public interface OnTicketListener {
        void onTicketChanged(sdTicket ticket);
        boolean onLineClicked(sdTicketLine line);
        boolean onCabeceraClicked(boolean prevenirMostrarFormaCobro);
        void onPriceLevelChanged(String priceLevel);
        void onTicketReaded(sdTicket ticket);
        void onTicketSaved();
        void onJornadaClosed();
        void onMaximumReceiptsExceeded();
    }
    //endregion

    public class AddProductoThread extends Thread {
        public AddProductoRequest packState;
        public AddProductoThreadListener listener;
        public Semaphore semaphore;
        public sdTicketLine currentLine = null;
        public boolean running = true;
        public int index;
        // Completes the addition of the current line on the main thread
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Any exception is reported as a failure with a null line, so a caller must not
                // assume the line is set when bSucceed is false.
                try {
                    if (msg.what==0) {
                        getOuterView().TICKET.notifyTicketLineaAdded(currentLine);
                        ShowCabecera();

                        if (getOuterView().PRODUCTOLINEA != null) getOuterView().PRODUCTOLINEA.setLinea(currentLine);
                        // A type "3" line belongs to the pack line whose number equals its
                        // getPerteneceA(); after a child is added, the parent type "2" line's
                        // completeness flag is recomputed.
                        if (pBasics.isEquals(currentLine.getTipo(),"3")) {
                            // The ticket's line list is walked under its lock so that no other
                            // thread can add or remove lines during the iteration.
                            synchronized (TICKET.lineasLockObject) {
                                for (sdTicketLine l : TICKET.GetLineasTicket()) {
                                    if (l.getLinea()==currentLine.getPerteneceA() && pBasics.isEquals(l.getTipo(),"2")) {
                                        // The parent is frozen while its completeness flag is set
                                        // and unfrozen right after, so the change is applied as
                                        // one step.
                                        l.Freeze();
                                        if (cPersistFullPacks.isPackComplete(TICKET,l))
                                            l.setIsPackComplete(true);
                                        else
                                            l.setIsPackComplete(false);
                                        l.UnFreeze();
                                    }
                                }
                            }
                        }

                        // A pack master line opens the pack children view and returns at once, so
                        // the supplement and modifier checks below never run for it.
                        if (pBasics.isEquals(currentLine.getTipo(),"2")) {
                            getOuterView().showPackChildren(currentLine, true, new OnShowPackListener() {
                                @Override
                                public void Completed(boolean bChanged) {
                                    // Completed also calls notifyFinished, so for a pack the
                                    // listener can be told twice: once right away and again when
                                    // the pack view closes.
                                    notifyFinished(true,currentLine,msg.obj);
                                    finishTicket();
                                }
                                @Override
                                public void Ready(sdTicket ticket) {

                                }
                            });
                            // The row is refreshed and finishing is reported straight away,
                            // without waiting for the pack view to close.
                            InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                            notifyFinished(true, currentLine, msg.obj);
                            return;
                        }

                        cPersistProducts.cArticulo article = packState.article;
                        // Mandatory supplements come before mandatory modifiers; when an article
                        // needs both, the modifiers are only asked for once the supplements are
                        // confirmed.
                        if (article.suplementosobligatorios) {
                            if (getOuterView().IsKiosk) {
                                // In kiosk mode the supplements card is built here and the line is
                                // finished only from its confirm button. Outside kiosk mode the
                                // choice goes to supplementsCallback and the line is finished at
                                // once.
                                clearPendingLines();
                                cSalesSupplements fragment = new cSalesSupplements(context, context, IsKiosk);
                                fragment.TicketActual = getOuterView().TICKET;
                                fragment.LineaActual = currentLine;
                                fragment.TarifaActual = fragment.LineaActual.getTarifa();
                                fragment.Master = currentLine.getCodigoArticulo();
                                fragment.mLanguage = mLanguage;
                                fragment.setCardCaption(cCommon.getLanguageString(com.selvorix.pos.R.string.Suplementos));
                                fragment.setCardKind(pEnum.CardKind.Unbound);
                                fragment.setCardParent(context);
                                // The message payload rides along on the card so that the final
                                // notifyFinished hands the same object back to the caller.
                                fragment.CallbackObject = msg.obj;
                                fragment.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                                    @Override
                                    public Boolean ValueButtonClick(Object sender, int paramIndex, ArrayList<String> paramArray) {
                                        notifyStartTimer();
                                        // packState.article is read again inside the callback; it
                                        // is the same article as the local variable above.
                                        if (packState.article.modificadoresobligatorios) {
                                            if (getOuterView().IsKiosk) {
                                                clearPendingLines();
                                                cSalesModifiers modifiers = new cSalesModifiers(context, context, IsKiosk);
                                                modifiers.TicketActual = getOuterView().TICKET;
                                                modifiers.LineaActual = currentLine;
                                                modifiers.Master = modifiers.LineaActual.getCodigoArticulo();
                                                modifiers.mLanguage = mLanguage;
                                                // The callback object is passed from the supplements
                                                // card to the modifiers card, so the original
                                                // payload reaches the final notification.
                                                modifiers.CallbackObject = fragment.CallbackObject;
                                                modifiers.setCardCaption(cCommon.getLanguageString(com.selvorix.pos.R.string.Modificadores));
                                                modifiers.setCardKind(pEnum.CardKind.Unbound);
                                                modifiers.setCardParent(context);
                                                modifiers.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                                                    @Override
                                                    public Boolean ValueButtonClick(Object sender, int paramIndex, ArrayList<String> paramArray) {
                                                        notifyStartTimer();
                                                        InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                                        notifyFinished(true, currentLine, modifiers.CallbackObject);
                                                        return true;
                                                    }
                                                });
                                                modifiers.createLayout("main");
                                            } else {
                                                // Outside kiosk mode nothing here calls
                                                // notifyFinished on this branch; finishing the line
                                                // is left to whoever handles showModifiers.
                                                IShowSupplementsModifiersCallback modifiersCallback = getOuterView().supplementsCallback;
                                                if (modifiersCallback != null) {
                                                    modifiersCallback.showModifiers(currentLine, currentLine.getCodigoArticulo(), mLanguage);
                                                }
                                            }
                                            // Returning true here, before the modifiers are
                                            // confirmed, only closes the supplements card. The
                                            // line is finished later by the modifiers card's own
                                            // handler.
                                            return true;
                                        } else {
                                            cTicketView cv = getOuterView();
                                            if (cv.adapter != null) {
                                                InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                            }
                                            notifyFinished(true, currentLine, fragment.CallbackObject);
                                            return true;
                                        }
                                    }
                                });
                                fragment.createLayout("main");
                            } else {
                                IShowSupplementsModifiersCallback mCallback = getOuterView().supplementsCallback;
                                if (mCallback != null) {
                                    mCallback.showSupplements(currentLine, currentLine.getCodigoArticulo(), mLanguage);
                                }
                                // Outside kiosk mode the line is reported finished right away,
                                // without waiting for the supplements to be chosen. A null
                                // supplementsCallback skips the dialog without any error.
                                if (adapter!=null) {
                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                }
                                notifyFinished(true, currentLine, msg.obj);
                            }
                        } else if (article.modificadoresobligatorios) {
                            if (getOuterView().IsKiosk) {
                                clearPendingLines();
                                cSalesModifiers modifiers = new cSalesModifiers(context, context, IsKiosk);
                                modifiers.TicketActual = getOuterView().TICKET;
                                modifiers.LineaActual = currentLine;
                                modifiers.Master = modifiers.LineaActual.getCodigoArticulo();
                                modifiers.mLanguage = mLanguage;
                                modifiers.CallbackObject = msg.obj;
                                modifiers.setCardCaption(cCommon.getLanguageString(com.selvorix.pos.R.string.Modificadores));
                                modifiers.setCardKind(pEnum.CardKind.Unbound);
                                modifiers.setCardParent(context);
                                modifiers.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                                    @Override
                                    public Boolean ValueButtonClick(Object sender, int paramIndex, ArrayList<String> paramArray) {
                                        notifyStartTimer();
                                        InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                        notifyFinished(true, currentLine, modifiers.CallbackObject);
                                        return true;
                                    }
                                });
                                modifiers.createLayout("main");
                            } else {
                                IShowSupplementsModifiersCallback mCallback = getOuterView().supplementsCallback;
                                if (mCallback != null) {
                                    mCallback.showModifiers(currentLine, currentLine.getCodigoArticulo(), mLanguage);
                                }
                                if (adapter!=null) {
                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                }
                                notifyFinished(true, currentLine, msg.obj);
                            }
                        } else {
                            cTicketView cv = getOuterView();
                            InitProcLastItem(cv.TICKET.GetLineasTicket().indexOf(currentLine));
                            notifyFinished(true, currentLine, msg.obj);
                        }
                    } else if (msg.what==1) {
                        // A null currentLine under code 1 means no line was produced, so a failure
                        // is reported instead.
                        if (currentLine != null) {
                            // The existing line is unfrozen before it is refreshed and handed to
                            // PRODUCTOLINEA, so edits made after the update are allowed again.
                            currentLine.UnFreeze();
                            if (adapter!=null) {
                                InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                            }
                            if (getOuterView().PRODUCTOLINEA != null) getOuterView().PRODUCTOLINEA.setLinea(currentLine);
                            if (pBasics.isEquals(currentLine.getTipo(), "3")) {
                                synchronized (TICKET.lineasLockObject) {
                                    for (sdTicketLine l : TICKET.GetLineasTicket()) {
                                        if (l.getLinea() == currentLine.getPerteneceA() && pBasics.isEquals(l.getTipo(), "2")) {
                                            l.Freeze();
                                            if (cPersistFullPacks.isPackComplete(TICKET, l))
                                                l.setIsPackComplete(true);
                                            else
                                                l.setIsPackComplete(false);
                                            l.UnFreeze();
                                        }
                                    }
                                }
                            }
                            // On this path notifyFinished for a pack master waits for the pack
                            // view to close; on the new-line path it is also sent right away.
                            if (pBasics.isEquals(currentLine.getTipo(),"2")) {
                                getOuterView().showPackChildren(currentLine, true, new OnShowPackListener() {
                                    @Override
                                    public void Completed(boolean bChanged) {
                                        notifyFinished(true,currentLine,msg.obj);
                                        finishTicket();
                                    }
                                    @Override
                                    public void Ready(sdTicket ticket) {

                                    }
                                });
                            } else {
                                notifyFinished(true, currentLine, msg.obj);
                            }
                        }
                        else
                            notifyFinished(false, null, msg.obj);

                    } else if (msg.what==2) {
                        // Code 2 assumes currentLine is not null; if it is, the catch block
                        // reports a failure.
                        if (pBasics.isEquals(currentLine.getTipo(),"2"))
                            currentLine.setIsPackComplete(cPersistFullPacks.isPackComplete(getOuterView().TICKET,currentLine));
                        currentLine.UnFreeze();
                        notifyFinished(true, currentLine, msg.obj);
                    }
                } catch (Exception e) {
                    notifyFinished(false, null, msg.obj);
                }
            }
        };

        /**
         * The semaphore is only stored here; acquiring and releasing it is left to whoever runs
         * the thread.
         */
        public AddProductoThread(AddProductoRequest request, Semaphore sem, AddProductoThreadListener listener) {
            packState = request;
            this.listener = listener;
            this.semaphore = sem;
        }
    }

    public interface AddProductoThreadListener {
        void OnFinish(boolean bSucceed, sdTicketLine line);
    }

    public interface OnShowPackListener {
        void Completed(boolean bChanged);
        void Ready(sdTicket Ticket);
    }

    /**
     * Links a pack child request to its pack by code and group, and to the master line it belongs
     * to.
     */
    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLine lineamaster;
    }

    public interface AvailableStockListener {
        void resultDelivery(boolean backGround);
    }

    public interface iProductGenericAdded {
        void completed(boolean Changed, sdTicketLine Line);
    }

    public interface CreatePopupViewListener {
        void OnShow(fpActionBar popView);
    }

    public interface IShowAskCustomerPhonCallback {
        public void WindowClosed(boolean bCliente);
    }

    public interface IShowViewClientesCallback {
        public void WindowClosed(boolean bCliente);
    }

    public interface IShowViewClientesActivityCallBack {
        public void WindowClosed(boolean bCliente);
    }

    public interface ITarifaPriceChangedCallback {
        public void completed(String codTarifa, double porcen);
    }

    public interface iRefreshCallback {
        public void onForceFamiliasProducts();
    }

    public interface IMoveContentDoneCallback {
        public void completed();
    }

    public interface IChangeCustomerFinished {
        public void onFinished();
    }

    public interface IShowTicketListener {
        public void Continue(boolean Move);
    }

    public interface ICreateNewTicketCallback {
        public void onTicketCreated(boolean continueEdit, sdTicket LastTicket);
    }

    public interface ISaveTicketListener {
        public void OnComplete();
    }

    public interface ISaveTicket {
        public void completed(syTickets.syResult Result);
    }

    public interface ITicketLineMoveToUserCallback {
        public void completed(boolean bContinue);
    }

    public interface ICompletedCallback {
        public void completed();
    }

    public interface ITicketCompletedCallback {
        public void completed(sdTicket Ticket);
    }

    public interface IMoveContentCallback {
        public void completed(boolean operacionCompletada);
    }

    public interface ITicketMoveToUserCallback {
        public void completed(boolean operacionCompletada);
    }

    public interface iShowCabeceraCallback {
        public void showCabecera(sdTicket Ticket);
    }

    public void LinkGridEvents() {
    }

    public void RefreshContent() {
    }
}
