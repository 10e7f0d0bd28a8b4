package com.selvorix.pos;

import android.content.ContentValues;
import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import java.util.ArrayList;

public class pSales extends cGenericActivity {
	public interface CompletionListener {
		void completed(boolean result);
	}
	public interface FinishedCallback {
		void finished();
	}
	public static class SaleSession {
		public String code;
		public Double quantity;
		public Double price;
		public cPersistProducts.cArticulo article;
		public String order;
		public SaleSession() {
		}
		public SaleSession(String code) {
			this.code = code;
			quantity = null;
			price = null;
		}
		public SaleSession(String code,double quantity) {
			this.code = code;
			this.quantity = quantity;
			price = null;
		}
		public SaleSession(String code,double quantity,Double price) {
			this.code = code;
			this.quantity = quantity;
			this.price = price;
		}
		public SaleSession(String code,double quantity,Double price,cPersistProducts.cArticulo article,String order) {
			this.code = code;
			this.quantity = quantity;
			this.price = price;
			this.article = article;
			this.order = order;
		}
	}
	public interface LineCallback {
		void onLine(sdTicketLine line);
	}

	public Context context;
	public cTicketView ticketView;

	public cSalesComponent salesComponent;

	public sdTicket ticket;
	public Boolean flag;

	public cKeyboardSale keyboard;
	public SaleSession imagePanel;
	public cScaleVisor scaleVisor;
	public cTicketView.iProductGenericAdded productAddedCallback;
	public boolean preCreated;
	public boolean inPack;
	public boolean inAdditional;

