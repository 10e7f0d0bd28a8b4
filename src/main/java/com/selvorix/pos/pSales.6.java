package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.persistence.cDibal;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.licensemgr.cLicenseManager;

/**
 * Sales screen activity. Builds the sale keyboard and routes its keys, and any typed or scanned
 * value confirmed with Enter, to ticket, customer, user or product actions.
 */
public class pSales extends cGenericActivity {

	/**
	 * Shared monitor that guards tearing down busyDialog, so two paths never destroy and null it
	 * at the same time.
	 */
	public static final Object lockObject = new Object();
	public boolean inAdditional;
	public boolean inPack;
	public boolean preCreated;
	public Context context;
	public cKeyboardSale keyboard;
	public fpActionBar actionBar2;
	public fpAction.IActionListener actionListener2;
	public sdTicket ticket;
	public cTicketView ticketView;
	public Boolean pendingFlag;
	public String keyboardLayout;
	public cSalesComponent salesComponent;
	public SaleSession imagePanel;
	public cTicketView.iProductGenericAdded productAddedCallback;
	public inoutBusy busyDialog;

	public interface IProcessIdentityCard {
		void applied();
		void notApplied();
	}

	/**
	 * Creates the sale keyboard, sets which keys are enabled from config and license, wires key
	 * and page handlers, and attaches it to placeholder. ticketView, when present, gets the
	 * keyboard as its button panel.
	 */
	public void CreateNumericKeyboard(ViewGroup placeholder, ViewGroup toast) {
		keyboard = new cKeyboardSale(context,"VENTA");

		// A config value of "S" forces large keys. Landscape cash registers get large keys
		// regardless of this setting.
		if (pBasics.isEquals(fpConfigData.getConfig("CAJA","KEYBOARDKEYSIZE"),"S")) keyboard.isMaxi = true;

		if (pBasics.isLandscapeCashRegister()) {
			keyboard.isMaxi = true;
			// On landscape registers the visor text is mirrored as a message while it is
			// non-empty. A null or empty visor calls invokeStopSale instead.
			keyboard.setOnVisorChangeListener(new fpKeyboardPanel.OnVisorChangedListener() {
				@Override
				public void onVisorChanged(String currentValue) {
					if ((currentValue != null) && (!currentValue.isEmpty()))
						invokeShowMessage(pSales.this,currentValue);
					else
						invokeStopSale(pSales.this);
				}
			});
		}

		// With tendering set to "N", both cash keys are turned off on every page that carries them
		// ("default", "mini", "line", "header"). A page left out here would still offer them.
		if (pBasics.isEquals("N",fpConfigData.getConfig("CAJA","TENDERENABLED"))) {
			keyboard.setKeyState("default","FastCash", false);
			keyboard.setKeyState("default","Cash", false);
			keyboard.setKeyState("mini","FastCash", false);
			keyboard.setKeyState("mini","Cash", false);
			keyboard.setKeyState("line","FastCash", false);
			keyboard.setKeyState("line","Cash", false);
			keyboard.setKeyState("header","FastCash", false);
			keyboard.setKeyState("header","Cash", false);
		}


		// A core license without the advanced upgrade loses diners on the header page and kitchen
		// on the line page.
		if (cLicenseManager.isLicenseCore() && (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade))) {
			keyboard.setKeyState("header","Comensales", false);
			keyboard.setKeyState("line","Cocina", false);
		}

		// Runs after the tender and license states are set, so the fast-cash labels are refreshed
		// against the final key set.
		refreshFastCashKeys();

		keyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
			@Override
			public void onKeyPress(String page, fpKeyboardPanelKey keyButton) {
				// Any pending toast is cleared on every key press, including null keys.
				cCommon.ClearFPOSTOAST();

				if (keyButton != null) {
					if (keyButton.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Custom) {
						if (pBasics.isEquals(keyButton.getCode(), "FastCash"))
							invokeUpdateTotals(pSales.this);
						if (pBasics.isEquals(keyButton.getCode(), "Cash"))
							invokeRefreshLines(pSales.this);
						// Park1 returns to the landscape home page "default", or to "mini" on
						// other layouts. Park2 always goes to "default".
						if (pBasics.isEquals(keyButton.getCode(), "Park1")) {
							if (getTicketView(pSales.this) != null)
								ticketView.unRemarkCabecera();
							if (pBasics.isLandscapeCashRegister())
								keyboard.setPage("default");
							else
								keyboard.setPage("mini");
						}
						if (pBasics.isEquals(keyButton.getCode(), "Park2")) {
							if (getTicketView(pSales.this) != null)
								ticketView.unRemarkCabecera();

							keyboard.setPage("default");
						}
						if (pBasics.isEquals(keyButton.getCode(), "Comensales")) {
							// Diners, User, Park and Recover are refused while a pack or an
							// additional item is being entered. Each shows an alert and returns
							// before touching the ticket.
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							fpAction action = new fpAction();
							action.setCode("Comensales");
							if (ticketView!=null) ticketView.DoAction(action);

							if (ticketView != null)
								ticketView.unRemarkCabecera();

							// "*" is passed as the page to switch to after the action.
							keyboard.setPage("*");
						}
						if (pBasics.isEquals(keyButton.getCode(), "User")) {
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							// With the scale model, the ticket is moved to a user and the
							// auto-close timer is held off until the move reports back. Without
							// it, a login is started on the ticket view.
							if (fpConfigData.isScaleModelEnabled()) {
								disableAutoCloseVentaTimer();
								ticketView.MoveTicketToUser(new cTicketView.ITicketMoveToUserCallback() {
									@Override
									public void completed(boolean value) {
										if (value) {
											// The move callback may arrive off the UI thread, so
											// all view and keyboard changes are posted to the main
											// looper.
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (getTicketView(pSales.this) != null) {
														// After a successful move that left no ticket, the
														// view shows an empty ticket. Both the sales
														// component and this activity drop their ticket
														// reference, so later keys see no ticket.
														if ( ticketView.TICKET == null ) {
															ticketView.unRemarkCabecera();

															keyboard.setPage("*");

															ticketView.ShowTicket(null);
															ticketView.ShowEmptyTicket();

															salesComponent.setCurrentTicket(null);
															ticket=null;
															return;
														}
													}

													if (ticketView != null)
														ticketView.unRemarkCabecera();

													keyboard.setPage("*");

													// With an auto-close value configured the timer
													// restarts. Otherwise the screen is closed right
													// away with "C".
													if (hasAutoCloseValue())
														resetAutoCloseVentaTimer();
													else
														CerrarPantalla("C", false, null);
												}
											});
										} else {
											new Handler(Looper.getMainLooper()).post(new Runnable() {
												@Override
												public void run() {
													if (getTicketView(pSales.this) != null)
														ticketView.unRemarkCabecera();

													keyboard.setPage("*");

													resetAutoCloseVentaTimer();
												}
											});
										}
									}
								});
							} else {
								if (ticketView != null) {
									ticketView.IS_LOGEANDO_NOW = true;
									ticketView.DoLogin();
								}

								if (ticketView != null)
									ticketView.unRemarkCabecera();

								keyboard.setPage("*");
							}
						}
						if (pBasics.isEquals(keyButton.getCode(), "Park")) {
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							// resetSale(true) returning true ends handling of this key.
							if ( resetSale(true) ) {
								return;
							}
						}
						if (pBasics.isEquals(keyButton.getCode(), "Recover")) {
							if (isInPack(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							// Recover only acts once a ticket has been pre-created. The typed
							// value is taken as the payload and the visor is cleared before any
							// asynchronous work starts.
							if (preCreated) {
								final String payload = keyboard.getValueAsString();
								keyboard.clearValue();

								if (ticket == null) {
									// With no ticket open, the busy dialog is dismissed under
									// lockObject before recovering or creating a ticket from the
									// payload.
									synchronized (lockObject) {
										inoutBusy.destroy(busyDialog);
										busyDialog = null;
									}
									RecoverOrCreateTicket(payload);
								}
								else {
									// An open ticket with zero lines is fully deleted first. Only
									// a successful delete goes on to RecoverOrCreateTicket, and a
									// failed delete shows an error and recovers nothing. A ticket
									// with lines is saved before the table is recovered.
									if (ticket.GetLineasTicket().size()==0) {
										if (ticket!=null) {
											cDBTicket.cCommDeleteTicket cComm = new cDBTicket.cCommDeleteTicket();
											cDBTicket.cCommDeleteTicketData data = new cDBTicket.cCommDeleteTicketData();
											data.TRAINING = cMainObject.INSTANCE.getTRAINING();
											data.CAJA = ticket.GetCabecera().getCaja();
											data.CODIGO = ticket.GetCabecera().getNumticket();
											data.USUARIO = cMainObject.INSTANCE.getUSUARIO();
											data.FULLDELETE = true;
											cTicket.zTicket payload2 = cTicket.getzTicket();
											// The delete is limited to the owner unless the user
											// holds the override-ticket-lock permission.
											data.ONLYOWNER = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, payload2);

											cComm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
												@Override
												public void onCompleted(syTickets.syResult result, sdTicket ticket) {
													if (result==syTickets.syResult.syOK) {
														RecoverOrCreateTicket(payload);
													}
													else {
														pMessage.ShowMessage(pSales.getContext(pSales.this), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
													}
												}
											});
											cComm.execute(data);
										}
									}
									else {
										SaveTicketAndRecoverTable(payload);
									}
								}
							}
						}
						if (pBasics.isEquals(keyButton.getCode(), "Descartar")) {
							// Discard is refused when isBusyFor reports false, which this code
							// reports as a paid receipt. It is also refused in pack and additional
							// modes, and only runs once a ticket is pre-created.
							if (!isBusyFor(pSales.this)) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.cant_delete_paid_receipt),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inPack) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinpack),
										pEnum.MessageKind.Alert);
								return;
							}

							if (inAdditional) {
								pMessage.ShowMessage(
										context,
										cCommon.getLanguageString(R.string.Informacion_al_usuario),
										cCommon.getLanguageString(R.string.operationnotavailableinadditional),
										pEnum.MessageKind.Alert);
								return;
							}

							if (preCreated) {
								discardTicket();
							}
						}
					}

					// Enter is handled only while the screen is active. With no ticket open,
					// preCreated is cleared so the next added product starts a new ticket.
					if (keyButton.getButtonKind() == fpKeyboardPanel.gsKeyboardPanelKeyButtonKindEnum.Enter && isActiveFlag(pSales.this)) {
						if (ticket == null) preCreated = false;
						if (!KB_IsEmpty()) {
							// Dibal-format input is split into lines. Codes with no product are
							// skipped, and the keyboard is cleared when processing finishes.
							if (cDibal.isDibalCompliant(keyboard.getValueAsString())) {
								cDibal.processData(keyboard.getValueAsString(), new cDibal.IProcessData() {
									@Override
									public void onAddLine(String codigo, String descripcion, double unidades, double precio, cDibal.IProcessLineAddLine onCompleted) {
										cPersistProducts.cArticulo articulo = cPersistProducts.generateProduct(codigo);
										if (articulo!=null) {
											// Weighed products arrive in grams
											double unitsToAdd = unidades;
											if (articulo.haspeso)
												unitsToAdd = unidades/1000.0;
											// The external product-added listener is told first,
											// then the Dibal processor is told the line is done so
											// it can continue.
											getTicketView(pSales.this).AddProductoGeneric(codigo,unitsToAdd, descripcion, null,precio,articulo , null, new cTicketView.iProductGenericAdded() {
												@Override
												public void completed(boolean hasLines, sdTicketLine newLine) {
													if (getProductAddedListener(pSales.this) != null)
														productAddedCallback.completed(hasLines, newLine);

													if (onCompleted!=null) onCompleted.completed();
												}
											});
										}
									}

									@Override
									public void finished() {
										KB_Clear();
									}
								});
								preCreated=true;
								KB_Clear();
							}
							else {
								// When the value is not an identity card, lookups run in this
								// order: customer card, user card, then product. The first match
								// wins.
								readIdentityCard(keyboard.getValueAsString(),new IProcessIdentityCard() {
									@Override
									public void applied() {
										KB_Clear();
										preCreated = true;
									}

									@Override
									public void notApplied() {
										ContentValues values = cTicket.GetClienteByTarjeta(getKeyboard(pSales.this).getValueAsString());
										if (values != null) {
											if (ticket != null) ticketView.setCliente(values);
											KB_Clear();
											preCreated = true;
										} else {
											ContentValues values2 = cTicket.GetUsuarioByTarjeta(keyboard.getValueAsString());
											if (values2 != null) {
												// A user card only logs in when its access type ("T"
												// means training) matches the current training mode.
												// A mismatch shows an alert and changes nothing.
												boolean isTraining = values2.getAsString("TipoAcceso").equals("T");
												if (cMainObject.INSTANCE.getTRAINING() == isTraining) {
													cMainObject.INSTANCE.setUSUARIO(values2.getAsString("Codigo"));
													cMainObject.INSTANCE.setUSUARIO_NOMBRE(values2.getAsString("Nombre"));
													cMainObject.INSTANCE.setUSUARIO_FOTO(values2.getAsByteArray("Imagen"));
													if (values2.getAsString("TipoAcceso").equals("T"))
														cMainObject.INSTANCE.setTRAINING(true);
													else
														cMainObject.INSTANCE.setTRAINING(false);

													inoutToast.ShowLoginLongToast(cCommon.getLanguageString(R.string.loginexito));
													cCommon.ReplicateUser();
													// The new user is stored as "lastuser". Cached
													// permissions are cleared so they are reloaded for
													// this user, and an open ticket is re-stamped with
													// the new creator.
													SharedPreferences.Editor prefEdit = PreferenceManager.getDefaultSharedPreferences(cMainObject.INSTANCE.getContext()).edit();
													prefEdit.putString("lastuser", values2.getAsString("Codigo"));
													prefEdit.commit();
													cDBUsers.clearPermissions();
													if (ticket != null) {
														ticket.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
														ticket.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());
													}

													KB_Clear();
													preCreated = true;
												} else {
													MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.Tipo_de_usuario_no_compatible, "");
													KB_Clear();
													preCreated = true;
												}
											} else if (!isBusy()) {
												pMessage.ShowMessage(
														context,
														cCommon.getLanguageString(R.string.Informacion_al_usuario),
														cCommon.getLanguageString(R.string.cant_edit_paid_receipt),
														pEnum.MessageKind.Alert);
												KB_Clear();
												preCreated=true;
											} else {
												if (!KB_IsEmpty()) {
													String codigo = "";
													double cantidad = 1;
													// "qty*code" sets a quantity. For example "3*1234"
													// gives quantity 3 and code "1234". If the part
													// before "*" does not parse, the quantity stays 1. A
													// leading "*" (index 0) is not split and stays part
													// of the code.
													if (keyboard.getValueAsString().indexOf("*") > 0) {
														try {
															cantidad = Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
														} catch (Exception e) {
														}
														codigo = keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1);
													} else
														codigo = keyboard.getValueAsString();

													if (pBasics.isNotNullAndEmpty(codigo)) {
														// Input starting with "%" and longer than two
														// characters is read as a magnetic card. "%" and "?"
														// are stripped before the customer lookup, which
														// only runs when a magnetic device is configured. An
														// unknown card is cleared silently.
														if ((codigo.length() > 2) && (pBasics.isEquals(codigo.substring(0, 1), "%"))) {
															boolean loaded = (dDevices.loadDeviceMagnetic() != null);
															if (loaded) {
																ContentValues valuesClient = cTicket.GetClienteByTarjeta(codigo.replace("%", "").replace("?", ""));
																if (valuesClient != null) {
																	KB_Clear();
																	ticketView.setCliente(valuesClient);
																	preCreated = true;
																	return;
																}
															}
															preCreated = true;
															KB_Clear();
														} else {
															// Chequear si es un código de barras pesado
															cTicket.CBARPORPESOINFO res = cTicket.descomponeCodigoBarras(codigo);
															// A weight or price barcode supplies its own product
															// code. Its embedded units replace the typed
															// quantity, and its embedded price, when present,
															// replaces the product price.
															if (res.isValid) {
																double cantidad2 = cantidad;
																if (res.unidades != null)
																	cantidad2 = res.unidades;
																try {
																	ContentValues valuesArticulo = cTicket.GetArticuloByCodigo(res.codigo);
																	if (valuesArticulo != null) {
																		KB_Clear();
																		if (ticket == null) preCreated = false;
																		// With the scale model, products are held as pending
																		// instead of being added to the ticket directly.
																		if (fpConfigData.isScaleModelEnabled()) {
																			if (res.precio == null) {
																				setPendingProduct(codigo, cantidad2, null, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder());
																			} else
																				setPendingProduct(codigo, cantidad2, res.precio, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder());
																		} else {
																			if (res.precio == null)
																				ticketView.AddProductoGeneric(res.codigo, cantidad2, null, null, null, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder(), productAddedCallback);
																			else
																				ticketView.AddProductoGeneric(res.codigo, cantidad2, null, null, res.precio, cPersistProducts.generateProduct(res.codigo), salesComponent.getActiveOrder(), productAddedCallback);
																		}
																	} else
																		throw new Exception("NOTFOUND");
																} catch (Exception ignored) {
																	pMessage.ShowMessage(
																			context,
																			cCommon.getLanguageString(R.string.Informacion_al_usuario),
																			cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_),
																			pEnum.MessageKind.Alert);
																	preCreated = true;
																	KB_Clear();
																}
															} else {
																// Fallback chain for a plain code: barcode, then PLU
																// when the code parses as a number, then product
																// code. Each miss throws to the next step. The last
																// miss shows "product not found".
																try {
																	ContentValues valuesArticulo = cTicket.GetArticuloByCodigoBarras(codigo);
																	if (valuesArticulo != null) {
																		KB_Clear();
																		codigo = valuesArticulo.getAsString("Codigo");
																		if (ticket == null) preCreated = false;
																		if (fpConfigData.isScaleModelEnabled()) {
																			setPendingProduct(valuesArticulo.getAsString("Codigo"), cantidad, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder());
																		} else
																			ticketView.AddProductoGeneric(valuesArticulo.getAsString("Codigo"), cantidad, null, null, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedCallback);
																	} else
																		throw new Exception("NOTFOUND");
																} catch (Exception ignored) {
																	try {
																		double cod = Double.parseDouble(codigo);
																		ContentValues valuesArticulo = cTicket.GetArticuloByPlu(cod);
																		if (valuesArticulo != null) {
																			KB_Clear();
																			if (ticket == null) preCreated = false;
																			if (fpConfigData.isScaleModelEnabled()) {
																				setPendingProduct(valuesArticulo.getAsString("Codigo"), cantidad, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder());
																			} else
																				ticketView.AddProductoGeneric(valuesArticulo.getAsString("Codigo"), cantidad, null, null, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedCallback);
																		} else
																			throw new Exception("NOTFOUND");
																	} catch (Exception e) {
																		try {
																			ContentValues valuesArticulo = cTicket.GetArticuloByCodigo(codigo);
																			if (valuesArticulo != null) {
																				KB_Clear();
																				if (ticket == null) preCreated = false;
																				if (fpConfigData.isScaleModelEnabled()) {
																					setPendingProduct(valuesArticulo.getAsString("Codigo"), cantidad, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder());
																				} else
																					ticketView.AddProductoGeneric(valuesArticulo.getAsString("Codigo"), cantidad, null, null, null, cPersistProducts.generateProduct(valuesArticulo.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedCallback);
																			} else
																				throw new Exception("NOTFOUND");
																		} catch (Exception ex) {
																			pMessage.ShowMessage(
																					context,
																					cCommon.getLanguageString(R.string.Informacion_al_usuario),
																					cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_),
																					pEnum.MessageKind.Alert);
																			KB_Clear();
																			preCreated=true;
																		}
																	}
																}
															}
														}
													} else
														KB_Clear();
												}
											}
										}
									}
								});
							}
						}
					}
				}
			}

			@Override
			public void onPageSelected(String previous, String newPage) {
				// Leaving for any page other than "header" removes the header highlight.
				if (!pBasics.isEquals("header", newPage))
					if (getTicketView(pSales.this) != null)
						ticketView.unRemarkCabecera();

				if (pBasics.isEquals("mini", newPage)) {
					// On small portrait screens the product line and images are visible only on
					// the "mini" page and hidden on every other page.
					if ((!pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
						getProductLine(pSales.this).Show();
						salesComponent.setImagesVisibility(true);
					}
				} else {
					if ((!pBasics.isPlus8Inch()) && (!pBasics.isLandscapeCashRegister())) {
						getProductLine(pSales.this).Hide();
						salesComponent.setImagesVisibility(false);
					}
				}
			}
		});

		if (pBasics.isPlus8Inch())
		{
			String page;
			// A stored keyboardLayout overrides the keyboard's default page.
			if (pBasics.isNotNullAndEmpty(keyboardLayout))
				page = keyboardLayout;
			else
				page = keyboard.getDefaultKeyboard();

			if ((!pBasics.isForcedPortrait()) && (!pBasics.isLandscapeCashRegister()))
				keyboard.CreateVisualComponent(placeholder,this,page,toast);
			else
			{
				// Forced-portrait and landscape-register layouts keep the upper view from being
				// resized by the keyboard.
				keyboard.RESIZE_VISTA_SUPERIOR = false;
				keyboard.CreateVisualComponent(placeholder,this,page,toast);
			}
			if (ticketView!=null)
				ticketView.setBotonera(keyboard);
		}
		else
		{
			String page;
			if (pBasics.isNotNullAndEmpty(keyboardLayout))
				page = keyboardLayout;
			else
				page = keyboard.getDefaultKeyboard();

			// Landscape registers have no usable "mini" page, so it is replaced by "default", and
			// the upper view is not resized.
			if (pBasics.isLandscapeCashRegister())
			{
				keyboard.RESIZE_VISTA_SUPERIOR = false;
				if (pBasics.isEquals("mini",page))
					page = "default";
			}

			keyboard.CreateVisualComponent(placeholder, this, page, toast);
			if (ticketView != null)
				ticketView.setBotonera(keyboard);
		}
	}
}
