package com.selvorix.pos.components.sales;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import de.hdodenhof.circleimageview.CircleImageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.Semaphore;
import android.content.ContentValues;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesChangeAmount;
import com.selvorix.pos.helpers.cSalesChangeName;
import com.selvorix.pos.helpers.cSalesKitchenText;
import com.selvorix.pos.helpers.cSalesModifiers;
import com.selvorix.pos.helpers.cSalesSupplements;
import java.util.ArrayList;
import android.os.Handler;
import android.os.Looper;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.TicketTotals;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistPricesTimeSlot;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.helpers.cSalesPriceLevels;
import com.selvorix.pos.helpers.cSalesServiceTypes;
import android.graphics.Color;
import android.graphics.Outline;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.themes.api.cInterface;
import android.content.Intent;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.pUserLogin;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.pos.commons.persistence.cPersistFullPacks;
import com.selvorix.pos.helpers.cSalesChangeWeight;
import com.selvorix.pos.helpers.cSalesMatrix;
import com.selvorix.pos.helpers.cSalesPacks;
import java.text.DecimalFormat;
import android.app.AlertDialog;
import android.content.DialogInterface;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import java.util.Comparator;
import android.text.Html;
import android.widget.ImageView;
import coil.Coil;
import coil.ImageLoader;
import coil.request.ImageRequest;
import com.selvorix.cloud.commons.structs.hub.cOrderingCompany;
import com.selvorix.cloud.commons.structs.hub.cOrderingService;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBOrderingCompanies;
import com.selvorix.pos.database.cDBOrderingServices;
import android.graphics.Bitmap;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pLoggerConsole;
import com.selvorix.pos.cMain;
import com.selvorix.pos.helpers.cSalesCustomerPhone;
import com.selvorix.pos.commons.persistence.cPersistOrder;
import com.selvorix.pos.commons.persistence.cZReport;
import com.selvorix.pos.helpers.cSalesChangeGuests;
import android.os.Bundle;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.pConfigurationSelector;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.pos.commons.syncro.syClientes;
import com.selvorix.pos.database.cDBCli;
import android.os.Message;
import com.selvorix.pos.TicketNumbers;
import com.selvorix.pos.database.cDBProducts;
import java.util.Iterator;

public class cTicketView {
    /**
     * Static, so every cTicketView shares it. addLineToTicket holds it while a new line is
     * appended, numbered from the list size and the ticket taxes and totals are recalculated, so
     * two add threads never number lines from the same list size at once. getSLock hands the same
     * object to outside code that needs to join that exclusion.
     */
    public static Object sLock = new Object();
    public RecyclerView recyclerView;

    /**
     * Holds the ticket that was on screen when a host pack editor swapped in its working copy
     * through OnShowPackListener.Ready. Completed shows this ticket again, so Ready must have
     * stored it before Completed runs, or the panel is left on a stale or null ticket.
     */
    public sdTicket backupTicket;
    /**
     * The ticket on screen. ShowTicket_Internal replaces it, and the adapter's onTicketChanged
     * overwrites it with the adapter's copy. Null means there is no ticket, so adding a product,
     * changing guests, service type, tariff or customer first calls CreateNewTicket and resumes
     * through internalNewTicketListener.
     */
    public sdTicket TICKET;
    public cTicketViewAdapterV3 adapter = null;
    public Activity PARENTACTIVITY = null;
    /**
     * Starts true. While true, line taps return false without opening the line keys, the avatar
     * does not open the login, a header tap only toggles the extended panel, and
     * ShowTicket_Internal does not stamp the current user as the ticket creator. The adapter is
     * built with the same value each time a ticket is shown.
     */
    public Boolean ReadOnly = true;
    public Boolean HeaderReadOnly = false;
    /**
     * Pack-edit mode. It is copied to the adapter as IsPackEdit, hides the header in the kiosk
     * layout, stops taps on pack master lines (tipo 2) from opening the line keys, and swaps the
     * Delete rule in DoAdjustKeyboard so pack children can be deleted while the master cannot.
     */
    public Boolean IsPack = false;
    /**
     * Chooses between editors built in this class (cSalesSupplements, cSalesModifiers,
     * cSalesPacks) and the host's supplementsCallback, selects the kiosk header layout and
     * typefaces, and blocks moving lines to another user.
     */
    public Boolean IsKiosk = false;
    public String PRODUCT_ONLY = null;
    /**
     * Language handed to the supplement, modifier and pack editors. In fillPackLine the value -1
     * selects getPackGroupProductAsArticulo, while any other value asks generateProduct for the
     * article in that language.
     */
    public int mLanguage = -1;

    /**
     * While true, the adapter's onTicketChanged still stores the new ticket but skips the header
     * repaint and ticketListener.onTicketChanged. unfreeze(true) clears it and posts one
     * ShowCabecera so the header catches up on everything skipped meanwhile.
     */
    public boolean frozen = false;
    public boolean AllowKitchenManagement = false;
    /**
     * Host hooks. onLineClicked returning true consumes a line tap, onCabeceraClicked reports
     * whether the header popup is now open, and onTicketReaded is called at the end of every
     * ShowTicket_Internal, including when the ticket is null.
     */
    public OnTicketListener ticketListener = null;
    public OnActionsListener actionsListener;
    public OnNewTicketListener newTicketListener = null;
    public OnInternalNewTicketListener internalNewTicketListener = null;
    public OnLineaDescartadaListener discardedLineListener = null;
    public ICanEditTicket canEditTicket;
    public OnCanDeleteLineListener canDeleteLineListener = null;
    public cKeyboardSale     cMV;
    public fpActionBar     actionBar;
    public iShowCabeceraCallback cabeceraCallback;
    public iRefreshCallback refreshCallback = null;
    public LinearLayout headerLayout,footerLayout,actionRow, actionsLayout, actionsLayoutBottom, buttonsLayout;
    public ConstraintLayout headerLayout2,headerLayout3;
    public TextView headerLabelA,headerLabelB,cabeceraLabelText,cabeceraValueText,grossAmountLabel,baseText,taxText,balanceLabel,amountText;
    public ScrollView extendedHeaderScroll;
    public DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {

		}

