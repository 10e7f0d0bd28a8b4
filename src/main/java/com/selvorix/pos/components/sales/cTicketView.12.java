package com.selvorix.pos.components.sales;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.database.cDBCli;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.themes.api.cInterface;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cTicketView {
    public cTicketViewAdapterV3 adapter = null;
    public dProductLine PRODUCTOLINEA;
    public boolean frozen;
    public fpDeviceCustomerDisplay customerDisplay;
    public OnTicketListener ticketListener;
    public Context context;
    public OnLineaDescartadaListener discardedLineListener;
    public OnCanDeleteLineListener canDeleteLineListener;
    public boolean saleLineFlag;
    /**
     * Boolean object, so it can be null before the header has been chosen or left.
     */
    public Boolean cabeceraSelected;
    public Semaphore threadSemaphore;
    public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener;

    public OnInternalNewTicketListener internalNewTicketListener;

    public CreatePopupViewListener createPopupViewListener;
    public iRefreshCallback refreshCallback;
    public IShowViewClientesActivityCallBack mShowViewClientesActivityCallback;
    public cKeyboardSale cMV;
    /**
     * Highlights the header with the popup drawable and white text, but only when an adapter with
     * a header is present. separatorView must not be null here; the text views may be.
     */
    public void remarkCabecera() {
        if (this.adapter==null) return;
        if (this.adapter.getTicketCabecera()==null) return;

        this.refreshHeaderInfo();

        this.separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket_popup", ""));
        if (this.cabeceraLabelText != null) this.cabeceraLabelText.setTextColor(Color.WHITE);
        if (this.cabeceraValueText != null) this.cabeceraValueText.setTextColor(Color.WHITE);
        if (this.amountText != null) this.amountText.setTextColor(Color.WHITE);
    }
    /**
     * Reverses remarkCabecera with the normal drawable and black text; it does not check the
     * adapter, so separatorView must be set.
     */
    public void unRemarkCabecera() {
        this.hideHeaderExtendedInformation();

        this.separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket", ""));
        if (this.cabeceraLabelText != null) this.cabeceraLabelText.setTextColor(Color.BLACK);
        if (this.cabeceraValueText != null) this.cabeceraValueText.setTextColor(Color.BLACK);
        if (this.amountText != null) this.amountText.setTextColor(Color.BLACK);
    }
    /**
     * The saved keyboard listener is passed on to the new keyboard, so keyboardListener should be
     * assigned before this is called.
     */
    public void setBotonera(cKeyboardSale botonera) {
        this.cMV = botonera;
        this.cMV.setOnKeyboardPanelListener2(keyboardListener);
    }

    public ICanEditTicket canEditTicket;
    public void setCanEditTicket(ICanEditTicket value) {
        this.canEditTicket = value;
    }
    /**
     * Same as the two-argument form with a null second argument.
     */
    public void setCliente(final ContentValues pValues) {
        setCliente(pValues,null);
    }

    public iShowCabeceraCallback cabeceraCallback;
    public sdTicket TICKET;
    public RecyclerView recyclerView;
    public TextView cabeceraLabelText,cabeceraValueText,amountText;
    public View separatorView;

    public String ticketKey;
    public void setCurrentOrdenCocina(String value) {
        this.ticketKey= value;
    }

    public OnActionsListener actionsListener;
    public void setOnActionsListener(OnActionsListener value) {
        this.actionsListener = value;
    }

    public IShowSupplementsModifiersCallback supplementsCallback;
    public void setShowSupplementsModifiersCallback(IShowSupplementsModifiersCallback value) {
        this.supplementsCallback = value;
    }
    public OnNewTicketListener newTicketListener;
    public void setOnNewTicketListener(OnNewTicketListener value) {
        this.newTicketListener =value;
    }

    public void setOnInternalNewTicketListener(OnInternalNewTicketListener value) {
        this.internalNewTicketListener = value;
    }

    public void setOnLineaDescartadaListener(OnLineaDescartadaListener value) {
        this.discardedLineListener = value;
    }
    public void setOnCanDeleteLineListener(OnCanDeleteLineListener value) {
        this.canDeleteLineListener = value;
    }
    public void setOnCreatePopupViewListener(CreatePopupViewListener value) {
        this.createPopupViewListener = value;
    }
    public void setOnRefreshCallback(iRefreshCallback value) {this.refreshCallback = value;}
    public void setOnShowViewClientesActivityCallBack(IShowViewClientesActivityCallBack value) {
        this.mShowViewClientesActivityCallback = value;
    }
    public void setOnShowCabeceraCallback(iShowCabeceraCallback value) {
        this.cabeceraCallback = value;
    }
    public void setOnTicketListener(OnTicketListener listener) {
        this.ticketListener = listener;
    }
    public interface IShowSupplementsModifiersCallback {
        public void showSupplements(sdTicketLine pLinea, String gruposuplemento, int pOrdenCocina);
        public void showModifiers(sdTicketLine pLinea, String codeMod, int pOrdenCocina);
        public void showPacks(cTicketView view, sdTicket pTicketFullSave, sdTicketLine pLinea, String codeMod, int pOrdenCocina, boolean isUpdateEnabled, OnShowPackListener poListener);

    }
    public interface CreatePopupViewListener {
        void OnShow(fpActionBar actionBar);
    }
    public interface OnInternalNewTicketListener {
        void onNewTicketCreated(sdTicket ticketcopia);
    }
    public interface OnNewTicketListener {
        void onNewTicketCreated(sdTicket ticketcopia);
    }
    public interface OnLineaDescartadaListener {
        void LineaDescartada(sdTicketLine linea);
    }
    public interface OnCanDeleteLineListener {
        boolean CanDelete(sdTicketLine linea);
    }
    public interface OnActionsListener {
        public void onStartTimer();
        public void onStartTimerOrPark();
        public void onStopTimer();

        public void onPark();
    }
    public interface OnTicketListener {
        public void onTicketReaded(sdTicket ticket);
        public boolean onCabeceraClicked(boolean coming);
        public boolean onLineClicked(sdTicketLine linea);
        public void onPriceLevelChanged(String newPriceLevelActive);
        public void onTicketSaved();
        public void onTicketChanged(sdTicket ticket);
        public void onJornadaClosed();
        public void onMaximumReceiptsExceeded();
    }
    public interface iRefreshCallback {
        void onForceFamiliasProducts();
    }
    public interface IShowViewClientesActivityCallBack {
        void WindowClosed(boolean result);
    }
    public interface ICreateNewTicketCallback {
        void onTicketCreated(boolean created, sdTicket ticket);
    }
    public interface IShowTicketListener {
        void Continue(boolean result);
    }
    public interface iShowCabeceraCallback {
        void showCabecera(sdTicket ticket);
    }
    public interface ICanEditTicket {
        boolean getCanEditTicket();
    }
    /**
     * Input for AddProductoThread. A null field means it is not given; isIncrement defaults to
     * false and deletePack to false.
     */
    public class AddProductoRequest {
        public sdTicketLine existingLine;
        public String clientCode;
        public String articleCode;
        public cPersistProducts.cArticulo article = null;
        public Double units;
        public Double price = null;
        public Double amount = null;
        public Double extraAmount;
        public Boolean isIncrement = Boolean.FALSE;
        public InfoPackChildren packInfo = null;
        public String kitchenOrder;
        public boolean deletePack = false;
        public AddProductoRequest() {
        }
    }
    public interface AddProductoThreadListener {
        public void OnFinish(boolean error,sdTicketLine _lineaFinal);
    }

    /**
     * Tells the thread which pack master line and pack group a child line belongs to.
     */
    public class InfoPackChildren
    {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLine lineamaster;
    }

    public void DeleteLinea(sdTicketLine pLinea, boolean showMessage) {

        // A null line is ignored silently, before any permission check or message.
        if (pLinea==null) return;
        // The listener can veto the delete, for example for a line that must stay on the ticket;
        // without a listener every line passes this check.
        if (canDeleteLineListener!=null) {
            if (!canDeleteLineListener.CanDelete(pLinea)) {
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.articuloobligatorio));
                return;
            }
        }

        boolean quickdelete=false;
        // Quick delete needs the delete-lines permission in both checks; with the "delete if not
        // ordered" permission also held, it is allowed only while no units have been sent to the
        // kitchen (getUnidadesCocina() == 0).
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS) && cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && (pLinea.getUnidadesCocina()==0)) quickdelete=true;
        // Holding the delete-lines permission without the "delete if not ordered" permission
        // allows deleting regardless of kitchen units; any other combination leaves quickdelete
        // false and the delete is refused.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS) && !cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED)) quickdelete=true;
        if (!quickdelete) {
            inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }
        // With showMessage the discard runs only after the user confirms, inside the dialog
        // callback, so this method returns before the line changes; without it the same steps run
        // at once.
        if (showMessage) {

            final sdTicketLine _linea = pLinea;
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarlinea), cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        // Child lines, whose getPerteneceA() equals this line's number, are
                        // discarded first and under the ticket's line lock, so other threads never
                        // see the list change during the loop.
                        synchronized (TICKET.lineasLockObject) {
                            for (sdTicketLine _orig : TICKET.GetLineasTicket()) {
                                // A failure on one child is swallowed so the remaining children
                                // are still discarded and the parent line is still processed.
                                try {
                                    if (pBasics.isEquals(_orig.getPerteneceA(), _linea.getLinea()))
                                    {
                                        // Each line is frozen while its state, discard user and
                                        // discard date are set, then unfrozen, so the changes are
                                        // applied as one group.
                                        _orig.Freeze();
                                        _orig.setEstado("D");
                                        _orig.setUsuarioDescarte(cMainObject.INSTANCE.getUSUARIO());
                                        _orig.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
                                        _orig.UnFreeze();
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        }
                        _linea.Freeze();
                        _linea.setEstado("D");
                        _linea.setUsuarioDescarte(cMainObject.INSTANCE.getUSUARIO());
                        _linea.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
                        _linea.UnFreeze();

                        // Type "3" lines belong to a type "2" pack line given by getPerteneceA();
                        // after removing one, the pack's complete flag has to be worked out again
                        // from the lines left.
                        if (pBasics.isEquals(_linea.getTipo(), "3")) {
                            synchronized (TICKET.lineasLockObject) {
                                for (sdTicketLine _orig : TICKET.GetLineasTicket()) {
                                    if (pBasics.isEquals(_orig.getLinea(), _linea.getPerteneceA())) {
                                        if (pBasics.isEquals(_orig.getTipo(), "2")) {
                                            /**
                                             * Recalcula si el pack sigue completo y lanza la actualización del pack
                                             */
                                            _orig.Freeze();
                                            // isPackComplete reads the whole ticket, so it runs
                                            // after the child line has been given state "D".
                                            if (cPersistFullPacks.isPackComplete(TICKET, _orig))
                                            {
                                                _orig.setIsPackComplete(true);
                                            }
                                            else
                                            {
                                                _orig.setIsPackComplete(false);
                                            }

                                            _orig.UnFreeze();
                                            // The request carries no article, units or price; only
                                            // packInfo and deletePack = true are set, so the
                                            // thread updates the pack master instead of adding a
                                            // product.
                                            AddProductoRequest _requestPack = new AddProductoRequest();
                                            _requestPack.clientCode = null;
                                            _requestPack.articleCode = null;
                                            _requestPack.units = null;
                                            _requestPack.price = null;
                                            _requestPack.article = null;


                                            InfoPackChildren _infoChildren = new InfoPackChildren();
                                            _infoChildren.codigopack = _orig.getTipoPack();
                                            _infoChildren.grupopack = _linea.getGrupoPack();
                                            _infoChildren.grupopacknombre = _linea.getGrupoPackNombre();
                                            _infoChildren.lineamaster = _orig;
                                            _requestPack.packInfo = _infoChildren;
                                            _requestPack.kitchenOrder = null;
                                            _requestPack.deletePack  = true;
                                            // The result of the pack update is ignored; the thread
                                            // shares threadSemaphore with the other add-product
                                            // work.
                                            AddProductoThreadListener _listener = new AddProductoThreadListener()
                                            {
                                                @Override
                                                public void OnFinish(boolean error,sdTicketLine _lineaFinal) {
                                                }
                                            };
                                            // The pack update runs on its own thread and is
                                            // started while the line lock is still held, so it may
                                            // run after this callback has returned.
                                            AddProductoThread _thread = new AddProductoThread(_requestPack, threadSemaphore, _listener);
                                            _thread.setPriority(Thread.NORM_PRIORITY);
                                            _thread.start();
                                        }
                                    }
                                }
                            }
                        }
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line deleted", "Product=" + _linea.getCodigoArticulo());

                        // After a delete nothing stays selected: the product line editor is
                        // cleared, the adapter selection is reset to none and element 0, and the
                        // keyboard goes back to page "*".
                        if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(null);

                        if (adapter!=null) {
                            adapter.setSelectedElement(null);
                            adapter.setSelectedElementNumber(0);
                        }

                        if (cMV!=null) {
                            cMV.setPage("*");
                        }
                    }
                }
            });
        } else {
            // Without confirmation the children are discarded the same way, but failures are not
            // caught and no pack update thread is started; only the complete flag is recalculated.
            synchronized (TICKET.lineasLockObject) {
				for (sdTicketLine _orig : TICKET.GetLineasTicket()) {
					if (pBasics.isEquals(_orig.getPerteneceA(), pLinea.getLinea())) {
						_orig.Freeze();
						_orig.setEstado("D");
						_orig.setUsuarioDescarte(cMainObject.INSTANCE.getUSUARIO());
						_orig.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
						_orig.UnFreeze();
					}
				}
            }
            pLinea.Freeze();
            pLinea.setEstado("D");
            pLinea.setUsuarioDescarte(cMainObject.INSTANCE.getUSUARIO());
            pLinea.setFechaDescarte(pBasics.getFieldFromDate(new Date()));
            pLinea.UnFreeze();
            if (pBasics.isEquals(pLinea.getTipo(), "3")) {
                synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLine _orig : TICKET.GetLineasTicket()) {
                        if (pBasics.isEquals(_orig.getLinea(), pLinea.getPerteneceA())) {
                            if (pBasics.isEquals(_orig.getTipo(), "2")) {
                                _orig.Freeze();
                                if (cPersistFullPacks.isPackComplete(TICKET, _orig))
                                {
                                    _orig.setIsPackComplete(true);
                                }
                                else
                                {
                                    _orig.setIsPackComplete(false);
                                }
                                _orig.UnFreeze();
                            }
                        }
                    }
                }
            }
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line deleted", "Product=" + pLinea.getCodigoArticulo());
            if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(null);

            if (adapter!=null) {
                adapter.setSelectedElement(null);
                adapter.setSelectedElementNumber(0);
            }

            if (cMV!=null) {
                cMV.setPage("*");
            }
        }
    }

    /**
     * Sends the sale line and the current ticket total to the customer display, if one is
     * attached.
     */
    public void VFD_Display(double amount, Double amount1, String cad, Double cantidad, Double precioCantidad, String codrate) {
        if (customerDisplay!=null)
        {
            // The ticket total is read from TICKET's header, so TICKET must be set before this
            // runs when a display is attached.
            customerDisplay.Command_ShowSaleLine(amount, amount1, cad,cantidad,precioCantidad,codrate,TICKET.GetCabecera().getImporte(),saleLineFlag, cMainObject.INSTANCE.getUFormat(),cMainObject.INSTANCE.getNFormatNoSymbol());
        }
        // saleLineFlag is cleared after every call, even with no display, so it affects only the
        // next line shown.
        saleLineFlag=false;
    }
    /**
     * In CLI mode the licence is checked first against the device hardware id, and
     * VersionCheckListener goes on with the creation; otherwise core validation runs and
     * CoreValidationHandler goes on. Both paths finish through callback.
     */
    public void CreateNewTicket(String customerName, String codeRate, String priceLevel, boolean isCLI, ICreateNewTicketCallback callback) {
        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            cDBCli.cCommIsValid method = new cDBCli.cCommIsValid();
            method.setOnListener(new VersionCheckListener(customerName, codeRate, priceLevel, isCLI, callback));
            method.execute(new pUniqueID(context).getHardwareId());
            // Returning here keeps the core validation from also running in CLI mode.
            return;
        }
        cDBCli.CoreValidationListener validation = new cDBCli.CoreValidationListener();
        validation.setOnCoreValidationCallback(new CoreValidationHandler(customerName, codeRate, priceLevel, isCLI, callback));
        validation.execute();
    }
    /**
     * Clears frozen at once; the header is redrawn only if asked, and always on the main thread,
     * because the caller may be on a background thread.
     */
    public void unfreeze(boolean refresh) {
        frozen = false;
        if (refresh) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ShowCabecera();
                }
            });
        }
    }
    /**
     * In CLI mode the ticket is shown only after the licence check passes; without CLI mode it is
     * shown straight away.
     */
    public void ShowTicket(String action,Integer num, IShowTicketListener kListener) {
        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            cDBCli.cCommIsValid method = new cDBCli.cCommIsValid();
            method.setOnListener(new cDBCli.cCommIsValid.OnListener() {
                @Override
                public void onResult(syClientes.syResult result, boolean isValid) {
                    // onResult may come on a background thread; the valid path calls
                    // ShowTicket_Internal_0 directly from it.
                    if (isValid) {
                        ShowTicket_Internal_0(action, num, kListener);
                        return;
                    }
                    // The unlicensed message is shown on the main thread because it is UI work.
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // When the message is closed, every listener is told that no ticket is
                            // available: a null ticket is passed to the read and new-ticket
                            // listeners, and false to kListener. Callers must handle null.
                            pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("CLI_NOT_LICENSED"), pEnum.MessageKind.Alert, () -> {
                                if (ticketListener!=null) {
                                    ticketListener.onTicketReaded(null);
                                }
                                if (internalNewTicketListener!=null) {
                                    internalNewTicketListener.onNewTicketCreated(null);
                                }
                                if (kListener!=null) kListener.Continue(false);
                            });
                        }
                    });
                }
            });
            method.execute(new pUniqueID(context).getHardwareId());
            return;
        }
        ShowTicket_Internal_0(action, num, kListener);
    }

}
