/*
 * Runs a dialog in which the user fills the child lines of one pack line of a sales ticket, group
 * by group. The constructor sizes the card, and manuallyCreateComponents builds a product picker
 * (productsPack) and a ticket view (ticketView). viewInitialized copies the pack line and its type
 * "3" children from ticketActual into the scratch ticket TicketDummy, which the picker and view
 * then edit. Each pick goes through AddProductoPackGeneric, whose callback re-checks group and
 * pack limits and moves between groups. On the final add, the footer listener calls
 * ProcesaGeneracion to write the scratch children back into ticketActual and closes the card.
 * LineaActual and setTicketActual must be in place before the components are built, because the
 * master line and the scratch ticket's price level are read there.
 */
package com.selvorix.pos.helpers;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.fpEditButtonSimple;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.gateway.fpGatewayEditButtonSimple;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.commons.persistence.cPersistPacks;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.cVentaProductosPack;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cSalesProductsAdapterItemSimple;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.themes.api.cInterface;

import java.util.ArrayList;

public class cSalesPacks extends fpGenericData {

    /**
     * Notified from dialogShown once the base reports the dialog as shown; while null, nobody is
     * told.
     */
    public iShownCallback shownCallback;
    /**
     * True when the dialog serves a digital menu. Both footer buttons are then hidden and all
     * groups show as incomplete. Forced items are not precreated, and the 8-inch kiosk layout
     * hides the ticket side. Accepting skips the zero-line and minimum checks and
     * ProcesaGeneracion.
     */
    public boolean IsDigitalMenu = false;

    public void setOnShownCallback(iShownCallback callback) {
        this.shownCallback = callback;
    }

    /**
     * Passes the base's shown event on to shownCallback when one is set.
     */
    @Override
    public void dialogShown() {
        if (this.shownCallback!=null)
            this.shownCallback.onShown();
    }

    public interface iShownCallback {
        void onShown();
    }

    /**
     * Supplied by the owner of the screen. notifyScreenAction is called on each product or group
     * pick and on each plus, minus or void on the product line. startScreenTimeout and
     * stopScreenTimeout are only forwarded.
     */
    public interface IScreenAction {
        void onScreenAction();
        void startTimeout();
        void stopTimeout();
    }

    /**
     * Set from the constructor and may be null.
     */
    public IScreenAction screenAction = null;

    /**
     * All three forwarders do nothing when no screenAction was passed to the constructor.
     */
    public final void notifyScreenAction() {
        if (screenAction!=null)
            screenAction.onScreenAction();
    }

    public final void startScreenTimeout() {
        if (screenAction!=null)
            screenAction.startTimeout();
    }

    public final void stopScreenTimeout() {
        if (screenAction!=null)
            screenAction.stopTimeout();
    }

