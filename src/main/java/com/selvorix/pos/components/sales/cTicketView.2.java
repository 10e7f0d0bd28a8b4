package com.selvorix.pos.components.sales;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.DataSetObserver;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceScale;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.assist.aProductsHelper;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCacheTaxes;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.components.dProductLine;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesChangeAmount;
import com.selvorix.pos.helpers.cSalesChangeName;
import com.selvorix.pos.helpers.cSalesKitchenText;
import com.selvorix.pos.helpers.cSalesModifiers;
import com.selvorix.pos.helpers.cSalesSupplements;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class cTicketView {

    public String cachedText;
    public String newTicketSecond;

    public sdTicket TICKET;
    public String PRODUCT_ONLY = null;
    public dProductLine PRODUCTOLINEA = null;

    public int mLanguage = -1;

    /**
     * Boxed Booleans; unboxing one set to null throws, so keep them non-null.
     */
    public Boolean ReadOnly = true;
    public Boolean HeaderReadOnly = false;
    public Boolean headerExtendedInformationVisible = false;

    public RecyclerView recyclerView;
    public cTicketViewAdapterV3 adapter = null;
    public boolean AllowKitchenManagement = false;
    public boolean CanEdit = true;
    public Boolean IsPack = false;
    public Boolean IsKiosk = false;

    public OnTicketListener ticketListener = null;

    public OnNewTicketListener newTicketListener = null;

    public OnInternalNewTicketListener internalNewTicketListener = null;

    public OnLineaDescartadaListener discardedLineListener = null;

    public OnCanDeleteLineListener canDeleteLineListener = null;

    public LinearLayout headerLayout = null;
    public LinearLayout footerLayout = null;
    public LinearLayout actionRow = null;

    public LinearLayout actionsLayout = null;
    public LinearLayout actionsLayoutBottom = null;

    // Observer with no reaction to data changes
    public DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {}

        @Override
        public void onInvalidated() {}
    };

    public boolean refreshEnabled = true;

    public Boolean cabeceraSelected = true;

    public Object lockObject = new Object();

    public inoutBusy busyDialog = null;

    /**
     * Timestamp pattern with year first, e.g. 2 March 2024 14:05:09 becomes "20240302140509", so
     * such strings sort by time.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    public Date referenceDate = null;
    public String currentCode = null;

    public String cabeceraCode = "";
    public String selectedCode = "";

    public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
        @Override
        public void doAction(fpAction action, String actionCaption, String actionCode) {
            DoAction(action);
        }

        @Override
        public void enabledChanged(fpAction action) {}
    };

    public CreatePopupViewListener createPopupViewListener = null;
    public Activity PARENTACTIVITY = null;

    public iRefreshCallback refreshCallback = null;

    public interface IShowSupplementsModifiersCallback {
        void showSupplements(sdTicketLine line, String codArticulo, int language);
        void showModifiers(sdTicketLine line, String codArticulo, int language);
        void showPacks(cTicketView vistaTicket, sdTicket TicketActual, sdTicketLine LINEA, String codigo, int Language, boolean HaSidoUnSelect, OnShowPackListener callback);
    }

    public IShowSupplementsModifiersCallback supplementsCallback = null;

    public IShowViewClientesActivityCallBack mShowViewClientesActivityCallback = null;

    public interface ITicketLineMoveToUserCallback {
        public void completed(boolean isSelected);
    }

    public boolean frozen = false;

    public boolean IS_LOGEANDO_NOW = false;

    public boolean autoMerge = false;

    public fpDeviceScale scale;

    public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener = new fpKeyboardPanel.OnKeyboardPanelListener() {
        @Override
        public void onPageSelected(String pageCaption, String pageCode) {
            // Leaving the "line" page clears the selection, so line keys on other pages cannot act
            // on a line that is no longer shown.
            if (!pBasics.isEquals("line",pageCode)) {
                if (adapter!=null) {
                    adapter.setSelectedElement(null);
                    adapter.setSelectedElementNumber(0);
                }
            }
        }

        @Override
        public void onKeyPress(String pageCaption, fpKeyboardPanelKey key) {
            if (key==null) return;

            if (key.getButtonKind()== fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
                if (adapter==null) return;
                // Every custom key works on the selected line, so no custom key does anything
                // while nothing is selected.
                if (adapter.getSelectedElement()==null) return;
                if (pBasics.isEquals(key.getCode(),"Plus")) {
                    // Quantity and price changes first check the global line-edit setting, then
                    // whether the ticket can still be saved; the other keys check only the second.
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
                            // Without delete-line permission, "Plus" is refused on a line of -1
                            // units, because adding one would bring it to zero and remove it.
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
                            // Without delete-line permission, "Minus" is refused on a line of 1
                            // unit, because taking one off would remove it; other quantities may
                            // still be lowered.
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
                if (pBasics.isEquals(key.getCode(),"Delete")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    DeleteLinea(adapter.getSelectedElement());
                }

                if (pBasics.isEquals(key.getCode(), "Suplementos")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    // Outside kiosk mode the host shows supplements through the callback and
                    // nothing happens if none is set; in kiosk mode this view opens the
                    // supplements card itself.
                    if (!IsKiosk) {
                        if (supplementsCallback != null) {
                            supplementsCallback.showSupplements(adapter.getSelectedElement(), adapter.getSelectedElement().getCodigoArticulo(), mLanguage);
                        }
                    } else {
                        // Pending lines are cleared before the card opens, and closing it with a
                        // value restarts the timer.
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
                        // Pending lines are cleared before the modifiers card opens, and closing
                        // it with a value restarts the timer, as for supplements.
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

                // Moving a line to another user is not offered in kiosk mode and skips the
                // saved-ticket check that the other keys make.
                if (pBasics.isEquals(key.getCode(), "UserLine") && !IsKiosk) {
                    clearPendingLines();
                    MoveTicketLineToUser(adapter.getSelectedElement(), new ITicketLineMoveToUserCallback() {
                        @Override
                        public void completed(boolean isSelected) {
                            notifyStartTimerOrPark();
                        }
                    });
                }

                if (pBasics.isEquals(key.getCode(),"Invitar")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    sdTicketLine mLinea;

                    // Toggles the invitation: a line not yet marked "S" is marked only after the
                    // user confirms, with a 100% discount; a line already marked is cleared
                    // straight away and its discount reset to 0, with no question asked.
                    if (!pBasics.isEquals(adapter.getSelectedElement().getInvitacion(),"S")) {
                        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), context, new pQuestion.OnDialogResult() {
                            @Override
                            public void onResult(Object owner, pQuestion.DialogResult result) {
                                if (result== pQuestion.DialogResult.OK) {
                                    if (adapter!=null) {
                                        // The selected line is read again when the dialog answers,
                                        // not captured beforehand, so the change goes to whatever
                                        // line is selected at that moment.
                                        sdTicketLine mLinea = adapter.getSelectedElement();
                                        // Each group of setters is wrapped in Freeze/UnFreeze so
                                        // the line is updated as one change; every Freeze must be
                                        // matched by UnFreeze or the line stays frozen.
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
                if (pBasics.isEquals(key.getCode(),"Nombre")) {
                    if (!canSaveTicket()) {
                        pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
                        return;
                    }
                    // Toggles the line name: with no name set a dialog asks for one, and with a
                    // name already set it is cleared at once without a dialog.
                    if (!pBasics.isNotNullAndEmpty(adapter.getSelectedElement().getNombre())) {
                        final cSalesChangeName changeName = new cSalesChangeName(context, context);
                        changeName.NombreActual = adapter.getSelectedElement().getNombre();
                        changeName.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
                        changeName.setCardKind(pEnum.CardKind.Unbound);
                        changeName.setCardParent(context);
                        changeName.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
                            @Override
                            public Boolean ValueButtonClick(Object owner, int index, ArrayList<String> retorno) {
                                // Index 0 is the accept button; other buttons leave the name as it
                                // was.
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
                            // Index 1 removes the kitchen text, but only after the user confirms.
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
                                    // With a tax-included price level the typed amount is stored
                                    // as is; otherwise it is turned into a tax-inclusive price
                                    // from the product's taxes, the ticket's tax type, the units
                                    // and the product's "UnidadValor", so the stored article
                                    // amount always includes tax.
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
     * Fair semaphore with one permit, so callers that wait take turns in order.
     */
    public Semaphore threadSemaphore = new Semaphore(1, true);

    public boolean isChecking = false;

    public fpDeviceCustomerDisplay customerDisplay = null;

    public Context context = null;

    public cTicketView(Context context) {
        this.context = context;
        customerDisplay = dDevices.loadDeviceCustomerDisplay();
        scale = dDevices.loadDeviceScale();
        // A scale that reads continuously is dropped here, so the view only keeps a scale used for
        // on-demand weighing; code using scale must handle null both when no device is configured
        // and when it reads continuously.
        if (scale!=null) if (scale.isContinuousReading()) scale = null;
        // Lines are not merged automatically unless autoMerge is turned on later.
        autoMerge = false;
    }

}
