package com.selvorix.pos.kiosk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pImage;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pPipes;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistKiosk;
import com.selvorix.pos.commons.persistence.cPersistPaymentMethods;
import com.selvorix.pos.commons.persistence.cProduction;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.sales.TicketUserLockHelper;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.themes.api.cInterface;
import java.util.ArrayList;
import java.util.Timer;

public class pKioskSales extends cGenericActivity {
	public interface CompletionCallback {
		void onCompleted();
	}

	public boolean busyFlag = false;
	public Context context;
	public int language;
	public boolean IS_CLIENTE_NOW = false;
	public cTicketView ticketView;
	protected Intent callingIntent;
	public Timer autoCloseTimer = null;
	public sdTicket ticket;
	public String textValue;

	public final void addPaymentButtons(String[] array, boolean paymentOnBar, LinearLayout layout, AlertDialog dialog) {
		layout.removeAllViews();

		// The weight sum counts one slot per button, plus one for the pay-at-bar button, so each
		// 1.0-weight cell gets an equal share; for example 3 methods plus bar gives a sum of 4.
		int totalButtons = array.length;
		if (paymentOnBar)
			totalButtons++;

		if (pBasics.isForcedPortrait()) {
			layout.setPadding(pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),0);
		} else {
			layout.setPadding(pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),pBasics.dpToPx(this,20),0);
		}
		layout.setWeightSum(totalButtons);

		ArrayList<String> aL = new ArrayList<>();
		// The pay-at-bar entry is always placed first, ahead of the configured payment methods.
		if (paymentOnBar)
			aL.add("*pagobarra*");
		java.util.Collections.addAll(aL, array);

		for(String item:aL)
		{
			LinearLayout horizontalLayout = new LinearLayout(this);
			horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
			horizontalLayout.setGravity(Gravity.CENTER);
			horizontalLayout.setLayoutParams(new LinearLayout.LayoutParams(
					0,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					1.0f
			));

			LinearLayout vertical = new LinearLayout(this);
			vertical.setBackgroundResource(cInterface.getDrawableElementAsResource(cMainObject.INSTANCE.getCurrentPragma().pragmaKind,
					"kiosk_button_payments",""));
			vertical.setOrientation(LinearLayout.VERTICAL);
			// The tag holds the button's code; the click handler reads it back to choose the
			// action, so the tag and the switch labels must match.
			vertical.setTag(item);

			vertical.setGravity(Gravity.CENTER);
			if (pBasics.isPlusMiniKiosk())
			{
				vertical.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,200), ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			else
				vertical.setLayoutParams(new LinearLayout.LayoutParams(pBasics.dpToPx(this,150), ViewGroup.LayoutParams.WRAP_CONTENT));

			LinearLayout.LayoutParams layoutParamsIconItem;
			if (pBasics.isPlusMiniKiosk()) {
				if (pBasics.isForcedPortrait()) {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,75), pBasics.dpToPx(this,75));
				} else {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,75), pBasics.dpToPx(this,75));
				}
			} else {
				if (pBasics.isForcedPortrait()) {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,50), pBasics.dpToPx(this,50));
				} else {
					layoutParamsIconItem = new LinearLayout.LayoutParams(pBasics.dpToPx(this,50), pBasics.dpToPx(this,50));
				}
			}

			AppCompatImageView rowSeparator = new AppCompatImageView(this);
			rowSeparator.setLayoutParams(layoutParamsIconItem);
			rowSeparator.setAdjustViewBounds(true);
			// Special codes get built-in icons; any other code is treated as a payment method
			// code, and its image is loaded from the ticket data. If no image is found, the button
			// has no icon.
			if (item.equals("*enviar*"))
				rowSeparator.setImageResource(psCommon.INSTANCE.getMasterDrawableId("cocinaicon"));
			else if (item.equals("*pedircuenta*"))
				rowSeparator.setImageResource(psCommon.INSTANCE.getMasterDrawableId("pedircuentaicon"));
			else if (item.equals("*pagobarra*"))
				rowSeparator.setImageResource(psCommon.INSTANCE.getMasterDrawableId("posicon"));
			else {
				byte[] imageBytes = cTicket.GetImagenMedioPagoByCodigo(item);
				if (imageBytes!=null)
					rowSeparator.setImageBitmap(pImage.getImageFromBytesNew(imageBytes));
			}

			TextView spaceSeparator = new TextView(this);
			spaceSeparator.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			));
			spaceSeparator.setLines(2);
			spaceSeparator.setMaxLines(2);
			spaceSeparator.setGravity(Gravity.CENTER);
			spaceSeparator.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
			if (pBasics.isPlusMiniKiosk()) {
				spaceSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			}
			else {
				spaceSeparator.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			}
			spaceSeparator.setPadding(0,pBasics.dpToPx(this,10),0,0);

			switch (item) {
				case "*enviar*":
					spaceSeparator.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("pago_enviar_cocina"));
					break;
				case "*pedircuenta*":
					spaceSeparator.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("pago_pedir_proforma"));
					break;
				case "*pagobarra*":
					spaceSeparator.setText(cComponentsCommon.INSTANCE.getMasterLanguageString("pago_barra_medio"));
					break;
				default:
					spaceSeparator.setText(cPersistPaymentMethods.GetPaymentMethodName(item,language));
					break;
			}

			vertical.addView(rowSeparator);
			vertical.addView(spaceSeparator);

			vertical.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// The click work is posted to the main looper, so it runs after the click
					// dispatch has finished.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable() {
						@Override
						public void run() {
							String tag = (String)view.getTag();
							switch (tag) {
								case "*enviar*":
									dialog.dismiss();
									saveTicket();
									break;
								case "*pedircuenta*":
									// Asking for the bill needs a confirmation; the dialog is
									// dismissed and the proforma saved only on OK.
									pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
											cCommon.getLanguageString(R.string.DESEA_PEDIR_CUENTA),
											getActivityContext(pKioskSales.this), new pQuestion.OnDialogResult() {
												@Override
												public void onResult(Object dialogValue, pQuestion.DialogResult result) {
													if (result == pQuestion.DialogResult.OK) {
														Handler h = new Handler(Looper.getMainLooper());
														h.post(new Runnable() {
															@Override
															public void run() {
																dialog.dismiss();
																// When production requires an order code for
																// tendered tickets, the identifier prompt runs first
																// and the save or payment continues only from its
																// completion callback.
																if (cProduction.mustEnterCodeForTenderedTicket()) {
																	runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket,new CompletionCallback() {
																		@Override
																		public void onCompleted() {
																			saveProforma();
																		}
																	});
																} else {
																	saveProforma();
																}
															}
														});
													}
												}
									});
									break;
								case "*pagobarra*":
									dialog.dismiss();
									if (cProduction.mustEnterCodeForTenderedTicket()) {
										runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket,new CompletionCallback() {
											@Override
											public void onCompleted() {
												saveProforma();
											}
										});
									} else {
										saveProforma();
									}
									break;
								default:
									dialog.dismiss();
									if (cProduction.mustEnterCodeForTenderedTicket()) {
										runSetOrderIdentifier(getActivityContext(pKioskSales.this), ticket,new CompletionCallback() {
											@Override
											public void onCompleted() {
												// Any other tag is a payment method code and is
												// passed to showAlert as the chosen method.
												showAlert(pKioskSales.this, tag, Boolean.TRUE);
											}
										});
									} else {
										showAlert(pKioskSales.this, tag, Boolean.TRUE);
									}
									break;
							}
						}
					});
				}
			});


			horizontalLayout.addView(vertical);
			layout.addView(horizontalLayout);
		}
	}

	public final void configurePaymentButtons(View view, AlertDialog dialog) {

		switch (cPersistKiosk.getKioskMode()) {
			case Kiosk: {
				String[] paymentMethods = cPersistKiosk.getPaymentMethods();
				int totalMethods = paymentMethods.length;
				boolean paymentOnBar = isPaymentOnBar();

				if (paymentOnBar) totalMethods++;

				// With zero or one option, the single pay button is used and its tag carries the
				// option: pay-at-bar first, then the only method, else an empty tag. The
				// multi-button strip is hidden.
				if (totalMethods <= 1) {
					if (paymentOnBar)
						view.findViewById(R.id.kiosk_vt_button_pay).setTag("*pagobarra*");
					else if (paymentMethods.length > 0)
						view.findViewById(R.id.kiosk_vt_button_pay).setTag(paymentMethods[0]);
					else
						view.findViewById(R.id.kiosk_vt_button_pay).setTag("");

					view.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.VISIBLE);
					view.findViewById(R.id.kiosk_vt_button_pay).setVisibility(View.GONE);
					view.findViewById(R.id.kiosk_vt_space_pay).setVisibility(View.GONE);
					((LinearLayout) view.findViewById(R.id.kiosk_vt_layout_actions)).setWeightSum(6);
					addPaymentButtons(paymentMethods, paymentOnBar, (LinearLayout) view.findViewById(R.id.kiosk_vt_layout_payments), dialog);
				}
				break;
			}
			// Table mode always offers exactly two actions, send to kitchen and ask for the bill,
			// and never pay-at-bar.
			case Table: {
				String paymentMethods[] = {"*enviar*", "*pedircuenta*"};
				view.findViewById(R.id.kiosk_vt_layout_payments).setVisibility(View.VISIBLE);
				view.findViewById(R.id.kiosk_vt_button_pay).setVisibility(View.GONE);
				view.findViewById(R.id.kiosk_vt_space_pay).setVisibility(View.GONE);
				((LinearLayout) view.findViewById(R.id.kiosk_vt_layout_actions)).setWeightSum(6);

				addPaymentButtons(paymentMethods, false, (LinearLayout) view.findViewById(R.id.kiosk_vt_layout_payments), dialog);
				break;
			}
			// Other kiosk modes leave the layout as inflated.
			default:
				break;
		}
	}

	/**
	 * Cancel and purge drop any pending auto-close task; nulling the field lets the null check act
	 * as the "no timer" state.
	 */
	public void disableAutoCloseVentaTimer() {
		if (autoCloseTimer != null) {
			autoCloseTimer.cancel();
			autoCloseTimer.purge();
			autoCloseTimer = null;
		}
	}
	public boolean closing = false;
	public String barcodeBuffer = "";
	// implementa el hookeo del android.back
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keycode = event.getKeyCode();
		// MENU is the only key passed on to the default dispatch; every other key event is
		// consumed by this method.
		if (keycode==KeyEvent.KEYCODE_MENU) {
			// propaga la tecla de menú
			return super.dispatchKeyEvent(event);
		}
		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (keycode == KeyEvent.KEYCODE_BACK) {
				// The closing flag makes a second BACK release a no-op while the first close is
				// still running, so the ticket delete is not sent twice.
				if (closing) return true;
				closing = true;
				if (!busyFlag) return true;
				if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
					return true;
				else {
					if (ticket != null) {
						// A ticket with no lines is deleted from the database before leaving; a
						// ticket with lines goes through CerrarPantalla("P") instead.
						if (ticket.GetLineasTicket().size() == 0) {
							if (ticket != null) {
								cDBTicket.cCommDeleteTicket cdt = new cDBTicket.cCommDeleteTicket();
								cDBTicket.cCommDeleteTicketData cddt = new cDBTicket.cCommDeleteTicketData();
								cddt.TRAINING = cMainObject.INSTANCE.getTRAINING();
								cddt.CAJA = ticket.GetCabecera().getCaja();
								cddt.CODIGO = ticket.GetCabecera().getNumticket();
								cddt.USUARIO = cMainObject.INSTANCE.getUSUARIO();
								cTicket.zTicket z = cTicket.getzTicket();
								// ONLYOWNER carries the lock string for the override-ticket-lock
								// permission, so the delete is limited by who owns the ticket.
								String u = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, z);
								cddt.ONLYOWNER = u;
								cdt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
									@Override
									public void onCompleted(syTickets.syResult result, sdTicket ticket) {

										// The delete completes off the UI thread, so the result is
										// posted to the main looper before any view or activity
										// call.
										Handler h = new Handler(Looper.getMainLooper());
										h.post(new Runnable() {
											@Override
											public void run() {
												// On failure the screen is released from busy and an
												// error is shown; closing stays true, so later BACK
												// releases are ignored.
												if (result != syTickets.syResult.syOK) {
													setScreenBusy(pKioskSales.this, false);
													pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
												} else {
													// Result code 1 with an empty CAJA, CODIGO 0 and
													// LASTACTION "D" tells the caller that the ticket
													// was deleted.
													callingIntent = new Intent();
													callingIntent.putExtra("CAJA", "");
													callingIntent.putExtra("CODIGO", 0);
													callingIntent.putExtra("LASTACTION", "D");
													// The ticket view is closed and destroyed before
													// finish so that it does not outlive the activity.
													pKioskSales.this.ticket = null;
													if (ticketView != null) {
														ticketView.CloseView();
														ticketView.Destroy();
													}
													ticketView = null;
													setResult(1, callingIntent);
													finish();
													closing = false;
												}
											}
										});
									}
								});
								cdt.execute(cddt);
							} else {
								callingIntent = new Intent();
								callingIntent.putExtra("CAJA", "");
								callingIntent.putExtra("CODIGO", 0);
								callingIntent.putExtra("LASTACTION", "D");
								ticket = null;
								if (ticketView != null) {
									ticketView.CloseView();
									ticketView.Destroy();
								}
								ticketView = null;
								setResult(1, callingIntent);
								finish();
								closing = false;
							}
						} else {
							CerrarPantalla("P");
						}
					} else {
						CerrarPantalla("P");
					}
				}
				return true;
			} else if (keycode == KeyEvent.KEYCODE_ENTER) {
				// Recepcion de codigos de barras externos
				ExternalBarcodeReaded(barcodeBuffer);
				barcodeBuffer = "";
				return true;
			} else {
				char pressedKey = (char) event.getUnicodeChar();
				// Every character at or below carriage return, control keys included, is swallowed
				// here and never reaches the barcode buffer.
				if (pressedKey<='\r')
				{
					return true;
				}
				if (pressedKey=='\n')
				{
					return true;
				}
				if (pressedKey=='\r')
				{
					return true;
				}
				if ((event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_LEFT) ||
						(event.getKeyCode()==KeyEvent.KEYCODE_SHIFT_RIGHT) ||
						(event.getKeyCode()==KeyEvent.KEYCODE_CTRL_LEFT) ||
						(event.getKeyCode()==KeyEvent.KEYCODE_CTRL_RIGHT))
				{

				} else {
					if (event.getAction() == KeyEvent.ACTION_UP) {
						if (!event.isCtrlPressed()) {
							if (pressedKey != 0) {
								if (barcodeBuffer == null) {
									barcodeBuffer = "";

								}
								// Characters pile up until an ENTER key release hands the whole
								// buffer to ExternalBarcodeReaded; the buffer is then emptied, so
								// each scan starts clean.
								barcodeBuffer = barcodeBuffer + pressedKey;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Dispatches toolbar actions by code, compared without regard to case; a code that matches no
	 * branch does nothing.
	 */
	@Override
	public void doAction(fpAction actionData) {
		cCommon.ClearFPOSTOAST();
		// Actions are handled only while busyFlag is set.
		if (busyFlag) {
			if (actionData.getCode().equalsIgnoreCase("continuar")) {
				if (closing) return;
				closing = true;
				if (!busyFlag) return;
				if (cMainObject.INSTANCE.getCurrentPragma().isKiosk)
					DoActionExitWithPWD();
				else {
					if (ticket != null) {
						if (ticket.GetLineasTicket().size() == 0) {
							if (ticket != null) {
								cDBTicket.cCommDeleteTicket cdt = new cDBTicket.cCommDeleteTicket();
								cDBTicket.cCommDeleteTicketData cddt = new cDBTicket.cCommDeleteTicketData();
								cddt.TRAINING = cMainObject.INSTANCE.getTRAINING();
								cddt.CAJA = ticket.GetCabecera().getCaja();
								cddt.CODIGO = ticket.GetCabecera().getNumticket();
								cddt.USUARIO = cMainObject.INSTANCE.getUSUARIO();
								cTicket.zTicket z = cTicket.getzTicket();
								String u = TicketUserLockHelper.getUserLockString(pEnum.UserPermissionsEnum.UP_OVERRIDETICKETLOCK, z);
								cddt.ONLYOWNER = u;
								cdt.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
									@Override
									public void onCompleted(syTickets.syResult result, sdTicket ticket) {
										Handler h = new Handler(Looper.getMainLooper());
										h.post(new Runnable() {
											@Override
											public void run() {
												if (result != syTickets.syResult.syOK) {
													setScreenBusy(pKioskSales.this, false);
													pMessage.ShowMessage(context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
												} else {
													callingIntent = new Intent();
													callingIntent.putExtra("CAJA", "");
													callingIntent.putExtra("CODIGO", 0);
													callingIntent.putExtra("LASTACTION", "D");
													pKioskSales.this.ticket = null;
													if (ticketView != null) {
														ticketView.CloseView();
														ticketView.Destroy();
													}
													ticketView = null;
													setResult(1, callingIntent);
													finish();
													closing = false;
												}
											}
										});
									}
								});
								cdt.execute(cddt);
							} else {
								callingIntent = new Intent();
								callingIntent.putExtra("CAJA", "");
								callingIntent.putExtra("CODIGO", 0);
								callingIntent.putExtra("LASTACTION", "D");
								ticket = null;
								if (ticketView != null) {
									ticketView.CloseView();
									ticketView.Destroy();
								}
								ticketView = null;
								setResult(1, callingIntent);
								finish();
								closing = false;
							}
						} else {
							CerrarPantalla("P");
						}
					} else {
						CerrarPantalla("P");
					}
				}
			}
			if (actionData.getCode().equalsIgnoreCase("Cliente")) {
				if (ticketView != null) {
					ticketView.PARENTACTIVITY = this;
					// IS_CLIENTE_NOW marks that the customer picker is open on the ticket view.
					IS_CLIENTE_NOW = true;
					ticketView.ShowViewClientes();
				} else {
					ticketView.PARENTACTIVITY = this;
					IS_CLIENTE_NOW = true;
					ticketView.ShowViewClientes();
				}
			}
			if (actionData.getCode().equalsIgnoreCase("Tarifa")) {
				if (ticketView != null) {
					ticketView.PARENTACTIVITY = this;
					ticketView.ShowViewTarifas();
				} else {
					ticketView.PARENTACTIVITY = this;
					ticketView.ShowViewTarifas();
				}
			}
			if (actionData.getCode().equalsIgnoreCase("CodBarras")) {
				// The barcode listener removes itself before delivering the code, so one
				// TakeBarcode request yields at most one delivery.
				pPipes.setOnBarcodeReaded(new pPipes.OnBarcodeReaded() {
					@Override
					public void BarcodeReaded(String barcode) {
						pPipes.setOnBarcodeReaded(null);
						ExternalBarcodeReaded(barcode);
					}
				});
				pPipes.TakeBarcode();
			}
			if (actionData.getCode().equalsIgnoreCase("Acciones")) {
			}
		}
	}

}