    /**
     * Tells which of its two roles the BTOK footer button has right now. updateButtons captions it
     * _ADD_ only on the last group, so true means pressing it finishes the pack and false means it
     * moves to the next group. The caption is compared in mLanguage, so both sides must use the
     * same language index.
     */
    public final boolean isAddButtonCaption() {
        fpEditButtonSimple buttonOk = (fpEditButtonSimple) ((fpGatewayEditButtonSimple) getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").getComponentReference()).getComponent();
        return pBasics.isEquals(buttonOk.getCaption(), psCommon.INSTANCE.getMasterLanguageString("_ADD_", mLanguage));
    }

    /**
     * Passes null to the base constructor and then sets the base fields itself: context, parent
     * window, grid kind and, for kiosks, a card that is not full screen. The card is sized from
     * the screen on kiosks and fixed at 660 by 660 otherwise. TicketDummy starts empty here and is
     * only filled by CreateTicketItems.
     */
    public cSalesPacks(Object Container, Context context, boolean IsKiosk, boolean digitalmenu, IScreenAction screenAction) {
        super(null);
        dataTable="tm_Familias";
        keyFields.add("Codigo");
        this.context = context;
        this.screenAction = screenAction;
        this.setWindowParent(Container);
        this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;
        this.IsKiosk = IsKiosk;
        this.IsDigitalMenu = digitalmenu;
        // IsKiosk is this class's flag and isKiosk the base's. The constructor sets the base one
        // true whenever IsKiosk is true, and the two are read in different places below.
        if (this.IsKiosk) {
            this.fullScreen = false;
            this.isKiosk = true;
        }
        this.setHelpCaption("");
        this.setHelpMessage("");

        // Kiosk cards take a share of the screen. For example, a plain kiosk in portrait at 1080
        // by 1920 pixels gets a height of 1920 / 1.2 = 1600 and a width of 1080 / 1.1 = 981.8, cut
        // to 981 by the int cast. Slim kiosks in forced landscape use the full screen height.
        if (this.isKiosk) {
            if (pBasics.isSlimKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.0f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.2f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.1f));
                }
            } else if (pBasics.isPlusMiniKiosk()) {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.5f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.5f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.1f));
                }
            } else {
                if (pBasics.isForcedLandscape()) {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.2f));
                } else {
                    setCardHeight((int) (pBasics.getScreenHeight() / 1.2f));
                    setCardWidth((int) (pBasics.getScreenWidth() / 1.1f));
                }
            }
        } else {
            setCardHeight(660);
            setCardWidth(660);
        }

        // Every footer press (BTOK, BTCANCEL, BTNEUTRAL) is routed to TheCard_OnButtonClick.
        setOnUnboundExitListener(TheCard_OnButtonClick);

        // On 8-inch plus devices the body is one page that does not scroll. Elsewhere two layers
        // are added and laid out by hand; these match the body components that the other branch of
        // manuallyCreateComponents adds at indexes 0 and 1.
        if (pBasics.isPlus8Inch()) {
            this.pageLayout = pEnum.PageLayout.Single_Not_Scroll;
        } else {
            addLayer(false, -1, false);
            addLayer(false, -1, false);
            this.pageLayout = pEnum.PageLayout.Manual;
        }
        this.TicketDummy = new sdTicket();
    }

    /**
     * Language index passed to every master-language lookup and to productsPack and ticketView; it
     * stays -1 until the owner sets it.
     */
    public int mLanguage = -1;

    public boolean IsKiosk = false;

    /**
     * For BTOK and BTCANCEL this returns true only on paths that have already closed the card
     * within this call. Paths that show an alert, wait on a question or just change group return
     * false, and an editor it does not know gets true. Whether BTOK means Next or Add follows the
     * caption set by updateButtons.
     */
    protected OnUnboundExitListener TheCard_OnButtonClick = new OnUnboundExitListener() {
        public Boolean listener(fpEditor editor) {
            if (pBasics.isEquals(editor.getEditorName(),"BTOK")) {
                // Next mode. When the pack type requires complete packs on kiosks, the current
                // group must have reached its minimum before the picker moves on; otherwise the
                // group is advanced unconditionally.
                if (!isAddButtonCaption()) {
                    if (cTicket.getzTicket().isCompletePackOnKioskActive(cTicket.GetTipoPackArticulo(TicketDummy.GetLineasTicket().get(0).getCodigoArticulo()))) {
                        if (!cPersistPacks.IsPackGroupMinComplete(ticketView.TICKET, TicketDummy.GetLineasTicket().get(0), productsPack.getCurrentGrupo())) {
                            // The alert is posted to the main looper rather than shown inline, so
                            // it runs after this listener has returned.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PackGroupMustBeCompleted), pEnum.MessageKind.Alert);
                                }
                            });

                            return false;
                        } else {
                            if (productsPack!=null)
                                productsPack.forceNextGroup();
                            updateButtons();
                        }
                    } else {
                        if (productsPack!=null)
                            productsPack.forceNextGroup();
                        updateButtons();
                    }
                    return false;
                } else {
                    if (cTicket.getzTicket().isCompletePackOnKioskActive(cTicket.GetTipoPackArticulo(TicketDummy.GetLineasTicket().get(0).getCodigoArticulo()))) {
                        if (!TicketDummy.GetLineasTicket().get(0).getIsPackComplete()) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                public void run() {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PackMustBeCompleted), pEnum.MessageKind.Alert);
                                }
                            });
                            return false;
                        }
                    }

                    // Digital menu: the owner is told to accept (method 0) and the card closes.
                    // ProcesaGeneracion does not run, and onWindowCloseListener is not called.
                    if (IsDigitalMenu) {
                        OnSetValueButtonClick(0,null);
                        beforeClose();
                        close();
                        gatewayCardUnbound.dismiss();
                        return true;
                    } else {
                        // Counts the children still active in the scratch ticket, meaning type 3
                        // in state A, while holding the scratch ticket's lock.
                        int lineasActivas = 0;
                        synchronized (TicketDummy.lineasLockObject) {
                            for (sdTicketLine linea : TicketDummy.GetLineasTicket()) {
                                if ((pBasics.isEquals("3", linea.getTipo())) && (pBasics.isEquals("A", linea.getEstado())))
                                    lineasActivas++;
                            }
                        }
                        // With no active child the user is asked whether to delete the pack. On OK
                        // the real master line is put in state D and the owner gets method 1, the
                        // same code used for discarding. The question is non-modal, so the
                        // listener returns false at once and the close happens later in onResult.
                        if (lineasActivas < 1) {
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_pack_cero_lineas), context, new pQuestion.OnDialogResult() {
                                public void onResult(Object result, pQuestion.DialogResult dialogResult) {
                                    if (dialogResult == pQuestion.DialogResult.OK) {
                                        LineaActual.setEstado("D");
                                        OnSetValueButtonClick(1,null);
                                        beforeClose();
                                        close();
                                        gatewayCardUnbound.dismiss();
                                        if (onWindowCloseListener != null)
                                            onWindowCloseListener.listener(false);
                                    }
                                }
                            });
                            return false;
                        } else {
                            // A pack that is not flagged complete and is below its minimum needs a
                            // confirmation. OK commits it anyway, with the same steps as the plain
                            // path below.
                            if (!TicketDummy.GetLineasTicket().get(0).getIsPackComplete()) {
                                if (!cPersistPacks.IsPackMinComplete(TicketDummy, TicketDummy.GetLineasTicket().get(0))) {
                                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.PACK_INCOMPLETO), context, new pQuestion.OnDialogResult() {
                                        public void onResult(Object result, pQuestion.DialogResult dialogResult) {
                                            if (dialogResult == pQuestion.DialogResult.OK) {
                                                ProcesaGeneracion();
                                                OnSetValueButtonClick(0,null);
                                                beforeClose();
                                                close();
                                                gatewayCardUnbound.dismiss();
                                                if (onWindowCloseListener != null)
                                                    onWindowCloseListener.listener(true);
                                            }
                                        }
                                    });
                                    return false;
                                }
                            }
                        }
                        // Commit path. ProcesaGeneracion runs before the handler is called with 0,
                        // so by then ticketActual already holds the rewritten children, and
                        // onWindowCloseListener gets true.
                        ProcesaGeneracion();
                        OnSetValueButtonClick(0,null);
                        beforeClose();
                        close();
                        gatewayCardUnbound.dismiss();
                        if (onWindowCloseListener != null)
                            onWindowCloseListener.listener(true);
                    }
                }
            }
            // Outside kiosks the user confirms discarding the changes, and only the handler is
            // told (method 1); the master line is left as it is. In a kiosk without the digital
            // menu the question is about deleting the pack, and OK also puts the master line in
            // state D. A digital-menu kiosk discards at once with no question.
            if (pBasics.isEquals(editor.getEditorName(),"BTCANCEL")) {
                if (!IsKiosk) {
                    pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                            cCommon.getLanguageString(R.string._Desea_descatar_los_cambios_realizados_en_el_pack_),
                            context,new pQuestion.OnDialogResult() {
                                public void onResult (Object result, pQuestion.DialogResult dialogResult) {
                                    if (dialogResult == pQuestion.DialogResult.OK) {
                                        OnSetValueButtonClick(1,null);
                                        beforeClose();
                                        close();
                                        gatewayCardUnbound.dismiss();
                                        if (onWindowCloseListener!=null)
                                            onWindowCloseListener.listener(false);
                                    }
                                }
                            });
                } else {
                    if (IsDigitalMenu) {
                        OnSetValueButtonClick(1,null);
                        beforeClose();
                        close();
                        gatewayCardUnbound.dismiss();
                        if (onWindowCloseListener!=null)
                            onWindowCloseListener.listener(false);
                        return true;
                    } else {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                                cCommon.getLanguageString(R.string._Desea_eliminar_el_pack_),
                                context, new pQuestion.OnDialogResult() {
                                    public void onResult(Object result, pQuestion.DialogResult dialogResult) {
                                        if (dialogResult == pQuestion.DialogResult.OK) {
                                            LineaActual.setEstado("D");
                                            OnSetValueButtonClick(1,null);
                                            beforeClose();
                                            close();
                                            gatewayCardUnbound.dismiss();
                                            if (onWindowCloseListener != null)
                                                onWindowCloseListener.listener(false);
                                        }
                                    }
                                });
                    }
                }
                return false;
            }
            // BTNEUTRAL steps back one group; updateButtons hides it on the first group, where
            // there is no earlier group.
            if (pBasics.isEquals(editor.getEditorName(),"BTNEUTRAL")) {
                if (productsPack!=null)
                    productsPack.forcePreviousGroup();
                updateButtons();
                return false;
            }
            return true;
        }
    };

    /**
     * The create* hooks and dataInitialized stay empty because the card's body is built entirely
     * in manuallyCreateComponents.
     */
    @Override
    public void createToolBar() {

    }

    @Override
    public void createFields() {
    }

    @Override
    public void createDataConnection() {

    }

    @Override
    public void createFilterBar() {
    }

    @Override
    public void createActions() {
    }

    @Override
    public void createFooterBar() {
    }

    @Override
    public void dataInitialized() {
    }

    /**
     * Fills the view once it exists. CreateTicketItems copies the pack into TicketDummy and may
     * precreate forced items, then the picker goes to its first group and the buttons are
     * captioned. On devices that are not full size the card is first switched to page 1. Outside
     * the digital menu any exception from FirstGrupo is ignored; in the digital menu it
     * propagates.
     */
    @Override
    public void viewInitialized() {
        if (!pBasics.IsFullSize())
            if (gatewayCardUnbound!=null)
                gatewayCardUnbound.setCurrentPage(1);
        CreateTicketItems();
        if (!IsDigitalMenu) {
            try {
                productsPack.FirstGrupo();
            } catch (Exception  e) {}
        }  else
            productsPack.FirstGrupo();

        updateButtons();

    }

    public String Master;
    public fpEditor editor;
    /**
     * The sales ticket being edited, set through setTicketActual. ProcesaGeneracion, and
     * PrecreateForzedItems outside the digital menu, lock it and read or change it, so it must be
     * set before they run.
     */
    public sdTicket ticketActual;
    /**
     * Kitchen order handed to productsPack by manuallyCreateComponents.
     */
    public String ordenCocina;

    /**
     * Builds the pack screen for the given kitchen order (the sales screen's current one, or null).
     */
    public Boolean CreateLayout(String operationID, String ordenCocina) {
        // Stored first so that it is already set when manuallyCreateComponents passes it to
        // productsPack, should createLayout build the components.
        this.ordenCocina = ordenCocina;
        return createLayout(operationID);
    }
    /**
     * The pack master line in ticketActual being edited. It only changes when ProcesaGeneracion
     * copies units and completeness back, or when a delete marks it D.
     */
    public sdTicketLine LineaActual;
    /**
     * Scratch ticket. Index 0 holds a copy of the master numbered 0, followed by copies of its
     * children. All edits to the children happen here, and ticketActual only changes when
     * ProcesaGeneracion runs.
     */
    public sdTicket TicketDummy;
    /**
     * Forced items for the pack's article, loaded by PrecreateForzedItems; CanDeleteLine reads
     * their deletion policy. Stays null when PrecreateForzedItems returns early or in the digital
     * menu.
     */
    public ArrayList<cPersistPacks.PrecreateElement> precreateElements;

    /**
     * Adds into the picker's current group with IsFirstGroup false, so the dialog advances as
     * groups fill.
     */
    public void AddProductoPackGeneric(String Producto,Double Unidades,String Texto,String codigocategoria) {
        AddProductoPackGeneric(Producto,Unidades,Texto,codigocategoria,productsPack.GRUPO,productsPack.NOMBREGRUPO, false);
    }
    public void AddProductoPackGeneric(String Producto,Double Unidades,String Texto,String codigocategoria, String grupopack, String grupopacknombre, boolean IsFirstGroup) {
        if (ticketView!=null) {
            cTicketView.InfoPackChildren packinfo = ticketView.new InfoPackChildren();
            packinfo.grupopack = grupopack;
            packinfo.grupopacknombre = grupopacknombre;
            packinfo.lineamaster = TicketDummy.GetLineasTicket().get(0);
            packinfo.codigopack = TicketDummy.GetLineasTicket().get(0).getTipoPack();

            // A previously registered ticketListener is detached first, and any failure while
            // doing so is ignored.
            try {
                if (ticketListener!=null)
                    ticketView.TICKET.removeOnTicketListener(ticketListener);
            } catch (Exception e) {}

            ticketView.AddProductoGeneric(Producto, Unidades, Texto, packinfo, null, cPersistProducts.generateProduct(Producto,mLanguage), codigocategoria, new cTicketView.iProductGenericAdded() {
                @Override
                public void completed(boolean result, final sdTicketLine theline) {
                    if (result) {
                        if (cPersistPacks.IsPackGroupMaxComplete(ticketView.TICKET, packinfo.lineamaster, packinfo.grupopack)) {
                            productsPack.setFamiliaCompleted();
                            // When the pack is complete but not at its maximum, it is still
                            // finished here if the picker is on the last group and the pack
                            // minimum is met; otherwise the picker moves to the next group.
                            if (cPersistPacks.IsPackComplete(ticketView.TICKET,  packinfo.lineamaster)) {
                                if (cPersistPacks.IsPackMaxComplete(ticketView.TICKET,  packinfo.lineamaster)) {
                                        TicketDummy.GetLineasTicket().get(0).setIsPackComplete(true);
                                        forceMethodUnboundOk("main");
                                        return;
                                } else {
                                    // IsFirstGroup is true only for items added by
                                    // PrecreateForzedItems, which keeps the picker on the first
                                    // group while forced items go in.
                                    if (IsFirstGroup)
                                        productsPack.FirstGrupo();
                                    else {
                                        if (productsPack.IsLastGroup()) {
                                            if (cPersistPacks.IsPackMinComplete(TicketDummy, TicketDummy.GetLineasTicket().get(0))) {
                                                TicketDummy.GetLineasTicket().get(0).setIsPackComplete(true);
                                                forceMethodUnboundOk("main");
                                            } else
                                                productsPack.NextGrupo();
                                        } else
                                            productsPack.NextGrupo();
                                    }
                                }
                                updateButtons();
                            } else {
                                if (IsFirstGroup)
                                    productsPack.FirstGrupo();
                                else
                                    productsPack.NextGrupo();
                                updateButtons();
                            }
                        } else {
                            // When the group is below its maximum, only a raised Salto for the
                            // group moves the picker, with the same last-group finish as above.
                            // Without it the picker stays on the group so more items can be
                            // picked, and the buttons are left as they are.
                            if (cPersistPacks.IsPackGroupSaltoRaised(ticketView.TICKET, packinfo.lineamaster, packinfo.grupopack)) {
                                if (IsFirstGroup)
                                    productsPack.FirstGrupo();
                                else {
                                    if (productsPack.IsLastGroup()) {
                                        if (cPersistPacks.IsPackMinComplete(TicketDummy, TicketDummy.GetLineasTicket().get(0))) {
                                            TicketDummy.GetLineasTicket().get(0).setIsPackComplete(true);
                                            forceMethodUnboundOk("main");
                                    } else
                                        productsPack.NextGrupo();
                                    } else
                                        productsPack.NextGrupo();
                                }
                                updateButtons();
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Receives the outcome of the dialog; with none set, OnSetValueButtonClick returns false and
     * does nothing.
     */
    public OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler;

    public cVentaProductosPack productsPack;
    public cTicketView ticketView;
    public cKeyboardSale keyboard;
    public LinearLayout ticketContainer;
    public LinearLayout keyboardContainer;
    public sdTicket.OnTicketListener ticketListener;
    /**
     * Line editor with plus, minus and void buttons. It is only created in the layout for devices
     * that are not 8-inch plus, so it stays null there.
     */
    public dProductLine productLine;

    public void setOnSetValueButtonClickHandler(OnSetValueButtonClickDiferenciacionesHandler onSetValueButtonClickHandler) {
        this.onSetValueButtonClickHandler = onSetValueButtonClickHandler;
    }

    /**
     * Called with eMethod 0 when the pack is accepted and 1 when it is discarded or deleted;
     * ExtraData is always null from this class.
     */
    public boolean OnSetValueButtonClick(int eMethod, ContentValues ExtraData) {
        if (onSetValueButtonClickHandler!=null)
            return onSetValueButtonClickHandler.ValueButtonClick(this, eMethod, ExtraData);

        return false;
    }

    /**
     * Price level for pack item prices when ticketActual is null; otherwise the ticket header's
     * level is used.
     */
    public String mPriceLevel;

    public void CreateTicketItems() {
        TicketDummy.Freeze();
        sdTicketLine theline = TicketDummy.AddLineaTicket();
        DuplicateLinea(LineaActual, theline);
        theline.setPerteneceA(-1);
        theline.setLinea(0);

        // Without a ticketActual only the master copy is made.
        if (ticketActual != null)
            synchronized (ticketActual.lineasLockObject) {
                for (sdTicketLine linea : ticketActual.GetLineasTicket()) {
                    if (linea.getPerteneceA() == LineaActual.getLinea()) {
                        if (pBasics.isEquals(linea.getTipo(), "3")) {
                            sdTicketLine linea2 = TicketDummy.AddLineaTicket();
                            DuplicateLinea(linea, linea2);
                            // After the add, size() - 1 is the new line's index, so the children
                            // are numbered 1, 2 and so on.
                            linea2.setLinea(TicketDummy.GetLineasTicket().size() - 1);
                            linea2.setPerteneceA(theline.getLinea());
                        }
                    }
                }
            }

        productsPack.TICKET = TicketDummy;
        productsPack.TICKETLINEA = TicketDummy.GetLineasTicket().get(0);
        TicketDummy.Initialize();
        TicketDummy.UnFreeze();

        ticketView.ShowTicketNoCheckJourney(TicketDummy);
        // productLine only exists on devices that are not 8-inch plus.
        if (!pBasics.isPlus8Inch())
            if (productLine!=null)
                productLine.setTicket(TicketDummy);

        PrecreateForzedItems();
    }

    /**
     * Copies the article, price, tax, pack and kitchen fields from origen to destino between
     * Freeze and UnFreeze. Linea and PerteneceA are not copied, so every caller sets them
     * afterwards to fit the target ticket. LineaId is copied, so a child written back by
     * ProcesaGeneracion carries the LineaId of the line it came from.
     */
    public void DuplicateLinea(sdTicketLine origen, sdTicketLine destino) {
        destino.Freeze();
        destino.setCodigoArticulo(origen.getCodigoArticulo());
        destino.setCodigoImpuesto(origen.getCodigoImpuesto());
        destino.setEstado(origen.getEstado());
        destino.setFechaCreacion(origen.getFechaCreacion());
        destino.setImagenArticulo(origen.getImagenArticulo());
        destino.setUnidades(origen.getUnidades());
        destino.setImporteArticulo(origen.getImporteArticulo());
        destino.setNombreArticulo(origen.getNombreArticulo());
        destino.setNombre(origen.getNombre());
        destino.setPorcentajeDescuento(origen.getPorcentajeDescuento());
        destino.setPorcentajeIva(origen.getPorcentajeIva());
        destino.setPorcentajeRecargo(origen.getPorcentajeRecargo());
        destino.setTarifa(origen.getTarifa());
        destino.setUsuarioCreacion(origen.getUsuarioCreacion());
        destino.setTipo(origen.getTipo());
        destino.setSuplementos(origen.getSuplementos());
        destino.setInvitacion(origen.getInvitacion());
        destino.setModificadores(origen.getModificadores());
        destino.setGrupoPack(origen.getGrupoPack());
        destino.setGrupoPackNombre(origen.getGrupoPackNombre());
        destino.setTipoPack(origen.getTipoPack());
        destino.setIsPackComplete(origen.getIsPackComplete());
        destino.setUnidadesCocina(origen.getUnidadesCocina());
        destino.setTextoCocina(origen.getTextoCocina());
        destino.setInfoExtra(origen.getInfoExtra());
        destino.setOrderCocina(origen.getOrderCocina());
        destino.setLineaId(origen.getLineaId());
        destino.setAfectaImporte(origen.getAfectaImporte());
        destino.setModoImpresion(origen.getModoImpresion());
        destino.setImporteArticuloCalculado(origen.getImporteArticuloCalculado());
        destino.ImporteArticuloBase = origen.ImporteArticuloBase;
        destino.ImporteTotalBase = origen.ImporteTotalBase;
        destino.setImporteTotal(origen.getImporteTotal());
        destino.setImpuestos(origen.getImpuestos());
        destino.UnFreeze();
    }

    /**
     * Implemented by the owner of the dialog, which receives this dialog as sender and the outcome
     * 0 or 1.
     */
    public interface OnSetValueButtonClickDiferenciacionesHandler {
        boolean ValueButtonClick(Object sender, int eMethod, ContentValues data);
    }

    /**
     * Marks every group of the pack complete or incomplete from the child lines in ticketView's
     * ticket; in the digital menu every group shows as incomplete. Called whenever that ticket
     * changes, is read or loses a line.
     */
    public void InitializeEstadoGrupos() {
        ArrayList<String> all_grupos = productsPack.GetAllGrupos();
        for (String itemgrupo : all_grupos) {
            if (!IsDigitalMenu) {
                if (cPersistPacks.IsPackGroupCompleteOverZero(ticketView.TICKET, TicketDummy.GetLineasTicket().get(0), itemgrupo))
                    productsPack.setFamiliaCompleted(itemgrupo);
                else
                    productsPack.setFamiliaIncompleted(itemgrupo);
            } else {
                productsPack.setFamiliaIncompleted(itemgrupo);
            }
        }
    }

    public void InitializeEstadoProductos() {
       if (ticketView.TICKET!=null) {
           ArrayList<cSalesProductsAdapterItemSimple> prods = productsPack.GetAllProductsInCurrentGroup();
           if (prods!=null) {
               for (cSalesProductsAdapterItemSimple item : prods) {
                   double cant_unidades = 0.0;
                   synchronized (ticketView.TICKET.lineasLockObject) {
                       for (sdTicketLine linea : ticketView.TICKET.GetLineasTicket()) {
                           if (TicketDummy.GetLineasTicket().get(0).getLinea().equals(linea.getPerteneceA())) {
                               if ("A".equals(linea.getEstado())) {
                                   if (pBasics.isEquals(linea.getCodigoArticulo(), item.getCodigo()))
                                       cant_unidades += linea.getUnidades();
                               }
                           }
                       }
                   }
                   item.setUnits(cant_unidades);
               }
           }
       }
    }

    public void InitializePrizeProductos() {
        if (ticketView.TICKET!=null) {
            ArrayList<cSalesProductsAdapterItemSimple> prods = productsPack.GetAllProductsInCurrentGroup();
            if (prods!=null) {
                String grupopack = productsPack.getCurrentGrupo();
                double cantidad_incluida = cPersistPacks.GetPackGroupUnidIncluidas(TicketDummy.GetLineasTicket().get(0), grupopack);
                double cantidad_actual = cPersistPacks.PackGroupCount(ticketView.TICKET, TicketDummy.GetLineasTicket().get(0), grupopack);
                if (cantidad_incluida > cantidad_actual) {
                    for (cSalesProductsAdapterItemSimple item : prods) {
                        double importe = 0.0;
                        cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct producto = cPersistFullPacks.getPackGroupProduct( TicketDummy.GetLineasTicket().get(0).getCodigoArticulo(), grupopack, item.getCodigo());
                        if ((producto != null) && (pBasics.isNotNullAndEmpty(producto.tiporecargo))) {
                            switch (producto.tiporecargo) {
                                case "I":
                                    importe = producto.price;
                                    break;
                                case "T":
                                    // The ticket header's price level replaces mPriceLevel
                                    // whenever ticketActual is set.
                                    String curlevel = mPriceLevel;
                                    if (ticketActual!=null)
                                        curlevel = ticketActual.GetCabecera().getTarifa();
                                    importe = cTicket.GetImporteArticuloNoChange(curlevel,item.getCodigo(),"1",Double.valueOf(1), producto.pertenecea, producto.unidadvalor);
                                    break;
                                default:
                                    importe = 0.0;
                                    break;
                            }
                        }
                        // Only a changed price is written back to the item.
                        if (item.getPriceValue()!=importe)
                            item.setPriceValue(importe);
                    }
                } else {
                    for (cSalesProductsAdapterItemSimple item : prods) {
                        double importe = 0.0;
                        cPersistFullPacks.cPack.cPackGroup.cPackGroupProduct producto = cPersistFullPacks.getPackGroupProduct( TicketDummy.GetLineasTicket().get(0).getCodigoArticulo(), grupopack, item.getCodigo());
                        if (producto != null) {
                            String curlevel = mPriceLevel;
                            if (ticketActual!=null)
                                curlevel = ticketActual.GetCabecera().getTarifa();
                            importe = cTicket.GetImporteArticuloNoChange(curlevel,item.getCodigo(),"1",Double.valueOf(1), producto.pertenecea, producto.unidadvalor);
                        }
                        if (item.getPriceValue()!=importe)
                            item.setPriceValue(importe);
                    }
                }
            }
        }
    }

    /**
     * Captions and shows the footer buttons from the picker's group position. BTNEUTRAL is hidden
     * on group 0, and BTOK reads K_SIGUIENTE before the last group and _ADD_ on it. With
     * getMaxGroupPosition 3, positions 0 and 1 show K_SIGUIENTE and position 2 shows _ADD_.
     * isAddButtonCaption reads this caption back, so this must run after each group change for
     * BTOK's mode to match the group.
     */
    public final void updateButtons() {
        fpEditButtonSimple buttonNeutral = (fpEditButtonSimple) ((fpGatewayEditButtonSimple) getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTNEUTRAL").getComponentReference()).getComponent();
        fpEditButtonSimple buttonAdd = (fpEditButtonSimple) ((fpGatewayEditButtonSimple) getDataFooterByIdNoCreate("main").EditorCollectionFindByName("BTOK").getComponentReference()).getComponent();
        buttonNeutral.setCaption(psCommon.INSTANCE.getMasterLanguageString("K_FINALIZAR",mLanguage));
        if (!IsDigitalMenu) {
            if (productsPack.getCurrentGroupPosition() == 0)
                buttonNeutral.setVisibility(View.INVISIBLE);
            else buttonNeutral.setVisibility(View.VISIBLE);

            if (productsPack.getCurrentGroupPosition() < productsPack.getMaxGroupPosition() - 1)
                buttonAdd.setCaption(psCommon.INSTANCE.getMasterLanguageString("K_SIGUIENTE",mLanguage));
            else
                buttonAdd.setCaption(psCommon.INSTANCE.getMasterLanguageString("_ADD_",mLanguage));
        } else {
            // In the digital menu both footer buttons are hidden.
            buttonNeutral.setVisibility(View.INVISIBLE);
            buttonAdd.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Also copies the price level and the tax-included settings into TicketDummy's header, so that
     * scratch prices follow the real ticket. Passing null clears ticketActual and leaves the
     * scratch header as it was.
     */
    public void setTicketActual(sdTicket t) {
        ticketActual=t;
        if ((TicketDummy!=null) && (ticketActual!=null)) {
            TicketDummy.GetCabecera().setTarifa(ticketActual.GetCabecera().getTarifa());
            TicketDummy.GetCabecera().setImpuestoIncluido(ticketActual.GetCabecera().getImpuestoIncluido());
            TicketDummy.GetCabecera().IVAINCLUIDO = ticketActual.GetCabecera().IVAINCLUIDO;
        }
    }

    /**
     * Builds the body by hand in one of two layouts and creates productsPack and ticketView. Their
     * listeners are wired back to the Initialize* methods and AddProductoPackGeneric, and the
     * keyboard is built after both branches. Reads LineaActual and TicketDummy's header, so both
     * must be ready.
     */
    @Override
    public void manuallyCreateComponents() {
        if (pBasics.isPlus8Inch()) {
            LinearLayout layoutPrincipal;
            LinearLayout layoutTotal = null;

            LinearLayout layoutVillanosPlusMini = null;
            // Contenedor que recibe el ticket y el teclado
            LinearLayout layoutVillanosMain;

            // 8-inch kiosk: a vertical column with the master article name and an explanation text
            // above a row. The row is split by weight, out of 10, between the picker on the left
            // and the ticket on the right.
            if (IsKiosk) {
                layoutPrincipal = new LinearLayout(context);
                LinearLayout.LayoutParams layoutPrincipalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutPrincipal.setLayoutParams(layoutPrincipalParams);
                layoutPrincipal.setOrientation(LinearLayout.VERTICAL);
                gatewayCardUnbound.addBodyComponent(layoutPrincipal,0);

                TextView tvMasterArticulo = new TextView(context);
                tvMasterArticulo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (pBasics.isPlusMiniKiosk())
                    tvMasterArticulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                else
                    tvMasterArticulo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                tvMasterArticulo.setTypeface(psCommon.INSTANCE.getTf_Bold());
                tvMasterArticulo.setTextColor(Color.BLACK);
                tvMasterArticulo.setPadding(0, 0, 0, 20);
                tvMasterArticulo.setText(LineaActual.getNombreArticulo());

                layoutPrincipal.addView(tvMasterArticulo);

                TextView tvMasterExplanation = new TextView(context);
                tvMasterExplanation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                if (pBasics.isPlusMiniKiosk())
                    tvMasterExplanation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                else
                    tvMasterExplanation.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                tvMasterExplanation.setGravity(Gravity.CENTER);
                tvMasterExplanation.setTextColor(0xFF909090);
                tvMasterExplanation.setTypeface(psCommon.INSTANCE.getTf_Normal());
                tvMasterExplanation.setPadding(0, 0, 0, 30);
                tvMasterExplanation.setText(psCommon.INSTANCE.getMasterLanguageString("Packs_Explanation",mLanguage));

                layoutPrincipal.addView(tvMasterExplanation);

                layoutTotal = new LinearLayout(context);
                LinearLayout.LayoutParams layoutTotalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutTotal.setLayoutParams(layoutTotalParams);
                layoutTotal.setOrientation(LinearLayout.HORIZONTAL);
                layoutTotal.setWeightSum(10);
                layoutPrincipal.addView(layoutTotal);

                // Creamos contenedor izquierdo
                layoutVillanosPlusMini = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParamsLateral = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);

                // The left weight is 5.5 on forced-portrait kiosks and 6 otherwise; the right side
                // takes the remainder, 4.5 or 4.
                if ((isKiosk) && (pBasics.isForcedPortrait()))
                    layoutParamsLateral.weight = 5.5f;
                else
                    layoutParamsLateral.weight = 6;

                layoutVillanosPlusMini.setLayoutParams(layoutParamsLateral);
                layoutVillanosPlusMini.setOrientation(LinearLayout.VERTICAL);

                LinearLayout containerSeparadorVillanos = new LinearLayout(context);
                LinearLayout.LayoutParams containerSeparadorVillanosParams = new LinearLayout.LayoutParams(pBasics.DPtoPixels(2), LinearLayout.LayoutParams.MATCH_PARENT);
                containerSeparadorVillanosParams.leftMargin = pBasics.DPtoPixels(6);
                containerSeparadorVillanosParams.rightMargin = pBasics.DPtoPixels(0);
                containerSeparadorVillanos.setLayoutParams(containerSeparadorVillanosParams);
                containerSeparadorVillanos.setOrientation(LinearLayout.VERTICAL);
                containerSeparadorVillanos.setBackgroundColor(0xfff0f0f0);

                // Creamos contenedor derecho
                layoutVillanosMain = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParamsMain = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParamsMain.weight = 10 - layoutParamsLateral.weight;
                layoutVillanosMain.setLayoutParams(layoutParamsMain);
                layoutVillanosMain.setPadding(8, 0, 0, 0);
                layoutVillanosMain.setOrientation(LinearLayout.VERTICAL);
                // The digital menu hides the ticket side and sets the row's weight sum to the left
                // weight, so the picker fills the row apart from the fixed-width separator.
                if (IsDigitalMenu) {
                    layoutVillanosMain.setVisibility(View.GONE);
                    layoutTotal.setWeightSum(layoutParamsLateral.weight);
                }
                // Agregamos contenedores al principal
                layoutTotal.addView(layoutVillanosPlusMini);
                layoutTotal.addView(containerSeparadorVillanos);
                layoutTotal.addView(layoutVillanosMain);

            } else {
                // 8-inch non-kiosk: a horizontal row with the picker on the left. On the right, a
                // thin dark separator kept 150 dp clear of the top and bottom sits beside the
                // ticket-and-keyboard column.
                layoutPrincipal = new LinearLayout(context);
                LinearLayout.LayoutParams layoutPrincipalParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutPrincipal.setLayoutParams(layoutPrincipalParams);
                layoutPrincipal.setOrientation(LinearLayout.HORIZONTAL);
                layoutPrincipal.setWeightSum(10);
                layoutPrincipal.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));
                gatewayCardUnbound.addBodyComponent(layoutPrincipal,0);
                // Creamos contenedor izquierdo
                layoutVillanosPlusMini = new LinearLayout(context);
                LinearLayout.LayoutParams layoutParamsLateral = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                if (isKiosk)
                    if (pBasics.isForcedPortrait())
                        layoutParamsLateral.weight = 5.5f;
                    else
                        layoutParamsLateral.weight = 6;
                else
                    layoutParamsLateral.weight = 6;
                layoutVillanosPlusMini.setLayoutParams(layoutParamsLateral);
                layoutVillanosPlusMini.setOrientation(LinearLayout.VERTICAL);
                layoutVillanosPlusMini.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

                // Creamos contenedor derecho
                LinearLayout layoutVillanosDerecho = new LinearLayout(context);
                layoutVillanosDerecho.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParamsMain = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParamsMain.weight = 10 - layoutParamsLateral.weight;
                layoutVillanosDerecho.setLayoutParams(layoutParamsMain);

                LinearLayout containerSeparadorVillanos = new LinearLayout(context);
                layoutVillanosDerecho.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams containerSeparadorVillanosParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
                containerSeparadorVillanosParams.leftMargin = pBasics.DPtoPixels(10);
                containerSeparadorVillanosParams.rightMargin = pBasics.DPtoPixels(10);
                containerSeparadorVillanosParams.topMargin = pBasics.DPtoPixels(150);
                containerSeparadorVillanosParams.bottomMargin = pBasics.DPtoPixels(150);
                containerSeparadorVillanos.setLayoutParams(containerSeparadorVillanosParams);
                containerSeparadorVillanos.setBackgroundColor(Color.DKGRAY);


                layoutVillanosMain = new LinearLayout(context);
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                layoutVillanosMain.setLayoutParams(containerParams);

                layoutVillanosMain.setPadding(0, 0, 0, 0);
                layoutVillanosMain.setOrientation(LinearLayout.VERTICAL);
                layoutVillanosMain.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

                layoutVillanosDerecho.addView(containerSeparadorVillanos);
                layoutVillanosDerecho.addView(layoutVillanosMain);

                // Agregamos contenedores al principal
                layoutPrincipal.addView(layoutVillanosPlusMini);
                layoutPrincipal.addView(layoutVillanosDerecho);
            }

            productsPack = new cVentaProductosPack(context, IsKiosk,IsDigitalMenu);
            productsPack.mLanguage = mLanguage;
            // The picker requests unit and price refreshes through these two callbacks.
            productsPack.setRequestForUpgradeProductUnits(new cVentaProductosPack.IRequestForUpgradeProductUnits() {
                @Override
                public void Request() {
                   InitializeEstadoProductos();
                }
            });
            productsPack.setRequestForUpgradeProductPrices(new cVentaProductosPack.IRequestForUpgradeProductPrices() {
                @Override
                public void Request() {
                    InitializePrizeProductos();
                }
            });

            productsPack.setImagesVisibility(true);
            productsPack.ARTICULO =  LineaActual.getCodigoArticulo();
            productsPack.TARIFA = TicketDummy.GetCabecera().getTarifa();
            productsPack.CreateVisualComponent(layoutVillanosPlusMini, (Activity) context);
            // The sign of the master line's units sets the units of each pick. A master of -2
            // makes every pick -1, a positive master gives 1, and a zero master gives 0. The three
            // conditions don't overlap, so at most one add runs per pick.
            productsPack.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                @Override
                public void onArticuloSelect(String codigoproducto, String ordenCocina) {
                    notifyScreenAction();
                    if (LineaActual.getUnidades() < 0.0)
                        AddProductoPackGeneric(codigoproducto, Double.valueOf(-1.0), null, ordenCocina);
                    if (LineaActual.getUnidades() > 0.0)
                        AddProductoPackGeneric(codigoproducto, Double.valueOf(1.0), null, ordenCocina);
                    if (LineaActual.getUnidades() == 0.0)
                        AddProductoPackGeneric(codigoproducto,Double.valueOf(0.0),null,ordenCocina);
                }
                @Override
                public void onFamiliaSelect(String Codigo) {
                    notifyScreenAction();
                    updateButtons();
                }
            });
            productsPack.SetCurrentOrdenCocina(ordenCocina);

            ticketContainer = new LinearLayout(context);
            LinearLayout.LayoutParams ticketContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ticketContainer.setLayoutParams(ticketContainerParams);
            ticketContainer.setPadding(0, 0, 0, 0);
            ticketContainer.setOrientation(LinearLayout.VERTICAL);

            keyboardContainer = new LinearLayout(context);
            LinearLayout.LayoutParams keyboardContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            keyboardContainer.setLayoutParams(keyboardContainerParams);
            keyboardContainer.setPadding(0, 0, 0, 0);
            keyboardContainer.setOrientation(LinearLayout.VERTICAL);

            layoutVillanosMain.addView(ticketContainer);
            layoutVillanosMain.addView(keyboardContainer);

            // Editable ticket view with a read-only header, marked as a pack view.
            ticketView=new cTicketView(context);
            ticketView.ReadOnly=false;

            ticketView.HeaderReadOnly=true;
            ticketView.IsKiosk = IsKiosk;
            ticketView.mLanguage = mLanguage;
            ticketView.IsPack=true;
            ticketView.CreateVisualComponent(ticketContainer);
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onPriceLevelChanged(String NewPriceLevel) {
                }
                @Override
                public boolean onCabeceraClicked(boolean longClick) {
                    return false;
                }
                @Override
                public boolean onLineClicked(sdTicketLine theline) {
                    return false;
                }
                // In this layout every ticket change refreshes group states, product units and
                // product prices; the other layout refreshes prices only when the picker asks.
                @Override
                public void onTicketChanged(sdTicket Ticket) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                    InitializePrizeProductos();
                }
                @Override
                public void onTicketReaded(sdTicket Ticket) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }
                @Override
                public void onTicketSaved() {
                }
                @Override
                public void onMaximumReceiptsExceeded() {
                }
                @Override
                public void onJornadaClosed() {
                }
            });
            ticketView.setOnLineaDescartadaListener(new cTicketView.OnLineaDescartadaListener() {
                @Override
                public void LineaDescartada(sdTicketLine theline) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }
            });
            // CanDeleteLine decides whether a line may be deleted, which lets forced items refuse
            // deletion.
            ticketView.setOnCanDeleteLineListener(new cTicketView.OnCanDeleteLineListener() {
                @Override
                public boolean CanDelete(sdTicketLine linea) {
                    return CanDeleteLine(linea);
                }
            });
        } else {
            // Other devices: the ticket-and-keyboard column goes to body index 0 and the inflated
            // products layout to index 1, matching the two layers the constructor adds.
            LinearLayout containerPadre = new LinearLayout(context);
            LinearLayout.LayoutParams containerPadreParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            containerPadre.setLayoutParams(containerPadreParams);
            containerPadre.setOrientation(LinearLayout.VERTICAL);
            containerPadre.setWeightSum(10);

            // Izquierda o derecha
            LinearLayout containerDerecho = new LinearLayout(context);
            containerDerecho.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            containerDerecho.setOrientation(LinearLayout.VERTICAL);

            LinearLayout containerIzquierdo = new LinearLayout(context);
            containerIzquierdo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            containerIzquierdo.setOrientation(LinearLayout.VERTICAL);

            ticketContainer = new LinearLayout(context);
            LinearLayout.LayoutParams ticketContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ticketContainer.setLayoutParams(ticketContainerParams);
            ticketContainer.setPadding(0, 0, 0, 0);
            ticketContainer.setOrientation(LinearLayout.VERTICAL);

            keyboardContainer = new LinearLayout(context);
            LinearLayout.LayoutParams keyboardContainerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            keyboardContainer.setLayoutParams(keyboardContainerParams);
            keyboardContainer.setPadding(0, 0, 0, 0);
            keyboardContainer.setOrientation(LinearLayout.VERTICAL);
            containerIzquierdo.addView(ticketContainer);
            containerIzquierdo.addView(keyboardContainer);
            gatewayCardUnbound.addBodyComponent(containerIzquierdo, 0);
            gatewayCardUnbound.addBodyComponent(containerDerecho, 1);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout containerProductos = (RelativeLayout) inflater.inflate(R.layout.productos, containerDerecho, false);
            containerDerecho.addView(containerProductos);

            // The product line's minus, plus and void buttons change the scratch ticket through
            // ticketView, by -1 or +1 unit or by deleting the line.
            productLine = new dProductLine(context, (RelativeLayout) containerProductos.findViewById(R.id.productos_linea));
            productLine.setLineOptions(new dProductLine.iLineOptions() {
                @Override
                public void onLineMinus(sdTicketLine linea) {
                    notifyScreenAction();
                    ticketView.IncProducto(linea, -1.0);
                }

                @Override
                public void onLinePlus(sdTicketLine linea) {
                    notifyScreenAction();
                    ticketView.IncProducto(linea, 1.0);
                }

                @Override
                public void onLineVoid(sdTicketLine linea) {
                    notifyScreenAction();
                    ticketView.DeleteLinea(linea);
                }
            });
            productLine.Initialize();

            productsPack = new cVentaProductosPack(context, isKiosk, IsDigitalMenu);
            productsPack.mLanguage = mLanguage;

            productsPack.setRequestForUpgradeProductUnits(new cVentaProductosPack.IRequestForUpgradeProductUnits() {
                @Override
                public void Request() {
                    InitializeEstadoProductos();
                }
            });
            productsPack.setRequestForUpgradeProductPrices(new cVentaProductosPack.IRequestForUpgradeProductPrices() {
                @Override
                public void Request() {
                    InitializePrizeProductos();
                }
            });
            // In this layout the picker asks for a group's completion on demand; the answer is
            // false while the ticket or the scratch master is missing.
            productsPack.setRequestForUpgradeCompletedFamilia(new cVentaProductosPack.IRequestForUpgradeCompletedFamilia() {
                @Override
                public boolean Request(String CodigoFamilia) {
                    return (ticketView.TICKET==null) || (TicketDummy==null) ||  (TicketDummy.GetLineasTicket().get(0)==null) ? false : cPersistPacks.IsPackGroupComplete(ticketView.TICKET,TicketDummy.GetLineasTicket().get(0),CodigoFamilia);
                }
            });

            productsPack.ARTICULO =  LineaActual.getCodigoArticulo();
            productsPack.TARIFA = TicketDummy.GetCabecera().getTarifa();
            productsPack.SetTicket(null);
            productsPack.CreateVisualComponent((LinearLayout) containerProductos.findViewById(R.id.productos_grid), (Activity) context);
            productsPack.setOnProductoListener(new cVentaProductosPack.OnProductoListener() {
                @Override
                public void onArticuloSelect(String codigoproducto, String ordenCocina) {
                    notifyScreenAction();
                    if (LineaActual.getUnidades() < 0.0)
                        AddProductoPackGeneric(codigoproducto, Double.valueOf(-1.0), null, ordenCocina);
                    if (LineaActual.getUnidades() > 0.0)
                        AddProductoPackGeneric(codigoproducto, Double.valueOf(1.0), null, ordenCocina);
                    if (LineaActual.getUnidades() == 0.0)
                        AddProductoPackGeneric(codigoproducto,Double.valueOf(0.0),null,ordenCocina);
                }
                @Override
                public void onFamiliaSelect(String Codigo) {
                    notifyScreenAction();
                    updateButtons();
                }
            });
            productsPack.SetCurrentOrdenCocina(ordenCocina);

            ticketView=new cTicketView(context);
            ticketView.ReadOnly=false;

            ticketView.HeaderReadOnly=true;
            ticketView.IsPack=true;
            ticketView.IsKiosk = IsKiosk;
            ticketView.mLanguage = mLanguage;
            ticketView.CreateVisualComponent(ticketContainer);
            ticketView.setOnTicketListener(new cTicketView.OnTicketListener() {
                @Override
                public void onPriceLevelChanged(String NewPriceLevel) {
                }
                @Override
                public boolean onCabeceraClicked(boolean longClick) {
                    return false;
                }
                @Override
                public boolean onLineClicked(sdTicketLine theline) {
                    return false;
                }
                @Override
                public void onTicketChanged(sdTicket Ticket) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }
                @Override
                public void onTicketReaded(sdTicket Ticket) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }
                @Override
                public void onTicketSaved() {
                }
                @Override
                public void onMaximumReceiptsExceeded() {
                }
                @Override
                public void onJornadaClosed() {
                }
            });
            ticketView.setOnLineaDescartadaListener(new cTicketView.OnLineaDescartadaListener() {
                @Override
                public void LineaDescartada(sdTicketLine theline) {
                    InitializeEstadoGrupos();
                    InitializeEstadoProductos();
                }
            });
            ticketView.setOnCanDeleteLineListener(new cTicketView.OnCanDeleteLineListener() {
                @Override
                public boolean CanDelete(sdTicketLine linea) {
                    return CanDeleteLine(linea);
                }
            });
            // Links the product line to the ticket view; only this layout has one.
            ticketView.PRODUCTOLINEA=productLine;

        }

        // The sale keyboard is built in both layouts. On core licences without the
        // advanced_upgrade functionality, the Cocina key on its line page is disabled.
        keyboard = new cKeyboardSale(context, "VENTA",true);
        keyboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        keyboard.isMaxi = false;
        if (cLicenseManager.isLicenseCore()) {
            if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
                keyboard.setKeyState("line", "Cocina", false);
            }
        }

        keyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
            @Override
            public void onKeyPress(String kname, fpKeyboardPanelKey key) {
                if (psCommon.INSTANCE.isExtendedLog())
                    toString();
                cCommon.ClearFPOSTOAST();

                // Custom keys Park1 and Park2 both clear the header highlight and drop the
                // keyboard back to page none.
                if ((key != null) && (key.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom)) {
                    if (pBasics.isEquals(key.getCode(), "Park1")) {
                        if (ticketView != null)
                            ticketView.unRemarkCabecera();
                        keyboard.setPage("none");
                    }
                    if (pBasics.isEquals(key.getCode(), "Park2")) {
                        if (ticketView != null)
                            ticketView.unRemarkCabecera();
                        keyboard.setPage("none");
                    }
                }
            }

            // Leaving the header page clears its highlight. Any page other than line or none is
            // switched straight back to none, so only those two pages stay open.
            @Override
            public void onPageSelected(String previousPage, String currentPage) {
                if (!pBasics.isEquals("header", currentPage))
                    if (ticketView != null)
                        ticketView.unRemarkCabecera();
                if ((!pBasics.isEquals("line", currentPage)) && (!pBasics.isEquals("none", currentPage))) {
                    keyboard.setPage("none");
                }
            }
        });

        // The keyboard's views are created one second later on the main looper, and only then is
        // the keyboard attached to ticketView.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboard.CreateVisualComponent(keyboardContainer,((AppCompatActivity)getWindowParent()),"none", ticketContainer);
                if (ticketView!=null)
                    ticketView.setBotonera(keyboard);
            }
        },1000);

        // Kiosks hide the keyboard.
        if (IsKiosk)
            keyboard.setVisibility(View.GONE);

    }

    /**
     * A null line cannot be deleted. If the product is among the forced items, the first matching
     * element decides: the line is deletable only with policy PermiteBorrar. Any other line can be
     * deleted.
     */
    public boolean CanDeleteLine(sdTicketLine linea) {
        if (linea==null)
            return false;

        if ((precreateElements!=null) && (precreateElements.size()>0))
            for (cPersistPacks.PrecreateElement elem : precreateElements)
                if (pBasics.isEquals(elem.CodigoProducto, linea.getCodigoArticulo()))
                    return elem.PoliticaInsercion== cPersistPacks.PoliticaInsercionEnum.PermiteBorrar;

        return true;
    }

    /**
     * Writes the scratch children back into ticketActual under LineaActual and returns true. Needs
     * ticketActual, LineaActual and a filled TicketDummy. It deletes the old children, copies
     * units and completeness to the master, shifts later lines up and inserts the new children
     * after the master. It then sorts and repairs the parent numbers of later children.
     */
    public Boolean ProcesaGeneracion() {
        boolean eliminaritems = true;

        // Children of the lines after the pack keep a reference to their parent line, because the
        // deletes, the shift and the sort below all renumber lines without touching PerteneceA.
        java.util.Map<sdTicketLine, sdTicketLine> laterParents = new java.util.IdentityHashMap<>();
        // Lines with no PerteneceA, or belonging at or before the master, are skipped. A child
        // whose parent number matches no line stays out of the map and keeps its number.
        synchronized (ticketActual.lineasLockObject) {
            for (sdTicketLine child : ticketActual.GetLineasTicket()) {
                if ((child.getPerteneceA() == null) || (child.getPerteneceA() <= LineaActual.getLinea())) continue;
                for (sdTicketLine parent : ticketActual.GetLineasTicket())
                    if (child.getPerteneceA().equals(parent.getLinea())) laterParents.put(child, parent);
            }
        }

        // Rescans from the start until a whole pass deletes nothing, so no child is missed if a
        // deletion shifts the list during a pass.
        while (eliminaritems) {
            eliminaritems = false;
            synchronized (ticketActual.lineasLockObject) {
                for (int i = 0; i < ticketActual.GetLineasTicket().size(); i++) {
                    if ((pBasics.isEquals(ticketActual.GetLineasTicket().get(i).getTipo(), "3")) && (ticketActual.GetLineasTicket().get(i).getPerteneceA() == LineaActual.getLinea())) {
                        ticketActual.DeleteLineaTicket(ticketActual.GetLineasTicket().get(i).getLinea());
                        eliminaritems = true;
                    }
                }
            }
        }

        // The master takes the units and the completeness flag set on its scratch copy.
        LineaActual.setUnidades(TicketDummy.GetLineasTicket().get(0).getUnidades());
        LineaActual.setIsPackComplete(TicketDummy.GetLineasTicket().get(0).getIsPackComplete());

        // Desplaza las líneas posteriores para dejar hueco a las del pack
        synchronized (ticketActual.lineasLockObject) {
            for (int i = 0; i < ticketActual.GetLineasTicket().size(); i++) {
                if (ticketActual.GetLineasTicket().get(i).getLinea() > LineaActual.getLinea())
                    ticketActual.GetLineasTicket().get(i).setLinea(ticketActual.GetLineasTicket().get(i).getLinea() + TicketDummy.GetLineasTicket().size());
            }
        }

        // Mete todos los items relacionados con la línea nueva... bien ordenadas.... ojo al parche del dummy...
        synchronized (TicketDummy.lineasLockObject) {
            // Index 0 is the master copy and is skipped; child i gets number master + i and the
            // master as its parent.
            for (int i = 1; i < TicketDummy.GetLineasTicket().size(); i++) {
                sdTicketLine NewLineaTicket = ticketActual.AddLineaTicket();
                DuplicateLinea(TicketDummy.GetLineasTicket().get(i), NewLineaTicket);
                NewLineaTicket.setLinea(LineaActual.getLinea() + i);
                NewLineaTicket.setPerteneceA(LineaActual.getLinea());
            }

            ticketActual.SortLineasTicket();
        }

        // The sort numbered the lines by position, so each later child now takes its parent's
        // final number.
        for (java.util.Map.Entry<sdTicketLine, sdTicketLine> entry : laterParents.entrySet())
            entry.getKey().setPerteneceA(entry.getValue().getLinea());

        ticketActual.doMessage();
        return true;
    }

    /**
     * Outside the digital menu, and only while LineaActual has no type 3 child in ticketActual,
     * adds the pack's forced items. Each goes into its configured group with IsFirstGroup true.
     * With no forced items the picker just goes to its first group. A pack that already has
     * children is left as it is, so reopening it does not add the forced items again. Needs
     * ticketActual to be set.
     */
    public void PrecreateForzedItems() {
        if (!IsDigitalMenu) {
            synchronized (ticketActual.lineasLockObject) {
                for (sdTicketLine linea : ticketActual.GetLineasTicket()) {
                    if ((linea.getPerteneceA() == LineaActual.getLinea()) && (pBasics.isEquals(linea.getTipo(), "3")))
                        return;
                }
            }
            precreateElements = cPersistPacks.GetPrecreateElements(LineaActual.getCodigoArticulo());
            // A null or empty list counts as having no forced items.
            if ((precreateElements == null) || (precreateElements.size() <= 0))
                productsPack.FirstGrupo();
            else {
                for (cPersistPacks.PrecreateElement elemento : precreateElements) {
                    // Each forced item takes the master line's units; for example, a master of 2
                    // gives each forced item 2 units. The group name is passed empty.
                    AddProductoPackGeneric(elemento.CodigoProducto, LineaActual.getUnidades(), null, null, elemento.Grupo, "", true);
                }
            }
        }
    }
}
