package com.selvorix.pos;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.persistence.ITicketsPendingCallback;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistProducts;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cCheckBattery;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.components.keyboards.cKeyboardSale;
import com.selvorix.pos.components.sales.cSalesComponent;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.helpers.cSalesChangeReceiptName;

import totals.TicketTotals;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class pSales extends cGenericActivity {

	public static final Object lockObject = new Object();

	public static final int DEFAULT_FLAG = 1;

	public boolean preCreated;

	public boolean IS_FASTCOBRANDO_NOW;

	public static boolean autoCloseEnabled = true;

	public sdTicket ticket;

	public cTicketView ticketView;
	public cSalesComponent salesComponent;
	public cKeyboardSale keyboard;
	public LinearLayout actionPanel;

	public inoutBusy busyDialog;

	public Context context;
	public String cashRegister;
	public Integer ticketCode;
	public boolean isClosing;
	protected Intent callingIntent;
	public Boolean busy;


	public cCommon.IPRXReceiver prxListener;

	public fpDeviceScanner barcodeScanner;
	public fpDeviceCustomerDisplay customerDisplay;
	public fpDeviceMagnetic magneticReader;

	public fpDeviceDrawer drawer;

	protected boolean SAVED;

	public interface ActionCallback{
		void onClosed();
	}

	public Semaphore paymentLock;

	/**
	 * Registers the pending-tickets callback before the partial sync, so the sync result reaches
	 * the callback. A server failure clears the family adapter, closes the ticket view and
	 * finishes the screen.
	 */
	public final void initTicketsPending() {
		cCommon.initializeServerSocketsCallback();
		cTicketsPending.INSTANCE.setCallback(new ITicketsPendingCallback() {
			@Override
			public void onTicketsPendingUpdated() {
				inoutBusy.destroy(busyDialog);
				if (salesComponent != null)
					salesComponent.updateScaleUsers();
			}

			@Override
			public void onServerFailure() {
				inoutBusy.destroy(busyDialog);
				cMainObject mainObject = cMainObject.INSTANCE;
				if (mainObject.getVentaFamiliasAdapter() != null) {
					mainObject.getVentaFamiliasAdapter().notifyDataSetInvalidated();
					mainObject.setVentaFamiliasAdapter(null);
				}
				if (ticketView != null)
					ticketView.CloseView();
				pSales.this.finish();
			}

			@Override
			public void onTicketsPendingFullUpdated() {
				inoutBusy.destroy(busyDialog);
				if (salesComponent != null)
					salesComponent.updateScaleUsers();
			}
		});

		doInstantPartialSync();

		if (salesComponent != null)
			salesComponent.updateScaleUsers();
	}

	/**
	 * Saves and unlocks the ticket, then either clears it and stays on screen (reason "C") or
	 * returns the cash register, ticket number and reason to the caller and finishes. With no
	 * ticket object but ticketCode above -1, only the server-side lock is released.
	 */
	private void unlockTicket(String reason, ActionCallback closeCallback) {
		if (ticket != null) {
			ticketView.SaveTicketAndUnLock(new cTicketView.ISaveTicketListener() {
				@Override
				public void OnComplete() {
					if (pBasics.isEquals(reason, "C")) {
						getTicketView(pSales.this).ShowTicket(null);
						ticketView.ShowEmptyTicket();
						salesComponent.setCurrentTicket(null);
						ticket = null;
						isClosing = false;
						if(closeCallback != null)
							closeCallback.onClosed();
					} else {
						if (getCurrentTicket(pSales.this) != null) {
							try {
								// Failures while reading the header are ignored so the result is
								// still returned with LASTACTION set.
								callingIntent.putExtra("CAJA", ticket.GetCabecera().getCaja());
								callingIntent.putExtra("CODIGO", ticket.GetCabecera().getNumticket());
							} catch (Exception ignored) { }
						}
						callingIntent.putExtra("LASTACTION", reason);
						ticket = null;
						if (ticketView != null) {
							ticketView.CloseView();
							ticketView.Destroy();
						}
						ticketView = null;
						if (salesComponent != null) {
							salesComponent.closeView();
							salesComponent.destroy();
						}
						salesComponent = null;
						keyboard = null;
						// Views and components are closed and nulled before finish so nothing uses
						// them after the activity ends.
						setResult(1, callingIntent);
						pSales.this.finish();
						isClosing = false;
					}
				}
			});

		} else {
			if (ticketCode > -1) {
				ticketView.UnlockTicket(cMainObject.INSTANCE.getTRAINING(), cashRegister, ticketCode, new SaveTicketCompleteListener(pSales.this, reason, closeCallback));
			} else {
				if (pBasics.isEquals(reason, "C")) {
					ticketView.ShowTicket(null);
					ticketView.ShowEmptyTicket();
					salesComponent.setCurrentTicket(null);
					ticket = null;
					isClosing = false;
					if(closeCallback != null)
						closeCallback.onClosed();
				} else {
					callingIntent.putExtra("CAJA", "");
					callingIntent.putExtra("CODIGO", 0);
					callingIntent.putExtra("LASTACTION", reason);
					ticket = null;
					if (ticketView != null) {
						ticketView.CloseView();
						ticketView.Destroy();
					}
					ticketView = null;
					if (salesComponent != null) {
						salesComponent.closeView();
						salesComponent.destroy();
					}
					salesComponent = null;
					keyboard = null;
					setResult(1, callingIntent);
					pSales.this.finish();
					isClosing = false;
				}
			}
		}
	}

	/**
	 * Works out quantity and price for a product and either parks it as pending (scale model) or
	 * adds it to the ticket view; every early return clears the busy dialog and, where the ticket
	 * is null, sets preCreated back to true.
	 */
	public void AddProducto(String codigo, cPersistProducts.cArticulo article, String tariffCode) {
		if (!isBusy())
			return;

		cCommon.ClearFPOSTOAST();
		boolean getData = false;

		if (ticket == null)
			preCreated = false;

		double cantidad = 0.0;
		Double precio = null;

		// Weighed articles start at quantity 0 with getData set, so the zero-quantity guard below
		// lets them through for the weight to be asked later.
		if (article != null) {
			if (article.haspeso) {
				cantidad = 0;
				getData = true;
			} else {
				cantidad = article.unidaddefecto;
			}
		} else {
			// Without an article object the default unit comes from the product code lookup.
			cantidad = cTicket.GetArticuloUnidadDefectoByCodigo(codigo);
		}

		// Keyboard input overrides the default: typed units replace the quantity, a typed price is
		// used only if the ticket view allows a price change for this product.
		if (!KB_IsEmpty()) {
			if (KB_IsUnits())
				cantidad = KB_GetUnits();
			if (KB_IsPrice()) {
				if (!ticketView.CanChangePrice(codigo, true, article)) {
					KB_Clear();
					if (ticket == null)
						preCreated = true;
					synchronized (lockObject) {
						inoutBusy.destroy(busyDialog);
						busyDialog = null;
					}
					return;
				} else {
					precio = KB_GetPrice();
				}
			}
		}

		// The keyboard is cleared on every path that gets this far, so typed values never carry
		// over to the next product.
		KB_Clear();

		// A zero quantity on a non-weighed product adds nothing; the busy dialog is released so
		// the screen is not left blocked.
		if (cantidad == 0 && !getData) {
			synchronized (lockObject) {
				inoutBusy.destroy(busyDialog);
				busyDialog = null;
			}
			preCreated = true;
			return;
		}

		// With the scale model the product is only stored as pending, not added to the ticket view
		// here.
		if (fpConfigData.isScaleModelEnabled()) {
			synchronized (lockObject) {
				inoutBusy.destroy(busyDialog);
				busyDialog = null;
			}
			preCreated = true;
			setPendingProduct(codigo, cantidad, precio, article, tariffCode);
		} else {
			if (ticketView != null) {
				ticketView.AddProductoGeneric(codigo, cantidad, null, null, precio, article, tariffCode, productAddedCallback);
			}
		}
	}

	public cTicketView.iProductGenericAdded productAddedCallback;

	public boolean AreLinesEntered(sdTicket ticket) {
		return ticket != null && ticket.GetLineasTicket() != null && ticket.GetLineasTicket().size() > 0;
	}

	public fpActionBar actionBar2;

	public final void showFastPaymentLayout() {
		if (actionPanel != null) {
			actionPanel.setVisibility(View.VISIBLE);
		}
	}


	public static boolean isBusyFor(pSales instance) {
		return instance.isBusy();
	}

	public static void markReady() {
		autoCloseEnabled = true;
	}

	public static void syncTickets(pSales instance) {
		instance.startPayment();
	}

	/**
	 * Returns true when busy is false, so the name reads the opposite of the flag; callers such as
	 * AddProducto go on only while this is true.
	 */
	public final boolean isBusy() {
		return !busy;
	}

	// Checks the battery first, then goes on with the fast payment
	public final void startFastPayment(Boolean fastPayment) {
		IS_FASTCOBRANDO_NOW = true;
		cCheckBattery.Run(new cCheckBattery.iCheckBatteryCallback() {
			@Override
			public void finished() {
				pSales.invokeSetB(pSales.this, fastPayment);
			}
		});
	}

	/**
	 * Runs the checks that must all pass before a fast payment: the ticket has at least one line
	 * whose state is not "D", the total is not negative or zero unless the region allows it, and
	 * under the Belgium engine the user has an 11-character SSOC. Each failure clears
	 * IS_FASTCOBRANDO_NOW so another payment can start.
	 */
	public final void checkFastPayment(Boolean fastPayment) {

		if (ticket != null) {
			boolean realLines = false;

			if (ticket.GetLineasTicket() != null) {
				// lock ticket.lineasLockObject
				synchronized (ticket.lineasLockObject) {
					for (sdTicketLine l : ticket.GetLineasTicket())
						if (!pBasics.isEquals("D", l.getEstado()))
							realLines = true;
				} // release lock
			} else {
				realLines = false;
			}
			if (!realLines) {
				IS_FASTCOBRANDO_NOW = false;
				MessageDialogs.showMessage(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS, "");
				return;
			}
			if (!fpRegionData.getConfigBoolean("TENDER_NEGATIVE")) {
				if (TicketTotals.getTotalAmount(ticket) < 0.0) {
					IS_FASTCOBRANDO_NOW = false;
					MessageDialogs.showMessage(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO, "");
					return;
				}
			}
			if (!fpRegionData.getConfigBoolean("TENDER_0_RECEIPT")) {
				if (TicketTotals.getTotalAmount(ticket) == 0.0) {
					IS_FASTCOBRANDO_NOW = false;
					MessageDialogs.showMessage(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_CERO, "");
					// Only the zero-total path releases paymentLock; the other failure paths leave
					// it as it is.
					this.paymentLock.release();
					return;
				}
			}
			if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
				String asignada = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
				boolean validSSOC = (pBasics.isNotNullAndEmpty(asignada) && asignada.length() == 11);
				if (!validSSOC) {
					IS_FASTCOBRANDO_NOW = false;
					MessageDialogs.showMessage(new fpGatewayMessage(context), pEnum.MessageKind.Alert, R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO, "");
					return;
				}
			}
			fpDevicePrinter printer = dDevices.loadDevicePrinterOrTicketPrinter();
			// The printer is passed only when printing is required (ALWAYS_PRINT, forced printing
			// or IMPRACTIVA = "S"); otherwise null is passed and the status check gets no device.
			fpDevicePrinterStatus.getPrinterStatusAndQuestion(fpRegionData.getConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S", fpConfigData.getConfig("CAJA", "IMPRACTIVA")) ? printer : null, new fpDevicePrinterStatus.PrinterStatusListener() {
				@Override
				public void onResult(fpDevicePrinterStatus.Status result) {
					if (result == fpDevicePrinterStatus.Status.Ok) {
						showFastPaymentContinue(fastPayment);
					} else
						IS_FASTCOBRANDO_NOW = false;
				}
			}, context);
		} else {
			IS_FASTCOBRANDO_NOW = false;
		}
	}

	/**
	 * Returns true for a ticket whose header state is "A" and cannot be edited. It shows the
	 * message on the main thread, then asks to unlock the ticket; if the unlock does not return
	 * syOK the screen closes with LASTACTION "N" and an empty CAJA/CODIGO.
	 */
	public final boolean handleLockedInvoice(sdTicket ticket) {
		if (ticket != null && ticket.GetCabecera() != null && pBasics.isEquals("A", ticket.GetCabecera().getEstado())) {
			Handler mainHandler = new Handler(Looper.getMainLooper());
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					doInstantFullSync();
					pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.CANT_EDIT_INVOICE), pEnum.MessageKind.Alert, 5, new pMessage.OnMessageCallback() {
						@Override
						public void MessageCallback() {
							cDBTicket.cCommUnlockTicket task = new cDBTicket.cCommUnlockTicket();
							cDBTicket.cCommUnlockTicketData params = new cDBTicket.cCommUnlockTicketData();
							params.TRAINING = cMainObject.INSTANCE.getTRAINING();
							params.CAJA = pSales.getCurrentCode(pSales.this);
							params.CODIGO = ticketCode;

							task.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
								@Override
								public void onCompleted(syTickets.syResult result, sdTicket ticket) {
									if (result != syTickets.syResult.syOK) {
										callingIntent.putExtra("CAJA", "");
										callingIntent.putExtra("CODIGO", 0);
										callingIntent.putExtra("LASTACTION", "N");
										pSales.this.ticket = null;
										if (ticketView != null) {
											ticketView.CloseView();
											ticketView.Destroy();
										}
										ticketView = null;
										if (salesComponent != null) {
											salesComponent.closeView();
											salesComponent.destroy();
										}
										salesComponent = null;
										keyboard = null;
										setResult(1, callingIntent);
										pSales.this.finish();
										isClosing = false;
									}
								}
							});

							task.execute(params);
						}
					});
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Parking ("P") is refused when ALLOWPARK is "N" and the ticket has lines, or when ALLOWPARK
	 * is "T" and a ticket with lines has no zone. The Belgium engine first checks that the fiscal
	 * device is online.
	 */
	public void CerrarPantalla(String reason, boolean withfiscaldata, ActionCallback closeCallback) {
		if (pBasics.isEquals("P", reason)) {
			if (pBasics.isEquals("N", fpConfigData.getConfig("CAJA", "ALLOWPARK")) && (ticket != null ? !ticket.GetLineasTicket().isEmpty() : false)) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.park_action_not_allowed));
					}
				});
				// isClosing is reset on every early return so a later close can run.
				isClosing = false;
				return;
			}
			if (pBasics.isEquals("T", fpConfigData.getConfig("CAJA", "ALLOWPARK")) && (ticket != null ? !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()) && !ticket.GetLineasTicket().isEmpty() : false)) {
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.park_action_not_allowed));
					}
				});
				isClosing = false;
				return;
			}
		}

		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium)
			cPrintParser.IsFiscalDeviceOnline(new FiscalizeStatusListener(this, reason, withfiscaldata, closeCallback));
		else
			CerrarPantalla_Internal(reason, withfiscaldata, closeCallback);
	}

	/**
	 * Closing order: the customer display is cleared unless the reason is "C", the busy dialog is
	 * removed, then a ticket without a zone and with withfiscaldata asks for a receipt name, and a
	 * Belgium ticket is fiscalized. Each of these hands on to a listener and returns; only the
	 * plain path unlocks here.
	 */
	public void CerrarPantalla_Internal(String reason, boolean withfiscaldata, ActionCallback closeCallback) {
		SAVED = true;
		if (!pBasics.isEquals("C", reason))
			VFD_Clear();

		if (customerDisplay != null)
			customerDisplay.enableSlideShow();

		synchronized (lockObject) {
			inoutBusy.destroy(busyDialog);
			busyDialog = null;
		}

		if (ticketView == null) {
			isClosing = false;
			return;
		}

		if (ticket != null && !pBasics.isNotNullAndEmpty(ticket.GetCabecera().getZona()) && withfiscaldata) {
			Context Ctx = context;

			cSalesChangeReceiptName control = new cSalesChangeReceiptName(Ctx, Ctx);

			// A parking name takes precedence over the customer name as the suggested receipt
			// name.
			if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getNombreParking()))
				control.NombreActual = ticket.GetCabecera().getNombreParking();
			else if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getCliente_Nombre()))
				control.NombreActual = ticket.GetCabecera().getCliente_Nombre();

			control.setCardCaption(cCommon.getLanguageString(R.string.Seleccionar_nombre));
			control.setCardKind(pEnum.CardKind.Unbound);
			control.setCardParent(context);

			control.setOnSetValueButtonClickHandler(new SupplementClickHandler(this, control, reason, closeCallback));

			control.createLayout("main");
			return;
		}
		if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium && ticket != null) {
			try {
				cPrintParser.FiscalKindEnum fiscalKind;
				// A zero amount counts as a sale; only a negative amount is a refund.
				if (ticket.GetCabecera().getImporte() >= 0)
					fiscalKind = cPrintParser.FiscalKindEnum.ProformaSale;
				else
					fiscalKind = cPrintParser.FiscalKindEnum.ProformaRefund;

				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

				// Fiscal fields are filled before fiscalizing: the fiscal number reuses the ticket
				// number and the payment date and user are the current ones.
				ticket.GetCabecera().setCajaFiscal(fpConfigData.getConfig("CAJA", "CAJA"));
				ticket.GetCabecera().setNumfiscal(ticket.GetCabecera().getNumticket());
				ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
				ticket.GetCabecera().setUsuarioCobro(cMainObject.INSTANCE.getUSUARIO());
				ticket.GetCabecera().setUsuarioCobro_Nombre(cDBUsers.getUserName(cMainObject.INSTANCE.getUSUARIO()));

				cPrintParser.FiscalizeTicket(ticket, fiscalKind, new FiscalizeFinishedListener(this, reason, closeCallback));
				return;
			} catch (IOException e) {
				e.printStackTrace();
				isClosing = false;
				return;
			}
		}
		// A new Intent is made for each close so extras from an earlier attempt are not carried
		// over.
		callingIntent = new Intent();

		unlockTicket(reason, closeCallback);
	}

	/**
	 * Closes and releases each open device and nulls it, except the barcode scanner, which is only
	 * closed asynchronously and kept. The magnetic reader's listener is removed before its port is
	 * closed.
	 */
	public void CloseDevices() {
		if (customerDisplay != null) {
			customerDisplay.ClosePort();
			customerDisplay.DisposePort();
			customerDisplay = null;
		}
		if (drawer != null) {
			drawer.ClosePort();
			drawer.DisposePort();
			drawer = null;
		}

		if (barcodeScanner != null) {
			barcodeScanner.CloseAsync();
		}
		if (magneticReader != null) {
			magneticReader.CloseAsync();
			magneticReader.setOnSerialReceiverListener(null);
			magneticReader.ClosePort();
			magneticReader.DisposePort();
			magneticReader = null;
		}
		if (cCommon.IsPRXDeviceConfigured()) {
			cCommon.RemovePRXDeviceCallback(prxListener);
		}
	}

	public fpAction.IActionListener actionListener8;
	/**
	 * Builds an enabled custom toolbar action that always reports to actionListener8, so that
	 * listener should be set before actions are created.
	 */
	public fpAction CreateAction(String code, String caption, Drawable bitmap, Object infoExtra) {
		fpAction retval = new fpAction();
		retval.setCode(code);
		retval.setCaption(caption);
		retval.setIsEnabled(true);
		retval.setBitmapResource(bitmap);
		retval.setToolBarAction(pEnum.ToolBarAction.Custom);
		retval.addActionListener(actionListener8);
		retval.infoExtra = infoExtra;
		return retval;
	}
}
