package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.selvorix.base.common.advCursor;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.database.fpGenericDataSource;
import com.selvorix.base.data.DataSourceCloser;
import com.selvorix.base.data.QueryDataSourceOpener;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cDibal;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.keyboards.cKeyboardSaleLower;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.kds.v1.common.cKdsNextTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;
import com.selvorix.pos.helpers.cSalesCreateIdentityCard;

import java.io.IOException;

// This file holds one section of the sales screen class. The section covers
// barcode and scale input, the next-turn request, proforma saving, e-mailing and
// gift reprint of the last receipt, the fast payment kind lookup, and the identity card flow.
// Members it uses that are declared in other sections:
//   public static void invokePrintTicket(pSales sales, sdTicket ticket)
//   public static cSalesComponent getSalesComponent(pSales sales)
//   public static cTicketView getTicketView(pSales sales)
//   public static sdTicket getCurrentTicket(pSales sales)
//   public static cKeyboardSaleLower getKeyboardLower(pSales sales)
//   public static Context getContext(pSales sales)
//   public static cTicketView.iProductGenericAdded getProductAddedListener(pSales sales)
//   public static void setLastKey(pSales sales, String code)
//   public static void setPreCreated(pSales sales, boolean flag)
//   public void AddProducto(String code, cPersistProducts.cArticulo articulo, String description)
//   public final boolean isBusy()
//   public void CerrarPantalla(String code, boolean flag, ActionCallback callback)
//   public void KB_Clear()
//   public final void postIdentityCardResult(IProcessIdentityCard card, cPersistCashLess.CashLessIdentityCardAndAccountResultData data)
//   public final void resumePendingTicket(String code, CompletionListener listener)
//   public final void ensureTicketForEmployee(String code, CompletionListener listener)
//   public final void setPendingProduct(String code, double quantity, Double price, cPersistProducts.cArticulo articulo, String description)
//   ScaleDataCompletion, the CompletionListener used for scale data
public class pSales extends cGenericActivity {
    public static final int DEFAULT_FLAG = 1;
    public sdTicket ticket;
    public Boolean pendingFlag;
    public ConstraintLayout rootLayout;
    public String currentKey;
    public boolean preCreated;
    public cSalesComponent salesComponent;
    public fpActionBar actionBar2;
    public cTicketView ticketView;
    public cKeyboardSaleLower keyboard2;
    public boolean creatingIdentityCard;
    public cSalesCreateIdentityCard identityCardCreator;
    protected cFastPayment.FastCobroKindEnum mFastCobroKind;

    public interface ActionCallback{
        void onClosed();
    }
    public interface IProcessIdentityCard {
        void applied();
        void notApplied();
    }
    public interface CompletionCallback {
        void onCompleted2();
    }

    public Context context;

    public cTicketView.iProductGenericAdded productAddedCallback;


