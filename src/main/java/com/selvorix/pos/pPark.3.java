package com.selvorix.pos;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDevicePrinter;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.components.fpKeyboardPanel;
import com.selvorix.base.components.fpKeyboardPanelKey;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.assist.MessageDialogs;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.keyboards.cKeyboardPlanLower;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBCurrencies;
import com.selvorix.pos.database.cDBTicket;
import com.selvorix.pos.database.cPersistMedios;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCurrentTurno;
import com.selvorix.pos.exporters.kds.v1.structs.cTurnoData;

import calc.TicketTotals;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class pPark extends cGenericActivity {

	public Context context;

	public cTicketView ticketView;

	public TicketPending pendingTicket;

	public cKeyboardPlanLower keyboard;

	public String ZONA = "";

	public cCommon.OnTicketSavedListener ticketSavedListener = null;

	public boolean statusFlag = false;

	public fpAction.IActionListener actionListener6 = new fpAction.IActionListener() {
		@Override
		public void doAction(fpAction action, String code, String extra) {
			doPopupAction(action);
		}

		@Override
		public void enabledChanged(fpAction action) {}
	};

	/**
	 * Runs the pre-payment checks in order (chargeable lines, negative total, state "A", fiscal
	 * employee data, printer) and opens fast payment only if all pass.
	 */
	public final void tenderTicket(sdTicket ticket) {
		boolean existsDueLines;

		psCommon.INSTANCE.isExtendedLog();

		if (ticket == null) {
			return;
		}

		ArrayList<sdTicketLine> lineas = ticket.GetLineasTicket();
		if (lineas != null) {
			// Lines are read under the ticket's lock so another thread cannot change the list
			// while it is scanned.
			synchronized(ticket.lineasLockObject) {
				existsDueLines = false;
				for (sdTicketLine linea : ticket.GetLineasTicket()) {
					// Only lines whose state is not "D" count as chargeable; a ticket whose lines
					// are all "D" is refused like an empty one.
					if (!pBasics.isEquals("D",linea.getEstado()))
						existsDueLines = true;
				}
			}
		} else {
			existsDueLines = false;
		}

		if (!existsDueLines) {
			MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_SIN_LINEAS, "");
			return;
		}

		// Negative totals are refused unless the region allows them through TENDER_NEGATIVE.
		if ((!fpRegionData.getConfigBoolean("TENDER_NEGATIVE")) && (TicketTotals.getTotal(ticket)<0)) {
			MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,R.string.NO_SE_PUEDE_COBRAR_UN_TICKET_CON_IMPORTE_NEGATIVO, "");
			return;
		}

		// A header in state "A" cannot be tendered; the sync and message are posted to the main
		// looper because this method may run off the UI thread.
		if (pBasics.isEquals("A",ticket.GetCabecera().getEstado())) {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				@Override
				public void run() {
					doInstantFullSync();
					pMessage.ShowMessage(context,
							cCommon.getLanguageString(R.string.Informacion_al_usuario),
							cCommon.getLanguageString(R.string.CANT_TENDER_INVOICE),
							pEnum.MessageKind.Alert,
							5,
							null);
				}
			});

			return;
		}

		if (cCommon.getFiscalEngine() == cCore.FISCAL_ENGINES.Belgium) {
			String sSOCUser = cTicket.getSSOCUsuario(cMainObject.INSTANCE.getUSUARIO());
			// Under the Belgian fiscal engine the employee's SSOC must be present and exactly 11
			// characters long before tendering.
			boolean isValid = pBasics.isNotNullAndEmpty(sSOCUser) && sSOCUser.length() == 11;
			if (!isValid) {
				MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,R.string.EL_EMPLEADO_NO_TIENE_SSOC_ASIGNADO, "");
				return;
			}
		}

		fpDevicePrinter impresora = dDevices.loadDevicePrinterOrTicketPrinter();
		// The printer is checked only when printing is required; passing null skips the printer
		// check.
		boolean needsPrinterCheck = fpRegionData.getConfigBoolean("ALWAYS_PRINT") || cCommon.IsPrintingForced() || pBasics.isEquals("S",fpConfigData.getConfig("CAJA","IMPRACTIVA"));
		fpDevicePrinterStatus.getPrinterStatusAndQuestion(needsPrinterCheck ? impresora : null, 
				new fpDevicePrinterStatus.PrinterStatusListener() {
			@Override
			public void onResult(fpDevicePrinterStatus.Status result) {
				// Payment continues only on an Ok status; any other result ends the tender without
				// a message here.
				if (result==fpDevicePrinterStatus.Status.Ok) {
					showFastPaymentContinue(ticket);
				}
			}
		},context);
	}

	public final void openPayment(sdTicket ticket) {
		// Code -1 with terminal "01" and post "01" is passed as the payment's cash-register
		// context; the ticket itself travels through setTICKET_COBRO rather than the intent.
		Integer _CAJAFC = new Integer(-1);
		String _CAJAFCCAJA = "01";
		String _CAJAFCPUESTO = "01";

		Intent e = new Intent(this, pPayment.class);
		e.putExtra("CAJA",_CAJAFCCAJA); 
		e.putExtra("CODIGO", _CAJAFC);
		e.putExtra("ZONA", ZONA);
		e.putExtra("PUESTO",_CAJAFCPUESTO);
		e.putExtra("FAST", false);
		e.putExtra("FASTIMPORTE", 0.0D);
		e.putExtra("COBROCAJA","");
		e.putExtra("COBROCODIGO", 0);
		e.putExtra("RECOBRO", false);

		// The ticket is stored before the activity starts so pPayment can read it when it opens.
		cMainObject.INSTANCE.setTICKET_COBRO(ticket);
		startActivity(e);
	}

	public final void openDailyCash() {
		Intent e2 = new Intent(this, pDailyCash.class);
		e2.putExtra("LAUNCH", cCommon.CajaPagesEnum.Movimientos.value());
		e2.putExtra("CAJA",cTicket.Get_Caja());
		e2.putExtra("CODIGO",cTicket.Get_Parte_Caja_Open(cMainObject.INSTANCE.getTRAINING()));

		// Request code 33 identifies this result in the activity's result handling.
		startActivityForResult(e2, 33);
	}

	public fpAction CreateAction(String code, String caption, Drawable drawable, String infoExtra) {
		fpAction action = new fpAction();
		action.setCode(code);
		action.setCaption(caption);
		action.setIsEnabled(true);
		action.setBitmapResource(drawable);
		action.setToolBarAction(pEnum.ToolBarAction.Custom);
		action.addActionListener(actionListener6);
		action.infoExtra = infoExtra;
		return action;
	}

	public void CreateVisualComponent() {

		if (pBasics.isPlus8Inch()) {
			keyboard = new cKeyboardPlanLower(context, "LOWER");
			keyboard.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			String tamanyoTeclas = fpConfigData.getConfig("CAJA", "KEYBOARDKEYSIZE");
			if (pBasics.isEquals(tamanyoTeclas, "S")) {
				keyboard.isMaxi = true;
			}

			if (!fpRegionData.getConfigBoolean("REPRINT_TICKET")) {
				keyboard.setKeyState("default", "PrintLastSale",false);
			}

			if (!fpRegionData.getConfigBoolean("TICKET_REGALO")) {
				keyboard.setKeyState("default", "Regalo",false);
			}

			String forzarMesasino = fpConfigData.getConfig("CLNT", "FORZARMESASINO");
			// The scale model overrides FORZARMESASINO, so the NewTicket key stays enabled there.
			if (fpConfigData.isScaleModelEnabled()) {
				forzarMesasino = "N";
			}
			if (pBasics.isEquals("S", forzarMesasino)) {
				keyboard.setKeyState("default", "NewTicket", false);
			}

			keyboard.setOnKeyboardPanelListener(new fpKeyboardPanel.OnKeyboardPanelListener() {
				@Override
				public void onKeyPress(String page, fpKeyboardPanelKey key) {
					if (pBasics.isEquals(key.getCode(), "OpenCashD")) {
						openCashDrawer();
					}
					if (pBasics.isEquals(key.getCode(), "PrintLastSale")) {
						reprintLastTicket();
					}
					if (pBasics.isEquals(key.getCode(), "PrintLastSaleGer")) {
						checkAndReprintTicket();
					}
					if (pBasics.isEquals(key.getCode(), "PrintFicheRepas")) {
						pSales.Accion_FicheRepas(pPark.contextOf(pPark.this));
					}
					if (pBasics.isEquals(key.getCode(), "EmailLastSale")) {
						sendLastTicketEmail();
					}
					if (pBasics.isEquals(key.getCode(), "DailyCash")) {
						pPark.launchDailyCash(pPark.this);
					}
					if (pBasics.isEquals(key.getCode(), "Regalo")) {
						printGiftTicket();
					}
					if (pBasics.isEquals(key.getCode(), "NewTicket")) {
						createTicket("", "", fpConfigData.getConfig("CAJA", "CAJA"), false);
					}
					if (pBasics.isEquals(key.getCode(), "NextTurno")) {
						pPark.advanceTurno(pPark.this);
					}
				}

				@Override
				public void onPageSelected(String page, String previousPage) {

				}
			});

			// Keyboard build failures are only logged, leaving the screen usable without the lower
			// keyboard.
			try {
				String lastPage = keyboard.getDefaultKeyboard();
				keyboard.CreateVisualComponent((LinearLayout)findViewById(R.id.layoutKeyboard), this, lastPage, null);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		// The current turn is shown even on small screens where no keyboard exists; its key update
		// then does nothing.
		if (cKdsCommon.isTurnoActivated()) {
			showCurrentTurno();
		}
	}

	/**
	 * The port is opened, used, closed and disposed in that order for every drawer opening.
	 */
	public void DRA_OpenDrawer() {
		fpDeviceDrawer devDrawer = dDevices.loadDeviceDrawer();
		if (devDrawer!=null) {
			devDrawer.OpenPort();
			devDrawer.Command_OpenDrawer();
			devDrawer.ClosePort();
			devDrawer.DisposePort();
		}
	}

	public void SetPlanoActions() {
		GenericActionBar = new fpActionBar(context);
		GenericActionBar.ActivityMenu = ActivityMenu;
		GenericActionBar.DrawerMenu = DrawerMenu;
		GenericActionBar.setParentView(layoutActionsPDA);
		GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
		fpAction actionCont = CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar");
		GenericActionBar.AddAction(actionCont).setForceShow(fpAction.ForceShowEnum.IconText);

		GenericActionBar.AddAction(CreateAction("ReSync", cCommon.getLanguageString(R.string.Recargar), "aa_reload")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsMandatoryshow(true);

		fpDeviceScanner mydc = dDevices.loadDeviceScanner();
		if (mydc!=null) {
			if ((mydc.IsCamera()) || (mydc.IsTriggered())) {
				GenericActionBar.AddAction(CreateAction("CodBarras", cCommon.getLanguageString(R.string.Cod__Barras), "aa_codbarras")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
			}
		}
		if (cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.pad) {
			GenericActionBar.AddAction(CreateAction("SearchReceipts", cCommon.getLanguageString(R.string.searchReceipts), "aa_searchtickets")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsMandatoryshow(true);
		}
		GenericActionBar.AddAction(CreateAction("FilterTickets", cCommon.getLanguageString(R.string.Filter_tickets_by_name), "aa_filter")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsMandatoryshow(true);
		// Pending cancellations starts hidden and is expected to be shown when there are
		// cancellations to handle.
		GenericActionBar.AddAction(CreateAction("PendingCancellations", cCommon.getLanguageString(R.string.goto_pending_cancellations), "aa_voidreceipt")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText).setIsVisible(false).setIsMandatoryshow(true);
		// On screens of 8 inches or less there is no lower keyboard, so its functions are reached
		// through this Acciones action.
		if (!pBasics.isPlus8Inch()) {
			GenericActionBar.AddAction(CreateAction("Acciones", cCommon.getLanguageString(R.string.Acciones), "aa_acciones")).setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.IconText);
		}
		GenericActionBar.CreateVisualComponent();
		GenericActionBar.Show();
	}

	public void SetPropinaOnTicket(sdTicket ticket, String mPago, Double mImporte, String changeOfExchange) {
		Date dt;
		String timestamp;
		sdTicketPayment pTicket;

		pTicket = ticket.AddLineaPago();
		// Fields are set between Freeze and UnFreeze; keep every setter inside this pair.
		pTicket.Freeze();
		pTicket.setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
		dt = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
		timestamp = df.format(dt);
		pTicket.setFechaCreacion(timestamp);
		// The line number equals the payment count after AddLineaPago, so the new payment is
		// numbered last, e.g. the third payment gets 3.
		pTicket.setLinea(ticket.GetPagosTicket().size());
		pTicket.setMedioPago(mPago);
		pTicket.setMedioPago_Nombre(cPersistMedios.getNombre(mPago));
		pTicket.setEstado("A");
		// A null or empty currency falls back to the terminal's own currency, which then takes the
		// unconverted branch below.
		if (!pBasics.isNotNullAndEmpty(changeOfExchange)) {
			changeOfExchange=fpConfigData.getConfig("CLNT", "DIVISA");
		}
		pTicket.setDivisa(changeOfExchange);

		if (pBasics.isEquals(pTicket.getDivisa(),fpConfigData.getConfig("CLNT","DIVISA"))) {
			pTicket.setImporte(mImporte);
			pTicket.setImporteDivisa(mImporte);
			pTicket.setTotalRecibido(mImporte);
		} else {
			ContentValues dataDiv = cDBCurrencies.GetDivisa(pTicket.getDivisa());
			if (dataDiv!=null) {
				// The amount arrives in the foreign currency; dividing by the stored conversion
				// rate gives the local amount, e.g. 20.0 at a rate of 1.25 is stored as 16.0 while
				// ImporteDivisa keeps 20.0.
				double newImport = mImporte / dataDiv.getAsDouble("Conversion");
				pTicket.setImporte(newImport);
				pTicket.setImporteDivisa(mImporte);
				pTicket.setTotalRecibido(newImport);
			} else {
				pTicket.setImporte(mImporte);
				pTicket.setImporteDivisa(mImporte);
				pTicket.setTotalRecibido(mImporte);
			}
		}

		pTicket.setCajaCobro(fpConfigData.getConfig("CAJA","CAJA"));
		pTicket.UnFreeze();
	}

	/**
	 * Refreshes the visible ticket when tickets are saved or deleted, only on full-size layouts.
	 */
	public final void registerTicketListener() {
		ticketSavedListener = new cCommon.OnTicketSavedListener() {
			@Override
			public void onTicketSaved(String sSenderCode, String sOURCE, sdTicketHeader header) {
				if (pBasics.IsFullSize()) {
					if (header != null) {
						// With no pending ticket selected, every saved ticket is shown; a header
						// in state "A" clears the view instead.
						if (pPark.getPendingTicket(pPark.this)==null) {
							try {
								if (header.getEstado().equals("A")) {
									ticketView.ShowEmptyTicket();
									header.clearAllListeners();
									ticketView.TICKET = null;
								} else {
									if (ticketView!=null) ticketView.ShowTicket(header.getCaja(), header.getNumticket());
								}
							} catch (Exception e) {
								// If showing fails, the view falls back to empty and the header's
								// listeners are dropped.
								ticketView.ShowEmptyTicket();
								header.clearAllListeners();
							}
						} else {
							// With a pending ticket selected, only a save of that same terminal
							// and ticket number updates the view.
							if ((pBasics.isEquals(pendingTicket.getTerminal(),header.getCaja())) &&
								(pBasics.isEquals(Integer.valueOf(pendingTicket.getTicketNumber()),header.getNumticket()))) {
								if (header.getEstado().equals("A")) {
									ticketView.ShowEmptyTicket();
									header.clearAllListeners();
									ticketView.TICKET = null;
								} else {
									if (ticketView!=null) ticketView.ShowTicket(header.getCaja(), header.getNumticket());
								}
							}
						}
					}
				}
			}

			@Override
			public void onTicketDeleted(String sSenderCode, String sOURCE, String pCaja, Integer pNumOrden) {
				if (pBasics.IsFullSize()) {
					if (pPark.getPendingTicket(pPark.this) != null) {
						if ((pBasics.isEquals(pendingTicket.getTerminal(), pCaja)) &&
								(pBasics.isEquals(Integer.valueOf(pendingTicket.getTicketNumber()), pNumOrden))) {
							if (ticketView != null) ticketView.ShowEmptyTicket();
						}
					}
				}
			}
		};
		cCommon.setOnTicketListener(ticketSavedListener);
	}

	public final void launchUserLogin() {
		Intent e2 = new Intent(this, pUserLogin.class);
		e2.putExtra("INSIDEPLANO",true);
		// Request code 50 identifies the login result; INSIDEPLANO tells the login screen it was
		// opened from here.
		startActivityForResult(e2,50);
	}

	public void saveTicket(sdTicket ticket, TicketCallback callback) {
		boolean hasNoPrinters = false;

		cDBTicket.cCommSaveTicket comm = new cDBTicket.cCommSaveTicket();
		cDBTicket.cCommSaveTicketData data = new cDBTicket.cCommSaveTicketData();
		data.TRAINING=cMainObject.INSTANCE.getTRAINING();
		data.TICKET = ticket;

		// PRINT is set only when printing is active but no printer is configured.
		if (pBasics.isEquals(fpConfigData.getConfig("CAJA","IMPRACTIVA"),"S")) {
			if (!dDevices.isDevicePrinterConfigured()) {
				hasNoPrinters = true;
			}
		}
		if (hasNoPrinters) {
			data.PRINT = true;
		} else {
			data.PRINT = false;
		}

		comm.SetOncCommCompleted(new cDBTicket.OncCommCompleted() {
			@Override
			public void onCompleted(syTickets.syResult result, sdTicket savedTicket) {
				// Any result other than syOK reaches the callback as a null ticket.
				if (result == syTickets.syResult.syOK) {
					if (callback!=null) callback.onTicket(savedTicket);
				} else {
					if (callback!=null) callback.onTicket(null);
				}
			}
		});

		comm.execute(data);
	}

	public interface TicketCallback {
		void onTicket(sdTicket ticket);
	}

	public void acceptOrderCancellation(final TicketPending ticket) {
		resolveTicketForMove(false, ticket, new CancellationCallback() {
			@Override
			public void onAccepted(String mCaja, int mCodigo, TicketPending mTicket) {
				// Acceptance deletes using the terminal and number of the ticket handed back by
				// the resolver.
				deleteTicket(true, mTicket.getTerminal(), mTicket.getTicketNumber(), mTicket);
			}

			@Override
			public void onUnlock(String mCaja, int mCodigo, TicketPending mTicket) {
				// Unlocking uses the originally passed ticket, not the one handed back.
				unlockTicketFinal(mCaja, mCodigo, ticket);
			}
		});
	}

	public interface CancellationCallback {
		void onAccepted(String mCaja, int mCodigo, TicketPending mTicket);

		void onUnlock(String mCaja, int mCodigo, TicketPending mTicket);
	}

	public final void showCurrentTurno() {
		cKdsCurrentTurno turno = new cKdsCurrentTurno(this, new cKdsCurrentTurno.iFactoryKDSCurrentTurnoCallback() {
			@Override
			public void Finalized(boolean success, final cTurnoData turnoData) {
				if (success) {
					// The zone becomes the turn code on success and "#error#" on failure.
					pPark.setCurrentZone(pPark.this, turnoData.TurnCode);

					// Key text is redrawn on the main looper because this callback may come from
					// another thread.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (keyboard != null && keyboard.getButtons() != null) {
								for (fpKeyboardPanelKey key : keyboard.getButtons()) {
									if (pBasics.isEquals("NextTurno",key.getCode())) {
										key.setReadableText(turnoData.TurnCode + "\n" + cCommon.getLanguageString(R.string.KB_NEXT_TURNO));
										key.redrawButton();
									}
								}
							}
						}
					});
				} else {
					pPark.setCurrentZone(pPark.this,"#error#");

					final Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (keyboard != null && keyboard.getButtons() != null) {
								for (fpKeyboardPanelKey key : keyboard.getButtons()) {
									if (pBasics.isEquals("NextTurno",key.getCode())) {
										key.setReadableText("#error#");
										key.redrawButton();
									}
								}
							}
							inoutToast.ShowErrorLongToast(cCommon.getLanguageString(R.string.ERROR_NEXT_TURNO));
						}
					});
				}
			}
		});
		turno.perform();
	}
}