	public void reprintLastPayment() {
		cMainObject mainObject=cMainObject.INSTANCE;
		// A last payment code of 0 means no ticket has been charged yet on this device.
		if (pBasics.isEquals(mainObject.getLastCobroCodigo(), 0)) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_hay_ningun_ticket_anterior_));
		} else {

			boolean canReprint=false;
			fpBaseDevice d=dDevices.loadDevicePaymentGateway();
			if (d!=null) {
				cExporterPaymentSkeleton exporterPayment= cExporterPaymentSkeleton.instantiatePayment(d.getDeviceModel().getDeviceCode(),d.getPort());
				if (exporterPayment!=null) {
					// Reprinting the voucher is offered only when the gateway allows reprinting
					// all or the last payment.
					canReprint=(exporterPayment.allowReprint()== cExporterPaymentSkeleton.Reprint.All ||exporterPayment.allowReprint()== cExporterPaymentSkeleton.Reprint.Last);
				}
			}

			sdTicket ticket=cTicket.getzTicket().GetTicketByCodigo(mainObject.getLastCobroCaja(),mainObject.getLastCobroCodigo());

			boolean hasPayment=false;
			if (ticket.GetPagosTicket()!=null) {
				for (sdTicketPayment pay:ticket.GetPagosTicket()) {
					if (pBasics.isNotNullAndEmpty(pay.getPAYMENT_ID())) hasPayment=true;
				}
			}

			// Without a reprintable gateway or a payment with a gateway id, only the ticket is
			// printed and no choice is shown.
			if ((!canReprint) || (!hasPayment)) {
				printTicket(ticket);
			} else {
				new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
						.setSingleChoiceItems(new String[]{cCommon.getLanguageString(R.string.reimprimir_ticket), cCommon.getLanguageString(R.string.reimprimir_voucher), cCommon.getLanguageString(R.string.reimprimir_both)}, 0, null)
						.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
							try {
								// The checked position matches the order of the three choices: 0
								// ticket, 1 voucher, 2 both; position 0 is preselected.
								int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
								switch(selectedPosition) {
									case 0:
										printTicket(ticket);
										break;
									case 1:
										reprintTicketPayments(ticket, () -> {});
										break;
									case 2:
										printTicket(ticket);
										reprintTicketPayments(ticket, () -> {});
										break;
								}
							} catch (Exception ex) {

							}
						})
						.show();
			}
		}
	}
	/**
	 * Overwrites the pending scale product's quantity and price with the reading when one is
	 * given, adds it to the ticket, then clears the pending scale product whether or not a ticket
	 * view exists.
	 */
	public final void addLineFromScale(final cScaleVisor.ScaleVisorData data,final LineCallback callback) {
		if (imagePanel!=null) {
			if (data!=null) {
				imagePanel.quantity = data.weight;
				imagePanel.price = data.price;
			}
			if (ticketView != null) {
				ticketView.AddProductoGeneric(imagePanel.code, imagePanel.quantity, null, null, imagePanel.price, imagePanel.article, imagePanel.order, new cTicketView.iProductGenericAdded() {
					@Override
					public void completed(boolean result, sdTicketLine line) {
						// The shared product-added listener runs before the caller's line
						// callback, and the scale is cleared last so both still see the pending
						// product.
						pSales.getProductAddedListener(pSales.this).completed(result, line);
						callback.onLine(line);
						pSales.this.clearScale();
					}
				});
			} else {
				clearScale();
			}
		}
	}
	/**
	 * Looks the text up first as a PLU number and then as a product code. The keyboard may hold
	 * "quantity*price" or just a price; with "2*3.5" the quantity is 2 and the price 3.5.
	 */
	public void insertProductByPlu(String text) {
		cCommon.ClearFPOSTOAST();
		if (!isBusy()) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.cant_edit_paid_receipt), pEnum.MessageKind.Alert);
			return;
		}
		if (inPack) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinpack), pEnum.MessageKind.Alert);
			return;
		}
		if (inAdditional) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.operationnotavailableinadditional), pEnum.MessageKind.Alert);
			return;
		}

		try {
			// A non-numeric text throws here and skips the whole insert, so the lookup by code is
			// reached only for numeric text with no PLU match.
			ContentValues rcProd = cTicket.GetArticuloByPlu(Double.parseDouble(text));
			if (rcProd == null)
				rcProd = cTicket.GetArticuloByCodigo(text);
			double cantidad = 1;
			Double importe = null;
			if (!this.KB_IsEmpty()) {
				// A "*" at position 0 is not taken as a separator, so the whole value is then read
				// as a price.
				if (keyboard.getValueAsString().indexOf("*") > 0) {
					try {
						cantidad = Double.parseDouble(keyboard.getValueAsString().substring(0, keyboard.getValueAsString().indexOf("*")));
					} catch (Exception e) {

					}
					try {
						importe = Double.parseDouble(keyboard.getValueAsString().substring(keyboard.getValueAsString().indexOf("*") + 1));
					} catch (Exception e) {

					}
				} else {
					importe = keyboard.getValueAsDouble();
				}
			}

			if (rcProd != null) {
				this.KB_Clear();
				// Without an open ticket the line will create one, so the pre-created mark is
				// reset.
				if (ticket == null) {
					preCreated = false;
				}
				// With a scale model enabled the product is held as pending until it is weighed
				// instead of being added at once.
				if (fpConfigData.isScaleModelEnabled()) {
					setPendingProduct(rcProd.getAsString("Codigo"), cantidad, importe, cPersistProducts.generateProduct(rcProd.getAsString("Codigo")), salesComponent.getActiveOrder());
				} else {
					ticketView.AddProductoGeneric(rcProd.getAsString("Codigo"), cantidad, null, null, importe, cPersistProducts.generateProduct(rcProd.getAsString("Codigo")), salesComponent.getActiveOrder(), productAddedCallback);
				}
			} else {
				pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.No_existe_el_producto_que_esta_buscando_), pEnum.MessageKind.Alert);
				// After an unknown product the keyboard is cleared and the pre-created mark is
				// set.
				preCreated = true;
				this.KB_Clear();
			}
		} catch (Exception ex) {

		}

	}

	/**
	 * True only when CLNT/AUTOPARK parses as an integer above 0; missing or non-numeric values
	 * count as no auto close.
	 */
	public boolean hasAutoCloseValue() {
		String val = fpConfigData.getConfig("CLNT", "AUTOPARK");
		boolean res = false;
		if (pBasics.isNotNullAndEmpty(val)) {
			int cnt = 0;
			try {
				cnt = Integer.valueOf(val);
			} catch (Exception ex) {

			}
			if (cnt > 0) res = true;
		}
		return (res);
	}
	public void reprintLastTicket() {
		cMainObject mainObject=cMainObject.INSTANCE;
		if (pBasics.isEquals(mainObject.getLastCobroCodigo(), 0)) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_hay_ningun_ticket_anterior_));
		} else {
			if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
				pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			} else {
				// The choice dialog is shown only after the ticket has loaded, and it works on the
				// loaded ticket.
				loadTicketAndNotify(mainObject.getLastCobroCaja(), mainObject.getLastCobroCodigo(), t -> {
					new AlertDialog.Builder(context, psCommon.currentPragma.getDialogStyle())
							.setSingleChoiceItems(new String[]{cCommon.getLanguageString(R.string.reimprimir_ticket),cCommon.getLanguageString(R.string.reimprimir_voucher),cCommon.getLanguageString(R.string.reimprimir_both)}, 0, null)
							.setPositiveButton(R.string.Aceptar, (dialog, which) -> {
								try {
									int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
									switch(selectedPosition) {
										case 0:
											printTicket(t);
											break;
										case 1:
											reprintTicketPayments(t, () -> {});
											break;
										case 2:
											printTicket(t);
											reprintTicketPayments(t, () -> {});
											break;
									}
								} catch (Exception ex) {

								}
							})
							.show();
				});
			}
		}
	}

	/**
	 * An open ticket must first be confirmed as belonging to the operator before the employee's
	 * pending ticket is resumed.
	 */
	public final void resumeTicket(final String employee) {
		if (ticket!=null) {
			ensureTicketOwner(null,() -> {
				resumePendingTicket(employee,null);
			});
		} else {
			openPendingTicketForEmployee(employee,null);
		}
	}

	/**
	 * The passed ticket is used only by the local printing path; the android and windows
	 * connections send the last charged till and code to cCommPrintTicket instead.
	 */
	public void printTicket(sdTicket t) {
		cMainObject mainObject=cMainObject.INSTANCE;
		if (pBasics.isEquals(mainObject.getLastCobroCodigo(), 0)) {
			pMessage.ShowMessage(context,cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_hay_ningun_ticket_anterior_));
		} else {
			if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
				pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("No está permitida la reimpresión de tickets"));
			} else {
				if (dDevices.isDevicePrinterConfigured()) {
					try {
						fpBaseDevice d = dDevices.loadDevicePrinterOrTicketPrinter();
						if (d != null) {
							String formato = fpConfigData.getConfig("CLNT", "FORMATO");
							// An empty CLNT/FORMATO falls back to format 1; a non-numeric value
							// throws and nothing is printed.
							if (!pBasics.isNotNullAndEmpty(formato)) {
								cPrintParser.PrintTicket(cTicket.getzTicket(), t, 1, Boolean.TRUE, false, true);
							} else {
								int formatoReal = Integer.parseInt(formato);
								cPrintParser.PrintTicket(cTicket.getzTicket(), t, formatoReal, Boolean.TRUE, false, true);
							}
							// The port is closed and disposed after each print so the device is
							// released for the next use.
							d.ClosePort();
							d.DisposePort();

						}
					} catch (Exception ex) {
					}
				} else {
					switch (cCore.INSTANCE.getConnectionKind()) {
						case local:
							try {
								fpBaseDevice d = dDevices.loadDevicePrinterOrTicketPrinter();
								if (d != null) {
									String formato = fpConfigData.getConfig("CLNT", "FORMATO");
									if (!pBasics.isNotNullAndEmpty(formato)) {
										cPrintParser.PrintTicket(cTicket.getzTicket(), t, 1, Boolean.TRUE, false, true);
									} else {
										int formatoReal = Integer.parseInt(formato);
										cPrintParser.PrintTicket(cTicket.getzTicket(), t, formatoReal, Boolean.TRUE, false, true);
									}
									d.ClosePort();
									d.DisposePort();
								} else {
									pMessage.ShowMessage(context,cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.No_tiene_ninguna_impresora_definida_en_el_programa_));
								}
							} catch (Exception ex) {
							}
							break;

						case android:
						case windows:
							cDBTicket.cCommPrintTicket cpt = new cDBTicket.cCommPrintTicket();
							cDBTicket.cCommPrintTicketData p = new cDBTicket.cCommPrintTicketData();
							p.CAJA = mainObject.getLastCobroCaja();
							p.CODIGO = mainObject.getLastCobroCodigo();
							p.TRAINING = mainObject.getTRAINING();
							p.REPRINT = Boolean.TRUE;
							cpt.execute(p);
							break;

						default:
							break;
					}
				}
			}
		}

	}

	/**
	 * Products of tipo "2" and products with mandatory or available modifiers or supplements are
	 * marked as not allowed for direct scale adding.
	 */
	public final void addScaleProductChecked(final String employee) {
		boolean allowedFlag=true;
		if (imagePanel!=null) {
			cPersistProducts.cArticulo a = imagePanel.article;
			if (a != null) {
				allowedFlag = !pBasics.isEquals("2",a.tipo);
				if (a.suplementosobligatorios || a.modificadoresobligatorios || cTicket.getzTicket().productHasModifiers(imagePanel.code) || cTicket.getzTicket().productHasSupplements(imagePanel.code)) {
					allowedFlag = false;
				}
			} else {
				a = cPersistProducts.generateProduct(imagePanel.code);
				if (a != null) {
					allowedFlag = !pBasics.isEquals("2",a.tipo);
					if (a.suplementosobligatorios || a.modificadoresobligatorios || cTicket.getzTicket().productHasModifiers(imagePanel.code) || cTicket.getzTicket().productHasSupplements(imagePanel.code)) {
						allowedFlag = false;
					}
				}
			}
		}
		// The price level is kept here so that a change made while a ticket is being created can
		// be detected before the line is added.
		final String levelAtStart = salesComponent.getCurrentPriceLevel();


		final cScaleVisor.ScaleVisorData data = scaleVisor.getData();
		if (data != null) {
			// a zero weight is accepted when manual weighing is allowed
			if (!((pBasics.isEquals(fpConfigData.getConfig("CAJA", "ALLOWMANUALWEIGHT"), "S")) && (data.weight == 0))) {
				if (!data.isStable) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_wait_until_stable_weight), pEnum.MessageKind.Alert);
					return;
				}
				if (data.isTooLow) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_too_low_weight), pEnum.MessageKind.Alert);
					return;
				}
				if (data.isTooHigh) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_too_high_weight), pEnum.MessageKind.Alert);
					return;
				}
				if (data.weight == 0) {
					pMessage.ShowMessage(this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.scale_zero_weight), pEnum.MessageKind.Alert);
					return;
				}
			}
		}
		if (imagePanel != null) {
			final boolean finalAllowedFlag=allowedFlag;
			if (ticket != null) {
				ensureTicketOwner(employee,() -> {
					processScaleData(employee, levelAtStart, data, finalAllowedFlag);
				});
			} else {
				ensureTicketForEmployee(employee, result -> {
					// A new ticket may have switched the price level; the scale line is then
					// dropped rather than priced at a different level.
					if (!pBasics.isEquals(levelAtStart, salesComponent.getCurrentPriceLevel())) {
						pMessage.ShowMessage(pSales.this, cCommon.getLanguageString(com.selvorix.pos.R.string.Informacion_al_usuario), cCommon.getLanguageString(com.selvorix.pos.R.string.price_level_has_changed), pEnum.MessageKind.Alert);
						return;
					}
					processScaleData(imagePanel.code, levelAtStart, data, finalAllowedFlag);
				});
			}
		}
	}

	/**
	 * Collects only payments matched as method "T" that carry a non-empty PAYMENT_ID, then
	 * reprints them in list order starting at index 0.
	 */
	public void reprintTicketPayments(sdTicket t,final FinishedCallback callback) {
		ArrayList<sdTicketPayment> payments=new ArrayList<sdTicketPayment>();
		if (t.GetPagosTicket()!=null) {
			for (sdTicketPayment pay:t.GetPagosTicket()) {
				if (TicketPaymentMatcher.isPaymentMethod(pay, "T")) {
					if (pBasics.isNotNullAndEmpty(pay.getPAYMENT_ID())) {
						payments.add(pay);
					}
				}
			}
		}
		reprintPayment(t,callback,payments,0);
	}

	/**
	 * Does nothing, and never calls the callback, when the employee has no pending ticket in the
	 * current training mode.
	 */
	public final void resumePendingTicket(String employee,CompletionListener callback) {
		TicketPending t=cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(),employee);
		if (t!=null) {
			showPendingTicket(employee,t,callback);
		}
	}

	/**
	 * Reprints payments[currentPayment] through the configured payment gateway and recurses on
	 * completion. With no gateway or no exporter the callback is never called. The caller must
	 * pass an index inside the list; an empty list would fail in payments.get.
	 */
	public void reprintPayment(sdTicket t,FinishedCallback callback,ArrayList<sdTicketPayment> payments,int currentPayment) {
		fpBaseDevice d=dDevices.loadDevicePaymentGateway();
		if (d!=null) {
			cExporterPaymentSkeleton exporterPayment= cExporterPaymentSkeleton.instantiatePayment(d.getDeviceModel().getDeviceCode(),d.getPort());
			if (exporterPayment!=null) {
				// The payment procedure is started and the callback registered before doReprint,
				// so the completion of this reprint reaches the chaining handler.
				exporterPayment.startPaymentProcedure(context);
				// reprints the payments one after another
				exporterPayment.setOnExporterPaymentCallBack((success, payment) -> {
					// Each gateway callback advances to the next payment whatever its success
					// flag, so one failed voucher does not stop the rest; the finished callback
					// fires only after the last one.
					if (currentPayment + 1 < payments.size()) {
						reprintPayment(t, callback, payments, currentPayment + 1);
					} else if (callback != null) {
						callback.finished();
					}
				});
				cTicket.PaymentStructCommon p = new cTicket.PaymentStructCommon();
				p = cTicket.GetPaymentInfoFromPago(payments.get(currentPayment));
				exporterPayment.doReprint(context, p, null, false, true);
			}
		}
	}
	/**
	 * Reuses the open ticket only when the same employee created it; otherwise opens that
	 * employee's pending ticket or creates a new one.
	 */
	public final void ensureTicketForEmployee(String employee,CompletionListener l) {
		if ((ticket!=null) && (pBasics.isEquals(ticket.GetCabecera().getUsuarioCreacion(),employee))) {
			if (l!=null) l.completed(true);
			return;
		}
		TicketPending t=cTicketsPending.INSTANCE.getPendingTicketForEmployee(cCore.INSTANCE.getTrainingUsuario(),employee);
		if (t!=null) {
			showPendingTicket(employee,t,l);
		} else {
			createNewTicket(employee,l);
		}
	}

}
