package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.client.ClientServiceV2;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSearchProducts;
import com.selvorix.pos.helpers.cSearchReceipts;

/**
 * Sales screen activity: routes hardware keys and toolbar actions to ticket operations, and on
 * exit either deletes an empty ticket or hands the ticket back through CerrarPantalla.
 */
public class pSales extends cGenericActivity {
    public Boolean statusFlag;
    public String zone;
    public String station;
    public sdTicket ticket;
    public String currentKey;

    public Context context;
    public cKeyboardSale keyboard;
    public cSearchProducts ps;
    public cSearchReceipts sr;
    public cTicketView tView;
    public inoutBusy IBusy;
    public boolean precreated;
    public boolean inPack;
    public boolean inAdditional;
    public boolean isClosing;
    public fpDeviceScanner barcode;
    public fpAction.IActionListener actionListener;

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
                if (!precreated) return true;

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
                                                if (tView != null) {
                                                    // The view is closed and destroyed before the
                                                    // reference is dropped.
                                                    tView.CloseView();
                                                    tView.Destroy();
                                                }
                                                tView = null;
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
                            if (tView!=null) {
                                tView.CloseView();
                                tView.Destroy();
                            }
                            tView = null;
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
        if (precreated) {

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
                if (!precreated) return;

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
                                                if (tView != null) {
                                                    tView.CloseView();
                                                    tView.Destroy();
                                                }
                                                tView = null;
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
                            if (tView!=null) {
                                tView.CloseView();
                                tView.Destroy();
                            }
                            tView = null;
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
                if (!isTicketEditable()) {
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

                if (tView == null) return;

                // The view needs the parent activity set before the rate view is opened.
                tView.PARENTACTIVITY = this;
                tView.ShowViewTarifas();
            }

            if (action.getCode().equalsIgnoreCase("CodBarras")) {
                if (!isTicketEditable()) {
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

                if (!isTicketEditable()) {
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
                if (!isTicketEditable()) {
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

                if (tView == null) return;

                tView.PARENTACTIVITY = this;
                tView.ShowViewServicio();
            }

        }

    }

    protected Intent callingIntent;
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
}