		@Override
		public void onInvalidated() {

		}
	};
    public boolean internalFlag;
    public View separatorView,dividerView;
    /**
     * CreateVisualComponent sets this from config CLNT/CONSOLIDARSINO equal to S. In
     * AddProductoThread.run it allows a new tipo 1 article to be merged into an existing active
     * line with the same code, kitchen order and price instead of creating a second line.
     */
    public Boolean cabeceraSelected = true;
    public static final Object lock = new Object();
    /**
     * One permit with fair ordering, shared by every AddProductoThread this view starts.
     * notifyFinished releases it on each finish path of the thread, including the failure reported
     * when the handler catches an exception.
     */
    public Semaphore threadSemaphore = new Semaphore(1, true);
    /**
     * Transparent busy overlay shown while the kiosk pack editor opens. It is created and
     * destroyed only inside synchronized (lock), and the null check keeps a second open from
     * stacking another overlay.
     */
    public inoutBusy busyDialog = null;

    /**
     * Timer behind InitProcLastItemLegacy; each call cancels the previous timer so only the last
     * scheduled scroll runs.
     */
    public Timer legacyTimer;
    public String newTicketSecond;

    /**
     * Compact fourteen-digit timestamp pattern used to parse the header creation and modification
     * dates; AddProductoThread stamps new lines with the same pattern through its own formatter.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public Date lastUpdate = null;
    /**
     * creationDateText caches the last creation date string that was parsed and
     * currentLanguageText its localized form, so ShowCabecera parses again only when the header
     * date changes. A parse failure leaves currentLanguageText empty.
     */
    public String creationDateText,currentLanguageText,caja;
    /**
     * Code of the user whose avatar is on screen. ShowCabecera reloads the image only when the
     * ticket creator differs from it, and ShowEmptyTicket resets it to empty so the next ticket
     * loads its avatar again.
     */
    public String cabeceraCode = "";
    /**
     * First argument for every create-on-demand CreateNewTicket call, with newTicketSecond and
     * caja. PreCreateNewTicket fills all three, so it has to run before any path that may create a
     * ticket.
     */
    public String cachedText;

    public IShowSupplementsModifiersCallback supplementsCallback = null;
    /**
     * Action-bar actions arrive here and are dispatched by their code in DoAction; enabled-state
     * changes are ignored.
     */
    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String actionCaption, String actionCode) {
            DoAction(action);
        }

        @Override
        public void enabledChanged(fpAction action) {}
    };
    public CreatePopupViewListener createPopupViewListener = null;

    public IShowViewClientesActivityCallBack mShowViewClientesActivityCallback = null;
    public IShowViewClientesCallback       clientesCallback;

    public boolean autoMerge = false;
    /**
     * Set by setCurrentOrdenCocina and handed to cSalesPacks.CreateLayout when the kiosk pack
     * editor is built.
     */
    public String ticketKey;

    /**
     * Both devices are loaded once in the constructors. A scale in continuous-reading mode is
     * replaced by null, so weighed articles then use the manual weight dialog or the quantity
     * already given instead of a scale read.
     */
    public fpDeviceCustomerDisplay customerDisplay = null;
    public fpDeviceScale scale;

    /**
     * Guards the user-picker dialogs. It is reset to false before a dialog opens and set true when
     * a name is tapped, so the dismiss listener reports a cancel only when nothing was chosen.
     */
    public boolean isChecking = false;

    public boolean IS_LOGEANDO_NOW = false;

    /**
     * Line-page listener for the sale keyboard, registered by setBotonera. Selecting any page
     * other than the one coded line clears the adapter selection, so line keys do not act on a row
     * the user has moved away from.
     */
    public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener = new fpKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onPageSelected(String pageCaption, String pageCode) {
            if (!pBasics.isEquals("line",pageCode)) {
                if (adapter!=null) {
                    adapter.setSelectedElement(null);
                    adapter.setSelectedElementNumber(0);
                }
            }
        }

        @Override
        public void onKeyPress(String pageCaption, fpKeyboardPanelKey key) {
            // Only Custom keys are handled, and only while a line is selected. Each key code below
            // checks its own gates in turn and returns early with a message when one of them
            // fails.
            if (key==null) return;

            if (key.getButtonKind()== fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
                if (adapter==null) return;
                if (adapter.getSelectedElement()==null) return;
                // Plus adds one unit through IncProducto. It needs line editing enabled in config
                // and canSaveTicket. Without the UP_BORRARLINEAS permission a line at -1 units is
                // refused, because -1 plus 1 gives 0 and AddProductoThread.run discards a line
                // whose units reach zero; that would be a delete the user is not allowed to make.
                if (pBasics.isEquals(key.getCode(),"Plus")) {
                    if (!fpConfigData.isTicketLinesEditEnabled()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_lines), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
                        if (adapter.getSelectedElement()!=null) {
                            if (adapter.getSelectedElement().getUnidades()==-1) {
                                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                            } else {
                                IncProducto(adapter.getSelectedElement(), Double.valueOf(1));
                            }
                        } else {
                            IncProducto(adapter.getSelectedElement(), Double.valueOf(1));
                        }
                    } else {
                        IncProducto(adapter.getSelectedElement(), Double.valueOf(1));
                    }
                }
                // Minus mirrors Plus with a delta of -1. Without UP_BORRARLINEAS a line at exactly
                // 1 unit is refused, since 1 minus 1 reaches zero and would discard it; a line at
                // 3 units steps down to 2 normally.
                if (pBasics.isEquals(key.getCode(),"Minus")) {
                    if (!fpConfigData.isTicketLinesEditEnabled()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_lines), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
                        if (adapter.getSelectedElement()!=null) {
                            if (adapter.getSelectedElement().getUnidades()==1) {
                                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
                            } else {
                                IncProducto(adapter.getSelectedElement(), Double.valueOf(-1));
                            }
                        } else {
                            IncProducto(adapter.getSelectedElement(), Double.valueOf(-1));
                        }
                    } else {
                        IncProducto(adapter.getSelectedElement(), Double.valueOf(-1));
                    }
                }
                // Delete checks only canSaveTicket here; the config switch for line editing does
                // not apply, and DeleteLinea performs its own can-delete and permission checks.
                if (pBasics.isEquals(key.getCode(),"Delete")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    DeleteLinea(adapter.getSelectedElement());
                }

                // Supplements: outside kiosk the host shows them through supplementsCallback, and
                // nothing happens when it is unset. In kiosk the editor is built here;
                // clearPendingLines stops the host timer first and the button handler restarts it,
                // returning true whichever button was pressed.
                if (pBasics.isEquals(key.getCode(), "Suplementos")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!IsKiosk) {
                        if (supplementsCallback != null) {
                            supplementsCallback.showSupplements(adapter.getSelectedElement(), adapter.getSelectedElement().getCodigoArticulo(), mLanguage);
                        }
                    } else {
                        clearPendingLines();
                        cSalesSupplements supplements = new cSalesSupplements(context, context, IsKiosk);
                        supplements.TicketActual = TICKET;
                        supplements.LineaActual = adapter.getSelectedElement();
                        supplements.TarifaActual = adapter.getSelectedElement().getTarifa();
                        supplements.Master = adapter.getSelectedElement().getCodigoArticulo();
                        supplements.mLanguage = mLanguage;
                        supplements.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
                        supplements.setCardKind(pEnum.CardKind.Unbound);
                        supplements.setCardParent(context);
                        supplements.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                            @Override
                            public Boolean ValueButtonClick(Object owner, int index, ArrayList<String> retorno) {
                                notifyStartTimer();
                                return true;
                            }
                        });
                        supplements.createLayout("main");
                    }
                }

                // Modifiers follow the same kiosk and host split as supplements, without setting a
                // tariff on the editor.
                if (pBasics.isEquals(key.getCode(), "Modificadores")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!IsKiosk) {
                        if (supplementsCallback != null) {
                            supplementsCallback.showModifiers(adapter.getSelectedElement(), adapter.getSelectedElement().getCodigoArticulo(), mLanguage);
                        }
                    } else {
                        clearPendingLines();
                        cSalesModifiers modifiers = new cSalesModifiers(context, context, IsKiosk);
                        modifiers.TicketActual = TICKET;
                        modifiers.LineaActual = adapter.getSelectedElement();
                        modifiers.Master = adapter.getSelectedElement().getCodigoArticulo();
                        modifiers.mLanguage = mLanguage;
                        modifiers.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
                        modifiers.setCardKind(pEnum.CardKind.Unbound);
                        modifiers.setCardParent(context);
                        modifiers.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                            @Override
                            public Boolean ValueButtonClick(Object owner, int index, ArrayList<String> retorno) {
                                notifyStartTimer();
                                return true;
                            }
                        });
                        modifiers.createLayout("main");
                    }
                }

                if (pBasics.isEquals(key.getCode(), "Packs")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    showPackChildren(adapter.getSelectedElement(),false,null);
                }

                // Moving a line to another user is offered only outside kiosk and does not check
                // canSaveTicket. The timer is stopped before the picker opens and restarted, or
                // the ticket parked, through notifyStartTimerOrPark once the move completes.
                if (pBasics.isEquals(key.getCode(), "UserLine") && !IsKiosk) {
                    clearPendingLines();
                    MoveTicketLineToUser(adapter.getSelectedElement(), new ITicketLineMoveToUserCallback() {
                        @Override
                        public void completed(boolean isSelected) {
                            notifyStartTimerOrPark();
                        }
                    });
                }

                // Invitation toggles. A line not marked S gets a confirmation and then the S mark
                // with a 100 percent discount; a line already marked is reverted at once, without
                // asking, to an empty mark and 0 percent.
                if (pBasics.isEquals(key.getCode(),"Invitar")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    sdTicketLine mLinea;

                    if (!pBasics.isEquals(adapter.getSelectedElement().getInvitacion(),"S")) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), context, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object owner, pQuestion.DialogResult result) {
                                if (result== pQuestion.DialogResult.OK) {
                                    if (adapter!=null) {
                                        // The selected line is read again when the answer arrives,
                                        // so if the selection changed while the dialog was open
                                        // the newly selected line receives the invitation.
                                        sdTicketLine mLinea = adapter.getSelectedElement();
                                        mLinea.Freeze();
                                        mLinea.setInvitacion("S");
                                        mLinea.setPorcentajeDescuento(Double.valueOf(100.0D));
                                        mLinea.UnFreeze();
                                    }
                                }
                            }
                        });
                    } else {
                        mLinea = adapter.getSelectedElement();
                        mLinea.Freeze();
                        mLinea.setInvitacion("");
                        mLinea.setPorcentajeDescuento(Double.valueOf(0));
                        mLinea.UnFreeze();
                    }

                }
                // Name toggles too: an empty name opens the change-name editor, while a non-empty
                // name is cleared without a dialog. In the editor handler index 0 stores the typed
                // value.
                if (pBasics.isEquals(key.getCode(),"Nombre")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!pBasics.isNotNullAndEmpty(adapter.getSelectedElement().getNombre())) {
                        final cSalesChangeName changeName = new cSalesChangeName(context, context);
                        changeName.NombreActual = adapter.getSelectedElement().getNombre();
                        changeName.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
                        changeName.setCardKind(pEnum.CardKind.Unbound);
                        changeName.setCardParent(context);
                        changeName.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                            @Override
                            public Boolean ValueButtonClick(Object owner, int index, ArrayList<String> retorno) {
                                if (index==0) {
                                    String curVal = changeName.GetCurrentValue();
                                    sdTicketLine mLinea = adapter.getSelectedElement();
                                    mLinea.Freeze();
                                    mLinea.setNombre(curVal);
                                    mLinea.UnFreeze();
                                }
                                return true;
                            }
                        });
                        changeName.createLayout("main");
                    } else {
                        sdTicketLine mLinea = adapter.getSelectedElement();
                        mLinea.Freeze();
                        mLinea.setNombre("");
                        mLinea.UnFreeze();
                    }
                }

                // Kitchen text editor: button index 0 stores the typed text and index 1 asks
                // before clearing it; any other button closes without changing the line.
                if (pBasics.isEquals(key.getCode(), "Cocina")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    final cSalesKitchenText kitchenText = new cSalesKitchenText(context, context);
                    kitchenText.TextoActual = adapter.getSelectedElement().getTextoCocina();
                    kitchenText.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
                    kitchenText.setCardKind(pEnum.CardKind.Unbound);
                    kitchenText.setCardParent(context);
                    kitchenText.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                        @Override
                        public Boolean ValueButtonClick(Object owner, int index, ArrayList<String> retorno) {
                            if (index==0) {
                                String curVal = kitchenText.GetCurrentValue();
                                sdTicketLine mLinea = adapter.getSelectedElement();
                                mLinea.Freeze();
                                mLinea.setTextoCocina(curVal);
                                mLinea.UnFreeze();
                            }
                            if (index==1) {
                                pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), context, new pQuestion.OnDialogResult() {
                                    @Override
                                    public void onResult(Object owner, pQuestion.DialogResult result) {
                                        if (result== pQuestion.DialogResult.OK) {
                                            sdTicketLine mLinea = adapter.getSelectedElement();
                                            mLinea.Freeze();
                                            mLinea.setTextoCocina("");
                                            mLinea.UnFreeze();
                                        }
                                    }
                                });
                            }
                            return true;
                        }
                    });
                    kitchenText.createLayout("main");
                }

                // Price change needs line editing enabled in config and canSaveTicket. The editor
                // starts from the line's current article amount and runs outside tariff mode.
                if (pBasics.isEquals(key.getCode(),"Precio")) {
                    if (!fpConfigData.isTicketLinesEditEnabled()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_lines), pEnum.MessageKind.Alert);
                        return;
                    }
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    final cSalesChangeAmount changeAmount = new cSalesChangeAmount(context, context);
                    changeAmount.PrecioActual = adapter.getSelectedElement().getImporteArticulo();
                    changeAmount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
                    changeAmount.EnTarifa = false;
                    changeAmount.setCardKind(pEnum.CardKind.Unbound);
                    changeAmount.setCardParent(context);
                    changeAmount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                        @Override
                        public Boolean ValueButtonClick(Object owner, int index, ArrayList<String> retorno) {
                            if (index==0) {
                                try {
                                    double curVal = Double.parseDouble(changeAmount.GetCurrentValue());
                                    sdTicketLine mLinea = adapter.getSelectedElement();
                                    mLinea.Freeze();
                                    // A tariff that already includes tax stores the typed value as
                                    // it is. Otherwise the value is treated as net and passed to
                                    // getPriceWithTaxes with the tariff, tax kind, units and the
                                    // article's UnidadValor, and that result becomes the line
                                    // price.
                                    if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())) {
                                        mLinea.setImporteArticulo(Double.valueOf(curVal));
                                    } else {
                                        ContentValues articuloContentValues = cTicket.GetArticuloByCodigo(mLinea.getCodigoArticulo());
                                        mLinea.setImporteArticulo(Double.valueOf(cCacheTaxes.getPriceWithTaxes(mLinea.getCodigoArticulo(),TICKET.GetCabecera().getTarifa(),Double.valueOf(curVal),TICKET.GetCabecera().getTipoImpuesto(),mLinea.getUnidades(),articuloContentValues.getAsDouble("UnidadValor"))));
                                    }
                                    mLinea.UnFreeze();
                                } catch (Exception ignored) {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                    changeAmount.createLayout("main");
                }

            }

        }
    };

    /**
     * Context for every dialog and editor created here. DoLogin casts it to Activity, so that path
     * needs the view to be built with an Activity context.
     */
    public Context context = null;

    public static final Object lock2  = new Object();

    public CircleImageView avatarImage;
    public TextView clientPhoneText,clientAddressText,clientNoteText;
    public boolean CanEdit = true;
    /**
     * True while the extended header panel replaces the line list. refreshHeaderInfo sets it,
     * hideHeaderExtendedInformation clears it, and header taps read it to decide between opening
     * and closing the panel.
     */
    public Boolean headerExtendedInformationVisible = false;

    /**
     * Optional line-detail view. It receives the line just added or changed, and is cleared after
     * a delete or when a freshly read ticket is shown.
     */
    public dProductLine PRODUCTOLINEA = null;

    /**
     * Host-side editors used outside kiosk mode. showPackChildren calls showPacks without a null
     * check, so a non-kiosk view needs this set before any pack line can be opened.
     */
    public interface IShowSupplementsModifiersCallback {
        void showSupplements(sdTicketLine line, String lineId, int position);

        void showModifiers(sdTicketLine line, String lineId, int position);

        /**
         * The listener passed in receives Ready with the working ticket to show and Completed when
         * editing ends, with whether anything changed.
         */
        void showPacks(cTicketView ticketView, sdTicket tempTicket, sdTicketLine line, String lineId, int mode, boolean bUniqueOption, OnShowPackListener listener);
    }

    /**
     * canSaveTicket asks this; with no implementation set, every edit is allowed.
     */
    public interface ICanEditTicket {
        boolean getCanEditTicket();
    }

    public interface iShowCabeceraCallback {
        void showCabecera(sdTicket ticket);
    }

    public interface IShowViewClientesActivityCallBack {
        void  WindowClosed(boolean salir);
    }

    public interface IShowViewClientesCallback {
        void  WindowClosed(boolean salir);
    }

    public interface iRefreshCallback {
        void onForceFamiliasProducts();
    }

    public interface CreatePopupViewListener {
        public void OnShow(fpActionBar actionBar);
    }

    /**
     * Host notifications. onTicketReaded fires at the end of each ShowTicket_Internal, while
     * onMaximumReceiptsExceeded and onJornadaClosed come from the journey check run before a
     * ticket is shown.
     */
    public interface OnTicketListener {
        void onTicketChanged(sdTicket ticket);

        void onTicketReaded(sdTicket ticket);

        void onTicketSaved();

        void onMaximumReceiptsExceeded();

        void onPriceLevelChanged(String nivel);

        /**
         * Returning true tells the view the host has handled the tap, so the line keyboard is not
         * opened.
         */
        boolean onLineClicked(sdTicketLine line);

        boolean onCabeceraClicked(boolean tipo);

        void onJornadaClosed();
    }

    public interface OnNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface OnInternalNewTicketListener {
        void onNewTicketCreated(sdTicket ticket);
    }

    public interface OnLineaDescartadaListener {
        void LineaDescartada(sdTicketLine line);
    }

    public interface OnCanDeleteLineListener {
        boolean CanDelete(sdTicketLine tktl);
    }

    /**
     * Timer control owned by the host. clearPendingLines calls onStopTimer before a dialog opens,
     * notifyStartTimer or notifyStartTimerOrPark are called when it closes, and park calls onPark.
     */
    public interface OnActionsListener {
        void onPark();

        void onStopTimer();

        void onStartTimer();

        void onStartTimerOrPark();
    }

    // Observer with no reaction to data changes
    public DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {}

        @Override
        public void onInvalidated() {}
    };

    public boolean refreshEnabled = true;

    public Object lockObject = new Object();
    public Date referenceDate = null;
    public String currentCode = null;
    public String selectedCode = "";

    public interface ITicketLineMoveToUserCallback {
        public void completed(boolean isSelected);
    }

    /**
     * Loads the customer display and scale, drops a scale in continuous-reading mode, and leaves
     * autoMerge false; the two-argument constructor takes autoMerge from the caller instead.
     */
    public cTicketView(Context context) {
        this.context = context;
        customerDisplay = dDevices.loadDeviceCustomerDisplay();
        scale = dDevices.loadDeviceScale();
        if (scale!=null) if (scale.isContinuousReading()) scale = null;
        autoMerge = false;
    }

    public TextView labelCustomerNumber;
    public TextView labelCustomerAddress;
    public TextView labelCustomerData1;
    public TextView gtotal_amount;
    public TextView Label1;
    public TextView Label4;
    public TextView Label9;
    public String puesto;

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

    public LinearLayout layoutBotonera;
    public LinearLayout layoutFooter;
    public LinearLayout layoutTools1;
    public LinearLayout layoutToolDatafono;
    public LinearLayout layoutBottom;


    public boolean actionInProgress;

    public boolean is_view_fullversion;

    public static interface IMoveContentCallback {
        public void completed(boolean moveOk);
    }

    /**
     * Ready hands over the temporary ticket to show while packs are edited; Completed reports
     * whether the pack changed.
     */
    public static interface OnShowPackListener {
        public void Ready(sdTicket ticketOrigen);
        public void Completed(boolean hasChanged);
    }

    /**
     * Completion of an add. Every rejection path in this file calls it with false and a null line,
     * and a finished AddProductoThread passes its success flag with the line it added or changed.
     */
    public static interface iProductGenericAdded {
        public void completed(boolean refreshProducts,sdTicketLine ticketLine);
    }

    /**
     * askChangeTariff calls this with the product code and the price typed by the user.
     */
    public interface ITarifaPriceChangedCallback {
        public void completed(String originalPriceLevel, double spread);
    }

    public interface AvailableStockListener {
        public void resultDelivery(boolean availableStock);
    }

    /**
     * Completion for ticket creation; the service-type and tariff pickers report false with a null
     * ticket when a button other than accept or reopen is pressed.
     */
    public interface ICreateNewTicketCallback {
        public void onTicketCreated(boolean newTicketCreated,sdTicket ticket);
    }

    /**
     * Identifies where a pack child goes: the pack code, the group inside the pack with its
     * display name, and the master line whose line number becomes the child's PerteneceA.
     */
    public class InfoPackChildren {
        public String codigopack;
        public String grupopack;
        public String grupopacknombre;
        public sdTicketLine lineamaster;
    }

    // Static accessors for the view's members
    public static void accessResetView(cTicketView view) {
        // These static accessors give helper classes a way into the view's members; this one
        // clears the panel through ShowEmptyTicket.
        view.ShowEmptyTicket();
    }

    /**
     * Despite the name, this returns how many lines are in state A through countActiveLines, not a
     * position in the list.
     */
    public static int accessGetTicketIndex(cTicketView view, sdTicket ticket) {
        return view.countActiveLines(ticket);
    }

    public static Object getLock2() {
        return lock2;
    }

    public static Object getSLock() {
        return sLock;
    }

    public static Semaphore getTicketSemaphore(cTicketView view) {
        return view.threadSemaphore;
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
        // Calls the internal step directly, so the out-of-stock check, the main-thread hop, age
        // verification and on-demand ticket creation done by AddProductoGeneric are all skipped.
        view.AddProductoGenericInternal(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
    }

    public static void accessMoveLineContent(cTicketView view, sdTicketLine line, TicketPending pending, sdTicket ticket,
            IMoveContentCallback callback) {
        view.moveLineContent(line, pending, ticket, callback);
    }

    public static void accessMovePendingContent(cTicketView view, TicketPending pending, IMoveContentCallback callback) {
        view.loadPendingTicket(pending, callback);
    }

    public static void accessShowPack(cTicketView view, sdTicketLine line, boolean value, OnShowPackListener listener) {
        view.showPackChildren(line, value, listener);
    }

    public static void accessAddProductoGenericNext(cTicketView view, String Codigo, Double uds, String profile_client, InfoPackChildren infoPackChildren, Double dbPrecio,
            cPersistProducts.cArticulo cRegAuxArt, String strGuidPack, iProductGenericAdded completionDelegate) {
        // Opens the change-price editor, whose accept path restarts the whole add through
        // AddProductoGeneric with the typed price.
        view.askChangePrice(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
    }

    public static void accessAddProductoGenericTarifa(cTicketView view, String Codigo, Double uds, String profile_client, InfoPackChildren infoPackChildren, Double dbPrecio,
            cPersistProducts.cArticulo cRegAuxArt, String strGuidPack, ITarifaPriceChangedCallback callback) {
        view.askChangeTariff(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, callback);
    }

    public static void accessRefreshTicket(cTicketView view) {
        view.RefreshTicketView();
    }

    public static void accessRefreshCabecera(cTicketView view) {
        view.refreshHeaderInfo();
    }

    public static void accessRefreshTotals(cTicketView view) {
        view.ShowCabecera();
    }

    public static boolean accessCheckTicket(cTicketView view) {
        return view.canSaveTicket();
    }

    /**
     * Entry point for adding a product. A code in the out-of-stock list is refused with a message
     * and completion false. Otherwise the work continues on the main thread, directly when the
     * caller is already there, or posted to the main Looper from any other thread.
     */
    public void AddProductoGeneric(final String Codigo, final Double uds, final String profile_client, final InfoPackChildren infoPackChildren,
                                   Double dbPrecio,cPersistProducts.cArticulo cRegAuxArt,String strGuidPack,
                                   final iProductGenericAdded completionDelegate) {

        if (cPersistOutOfStock.currentOutOfStockProducts!=null) {
            if (cPersistOutOfStock.currentOutOfStockProducts.contains(Codigo)) {
                pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.product_marked_out_of_stock), pEnum.MessageKind.Alert);
                if (completionDelegate!=null) completionDelegate.completed(false,null);
                return;
            }
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            AddProductoGenericMainThread(Codigo, uds, profile_client, infoPackChildren, dbPrecio, cRegAuxArt, strGuidPack, completionDelegate);
        } else {
            try {
                // Looper.prepare throws when the calling thread already has a looper; that
                // exception is ignored because only the main looper is used below.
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

        // Without a zTicket from cTicket nothing can be added, so the caller is told false at
        // once.
        if (cTicket.getzTicket()==null) {
            if (completionDelegate!=null) completionDelegate.completed(false,null);
            return;
        }

        addTicketLine=false;

        // Products that require age verification ask for it once per ticket
        if ((cTicket.getzTicket().isAGEVEntered(this.TICKET)==false)) {
            // The article record decides when one is given, through ageverification equal to S;
            // without it the flag is looked up by code. The question's result handler carries
            // every argument so the add resumes after the answer.
            if (cRegAuxArt!=null) {
                if (pBasics.isEquals("S",cRegAuxArt.ageverification)) {
                    addTicketLine=true;
                }
            } else {
                addTicketLine=cTicket.GetArticuloAgeVerificationByCodigo(Codigo);
            }
            if (addTicketLine) {
                TicketLineAddDialogResult customDialogResult = new com.selvorix.pos.components.sales.TicketLineAddDialogResult(this, Codigo, uds,profile_client,infoPackChildren,dbPrecio,cRegAuxArt,strGuidPack,completionDelegate);
                pQuestion.RunNoModal(
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.AGEV_QUESTION), context, customDialogResult);
                return;
            }
        }

        // No ticket yet: the one-shot listener is registered before CreateNewTicket because
        // ShowTicket_Internal calls it with the new ticket, and it removes itself after resuming
        // the add with the same arguments.
        if (this.TICKET==null) {
            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket ticket) {
                    if (ticket!=null) AddProductoGenericInternal(Codigo, uds,profile_client,infoPackChildren,dbPrecio,cRegAuxArt,strGuidPack,completionDelegate);
                    setOnInternalNewTicketListener(null);
                }
            });
            CreateNewTicket(cachedText, newTicketSecond, caja);
        } else {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add product", "Product="+Codigo);

            AddProductoGenericInternal(Codigo, uds,profile_client,infoPackChildren,dbPrecio,cRegAuxArt,strGuidPack,completionDelegate);
        }
    }

    /**
     * Reads the article's canchangeprice: S allows, N refuses with a message, U allows only when
     * the user has UP_CAMBIARPRECIOS. Any other value, a null code or a null article give false.
     * canFail only decides whether a message is shown; for example U with a user lacking the
     * permission returns false and, with canFail true, shows UsuarioNoPuedeCambiarPrecio.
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
     * A null line means nothing to check, so stock is reported available. Otherwise the line's
     * article code and the units delta go to the full overload with no article record, which then
     * looks the article up itself.
     */
    public void CheckIfAvailableStock(sdTicket curTicket,double uds, sdTicketLine ticketLine, AvailableStockListener availableStockListener) {
        if (ticketLine==null) {
            if (availableStockListener!=null) availableStockListener.resultDelivery(true);
            return;
        }

        CheckIfAvailableStock(curTicket,ticketLine.getCodigoArticulo(),uds,null,availableStockListener);
    }

    public void ClaimProductToKitchen(cTicketViewAdapterItemV3 item) {
        // Only a line whose units equal its kitchen units, meaning everything ordered has already
        // gone to the kitchen, can be claimed; the answer is handled by
        // ClaimToKitchenDialogListener.
        if (item == null || item.getTicketLinea() == null) return;
        if (!item.getTicketLinea().getUnidades().equals(item.getTicketLinea().getUnidadesCocina())) return;
        pQuestion.RunNoModal(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("CLAIM_PRODUCT_TO_KITCHEN"),
                context,
                5, new ClaimToKitchenDialogListener(this, item));
    }

    /**
     * Notifies the adapter once more, then destroys and drops it; later header calls find a null
     * adapter and show the empty ticket.
     */
    public void CloseView() {
        if (adapter!=null) {
            adapter.notifyDataSetChanged();
            adapter.Destroy();
            adapter=null;
        }
    }

    public void CreateNewTicket(String zona, String puesto, String caja) {
        // Short form used by every create-on-demand path: it passes true and no completion to the
        // five-argument overload, which first runs the licence or core validation step.
        CreateNewTicket(zona,puesto,caja,true,null);
    }

    public void CreateNewTicket_Internal_0(String zona, String puesto, String caja, boolean autoMerge,ICreateNewTicketCallback completition) {
        // The Belgian fiscal engine needs the fiscal device online before a ticket is created
        if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
            // With the Belgian fiscal engine the fiscal device status is checked first, and
            // CreateTicketFiscalStatusListener carries the arguments to continue; other engines go
            // straight to service-type selection.
            cPrintParser.IsFiscalDeviceOnline(new CreateTicketFiscalStatusListener(this,zona,puesto,caja,autoMerge,completition));
        } else {
            CreateNewTicket_Internal_1(zona,puesto,caja,autoMerge,completition);
        }
    }

    public void CreateNewTicket_Internal_1(String zona, String puesto, String caja, boolean autoMerge,ICreateNewTicketCallback completition) {
        cSalesServiceTypes frmTipos=null;
        // When config CAJA/TIPOSERVICIOSINO is S the service-type picker opens, preselected with
        // the configured default and without a cancel button.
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
                    // Button 0 continues with the chosen service, button 2 reopens the picker from
                    // scratch, and anything else shows MUST_SELECT_TIPO_SERVICIO and reports
                    // failure through completition. Only the 0 and 2 branches return true.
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
            // Without a picker the configured default service type is used, or null when none is
            // configured, in which case no tariff comes from the service type.
            if (pBasics.isNotNullAndEmpty(stickettype)) {
                CreateNewTicket_Internal_11(zona,puesto,caja, stickettype,autoMerge,completition);
            } else {
                CreateNewTicket_Internal_11(zona,puesto,caja, null,autoMerge,completition);
            }
        }
    }

    public void CreateNewTicket_Internal_11(final String zona, final String puesto, final String caja, final String tipoServicio, boolean autoMerge, final ICreateNewTicketCallback completition) {
        String cTarifa;
        cSalesPriceLevels frmTarifas;
        cTarifa=null;

        // A service type may carry its own tariff, which becomes the preselected tariff in the
        // picker or the final tariff when no picker is shown.
        if (pBasics.isNotNullAndEmpty(tipoServicio)) {
            cTarifa = cPersistTiposServicio.GetTipoServicioTarifa(tipoServicio);
        }

        // Config CAJA/ASKFORTARIFF equal to S opens the tariff picker, which uses the same button
        // meanings as the service picker: 0 continues, 2 reopens, any other fails.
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

    public void CreateNewTicket_Internal_2(String zona, String puesto, String caja, String tipoServicio, String cTarifa, boolean autoMerge,ICreateNewTicketCallback completition) {
        cDBTicket.cCommCreateTicketData CreateTicketData;
        ContentValues regTarifa;
        cDBTicket.cCommCreateTicket CreateTicket;

        CreateTicket=new cDBTicket.cCommCreateTicket();
        CreateTicketData=new cDBTicket.cCommCreateTicketData();

        // Training mode is copied from the global state onto the creation data.
        CreateTicketData.TRAINING=cMainObject.INSTANCE.getTRAINING();

        CreateTicketData.ZONA=zona;
        CreateTicketData.PUESTO=puesto;
        // Tariff resolution when none was chosen: first the tariff of the current time slot,
        // announced with a toast; then the tariff linked to the zone; finally the global current
        // tariff. For example, with no slot tariff and a zone whose tariff row has Codigo T2, the
        // ticket is created with T2.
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

        // TicketCreationListener receives the database result together with the service type, the
        // autoMerge flag and the completion, and finishes creation outside this method.
        CreateTicket.setOnNewTicketListener(new TicketCreationListener(this, tipoServicio, autoMerge, completition));
        CreateTicket.execute(CreateTicketData);
    }

    /**
     * True only when the tariff row exists and its AskCustomer field is S; a missing tariff gives
     * false.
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

    /**
     * Builds the whole panel inside myView: a ConstraintLayout holding the inflated header pinned
     * to the top, the inflated footer pinned to the bottom, and the line list plus the hidden
     * extended-header scroll both stretched between them. Every header and footer field later used
     * by ShowCabecera, ShowEmptyTicket and the popup methods is assigned here, so this has to run
     * first.
     */
    public void CreateVisualComponent(ViewGroup myView)
    {
        int k1 = cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableticketout", "");
        myView.setBackgroundResource(k1);
        myView.setClipToPadding(false);

            {
                headerLayout2 = new ConstraintLayout(context);
                headerLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                headerLayout2.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawableticket", ""));
                headerLayout2.setElevation(pBasics.DPtoPixels(2));
                headerLayout2.setClipToPadding(false);
                myView.addView(headerLayout2);
            }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both branches inflate the same header and footer layouts. The regular branch also wires
        // avatar and header taps and uses bold footer totals; the kiosk branch has no tap
        // handlers, uses normal weight for most totals and can hide the header in pack mode.
        if (!IsKiosk){
            View layout = inflater.inflate(R.layout.ticketview_header, null, false);
            headerLayout3 = (ConstraintLayout) layout;
            headerLayout3.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            headerLayout3.setLayoutParams(params);
            // Generated ids are needed because the list and the extended scroll constrain
            // themselves to these two views by id.
            headerLayout3.setId(View.generateViewId());
            separatorView=headerLayout3;
            separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket", ""));
            headerLayout2.addView(separatorView);

            layout = inflater.inflate(R.layout.ticketview_footer, null, false);
            buttonsLayout = (LinearLayout) layout;
            buttonsLayout.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            buttonsLayout.setLayoutParams(params1);
            buttonsLayout.setId(View.generateViewId());
            dividerView=buttonsLayout;
            dividerView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefooterticket", ""));
            headerLayout2.addView(dividerView);

            // Field names do not match the view ids. ShowCabecera writes the customer name into
            // clientPhoneText, the tariff name into clientAddressText, the service type into
            // clientNoteText, the zone into headerLabelA and the post into headerLabelB;
            // headerLayout, footerLayout, actionRow, actionsLayoutBottom and actionsLayout are the
            // rows whose visibility follows those values.
            avatarImage=separatorView.findViewById(R.id.cabecera_fotousuario);
            amountText=separatorView.findViewById(R.id.cabecera_importe);
            cabeceraLabelText=separatorView.findViewById(R.id.cabecera_codigo);
            cabeceraValueText=separatorView.findViewById(R.id.cabecera_fecha);
            clientPhoneText=separatorView.findViewById(R.id.cabecera_cliente);
            clientAddressText=separatorView.findViewById(R.id.cabecera_tarifa);
            clientNoteText=separatorView.findViewById(R.id.cabecera_servicio);
            headerLabelA=separatorView.findViewById(R.id.cabecera_zona);
            headerLabelB=separatorView.findViewById(R.id.cabecera_puesto);
            grossAmountLabel=dividerView.findViewById(R.id.receiptgross);
            baseText=dividerView.findViewById(R.id.receiptbase);
            taxText=dividerView.findViewById(R.id.receiptcuota);
            balanceLabel=dividerView.findViewById(R.id.receiptdiscount);

            headerLayout=separatorView.findViewById(R.id.ly_cliente);
            footerLayout=separatorView.findViewById(R.id.ly_tarifa);
            actionRow=separatorView.findViewById(R.id.ly_servicio);
            actionsLayoutBottom=separatorView.findViewById(R.id.ly_zona);
            actionsLayout=separatorView.findViewById(R.id.ly_puesto);

            // An oval outline together with clipToOutline crops the avatar to a circle of the
            // view's current size.
            avatarImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });

            avatarImage.setClipToOutline(true);

            // The login screen opens only when both the ticket and its header are editable and the
            // scale model is off; it is started with request code 50.
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((!ReadOnly)&&(!HeaderReadOnly))
                    {
                        if (!fpConfigData.isScaleModelEnabled())
                        {
                            IS_LOGEANDO_NOW = true;
                            DoLogin();
                        }
                    }
                }
            });
            // With both flags read-only the tap is ignored. An editable ticket toggles the popup
            // through ShowPopupCabecera, which also notifies ticketListener; a read-only ticket
            // with an editable header opens it the same way but closes it through
            // unRemarkCabecera, which does not notify.
            headerLayout3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((ReadOnly)&&(HeaderReadOnly)) return;

                    if (!ReadOnly) ShowPopupCabecera();
                    else {
                        if (!headerExtendedInformationVisible) ShowPopupCabecera();
                        else unRemarkCabecera();
                    }
                }
            });
            amountText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            cabeceraLabelText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            cabeceraValueText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            clientPhoneText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            clientAddressText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            headerLabelB.setTypeface(psCommon.INSTANCE.getTf_Normal());
            grossAmountLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());
            baseText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            taxText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            balanceLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());

        }else {

            View layout = inflater.inflate(R.layout.ticketview_header, null, false);
            headerLayout3 = (ConstraintLayout) layout;
            headerLayout3.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            headerLayout3.setLayoutParams(params);
            headerLayout3.setId(View.generateViewId());
            separatorView=headerLayout3;
            separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket", ""));
            headerLayout2.addView(separatorView);

            layout = inflater.inflate(R.layout.ticketview_footer, null, false);
            buttonsLayout = (LinearLayout) layout;
            buttonsLayout.setPadding(0, 0, 0, 0);
            ConstraintLayout.LayoutParams params1 = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params1.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            buttonsLayout.setLayoutParams(params1);
            buttonsLayout.setId(View.generateViewId());
            dividerView=buttonsLayout;
            dividerView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablefooterticket", ""));
            headerLayout2.addView(dividerView);

            // In kiosk pack editing the header is hidden, leaving only the pack lines and the
            // footer.
            if (IsPack){
                separatorView.setVisibility(View.GONE);
            }

            avatarImage=separatorView.findViewById(R.id.cabecera_fotousuario);
            amountText=separatorView.findViewById(R.id.cabecera_importe);
            cabeceraLabelText=separatorView.findViewById(R.id.cabecera_codigo);
            cabeceraValueText=separatorView.findViewById(R.id.cabecera_fecha);
            clientPhoneText=separatorView.findViewById(R.id.cabecera_cliente);
            clientAddressText=separatorView.findViewById(R.id.cabecera_tarifa);
            clientNoteText=separatorView.findViewById(R.id.cabecera_servicio);
            headerLabelA=separatorView.findViewById(R.id.cabecera_zona);
            headerLabelB=separatorView.findViewById(R.id.cabecera_puesto);
            grossAmountLabel=dividerView.findViewById(R.id.receiptgross);
            baseText=dividerView.findViewById(R.id.receiptbase);
            taxText=dividerView.findViewById(R.id.receiptcuota);
            balanceLabel=dividerView.findViewById(R.id.receiptdiscount);

            headerLayout=separatorView.findViewById(R.id.ly_cliente);
            footerLayout=separatorView.findViewById(R.id.ly_tarifa);
            actionRow=separatorView.findViewById(R.id.ly_servicio);
            actionsLayoutBottom=separatorView.findViewById(R.id.ly_zona);
            actionsLayout=separatorView.findViewById(R.id.ly_puesto);

            amountText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            // On the mini kiosk in forced portrait the total gets a fixed 34sp size.
            if (pBasics.isPlusMiniKiosk() && pBasics.isForcedPortrait()) {
                amountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 34);
            }
            cabeceraLabelText.setTypeface(psCommon.INSTANCE.getTf_Bold());
            cabeceraValueText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            grossAmountLabel.setTypeface(psCommon.INSTANCE.getTf_Normal());
            baseText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            taxText.setTypeface(psCommon.INSTANCE.getTf_Normal());
            balanceLabel.setTypeface(psCommon.INSTANCE.getTf_Bold());

            avatarImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval(0, 0, view.getWidth(), view.getHeight());
                }
            });

            avatarImage.setClipToOutline(true);
        }

        // HAY QUE CREAR LA LISTA
        recyclerView = new RecyclerView(context);
        // Height 0 with top and bottom constraints makes the list fill exactly the space between
        // header and footer.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.topToBottom = separatorView.getId();
        params.bottomToTop = dividerView.getId();
        recyclerView.setLayoutParams(params);
        recyclerView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        recyclerView.setVerticalScrollBarEnabled(true);
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);

        // Add and change durations are zeroed and then the animator is removed altogether, so line
        // inserts and updates redraw without animation.
        SimpleItemAnimator itemAnimator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            itemAnimator.setAddDuration(0);
            itemAnimator.setChangeDuration(0);
        }
        recyclerView.setItemAnimator(null);
        recyclerView.setPadding(pBasics.DPtoPixels(2),0,pBasics.DPtoPixels(2),pBasics.DPtoPixels(2));
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        headerLayout2.addView(recyclerView);

        int padding = pBasics.DPtoPixels(10);

        // The extended header occupies the same slot as the list and starts GONE;
        // refreshHeaderInfo and hideHeaderExtendedInformation swap which of the two is visible.
        extendedHeaderScroll = new ScrollView(context);
        params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.topToBottom = separatorView.getId();
        params.bottomToTop = dividerView.getId();
        extendedHeaderScroll.setLayoutParams(params);
        extendedHeaderScroll.setVisibility(View.GONE);
        extendedHeaderScroll.setPadding(padding,padding,padding,padding);
        inflater.inflate(R.layout.ticketview_extendedheader, extendedHeaderScroll);
        headerLayout2.addView(extendedHeaderScroll);

        // Line merging in AddProductoThread.run reads this flag for every plain add.
        if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "CONSOLIDARSINO"), "S")) cabeceraSelected = true;
        else cabeceraSelected = false;
    }

    public boolean customBackground;

    public void DeleteLinea(sdTicketLine line) {
        // The one-argument form deletes after asking for confirmation.
        DeleteLinea(line, true);
    }

    public void Destroy() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter.Destroy();
            adapter = null;
        }
    }

	public boolean refreshPending;

	/**
	 * Runs the action-bar action named by its code on the line carried in action.infoExtra;
	 * branches that open an editor or change the line also hide the action bar. These branches go
	 * straight to the change without the canSaveTicket or line-editing gates of the keyboard path,
	 * while DeleteLinea and the add thread still apply their own checks.
	 */
	public void DoAction(fpAction action)
	{
		if (pBasics.isEquals(action.getCode(),"Inc")) {
			// Inc and Dec reuse IncProducto with a delta of one unit, so they pass through the
			// stock check and the add thread like the Plus and Minus keys.
			IncProducto((sdTicketLine)action.infoExtra, 1.0d);
		};
		if (pBasics.isEquals(action.getCode(),"Dec")) {
			IncProducto((sdTicketLine)action.infoExtra, -1.0d);
		};
		if (pBasics.isEquals(action.getCode(),"Borrar")) {
			DeleteLinea((sdTicketLine)action.infoExtra);
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"Suplementos")) {
			if (IsKiosk) {
				clearPendingLines();
				cSalesSupplements salS=new cSalesSupplements(context, context,IsKiosk);
				salS.TicketActual=TICKET;
				salS.LineaActual=(sdTicketLine)action.infoExtra;
				salS.TarifaActual=salS.LineaActual.getTarifa();
				salS.Master=((sdTicketLine)action.infoExtra).getCodigoArticulo();
				salS.mLanguage=mLanguage;
				salS.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
				salS.setCardKind(pEnum.CardKind.Unbound);
				salS.setCardParent(context);
				salS.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object o, int which, ArrayList<String> selected) {
						notifyStartTimer();
						return true;
					}
				});
				salS.createLayout("main");
			} else {
				if (supplementsCallback != null) supplementsCallback.showSupplements((sdTicketLine)action.infoExtra, ((sdTicketLine)action.infoExtra).getCodigoArticulo(), mLanguage);
			}
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"Modificadores")) {
			if (IsKiosk) {
				clearPendingLines();
				cSalesModifiers salS=new cSalesModifiers(context, context,IsKiosk);
				salS.TicketActual=TICKET;
				salS.LineaActual=(sdTicketLine)action.infoExtra;
				salS.Master=((sdTicketLine)action.infoExtra).getCodigoArticulo();
				salS.mLanguage=mLanguage;
				salS.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
				salS.setCardKind(pEnum.CardKind.Unbound);
				salS.setCardParent(context);
				salS.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object o, int which, ArrayList<String> selected) {
						notifyStartTimer();
						return true;
					}
				});
				salS.createLayout("main");
			} else {
				if (supplementsCallback != null) supplementsCallback.showModifiers((sdTicketLine)action.infoExtra, ((sdTicketLine)action.infoExtra).getCodigoArticulo(), mLanguage);
			}
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"UserLine")) {
			if (!IsKiosk) {
				clearPendingLines();
				MoveTicketLineToUser((sdTicketLine) action.infoExtra, new ITicketLineMoveToUserCallback() {
					@Override
					public void completed(boolean ok) {
						notifyStartTimerOrPark();
					}
				});
			}
		};
		if (pBasics.isEquals(action.getCode(),"Packs")) {
			showPackChildren((sdTicketLine)action.infoExtra,false, null);
			if (actionBar != null) actionBar.Hide();
		};
		// Invitar here always confirms before setting S and 100 percent; reverting goes through
		// the separate NoInvitar code, which acts at once.
		if (pBasics.isEquals(action.getCode(),"Invitar")) {
			pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__),context, new pQuestion.OnDialogResult() {
				@Override
				public void onResult(Object sender, pQuestion.DialogResult Result) {
					if (Result== pQuestion.DialogResult.OK) {
						sdTicketLine linea=(sdTicketLine)action.infoExtra;
						linea.Freeze();
						linea.setInvitacion("S");
						linea.setPorcentajeDescuento(100d);
						linea.UnFreeze();
					}
				}
			});
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"NoInvitar")) {
			sdTicketLine linea=(sdTicketLine)action.infoExtra;
			linea.Freeze();
			linea.setInvitacion("");
			linea.setPorcentajeDescuento(0d);
			linea.UnFreeze();
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"EliminarNombre")) {
			sdTicketLine linea=(sdTicketLine)action.infoExtra;
			linea.Freeze();
			linea.setNombre("");
			linea.UnFreeze();
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"CambiarNombre")) {
			final cSalesChangeName name=new cSalesChangeName(context,context);
			name.NombreActual=((sdTicketLine)action.infoExtra).getNombre();
			name.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
			name.setCardKind(pEnum.CardKind.Unbound);
			name.setCardParent(context);
			name.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int which, ArrayList<String> selectedItems) {
					if (which==0) {
						String value = name.GetCurrentValue();
						sdTicketLine linea = (sdTicketLine) action.infoExtra;
						linea.Freeze();
						linea.setNombre(value);
						linea.UnFreeze();
					}
					return true;
				}
			});
			name.createLayout("main");
			if (actionBar != null) actionBar.Hide();
		};
		// Same price conversion as the Precio key: a tax-included tariff keeps the typed value,
		// otherwise getPriceWithTaxes turns the net value into the stored price using the units
		// and the article's UnidadValor.
		if (pBasics.isEquals(action.getCode(),"CambiarPrecio")) {
			final cSalesChangeAmount amount=new cSalesChangeAmount(context,context);
			amount.PrecioActual=((sdTicketLine)action.infoExtra).getImporteArticulo();
			amount.EnTarifa=false;
			amount.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
			amount.setCardKind(pEnum.CardKind.Unbound);
			amount.setCardParent(context);
			amount.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int which, ArrayList<String> selectedItems) {
					if (which==0) {
						try {
							Double d=Double.parseDouble(amount.GetCurrentValue());
							sdTicketLine linea = (sdTicketLine) action.infoExtra;
							linea.Freeze();
							if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())) {
								linea.setImporteArticulo(d);
							} else {
								ContentValues artCV=cTicket.GetArticuloByCodigo(linea.getCodigoArticulo());
								linea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(linea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), d, TICKET.GetCabecera().getTipoImpuesto(), linea.getUnidades(), artCV.getAsDouble("UnidadValor")));
							}
							linea.UnFreeze();
						} catch (Exception ex) {
							pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
					}
					return true;
				}
			});
			amount.createLayout("main");
			if (actionBar != null) actionBar.Hide();
		};
		if (pBasics.isEquals(action.getCode(),"TextoCocina")) {
			final cSalesKitchenText text=new cSalesKitchenText(context,context);
			text.TextoActual=((sdTicketLine)action.infoExtra).getTextoCocina();
			text.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
			text.setCardKind(pEnum.CardKind.Unbound);
			text.setCardParent(context);
			text.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
				@Override
				public Boolean ValueButtonClick(Object sender, int which, ArrayList<String> selectedItems) {
					if (which==0) {
						String value = text.GetCurrentValue();
						sdTicketLine linea = (sdTicketLine) action.infoExtra;
						linea.Freeze();
						linea.setTextoCocina(value);
						linea.UnFreeze();
					}
					if (which==1) {
						pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__),context, new pQuestion.OnDialogResult() {
							@Override
							public void onResult(Object sender, pQuestion.DialogResult Result) {
								if (Result== pQuestion.DialogResult.OK) {
									sdTicketLine linea=(sdTicketLine)action.infoExtra;
									linea.Freeze();
									linea.setTextoCocina("");
									linea.UnFreeze();
								}
							}
						});
					}
					return true;
				}
			});
			text.createLayout("main");
			if (actionBar != null) actionBar.Hide();
		};
		// Guest count editor; accepting may also add or update the guest article through
		// IntroAutoArticulo.
		if (pBasics.isEquals(action.getCode(),"Comensales")) {
			ShowComensales();
			if (actionBar != null) actionBar.Hide();
		};
	}

	/**
	 * Sets every line key for the selected line and then refreshes the keyboard. Type rules come
	 * first and permissions are applied afterwards, so a key enabled by type can still be switched
	 * off.
	 */
	public void DoAdjustKeyboard(sdTicketLine linea)
	{
		if ((linea==null) || (cMV==null)) return;
		// Tipo 1 lines get Plus, Minus and Delete. Other lines get neither Plus nor Minus; Delete
		// goes to a tipo 2 master only outside pack mode, and to other types, such as tipo 3
		// children, only inside pack mode. For example a child during pack editing can be deleted
		// but not incremented.
		if (pBasics.isEquals(linea.getTipo(),"1")) {
			cMV.setKeyState("line","Plus",true);
			cMV.setKeyState("line","Minus",true);
			cMV.setKeyState("line","Delete",true);
		} else {
			cMV.setKeyState("line","Plus",false);
			cMV.setKeyState("line","Minus",false);
			if (pBasics.isEquals(linea.getTipo(),"2")) {
				if (IsPack) cMV.setKeyState("line","Delete",false); else cMV.setKeyState("line","Delete",true);
			} else {
				if (IsPack) cMV.setKeyState("line","Delete",true); else cMV.setKeyState("line","Delete",false);
			}
		};

		// Without UP_MODIFICARLINEAS the unit keys are off, and without UP_BORRARLINEAS Delete is
		// off, whatever the type rules set.
		if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_MODIFICARLINEAS))
		{
			cMV.setKeyState("line","Plus",false);
			cMV.setKeyState("line","Minus",false);
		};
		if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS))
		{
			cMV.setKeyState("line","Delete",false);
		};
		// Supplement and modifier keys follow whether the product has any defined; zTicket has to
		// exist at this point.
		if (cTicket.getzTicket().productHasSupplements(linea.getCodigoArticulo())) {
			cMV.setKeyState("line", "Suplementos", true);
		} else {
			cMV.setKeyState("line", "Suplementos", false);
		}
		if (cTicket.getzTicket().productHasModifiers(linea.getCodigoArticulo())) {
			cMV.setKeyState("line", "Modificadores", true);
		} else {
			cMV.setKeyState("line", "Modificadores", false);
		}

		if (pBasics.isEquals(linea.getTipo(), "2")) {
			cMV.setKeyState("line", "Packs", true);
		} else {
			cMV.setKeyState("line", "Packs", false);
		}

		// Invitation needs UP_INVITACIONES and a line that is not a pack child; the name key needs
		// the region flag CAMBIAR_NOMBRE as well as UP_CAMBIARNOMBRE.
		if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_INVITACIONES) && (!pBasics.isEquals(linea.getTipo(),"3"))) {
			cMV.setKeyState("line","Invitar",true);
		} else {
			cMV.setKeyState("line","Invitar",false);
		}

		if (fpRegionData.getConfigBoolean("CAMBIAR_NOMBRE")) {
			if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CAMBIARNOMBRE)) {
				cMV.setKeyState("line", "Nombre", true);
			} else {
				cMV.setKeyState("line", "Nombre", false);
			}
		} else {
			cMV.setKeyState("line", "Nombre", false);
		}

		// The price key uses CanChangePrice with messages off, building the article record from
		// the line's code.
		if (CanChangePrice(linea.getCodigoArticulo(), false,cPersistProducts.generateProduct(linea.getCodigoArticulo()))) {
			cMV.setKeyState("line", "Precio", true);
		}
        else
        {
            cMV.setKeyState("line","Precio",false);
        }

		cMV.refreshCurrentKeyboard();

	}

	public void DoLogin()
	{
		// The login activity receives INSIDEPLANO as true; request code 50 is not one of the codes
		// handled by onActivityResult in this class.
		Intent i=new Intent(context, pUserLogin.class);
		i.putExtra("INSIDEPLANO",true);
		((Activity)context).startActivityForResult(i,50);
	}

    public interface AddProductoThreadListener {
        void OnFinish(boolean good, sdTicketLine line);
    }

    /**
     * Second stage of an add. Checks run in order: a known article, a pack group not yet full,
     * pack articles at plus or minus one unit, then variant selection, weighing, price prompt and
     * stock. Every refusal reports false to onFinish, and every dialog path returns here and
     * resumes from the dialog's handler.
     */
    public final void AddProductoGenericInternal(final String articulo, final Double cantidad, final String asignarCliente, final InfoPackChildren packInfo, final Double priceToApplyNow, final cPersistProducts.cArticulo articleData, final String ordencompra, final iProductGenericAdded onFinish) {
        if (articleData==null)
        {
            if (onFinish!=null) onFinish.completed(false,null);
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_));
            return;
        }
        // A pack child whose group already holds its maximum is refused before anything else is
        // prepared.
        if ((packInfo!=null) && (cPersistFullPacks.isPackGroupMaxComplete(TICKET,packInfo.lineamaster,packInfo.grupopack)))
        {
            pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Ya_ha_completado_este_grupo_del_pack_));
            if (onFinish!=null) onFinish.completed(false,null);
            return;
        }
        // Pack articles (tipo 2) are added one at a time, forward or back, unless the pack is an
        // auto pack; for example 2 units of a regular pack is refused with
        // No_packs_distinto_1_unidad.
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
        // Articles with variants open the matrix picker. A chosen child restarts the whole add
        // through AddProductoGeneric with the child code and its own article, so the out-of-stock,
        // age and price checks run again for it; cancelling reports false.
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
        if(articleData.haspeso) {

            // A scale is used only when one was loaded and it is not in continuous mode. OpenPort
            // returning 0 means the port opened; any other value reports BALANZA_FALLO_PUERTO.
            if (scale != null) {
                if (scale.OpenPort() == 0) {
                    int readStatus;
                    // For this scale model the read command also carries the price. The price,
                    // given or looked up for the ticket tariff, is formatted with the pattern
                    // 000.00 and its separators removed, so 4.5 becomes 00450 and the command
                    // 9800450; both dot and comma are stripped because DecimalFormat uses the
                    // locale's decimal separator.
                    if (pBasics.isEquals("SCA00001", scale.getDeviceModel().getDeviceCode())) {
                        String priceStr = "000.00";
                        DecimalFormat decimalFormat = new DecimalFormat(priceStr);
                        if (priceToApplyNow!=null) priceStr = decimalFormat.format(priceToApplyNow);
                        else {
                            Double defaultPrice = cDBTicket.GetPrice(articulo, TICKET.GetCabecera().getTarifa(),articleData,null,
                                    TICKET.GetCabecera());
                            if (defaultPrice!=null) priceStr = decimalFormat.format(defaultPrice);;
                        }
                        priceStr = priceStr.replace(".","");
                        priceStr = priceStr.replace(",","");
                        String command = "98" + priceStr;
                        // XOR checksum over the first seven characters of the command
                        byte xor = 0;
                        // A one-byte XOR of the first seven characters is appended as the check
                        // character, followed by CR LF; seven characters is the whole command
                        // while the formatted price has three integer digits.
                        for (int i = 0; i < 7; i++) {
                            xor = (byte) (xor ^ (byte) command.charAt(i));
                        }
                        char checksum = (char) xor;
                        command = command + checksum + "\r\n";
                        readStatus = scale.Command_ReadValue(command);
                    } else {
                        readStatus = scale.Command_ReadValue();
                    }
                    // A read status of 0 is a successful read, and the port is closed and disposed
                    // before the value is used. A null weight reports BALANZA_PESO_INCORRECTO, a
                    // zero weight BALANZA_LECTURA_CERO, and a failed read BALANZA_NO_LECTURA.
                    if (readStatus == 0) {
                        Double weight = scale.getReadedValueDecimal();
                        scale.ClosePort();
                        scale.DisposePort();
                        if (weight != null) {
                            if (weight != 0.00) {
                                // Articles whose price must be typed open the price editor with
                                // the weight as quantity. A price already passed in skips this,
                                // which is how the editor's own restart avoids asking a second
                                // time.
                                if (MustChangePrice(articulo,articleData) && priceToApplyNow==null)
                                {
                                    ShowViewChangePriceAuto(articulo, weight, asignarCliente, packInfo,priceToApplyNow,articleData,ordencompra,onFinish);
                                    return;
                                }
                                CheckIfAvailableStock(TICKET, articulo, cantidad, articleData, new AvailableStockListener() {
                                    @Override
                                    public void resultDelivery(boolean stockAvailable) {
                                        if (stockAvailable) {
                                            // The weight read from the scale becomes the line
                                            // units; the price stays whatever was passed in.
                                            final AddProductoRequest REQUEST = new AddProductoRequest();
                                            REQUEST.clientCode = null;
                                            REQUEST.articleCode = articulo;
                                            REQUEST.units = weight;
                                            REQUEST.price = priceToApplyNow;
                                            REQUEST.article = articleData;
                                            REQUEST.packInfo = packInfo;
                                            REQUEST.kitchenOrder = ordencompra;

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


                // Without a usable scale, a quantity of 0 asks for the weight in a dialog preset
                // with the article's tare, and WeightProductClickHandler continues the add. Any
                // other quantity is taken as the weight already known.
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
            // Articles that are not weighed: price prompt if required, then the stock check, then
            // the add thread with the requested units and price.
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
     * Captures the current ticket's terminal and number before the asynchronous work, then
     * resolves the destination, loading the pending ticket when none is given, and lets
     * MoveTicketLineCallback move the line.
     */
    public final void moveLineContent(sdTicketLine LINEA, TicketPending dPENDING, final sdTicket destinyTicket, final IMoveContentCallback afterFinish) {

        String caja = TICKET.GetCabecera().getCaja();
        Integer idn = TICKET.GetCabecera().getNumticket();

        resolveTicket(dPENDING,destinyTicket, new MoveTicketLineCallback(this,afterFinish,LINEA,caja,idn));

    }

    /**
     * Loads the pending ticket for editing, not read-only, from its terminal and number;
     * MoveTicketCompletion receives it with the origin terminal and number captured beforehand.
     */
    public final void loadPendingTicket(final TicketPending dPENDING, final IMoveContentCallback afterFinish) {

        String caja = TICKET.GetCabecera().getCaja();
        Integer idn = TICKET.GetCabecera().getNumticket();

        cDBTicket.cCommGetTicket dbQuerr = new cDBTicket.cCommGetTicket();
        cDBTicket.cCommGetTicketData DATA = new cDBTicket.cCommGetTicketData();

        DATA.CAJA = dPENDING.getTerminal();
        DATA.CODIGO = dPENDING.getTicketNumber();
        DATA.TRAINING = cMainObject.INSTANCE.getTRAINING();
        DATA.ReadOnly = false;
        dbQuerr.SetOncCommCompleted(new MoveTicketCompletion(this,afterFinish,caja,idn));
        dbQuerr.execute(DATA);
    }

    public cTicketViewAdapterV3 GetAdapter() { return adapter; }
    public final void park() {
        if (actionsListener!=null) actionsListener.onPark();
    }

    /**
     * Opens the pack contents editor for a pack line. Outside kiosk the host shows it; in kiosk a
     * cSalesPacks editor is built here behind a busy overlay.
     */
    public final void showPackChildren(sdTicketLine ticketLine, boolean fromPostAdd, final OnShowPackListener callback)
    {
        if (IsKiosk==false)
        {
            clearPendingLines();

            // When the host calls Ready, the working ticket is shown while the original stays in
            // backupTicket. Completed shows backupTicket again, rebuilds the adapter rows when
            // something changed, forwards the result and restarts the host timer.
            supplementsCallback.showPacks(this,TICKET,ticketLine,ticketLine.getCodigoArticulo(),this.mLanguage,fromPostAdd,new OnShowPackListener() {
                @Override
                public void Completed(boolean hasChanges)
                {

                    ShowTicketNoCheckJourney(backupTicket);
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

            // The overlay is created under lock so a second open cannot add another; it is
            // destroyed 600 ms after the editor reports it is shown, or after it closes, again
            // under lock.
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
            // Closing the kiosk editor rebuilds the rows, restarts the timer and reports
            // Completed(true), whether or not anything changed.
            PACKS.setOnWindowCloseListener(new fpGenericData.OnWindowCloseListener() {
                @Override
                public void listener(boolean value) {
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
     * Changes the units of an existing line by the given delta. The stock check uses the delta,
     * and the request sets isIncrement with the delta in importe and the line in existingLine,
     * leaving units and price as zero placeholders. When the thread finishes only the line-detail
     * view is refreshed; a stock refusal sends nothing further.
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

        // Scrolls directly when already on the main thread and otherwise posts the scroll there;
        // failures, such as a missing list, are ignored.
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

    public void InitProcLastItemLegacy(final Integer last) {

        // Each call cancels the pending timer and schedules a new ScrollTimerTask 600 ms later, so
        // a burst of calls scrolls once, to the last position given.
        if (legacyTimer==null) legacyTimer = new Timer();
        else {
            legacyTimer.cancel();
            legacyTimer.purge();
            legacyTimer = new Timer();
        }
        legacyTimer.schedule(new ScrollTimerTask(this,last), 600);

    }
    public OnLineaDescartadaListener lineaDescartadaListener;
    public boolean pendingFlag;

    /**
     * One unit of work for AddProductoThread. A normal add fills articleCode, units, price,
     * article, packInfo and kitchenOrder; an increment sets isIncrement with the delta in importe
     * and the line in existingLine; deletePack with packInfo only reprices a pack group after a
     * child was deleted.
     */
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
        public Boolean isIncrement=false;
        public boolean deletePack=false;
        public sdTicketLine existingLine;

        public AddProductoRequest() {}
        public Double amount = null;
        public Double extraAmount;
        public Double basePrice = null;
    }
  public interface ICompletedCallback {
    void completed();
  }

  public interface ITicketMoveToUserCallback {
    void completed(boolean result);
  }

  public void IntroAutoArticulo(final Double unidades) {
    // The guest article code comes from config CLNT/ARTICULOCOMENSALES; with none configured
    // nothing happens.
    final String artcod = fpConfigData.getConfig("CLNT","ARTICULOCOMENSALES");
    boolean ok = false;
    if (pBasics.isNotNullAndEmpty(artcod)) {
      synchronized (TICKET.lineasLockObject) {
        for (sdTicketLine linea : TICKET.GetLineasTicket()) {
          // Each active line of that article opens its own question, and each OK sets the new
          // count on every active line of the article. When no active line is found, the article
          // is added with the guest count as units.
          if ((pBasics.isEquals(linea.getCodigoArticulo(),artcod)) && (pBasics.isEquals(linea.getEstado(),"D")==false)) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.DESEAACTUALIZARARTICULOAUTO),context,new pQuestion.OnDialogResult() {
              @Override
              public void onResult(Object sender, pQuestion.DialogResult result) {
                if (result==pQuestion.DialogResult.OK) {
                  synchronized (TICKET.lineasLockObject) {
                    for (sdTicketLine linea : TICKET.GetLineasTicket()) {
                      if ((pBasics.isEquals(linea.getCodigoArticulo(),artcod)) && (pBasics.isEquals(linea.getEstado(), "D") == false)) {
                        linea.Freeze();
                        linea.setUnidades(unidades);
                        linea.UnFreeze();
                      }
                    }
                  }
                }
              }
            });
            ok=true;
          }
        }
      }
      if (!ok) {
        cPersistProducts.cArticulo articulo = cPersistProducts.generateProduct(artcod);
        // Passes an empty text, no pack and no completion, so the usual add checks apply and
        // nobody is told the outcome.
        AddProductoGeneric(artcod,unidades,null,null,null,articulo,"",null);
      }
    }
  }

  /**
   * Asks for a price, starting from the tariff price for the article and units. Accepting restarts
   * the add through AddProductoGeneric with the typed price; since that price is no longer null,
   * MustChangePrice is skipped and the editor does not open again. A bad entry reports false and
   * makes the handler return false.
   */
  public final void askChangePrice(final String codigoarticulo,final Double unidades,final String tarifaespecial,final InfoPackChildren packsinfo,final Double preciosinmodif,final cPersistProducts.cArticulo articulo,final String texto,final iProductGenericAdded completed) {
    final cSalesChangeAmount changeDialog = new cSalesChangeAmount(context,context);
    changeDialog.PrecioActual=cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(),codigoarticulo,TICKET.GetCabecera().getTipoImpuesto(),unidades,articulo.pertenecea,articulo.unidadvalor);
    changeDialog.EnTarifa=false;
    changeDialog.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
    changeDialog.setCardKind(pEnum.CardKind.Unbound);
    changeDialog.setCardParent(context);
    changeDialog.setOnSetValueButtonClickHandler((changeDialog1, index, data) -> {
      if (index==0) {
        try {
          final Double preciosinmodif2 = Double.parseDouble(changeDialog.GetCurrentValue());
          AddProductoGeneric(codigoarticulo,unidades,tarifaespecial,packsinfo,preciosinmodif2,articulo,texto,completed);
        } catch (Exception ex) {
          if (completed!=null) completed.completed(false,null);
          pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
          return false;
        }
      }
      return true;
    });
    changeDialog.createLayout("main");
  }

  /**
   * Like askChangePrice but in tariff mode: the typed price is used for the add, with no
   * completion, and is also written to the ticket's tariff for this article through
   * SetImporteArticulo, after which the callback receives the code and the price.
   */
  public final void askChangeTariff(final String codigoarticulo,final Double unidades,final String tarifaespecial,final InfoPackChildren packsinfo,final Double preciosinmodif,final cPersistProducts.cArticulo articulo,final String texto,final ITarifaPriceChangedCallback completed) {
    final cSalesChangeAmount changeDialog = new cSalesChangeAmount(context,context);
    changeDialog.PrecioActual=cTicket.GetImporteArticulo(TICKET.GetCabecera().getTarifa(),codigoarticulo,TICKET.GetCabecera().getTipoImpuesto(),unidades,articulo.pertenecea,articulo.unidadvalor);
    changeDialog.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Tarifa));
    changeDialog.EnTarifa=true;
    changeDialog.setCardKind(pEnum.CardKind.Unbound);
    changeDialog.setCardParent(context);
    changeDialog.setOnSetValueButtonClickHandler((changeDialog1, index, data) -> {
      if (index==0) {
        try {
          final Double preciosinmodif2 = Double.parseDouble(changeDialog.GetCurrentValue());
          AddProductoGeneric(codigoarticulo,unidades,tarifaespecial,packsinfo,preciosinmodif2,articulo,texto,null);
          cTicket.SetImporteArticulo(TICKET.GetCabecera().getTarifa(),codigoarticulo,preciosinmodif2);
          if (completed != null) completed.completed(codigoarticulo,preciosinmodif2);
        } catch (Exception ex) {
          pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
          return false;
        }
      }
      return true;
    });
    changeDialog.createLayout("main");
  }
  /**
   * Both only forward to the host's OnActionsListener when one is set.
   */
  public final void notifyStartTimer() {
    if (actionsListener!=null) actionsListener.onStartTimer();
  }
  public final void notifyStartTimerOrPark() {
    if (actionsListener!=null) actionsListener.onStartTimerOrPark();
  }

  // Moves the leading product and pack lines (with their pack children) into the destination ticket
  public void MoveTicketContent(sdTicket ticketOrigin,sdTicket ticketDestination,final IMoveContentDoneCallback completed) {
    boolean ok;


    int i;
    sdTicketLine linesource;
    sdTicketLine lineadestilsn;
    // Moves lines from the start of the origin while its first line is a product (tipo 1) or a
    // pack (tipo 2); the first line of any other type ends the loop. Each moved line is copied
    // together with its units and kitchen units.
    for (boolean finished = false; finished == false;) {
      finished = true;
      if (ticketOrigin.GetLineasTicket().size() > 0) {
        if ((pBasics.isEquals(ticketOrigin.GetLineasTicket().get(0).getTipo(),"1")) || (pBasics.isEquals(ticketOrigin.GetLineasTicket().get(0).getTipo(),"2")))    {
          finished = false;
          lineadestilsn = ticketDestination.AddLineaTicket();

          cTicket.getzTicket().DuplicateLinea(ticketOrigin.GetLineasTicket().get(0), lineadestilsn);

          lineadestilsn.setUnidades(ticketOrigin.GetLineasTicket().get(0).getUnidades());
          lineadestilsn.setUnidadesCocina(ticketOrigin.GetLineasTicket().get(0).getUnidadesCocina());
          // Numbering uses the destination size after AddLineaTicket, so in an empty destination a
          // pack with two children moves as 1001, with its children 1002 and 1003 pointing at
          // 1001.
          lineadestilsn.setLinea(1000 + ticketDestination.GetLineasTicket().size());
          // For a pack, each pass copies every child whose PerteneceA is the pack's number, points
          // the copy at the new pack number and deletes the child from the origin; passes repeat
          // until one finds no child, so the loop depends on DeleteLineaTicket taking the line out
          // of the list.
          if (pBasics.isEquals(ticketOrigin.GetLineasTicket().get(0).getTipo(), "2")) {
            ok = false;
            while (ok == false) {
              synchronized (ticketOrigin.lineasLockObject) {
                ok = true;
                for (i = 0; i < ticketOrigin.GetLineasTicket().size(); i++) {
                  linesource = ticketOrigin.GetLineasTicket().get(i);
                  if ((pBasics.isEquals(linesource.getTipo(),"3")) && (linesource.getPerteneceA()==ticketOrigin.GetLineasTicket().get(0).getLinea())) {
                    sdTicketLine lineadesti = ticketDestination.AddLineaTicket();
                    cTicket.getzTicket().DuplicateLinea(linesource, lineadesti);
                    lineadesti.setUnidades(linesource.getUnidades());
                    lineadesti.setLinea(1000 + ticketDestination.GetLineasTicket().size());
                    lineadesti.setPerteneceA(lineadestilsn.getLinea());
                    ticketOrigin.DeleteLineaTicket(Integer.valueOf(i));
                    ok=false;
                  }
                }
              }
            }
          }
          // The origin's first line is removed only after its children have gone, and the moved
          // pack's completeness is recomputed against the destination.
          ticketOrigin.GetLineasTicket().remove(0);
          lineadestilsn.setIsPackComplete(cPersistFullPacks.isPackComplete(ticketDestination,lineadestilsn));
        }
      }
    }
    // When both tickets share a tariff, the origin is re-priced with the destination tariff before
    // completion is reported; otherwise completion is immediate.
    if (pBasics.isEquals(ticketOrigin.GetCabecera().getTarifa(),ticketDestination.GetCabecera().getTarifa())) {
      cTicket.Cambiar_Tarifa_Ticket(ticketOrigin, ticketDestination.GetCabecera().getTarifa(), null, true, () -> {
        if (completed!=null) completed.completed();
      });
    } else {
      if (completed!=null) completed.completed();
    }
  }

  /**
   * Copies one line, and for a pack its children, to the destination and deletes it from the
   * origin. Children are removed with remove(i) and the scan restarts from the beginning after
   * each removal, so no index is skipped.
   */
  public void MoveTicketLine(sdTicket ticketOrigin, sdTicket ticketDestination, sdTicketLine linea,final ICompletedCallback completed) {
    boolean ok;

    sdTicketLine lineadestilsn = ticketDestination.AddLineaTicket();
    cTicket.getzTicket().DuplicateLinea(linea, lineadestilsn);

    lineadestilsn.setUnidades(linea.getUnidades());
    lineadestilsn.setUnidadesCocina(linea.getUnidadesCocina());
    lineadestilsn.setLinea(1000 + ticketDestination.GetLineasTicket().size());
    if (pBasics.isEquals(linea.getTipo(), "2")) {
      ok = false;
      while (ok == false) {
        synchronized (ticketOrigin.lineasLockObject) {
          ok = true;
          for (int i = 0; i < ticketOrigin.GetLineasTicket().size(); i++) {
            sdTicketLine linesource = ticketOrigin.GetLineasTicket().get(i);
            if ((pBasics.isEquals(linesource.getTipo(),"3")) && (pBasics.isEquals(linesource.getPerteneceA(),linea.getLinea()))) {
              sdTicketLine lineadesti = ticketDestination.AddLineaTicket();
              cTicket.getzTicket().DuplicateLinea(linesource, lineadesti);
              lineadesti.setUnidades(linesource.getUnidades());
              lineadesti.setLinea(1000 + ticketDestination.GetLineasTicket().size());
              lineadesti.setPerteneceA(lineadestilsn.getLinea());
              ticketOrigin.GetLineasTicket().remove(i);
              ok=false;
              break;
            }
          }
        }
      }
      lineadestilsn.setIsPackComplete(cPersistFullPacks.isPackComplete(ticketDestination,lineadestilsn));
    }
    ticketOrigin.DeleteLineaTicket(linea);
    if (completed!=null) completed.completed();
  }

  /**
   * Lists regular users other than admin by name, sorted, preselecting the ticket creator, or
   * nothing (index -1) when the creator is not in the list. The tap goes to
   * UserSelectDialogListener together with the line to move.
   */
  public void MoveTicketLineToUser(final sdTicketLine lineaAMover,final ITicketLineMoveToUserCallback completed) {
    ArrayList<ContentValues> users = cDBUsers.getRegularScaleUsersWithoutAdmin();
    ArrayList<String> userNames = new ArrayList<>();
    for (ContentValues user : users) {
      userNames.add(user.getAsString("Nombre"));
    }

    userNames.sort(new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return o1.compareTo(o2);
      }
    });

    String[] items = userNames.toArray(new String[userNames.size()]);

    String userCode = TICKET.GetCabecera().getUsuarioCreacion();
    String userName = "";
    for (ContentValues user : users) {
      if (pBasics.isEquals(user.getAsString("Codigo"),userCode) == true) {
        userName = user.getAsString("Nombre");
        break;
      }
    }

    int selectedItem = -1;
    for (int i = 0; i < items.length; i++) {
      if (pBasics.isEquals(items[i],userName) == true) {
        selectedItem = i;
        break;
      }
    }

    clearPendingLines();
    isChecking = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
    builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        // Dismissing without a choice reports false and restarts the timer or parks the ticket.
        if (isChecking == false) {
          if(completed!=null) completed.completed(false);
          notifyStartTimerOrPark();
        }
      }
    });
    UserSelectDialogListener listener = new UserSelectDialogListener(this,items,users,userCode,completed,lineaAMover);
    builder.setSingleChoiceItems(items, selectedItem, listener);
    builder.create().show();
  }

  public void MoveTicketLineToUserTicket(sdTicketLine linea,TicketPending Ticket,sdTicket DestinationTICKET,boolean confirm,final IMoveContentCallback completed) {
    // With confirm the move waits for OK, and a cancel reports false.
    if (confirm==true) {
      cCore c = cCore.INSTANCE;
      pQuestion.RunNoModal(c.getMasterLanguageString("Informacion_al_usuario"), c.getMasterLanguageString("MOVE_TICKET_LINE_TO_EMPLOYEE"), context, 5,new pQuestion.OnDialogResult() {
        @Override
        public void onResult(Object sender, pQuestion.DialogResult result) {
          if (result==pQuestion.DialogResult.OK) {
            moveLineContent(linea,Ticket,DestinationTICKET,completed);
          } else {
            if (completed!=null) completed.completed(false);
          }
        }
      });
    } else {
      moveLineContent(linea,Ticket,DestinationTICKET,completed);
    }
  }

  /**
   * Reassigns the whole ticket to a chosen user. Choosing the current creator reports false; a
   * user with a pending ticket gets this ticket's content merged into it after confirmation;
   * otherwise only the creator code changes and true is reported.
   */
  public void MoveTicketToUser(final ITicketMoveToUserCallback completed) {
    ArrayList<ContentValues> users = cDBUsers.getRegularScaleUsersWithoutAdmin();
    ArrayList<String> userNames = new ArrayList<>();
    for (ContentValues user : users) {
      userNames.add(user.getAsString("Nombre"));
    }

    userNames.sort(new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
      return o1.compareTo(o2);
      }
    });

    String[] items = userNames.toArray(new String[userNames.size()]);

    String userCode = TICKET.GetCabecera().getUsuarioCreacion();
    String userName = "";
    for (ContentValues user : users) {
      if (pBasics.isEquals(user.getAsString("Codigo"),userCode) == true) {
      userName = user.getAsString("Nombre");
      break;
      }
    }

    int selectedItem = -1;
    for (int i = 0; i < items.length; i++) {
      if (pBasics.isEquals(items[i],userName) == true) {
      selectedItem = i;
      break;
      }
    }

    clearPendingLines();
    isChecking = false;
    AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());
    builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
      if (isChecking == false) {
        if(completed!=null) completed.completed(false);
        notifyStartTimer();
      }
      }
    });
    builder.setSingleChoiceItems(items, selectedItem, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      isChecking = true;
      String item = items[which];
      ContentValues result = null;
      for (ContentValues options : users) {
        // The chosen name is matched back by Nombre, so with two users sharing a name the first in
        // the list is used.
        if (pBasics.isEquals(options.getAsString("Nombre"),item) == true) {
        result = options;
        break;
        }
      }

      if (result != null) {
        if (pBasics.isEquals(result.getAsString("Codigo"),userCode) == true) {
          notifyStartTimerOrPark();
          if (completed!=null) completed.completed(false);
        } else {
          if (TICKET!=null) {
            // The pending ticket is looked up for the chosen user in the current training mode.
            TicketPending Ticket = cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(),result.getAsString("Codigo"));
            if (Ticket != null) {
              MoveTicketToUserTicket(Ticket,true,new IMoveContentCallback() {
                @Override
                public void completed(boolean result) {
                  notifyStartTimerOrPark();
                  if (completed!=null) completed.completed(result);
                }
              });
            } else {
              // No pending ticket for that user: only the creator changes, and the lines stay in
              // this ticket.
              TICKET.GetCabecera().setUsuarioCreacion(result.getAsString("Codigo"));
              notifyStartTimerOrPark();
              if (completed!=null) completed.completed(true);
            }
          }
        }
      }
      dialog.dismiss();
      }
    });
    builder.create().show();
  }
  public interface IMoveContentDoneCallback {
    void completed();
  }
  public boolean stateFlag;

    /**
     * Only canchangeprice S forces the price prompt during an add; N and U do not. The article
     * must not be null.
     */
    public boolean MustChangePrice(String idProduct, cPersistProducts.cArticulo item) {
        boolean result = false;
        if (pBasics.isEquals(item.canchangeprice, "S")) result = true;
        return result;
    }

    public final void clearPendingLines() {
        if (actionsListener != null) actionsListener.onStopTimer();
    }


    /**
     * Returns the host's answer, or true when no ICanEditTicket is set.
     */
    public final boolean canSaveTicket() {
        if (canEditTicket != null) {
            return canEditTicket.getCanEditTicket();
        }
        return true;
    }

    public final void finishTicket() {
        // Posted to the main thread so the host's header callback runs there whatever thread
        // finished the ticket.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cabeceraCallback != null) cabeceraCallback.showCabecera(TICKET);
            }
        });
    }

    /**
     * Stores the three values that every create-on-demand path passes to CreateNewTicket.
     */
    public void PreCreateNewTicket(String secondsCode, String scanHere, String terminal) {
        cachedText = secondsCode;
        newTicketSecond = scanHere;
        caja = terminal;

    }

    public final int countActiveLines(sdTicket TICKET) {
        // Counts lines whose state is A, skipping discarded lines in state D; a null line list
        // counts 0.
        int result = 0;

        // Sanity check
        ArrayList<sdTicketLine> lines = TICKET.GetLineasTicket();
        if (lines == null) return result;

        for (sdTicketLine tikLine : TICKET.GetLineasTicket()) {
            if (pBasics.isEquals("A", tikLine.getEstado())) {
                result++;
            }
        }

        return result;
    }


    // ===================================================================
