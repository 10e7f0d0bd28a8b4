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

	public Boolean ReadOnly = true;
	public Boolean HeaderReadOnly = false;
	public boolean AllowKitchenManagement = false;
	public boolean CanEdit = true;
	public Boolean headerExtendedInformationVisible = false;
	public Boolean IsPack = false;
	public Boolean IsKiosk = false;
	public String PRODUCT_ONLY = null;
	public dProductLine PRODUCTOLINEA = null;
	public int mLanguage = -1;
	public boolean frozen = false;
	public boolean autoMerge;
	public OnTicketListener ticketListener = null;
	public OnNewTicketListener newTicketListener = null;
	public OnInternalNewTicketListener internalNewTicketListener = null;
	public OnLineaDescartadaListener discardedLineListener = null;
	public OnCanDeleteLineListener canDeleteLineListener = null;

	public RecyclerView recyclerView;
	public cTicketViewAdapterV3 adapter = null;

	public LinearLayout headerLayout = null;
	public LinearLayout footerLayout = null;

	public LinearLayout actionRow = null;
	public LinearLayout actionsLayout = null;
	public LinearLayout actionsLayoutBottom = null;
	public DataSetObserver adapterObserver = new DataSetObserver() {
		@Override
		public void onChanged() {

		}

		@Override
		public void onInvalidated() {

		}
	};

	public boolean ready = true;
	public Boolean cabeceraSelected = true;
	public Object lock = new Object();
	public Semaphore threadSemaphore = new Semaphore(1, true);
	public inoutBusy busyDialog = null;

	public sdTicket TICKET;

	public String auxText;
	public String auxValue;

	public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	public Date lastUpdate = null;
	public String creationDateText = null;
	public String currentLanguageText = "";
	public Context context;
	public fpDeviceCustomerDisplay customerDisplay;
	public fpDeviceScale scale;
	public String cabeceraCode = "";
	public interface IShowSupplementsModifiersCallback {
		public void showSupplements(sdTicketLine currentLinea, String codigoArticulo, int mLanguage);
		public void showModifiers(sdTicketLine currentLinea, String codigoArticulo, int mLanguage);
		public void showPacks(cTicketView ticketView, sdTicket sdCurrentTicket, sdTicketLine currentLinea, String codigoArticulo, int mLanguage, boolean allowPackChildrenVisibilityChange, OnShowPackListener listener);
	}

	public IShowSupplementsModifiersCallback supplementsCallback;

	public fpAction.IActionListener actionListener = new fpAction.IActionListener() {
		@Override
		public void enabledChanged(fpAction sender) {

		}

		@Override
		public void doAction(fpAction sender, String action, String param) {
			DoAction(sender);
		}
	};

	/**
	 * Reads the customer display and scale once here; after this, the view only uses the fields
	 * set in this constructor.
	 */
	public cTicketView(Context context, boolean autoMerge) {
		this.context = context;
		this.customerDisplay = dDevices.loadDeviceCustomerDisplay();
		this.scale = dDevices.loadDeviceScale();
		// A scale that reads continuously is dropped and the field is set to null, so code in this
		// view must treat scale as absent in that mode as well as when no device is configured.
		if (this.scale!=null) {
			if (this.scale.isContinuousReading()) this.scale=null;
		}
		this.autoMerge = autoMerge;
	}

	/**
	 * Handles the custom keys of the line panel. Every action works on the adapter's selected
	 * line, so nothing happens without an adapter or a selection. Several codes check their own
	 * preconditions and return early with a message before touching the line.
	 */
	public fpKeyboardPanel.OnKeyboardPanelListener keyboardListener=new fpKeyboardPanel.OnKeyboardPanelListener() {
		@Override
		public void onKeyPress(String panel, final fpKeyboardPanelKey key) {
			if (key==null) return;
			// Only custom buttons reach the line actions; standard keyboard keys are ignored here.
			if (key.getButtonKind()!=fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) return;
			if ((adapter==null)||(adapter.getSelectedElement()==null)) return;

			if (pBasics.isEquals(key.getCode(),"Plus")) {
				// Plus, Minus and Precio are blocked when line editing is disabled in the
				// configuration. Delete and the text actions do not check this setting.
				if (fpConfigData.isTicketLinesEditEnabled()==false) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_lines),pEnum.MessageKind.Alert);
					return;
				};
				// canSaveTicket guards every edit, so a ticket that can no longer be saved keeps
				// its lines unchanged.
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				// Without the delete-lines permission the user may still add units. The one
				// refused case is a line at exactly -1 unit, where adding one would bring the
				// quantity to zero.
				if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
					if (adapter.getSelectedElement()!=null) {
						if (adapter.getSelectedElement().getUnidades() == -1) {
							inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
						}
						else IncProducto(adapter.getSelectedElement(),1.0);
					}
					else IncProducto(adapter.getSelectedElement(),1.0);
				}
				else IncProducto(adapter.getSelectedElement(),1.0);

			};
			if (pBasics.isEquals(key.getCode(),"Minus")) {
				if (fpConfigData.isTicketLinesEditEnabled()==false) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_lines),pEnum.MessageKind.Alert);
					return;
				}
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				// The mirror rule for Minus: without the permission, a line at exactly 1 unit
				// cannot be decreased, since that would reach zero. Any other quantity, including
				// a fractional one, is passed through by this branch.
				if (!cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_BORRARLINEAS)) {
					if (adapter.getSelectedElement()!=null) {
						if (adapter.getSelectedElement().getUnidades() == 1) {
							inoutToast.ShowErrorToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
						}
						else IncProducto(adapter.getSelectedElement(),-1.0);
					}
					else IncProducto(adapter.getSelectedElement(),-1.0);
				}
				else IncProducto(adapter.getSelectedElement(),-1.0);
			};

			if (pBasics.isEquals(key.getCode(),"Delete")) {
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				DeleteLinea(adapter.getSelectedElement());
			};

			if (pBasics.isEquals(key.getCode(),"Suplementos")) {

				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				// In kiosk mode the supplements card is built here, and the timer is stopped while
				// the card is open. It is restarted from the button handler, so a card closed some
				// other way leaves the timer stopped. Outside kiosk mode the work goes to
				// supplementsCallback, and nothing happens when that callback is null.
				if (IsKiosk) {
					notifyStopTimer();
					cSalesSupplements helper = new cSalesSupplements(context, context, IsKiosk);

					helper.TicketActual = TICKET;
					helper.LineaActual = adapter.getSelectedElement();
					helper.TarifaActual = adapter.getSelectedElement().getTarifa();
					helper.Master = adapter.getSelectedElement().getCodigoArticulo();
					helper.mLanguage = mLanguage;
					helper.setCardCaption(cCommon.getLanguageString(R.string.Suplementos));
					helper.setCardKind(pEnum.CardKind.Unbound);
					helper.setCardParent(context);

					helper.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
						@Override
						public Boolean ValueButtonClick(Object result, int buttonIndex, ArrayList<String> selectedGroups) {
							notifyStartTimer();
							return true;
						}
					});
					helper.createLayout("main");
				}
				else {
					if (supplementsCallback!=null) supplementsCallback.showSupplements(adapter.getSelectedElement(), adapter.getSelectedElement().getCodigoArticulo(), mLanguage);
				}
			};

			if (pBasics.isEquals(key.getCode(),"Modificadores")) {
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				// Same split as for supplements: kiosk mode builds the card here and pauses the
				// timer; otherwise the optional callback handles it.
				if (IsKiosk) {
					notifyStopTimer();

					cSalesModifiers helper = new cSalesModifiers(context, context, IsKiosk);

					helper.TicketActual = TICKET;
					helper.LineaActual = adapter.getSelectedElement();
					helper.Master = adapter.getSelectedElement().getCodigoArticulo();
					helper.mLanguage = mLanguage;
					helper.setCardCaption(cCommon.getLanguageString(R.string.Modificadores));
					helper.setCardKind(pEnum.CardKind.Unbound);
					helper.setCardParent(context);

					helper.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
						@Override
						public Boolean ValueButtonClick(Object result, int buttonIndex, ArrayList<String> selectedGroups) {
							notifyStartTimer();
							return true;
						}
					});
					helper.createLayout("main");
				}
				else {
					if (supplementsCallback!=null) supplementsCallback.showModifiers(adapter.getSelectedElement(), adapter.getSelectedElement().getCodigoArticulo(), mLanguage);
				}
			}

			if (pBasics.isEquals(key.getCode(),"Packs")) {
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				showPackChildren(adapter.getSelectedElement(),false,null);
			}

			if (pBasics.isEquals(key.getCode(),"UserLine")) {
				// Moving a line to another user is offered only outside kiosk mode. The timer
				// restarts, or the ticket parks, once the callback reports completion, whatever
				// the result.
				if (!IsKiosk) {
					notifyStopTimer();
					MoveTicketLineToUser(adapter.getSelectedElement(), new ITicketLineMoveToUserCallback() {
						@Override
						public void completed(boolean ok) {
							notifyStartTimerOrPark();
						}
					});
				}
			}

			if (pBasics.isEquals(key.getCode(),"Invitar")) {
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				// An invitation is a toggle. Setting it asks for confirmation and applies a 100%
				// discount. Clearing it needs no confirmation and resets the discount to 0, so any
				// discount the line had before the invitation is lost.
				if (!pBasics.isEquals(adapter.getSelectedElement().getInvitacion(),"S")) {
					pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_aplicar_una_invitacion_del_100__del_importe_a_la_linea__), context, new pQuestion.OnDialogResult() {
						@Override
						public void onResult(Object result, pQuestion.DialogResult dialogResult) {
							if (dialogResult == pQuestion.DialogResult.OK) {
								if (adapter!=null) {
									sdTicketLine theLinea = adapter.getSelectedElement();
									// The change is wrapped in Freeze and UnFreeze, as in the
									// other setters here, so the several field changes are applied
									// together.
									theLinea.Freeze();
									theLinea.setInvitacion("S");
									theLinea.setPorcentajeDescuento(100.0);
									theLinea.UnFreeze();
								}
							}
						}
					});
				}
				else {
					sdTicketLine theLinea = adapter.getSelectedElement();
					theLinea.Freeze();
					theLinea.setInvitacion("");
					theLinea.setPorcentajeDescuento(0.0);
					theLinea.UnFreeze();
				}
			}

			if (pBasics.isEquals(key.getCode(),"Nombre")) {
				cSalesChangeName helper;
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				// Name acts as a toggle. An empty name opens the editor; an existing name is
				// cleared at once without a prompt.
				if (!pBasics.isNotNullAndEmpty(adapter.getSelectedElement().getNombre())) {
					helper = new cSalesChangeName(context, context);

					helper.NombreActual = adapter.getSelectedElement().getNombre();
					helper.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Nombre));
					helper.setCardKind(pEnum.CardKind.Unbound);
					helper.setCardParent(context);

					helper.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
						@Override
						public Boolean ValueButtonClick(Object result, int buttonIndex, ArrayList<String> selectedGroups) {
							// Button 0 confirms the new value. Any other button closes the card
							// without a change, because the handler returns true.
							if (buttonIndex == 0) {
								String s = helper.GetCurrentValue();
								sdTicketLine theLinea = adapter.getSelectedElement();
								theLinea.Freeze();
								theLinea.setNombre(s);
								theLinea.UnFreeze();
							}
							return true;
						}
					});
					helper.createLayout("main");
				}
				else {
					sdTicketLine theLinea = adapter.getSelectedElement();
					theLinea.Freeze();
					theLinea.setNombre("");
					theLinea.UnFreeze();
				}
			}

			if (pBasics.isEquals(key.getCode(),"Cocina")) {
				cSalesKitchenText helper;
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};

				helper = new cSalesKitchenText(context, context);

				helper.TextoActual = adapter.getSelectedElement().getTextoCocina();
				helper.setCardCaption(cCommon.getLanguageString(R.string.Texto_Cocina));
				helper.setCardKind(pEnum.CardKind.Unbound);
				helper.setCardParent(context);

				helper.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object result, int buttonIndex, ArrayList<String> selectedGroups) {
						if (buttonIndex == 0) {
							String s = helper.GetCurrentValue();
							sdTicketLine theLinea = adapter.getSelectedElement();
							theLinea.Freeze();
							theLinea.setTextoCocina(s);
							theLinea.UnFreeze();
						}
						// Button 1 asks before removing the kitchen text. The card closes whether
						// or not the user confirms.
						if (buttonIndex==1) {
							//Eliminar Texto
							pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_eliminar_el_texto_a_cocina__), context, new pQuestion.OnDialogResult() {
								@Override
								public void onResult(Object result, pQuestion.DialogResult dialogResult) {
									if (dialogResult == pQuestion.DialogResult.OK) {
										sdTicketLine theLinea = adapter.getSelectedElement();
										theLinea.Freeze();
										theLinea.setTextoCocina("");
										theLinea.UnFreeze();
									}
								}
							});
						}
						return true;
					}
				});
				helper.createLayout("main");
			}

			if (pBasics.isEquals(key.getCode(),"Precio")) {
				cSalesChangeAmount helper;
				if (fpConfigData.isTicketLinesEditEnabled()==false) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_lines),pEnum.MessageKind.Alert);
					return;
				}
				if (!canSaveTicket()) {
					pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_edit_paid_receipt),pEnum.MessageKind.Alert);
					return;
				};
				helper = new cSalesChangeAmount(context, context);

				helper.PrecioActual = adapter.getSelectedElement().getImporteArticulo();
				helper.setCardCaption(cCommon.getLanguageString(R.string.Cambiar_Precio));
				// EnTarifa is set to false before the card opens.
				helper.EnTarifa = false;
				helper.setCardKind(pEnum.CardKind.Unbound);
				helper.setCardParent(context);

				helper.setOnSetValueButtonClickHandler(new aProductsHelper.OnSetValueButtonClickSuplementosHandler() {
					@Override
					public Boolean ValueButtonClick(Object result, int buttonIndex, ArrayList<String> selectedGroups) {
						if (buttonIndex == 0) {
							try {
								// The entered price is always treated as tax-included. If the
								// ticket's price level excludes tax, the value is converted with
								// getPriceWithTaxes, using the header's tax type, the line units
								// and the article's UnidadValor.
								Double doValue = Double.parseDouble(helper.GetCurrentValue());
								sdTicketLine theLinea = adapter.getSelectedElement();
								theLinea.Freeze();
								if (cCachePriceLevel.getPriceLevelTaxIncluded(TICKET.GetCabecera().getTarifa())) {
									theLinea.setImporteArticulo(doValue);
								} else {
									String MaestroCodigo = theLinea.getCodigoArticulo();
									ContentValues valuesMaestro = cTicket.GetArticuloByCodigo(MaestroCodigo);
									theLinea.setImporteArticulo(cCacheTaxes.getPriceWithTaxes(theLinea.getCodigoArticulo(), TICKET.GetCabecera().getTarifa(), doValue, TICKET.GetCabecera().getTipoImpuesto(), theLinea.getUnidades(), valuesMaestro.getAsDouble("UnidadValor")));
								}
								theLinea.UnFreeze();
							}
							catch (Exception e) {
								pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.El_valor_introducido_no_es_correcto_));
								return false;
							}
						}
						return true;
					}
				});
				helper.createLayout("main");

			}
		}

		@Override
		public void onPageSelected(String panel, String Page) {
			// Leaving the line page clears the selection and resets the selected number to 0, so
			// line keys stay inert until the user selects a line again.
			if (!pBasics.isEquals("line",Page)) {
				if (adapter != null) {
					adapter.setSelectedElement(null);
					adapter.setSelectedElementNumber(0);
				}
			}
		}
	};

	public boolean isChecking = false;

	public iRefreshCallback refreshCallback = null;

	public CreatePopupViewListener createPopupViewListener=null;

	public interface ITicketLineMoveToUserCallback {
		void completed(boolean ok);
	}

	public IShowViewClientesActivityCallBack mShowViewClientesActivityCallback = null;
	public Activity PARENTACTIVITY = null;
	public boolean IS_LOGEANDO_NOW = false;

}
