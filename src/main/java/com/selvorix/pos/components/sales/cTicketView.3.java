package com.selvorix.pos.components.sales;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistPricesTimeSlot;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesPriceLevels;
import com.selvorix.pos.helpers.cSalesServiceTypes;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class cTicketView {

    /**
     * Shared static monitors used by other classes through getSLock and getLock2; they are shared
     * by every instance of this view.
     */
    public static Object sLock = new Object();

    public static final Object lock2 = new Object();

    public TextView labelCustomerNumber;
    public TextView labelCustomerAddress;
    public TextView labelCustomerData1;
    public TextView gtotal_amount;
    public TextView Label1;
    public TextView Label4;
    public TextView Label9;

    public String newTicketSecond;
    public String puesto;
    public String caja;

    public sdTicket TICKET;

    public RecyclerView recyclerView;

    public iShowCabeceraCallback cabeceraCallback;

    public String ticketKey;

    public OnActionsListener actionsListener;
    public IShowViewClientesCallback clientesCallback;
    public IShowSupplementsModifiersCallback supplementsCallback;

    public ConstraintLayout layoutCabecera2;
    public ConstraintLayout layoutCabecera3;
    public View separator_line;
    public LinearLayout layoutCabecera;
    public View bottomSeparator;

    public CircleImageView imageClient;
    public TextView labelShipping;
    public TextView labelClientName;
    public TextView labelClientData;
    public TextView labelDeliveryTime;

    public cTicketViewAdapterV3 adapter = null;

    public boolean frozen;

    public OnTicketListener ticketListener;
    public OnNewTicketListener newTicketListener;
    public OnInternalNewTicketListener internalNewTicketListener;
    public OnLineaDescartadaListener discardedLineListener;
    public OnCanDeleteLineListener canDeleteLineListener;

    public LinearLayout layoutBotonera;
    public LinearLayout layoutFooter;
    public LinearLayout layoutTools1;
    public LinearLayout layoutToolDatafono;
    public LinearLayout layoutBottom;

    public DataSetObserver adapterObserver;

    public boolean autoMerge;

    public Boolean cabeceraSelected;

    public Semaphore ticketSemaphore;

    public iRefreshCallback refreshCallback;

    public boolean actionInProgress;

    public Context context;

    public fpDeviceCustomerDisplay customerDisplay;
    public fpDeviceScale scale;

    public boolean is_view_fullversion;

    public static interface IMoveContentCallback {
        public void completed(boolean moveOk);
    }
    public static interface iShowCabeceraCallback {
        public void showCabecera(sdTicket ticket);
    }
    public static interface iRefreshCallback {
        public void onForceFamiliasProducts();
    }

    public static interface IShowViewClientesCallback {
        public void WindowClosed(boolean windowClosed);
    }

    public static interface OnShowPackListener {
        public void Ready(sdTicket ticketOrigen);
        public void Completed(boolean hasChanged);
    }

    public static interface OnInternalNewTicketListener {
        public void onNewTicketCreated(sdTicket ticket);
    }

    public static interface iProductGenericAdded {
        public void completed(boolean refreshProducts,sdTicketLine ticketLine);
    }

    public interface OnTicketListener {
        public void onTicketSaved();
        public boolean onCabeceraClicked(boolean cabeceraSelected);
        public boolean onLineClicked(sdTicketLine line);
        public void onJornadaClosed();
        public void onTicketReaded(sdTicket ticket);
        public void onPriceLevelChanged(String newPriceLevel);
        public void onTicketChanged(sdTicket ticket);
        public void onMaximumReceiptsExceeded();
    }

    public interface ITarifaPriceChangedCallback {
        public void completed(String originalPriceLevel, double spread);
    }

    public interface AvailableStockListener {
        public void resultDelivery(boolean availableStock);
    }

    public interface ICreateNewTicketCallback {
        public void onTicketCreated(boolean newTicketCreated,sdTicket ticket);
    }

    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLine lineamaster;
    }

    // Static accessors for the view's members
    public static void accessResetView(cTicketView view) {
        view.ResetView();
    }

    public static int accessGetTicketIndex(cTicketView view, sdTicket ticket) {
        return view.GetTicketIndex(ticket);
    }

    public static Object getLock2() {
        return lock2;
    }

    public static Object getSLock() {
        return sLock;
    }

    public static Semaphore getTicketSemaphore(cTicketView view) {
        return view.ticketSemaphore;
    }

    public static Boolean getCabeceraSelected(cTicketView view) {
        return view.cabeceraSelected;
    }

    public static String getCaja(cTicketView view) {
        return view.caja;
    }

    public static String getPuesto(cTicketView view) {
        return view.puesto;
    }

    public static String getNewTicketSecond(cTicketView view) {
        return view.newTicketSecond;
    }

    public static RecyclerView getRecyclerView(cTicketView view) {
        return view.recyclerView;
    }

    public static boolean isFrozen(cTicketView view) {
        return view.frozen;
    }

    public static IShowViewClientesCallback getClientesCallback(cTicketView view) {
        return view.clientesCallback;
    }

    public static iRefreshCallback getRefreshCallback(cTicketView view) {
        return view.refreshCallback;
    }

    public static iShowCabeceraCallback getCabeceraCallback(cTicketView view) {
        return view.cabeceraCallback;
    }

    public static OnTicketListener getTicketListener(cTicketView view) {
        return view.ticketListener;
    }

    public static boolean isActionInProgress(cTicketView view) {
        return view.actionInProgress;
    }

    public static void setClientesCallback(cTicketView view, IShowViewClientesCallback callback) {
        view.clientesCallback = callback;
    }

    public static void setActionInProgress(cTicketView view, boolean value) {
        view.actionInProgress = value;
    }

    public static void accessAddProductoGenericInternal(cTicketView view, String Codigo, Double uds, String profile_client, InfoPackChildren infoPackChildren, Double dbPrecio,
            cPersistProducts.cArticulo cRegAuxArt, String strGuidPack, iProductGenericAdded completionDelegate) {
        view.AddProductoGenericInternal(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
    }

    public static void accessMoveLineContent(cTicketView view, sdTicketLine line, TicketPending pending, sdTicket ticket,
            IMoveContentCallback callback) {
        view.MoveLineContent(line, pending, ticket, callback);
    }

    public static void accessMovePendingContent(cTicketView view, TicketPending pending, IMoveContentCallback callback) {
        view.MovePendingContent(pending, callback);
    }

    public static void accessShowPack(cTicketView view, sdTicketLine line, boolean value, OnShowPackListener listener) {
        view.ShowPack(line, value, listener);
    }

    public static void accessAddProductoGenericNext(cTicketView view, String Codigo, Double uds, String profile_client, InfoPackChildren infoPackChildren, Double dbPrecio,
            cPersistProducts.cArticulo cRegAuxArt, String strGuidPack, iProductGenericAdded completionDelegate) {
        view.AddProductoGenericNext(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
    }

    public static void accessAddProductoGenericTarifa(cTicketView view, String Codigo, Double uds, String profile_client, InfoPackChildren infoPackChildren, Double dbPrecio,
            cPersistProducts.cArticulo cRegAuxArt, String strGuidPack, ITarifaPriceChangedCallback callback) {
        view.AddProductoGenericTarifa(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, callback);
    }

    public static void accessRefreshTicket(cTicketView view) {
        view.RefreshTicket();
    }

    public static void accessRefreshCabecera(cTicketView view) {
        view.RefreshCabecera();
    }

    public static void accessRefreshTotals(cTicketView view) {
        view.RefreshTotals();
    }

    public static boolean accessCheckTicket(cTicketView view) {
        return view.CheckTicket();
    }

    public void AddProductoGeneric(final String Codigo, final Double uds, final String profile_client, final InfoPackChildren infoPackChildren,
                                   Double dbPrecio,cPersistProducts.cArticulo cRegAuxArt,String strGuidPack,
                                   final iProductGenericAdded completionDelegate) {

        // An out-of-stock product is rejected before any thread switch or ticket creation. The
        // delegate still receives completed(false, null), so callers always get exactly one
        // completion on this path.
        if (cPersistOutOfStock.currentOutOfStockProducts!=null) {
            if (cPersistOutOfStock.currentOutOfStockProducts.contains(Codigo)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.product_marked_out_of_stock), pEnum.MessageKind.Alert);
                if (completionDelegate!=null) completionDelegate.completed(false,null);
                return;
            }
        }

        // Items are only added from the main thread, because the flow can open dialogs and touch
        // the ticket view; from any other thread the work is posted to the main looper and this
        // method returns before the line is added.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            AddProductoGenericMainThread(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
        } else {
            // Looper.prepare throws if the calling thread already has a looper, so the exception
            // is swallowed; the post to the main handler below does not depend on this thread's
            // looper.
            try {
                Looper.prepare();
            } catch (Exception e) {}
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    AddProductoGenericMainThread(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
                }
            });
        }
    }

    public void AddProductoGenericMainThread(final String Codigo, final Double uds, final String profile_client, final InfoPackChildren infoPackChildren,
                                   Double dbPrecio,cPersistProducts.cArticulo cRegAuxArt,String strGuidPack,
                                             final iProductGenericAdded completionDelegate) {

        boolean addTicketLine;

        pMessage.logDiffTime("AddProductoGeneric","just called",false);

        // Without a current ticket engine nothing can be added; the delegate is told so with
        // (false, null) and no dialog is shown.
        if (cTicket.getzTicket()==null) {
            if (completionDelegate!=null) completionDelegate.completed(false,null);
            return;
        }

        addTicketLine=false;

        // Products that require age verification ask for it once per ticket
        if ((cTicket.getzTicket().isAGEVEntered(this.TICKET)==false)) {
            if (cRegAuxArt!=null) {
                if (pBasics.isEquals("S",cRegAuxArt.ageverification)) {
                    addTicketLine=true;
                }
            } else {
                addTicketLine=cTicket.GetArticuloAgeVerificationByCodigo(Codigo);
            }
            // The dialog result object carries every argument so the add can resume after the
            // operator answers; this method returns right away and the delegate is called from
            // that flow, not from here.
            if (addTicketLine) {
                TicketLineAddDialogResult customDialogResult = new com.selvorix.pos.components.sales.TicketLineAddDialogResult(this, Codigo, uds,profile_client,infoPackChildren,dbPrecio,cRegAuxArt,strGuidPack,completionDelegate);
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.AGEV_QUESTION), context, customDialogResult);
                return;
            }
        }

        // With no open ticket, a one-shot listener is installed, a ticket is created, and the add
        // is replayed once it exists. The listener clears itself after the first call, and if
        // creation yields null the product is dropped without calling the delegate.
        if (this.TICKET==null) {
            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket ticket) {
                    if (ticket!=null) AddProductoGenericInternal(Codigo, uds,profile_client,infoPackChildren,dbPrecio,cRegAuxArt,strGuidPack,completionDelegate);
                    setOnInternalNewTicketListener(null);
                }
            });
            CreateNewTicket(newTicketSecond, puesto, caja);
        } else {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add product", "Product="+Codigo);

            AddProductoGenericInternal(Codigo, uds,profile_client,infoPackChildren,dbPrecio,cRegAuxArt,strGuidPack,completionDelegate);
        }
    }

    /**
     * Returns false for a null code or a null article record. "N" always refuses, "S" always
     * allows, and "U" allows only when the current user holds the change-price permission. Any
     * other value, null included, yields false with no message. Messages are shown only when
     * canFail is true.
     */
    public boolean CanChangePrice(String Codigo,boolean canFail,cPersistProducts.cArticulo cRegAuxArt) {
        boolean bSuccess = false;
        String can_chaneprice;

        if (Codigo==null) return false;
        if (cRegAuxArt==null) return false;

        can_chaneprice=cRegAuxArt.canchangeprice;

        if ((pBasics.isEquals(can_chaneprice,"N"))) {
            if (canFail) pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.ArticuloNoPuedeModificarPrecio));
            return false;
        }

        if ((pBasics.isEquals(can_chaneprice,"S"))) {
            bSuccess=true;
        } else {
            if ((pBasics.isEquals(can_chaneprice,"U"))) {
                bSuccess= cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CAMBIARPRECIOS);
                if (!bSuccess) {
                    if (canFail) pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.UsuarioNoPuedeCambiarPrecio));
                }
            }
        }

        return bSuccess;
    }

    /**
     * A null line counts as available stock, so the listener gets true and no lookup runs.
     * Otherwise the check is delegated by the line's article code.
     */
    public void CheckIfAvailableStock(sdTicket curTicket,double uds, sdTicketLine ticketLine, AvailableStockListener availableStockListener) {
        if (ticketLine==null) {
            if (availableStockListener!=null) availableStockListener.resultDelivery(true);
            return;
        }

        CheckIfAvailableStock(curTicket,ticketLine.getCodigoArticulo(),uds,null,availableStockListener);
    }

    /**
     * Claiming is only offered when every unit of the line has already gone to the kitchen, that
     * is, when units equal kitchen units. The value 5 is passed through to the question dialog as
     * given.
     */
    public void ClaimProductToKitchen(cTicketViewAdapterItemV3 item) {
        if (item == null || item.getTicketLinea() == null) return;
        if (!item.getTicketLinea().getUnidades().equals(item.getTicketLinea().getUnidadesCocina())) return;
        pQuestion.RunNoModal(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("CLAIM_PRODUCT_TO_KITCHEN"),
                context,
                5, new ClaimToKitchenDialogListener(this, item));
    }

    /**
     * The adapter is notified before Destroy and then released, so a second call does nothing.
     */
    public void CloseView() {
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            adapter.Destroy();
            adapter=null;
        }
    }

    /**
     * The public entry point always uses autoMerge true and no completion callback.
     */
    public void CreateNewTicket(String zona, String puesto, String caja) {
        CreateNewTicket(zona,puesto,caja,true,null);
    }

    /**
     * Ticket creation is a chain of steps: fiscal check, then service type, then tariff, then the
     * database create. Each step may wait on a dialog, so the completion callback is handed down
     * the chain instead of being returned.
     */
    public void CreateNewTicket_Internal_0(String zona, String puesto, String caja, boolean autoMerge,ICreateNewTicketCallback completition) {
        // The Belgian fiscal engine needs the fiscal device online before a ticket is created
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            cPrintParser.IsFiscalDeviceOnline(new DialogResult(this,zona,puesto,caja,autoMerge,completition));
        } else {
            CreateNewTicket_Internal_1(zona,puesto,caja,autoMerge,completition);
        }
    }

    /**
     * When service types are enabled, the operator must choose one; the dialog cannot be
     * cancelled. Action 0 continues with the chosen value, and Action 2 reopens this same step.
     */
    public void CreateNewTicket_Internal_1(String zona, String puesto, String caja, boolean autoMerge,ICreateNewTicketCallback completition) {
        cSalesServiceTypes frmTipos=null;
        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","TIPOSERVICIOSINO"))) {
            frmTipos=new cSalesServiceTypes(this.context,this.context);
            frmTipos.ServicioActual=fpConfigData.getConfig("CAJA","TIPOSERVICIOPORDEFECTO");
            frmTipos.setCardCaption(cCommon.getLanguageString(R.string.TIPOS_SERVICIO));
            frmTipos.setCardKind(pEnum.CardKind.Unbound);
            frmTipos.setCardParent(this.context);
            frmTipos.UNBOUND_CAN_CANCEL=false;
            frmTipos.UNBOUND_OK_BUTTON_CAPTION=cComponentsCommon.INSTANCE.getMasterLanguageString("Aceptar");
            frmTipos.setOnSetValueButtonClickHandler(new cSalesServiceTypes.OnSetValueButtonClickTarifasHandler() {
                @Override
                public Boolean ValueButtonClick(final Object sender, int Action, String cValor) {
                    if (Action==0) {
                        CreateNewTicket_Internal_11(zona,puesto,caja, cValor,autoMerge,completition);
                        return true;
                    } else if (Action==2) {
                        CreateNewTicket_Internal_1(zona,puesto,caja,autoMerge,completition);
                        return true;
                    } else {
                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("MUST_SELECT_TIPO_SERVICIO"));
                        if (completition!=null) completition.onTicketCreated(false,null);
                    }
                    return false;
                }
            });
            frmTipos.createLayout("main");
        } else {
            String stickettype;
            stickettype = fpConfigData.getConfig("CAJA","TIPOSERVICIOPORDEFECTO");
            if (pBasics.isNotNullAndEmpty(stickettype)) {
                CreateNewTicket_Internal_11(zona,puesto,caja, stickettype,autoMerge,completition);
            } else {
                CreateNewTicket_Internal_11(zona,puesto,caja, null,autoMerge,completition);
            }
        }
    }

    /**
     * The service type's tariff, when there is one, becomes the preset. If tariffs must be asked
     * for, the operator's choice replaces it. Action 0, Action 2 and any other action behave as in
     * the service-type step.
     */
    public void CreateNewTicket_Internal_11(final String zona, final String puesto, final String caja, final String tipoServicio, boolean autoMerge, final ICreateNewTicketCallback completition) {
        String cTarifa;
        cSalesPriceLevels frmTarifas;
        cTarifa=null;

        if (pBasics.isNotNullAndEmpty(tipoServicio)) {
            cTarifa = cPersistTiposServicio.GetTipoServicioTarifa(tipoServicio);
        }

        if (pBasics.isEquals("S",fpConfigData.getConfig("CAJA","ASKFORTARIFF"))) {
            frmTarifas=new cSalesPriceLevels(this.context,this.context);
            frmTarifas.TarifaActual=cTarifa;
            frmTarifas.setCardCaption(cCommon.getLanguageString(R.string.Tarifas));
            frmTarifas.setCardKind(pEnum.CardKind.Unbound);
            frmTarifas.setCardParent(this.context);
            frmTarifas.UNBOUND_CAN_CANCEL=false;
            frmTarifas.setOnSetValueButtonClickHandler(new cSalesPriceLevels.OnSetValueButtonClickTarifasHandler() {
                @Override
                public Boolean ValueButtonClick(final Object sender, int Action, String cValor) {
                    if (Action==0) {
                        CreateNewTicket_Internal_2(zona,puesto,caja,tipoServicio, cValor,autoMerge,completition);
                        return true;
                    } else if (Action==2) {
                        CreateNewTicket_Internal_11(zona,puesto,caja,tipoServicio,autoMerge,completition);
                        return true;
                    } else {
                        pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("MUST_SELECT_TARIFF"));
                        if (completition!=null) completition.onTicketCreated(false,null);
                    }
                    return false;
                }
            });
            frmTarifas.createLayout("main");
        } else {
            CreateNewTicket_Internal_2(zona,puesto,caja,tipoServicio, cTarifa,autoMerge,completition);
        }
    }

    /**
     * Tariff precedence: an explicit tariff comes first, then the tariff for the current time slot
     * (announced with a toast), then the zone's tariff, then the global current tariff.
     */
    public void CreateNewTicket_Internal_2(String zona, String puesto, String caja, String tipoServicio, String cTarifa, boolean autoMerge,ICreateNewTicketCallback completition) {
        cDBTicket.cCommCreateTicketData CreateTicketData;
        ContentValues regTarifa;
        cDBTicket.cCommCreateTicket CreateTicket;

        CreateTicket=new cDBTicket.cCommCreateTicket();
        CreateTicketData=new cDBTicket.cCommCreateTicketData();

        // The training flag is copied at creation time, so the ticket keeps the mode that was
        // active when it was made.
        CreateTicketData.TRAINING=cMainObject.INSTANCE.getTRAINING();

        CreateTicketData.ZONA=zona;
        CreateTicketData.PUESTO=puesto;
        if (!pBasics.isNotNullAndEmpty(cTarifa)) {
            cTarifa=cPersistPricesTimeSlot.getPricesTimeSlotForNow();
            if (pBasics.isNotNullAndEmpty(cTarifa)) {
                CreateTicketData.TARIFA=cTarifa;
                inoutToast.ShowInformationLongToast(String.format(cComponentsCommon.INSTANCE.getMasterLanguageString("TARIFA_AUTO_SELECTED"), cTicket.GetNombreTarifa(cTarifa)));
            } else {
                regTarifa=cTicket.GetTarifaByZona(zona);
                if (regTarifa!=null) CreateTicketData.TARIFA=regTarifa.getAsString("Codigo"); else CreateTicketData.TARIFA=cMainObject.INSTANCE.getTARIFAACTUAL();
            }
        } else {
            CreateTicketData.TARIFA=cTarifa;
        }

        CreateTicketData.CAJA=caja;

        // The database create reports back through NewTicketCreatedHandler, which receives the
        // service type, autoMerge and the completion callback. The service type is not set on the
        // create data here.
        CreateTicket.setOnNewTicketListener(new NewTicketCreatedHandler(this, tipoServicio, autoMerge, completition));
        CreateTicket.execute(CreateTicketData);
    }

    /**
     * Returns true only when the tariff exists and its AskCustomer field is "S"; an unknown tariff
     * yields false.
     */
    public boolean CreateNewTicket_Internal_SetCustomer(String cTarifa) {
        boolean bReturnValue;
        ContentValues dt;

        bReturnValue=false;

        dt=cTicket.GetTarifaByCodigo(cTarifa);
        if (dt!=null) {
            if (pBasics.isEquals("S",dt.getAsString("AskCustomer"))) {
                bReturnValue=true;
            }
        }

        return bReturnValue;

    }
}