    /**
     * E-mails the last paid receipt, located by the register and code stored on the main object. A
     * stored code of 0 means no receipt has been paid yet, so only a message is shown.
     */
    public void sendLastTicketEmail() {
        cMainObject theMainObject = cMainObject.INSTANCE;
        if (pBasics.isEquals(theMainObject.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
        } else {
            sdTicket theTicket = cTicket.getzTicket().GetTicketByCodigo(theMainObject.getLastCobroCaja(),theMainObject.getLastCobroCodigo());
            if (theTicket != null) {
                // Stays empty when the receipt has no customer, and the receipt is still sent with
                // an empty address.
                String cEmail = "";
                if (TicketCustomerChecks.hasCustomer(theTicket)) {
                    cEmail = cTicket.GetEmailClienteByCodigo(theTicket.GetCabecera().getCliente());
                }
                cFastPayment.sendTicketEmail(theTicket, cEmail, true, null);
            }
        }
    }

    /**
     * Same as resumePendingTicket, but nobody is told when it finishes.
     */
    public final void resumePendingTicketNoCallback(String code) {
        resumePendingTicket(code, null);
    }

    /**
     * Clearing the callback stops pending-receipt updates from reaching this screen.
     */
    public void endAutoRefreshUserReceipts() {
        cTicketsPending.INSTANCE.setCallback(null);
    }
    /**
     * Handles a scanned code. The checks run in a fixed order: a Dibal scale label first, then a
     * customer card, then a weight or price barcode, and last a plain product barcode. The first
     * match wins, so changing the order changes which meaning a code gets.
     */
    public void externalBarcodeRead(final String dataRead) {
        // Nothing is read unless isBusy() holds. Otherwise the receipt is treated as paid and
        // cannot be edited.
        if (!isBusy()) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
            return;
        }
        // Scans are ignored unless preCreated is set. The work is posted to the layout's queue so
        // it runs on the UI thread after the current layout pass.
        if (this.preCreated) {
            rootLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (cDibal.isDibalCompliant(dataRead)) {
                        cDibal.processData(dataRead, new cDibal.IProcessData() {
                            @Override
                            public void onAddLine(String codigo, String description, double qtty, double precio, final cDibal.IProcessLineAddLine line) {
                                cPersistProducts.cArticulo articulo = cPersistProducts.generateProduct(codigo);
                                if (articulo!=null) {
                                    // Weighed products carry the quantity in thousandths, so it is
                                    // divided by 1000. For example, 1250 becomes 1.25.
                                    if (articulo.haspeso) {
                                        getTicketView(pSales.this).AddProductoGeneric(codigo, qtty / 1000.0, null, null, precio, articulo, null, new cTicketView.iProductGenericAdded() {
                                            @Override
                                            public void completed(boolean result, sdTicketLine ticketLine) {
                                                // The screen-level listener is told first. Then the
                                                // Dibal line is released, so the next line is only
                                                // processed after this one has been added.
                                                if (getProductAddedListener(pSales.this)!=null) productAddedCallback.completed(result,ticketLine);
                                                if (line!=null) line.completed();
                                            }
                                        });
                                    } else {
                                        getTicketView(pSales.this).AddProductoGeneric(codigo, qtty, null, null, precio, articulo, null, new cTicketView.iProductGenericAdded() {
                                            @Override
                                            public void completed(boolean result, sdTicketLine ticketLine) {
                                                if (getProductAddedListener(pSales.this)!=null) productAddedCallback.completed(result,ticketLine);
                                                if (line!=null) line.completed();
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void finished() {

                            }
                        });
                        // Set right after processing starts, so the screen keeps accepting scans
                        // while lines are still being added.
                        setPreCreated(pSales.this, true);
                    } else {
                        // A code that belongs to a customer card sets the receipt's customer and
                        // adds no product.
                        ContentValues tarjeta = cTicket.GetClienteByTarjeta(dataRead);
                        if (tarjeta != null) {
                            getTicketView(pSales.this).setCliente(tarjeta);
                        } else {
                            cTicket.CBARPORPESOINFO peso = cTicket.descomponeCodigoBarras(dataRead);
                            if (peso.isValid) {
                                // A barcode without a unit count adds exactly one unit.
                                Double cantidad = peso.unidades == null ? 1.0d : peso.unidades;
                                try {
                                    if (cTicket.GetArticuloByCodigo(peso.codigo) != null) {
                                        KB_Clear();
                                        // With no receipt open, preCreated is cleared before
                                        // adding, so the add path builds a new receipt.
                                        if (ticket == null)
                                            preCreated = false;
                                        // With the scale model enabled, the product is only held
                                        // as pending and is not added to the receipt yet. A null
                                        // price means the product's own price is used in both
                                        // paths.
                                        if (fpConfigData.isScaleModelEnabled()) {
                                            if (peso.precio == null) {
                                                setPendingProduct(peso.codigo, cantidad, null, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder());
                                            } else {
                                                setPendingProduct(peso.codigo, cantidad, peso.precio, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder());
                                            }
                                        } else {
                                            if (peso.precio == null) {
                                                ticketView.AddProductoGeneric(peso.codigo, cantidad, null, null, null, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder(),productAddedCallback);
                                            } else {
                                                ticketView.AddProductoGeneric(peso.codigo, cantidad, null, null, peso.precio, cPersistProducts.generateProduct(peso.codigo), salesComponent.getActiveOrder(),productAddedCallback);
                                            }
                                        }
                                        // Returns only on success. A missing product and any
                                        // exception both fall through to the message below.
                                        return;
                                    }
                                } catch (Exception e) {
                                    // any failure here is reported as a missing product
                                }
                                pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                                // Restores preCreated so the next scan is accepted after a failed
                                // lookup.
                                preCreated = true;
                                KB_Clear();
                            } else {
                                // Last resort: the code is looked up as an ordinary product
                                // barcode.
                                ContentValues valoresArticulo = cTicket.GetArticuloByCodigoBarras(dataRead);
                                if (valoresArticulo != null) {
                                    AddProducto(valoresArticulo.getAsString("Codigo"),cPersistProducts.generateProduct(valoresArticulo.getAsString("Codigo")),getSalesComponent(pSales.this).getActiveOrder());
                                } else {
                                    pMessage.ShowMessage(getContext(pSales.this), cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
                                }
                            }
                        }
                    }
                }
            });
        }
    }
    /**
     * Requests the next KDS turn. The result arrives through a callback, so every button and toast
     * update is posted to the main looper.
     */
    public final void requestNextTurn() {
        new cKdsNextTurno(this, new cKdsNextTurno.iFactoryKDSNextTurnoCallback() {
            @Override
            public void Finalized(boolean success, Object o) {
                if (success) {
                    // The turn code is stored as the last key before the button on the lower
                    // keyboard shows it.
                    setLastKey(pSales.this, ((cTurnoData) o).TurnCode);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if ((getKeyboardLower(pSales.this)!=null) && (keyboard2.getButtons() != null)) {
                                for (fpKeyboardPanelKey xxt : keyboard2.getButtons()) {
                                    if (pBasics.isEquals("NextTurno",xxt.getCode())) {
                                        xxt.setReadableText(((cTurnoData) o).TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
                                        xxt.redrawButton();
                                    }
                                }
                            }
                        }
                    });
                } else {
                    // On any failure the last key becomes "#error#", and the NextTurno button
                    // shows that same text.
                    setLastKey(pSales.this, "#error#");
                    // A String result of "105" shows a warning toast. Every other failure shows an
                    // error toast.
                    if ((o instanceof String) && (pBasics.isEquals("105", (String) o))) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if ((getKeyboardLower(pSales.this)!=null) && (keyboard2.getButtons() != null)) {
                                    for (fpKeyboardPanelKey xxt : keyboard2.getButtons()) {
                                        if (pBasics.isEquals("NextTurno",xxt.getCode())) {
                                            xxt.setReadableText("#error#");
                                            xxt.redrawButton();
                                        }
                                    }
                                }
                                inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.NEXT_TURN_NOMORE));
                            }
                        });
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if ((getKeyboardLower(pSales.this)!=null) && (keyboard2.getButtons() != null)) {
                                    for (fpKeyboardPanelKey xxt : keyboard2.getButtons()) {
                                        if (pBasics.isEquals("NextTurno",xxt.getCode())) {
                                            xxt.setReadableText("#error#");
                                            xxt.redrawButton();
                                        }
                                    }
                                }
                                inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
                            }
                        });
                    }
                }
            }
        }).perform();
    }
    /**
     * The scale data is applied only after the receipt has been made to belong to userCode.
     * ScaleDataCompletion does that work.
     */
    public final void processScaleData(String userCode, String scaleValue, cScaleVisor.ScaleVisorData scaleData, boolean hasPrice) {
        ensureTicketForEmployee(userCode, new ScaleDataCompletion(this, scaleValue, scaleData, hasPrice));
    }
    /**
     * Saves the open receipt as a proforma and then prints it. This needs a receipt in edit and
     * the UP_PROFORMA permission.
     */
    public void saveProformaTicket() {
        if (this.ticket == null) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_en_edicion_));
        } else if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_PROFORMA)) {
            cDBTicket.cCommSaveTicket theComm = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData theData = new cDBTicket.cCommSaveTicketData();
            theData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            theData.TICKET = this.ticket;
            // The receipt stays locked after the save.
            theData.UNLOCK = false;
            theComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult theResult, sdTicket XMLData) {
                    // A failed save shows an error and nothing is printed.
                    if (theResult != syTickets.syResult.syOK) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(getContext(pSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
                            }
                        });
                        return;
                    } else if (cCore.INSTANCE.getConnectionKind() != cCore.ConnectionKindEnum.local) {
                        cDBTicket.cCommGetTicket theCommGetTicket = new cDBTicket.cCommGetTicket();
                        cDBTicket.cCommGetTicketData theDataGetTicket = new cDBTicket.cCommGetTicketData();
                        theDataGetTicket.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        theDataGetTicket.CAJA = getCurrentTicket(pSales.this).GetCabecera().getCaja();
                        theDataGetTicket.CODIGO = ticket.GetCabecera().getNumticket();
                        theCommGetTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                            @Override
                            public void onCompleted(syTickets.syResult theResult, sdTicket XMLData) {
                                if (theResult == syTickets.syResult.syOK) {
                                    if (XMLData != null) {
                                        cTicket.getzTicket().DuplicarTicketCompleto(XMLData, getCurrentTicket(pSales.this));
                                    }
                                    // Printing always runs on the main thread. It is called
                                    // directly when already there, and posted otherwise.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                                    } else {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        theCommGetTicket.execute(theDataGetTicket);
                    } else if (Looper.myLooper() == Looper.getMainLooper()) {
                        invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                    } else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                invokePrintTicket(pSales.this,getCurrentTicket(pSales.this));
                            }
                        });
                    }
                }
            });
            theComm.execute(theData);
        } else {
            pMessage.ShowWarningMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.usuarionoautorizado));
        }
    }
    /**
     * Makes sure the open receipt was created by the given employee. If there is no receipt or a
     * different creator, the screen is closed with "C" first. The callback always runs once, after
     * the close and on the main looper. A null callback is allowed.
     */
    public final void ensureTicketOwner(String employee, final CompletionCallback callback) {
        if ((ticket == null) || (!pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(),employee))) {
            CerrarPantalla("C", false, new ActionCallback() {
                @Override
                public void onClosed() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) callback.onCompleted2();
                        }
                    });
                }
            });
        } else {
            if (callback != null) callback.onCompleted2();
        }
    }
    /**
     * Reprints the last paid receipt as a gift receipt, after the user confirms. A stored code of
     * 0 means there is nothing to reprint.
     */
    public void reprintGiftTicket() {
        cMainObject theMainObject = cMainObject.INSTANCE;
        if (pBasics.isEquals(theMainObject.getLastCobroCodigo(), Integer.valueOf(0))) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_hay_ningun_ticket_anterior_));
            return;
        }
        pQuestion theQuestion = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_realmente_reimprimir_el_ultlimo_ticket_como_ticket_regalo__), this.context);
        theQuestion.setOnDialogResult(new pQuestion.OnDialogResult() {
            @Override
            public void onResult(Object owner, pQuestion.DialogResult Result) {
                // Posted to the main looper because the dialog result may arrive on another
                // thread. Any answer other than OK does nothing.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (Result == pQuestion.DialogResult.OK) {
                            // With a printer on this device, the print is done here. Without one,
                            // the path depends on the connection kind.
                            if (dDevices.isDevicePrinterConfigured()) {
                                try {
                                    cMainObject theMainObject = cMainObject.INSTANCE;
                                    sdTicket theTicket = cTicket.getzTicket().GetTicketByCodigo(theMainObject.getLastCobroCaja(), theMainObject.getLastCobroCodigo());
                                    // The CLNT/FORMATO setting chooses the print format. When it
                                    // is empty, format 1 is used.
                                    String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                                    if (dDevices.isDevicePrinterConfigured()) {
                                        if (cCommon.isNotNullAndEmpty(formato)) {
                                            cTicket.getzTicket().PrintTicketRegalo(theTicket, Integer.parseInt(formato), Boolean.valueOf(true));
                                        } else {
                                            cTicket.getzTicket().PrintTicketRegalo(theTicket, 1, Boolean.valueOf(true));
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Local connections try the device printer again. Android and
                                // windows connections ask the server to print the receipt, using
                                // the register and code of the last payment. Any other kind does
                                // nothing.
                                switch (cCore.INSTANCE.getConnectionKind()) {
                                    case local:
                                        try {
                                            cMainObject theMainObject = cMainObject.INSTANCE;
                                            sdTicket theTicket = cTicket.getzTicket().GetTicketByCodigo(theMainObject.getLastCobroCaja(), theMainObject.getLastCobroCodigo());
                                            String formato = fpConfigData.getConfig("CLNT", "FORMATO");
                                            if (dDevices.isDevicePrinterConfigured()) {
                                                if (cCommon.isNotNullAndEmpty(formato)) {
                                                    cTicket.getzTicket().PrintTicketRegalo(theTicket, Integer.parseInt(formato), Boolean.valueOf(true));
                                                } else {
                                                    cTicket.getzTicket().PrintTicketRegalo(theTicket, 1, Boolean.valueOf(true));
                                                }
                                            }
                                        } catch (IOException e2) {
                                            e2.printStackTrace();
                                            return;
                                        }
                                        return;
                                    case android:
                                    case windows:
                                        cDBTicket.cCommPrintTicketRegalo theComm = new cDBTicket.cCommPrintTicketRegalo();
                                        cDBTicket.cCommPrintTicketRegaloData theData = new cDBTicket.cCommPrintTicketRegaloData();
                                        cMainObject theMainObject = cMainObject.INSTANCE;
                                        theData.TRAINING = theMainObject.getTRAINING();
                                        theData.CAJA = theMainObject.getLastCobroCaja();
                                        theData.CODIGO = theMainObject.getLastCobroCodigo();
                                        theComm.execute(theData);
                                        return;
                                    default:
                                        return;
                                }
                            }
                        }
                    }
                });
            }
        });
        theQuestion.RunNoModal();
    }
    /**
     * Works out the fast payment kind once and caches it. The query only runs while the value is
     * NotAnalyzed. Only active payment media are counted: "T" counts as card and "C" counts as
     * cash.
     */
    public cFastPayment.FastCobroKindEnum getFastPaymentKind() {
        if (this.mFastCobroKind == cFastPayment.FastCobroKindEnum.NotAnalyzed) {
            boolean hasCard = false;
            boolean hasCash = false;
            fpGenericDataSource theDataSource = QueryDataSourceOpener.open(null, "main", "SELECT * from tm_MediosPago where Estado = 'A'");
            advCursor theCursor = theDataSource.getCursor().getCursor();
            // An empty result leaves both flags false.
            theCursor.moveToFirst();
            while (!theCursor.isAfterLast()) {
                int position = theCursor.getColumnIndex("Tipo");
                if (position >= 0) {
                    if (!(theCursor.getString(position) == null || !theCursor.getString(position).equals("T"))) {
                        hasCard = true;
                    }
                    if ("C".equals(theCursor.getString(position))) {
                        hasCash = true;
                    }
                }
                theCursor.moveToNext();
            }
            // The cursor and data source are closed before any return path, since every branch
            // below only assigns the result.
            DataSourceCloser.close(theCursor, theDataSource);
            // The rules are: card media only gives CreditCard; cash media only gives Cash; both or
            // neither fall back to the configured fast payment medium.
            if (hasCash || !hasCard) {
                if (!hasCash || hasCard) {
                    String metodoPago = fpConfigData.getFastPaymentMedia();
                    // The configured medium gives CreditCard only when its type is "T". A missing
                    // medium or type gives Cash.
                    if (pBasics.isNotNullAndEmpty(metodoPago)) {
                        String tipoMedio = cTicket.GetTipoMedioPagoByCodigo(metodoPago);
                        if (pBasics.isNotNullAndEmpty(tipoMedio)) {
                            if (pBasics.isEquals("T", tipoMedio)) {
                                this.mFastCobroKind = cFastPayment.FastCobroKindEnum.CreditCard;
                            } else {
                                this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                            }
                        } else {
                            this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                        }
                    } else {
                        this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                    }
                } else {
                    this.mFastCobroKind = cFastPayment.FastCobroKindEnum.Cash;
                }
            } else {
                this.mFastCobroKind = cFastPayment.FastCobroKindEnum.CreditCard;
            }
        }
        return this.mFastCobroKind;
    }
    /**
     * Returns null when no price level is active. When a receipt is open, its header is passed so
     * the price can depend on it.
     */
    public Double getProductPrice(String article) {
        String priceLevel = cCore.INSTANCE.getCurrentPriceLevel();
        if (!pBasics.isNotNullAndEmpty(priceLevel)) return null;

        if (this.ticket!=null) return cDBTicket.GetPriceAsIs(article,priceLevel,null,null,this.ticket.GetCabecera());
        else return cDBTicket.GetPriceAsIs(article,priceLevel,null,null,null);
    }
    /**
     * Identity card data has one handler, picked in priority order. If a card is being created,
     * the data goes to the creator on the main looper, and the caller's callback is never called.
     * Next comes a cashless lookup. Otherwise the card is reported as not applied.
     */
    public final void processIdentityCardData(final String cardData, final IProcessIdentityCard card) {
        if (creatingIdentityCard) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Read into a local first, so the field can change between the check and
                        // the call without causing a problem.
                        cSalesCreateIdentityCard creator = identityCardCreator;
                        if (creator != null) {
                            creator.DataReceived(cardData);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            return;
        }
        if (fpConfigData.CORE_GetCashLess()) {
            // The result is passed to postIdentityCardResult, which decides between applied and
            // notApplied.
            cPersistCashLess.getIdentityCardAndAccountByCode(cardData, data -> postIdentityCardResult(card, data));
            return;
        }
        if (card != null) {
            card.notApplied();
        }
    }

}
