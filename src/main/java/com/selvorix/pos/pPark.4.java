package com.selvorix.pos;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.cloud.commons.cCloudOrder;
import com.selvorix.cloud.commons.process.GetPendingOrders;
import com.selvorix.components.messages.ContentBox;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketInfoExtra;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.dTicketList;
import com.selvorix.pos.components.dTicketListPopup;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cParkNameFilter;
import com.selvorix.pos.helpers.cSearchReceipts;
import com.selvorix.pos.themes.api.cInterface;
import java.util.ArrayList;
import java.util.Arrays;

public class pPark extends cGenericActivity {

    protected boolean IS_CREATING = false;

    public interface CancellationCallback {
        void onUnlock(String terminalId, int ticketNumber, TicketPending parkedTicket);
        void onAccepted(String terminalId, int ticketNumber, TicketPending parkedTicket);
    }

    public Context context;
    public String barcodeBuffer = "";
    public Object externalDeviceResultLauncher;
    public fpDeviceScanner ds;
    public cTicketView tico;
    public String ZONA = "";
    public boolean parkFlag = false;

    public inoutBusy busyDialog = null;
    public dTicketList lista;
    public dTicketListPopup ticketListPopup;

    /**
     * Shows tickets whose cloud order has a pending cancellation request and lets the user accept,
     * deny or preview each.
     */
    public void cancellingPendingParkedTicketsPopup(ArrayList<TicketPending> list) {
        View view = ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.vistaselectticket, null);
        final psCommon psc = psCommon.INSTANCE;
        ((TextView) view.findViewById(R.id.captioncontainer)).setText(psc.getMasterLanguageString("requestedcancellations"));
        if (pBasics.isPlus8Inch()) {
            ((LinearLayout) view).setPadding(pBasics.DPtoPixels(30), 0, pBasics.DPtoPixels(30), 0);
        }
        ((TextView) view.findViewById(R.id.captioncontainer)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

        ticketListPopup = new dTicketListPopup(context, list);
        ticketListPopup.ParentActivity = this;
        ticketListPopup.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        ticketListPopup.setPadding(0, 0, 0, 0);
        ticketListPopup.setDescendantFocusability(131072);
        ticketListPopup.setVerticalScrollBarEnabled(true);
        ticketListPopup.setHasFixedSize(false);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(1);
        ticketListPopup.setLayoutManager(manager);
        ticketListPopup.setOverScrollMode(1);
        ((LinearLayout) view.findViewById(R.id.container)).addView(ticketListPopup);

        final ContentBox box = new ContentBox("", 0, context, ContentBox.ContentBoxKind.Regular, psc.getMasterLanguageString("Cerrar"), "*HIDE*", "*HIDE*", new ContentBoxCloseHandler(0))
                .setColor(psCommon.currentPragma.getContentBoxColor())
                .setCleanHeader(true)
                .setInnerView(view)
                .setRemoveBodyPadding(true)
                .setSize(ContentBox.ContentBoxSize.MaximizeHeight)
                .RunNoModal();
        box.setOnDialogResult(new ContentBox.OnDialogResult() {
            @Override
            public boolean onResult(View view, ContentBox.DialogResult result) {
                // Clearing the field on close lets the "pendingcancellations" action open a new
                // popup next time.
                ticketListPopup = null;
                return true;
            }
        });
        // Once every request is resolved the popup closes by itself and clears its field.
        ticketListPopup.setOnEmptyListListener(new dTicketListPopup.OnEmptyListListener() {
            @Override
            public void onEmptyList() {
                ticketListPopup = null;
                box.Close();
            }
        });
        ticketListPopup.setOnListaTicketsListener(new dTicketListPopup.OnListaTicketsListener() {
            @Override
            public void onTicketSelect(String caja, int codigo, final TicketPending parked) {
                final fpActionBar bar = new fpActionBar(pPark.contextOf(pPark.this));

                bar.setHorizontalAlign(fpActionBar.gsActionBarHorizontalAlign.Left);
                bar.setOverrideHorizontal(false);
                bar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Windowed);

                // Landscape cash registers fit three actions per row, others two.
                bar.setNumColumns(pBasics.isLandscapeCashRegister() ? 3 : 2);
                bar.setIconPosition(fpActionBar.gsActionBarIconPosition.Top);
                bar.setParentView(layoutActionsPDA);

                bar.AddAction(fpAction.createAction("Accept", cCommon.getLanguageString(R.string.acceptcancellation), pPark.this.getResources().getDrawable(R.drawable.act_add), null));
                bar.AddAction(fpAction.createAction("Deny", cCommon.getLanguageString(R.string.denycancellation), pPark.this.getResources().getDrawable(R.drawable.act_cancel), null));
                bar.AddAction(fpAction.createAction("Preview", cCommon.getLanguageString(R.string.Previsualizar), pPark.this.getResources().getDrawable(R.drawable.act_info), null));

                bar.setOnActionItemClickListener(new fpActionBar.OnActionItemClickListener() {
                    @Override
                    public void onItemClick(fpAction i) {
                        // Each action hides the bar before acting so it cannot be pressed twice.
                        if (i != null) {
                            if (pBasics.isEquals(i.getId(), "Preview")) {
                                bar.Hide();
                                showPopup(true, parked.getTerminal(), parked.getTicketNumber(), parked);
                            }
                            if (pBasics.isEquals(i.getId(), "Accept")) {
                                bar.Hide();
                                acceptOrderCancellation(parked);
                            }
                            if (pBasics.isEquals(i.getId(), "Deny")) {
                                bar.Hide();
                                denyOrderCancellation(parked);
                            }
                        }
                    }
                });
                bar.CreateVisualComponent();
                bar.Show();
            }

            @Override
            public void onTicketUnlock(String caja, int codigo, TicketPending parked) {
            }
        });
    }

    public void sendLastTicketEmail(){
        // A last charge code of 0 means no ticket has been charged yet.
        if (pBasics.isEquals(cMainObject.INSTANCE.getLastCobroCodigo(),0)) {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        sdTicket Ticket = cTicket.getzTicket().GetTicketByCodigo(cMainObject.INSTANCE.getLastCobroCaja(), cMainObject.INSTANCE.getLastCobroCodigo());
        // The email address is looked up only when the ticket has a customer; otherwise an empty
        // address is passed.
        if (Ticket != null) cFastPayment.sendTicketEmail(Ticket, TicketCustomerChecks.hasCustomer(Ticket) ? cTicket.GetEmailClienteByCodigo(Ticket.GetCabecera().getCliente()):"",true,null);
    }

    public void closeDevices()
    {
        if (ds != null) ds.CloseAsync();
    }

    public void createTicket(String ZONA,String PUESTO, final String CAJA,final boolean AUTOCREATE) {
        // IS_CREATING blocks re-entry so a double tap cannot open two sales screens; every path
        // below must clear it, either at once on refusal or 1500 ms after launching pSales.
        if (IS_CREATING) return;

        IS_CREATING = true;

        if (pBasics.isNotNullAndEmpty(PUESTO)) {

            // Only single-ticket mode asks whether the table is free; in multi-ticket mode several
            // tickets may share a place, so pSales opens straight away.
            if (!isMultiTicket()) {
                cDBTicket.cCommGetTableIsFreeData Data = new cDBTicket.cCommGetTableIsFreeData();
                Data.TRAINING = cCore.INSTANCE.getTrainingUsuario();
                Data.ZONA = ZONA;
                Data.PUESTO = PUESTO;

                cDBTicket.cCommGetTableIsFree TaskGetTableIsFree = new cDBTicket.cCommGetTableIsFree();
                TaskGetTableIsFree.setOnGetTableIsFreeListener(new cDBTicket.cCommGetTableIsFree.OnGetTableIsFreeListener() {
                    @Override
                    public void onGetTableIsFreeReceived(Boolean IsFree) {
                        if (IsFree) {
                            Intent intent = new Intent(pPark.this, pSales.class);
                            intent.putExtra("CAJA", CAJA);
                            // A CODIGO of -1 asks pSales to start a new ticket rather than load an
                            // existing one.
                            intent.putExtra("CODIGO", new Integer(-1));
                            intent.putExtra("ZONA", ZONA);
                            intent.putExtra("PUESTO", PUESTO);
                            intent.putExtra("AUTOCREATE", AUTOCREATE);
                            // Request code 10 identifies the return from the sales screen in the
                            // activity result handling.
                            pPark.this.startActivityForResult(intent, 10);
                            // The flag is cleared 1500 ms after launch, not immediately, so taps
                            // made while the new activity is starting are still ignored.
                            Handler mHandler = new Handler(Looper.getMainLooper());
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    IS_CREATING = false;
                                }
                            }, 1500);
                        } else {
                            psCommon psc = psCommon.INSTANCE;
                            // The place is already taken by another ticket, so the user is told
                            // and creation is allowed again at once.
                            pMessage.ShowMessage(psc.getContext(), psc.getMasterLanguageString("Información al usuario"), psc.getMasterLanguageString("TERM_LOCK"));
                            IS_CREATING = false;
                        }
                        // The busy dialog is shown and destroyed under the same lock as the post
                        // below, so a fast reply cannot leave a dialog that is never dismissed.
                        synchronized(pPark.getLock()) {
                            inoutBusy.destroy(busyDialog);
                            busyDialog = null;
                        }
                    }
                });
                // The busy dialog is posted to the view rather than shown inline; the null check
                // under the lock stops a second dialog if one is already up.
                findViewById(R.id.layoutPlano).post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized(pPark.getLock()) {
                            if (busyDialog == null) {
                                if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                                    busyDialog = inoutBusy.showTransparent(pPark.this);
                                } else {
                                    busyDialog = inoutBusy.show(pPark.this, cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SplashDarkProgress", ""));
                                }
                            }
                        }
                    }
                });
                TaskGetTableIsFree.execute(Data);
            }  else {
                Intent intent = new Intent(pPark.this, pSales.class);
                intent.putExtra("CAJA", CAJA);
                intent.putExtra("CODIGO", new Integer(-1));
                intent.putExtra("ZONA", ZONA);
                intent.putExtra("PUESTO", PUESTO);
                intent.putExtra("AUTOCREATE", AUTOCREATE);
                pPark.this.startActivityForResult(intent, 10);
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IS_CREATING = false;
                    }
                }, 1500);
            }
        } else {
            String forzarmesa_ = fpConfigData.getConfig("CLNT", "FORZARMESASINO");

            // Scale mode always overrides the config and allows a ticket without a place.
            if (fpConfigData.isScaleModelEnabled()) forzarmesa_ = "N";

            // When "S" forces a place, a ticket with an empty PUESTO is refused and the user is
            // asked to pick an empty place on the plan.
            if (pBasics.isEquals(forzarmesa_, "S")) {
                String msg = cCommon.getLanguageString(R.string.seleccioneunpuestovacioenelplano);
                inoutToast.ShowErrorToast(msg);
                IS_CREATING = false;
            } else {
                Intent intent = new Intent(pPark.this, pSales.class);
                intent.putExtra("CAJA", CAJA);
                intent.putExtra("CODIGO", new Integer(-1));
                intent.putExtra("ZONA", ZONA);
                intent.putExtra("PUESTO", PUESTO);
                intent.putExtra("AUTOCREATE", AUTOCREATE);
                pPark.this.startActivityForResult(intent, 10);
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        IS_CREATING = false;
                    }
                }, 1500);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Menu, app switch and home go to the system; every other key is consumed here so scanner
        // input never reaches the views.
        if (event.getKeyCode()==KeyEvent.KEYCODE_MENU){
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode()==KeyEvent.KEYCODE_APP_SWITCH){
            return super.dispatchKeyEvent(event);
        }
        if (event.getKeyCode()==KeyEvent.KEYCODE_HOME){
            return super.dispatchKeyEvent(event);
        }
        // Only key-up events act, so each physical key press is handled once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back does nothing while the screen reports it cannot close.
                if (!IsCloseable()) return true;

                cCommon.ClearFPOSTOAST();

                // The shared family adapter is invalidated and dropped before finishing so the
                // next sales screen builds a fresh one.
                if (cMainObject.INSTANCE.getVentaFamiliasAdapter()!=null) {
                    cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                    cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
                }

                if (pPark.this.tico!=null) {
                    tico.CloseView();
                }
                pPark.this.finish();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                // A keyboard-wedge scanner ends each code with ENTER; the collected buffer is sent
                // as one barcode and then cleared.
                externalBarcodeRead(barcodeBuffer);
                barcodeBuffer = "";
                return true;
            } else {
                char pressedKey = (char) event.getUnicodeChar();
                // Control characters, including tab, newline and carriage return, are never added
                // to the buffer.
                if (pressedKey <= 13) return true;
                if (pressedKey == '\n') return true;
                if (pressedKey == '\r') return true;

                // Shift keys (59, 60) and Ctrl keys (113, 114) produce no character of their own
                // and are skipped.
                if (event.getKeyCode() == 59) return true;
                if (event.getKeyCode() == 60) return true;
                if (event.getKeyCode() == 113) return true;
                if (event.getKeyCode() == 114) return true;

                // Collect typed characters until ENTER delivers them as a barcode
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCtrlPressed() && pressedKey != KeyEvent.KEYCODE_UNKNOWN) {
                    if (barcodeBuffer==null) barcodeBuffer="";
                    // Shift is applied by hand because the unicode char taken above may not
                    // reflect it.
                    if (event.isShiftPressed()) {
                        barcodeBuffer += Character.toUpperCase(pressedKey);
                    } else {
                        barcodeBuffer += pressedKey;
                    }
                }
            }
        }
        return true;
    }

    @Override
    public void doAction(final fpAction fpA) {
        cCommon.ClearFPOSTOAST();

        // "continuar" closes this screen the same way as the back key, releasing the family
        // adapter and the ticket view first.
        if (fpA.getCode().toString().equalsIgnoreCase("continuar")){
            if (cMainObject.INSTANCE.getVentaFamiliasAdapter()!=null) {
                cMainObject.INSTANCE.getVentaFamiliasAdapter().notifyDataSetInvalidated();
                cMainObject.INSTANCE.setVentaFamiliasAdapter(null);
            }
            if (tico != null) {
                tico.CloseView();
            }
            pPark.this.finish();
        }
        if (fpA.getCode().toString().equalsIgnoreCase("CodBarras")){
            // A camera scanner returns its code through a one-shot pipe callback, which removes
            // itself before handling the code so later reads do not reach this screen.
            if (ds.IsCamera()) {
                pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
                    @Override
                    public void BarcodeReaded(String s) {
                        pPipes.setOnBarcodeReaded(null);
                        externalBarcodeRead(s);
                    }
                });
                pPipes.TakeBarcode();
            }
            if (ds.IsTriggered()) {
                ds.fireTrigger();
            }
        }
        if (fpA.getCode().toString().equalsIgnoreCase("resync")) {
            doInstantFullSync();
        }
        if (fpA.getCode().toString().equalsIgnoreCase("pendingcancellations")) {
            // The pending list is filtered to tickets with cancellation requests before going to
            // the main thread.
            TicketPending[] pendings = filterCancellingPendingParkedTickets(cTicketsPending.INSTANCE.getPendingTickets(false).toArray(new TicketPending[0]));
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                // If the popup is already open its list is refreshed in place instead of opening a
                // second popup.
                if (ticketListPopup != null) {
                    ticketListPopup.setParkedTickets(new ArrayList<>(Arrays.asList(pendings)));
                    return;
                }
                // An empty result shows a message rather than an empty popup.
                if (pendings.length > 0) {
                    cancellingPendingParkedTicketsPopup(new ArrayList<>(Arrays.asList(pendings)));
                } else {
                    pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.no_pending_cancellations), pEnum.MessageKind.Information,null);
                }
                }
            });
        }
        if (fpA.getCode().toString().equalsIgnoreCase("FilterTickets")){
            // The current filter is shown as the starting value; with no ticket list it starts
            // empty.
            final String actual = (lista != null) ? lista.getNameFilter() : "";
            final cParkNameFilter cFilter = new cParkNameFilter(context,context);
            cFilter.NombreActual = actual;

            cFilter.setCardCaption(cCommon.getLanguageString(R.string.Filter_tickets_by_name));
            cFilter.setCardKind(pEnum.CardKind.Unbound);
            cFilter.setCardParent(context);
            cFilter.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                @Override
                public Boolean ValueButtonClick(Object sender,int which,final ArrayList<String> TagTicket) {
                    // Only button 0 applies the filter; any other button closes the card without
                    // changing it.
                    if (which == 0) {
                        final String xFilter = cFilter.GetCurrentValue();
                        if (getTicketList(pPark.this) != null) {
                            lista.setNameFilter(xFilter);
                        }
                    }
                    return true;
                }
            });
            cFilter.createLayout("main");
        }
        if (fpA.getCode().toString().equalsIgnoreCase("SearchReceipts")){
            // Menu licences return without any message.
            if (cCore.INSTANCE.getLicenseKind()== cCore.LicenseKindEnum.menu) return;

            if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_SEARCH_RECEIPTS)) {
                final String msg1 = cCommon.getLanguageString(R.string.Informacion_al_usuario);
                final String msg2 = cCommon.getLanguageString(R.string.El_usuario_no_puede_buscar_tickets);
                pMessage.ShowMessage(context, msg1, msg2, pEnum.MessageKind.Alert);
                return;
            }
            // Receipt search opens only after the battery check calls back.
            cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
                @Override
                public void finished() {

                    final cSearchReceipts cFilter = new cSearchReceipts(pPark.contextOf(pPark.this),context);
                    cFilter.setExternalDeviceResultLauncher(externalDeviceResultLauncher);
                    cFilter.setCardCaption(cCommon.getLanguageString(R.string.searchReceipts));
                    cFilter.setCardKind(pEnum.CardKind.Unbound);
                    cFilter.isMiniHeader = true;
                    cFilter.setCardParent(context);
                    cFilter.setOnTicketButtonClickListener(new cSearchReceipts.OnTicketButtonClickListener() {
                        @Override
                        public Boolean TicketButtonClick(int Operacion, final String tmpCAJA, final int tmpCODIGO, String tmpPUESTO) {
                            // Operation 0 reopens the receipt; operation 3 charges it again in
                            // pPayment with RECOBRO set, passing the ticket through the shared
                            // TICKET_COBRO rather than the intent.
                            switch (Operacion) {
                                case 0:
                                    recoverTicket(true, tmpCAJA, tmpCODIGO, null);
                                    break;
                                case 3:
                                    sdTicket _tt = cTicket.getzTicket().GetTicketByCodigo(tmpCAJA, tmpCODIGO);
                                    final Intent intent = new Intent(pPark.this, pPayment.class);
                                    intent.putExtra("CAJA", tmpCAJA);
                                    // CODIGO -1 and empty COBROCAJA with COBROCODIGO 0 keep
                                    // pPayment from loading a ticket by key; the ticket comes from
                                    // TICKET_COBRO.
                                    intent.putExtra("CODIGO", new Integer(-1));
                                    intent.putExtra("ZONA", ZONA);
                                    intent.putExtra("PUESTO", "");
                                    intent.putExtra("FAST", false);
                                    intent.putExtra("FASTIMPORTE", 0.0f);
                                    intent.putExtra("COBROCAJA", "");
                                    intent.putExtra("COBROCODIGO", 0);
                                    intent.putExtra("RECOBRO", true);
                                    cMainObject.INSTANCE.setTICKET_COBRO(_tt);
                                    startActivity(intent);
                                    break;
                            }
                            return true;
                        }
                    });
                    cFilter.createLayout("tickets");
                }
            });
        }
        if (fpA.getCode().toString().equalsIgnoreCase("Acciones")) {
            showActionsPopup();
        }
    }

    public void deleteTicket(final boolean recover,final String Caja,final Integer ticketButton,final TicketPending tt) {
        // Users without delete permission see a warning and the ticket is not touched.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARTICKET)) {
            final TicketDeleteHandler handler = new TicketDeleteHandler(pPark.this);
            resolveTicketForMove(recover, tt, handler);
        } else {
            inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }

    /**
     * Denying a cancellation sets the cloud order back to accepted, clears the ticket's
     * OrderCancellationRequested extra and saves it; unlocking only releases the ticket.
     */
    public void denyOrderCancellation(TicketPending parked) {
        resolveTicketForMove(false, parked, new CancellationCallback() {
            @Override
            public void onUnlock(String caja, int codigo, TicketPending pending) {
                unlockTicketFinal(caja, codigo, parked);
            }

            @Override
            public void onAccepted(String caja, int codigo, TicketPending pending) {
                GetPendingOrders.changeOrderStatus(pending.getOrderId(), cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.accepted), new GetPendingOrders.IProcessCompletedCallback() {
                    @Override
                    public void completed() {
                        // This assumes a local ticket exists for the order id; the extra is
                        // updated only if the ticket already has it.
                        sdTicket Ticket = cTicket.getzTicket().GetTicketByOrderId(pending.getOrderId());
                        sdTicketInfoExtra extra = Ticket.GetInfoExtraTicket("OrderCancellationRequested");
                        if (extra != null) {
                            extra.setValor("false");
                        }
                        syTickets.saveTicket(false, Ticket, new syTickets.ISaveTicket() {
                            @Override
                            public void completed(syTickets.syResult result) {
                                // The in-memory pending entry is updated only after the save
                                // completes, then the ticket list is refreshed.
                                pending.setOrderCancellationRequested(false);
                                psCommon.INSTANCE.refreshTicketAdapterAndNotify();
                            }
                        });
                    }
                });
            }
        });
    }

    public void doInstantFullSync() {
        // An existing busy dialog is reused so repeated syncs do not stack dialogs.
        if (busyDialog == null) {
            if (cCore.INSTANCE.getConnectionKind() == cCore.ConnectionKindEnum.local) {
                busyDialog = inoutBusy.showTransparent(this);
            } else {
                busyDialog =  inoutBusy.show(this, cInterface.getBooleanElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "SplashDarkProgress", ""));
            }
        }

        // Remote connections reconnect the client first when needed, then sync the pending tickets
        // from the server; local mode syncs locally only.
        if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
            ClientServiceV2.Companion.reconnectIfNecessary();
            cTicketsPending.INSTANCE.performRemoteSync(true);
        } else {
            cTicketsPending.INSTANCE.performLocalSync();
        }
    }
}