// LoadTicket(...)
// ===================================================================
    public final void resolveTicket(TicketPending item, sdTicket ticket, ITicketCompletedCallback notifyTicket) {

        // A ticket already in hand is passed on at once. Otherwise it is loaded for editing from
        // the pending ticket's terminal and number; a failed or empty load shows an error and
        // passes null, so callers have to handle a null ticket.
        if (ticket != null) {
            if (notifyTicket != null) notifyTicket.completed(ticket);
            return;
        }

        cDBTicket.cCommGetTicket getTicket = new cDBTicket.cCommGetTicket();

        cDBTicket.cCommGetTicketData dataIn = new cDBTicket.cCommGetTicketData();
        dataIn.CAJA = item.getTerminal();
        dataIn.CODIGO = item.getTicketNumber();
        dataIn.TRAINING = cMainObject.INSTANCE.getTRAINING();
        dataIn.ReadOnly = false;

        getTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                if ((ticket != null) && (result == syTickets.syResult.syOK)) {
                    if (notifyTicket != null) notifyTicket.completed(ticket);
                } else {
                    cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_), "");
                    if (notifyTicket != null) notifyTicket.completed(null);
                }
            }
        });
        getTicket.execute(dataIn);
    }


    /**
     * Switches the panel to the extended header, hiding the line list, then fills dates, guests,
     * parking, kitchen number, customer and external-order sections from the adapter's header. The
     * fields are filled only when the adapter has a header, while the list is hidden in every
     * case.
     */
    public final void refreshHeaderInfo() {
        this.headerExtendedInformationVisible = true;

        if (this.recyclerView.getVisibility() != View.GONE)
            this.recyclerView.setVisibility(View.GONE);
        if (this.extendedHeaderScroll.getVisibility() != View.VISIBLE)
            this.extendedHeaderScroll.setVisibility(View.VISIBLE);

        // La cabecera extendida
        if ((adapter != null) && (adapter.getTicketCabecera() != null)) {

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCreationDate)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionModificationDate)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCreationDate)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textModificationDate)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            // Dates are parsed with the compact pattern and shown in the default locale's
            // date-time format; an empty or unparsable value shows an empty field.
            String sTime = "";
            try {
                String sUtcTime = adapter.getTicketCabecera().getFechaCreacion();
                Date utcDate = dateFormat.parse(sUtcTime);

                //format as per default locale
                sTime = java.text.DateFormat.getDateTimeInstance().format(utcDate);
            } catch (Exception ignored) {
                sTime = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCreationDate)).setText(sTime);

            sTime = "";

            try {
                String sUtcTime = adapter.getTicketCabecera().getFechaModificacion();
                Date utcDate = dateFormat.parse(sUtcTime);

                //format as per default locale
                sTime = java.text.DateFormat.getDateTimeInstance().format(utcDate);
            } catch (Exception ignored) {
                sTime = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textModificationDate)).setText(sTime);

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionNumGuests)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textNumGuests)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            String sTime2 = "";

            try {
                sTime2 = String.valueOf(adapter.getTicketCabecera().getComensales());
            } catch (Exception ignored) {
                sTime2 = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textNumGuests)).setText(sTime2);

            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionParkingName)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNumber)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textParkingName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
            ((TextView) extendedHeaderScroll.findViewById(R.id.textKitchenNumber)).setTypeface(cMainObject.INSTANCE.getTf_Bold());

            ((TextView) extendedHeaderScroll.findViewById(R.id.textParkingName)).setText(adapter.getTicketCabecera().getNombreParking());

            sTime2 = "";

            try {
                sTime2 = String.valueOf(adapter.getTicketCabecera().getCodigoCocina());
            } catch (Exception ignored) {
                sTime2 = "";
            }

            ((TextView) extendedHeaderScroll.findViewById(R.id.textKitchenNumber)).setText(sTime2);

            // Indicador de proforma impresa
            if (pBasics.isEquals("S",adapter.getTicketCabecera().getProformaPrinted())) {
                // The proforma badge shows only when ProformaPrinted is S.
                extendedHeaderScroll.findViewById(R.id.layoutProformaPrinted).setVisibility(View.VISIBLE);
            } else {
                extendedHeaderScroll.findViewById(R.id.layoutProformaPrinted).setVisibility(View.GONE);
            }

            // No customer code: an external order shows its customer from the ticket's extra
            // values with N/A as code, and any other ticket hides the customer section. With a
            // code, name, address and notes come from the customer table, and a missing row leaves
            // the previous text in place.
            if (!(pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCliente()))) {
                if (adapter.getTicketCabecera().isExternalOrderBoolean()){
                    extendedHeaderScroll.findViewById(R.id.imageCustomer).setVisibility(View.VISIBLE);
                    extendedHeaderScroll.findViewById(R.id.layoutCustomer).setVisibility(View.VISIBLE);

                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerNotes)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setText("N/A");

                    if (adapter.getTicket() != null) {
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setText(adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerName"));
                        String ss = adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerAddress") + ", " + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerApartment");
                        String città = adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerCity") + " · " + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerZip") + " · " + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerState") + "\n" + adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerPhone");
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setText(ss);
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setText(città);
                        ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerNotes)).setText(adapter.getTicket().GetInfoExtraTicketValue("OrderCustomerExtra"));
                    }
                }
                else {
                    extendedHeaderScroll.findViewById(R.id.imageCustomer).setVisibility(View.GONE);
                    extendedHeaderScroll.findViewById(R.id.layoutCustomer).setVisibility(View.GONE);
                }
            } else {
                extendedHeaderScroll.findViewById(R.id.imageCustomer).setVisibility(View.VISIBLE);
                extendedHeaderScroll.findViewById(R.id.layoutCustomer).setVisibility(View.VISIBLE);

                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionCustomerNotes)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setTypeface(cMainObject.INSTANCE.getTf_Normal());
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setTypeface(cMainObject.INSTANCE.getTf_Normal());

                ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerCode)).setText(adapter.getTicketCabecera().getCliente());

                ContentValues customerValues = cTicket.GetClienteByCodigo(adapter.getTicketCabecera().getCliente());
                if (customerValues != null) {
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerName)).setText(customerValues.getAsString("Nombre"));
                    String ss = customerValues.getAsString("Direccion");
                    String città = customerValues.getAsString("Poblacion") + " · " + customerValues.getAsString("CPostal") + " · " + customerValues.getAsString("Provincia");
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress1)).setText(ss);
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerAddress2)).setText(città);
                    ((TextView) extendedHeaderScroll.findViewById(R.id.textCustomerNotes)).setText(customerValues.getAsString("Observaciones"));
                }
            }

            // Order notes, when present, are shown after the hub_order_notes caption; otherwise
            // the caption is hidden.
            String tx = adapter.getTicket().GetInfoExtraTicketValue("OrderSpecialNotes");
            if (pBasics.isNotNullAndEmpty(tx)) {
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setVisibility(View.VISIBLE);
                ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setText(cCommon.getLanguageString("hub_order_notes") + " " + tx);
            } else ((TextView) extendedHeaderScroll.findViewById(R.id.textCaptionKitchenNotes)).setVisibility(View.GONE);

            // An external order is recognised by OrderCompanyId. Company and service logos load
            // asynchronously through Coil into their image views, without crossfade.
            if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderCompanyId")))) {
                extendedHeaderScroll.findViewById(R.id.imageExternalCompany).setVisibility(View.VISIBLE);
                extendedHeaderScroll.findViewById(R.id.layoutExternalOrder).setVisibility(View.VISIBLE);

                if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderCompanyId")))) {
                    cOrderingCompany item = cDBOrderingCompanies.getOrderingCompanyById(adapter.getTicket().GetInfoExtraTicketValue("OrderCompanyId"));
                    if (item != null) {
                        ImageLoader imageLoader90 = Coil.imageLoader(context);
                        ImageRequest req90 = new ImageRequest.Builder(context)
                                .data(item.url)
                                .crossfade(false)
                                .target((ImageView) this.extendedHeaderScroll.findViewById(R.id.imageExternalCompany))
                                .build();
                        imageLoader90.enqueue(req90);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderingCompanyName)).setTypeface(cMainObject.INSTANCE.getTf_Bold());
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderingCompanyName)).setText(item.oName);
                    }
                }
                if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderServiceId")))) {
                    cOrderingService item = cDBOrderingServices.getOrderingServiceById(adapter.getTicket().GetInfoExtraTicketValue("OrderServiceId"));
                    if (item != null) {
                        ImageLoader imageLoader90 = Coil.imageLoader(context);
                        ImageRequest req90 = new ImageRequest.Builder(context)
                                .data(item.url)
                                .crossfade(false)
                                .target((ImageView) this.extendedHeaderScroll.findViewById(R.id.imageExternalService))
                                .build();
                        imageLoader90.enqueue(req90);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderingServiceName)).setText(item.oName);
                    }
                }
                if ((pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderCode")))) {
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textCaptionOrderNumber)).setText(cCommon.getLanguageString(R.string.xhi_order_code));
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textOrderNumber)).setText(Html.fromHtml("<b> " + adapter.getTicket().GetInfoExtraTicketValue("OrderCode") + "</b>"));
                }

                // For an external order the paid label is shown on every branch: only the exact
                // text true gives the paid wording, and any other value or none gives not paid.
                if (pBasics.isNotNullAndEmpty(adapter.getTicket().GetInfoExtraTicketValue("OrderIsPaid"))) {
                    if (pBasics.isEquals(adapter.getTicket().GetInfoExtraTicketValue("OrderIsPaid"), "true")) {
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setVisibility(View.VISIBLE);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setText(cCommon.getLanguageString(R.string.External_Order_Paid));
                    } else {
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setVisibility(View.VISIBLE);
                        ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setText(cCommon.getLanguageString(R.string.External_Order_Not_Paid));
                    }
                } else {
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setVisibility(View.VISIBLE);
                    ((TextView) this.extendedHeaderScroll.findViewById(R.id.textAlreadyPaid)).setText(cCommon.getLanguageString(R.string.External_Order_Not_Paid));
                }
            } else {
                extendedHeaderScroll.findViewById(R.id.imageExternalCompany).setVisibility(View.GONE);
                extendedHeaderScroll.findViewById(R.id.layoutExternalOrder).setVisibility(View.GONE);
            }
        }
    }

    public interface ITicketCompletedCallback {
        void completed(sdTicket ticket);
    }

    /**
     * With bConfirm the content is loaded only after OK, and a cancel reports false.
     */
    public void MoveTicketToUserTicket(final TicketPending pendingTicket, boolean bConfirm, final IMoveContentCallback callback) {

        if (bConfirm) {
            cCore core = cCore.INSTANCE;
            pQuestion.RunNoModal(
                    core.getMasterLanguageString("Informacion_al_usuario"),
                    core.getMasterLanguageString("MOVE_TICKET_CONTENT_TO_EMPLOYEE_TICKET"),
                    context, 5, new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK) {
                                loadPendingTicket(pendingTicket, callback);
                            } else {
                                if (callback != null) callback.completed(false);
                            }
                        }
                    });
        } else {
            loadPendingTicket(pendingTicket, callback);
        }
    }

    public void RefreshTicketView() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    public TextView clientFiscalIdText;
    public boolean viewFlag;
    public interface ISaveTicket {
        public void completed(syTickets.syResult result);
    }
    public interface ISaveTicketListener {
        public void OnComplete();
    }
    public interface IShowAskCustomerPhonCallback {
        public void WindowClosed(boolean isOK);
    }

    /**
     * Saves asynchronously and passes the result to the callback; with no ticket nothing runs and
     * the callback is not called.
     */
    public void SaveTicket(final ISaveTicket saveCallback) {
        if (TICKET!=null) {
            cDBTicket.cCommSaveTicket c = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData d = new cDBTicket.cCommSaveTicketData();

            d.TRAINING = cMainObject.INSTANCE.getTRAINING();
            d.TICKET=TICKET;

            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket t) {
                    if (saveCallback != null)
                        saveCallback.completed(result);
                }
            });

            c.execute(d);
        }
    }

    /**
     * Saves with the lock-no-kitchen command and reacts only to failure, showing ERROR_SAVE_TICKET
     * on the main thread.
     */
    public void SaveTicketAndLockNoKitchen() {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicketAndLockNoKitchen c = new cDBTicket.cCommSaveTicketAndLockNoKitchen();
            cDBTicket.cCommSaveTicketAndLockNoKitchenData d = new cDBTicket.cCommSaveTicketAndLockNoKitchenData();

            d.TRAINING = cMainObject.INSTANCE.getTRAINING();
            d.TICKET = TICKET;

            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket t) {
                    if (result != syTickets.syResult.syOK) {
                        Handler h = new Handler(Looper.getMainLooper());
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                pMessage.ShowMessage(
                                        context,
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                                        cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                                        pEnum.MessageKind.Error
                                );
                            }
                        });
                    }
                }
            });
            c.execute(d);
        }
    }

    /**
     * Saves with UNLOCK set, and the rebuild below runs whatever the result. With no ticket the
     * callback runs at once.
     */
    public void SaveTicketAndUnLock(final ISaveTicketListener callback) {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket c = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData d = new cDBTicket.cCommSaveTicketData();

            d.TRAINING = cMainObject.INSTANCE.getTRAINING();
            d.TICKET = TICKET;
            d.UNLOCK = true;

            c.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
                @Override
                public void onCompleted(syTickets.syResult result, sdTicket t) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read-only is set before DataReconstruct so the rebuilt rows pick
                            // up the new state. Here adapter must not be null, because nothing in
                            // this path checks it.
                            adapter.ReadOnly = true;
                            adapter.DataReconstruct();
                            if (callback != null)
                                callback.OnComplete();
                        }
                    });
                }
            });
            c.execute(d);
        } else {
            if (callback != null)
                callback.OnComplete();
        }
    }

    /**
     * A line not fully sent, with units different from kitchen units, is sent after confirmation
     * through ClaimToKitchenDialogListener. A fully sent line already claimed shows a message;
     * otherwise ClaimProductToKitchen asks to claim it.
     */
    public void SendProductToKitchen(final cTicketViewAdapterItemV3 item) {
        if (item == null) return;
        if (item.getTicketLinea() == null) return;

        if (!item.getTicketLinea().getUnidades().equals(item.getTicketLinea().getUnidadesCocina())) {
            pQuestion.RunNoModal(
                    cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cCore.INSTANCE.getMasterLanguageString("SEND_PRODUCT_TO_KITCHEN"),
                    context,
                    5,
                    new pQuestion.OnDialogResult() {
                        @Override
                        public void onResult(Object sender, pQuestion.DialogResult result) {
                            if (result == pQuestion.DialogResult.OK)
                                new ClaimToKitchenDialogListener(cTicketView.this, item).onResult(sender, result);
                        }
                    }
            );
        } else {
            if (item.getTicketLinea().isClaimedToKitchen()) {
                pMessage.ShowMessage(
                        context,
                        cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                        cCore.INSTANCE.getMasterLanguageString("CLAIM_PRODUCT_TO_KITCHEN_DONE"),
                        pEnum.MessageKind.Alert
                );
                return;
            }
            ClaimProductToKitchen(item);
        }
    }

    public void ShowAskCustomerPhone(final IShowAskCustomerPhonCallback callback) {
        if ((fpConfigData.isAskForCustomerPhoneEnabled()) && (!psCommon.currentPragma.isKiosk)) {
            final cSalesCustomerPhone customerPhone = new cSalesCustomerPhone(context, context);
            if (TICKET != null) customerPhone.CurrentCustomerPhone = TICKET.GetInfoExtraTicketValue("CUSTOMER_ENTERED_PHONE");
            customerPhone.setCardCaption(cCommon.getLanguageString(R.string.enter_customer_phone_number_title_pos));
            customerPhone.setCardKind(pEnum.CardKind.Unbound);
            customerPhone.setCardParent(context);

            customerPhone.setOnSetValueButtonClickHandler(
                    new cSalesCustomerPhone.ISalesCustomerPhone() {
                        @Override
                        public boolean ValueButtonClick(int id, String value) {
                            if (id == 0) {
                                String _cuscomercustomerPhone = customerPhone.GetCurrentValue();
                                if (!pBasics.isNotNullAndEmpty(_cuscomercustomerPhone)) {
                                    pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.enter_phone_value_pos), pEnum.MessageKind.Alert);
                                    return false;
                                } else {
                                    TICKET.SetInfoExtraTicket("CUSTOMER_ENTERED_PHONE", _cuscomercustomerPhone);
                                }
                            }
                            return true;
                        }
                    }
            );
            customerPhone.createLayout("main");
        } else {
            if (callback != null) callback.WindowClosed(false);
        }
    }

    /**
     * Posts the header refresh to the main thread. A null adapter clears the panel; otherwise the
     * kiosk or regular layout is filled.
     */
    public void ShowCabecera() {
        pLoggerConsole.d("TESTSALES", "Entering ShowCabecera()");
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                if (adapter == null) {
                    ShowEmptyTicket();
                    return;
                }

                if (IsKiosk) {
                    ShowCabecera_Kiosk();
                } else {
                    ShowCabecera_Regular();
                }
            }
        });
    }

    public void ShowCabecera_Kiosk() {
        // The host callback runs first, even when the header views were never built.
        if (cabeceraCallback != null) cabeceraCallback.showCabecera(TICKET);

        if (headerLayout3 == null)  return;
        try {
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCaja())) {
                // The label is the Ticket string, a colon, the terminal, a slash and the number
                // through getDFormat. Each text is compared before setText so an unchanged value
                // is not set again.
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()))) {
                    cabeceraLabelText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()));
                }
            } else {
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), "")) cabeceraLabelText.setText("");
            }
            String ID = adapter.getTicketCabecera().getUsuarioCreacion();
            adapter.getTicketCabecera().getUsuarioCreacion_Nombre();
            if (!pBasics.isEquals(cabeceraCode, ID)) {
                cabeceraCode = ID;
                try {
                    // The avatar is reloaded only when the creator changes; an image that cannot
                    // be read clears it.
                    byte[] _image = cDBUsers.getUserImage(adapter.getTicketCabecera().getUsuarioCreacion());
                    Bitmap b = pImage.getImageFromBytesNew(_image);
                    avatarImage.setImageBitmap(b);
                } catch (Exception e) {
                    avatarImage.setImageBitmap(null);
                }
            }

            // The creation date is parsed only when it changed, then shown as a locale string.
            if (!pBasics.isEquals(creationDateText, adapter.getTicketCabecera().getFechaCreacion())) {
                try {
                    creationDateText = adapter.getTicketCabecera().getFechaCreacion();
                    lastUpdate = dateFormat.parse(creationDateText);
                    currentLanguageText = lastUpdate.toLocaleString();
                } catch (Exception e) {
                    currentLanguageText = "";
                }
            }
            cabeceraValueText.setText(currentLanguageText);

            // The large total is the header amount plus the tip returned by GetPropina.
            double propi = cTicket.GetPropina(adapter.getTicket().GetCabecera());
            double totalAmount = adapter.getTicketCabecera().getImporte().doubleValue();
            amountText.setText(cMain.getNFormat().format(totalAmount + propi));

            // The discount total is shown only when the ticket has footer discounts, otherwise
            // that field is emptied; the gross amount is shown either way.
            if (adapter.getTicket().GetDtosTicket().size() > 0) {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                balanceLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
            } else {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (!pBasics.isEquals(balanceLabel.getText().toString(), "")) balanceLabel.setText("");
            }
            baseText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getBaseImponible().doubleValue()));
            taxText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImpuestos().doubleValue()));

            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCliente_Nombre())) {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), adapter.getTicketCabecera().getCliente_Nombre())) {
                    clientPhoneText.setText(adapter.getTicketCabecera().getCliente_Nombre());
                }
                // Rows use INVISIBLE rather than GONE, so the header keeps its size whether or not
                // a customer or tariff is set.
                if (headerLayout.getVisibility()!=View.VISIBLE) headerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), "")) {
                    clientPhoneText.setText("");
                }
                if (headerLayout.getVisibility()!=View.INVISIBLE) headerLayout.setVisibility(View.INVISIBLE);
            }
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getTarifa_Nombre())) {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), adapter.getTicketCabecera().getTarifa_Nombre())) {
                    clientAddressText.setText(adapter.getTicketCabecera().getTarifa_Nombre());
                }
                if (footerLayout.getVisibility()!=View.VISIBLE) footerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), "")) {
                    clientAddressText.setText("");
                }
                if (footerLayout.getVisibility()!=View.INVISIBLE) footerLayout.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Regular header: the same ticket label, date, totals and avatar as the kiosk one, plus
     * service type, post and zone rows.
     */
    public void ShowCabecera_Regular() {
        if (cabeceraCallback != null) cabeceraCallback.showCabecera(TICKET);

        if (headerLayout3 == null)  return;

        try {
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCaja())) {
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()))) {
                    cabeceraLabelText.setText(cMainObject.INSTANCE.getContext().getResources().getString(R.string.Ticket) + ": " + adapter.getTicketCabecera().getCaja() + "/" + cMainObject.INSTANCE.getDFormat().format(adapter.getTicketCabecera().getNumticket().doubleValue()));
                }
            } else {
                if (!pBasics.isEquals(cabeceraLabelText.getText().toString(), "")) cabeceraLabelText.setText("");
            }

            if (!pBasics.isEquals(creationDateText, adapter.getTicketCabecera().getFechaCreacion())) {
                try {
                    creationDateText = adapter.getTicketCabecera().getFechaCreacion();
                    lastUpdate = dateFormat.parse(creationDateText);
                    currentLanguageText = lastUpdate.toLocaleString();
                } catch (Exception e) {
                    currentLanguageText = "";
                }
            }
            cabeceraValueText.setText(currentLanguageText);

            double propi = cTicket.GetPropina(adapter.getTicket().GetCabecera());
            double totalAmount = adapter.getTicketCabecera().getImporte().doubleValue();
            amountText.setText(cMain.getNFormat().format(totalAmount + propi));

            if (adapter.getTicket().GetDtosTicket().size() > 0) {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                balanceLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Descuentos().doubleValue()));
            } else {
                grossAmountLabel.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImporte_Bruto().doubleValue()));
                if (!pBasics.isEquals(balanceLabel.getText().toString(), "")) balanceLabel.setText("");
            }


            String ID = adapter.getTicketCabecera().getUsuarioCreacion();
            adapter.getTicketCabecera().getUsuarioCreacion_Nombre();

            if (!pBasics.isEquals(cabeceraCode, ID)) {
                cabeceraCode = ID;
                try {
                    byte[] _image = cDBUsers.getUserImage(adapter.getTicketCabecera().getUsuarioCreacion());
                    Bitmap b = pImage.getImageFromBytesNew(_image);
                    avatarImage.setImageBitmap(b);
                } catch (Exception e) {
                    avatarImage.setImageBitmap(null);
                }
            }

            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getCliente_Nombre())) {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), adapter.getTicketCabecera().getCliente_Nombre())) {
                    clientPhoneText.setText(adapter.getTicketCabecera().getCliente_Nombre());
                }
                if (headerLayout.getVisibility()!=View.VISIBLE) headerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientPhoneText.getText().toString(), "")) {
                    clientPhoneText.setText("");
                }
                if (headerLayout.getVisibility()!=View.INVISIBLE) headerLayout.setVisibility(View.INVISIBLE);
            }

            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getTarifa_Nombre())) {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), adapter.getTicketCabecera().getTarifa_Nombre())) {
                    clientAddressText.setText(adapter.getTicketCabecera().getTarifa_Nombre());
                }
                if (footerLayout.getVisibility()!=View.VISIBLE) footerLayout.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(clientAddressText.getText().toString(), "")) {
                    clientAddressText.setText("");
                }
                if (footerLayout.getVisibility()!=View.INVISIBLE) footerLayout.setVisibility(View.INVISIBLE);
            }

            String tipoServicio = cPersistTiposServicio.GetTipoServicioNombreInternal(adapter.getTicketCabecera().getTipoServicio());

            if (pBasics.isNotNullAndEmpty(tipoServicio)) {
                if (!pBasics.isEquals(clientNoteText.getText().toString(), tipoServicio)) {
                    clientNoteText.setText(tipoServicio);
                }
                if (actionRow.getVisibility()!=View.VISIBLE) actionRow.setVisibility(View.VISIBLE);
                // When the service row is visible the tariff row gets the drawable named
                // with_servicio; without a service type it gets the plain variant.
                if (footerLayout.getVisibility()==View.VISIBLE) footerLayout.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa_withservicio);
            } else {
                if (!pBasics.isEquals(clientNoteText.getText().toString(), "")) {
                    clientNoteText.setText("");
                }
                if (actionRow.getVisibility()!=View.INVISIBLE) actionRow.setVisibility(View.INVISIBLE);
                if (footerLayout.getVisibility()==View.VISIBLE) footerLayout.setBackgroundResource(R.drawable.my_closedbordercabeceratarifa);
            }

            // Post and zone are shown together only when the post has a name; the zone name is
            // looked up from the zone code.
            if (pBasics.isNotNullAndEmpty(adapter.getTicketCabecera().getPuesto_Nombre())) {
                if (!pBasics.isEquals(headerLabelB.getText().toString(), adapter.getTicketCabecera().getPuesto_Nombre())) headerLabelB.setText(adapter.getTicketCabecera().getPuesto_Nombre());
                String zona = cTicket.GetNombreZona(adapter.getTicketCabecera().getZona());
                if (!pBasics.isEquals(headerLabelB.getText().toString(), adapter.getTicketCabecera().getPuesto_Nombre())) headerLabelB.setText(adapter.getTicketCabecera().getPuesto_Nombre());
                if (!pBasics.isEquals(headerLabelA.getText().toString(), zona)) headerLabelA.setText(zona);
                if (actionsLayout.getVisibility()!=View.VISIBLE) actionsLayout.setVisibility(View.VISIBLE);
                if (actionsLayoutBottom.getVisibility()!=View.VISIBLE) actionsLayoutBottom.setVisibility(View.VISIBLE);
            } else {
                if (!pBasics.isEquals(headerLabelB.getText().toString(), "")) {
                    headerLabelB.setText("");
                    headerLabelA.setText("");
                }
                if (actionsLayout.getVisibility()!=View.INVISIBLE) actionsLayout.setVisibility(View.INVISIBLE);
                if (actionsLayoutBottom.getVisibility()!=View.INVISIBLE) actionsLayoutBottom.setVisibility(View.INVISIBLE);
            }
            baseText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getBaseImponible().doubleValue()));
            taxText.setText(cMain.getNFormat().format(adapter.getTicketCabecera().getImpuestos().doubleValue()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	public static interface IShowTicketListener
	{
		public abstract void Continue(boolean isOK);
	}
	public boolean ticketShown;

	/**
	 * Guest count editor. A missing count is stored as 1 before the editor opens. Accepting needs
	 * a whole number: 3 sets 3 guests and calls IntroAutoArticulo with 3.0, while 2.5 fails
	 * Integer.parseInt and shows the incorrect-value message.
	 */
	public void ShowComensales() {
		cSalesChangeGuests salesChangeGuests = new cSalesChangeGuests(context,context);
		if (TICKET!=null) {
			if (TICKET.GetCabecera().getComensales()==null) TICKET.GetCabecera().setComensales(1);
			salesChangeGuests.ComensalesActuales = String.valueOf(TICKET.GetCabecera().getComensales());
		} else salesChangeGuests.ComensalesActuales = String.valueOf(1);

		salesChangeGuests.setCardCaption(cCommon.getLanguageString(R.string.Comensales));
		salesChangeGuests.setCardKind(pEnum.CardKind.Unbound);
		salesChangeGuests.setCardParent(context);
		salesChangeGuests.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
			@Override
			public Boolean ValueButtonClick(Object sender, int buttonID, ArrayList<String> auxTags) {
				if (buttonID == 0) {
					String s = salesChangeGuests.GetCurrentValue();
					if (TICKET != null) {
						try {
							Integer z = Integer.parseInt(s);
							Double d = Double.parseDouble(s);
							TICKET.GetCabecera().setComensales(z);
							IntroAutoArticulo(d);
						} catch (Exception e) {
							pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
							return false;
						}
					} else {
						// With no ticket the count is applied after CreateNewTicket, through the
						// one-shot listener, which removes itself afterwards.
						setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
							@Override
							public void onNewTicketCreated(sdTicket ticket) {
								if (ticket != null) {
									try {
										Integer z = Integer.parseInt(s);
										Double d = Double.parseDouble(s);
										TICKET.GetCabecera().setComensales(z);
										IntroAutoArticulo(d);
									} catch (Exception e) {
										pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
										return;
									}
								}
								setOnInternalNewTicketListener(null);
							}
						});
						CreateNewTicket(cachedText, newTicketSecond, caja);
					}
				}
				return true;
			}
		});
		salesChangeGuests.createLayout("main");
	}

	/**
	 * Destroys the adapter, detaches it from the list and blanks every header and footer field;
	 * the regular layout also hides its rows. Clearing cabeceraCode forces the next avatar to
	 * load.
	 */
	public void ShowEmptyTicket()
	{
		if (adapter!=null) {
			adapter.Destroy();
			adapter=null;
		}
		if (recyclerView!=null) recyclerView.setAdapter(null);

		if (headerLayout3!=null) {
			cabeceraLabelText.setText("");
			cabeceraValueText.setText("");
			amountText.setText("");
			grossAmountLabel.setText("");
			balanceLabel.setText("");
			baseText.setText("");
			taxText.setText("");
			cabeceraCode="";

			avatarImage.setImageBitmap(null);

			if (!IsKiosk) {
				headerLabelB.setText("");
				headerLabelA.setText("");
				clientPhoneText.setText("");
				clientAddressText.setText("");
				clientNoteText.setText("");

				actionsLayout.setVisibility(View.INVISIBLE);
				actionsLayoutBottom.setVisibility(View.INVISIBLE);
				headerLayout.setVisibility(View.INVISIBLE);
				footerLayout.setVisibility(View.INVISIBLE);
				actionRow.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Picks a production order by name; the name is turned into a position and then a code, which
	 * is set on the line and on each of its supplements. Dismissing restarts the host timer.
	 */
	public void ShowOrderKitchenSelection(final cTicketViewAdapterItemV3 item) {

		ArrayList<cPersistOrder.cOrder> orders = cPersistOrder.getOrders(this.mLanguage);

		ArrayList<String> arrayOrders = new ArrayList<>();
		for (cPersistOrder.cOrder order : orders) {
			arrayOrders.add(order.nombre);
		}

		final String[] items = arrayOrders.toArray(new String[0]);

		this.clearPendingLines();

		AlertDialog.Builder builder = new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle());

		builder.setTitle(cCommon.getLanguageString(R.string.SELECCIONE_ORDEN_PRODUCCION));
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				notifyStartTimer();
			}
		});

		builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String order = cPersistOrder.getCode(cPersistOrder.getPositionByName(items[which]));

				if (item != null) {

					if (item.getTicketLinea() != null) {
						item.getTicketLinea().setOrderCocina(order);

						if (item.getTicketLinea().getSuplementos() != null) {
							for (sdTicketLine suplemento : item.getTicketLinea().getSuplementos()) {
								suplemento.setOrderCocina(order);
							}
						}
					}

				}

				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Toggles the extended header and tells ticketListener whether it is now open (true) or closed
	 * (false).
	 */
	public void ShowPopupCabecera() {

		if (!headerExtendedInformationVisible) {
			remarkCabecera();

			if (ticketListener != null)
				ticketListener.onCabeceraClicked(true);

			return;
		}

		unRemarkCabecera();

		if (ticketListener != null)
			ticketListener.onCabeceraClicked(false);
	}

	public void ShowTicket(String Guid, Integer userId) {
		ShowTicket(Guid, userId, null);
	}

	public void ShowTicketNoCheckJourney(sdTicket aticket) {
		// Shows the ticket without the journey check that ShowTicket(sdTicket) runs first.
		ShowTicket_Internal(aticket);
	}

	public void ShowTicket_Internal_0(String Guid, Integer userId, final IShowTicketListener srvListener)
	{
		// Opens the sales journey first. A locked journey is reported to the host and the flow
		// stops without calling srvListener; too many receipts shows a message and then reports
		// it, with Continue(false) for the caller; any other result loads the ticket.
		cDBTicket.cCommOpenJourney qry = new cDBTicket.cCommOpenJourney();
		qry.setOnOpenJourneyListener(new cDBTicket.cCommOpenJourney.OnOpenJourneyListener() {
			@Override
			public void onResult(syTickets.syResult r) {
				if (r ==syTickets.syResult.syLOCKJOURNEY) {
					cZReport.CanEnterNewSalesOnlyMessages(true,false);
					if (ticketListener!=null) ticketListener.onJornadaClosed();
				}
				else
				if (r ==syTickets.syResult.syMAXRECEIPTS) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.MAX_RECEIPTS),pEnum.MessageKind.Alert, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							if (ticketListener!=null) ticketListener.onMaximumReceiptsExceeded();
							if (srvListener!=null) srvListener.Continue((false));
						}
					});

				}
				else ShowTicket_Internal_1(Guid, userId, srvListener);
			}
		});
		qry.execute(null);
	}

	/**
	 * Shows an already loaded ticket. The old adapter is destroyed and a new one is built with the
	 * current flags, attached to the list and fed the ticket, and the header is repainted on the
	 * main thread. The two listeners at the end run in every case, including a null ticket or an
	 * exception, which is how create-on-demand callers resume.
	 */
	public void ShowTicket_Internal(sdTicket aticket) {
		ticketShown = true;

		try {
			if (adapter!=null) {
				adapter.Destroy();
				adapter=null;
				TICKET = null;
			}
			TICKET = aticket;
			if (TICKET!=null) {
				// In editable mode the current user becomes the ticket's creator.
				if (!this.ReadOnly) {
					TICKET.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
					TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
				}
				adapter = new cTicketViewAdapterV3(this.context,this.ReadOnly);
				adapter.IsKiosk = this.IsKiosk;
				adapter.IsPackEdit = this.IsPack;
				adapter.PRODUCT_ONLY = this.PRODUCT_ONLY;
				if (recyclerView != null) recyclerView.setAdapter(adapter);
				adapter.setOnProductoTicketListener(new cTicketViewAdapterV3.OnProductoTicketListener() {
					@Override
					public void onTicketChanged(sdTicket ticket) {
						// Updates from the adapter replace TICKET on the calling thread and
						// repaint on the main thread unless the view is frozen.
						TICKET = ticket;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (!frozen) {
									ShowCabecera();
									if (ticketListener != null) ticketListener.onTicketChanged(TICKET);
								}
							}
						});
					}

					@Override
					public void onTicketReaded(sdTicket ticket) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								ShowCabecera();
								if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(null);
							}
						});
					}
				});
				adapter.setOnLineSelected(new cTicketViewAdapterV3.OnLineSelected() {
					@Override
					public boolean onClick(cTicketViewAdapterItemV3 item) {
						if (!ReadOnly) {
							if (ticketListener != null) {
								boolean ret = ticketListener.onLineClicked(item.getTicketLinea());
								if (ret) return false;
							}

							if (cMV != null) {
								if (!cMV.isTextEntered()) {
									// In pack editing, taps on the pack master are ignored. Other
									// taps open the line keys and scroll the selected line into
									// view 400 ms later.
									if (!IsPack || (!pBasics.isEquals(item.getTicketLinea().getTipo(), "2"))) {
										cMV.setPage("line");
										DoAdjustKeyboard(item.getTicketLinea());
										// Scroll the selected line into view after a short delay
										if (adapter != null)
											if (recyclerView != null) {
												recyclerView.postDelayed(new Runnable() {
													@Override
													public void run() {
														if (recyclerView != null) {
															if (adapter != null) {
																recyclerView.smoothScrollToPosition(adapter.getSelectedElementNumber());
															}
														}
													}
												}, (400));
											}
										return true;
									}
								}
							}
						}
						return false;
					}

					@Override
					public boolean onLongClick(cTicketViewAdapterItemV3 item) {
						return false;
					}

					@Override
					public void onLineChangeOrder(final cTicketViewAdapterItemV3 item) {

						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override public void run() {
								ShowOrderKitchenSelection(item);
							}
						});
					}

					@Override
					public void onLineDelete(final cTicketViewAdapterItemV3 item) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override public void run() {
								DeleteLinea(item.getTicketLinea());
							}
						});
					}

					@Override
					public void onLinePrintKitchen(final cTicketViewAdapterItemV3 item) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override public void run() {
								SendProductToKitchen(item);
							}
						});
					}
				});
				// The ticket is bound with go and the rows drawn with notifyDataSetChanged before
				// the header repaint is posted.
				LinkGridEvents();
				adapter.go(aticket);
				adapter.notifyDataSetChanged();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override public void run() {
						ShowCabecera();

					}
				});
			} else {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override public void run() {
						ShowEmptyTicket();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ticketListener!=null) ticketListener.onTicketReaded(TICKET);
		if (internalNewTicketListener!=null) internalNewTicketListener.onNewTicketCreated(TICKET);
	}
	/**
	 * Loads a ticket by Guid and user through the adapter; TicketAdapterListener handles the load
	 * events and the caller's listener. Line taps here also ignore discarded lines.
	 */
	public void ShowTicket_Internal_1(String Guid, Integer userId, final IShowTicketListener srvListener) {
		ticketShown = true;
		if (adapter!=null) {
			adapter.Destroy();
			adapter=null;
			TICKET = null;
		}
		adapter = new cTicketViewAdapterV3(this.context,this.ReadOnly);
		adapter.IsKiosk = this.IsKiosk;
		adapter.IsPackEdit = this.IsPack;
		adapter.PRODUCT_ONLY = this.PRODUCT_ONLY;
		if (recyclerView != null) recyclerView.setAdapter(adapter);
		adapter.setOnProductoTicketListener(new TicketAdapterListener(this,srvListener));
		adapter.setOnLineSelected(new cTicketViewAdapterV3.OnLineSelected() {
			@Override
			public boolean onClick(cTicketViewAdapterItemV3 item) {
				if (ReadOnly) return false;

				if (item == null || item.getTicketLinea() == null) return false;
				if (pBasics.isEquals(item.getTicketLinea().getEstado(), "D")) return false;

				if (ticketListener != null) {
					boolean ret = ticketListener.onLineClicked(item.getTicketLinea());
					if (ret) return false;
				}

				if (cMV != null) {
					if (!cMV.isTextEntered()) {
						if (!IsPack || (!pBasics.isEquals(item.getTicketLinea().getTipo(), "2"))) {
							// Unit and Delete keys are preset by type, then DoAdjustKeyboard sets
							// every key again including the permission rules.
							if (pBasics.isEquals(item.getTicketLinea().getTipo(), "1")) {
								cMV.setKeyState("line","Plus", true);
								cMV.setKeyState("line","Minus", true);
								cMV.setKeyState("line","Delete", true);
							} else {
								cMV.setKeyState("line","Plus", false);
								cMV.setKeyState("line","Minus", false);
								cMV.setKeyState("line","Delete", false);
							}
							cMV.setPage("line");
							DoAdjustKeyboard(item.getTicketLinea());
							// Scroll the selected line into view after a short delay
							recyclerView.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (recyclerView != null) {
										if (adapter != null) {
											recyclerView.smoothScrollToPosition(adapter.getSelectedElementNumber());
										}
									}
								}
							}, (400));
							return true;
						}
					}
				}
				return false;
			}

			@Override
			public boolean onLongClick(cTicketViewAdapterItemV3 item) {
				return false;
			}

			@Override
			public void onLineChangeOrder(final cTicketViewAdapterItemV3 item) {
				ShowOrderKitchenSelection(item);
			}

			@Override
			public void onLineDelete(final cTicketViewAdapterItemV3 item) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override public void run() {
						DeleteLinea(item.getTicketLinea());
					}
				});
			}

			@Override
			public void onLinePrintKitchen(final cTicketViewAdapterItemV3 item) {
				SendProductToKitchen(item);
			}
		});
		LinkGridEvents();
		adapter.go(Guid, userId);
	}

	public void ShowViewChangePriceAuto(
			String inputGuid,
			Double iCantidad,
			String capuntar,
			InfoPackChildren childrenpack,
			Double pppp,
			cPersistProducts.cArticulo thearticulo,
			String theimportado, iProductGenericAdded lstOnAdded) {
		// With no ticket the price prompt waits for CreateNewTicket through the one-shot listener,
		// which removes itself afterwards.
		if (TICKET==null) {
			setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
				@Override
				public void onNewTicketCreated(sdTicket ticket) {
					if (ticket != null) {
						askChangePrice(inputGuid, iCantidad, capuntar, childrenpack, pppp, thearticulo, theimportado, lstOnAdded);
					}
					setOnInternalNewTicketListener(null);
				}
			});
			CreateNewTicket(cachedText, newTicketSecond, caja);
		}
		else this.askChangePrice(inputGuid,iCantidad,capuntar,childrenpack,pppp,thearticulo,theimportado, lstOnAdded);
	}

    /**
     * Same create-then-ask pattern for the tariff editor. The arguments go to askChangeTariff in
     * order, whose parameters are product code, units, special tariff, pack info, unmodified
     * price, article, text and callback.
     */
    public void ShowViewChangePriceTarifaAuto(String tariffCode, Double price, String code, InfoPackChildren packInfo, Double amount, cPersistProducts.cArticulo article, String ticketKey, ITarifaPriceChangedCallback callback) {
        if (TICKET == null) {
            // No ticket yet: create one first and ask for the price once it exists
            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                @Override
                public void onNewTicketCreated(sdTicket newTicket) {
                    if (newTicket != null) {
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

   public void ShowViewClientes(){
        // Opens the customer picker through the parent activity with request code 100, and
        // onActivityResult applies the choice; nothing happens without PARENTACTIVITY.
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
     * Needs a ticket with a header and UP_DESCUENTOS; the discount picker comes back through
     * request code 101.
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

    /**
     * Sets the service type. When the type has its own tariff the ticket is re-priced with it and
     * the current price level and product panel are refreshed; a type without tariff only changes
     * the field. With no ticket one is created first.
     */
    public void ShowViewServicio() {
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
                if (IndiceBoton==0) {
                    if (TICKET!=null) {
                        TICKET.GetCabecera().setTipoServicio(valueobtenido);
                        String tarifa = cPersistTiposServicio.GetTipoServicioTarifa(valueobtenido);
                        if (pBasics.isNotNullAndEmpty(tarifa)) {
                            cTicket.Cambiar_Tarifa_Ticket(TICKET, tarifa, null, false, () -> refreshPriceLevelCallback());
                        }
                    } else {
                        setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                            @Override
                            public void onNewTicketCreated(sdTicket newTicket) {
                                if (newTicket!=null) {
                                    TICKET.GetCabecera().setTipoServicio(valueobtenido);
                                    String tarifa = cPersistTiposServicio.GetTipoServicioTarifa(valueobtenido);
                                    if (pBasics.isNotNullAndEmpty(tarifa)) {
                                        cTicket.Cambiar_Tarifa_Ticket(TICKET, tarifa, null, false, () -> refreshPriceLevelCallback());
                                    } else {
                                        setOnInternalNewTicketListener(null);
                                    }
                                    return;
                                }
                                setOnInternalNewTicketListener(null);
                            }

                            private void refreshPriceLevelCallback() {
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
     * Changes the tariff, refused without UP_CHANGEPRICELEVEL. With a ticket it is re-priced and
     * the host told; with none, the scale model only changes the global price level, while other
     * setups create a ticket first and re-price it.
     */
    public void ShowViewTarifas() {
        boolean Allowed = true;
        if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CHANGEPRICELEVEL)) Allowed = false;
        if (!Allowed) {
            pMessage.ShowMessage(this.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_usuario_no_puede_cambiar_la_tarifa));
            return;
        }

        cSalesPriceLevels priceLevels = new cSalesPriceLevels(this.context, this.context);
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
                    final String priceLevel = priceLevels.GetCurrentValue();
                    if (TICKET!=null) {
                        cTicket.Cambiar_Tarifa_Ticket(TICKET, priceLevel, null, false, () -> refreshPriceLevelCallback(priceLevel));
                    } else {
                        if (fpConfigData.isScaleModelEnabled()) {
                            cCore.INSTANCE.setCurrentPriceLevel(priceLevel);
                            if (refreshCallback !=null) {
                                refreshCallback.onForceFamiliasProducts();
                            }
                            if (ticketListener !=null) {
                                ticketListener.onPriceLevelChanged(priceLevel);
                            }
                        } else {
                            setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
                                @Override
                                public void onNewTicketCreated(sdTicket newTicket) {
                                    if (newTicket != null) {
                                        cTicket.Cambiar_Tarifa_Ticket(TICKET, priceLevel, null, false, () -> refreshPriceLevelCallback(priceLevel));
                                    }
                                    setOnInternalNewTicketListener(null);

                                }

                                private void refreshPriceLevelCallback(String tarifaPara) {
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
     * Unlocks the ticket by terminal and code. With checkLine the list is redrawn and scrolled
     * back to the last fully visible row, keeping the user's place.
     */
    public void UnlockTicket(boolean checkLine, String caja, Integer Codigo, ISaveTicketListener iSaveTicketListener){
        cDBTicket.cCommUnlockTicket commUnlockTicket = new cDBTicket.cCommUnlockTicket();
        cDBTicket.cCommUnlockTicketData iData = new cDBTicket.cCommUnlockTicketData();
        iData.TRAINING = cMainObject.INSTANCE.getTRAINING();
        iData.CAJA = caja;
        iData.CODIGO = Codigo;

        commUnlockTicket.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
            @Override
            public void onCompleted(syTickets.syResult result, sdTicket ticket) {
                if (checkLine) {
                    if (recyclerView!=null) {
                        if (recyclerView.getAdapter()!=null) {
                            int lastCompletePosition = ((LinearLayoutManager)recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                            recyclerView.getAdapter().notifyDataSetChanged();
                            ((LinearLayoutManager)recyclerView.getLayoutManager()).scrollToPosition(lastCompletePosition);
                        }
                    }
                }

                // The listener is called on every completion, whatever the result reports.
                if (iSaveTicketListener!=null) {
                    iSaveTicketListener.OnComplete();
                }
            }
        });

        commUnlockTicket.execute(iData);
    }

    public void VFD_Display(double unidades, Double precio, String nombre, Double imptotal, String msg) {
        // Computes the fifth value passed on as imptotal times precio. The callers in this file
        // pass the ticket number first, the units second, the line price fourth and the article
        // code last, so 2 units at 3.5 send 7.0.
        VFD_Display(unidades,precio,nombre,imptotal,imptotal*precio,msg);
    }

    public void VFD_Clear() {
        // Runs through headerLayout3.post, so the header has to exist; with no display nothing is
        // sent.
        if (this.customerDisplay==null) return;
        headerLayout3.post(new Runnable() {
            public void run() {
                customerDisplay.Command_SendClear();
            }
        });

    }

    public void freeze() {
        this.frozen = true;
    }

    public void hideHeaderExtendedInformation() {
        this.headerExtendedInformationVisible = false;
        if (this.recyclerView.getVisibility() != View.VISIBLE) this.recyclerView.setVisibility(View.VISIBLE);
        if (this.extendedHeaderScroll.getVisibility() != View.GONE) this.extendedHeaderScroll.setVisibility(View.GONE);
    }
    /**
     * Request 100 is the customer picker and 101 the discount picker; result code 1 means a record
     * was chosen and is in CurrentRecord.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        Bundle extras=null;
        if (data!=null) extras=data.getExtras();

        switch (requestCode) {
            case 100: {
                if (resultCode == 1) {
                    cCommon.UpdateContext(context);
                    ContentValues cvCliente = (ContentValues)data.getParcelableExtra("CurrentRecord");
                    setCliente(cvCliente);
                    if (mShowViewClientesActivityCallback !=null) {
                        mShowViewClientesActivityCallback.WindowClosed(true);
                    }
                    if (this.clientesCallback!=null) {
                        this.clientesCallback.WindowClosed(true);
                    }
                } else {
                    // Closing without a choice offers to remove the ticket's customer, clearing
                    // loyalty cards, their redemption line and cashless data first; both callbacks
                    // get false whatever the answer. With no customer assigned nothing is called.
                    if (this.TICKET!=null) {
                        if (TicketCustomerChecks.hasCustomer(this.TICKET)) {
                            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Esta_operacion_no_se_puede_deshacer_),cCommon.getLanguageString(R.string._Desea_eliminar_la_asignacion_de_cliente_al_ticket___Esta_operacion_no_elimina_el_descuento_del_ticket_),this.context, new pQuestion.OnDialogResult() {
                                @Override
                                public void onResult(Object sender, pQuestion.DialogResult result) {
                                    if (result == pQuestion.DialogResult.OK) {
                                        if (TICKET != null) {
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForBalancePoints(TICKET);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForAccumulation(TICKET);
                                            cPersistLoyaltyCards.clearLoyaltyCardToReceiptForRedemption(TICKET);
                                            cPersistLoyaltyCards.deleteRedemptionLineInTicket(TICKET);
                                            cPersistCashLess.clearCashlessInformationFromTicket(TICKET);
                                            cTicket.Eliminar_Cliente(TICKET);
                                        }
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
                        // An amount discount (Tipo 2) is refused when the total is zero or
                        // negative, or when it exceeds the header amount: a total of 10 and a
                        // discount of 12 gives 10 minus 12 below zero. Tipo 3 is checked the same
                        // way against the taxable base.
                        double value = cvDescuento.getAsDouble("Importe");
                        if (TicketTotals.getTotal(TICKET) == 0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTotal(TICKET)>0) && (TICKET.GetCabecera().getImporte() - value < 0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTotal(TICKET)<0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }
                    if (pBasics.isEquals("3",cvDescuento.getAsString("Tipo"))) {
                        double value = cvDescuento.getAsDouble("Importe");
                        if (TicketTotals.getTotal(TICKET) == 0) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTotal(TICKET)>0) && (TICKET.GetCabecera().getBaseImponible() - value < 0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        } else if ((TicketTotals.getTotal(TICKET)<0)) {
                            cCommon.ShowAbstractMessage(context,pEnum.MessageKind.Alert,cCommon.getLanguageString(R.string.Descuento_No_Aplicable),"");
                            return;
                        }
                    }
                    // A discount that passes these checks is applied as the ticket's footer
                    // discount by its code.
                    cTicket.Cambiar_Descuento_Pie(TICKET, cvDescuento.getAsString("Codigo"));
                } else {
                    // Closing the picker without a choice offers to remove the existing footer
                    // discounts.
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
    public boolean saleLineFlag;
    /**
     * Opens the extended panel and highlights the header with the popup drawable and white text;
     * it needs an adapter with a header.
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
     * Closes the panel and restores the normal drawable with black text.
     */
    public void unRemarkCabecera() {
        this.hideHeaderExtendedInformation();

        this.separatorView.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "drawablecabeceraticket", ""));
        if (this.cabeceraLabelText != null) this.cabeceraLabelText.setTextColor(Color.BLACK);
        if (this.cabeceraValueText != null) this.cabeceraValueText.setTextColor(Color.BLACK);
        if (this.amountText != null) this.amountText.setTextColor(Color.BLACK);
    }
    public void setBotonera(cKeyboardSale botonera) {
        // Registers the keyboard listener on the new keyboard; DoAdjustKeyboard and the line-tap
        // handlers use this keyboard afterwards.
        this.cMV = botonera;
        this.cMV.setOnKeyboardPanelListener2(keyboardListener);
    }
    public void setCanEditTicket(ICanEditTicket value) {
        this.canEditTicket = value;
    }
    public void setCliente(final ContentValues pValues) {
        setCliente(pValues,null);
    }
    public void setCurrentOrdenCocina(String value) {
        this.ticketKey= value;
    }
    public void setOnActionsListener(OnActionsListener value) {
        this.actionsListener = value;
    }
    public void setShowSupplementsModifiersCallback(IShowSupplementsModifiersCallback value) {
        this.supplementsCallback = value;
    }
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

    /**
     * Marks a line and its children as discarded. The can-delete listener may refuse first, with
     * the mandatory-article toast; then the permissions decide.
     */
    public void DeleteLinea(sdTicketLine pLinea, boolean showMessage) {

        if (pLinea==null) return;
        if (canDeleteLineListener!=null) {
            if (!canDeleteLineListener.CanDelete(pLinea)) {
                inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.articuloobligatorio));
                return;
            }
        }

        boolean quickdelete=false;
        // Delete needs UP_BORRARLINEAS. A user who also has UP_DELETEIFNOTORDERED may delete only
        // lines with 0 kitchen units, while one without it may delete any line. So a line with 2
        // units already sent to the kitchen is refused for the first user.
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS) && cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED) && (pLinea.getUnidadesCocina()==0)) quickdelete=true;
        if (cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS) && !cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_DELETEIFNOTORDERED)) quickdelete=true;
        if (!quickdelete) {
            inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
            return;
        }
        // With confirmation nothing changes until OK. The answer handler does the same marking as
        // the direct path and also starts a deletePack thread for pack children.
        if (showMessage) {

            final sdTicketLine _linea = pLinea;
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.deseaeliminarlinea), cMainObject.INSTANCE.getContext(), cCommon.getLanguageString("Aceptar"), cCommon.getLanguageString("Cancelar"), new pQuestion.OnDialogResult() {
                @Override
                public void onResult(Object sender, pQuestion.DialogResult result) {
                    if (result== pQuestion.DialogResult.OK) {
                        // Children first: every line whose PerteneceA is this line's number is set
                        // to D with the current user and date, and then the line itself.
                        synchronized (TICKET.lineasLockObject) {
                            for (sdTicketLine _orig : TICKET.GetLineasTicket()) {
                                try {
                                    if (pBasics.isEquals(_orig.getPerteneceA(), _linea.getLinea()))
                                    {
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

                        // Deleting a pack child recomputes the master's completeness and starts an
                        // AddProductoThread with deletePack, which reruns limitPackChildren to
                        // reprice the group without the removed child.
                        if (pBasics.isEquals(_linea.getTipo(), "3")) {
                            synchronized (TICKET.lineasLockObject) {
                                for (sdTicketLine _orig : TICKET.GetLineasTicket()) {
                                    if (pBasics.isEquals(_orig.getLinea(), _linea.getPerteneceA())) {
                                        if (pBasics.isEquals(_orig.getTipo(), "2")) {
                                            /**
                                             * Recalcula si el pack sigue completo y lanza la actualización del pack
                                             */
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
                                            AddProductoThreadListener _listener = new AddProductoThreadListener()
                                            {
                                                @Override
                                                public void OnFinish(boolean error,sdTicketLine _lineaFinal) {
                                                }
                                            };
                                            AddProductoThread _thread = new AddProductoThread(_requestPack, threadSemaphore, _listener);
                                            _thread.setPriority(Thread.NORM_PRIORITY);
                                            _thread.start();
                                        }
                                    }
                                }
                            }
                        }
                        pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line deleted", "Product=" + _linea.getCodigoArticulo());

                        if (PRODUCTOLINEA != null) PRODUCTOLINEA.setLinea(null);

                        // The selection is cleared and the keyboard returns to the page coded *.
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
            // Direct path: the same marking and completeness update, but no repricing thread.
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

    public void VFD_Display(double amount, Double amount1, String cad, Double cantidad, Double precioCantidad, String codrate) {
        if (customerDisplay!=null)
        {
            // Sends the sale line with the ticket amount and the number formats; saleLineFlag
            // applies to this one call and is reset afterwards.
            customerDisplay.Command_ShowSaleLine(amount, amount1, cad,cantidad,precioCantidad,codrate,TICKET.GetCabecera().getImporte(),saleLineFlag, cMainObject.INSTANCE.getUFormat(),cMainObject.INSTANCE.getNFormatNoSymbol());
        }
        saleLineFlag=false;
    }
    public void CreateNewTicket(String customerName, String codeRate, String priceLevel, boolean isCLI, ICreateNewTicketCallback callback) {
        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            cDBCli.cCommIsValid method = new cDBCli.cCommIsValid();
            method.setOnListener(new ClientValidityListener(this, customerName, codeRate, priceLevel, isCLI, callback));
            method.execute(new pUniqueID(context).getHardwareId());
            return;
        }
        cDBCli.CoreValidationListener validation = new cDBCli.CoreValidationListener();
        validation.setOnCoreValidationCallback(new CreateTicketValidationCallback(this, customerName, codeRate, priceLevel, isCLI, callback));
        validation.execute();
    }
    public void unfreeze(boolean refresh) {
        // Ends a freeze and, when asked, posts one header repaint to catch up on changes skipped
        // while frozen.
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
    public void ShowTicket(String action,Integer num, IShowTicketListener kListener) {
        if (cMainObject.INSTANCE.getCurrentPragma().isCli) {
            cDBCli.cCommIsValid method = new cDBCli.cCommIsValid();
            method.setOnListener(new cDBCli.cCommIsValid.OnListener() {
                @Override
                public void onResult(syClientes.syResult result, boolean isValid) {
                    if (isValid) {
                        ShowTicket_Internal_0(action, num, kListener);
                        return;
                    }
                    new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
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

    public interface IChangeCustomerFinished {
        void onFinished();
    }

    public void setCliente(ContentValues clienteCVS, final IChangeCustomerFinished callback) {
        // The local copy decides between updating the current ticket and creating one first.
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
            // Cambiar_Cliente takes a completion for the callback, while the price level and
            // product refresh below run right after the call returns, using the ticket's tariff at
            // that moment.
            cTicket.Cambiar_Cliente(TICKET,clienteCVS.getAsString("Codigo"),() -> {
                if (callback != null) callback.onFinished();
            });
            cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());

            if (refreshCallback != null) refreshCallback.onForceFamiliasProducts();

            if (ticketListener != null) ticketListener.onPriceLevelChanged(cCore.INSTANCE.getCurrentPriceLevel());

            return;
        }

        // With no ticket the customer is applied after creation, and the callback runs whether or
        // not creation produced a ticket.
        setOnInternalNewTicketListener(new OnInternalNewTicketListener() {
            @Override
            public void onNewTicketCreated(sdTicket newTicket) {
                if (newTicket != null) {
                    cTicket.Cambiar_Cliente(TICKET,clienteCVS.getAsString("Codigo"));
                    cCore.INSTANCE.setCurrentPriceLevel(TICKET.GetCabecera().getTarifa());
                    if (refreshCallback != null) refreshCallback.onForceFamiliasProducts();
                    if (ticketListener != null) ticketListener.onPriceLevelChanged(cCore.INSTANCE.getCurrentPriceLevel());
                }

                setOnInternalNewTicketListener(null);
                if (callback != null) callback.onFinished();
            }
        });

        CreateNewTicket(cachedText, newTicketSecond, caja);

    }

    /**
     * Decides whether the units can be sold. With stocks off, the answer is available. Otherwise
     * the requested units plus the units already on active lines and active supplements with the
     * same code are checked, and a total of 0 is available.
     */
    public void CheckIfAvailableStock(final sdTicket local_TICKET,String CodigoBarras, double Unidades, cPersistProducts.cArticulo prolocal, final AvailableStockListener availableStockListener) {
        if (!cCommon.IsStocksAvailable()) {
            if (availableStockListener != null) availableStockListener.resultDelivery(true);
        } else {
            if (local_TICKET != null) {
                synchronized (local_TICKET.lineasLockObject) {
                    for (sdTicketLine line : local_TICKET.GetLineasTicket()) {
                        if ((line != null)) {
                            // For example, a request of 1 on a ticket with active lines of 2 and 1
                            // units of the same code checks 4 units.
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
            if (Unidades != 0) {
                if (cCommon.IsStocksAvailable()) {
                    cPersistProducts.cArticulo product = prolocal;
                    boolean endeavor;
                    boolean stock;
                    if (prolocal == null)
                        product = cPersistProducts.generateProduct(CodigoBarras);

                    // Packs (tipo 2) and articles that cannot be found are reported available
                    // without a check. Articles with stock control that cannot be sold without
                    // stock fetch their stock asynchronously.
                    if ((prolocal != null)) {
                        stock = prolocal.controlastock;
                        endeavor = prolocal.vendersinstock;
                        if (pBasics.isEquals("2", prolocal.tipo)) {
                            stock = true;
                            endeavor = true;
                        }
                    } else {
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

                    if (stock && !endeavor) {
                        product.setOnCacheArticuloListener(new cPersistProducts.cArticulo.OnCacheArticuloListener() {
                            @Override
                            public void onStockInfoUpgraded(cPersistProducts.cArticulo articulo) {
                                // Stock below zero after the fetch shows
                                // StockInsuficienteParaVenta on the main thread and reports false
                                // once the message closes; otherwise the answer is true.
                                if (articulo.stockactual < 0) {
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
     * Journey check, then ShowTicket_Internal with the given ticket.
     */
    public void ShowTicket(sdTicket TICKET) {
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
                } else
                    ShowTicket_Internal(TICKET);
            }
        });
        oTask.execute(null);
    }

    public void ShowViewClientes(final IShowViewClientesCallback callback) {

        if (PARENTACTIVITY == null) return;
        // Wraps the caller's callback so it is told once and then the wrapper clears itself.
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
                PARENTACTIVITY.startActivityForResult(intent, 100);
    }
    /**
     * Saves and calls the listener whatever the result; with no ticket there is no call.
     */
    public void SaveTicket(final ISaveTicketListener listener) {
        if (TICKET != null) {
            cDBTicket.cCommSaveTicket oTask = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData oData = new cDBTicket.cCommSaveTicketData();
            oData.TRAINING = cMainObject.INSTANCE.getTRAINING();
            oData.TICKET = TICKET;
            oTask.SetOncCommCompleted((result, ticket) -> {
                if (listener != null) listener.OnComplete();
            });
            oTask.execute(oData);
        }
    }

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
                    // After the ticket is shown, the caller is told true on the main thread.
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

	public boolean ready = true;

	public String auxText;
	public String auxValue;

	/**
	 * Same device set-up as the one-argument constructor, keeping the caller's autoMerge value.
	 */
	public cTicketView(Context context, boolean autoMerge) {
		this.context = context;
		this.customerDisplay = dDevices.loadDeviceCustomerDisplay();
		this.scale = dDevices.loadDeviceScale();
		if (this.scale!=null) {
			if (this.scale.isContinuousReading()) this.scale=null;
		}
		this.autoMerge = autoMerge;
	}
    public boolean active;
    public LinearLayout contentLayout;
    public String secondaryText;
    //endregion

    public class AddProductoThread extends Thread {
        /**
         * Builds or changes a line off the main thread and finishes on it: run() validates and
         * prepares the line, addLineToTicket hands it to a wait thread, and handler does the
         * screen work. The constructor sets packRequest and currentRequest to the same request.
         */
        public AddProductoRequest packRequest;
        public AddProductoThreadListener listener = null;
        /**
         * The view's shared semaphore, released by notifyFinished.
         */
        public Semaphore semaphore;
        public sdTicketLine currentLine = null;
        public boolean running = true;
        public int index;
        // Completes the addition of the current line on the main thread
        public Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Code 0 completes a new line: the ticket is told the line was added, the
                    // header repaints, a pack child updates its master's completeness, and a pack
                    // master opens its editor. Other lines may need mandatory supplements and then
                    // modifiers before notifyFinished; msg.obj is the finish callback handed on.
                    if (msg.what==0) {
                        cTicketView.this.TICKET.notifyTicketLineaAdded(currentLine);
                        ShowCabecera();

                        if (cTicketView.this.PRODUCTOLINEA != null) cTicketView.this.PRODUCTOLINEA.setLinea(currentLine);
                        if (pBasics.isEquals(currentLine.getTipo(),"3")) {
                            synchronized (TICKET.lineasLockObject) {
                                for (sdTicketLine l : TICKET.GetLineasTicket()) {
                                    if (l.getLinea()==currentLine.getPerteneceA() && pBasics.isEquals(l.getTipo(),"2")) {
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

                        // A new pack master opens the pack editor, but notifyFinished is sent
                        // right away; closing the editor only runs finishTicket.
                        if (pBasics.isEquals(currentLine.getTipo(),"2")) {
                            cTicketView.this.showPackChildren(currentLine, true, new OnShowPackListener() {
                                @Override
                                public void Completed(boolean bChanged) {
                                    // The listener is told once, right away below; closing the
                                    // pack view only finishes the ticket.
                                    finishTicket();
                                }
                                @Override
                                public void Ready(sdTicket ticket) {

                                }
                            });
                            InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                            notifyFinished(true, currentLine, msg.obj);
                            return;
                        }

                        // The request's article decides which mandatory editors open. In kiosk
                        // they chain, supplements then modifiers, and notifyFinished waits for the
                        // last one; outside kiosk the host editors open and notifyFinished follows
                        // at once.
                        cPersistProducts.cArticulo article = packRequest.article;
                        if (article.suplementosobligatorios) {
                            if (cTicketView.this.IsKiosk) {
                                clearPendingLines();
                                cSalesSupplements fragment = new cSalesSupplements(context, context, IsKiosk);
                                fragment.TicketActual = cTicketView.this.TICKET;
                                fragment.LineaActual = currentLine;
                                fragment.TarifaActual = fragment.LineaActual.getTarifa();
                                fragment.Master = currentLine.getCodigoArticulo();
                                fragment.mLanguage = mLanguage;
                                fragment.setCardCaption(cCommon.getLanguageString(com.selvorix.pos.R.string.Suplementos));
                                fragment.setCardKind(pEnum.CardKind.Unbound);
                                fragment.setCardParent(context);
                                fragment.CallbackObject = msg.obj;
                                fragment.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                                    @Override
                                    public Boolean ValueButtonClick(Object sender, int paramIndex, ArrayList<String> paramArray) {
                                        notifyStartTimer();
                                        // packRequest.article is read again inside the callback; it
                                        // is the same article as the local variable above.
                                        if (packRequest.article.modificadoresobligatorios) {
                                            if (cTicketView.this.IsKiosk) {
                                                clearPendingLines();
                                                cSalesModifiers modifiers = new cSalesModifiers(context, context, IsKiosk);
                                                modifiers.TicketActual = cTicketView.this.TICKET;
                                                modifiers.LineaActual = currentLine;
                                                modifiers.Master = modifiers.LineaActual.getCodigoArticulo();
                                                modifiers.mLanguage = mLanguage;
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
                                                IShowSupplementsModifiersCallback modifiersCallback = cTicketView.this.supplementsCallback;
                                                if (modifiersCallback != null) {
                                                    modifiersCallback.showModifiers(currentLine, currentLine.getCodigoArticulo(), mLanguage);
                                                }
                                            }
                                            return true;
                                        } else {
                                            cTicketView cv = cTicketView.this;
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
                                IShowSupplementsModifiersCallback mCallback = cTicketView.this.supplementsCallback;
                                if (mCallback != null) {
                                    mCallback.showSupplements(currentLine, currentLine.getCodigoArticulo(), mLanguage);
                                }
                                if (adapter!=null) {
                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                }
                                notifyFinished(true, currentLine, msg.obj);
                            }
                        } else if (article.modificadoresobligatorios) {
                            if (cTicketView.this.IsKiosk) {
                                clearPendingLines();
                                cSalesModifiers modifiers = new cSalesModifiers(context, context, IsKiosk);
                                modifiers.TicketActual = cTicketView.this.TICKET;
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
                                IShowSupplementsModifiersCallback mCallback = cTicketView.this.supplementsCallback;
                                if (mCallback != null) {
                                    mCallback.showModifiers(currentLine, currentLine.getCodigoArticulo(), mLanguage);
                                }
                                if (adapter!=null) {
                                    InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                                }
                                notifyFinished(true, currentLine, msg.obj);
                            }
                        } else {
                            cTicketView cv = cTicketView.this;
                            InitProcLastItem(cv.TICKET.GetLineasTicket().indexOf(currentLine));
                            notifyFinished(true, currentLine, msg.obj);
                        }
                    } else if (msg.what==1) {
                        // Code 1 completes a changed existing line: it is unfrozen, scrolled to,
                        // shown in the detail view and its master's completeness updated; a null
                        // line finishes as failure.
                        if (currentLine != null) {
                            currentLine.UnFreeze();
                            if (adapter!=null) {
                                InitProcLastItem(TICKET.GetLineasTicket().indexOf(currentLine));
                            }
                            if (cTicketView.this.PRODUCTOLINEA != null) cTicketView.this.PRODUCTOLINEA.setLinea(currentLine);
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
                            // view to close; on the new-line path it is sent right away.
                            if (pBasics.isEquals(currentLine.getTipo(),"2")) {
                                cTicketView.this.showPackChildren(currentLine, true, new OnShowPackListener() {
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
                        // Code 2 refreshes a pack master's completeness, unfreezes the line and
                        // finishes.
                        if (pBasics.isEquals(currentLine.getTipo(),"2"))
                            currentLine.setIsPackComplete(cPersistFullPacks.isPackComplete(cTicketView.this.TICKET,currentLine));
                        currentLine.UnFreeze();
                        notifyFinished(true, currentLine, msg.obj);
                    }
                } catch (Exception e) {
                    // Any exception still finishes as failure, so the semaphore is released.
                    notifyFinished(false, null, msg.obj);
                }
            }
        };

        public static Semaphore getSemaphore(AddProductoThread thread) {
            return thread.semaphore;
        }

        public AddProductoThread(AddProductoRequest request, Semaphore sem, AddProductoThreadListener listener) {
            packRequest = request;
            currentRequest = request;
            this.listener = listener;
            this.semaphore = sem;
        }

		/** Pairs a pack child line with its article price. */
		public class LineHolder {
			/**
			 * Working record for limitPackChildren: a child line with its tariff price, used to
			 * pick which children are charged.
			 */
			public sdTicketLine line;
			public double price;
			public boolean flag;
            public double units;
		}

		/** Fills a pack child line while it is frozen, unfreezing it on the main thread. */
		public final void setupPackLine(sdTicketLine td, boolean included) {
			// Freezes the line on the worker thread, fills it, and posts the unfreeze to the main
			// thread.
			td.Freeze();
			fillPackLine(td, included);
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					td.UnFreeze();
				}
			});
		}

		/**
		 * Calculates price/tax and fills a pack-child ticket line.
		 *
		 * @param packLine the line to fill
		 * @param notpayed if true the line takes its own price instead of the pack increment
		 */
		public final void fillPackLine(sdTicketLine packLine, boolean notpayed) {
			String grupoItemKindOfIncrement;
			Double price = 0.0;
			cPersistProducts.cArticulo product = (mLanguage == -1
					? cPersistFullPacks.getPackGroupProductAsArticulo(packLine.getCodigoArticulo())
					: cPersistProducts.generateProduct(packLine.getCodigoArticulo(), mLanguage));

			grupoItemKindOfIncrement = cDBProducts.GetPackComponentKindOfIncrement("",
					packRequest.packInfo.grupopack,
					packRequest.packInfo.lineamaster.getCodigoArticulo(),
					packLine.getCodigoArticulo());

			switch (grupoItemKindOfIncrement) {
				case "I":
					price = cDBProducts.GetPackComponentPriceIncrement("",
							packRequest.packInfo.grupopack,
							packRequest.packInfo.lineamaster.getCodigoArticulo(),
							packLine.getCodigoArticulo());
					packLine.setAfectaImporte("S");
					break;

				case "T":
					packLine.setAfectaImporte("S");
					price = null;
					break;

				default:
					price = 0.0;
					packLine.setAfectaImporte("N");
					break;
			}

			if (notpayed) {
				packLine.setAfectaImporte("S");
				price = null;
			}

			cDBTicket.FillLinea(packLine,
					TICKET.GetCabecera().getTarifa(),
					packLine.getNombre(),
					product, price,
					TICKET.GetCabecera(),
					packRequest.packInfo.lineamaster,
					packRequest.packInfo.codigopack,
					packRequest.packInfo.grupopack);

			packLine.setImporteArticuloCalculado(packLine.getImporteArticulo());

			if (!pBasics.isEquals("I", grupoItemKindOfIncrement) && !pBasics.isEquals("T", grupoItemKindOfIncrement)) {
				cDBTicket.FillLineaImporteCalculado(packLine,
						TICKET.GetCabecera().getTarifa(),
						packLine.getNombre(),
						product, price,
						TICKET.GetCabecera(),
						packRequest.packInfo.lineamaster,
						packRequest.packInfo.codigopack,
						packRequest.packInfo.grupopack);
			}

			// Pack child fields: no invitation, group, group name, master line number, pack code
			// and tipo 3.
			packLine.setInvitacion("");
			packLine.setGrupoPack(packRequest.packInfo.grupopack);
			packLine.setGrupoPackNombre(packRequest.packInfo.grupopacknombre);
			packLine.setPerteneceA(packRequest.packInfo.lineamaster.getLinea());
			packLine.setTipoPack(packRequest.packInfo.codigopack);
			packLine.setTipo("3");

			// The total uses the line price when the tariff includes tax and otherwise the price
			// chosen above, which may be null; taxes are filled last.
			boolean taxIncluded = cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa());
			if (taxIncluded) {
				packLine.setImporteTotal(cDBTicket.GetPriceTotal(packLine.getCodigoArticulo(),
						TICKET.GetCabecera().getTarifa(),
						product,
						packLine.getImporteArticulo(), TICKET.GetCabecera(),
						packLine.getUnidades(),
						packLine.getPorcentajeDescuento()));
			} else {
				packLine.setImporteTotal(cDBTicket.GetPriceTotal(packLine.getCodigoArticulo(),
						TICKET.GetCabecera().getTarifa(),
						product,
						price, TICKET.GetCabecera(),
						packLine.getUnidades(),
						packLine.getPorcentajeDescuento()));
			}

			cCacheTaxes.fillTicketProductTaxes(packLine.getCodigoArticulo(),
					TICKET.GetCabecera().getTarifa(),
					packLine, product);
		}

		/**
		 * Ensures every pack-group has no more included units than defined.
		 *
		 * @param ticket     active ticket
		 * @param packline   pack master line
		 * @param packgroup  pack group id
		 */
		public final void limitPackChildren(sdTicket ticket, sdTicketLine packline, String packgroup) {
			// Keeps a pack group within the units the pack includes. Active children of the group
			// are counted against includedUnits times the master's units.
			cPersistFullPacks.cPackDefinition.cPackDefinitionElement pde;
			int cnt = 0;

			pde = cPersistFullPacks.getPackDefinitionElement(packline.getTipoPack(), packgroup);
			if (pde == null) return;

			// The master's units are taken as absolute and truncated to int, so includedUnits 2
			// with a master at -1 unit allows 2, and at 1.5 units still allows 2 because 1.5
			// truncates to 1.
			int maxinc = pde.includedUnits * (int) Math.abs(packline.getUnidades().floatValue());

			synchronized (ticket.lineasLockObject) {
				for (sdTicketLine td : ticket.GetLineasTicket()) {
					if (pBasics.isEquals("A", td.getEstado())) {
						if (pBasics.isEquals("3", td.getTipo())) {
							if (pBasics.isEquals(td.getPerteneceA(), packline.getLinea())) {
								if (pBasics.isEquals(packgroup, td.getGrupoPack())) {
									cnt++;
								}
							}
						}
					}
				}
			}

			// Within the limit every child is refilled as included.
			if (cnt <= maxinc) {
				synchronized (ticket.lineasLockObject) {
					for (sdTicketLine td : ticket.GetLineasTicket()) {
						if (pBasics.isEquals("A", td.getEstado())) {
							if (pBasics.isEquals("3", td.getTipo())) {
								if (pBasics.isEquals(td.getPerteneceA(), packline.getLinea())) {
									if (pBasics.isEquals(packgroup, td.getGrupoPack())) {
										setupPackLine(td, false);
									}
								}
							}
						}
					}
				}
				return;
			}

			// Over the limit each child is paired with its tariff price so the strategy below can
			// choose which ones are charged.
			ArrayList<LineHolder> productTicketLines = new ArrayList<>();

			synchronized (ticket.lineasLockObject) {
				for (sdTicketLine td : ticket.GetLineasTicket()) {
					if (pBasics.isEquals("A", td.getEstado())) {
						if (pBasics.isEquals("3", td.getTipo())) {
							if (pBasics.isEquals(td.getPerteneceA(), packline.getLinea())) {
								if (pBasics.isEquals(packgroup, td.getGrupoPack())) {
									LineHolder h = new LineHolder();
									h.line = td;
									h.price = cTicket.GetImporteArticulo(ticket.GetCabecera().getTarifa(),
											td.getCodigoArticulo(),
											ticket.GetCabecera().getTipoImpuesto(),
											td.getUnidades(), null, 1.0);
									h.flag = false;
									productTicketLines.add(h);
								}
							}
						}
					}
				}
			}

			switch (pde.calculationStrategy) {
				case HigherPrice: {
					// Charge the most expensive surplus lines at their own price
					for (int iCnt = 0; iCnt < cnt - maxinc; iCnt++) {
						// cnt minus maxinc children are charged at their own price: HigherPrice
						// takes the most expensive each round and LowerPrice the cheapest, with
						// the last of equal prices winning. With prices 3, 5 and 4, two included
						// and HigherPrice, the 5 line is charged and the 3 and 4 lines are
						// refilled as included.
						double maxvalue = -99999999.0;
						for (LineHolder td : productTicketLines) {
							if (td.price > maxvalue) maxvalue = td.price;
						}
						LineHolder selectedHolder = null;
						for (LineHolder td : productTicketLines) {
							if (td.price == maxvalue) selectedHolder = td;
						}
						if (selectedHolder != null) {
							setupPackLine(selectedHolder.line, true);
							productTicketLines.remove(selectedHolder);
						}
					}
					break;
				}
				case LowerPrice: {
					// Charge the cheapest surplus lines at their own price
					for (int iCnt = 0; iCnt < cnt - maxinc; iCnt++) {
						double minvalue = 99999999.0;
						for (LineHolder td : productTicketLines) {
							if (td.price < minvalue) minvalue = td.price;
						}
						LineHolder selectedHolder = null;
						for (LineHolder td : productTicketLines) {
							if (td.price == minvalue) selectedHolder = td;
						}
						if (selectedHolder != null) {
							setupPackLine(selectedHolder.line, true);
							productTicketLines.remove(selectedHolder);
						}
					}
					break;
				}
			}

			// Children not charged are refilled as included; a strategy other than the two above
			// charges none of them.
			if (productTicketLines.size() > 0) {
				for (LineHolder td : productTicketLines) {
					setupPackLine(td.line, false);
				}
			}
		}

		/** Calls the finish callback and releases the semaphore. */
		public final void notifyFinished(boolean success, sdTicketLine line, Object finishcallback) {
			// Order matters: the finish callback runs first (for a new pack child it limits the
			// group), then the listener, and the semaphore is released last.
			if (finishcallback != null) {
				if (finishcallback instanceof FinishCallback) {
					((FinishCallback) finishcallback).finished();
				}
			}
			if (listener != null) {
				listener.OnFinish(success, line);
			}
			semaphore.release();
		}

		/**
		 * Returns the ticket "sign": +1 positive, 0 zero, -1 negative.
		 */
		public int getTicketSign() {
			// Sign of the ticket. Without region flag PLUS_MINUS, the first non-discarded line
			// with non-zero units sets 1 or -1; an active line at 0 units is passed over.
			int ret = 0;

			if (!fpRegionData.getConfigBoolean("PLUS_MINUS")) {
				if (TICKET != null) {
					synchronized (TICKET.lineasLockObject) {
						for (sdTicketLine linea : TICKET.GetLineasTicket()) {
							if (!pBasics.isEquals(linea.getEstado(), "D")) {
								if (linea.getUnidades() > 0) ret = 1;
								if (linea.getUnidades() < 0) ret = -1;
							}
							if (ret != 0) break;
						}
					}
				}
			}

			// Without TICKET_NEGATIVE an empty ticket, one with no non-discarded lines, is forced
			// to 1 so its first line must be positive. A result of 0 leaves both signs allowed.
			if (!fpRegionData.getConfigBoolean("TICKET_NEGATIVE")) {
				if (TICKET != null) {
					int continuesCount = 0;
					synchronized (TICKET.lineasLockObject) {
						for (sdTicketLine linea : TICKET.GetLineasTicket()) {
							if (!pBasics.isEquals(linea.getEstado(), "D")) continuesCount++;
						}
					}
					if (continuesCount == 0) return 1;
				}
			}

			return ret;
		}

		/**
		 * Adds a line to the ticket, updates the customer display and starts
		 * the thread that finishes the operation.
		 *
		 * @param line          product ticket line
		 * @param notpayed      if true a line not yet on a ticket is inserted here
		 * @param finishcallback callback fired when the operation completes
		 */
		public final void addLineToTicket(sdTicketLine line, Boolean notpayed, FinishCallback finishcallback) {
			// A null line finishes as failure at once.
			if (line == null) {
				notifyFinished(false, null, finishcallback);
				return;
			}
			currentLine = line;
			// Increments finish through IncrementedLineWaitThread without being added again.
			if (packRequest.isIncrement) {
				new IncrementedLineWaitThread(this, finishcallback).start();
				return;
			}
			// New lines not yet attached are appended under sLock, numbered as the list size, and
			// taxes and totals recalculated before the customer display is updated;
			// NewLineWaitThread then finishes the add.
			if (notpayed) {
				if (line.TicketRef == null) {
					synchronized (sLock) {
						line.Freeze();
						TICKET.AddTicketLineaNoNotifyCreation(line);
						line.setLinea(TICKET.GetLineasTicket().size());
						line.UnFreezeNoMessage();

						TICKET.RecalculaImpuestos();
						TICKET.RecalculaTotales();

						// The display receives the tax-included price when the header includes
						// tax, otherwise the base price.
						if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
							VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), packRequest.units,
									line.getNombreArticulo(), line.getImporteArticulo(), line.getCodigoArticulo());
						} else {
							VFD_Display(TICKET.GetCabecera().getNumticket().intValue(), packRequest.units,
									line.getNombreArticulo(), line.ImporteArticuloBase, line.getCodigoArticulo());
						}
					}
				}
				new NewLineWaitThread(this, finishcallback).start();
			} else {
				// Existing lines only update the display and finish through
				// ExistingLineWaitThread.
				if (pBasics.isEquals(TICKET.GetCabecera().getImpuestoIncluido(), "S")) {
					VFD_Display(TicketNumbers.getTicketNumber(TICKET), packRequest.units,
							line.getNombreArticulo(), line.getImporteArticulo(), line.getCodigoArticulo());
				} else {
					VFD_Display(TicketNumbers.getTicketNumber(TICKET), packRequest.units,
							line.getNombreArticulo(), line.ImporteArticuloBase, line.getCodigoArticulo());
				}
				new ExistingLineWaitThread(this, finishcallback).start();
			}
		}
        public AddProductoRequest currentRequest;

        @Override
        public void run() {
            // The sign is taken before any change, so a line being edited is checked against the
            // ticket as it was.
            int ticketSign = getTicketSign();
            // deletePack only limits the group again and finishes without a line.
            if (currentRequest.deletePack) {
                limitPackChildren(TICKET, currentRequest.packInfo.lineamaster, currentRequest.packInfo.grupopack);
                notifyFinished(false, null, null);
                return;
            }
            // Increment: on a positive ticket the new units times the price must not go below
            // zero, on a negative ticket not above; for example units 1 at price 3 with delta -2
            // gives -3 on a positive ticket and is refused.
            if (currentRequest.isIncrement) {
                if (ticketSign!=0) {
                    if (ticketSign>0) {
                        if ((currentRequest.existingLine.getUnidades() + currentRequest.importe)*currentRequest.existingLine.getImporteArticulo()<0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null, null);
                            return;
                        }
                    }
                    if (ticketSign<0) {
                        if ((currentRequest.existingLine.getUnidades() + currentRequest.importe)*currentRequest.existingLine.getImporteArticulo()>0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null, null);
                            return;
                        }
                    }
                }
                currentRequest.existingLine.Freeze();
                // A removal that leaves units records the removed quantity as a separate discarded
                // line: units 3 with delta -1 adds a D line of 1 unit and leaves the line at 2.
                if (currentRequest.importe < 0.0d) {
                    if (currentRequest.existingLine.getUnidades() + currentRequest.importe != 0.0d) {
                        sdTicketLine linea = new sdTicketLine();
                        linea.Freeze();
                        cTicket.getzTicket().DuplicateLinea(currentRequest.existingLine, linea);
                        linea.setEstado("D");
                        linea.setLineaId(null);
                        linea.setUnidades(currentRequest.importe * -1.0d);
                        linea.Freeze();
                        TICKET.AddTicketLineaNoNotifyCreation(linea);
                        linea.setLinea(TICKET.GetLineasTicket().size());
                        linea.setEstado("D");
                        linea.UnFreezeNoMessage();
                    }
                }
                // The total is recomputed from the line price or the base price, depending on
                // whether the tariff includes tax.
                if (currentRequest.existingLine.getUnidades()+currentRequest.importe != 0.0d) {
                    currentRequest.existingLine.setUnidades(currentRequest.existingLine.getUnidades() + currentRequest.importe);
                    if (cCachePriceLevel.getPriceLevelTaxIncluded(currentRequest.existingLine.TicketRef.GetCabecera().getTarifa())==true) {
                        currentRequest.existingLine.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.existingLine.getCodigoArticulo(),currentRequest.existingLine.TicketRef.GetCabecera().getTarifa(), currentRequest.article, currentRequest.existingLine.getImporteArticulo(), currentRequest.existingLine.TicketRef.GetCabecera(), currentRequest.existingLine.getUnidades(), currentRequest.existingLine.getPorcentajeDescuento()));
                    } else {
                        currentRequest.existingLine.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.existingLine.getCodigoArticulo(),currentRequest.existingLine.TicketRef.GetCabecera().getTarifa(), currentRequest.article, currentRequest.existingLine.ImporteArticuloBase, currentRequest.existingLine.TicketRef.GetCabecera(), currentRequest.existingLine.getUnidades(), currentRequest.existingLine.getPorcentajeDescuento()));
                    }
                    if (currentRequest.existingLine.TicketRef != null) {
                        currentRequest.existingLine.TicketRef.GetCabecera();
                    }
                } else {
                    // Reaching zero discards the line, clamps negative units to 0, tells the
                    // discarded-line listener and hides the action bar on the main thread.
                    if (currentRequest.existingLine.getUnidades() < 0.0d) {
                        currentRequest.existingLine.setUnidades(Double.valueOf(0.0d));
                    }
                    currentRequest.existingLine.setEstado("D");
                    if (discardedLineListener!=null) discardedLineListener.LineaDescartada(currentRequest.existingLine);
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        if (actionBar!=null) actionBar.Hide();
                    } else {
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (actionBar!=null) actionBar.Hide();
                            }
                        });
                    }
                }
                addLineToTicket(currentRequest.existingLine, false, null);
                return;
            }
            // Plain add: the kitchen order falls back to the product's own order.
            if (currentRequest.packInfo == null) {
                if (!pBasics.isNotNullAndEmpty(currentRequest.kitchenOrder)) {
                    currentRequest.kitchenOrder = cTicket.getOrderCocinaProducto(currentRequest.articleCode);
                }
                boolean pesable = currentRequest.article != null && pBasics.isEquals(currentRequest.article.tipo, "1");
                // Merging needs cabeceraSelected and an article of tipo 1. A line matches on code,
                // kitchen order and price, or any price when none was given; the first match gets
                // the units added after the sign check, plus the new price when one was given.
                if (cabeceraSelected && pesable) {
                    synchronized (TICKET.lineasLockObject) {
                        Iterator it = TICKET.GetLineasTicket().iterator();
                        while (it.hasNext()) {
                            sdTicketLine lineaTicket = (sdTicketLine) it.next();
                            boolean disp = lineaTicket.getEstado().equals("D") || pBasics.isEquals(lineaTicket.getTipo(), "3");
                            if (!disp) {
                                if (lineaTicket.getCodigoArticulo().equals(currentRequest.articleCode)
                                        && pBasics.isEquals(currentRequest.kitchenOrder, lineaTicket.getOrderCocina())
                                        && (lineaTicket.getImporteArticulo().equals(currentRequest.price) || currentRequest.price == null)) {
                                		if (ticketSign!=0) {
	                                		if (ticketSign>0) {
	                                			if (((lineaTicket.getUnidades()+currentRequest.units)*lineaTicket.getImporteArticulo())<0.0d) {
	                                				cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
	                                				notifyFinished(false, null,null);
	                                				return;
	                                			}
	                                		}
                                		if (ticketSign<0) {
                                			if (((lineaTicket.getUnidades()+currentRequest.units)*lineaTicket.getImporteArticulo())>0.0d) {
                                				cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                                				notifyFinished(false, null,null);
                                				return;
                                			}
                                		}
                                		}
                                    lineaTicket.Freeze();
                                    lineaTicket.setUnidades(Double.valueOf(lineaTicket.getUnidades() + currentRequest.units));
                                    if (currentRequest.price != null) {
                                        lineaTicket.setImporteArticulo(currentRequest.price);
                                    }
                                    if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())==true) {
                                        lineaTicket.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), currentRequest.article, lineaTicket.getImporteArticulo(), TICKET.GetCabecera(), lineaTicket.getUnidades(), lineaTicket.getPorcentajeDescuento()));
                                    } else {
                                        lineaTicket.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), currentRequest.article, lineaTicket.ImporteArticuloBase, TICKET.GetCabecera(), lineaTicket.getUnidades(), lineaTicket.getPorcentajeDescuento()));
                                    }
                                    addLineToTicket(lineaTicket, false, null);
                                    return;
                                }
                            }
                        }
                    }
                }
                // Otherwise a new tipo 1 line is created with user, tariff, time stamp, code,
                // units and kitchen order, and filled from the article.
                sdTicketLine lineaTicket2 = new sdTicketLine();
                lineaTicket2.Freeze();
                lineaTicket2.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                lineaTicket2.setTarifa(TICKET.GetCabecera().getTarifa());
                lineaTicket2.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                lineaTicket2.setCodigoArticulo(currentRequest.articleCode);
                lineaTicket2.setTipo("1");
                lineaTicket2.setUnidades(currentRequest.units);
                if (pBasics.isNotNullAndEmpty(currentRequest.kitchenOrder)) {
                    lineaTicket2.setOrderCocina(currentRequest.kitchenOrder);
                } else if (currentRequest.article != null) {
                    lineaTicket2.setOrderCocina(currentRequest.article.ordercocina);
                } else {
                    cTicket.getOrderCocinaProducto(currentRequest.articleCode);
                }
                cDBTicket.FillLinea(lineaTicket2, TICKET.GetCabecera().getTarifa(), currentRequest.clientCode,currentRequest.article, currentRequest.price, TICKET.GetCabecera());
                // Chekeamos quese haya añadido en modo positivo o negativo
                if (ticketSign!=0) {
                    if (ticketSign>0) {
                        if (((lineaTicket2.getUnidades())*lineaTicket2.getImporteArticulo())<0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                    if (ticketSign<0) {
                        if (((lineaTicket2.getUnidades())*lineaTicket2.getImporteArticulo())>0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                }
                if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())==true) {
                    lineaTicket2.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(),currentRequest.article, currentRequest.price, TICKET.GetCabecera(), currentRequest.units, lineaTicket2.getPorcentajeDescuento()));
                } else {
                    lineaTicket2.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(),currentRequest.article, currentRequest.price, TICKET.GetCabecera(), currentRequest.units, lineaTicket2.getPorcentajeDescuento()));
                }
                cCacheTaxes.fillTicketProductTaxes(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), lineaTicket2, currentRequest.article);
                addLineToTicket(lineaTicket2, true, null);
                return;
            }
            // Pack child: created the same way, with price and counting from the component's
            // increment kind (N or an unknown kind charges 0 and does not affect the total) and
            // the component's print mode.
            if (currentRequest.packInfo != null) {
                sdTicketLine lineaTicket3 = new sdTicketLine();
                lineaTicket3.Freeze();
                lineaTicket3.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                lineaTicket3.setTarifa(TICKET.GetCabecera().getTarifa());
                lineaTicket3.setFechaCreacion(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                lineaTicket3.setCodigoArticulo(currentRequest.articleCode);
                lineaTicket3.setUnidades(currentRequest.units);
                if (pBasics.isNotNullAndEmpty(currentRequest.kitchenOrder)) {
                    lineaTicket3.setOrderCocina(currentRequest.kitchenOrder);
                } else if (currentRequest.article != null) {
                    lineaTicket3.setOrderCocina(currentRequest.article.ordercocina);
                } else {
                    cTicket.getOrderCocinaProducto(currentRequest.articleCode);
                }
                String change = cDBProducts.GetPackComponentKindOfIncrement("", currentRequest.packInfo.grupopack, currentRequest.packInfo.lineamaster.getCodigoArticulo(), currentRequest.articleCode);
                Double precioComponente = 0.0;
                switch (change) {
                    case "N":
                        lineaTicket3.setAfectaImporte("N");
                        break;
                    case "I":
                        precioComponente = cDBProducts.GetPackComponentPriceIncrement("", currentRequest.packInfo.grupopack, currentRequest.packInfo.lineamaster.getCodigoArticulo(), currentRequest.articleCode);
                        lineaTicket3.setAfectaImporte("S");
                        break;
                    case "T":
                        lineaTicket3.setAfectaImporte("S");
                        precioComponente = null;
                        break;
                    default:
                        lineaTicket3.setAfectaImporte("N");
                        break;
                }
                lineaTicket3.setModoImpresion(cDBProducts.GetPackComponentModoImpresion("", currentRequest.packInfo.grupopack, currentRequest.packInfo.lineamaster.getCodigoArticulo(), currentRequest.articleCode));
                cDBTicket.FillLinea(lineaTicket3, TICKET.GetCabecera().getTarifa(), currentRequest.clientCode, currentRequest.article, precioComponente, TICKET.GetCabecera(), currentRequest.packInfo.lineamaster, currentRequest.packInfo.codigopack, currentRequest.packInfo.grupopack);
                lineaTicket3.setImporteArticuloCalculado(lineaTicket3.getImporteArticulo());
                if (!pBasics.isEquals("I", change) && !pBasics.isEquals("T", change)) {
                    cDBTicket.FillLineaImporteCalculado(lineaTicket3, TICKET.GetCabecera().getTarifa(), currentRequest.clientCode, currentRequest.article, precioComponente, TICKET.GetCabecera(), currentRequest.packInfo.lineamaster, currentRequest.packInfo.codigopack, currentRequest.packInfo.grupopack);
                }
                if (ticketSign!=0) {
                    if (ticketSign>0) {
                        if (((lineaTicket3.getUnidades())*lineaTicket3.getImporteArticulo())<0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas positivas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                    if (ticketSign<0) {
                        if (((lineaTicket3.getUnidades())*lineaTicket3.getImporteArticulo())>0.0d) {
                            cCore.INSTANCE.showMessageNoModal(pEnum.MessageKind.Alert, cCommon.getLanguageString("Solo puede introducir líneas negativas"), null, cCore.INSTANCE.getContext());
                            notifyFinished(false, null,null);
                            return;
                        }
                    }
                }
                lineaTicket3.setInvitacion("");
                lineaTicket3.setGrupoPack(currentRequest.packInfo.grupopack);
                lineaTicket3.setGrupoPackNombre(currentRequest.packInfo.grupopacknombre);
                lineaTicket3.setPerteneceA(currentRequest.packInfo.lineamaster.getLinea());
                lineaTicket3.setTipoPack(currentRequest.packInfo.codigopack);
                lineaTicket3.setTipo("3");
                if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())==true) {
                    lineaTicket3.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode,TICKET.GetCabecera().getTarifa(), currentRequest.article, lineaTicket3.getImporteArticulo(), TICKET.GetCabecera(), currentRequest.units, lineaTicket3.getPorcentajeDescuento()));
                } else {
                    lineaTicket3.setImporteTotal(cDBTicket.GetPriceTotal(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), currentRequest.article, precioComponente, TICKET.GetCabecera(), currentRequest.units, lineaTicket3.getPorcentajeDescuento()));
                }
                cCacheTaxes.fillTicketProductTaxes(currentRequest.articleCode, TICKET.GetCabecera().getTarifa(), lineaTicket3, currentRequest.article);
                // Once the child is finished, the group is limited so included and charged
                // children are redistributed.
                addLineToTicket(lineaTicket3, true, new FinishCallback() {
                    @Override
                    public void finished() {
                        limitPackChildren(TICKET, currentRequest.packInfo.lineamaster, currentRequest.packInfo.grupopack);
                    }
                });
            }
        }
    }

    public void LinkGridEvents() {
    }

    public void RefreshContent() {
    }

	/**
	 * notifyFinished runs this only when the object carried through the message is of this type.
	 */
	public interface FinishCallback {
		void finished();
	}
    public IShowSupplementsModifiersCallback showSupplementsModifiersCallback;

}
