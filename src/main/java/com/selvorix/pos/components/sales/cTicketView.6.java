package com.selvorix.pos.components.sales;
import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesChangeWeight;
import com.selvorix.pos.helpers.cSalesMatrix;
import com.selvorix.pos.helpers.cSalesPacks;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.concurrent.Semaphore;

public class cTicketView {

    public interface iProductGenericAdded {
        void completed(boolean good, sdTicketLine line);
    }

    public interface AvailableStockListener {
        void resultDelivery(boolean stockAvailable);
    }

    public interface OnShowPackListener {
        void Completed(boolean hasChanges);

        void Ready(sdTicket ticket);
    }

    public interface IMoveContentCallback {
        void completed(boolean good);
    }

    public interface AddProductoThreadListener {
        void OnFinish(boolean good, sdTicketLine line);
    }

    /**
     * Adds one article to TICKET after a chain of checks: the article exists, the pack group is
     * not full, pack quantities are valid, matrix children are chosen, weight is read, any price
     * prompt is handled, and stock is available. onFinish is called with false on every early
     * exit. On success it is called from the add thread's listener, which may run off the main
     * thread. When a dialog is opened (matrix, weight entry or price change), this call does not
     * call onFinish itself; the dialog's own path does.
     */
    public final void AddProductoGenericInternal(final String articulo, final Double cantidad, final String asignarCliente, final InfoPackChildren packInfo, final Double priceToApplyNow, final cPersistProducts.cArticulo articleData, final String ordencompra, final iProductGenericAdded onFinish) {
        if (articleData==null)
        {
            if (onFinish!=null) onFinish.completed(false,null);
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
            return;
        }
        // A pack child is refused once its group in the master line already holds its maximum.
        // This check runs before any dialog or device access.
        if ((packInfo!=null) && (cPersistFullPacks.isPackGroupMaxComplete(TICKET,packInfo.lineamaster,packInfo.grupopack)))
        {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Ya_ha_completado_este_grupo_del_pack_));
            if (onFinish!=null) onFinish.completed(false,null);
            return;
        }
        // For article type "2", only a quantity of exactly 1 or -1 is allowed, unless the code is
        // an auto-pack.
        if (pBasics.isEquals("2",articleData.tipo)) {
            if ((cantidad!=1.0) && (cantidad!=-1.0))
            {
                if (cPersistFullPacks.isAutoPack(articleData.codigo)==false)
                {
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_packs_distinto_1_unidad));
                    if (onFinish!=null) onFinish.completed(false,null);
                    return;
                }
            }
        }
        // An article with children opens the matrix picker and returns. The chosen child goes
        // through the full add flow again with its own generated article data. Cancelling reports
        // false.
        if(articleData.haschildren){
            cSalesMatrix CHILDREN = new cSalesMatrix(context,context);
            CHILDREN.TicketActual = TICKET;
            CHILDREN.Master = articulo;
            CHILDREN.setCardCaption(cCommon.getLanguageString(R.string.Diferenciaciones));
            CHILDREN.setCardKind(pEnum.CardKind.Unbound);
            CHILDREN.setCardParent(context);
            CHILDREN.setOnSetValueButtonClickHandler(new cSalesMatrix.OnSetValueButtonClickDiferenciacionesHandler() {
                @Override
                public boolean ValueButtonClick(Object sender, int Result, ContentValues ChildItem) {
                    if (Result==0) {
                        if (ChildItem != null) {
                            AddProductoGeneric(ChildItem.getAsString("Codigo"), cantidad , asignarCliente, packInfo,priceToApplyNow,cPersistProducts.generateProduct(ChildItem.getAsString("Codigo")),ordencompra,onFinish);
                        }
                    } else {
                        if (onFinish!=null) onFinish.completed(false,null);
                    }
                    return true;
                }
            });
            CHILDREN.createLayout("main");
            return;
        }
        // Weighed articles take their units from the scale when one is configured. Otherwise they
        // use cantidad, and a cantidad of zero opens manual weight entry.
        if(articleData.haspeso) {

            if (scale != null) {
                // Only a return value of 0 from OpenPort counts as success. Any other value
                // reports a port failure and leaves the port unclosed.
                if (scale.OpenPort() == 0) {
                    int readStatus;
                    if (pBasics.isEquals("SCA00001", scale.getDeviceModel().getDeviceCode())) {
                        // If neither priceToApplyNow nor the looked-up price is available, the
                        // placeholder "000.00" itself goes through the same stripping, so the
                        // command still carries five digits.
                        String priceStr = "000.00";
                        DecimalFormat decimalFormat = new DecimalFormat(priceStr);
                        if (priceToApplyNow!=null) priceStr = decimalFormat.format(priceToApplyNow);
                        else {
                            Double defaultPrice = cDBTicket.GetPrice(articulo, TICKET.GetCabecera().getTarifa(),articleData,null,
                                    TICKET.GetCabecera());
                            if (defaultPrice!=null) priceStr = decimalFormat.format(defaultPrice);;
                        }
                        // Both separators are removed because DecimalFormat uses the device
                        // locale, which may print a comma instead of a dot. Only the digits are
                        // sent.
                        priceStr = priceStr.replace(".","");
                        priceStr = priceStr.replace(",","");
                        String command = "98" + priceStr;
                        // XOR checksum over the first seven characters of the command
                        byte xor = 0;
                        // The checksum covers exactly seven characters because the command is two
                        // prefix characters plus a five-digit price. For example, a price of 12.5
                        // formats as "012.50", becomes "01250", and gives the command "9801250".
                        // Any character past the seventh is not included in the checksum.
                        for (int i = 0; i < 7; i++) {
                            xor = (byte) (xor ^ (byte) command.charAt(i));
                        }
                        char checksum = (char) xor;
                        command = command + checksum + "\r\n";
                        readStatus = scale.Command_ReadValue(command);
                    } else {
                        readStatus = scale.Command_ReadValue();
                    }
                    if (readStatus == 0) {
                        Double weight = scale.getReadedValueDecimal();
                        // The port is closed and disposed only after a successful read. The weight
                        // has already been taken, so later failures do not need the port.
                        scale.ClosePort();
                        scale.DisposePort();
                        if (weight != null) {
                            // A zero reading is rejected separately from a null reading, so each
                            // shows its own message.
                            if (weight != 0.00) {
                                // The price prompt runs before the stock check and passes the
                                // measured weight. When priceToApplyNow is already set, the prompt
                                // is skipped, which stops the prompt from reopening after it
                                // supplies a price.
                                if (MustChangePrice(articulo,articleData) && priceToApplyNow==null)
                                {
                                    ShowViewChangePriceAuto(articulo, weight, asignarCliente, packInfo,priceToApplyNow,articleData,ordencompra,onFinish);
                                    return;
                                }
                                // The stock check receives cantidad, but the request adds the
                                // scale weight as its units.
                                CheckIfAvailableStock(TICKET, articulo, cantidad, articleData, new AvailableStockListener() {
                                    @Override
                                    public void resultDelivery(boolean stockAvailable) {
                                        if (stockAvailable) {
                                            final AddProductoRequest REQUEST = new AddProductoRequest();
                                            REQUEST.clientCode = null;
                                            REQUEST.articleCode = articulo;
                                            REQUEST.units = weight;
                                            REQUEST.price = priceToApplyNow;
                                            REQUEST.article = articleData;
                                            REQUEST.packInfo = packInfo;
                                            REQUEST.kitchenOrder = ordencompra;

                                            // All add requests share threadSemaphore, so
                                            // concurrent additions to the ticket are serialized by
                                            // AddProductoThread.
                                            AddProductoThread t = new AddProductoThread(REQUEST,threadSemaphore,new AddProductoThreadListener()
                                            {
                                                @Override
                                                public void OnFinish(boolean good, sdTicketLine lineaAñadida) {

                                                    if (onFinish!=null) onFinish.completed(good,lineaAñadida);

                                                }
                                            });
                                            t.setPriority(5);
                                            t.start();
                                        } else {
                                            if (onFinish!=null) onFinish.completed(false,null);
                                        }
                                    }
                                });
                            } else {
                                pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("BALANZA_LECTURA_CERO"));
                                if (onFinish!=null) onFinish.completed(false,null);
                            }
                        }else{
                            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("BALANZA_PESO_INCORRECTO"));
                            if (onFinish!=null) onFinish.completed(false,null);
                        }
                    }else{
                        pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("BALANZA_NO_LECTURA"));
                        if (onFinish!=null) onFinish.completed(false,null);
                    }
                }else{
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString("BALANZA_FALLO_PUERTO"));
                    if (onFinish!=null) onFinish.completed(false,null);
                }
            }else{


                // Zero means no weight was given. Pending lines are cleared first, then manual
                // weight entry takes over the rest of the flow through WeightProductClickHandler.
                if (cantidad==0) {
                    clearPendingLines();
                    cSalesChangeWeight CHANGE = new cSalesChangeWeight(context,context,IsKiosk);
                    CHANGE.setCardCaption(cCommon.getLanguageString(R.string.Peso));
                    CHANGE.setCardKind(pEnum.CardKind.Unbound);
                    CHANGE.setCardParent(context);
                    CHANGE.TaraActual = articleData.tare;
                    CHANGE.setOnSetValueButtonClickHandler(new WeightProductClickHandler(this,CHANGE,articulo,articleData,priceToApplyNow,asignarCliente,packInfo,ordencompra,onFinish,cantidad));
                    CHANGE.createLayout("main");
                    return;
                } else {
                    final Double pesodefinido = cantidad;

                    if (MustChangePrice(articulo,articleData) && priceToApplyNow==null)
                    {
                        ShowViewChangePriceAuto(articulo, cantidad, asignarCliente, packInfo,priceToApplyNow,articleData,ordencompra,onFinish);
                        return;
                    }

                    CheckIfAvailableStock(TICKET, articulo, cantidad, articleData, new AvailableStockListener() {
                        @Override
                        public void resultDelivery(boolean stockAvailable) {
                            if (stockAvailable) {
                                AddProductoRequest oRequest = new AddProductoRequest();
                                oRequest.clientCode = null;
                                oRequest.articleCode = articulo;
                                oRequest.units = pesodefinido;
                                oRequest.price = priceToApplyNow;
                                oRequest.article = articleData;
                                oRequest.packInfo = packInfo;
                                oRequest.kitchenOrder = ordencompra;
                                AddProductoThread t = new AddProductoThread(oRequest,threadSemaphore,new AddProductoThreadListener()
                                {
                                    @Override
                                    public void OnFinish(boolean good, sdTicketLine lineaAñadida) {

                                        if (onFinish!=null) onFinish.completed(good,lineaAñadida);

                                    }
                                });
                                t.setPriority(5);
                                t.start();
                            } else {
                                if (onFinish!=null) onFinish.completed(false,null);
                            }
                        }
                    });
                }

            }
        } else {
            if (MustChangePrice(articulo,articleData) && priceToApplyNow==null)
            {
                ShowViewChangePriceAuto(articulo, cantidad, asignarCliente, packInfo,priceToApplyNow,articleData,ordencompra,onFinish);
                return;
            }
            pMessage.logDiffTime("AddProductoGenericInternal","before task to add product",false);
            CheckIfAvailableStock(TICKET, articulo, cantidad, articleData, new AvailableStockListener() {
                @Override
                public void resultDelivery(boolean stockAvailable) {
                    if (stockAvailable) {
                        AddProductoRequest oRequest = new AddProductoRequest();
                        oRequest.clientCode = null;
                        oRequest.articleCode = articulo;
                        oRequest.units = cantidad;
                        oRequest.price = priceToApplyNow;
                        oRequest.article = articleData;
                        oRequest.packInfo = packInfo;
                        oRequest.kitchenOrder = ordencompra;

                        AddProductoThread t = new AddProductoThread(oRequest,threadSemaphore,new AddProductoThreadListener()
                        {
                            @Override
                            public void OnFinish(boolean good, sdTicketLine lineaAñadida) {

                                if (onFinish!=null) onFinish.completed(good,lineaAñadida);

                            }
                        });
                        t.setPriority(5);
                        t.start();
                    } else {
                        if (onFinish!=null) onFinish.completed(false,null);
                    }
                }
            });
        }
    }

    /**
     * Moves the line into destinyTicket through moveTicketTo. The current terminal and ticket
     * number are read now, so the callback can restore or refer to the ticket that was active
     * before the move.
     */
    public final void moveLineContent(sdTicketLine LINEA, TicketPending dPENDING, final sdTicket destinyTicket, final IMoveContentCallback afterFinish) {

        String caja = TICKET.GetCabecera().getCaja();
        Integer idn = TICKET.GetCabecera().getNumticket();

        moveTicketTo(dPENDING,destinyTicket, new MoveTicketLineCallback(this,afterFinish,LINEA,caja,idn));

    }

    /**
     * Loads a parked ticket from the database asynchronously. The current terminal and number are
     * captured before the query replaces TICKET.
     */
    public final void loadPendingTicket(final TicketPending dPENDING, final IMoveContentCallback afterFinish) {

        String caja = TICKET.GetCabecera().getCaja();
        Integer idn = TICKET.GetCabecera().getNumticket();

        cDBTicket.cCommGetTicket dbQuerr = new cDBTicket.cCommGetTicket();
        cDBTicket.cCommGetTicketData DATA = new cDBTicket.cCommGetTicketData();

        DATA.CAJA = dPENDING.getTerminal();
        DATA.CODIGO = dPENDING.getTicketNumber();
        DATA.TRAINING = cMainObject.INSTANCE.getTRAINING();
        // The ticket is opened writable so it can be edited after loading.
        DATA.ReadOnly = false;
        dbQuerr.SetOncCommCompleted(new MoveTicketCompletion(this,afterFinish,caja,idn));
        dbQuerr.execute(DATA);
    }

    public cTicketViewAdapterV3 GetAdapter() { return adapter; }

    public interface OnActionsListener {
        void onStartTimerOrPark();
        void onStartTimer();
        void onStopTimer();
        void onPark();
    }
    public final void park() {
        if (actionsListener!=null) actionsListener.onPark();
    }

    /**
     * Outside kiosk mode, the supplements callback edits a working ticket. Ready saves the current
     * TICKET in backupTicket and shows the working copy, and Completed shows backupTicket again.
     * Completed therefore depends on Ready having run first.
     */
    public final void showPackChildren(sdTicketLine ticketLine, boolean fromPostAdd, final OnShowPackListener callback)
    {
        if (IsKiosk==false)
        {
            clearPendingLines();

            supplementsCallback.showPacks(this,TICKET,ticketLine,ticketLine.getCodigoArticulo(),this.mLanguage,fromPostAdd,new OnShowPackListener() {
                @Override
                public void Completed(boolean hasChanges)
                {

                    ShowTicketNoCheckJourney(backupTicket);
                    // The adapter is rebuilt only when the pack changed, which avoids a redraw on
                    // cancel.
                    if (hasChanges) adapter.DataReconstruct();;

                    if (callback!=null) callback.Completed(hasChanges);

                    notifyStartTimer();
                }

                @Override
                public void Ready(sdTicket ticketFinal) {
                    backupTicket = TICKET;
                    ShowTicketNoCheckJourney(ticketFinal);
                }
            });
        } else {

            // In kiosk mode a transparent busy overlay covers the pack screen while it builds. The
            // lock and the null check ensure only one overlay exists.
            synchronized (lock) {
                if (busyDialog==null) {
                    busyDialog = inoutBusy.showTransparent(context);
                }
            }

            clearPendingLines();

            cSalesPacks PACKS = new cSalesPacks(context,context,IsKiosk,false, null);
            PACKS.mLanguage = mLanguage;
            PACKS.setTicketActual(TICKET);
            PACKS.LineaActual = ticketLine;

            PACKS.setCardCaption(cCommon.getLanguageString(R.string.Packs));
            PACKS.setCardKind(pEnum.CardKind.Unbound);
            PACKS.setCardParent(context);
            PACKS.UNBOUND_CAN_CANCEL = true;
            PACKS.UNBOUND_CAN_NEUTRAL = true;

            PACKS.CreateLayout("main",ticketKey);

            PACKS.setOnShownCallback(new cSalesPacks.iShownCallback() {
                @Override
                public void onShown() {
                    // The overlay stays for 600 ms after the screen is shown, then it is destroyed
                    // under the same lock.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                inoutBusy.destroy(busyDialog);
                                busyDialog = null;
                            }
                        }
                    }, 600);
                }
            });
            PACKS.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                @Override
                public void listener(boolean value) {
                    // Closing the window also removes any overlay still present after 600 ms. This
                    // covers a close that happens before onShown has cleared it. In kiosk mode,
                    // Completed is always reported as true.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (lock) {
                                if (busyDialog!=null)inoutBusy.destroy(busyDialog);
                                busyDialog = null;
                            }

                        }
                    }, 600);
                    adapter.DataReconstruct();
                    notifyStartTimer();
                    if (callback!=null) callback.Completed(true);
                }
            });
        }
    }

    /**
     * Changes the units of an existing line by the amount passed in units, carried in importe with
     * isIncrement set. Zero is used as units and price because the existing line supplies the real
     * data. If stock is unavailable, nothing happens and no message is shown here.
     */
    public void IncProducto(final sdTicketLine lineaSeleccionada, final Double units) {
        if (lineaSeleccionada==null) return;

        final Double nullItem = 0.0;

        CheckIfAvailableStock(TICKET, units, lineaSeleccionada, new AvailableStockListener() {
            @Override
            public void resultDelivery(boolean stockAvailable) {
                if (stockAvailable) {
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts,"Ticket line add/remove units","Product=" + lineaSeleccionada.getCodigoArticulo());
                    AddProductoRequest oRequest = new AddProductoRequest();
                    oRequest.clientCode = null;
                    oRequest.articleCode = "";
                    oRequest.units = nullItem;
                    oRequest.price = nullItem;
                    oRequest.article = null;
                    oRequest.packInfo = null;
                    oRequest.isIncrement = true;
                    oRequest.importe = units;
                    oRequest.existingLine = lineaSeleccionada;

                    AddProductoThread t = new AddProductoThread(oRequest,threadSemaphore,new AddProductoThreadListener() {
                        @Override
                        public void OnFinish(boolean good, sdTicketLine lineaAñadida) {
                            // Only the product line panel is refreshed. The outcome of the add
                            // thread is not reported to the caller.
                            if (PRODUCTOLINEA!=null) PRODUCTOLINEA.ShowLinea();
                        }
                    });

                    t.setPriority(5);
                    t.start();
                }
            }
        });
    }

    public void InitProcLastItem(final Integer last) {

        // smoothScrollToPosition must run on the main thread, so calls from other threads are
        // posted to the main looper. Scroll errors, such as an out-of-range position, are ignored.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            try { recyclerView.smoothScrollToPosition(last); } catch (Exception er) {}
        }

        else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try{ recyclerView.smoothScrollToPosition(last); } catch (Exception er) {}

                }
            });
        }

    }

    /**
     * Each call cancels the previous timer, so only the last request within 600 ms scrolls. A
     * cancelled Timer cannot be reused, which is why a new one is created.
     */
    public void InitProcLastItemLegacy(final Integer last) {

        if (legacyTimer==null) legacyTimer = new Timer();
        else {
            legacyTimer.cancel();
            legacyTimer.purge();
            legacyTimer = new Timer();
        }
        legacyTimer.schedule(new ScrollTimerTask(this,last), 600);

    }



    public Timer legacyTimer;
    public cTicketViewAdapterV3 adapter = null;
    public Boolean IsKiosk;
    public RecyclerView recyclerView;
    public TextView taxText, baseText;
    public String cachedText;
    public TextView grossAmountLabel;
    public TextView balanceLabel;
    public boolean frozen;
    public sdTicket TICKET;
    public sdTicket backupTicket;
    public OnActionsListener actionsListener;
    public IShowSupplementsModifiersCallback supplementsCallback;
    public int mLanguage;
    public OnTicketListener ticketListener;
    public OnNewTicketListener newTicketListener;
    public OnInternalNewTicketListener internalNewTicketListener;
    public OnLineaDescartadaListener lineaDescartadaListener;
    public LinearLayout headerLayout;
    public LinearLayout footerLayout;
    public fpDeviceScale scale;

    public dProductLine PRODUCTOLINEA;
    public class InfoPackChildren
    {
        public String grupopack;
        public String grupopacknombre;
        public String codigopack;
        public sdTicketLine lineamaster;
    }
    public boolean pendingFlag;
    /**
     * The lock is static, so it guards busyDialog across all instances of this view.
     */
    public static final Object lock = new Object();

    public Semaphore threadSemaphore;

    public class AddProductoRequest
    {
        public String articleCode;
        public Double units;
        public String clientCode;
        public cPersistProducts.cArticulo article = null;
        public InfoPackChildren packInfo = null;
        public Double price = null;
        public Double discount = null;
        public String kitchenOrder;
        public Double importe;
        /**
         * When isIncrement is true, existingLine and importe describe the change, and articleCode,
         * units and price are not used for the line data.
         */
        public Boolean isIncrement=false;
        public boolean deletePack=false;
        public sdTicketLine existingLine;

        public AddProductoRequest() {}
    }

    public Context context;
    public inoutBusy busyDialog;
    public String ticketKey;
}
