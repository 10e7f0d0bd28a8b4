package com.selvorix.pos;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pCompliant;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpDeviceCustomerDisplay;
import com.selvorix.base.components.devices.fpDeviceDrawer;
import com.selvorix.base.components.devices.fpDeviceKeyboard;
import com.selvorix.base.components.devices.fpDeviceMagnetic;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.devices.fpDeviceScanner;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.devices.api.printerDevice;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cPersistLoyaltyCards;
import com.selvorix.pos.commons.persistence.cPersistTiposServicio;
import com.selvorix.pos.commons.persistence.cPersistTiposTicket;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.cPaymentMethods;
import com.selvorix.pos.components.cTicketLineasCobro;
import com.selvorix.pos.components.cTicketPreview;
import com.selvorix.pos.components.cTiposServicio;
import com.selvorix.pos.components.cTiposTicket;
import com.selvorix.pos.components.keyboards.cKeyboardPayments;
import com.selvorix.pos.components.sales.cTicketView;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.alnolix.larpaymentapi.transaction.ITransactionDoneListener;
import java.text.DecimalFormat;

public class pPayment extends cGenericActivity implements ITransactionDoneListener {
	public sdTicket ticket;
	public cPaymentMethods paymentMethods;
	public cTiposTicket ticketTypes;
	public cTiposServicio serviceTypes;
	public cKeyboardPayments keyboard;
	public cTicketLineasCobro paymentLines;
	public boolean cardPaymentActive;
	public cTicketPreview ticketPreview;
	public cTicketView ticketView;
	public Button ticketTypeButton;
	public Button serviceTypeButton;
	public DecimalFormat amountFormat2;
	public String cashRegister;
	public Integer cashCode;
	public String zone;
	public String posCode;
	public boolean recobro;
	public Object lockObject;

	public interface IProcessIdentityCard {
		void applied();
		void notApplied();
	}
	public interface ILoyaltyCardAutoCheck {
		void onResult(boolean ok);
	}

	protected Intent callingIntent;
	public fpDeviceCustomerDisplay customerDisplay;
	public fpDeviceDrawer drawer;
	public fpDeviceMagnetic magneticReader;
	public fpDeviceScanner scanner;
	public fpDevicePaymentGateway paymentGateway;
	public int pendingCount=0;

	public double cashTendered;
	public double cardTendered;
	public double dueAmount;
	public boolean devicesInitialized = false;
	public LinearLayout bottomLayout = null;
	public String cardInput = "";
	public cExporterPaymentSkeleton exporter = null;
	public boolean paymentInProgress = false;
	public boolean autoCheckDisabled = false;
	public String currencyCode = "";
	public double lastAmount = 0.0;

	public final void finishWithoutPayment() {
		callingIntent = new Intent();
		callingIntent.putExtra("COBRADO", false);
		setResult(2, callingIntent);
		finish();
	}

	public boolean isManualFeeEntered() {
		String cardFeeCode = cTicket.GetFeeOverPaymentMethod();
		boolean isManualFeeEntered = false;
		int cards = 0;
		int feeCards = 0;
		if (ticket != null) {
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				// Payments in state "D" are skipped, here and in isTipEntered.
				if (pBasics.isEquals(pago.getEstado(), "D")) continue;
				if (isFiscalPaymentType(pago.getMedioPago())) {
					cards++;
				}
				if (pBasics.isEquals(pago.getMedioPago(), cardFeeCode)) {
					feeCards++;
				}
			}
			// The result is true when there are more fiscal-type payments than fee-method
			// payments. For example, two card payments and one fee line give 2 > 1, which returns
			// true. A null ticket always returns false.
			if (cards > feeCards) {
				isManualFeeEntered = true;
			}
		}
		return isManualFeeEntered;
	}

	public boolean isTipEntered() {
		boolean isTipEntered = false;
		if (ticket != null) {
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				if (pBasics.isEquals(pago.getEstado(), "D")) continue;
				if (isPrepaymentType(pago.getMedioPago())) {
					isTipEntered = true;
				}
			}
		}
		return isTipEntered;
	}

	public void checkLoyaltyCard(final String prompt, final ILoyaltyCardAutoCheck callback) {
		if (fpConfigData.CORE_GetLoyalty() && cPersistLoyaltyCards.isLoyaltyCardsRulesValid()) {
			cPersistLoyaltyCards.getLoyaltyCard(prompt, (ok, card) -> {
				onLoyaltyCardResult(callback, ok, card);
			});
			return;
		}
		if (callback != null) callback.onResult(false);
	}

	public final void openDrawerIfAllowed() {
		boolean userOK = cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_ABRIRCAJON);
		if (userOK) {
			DRA_OpenDrawer();
			cTicket.AddCashDrawerOpenAction();
		} else {
			inoutToast.ShowWarningToast(cCommon.getLanguageString(R.string.usuarionoautorizado));
		}
	}

	public final void checkIdentityCard(final String prompt, final IProcessIdentityCard callback) {
		if (fpConfigData.CORE_GetCashLess()) {
			cPersistCashLess.getIdentityCardAndAccountByCode(prompt, (theData) -> {
				postCashLessResult(callback, theData);
			});
		} else {
			refreshCashlessState();
			if (callback != null) callback.notApplied();
		}
	}

	public final void applyLoyaltyCode(final String code) {
		cardInput = code;
		checkLoyaltyCard(code, (theOk) -> {
			onLoyaltyCardChecked(theOk);
		});
	}

	public final void removeLoyaltyPayments() {
		if (ticket != null && hasLoyaltyPayments()) {
			// The loop deletes one loyalty payment per pass and searches again each time. This
			// avoids changing the payment list while iterating over it. The adapter is told about
			// the change only once, after all deletions.
			while (hasLoyaltyPayments()) {
				removeFirstLoyaltyPayment();
			}
			paymentLines.GetAdapter().notifyDataSetChanged();
		}
	}

	public final void removeFirstLoyaltyPayment() {
		if (ticket != null) {
			sdTicketPayment found = null;
			for (sdTicketPayment pago : ticket.GetPagosTicket()) {
				// Only active ("A") payments whose payment method has type "L" count as loyalty
				// payments.
				if (pBasics.isEquals("A", pago.getEstado())
						&& pBasics.isEquals(cTicket.GetTipoMedioPagoByCodigo(pago.getMedioPago()), "L")) {
					found = pago;
					break;
				}
			}
			if (found != null) {
				ticket.DeletePagoTicket(found.getLinea());
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras();
		}
		// Every request code except 22 only refreshes the payment actions and forwards the result
		// to the ticket view; everything below handles code 22 alone.
		if (requestCode != 22) {
			setPaymentActions();
			if (ticketView != null) {
				ticketView.onActivityResult(requestCode, resultCode, data);
			}
			return;
		}
		// Result of the ticket split screen
		if (ticket != null) {
			// Result code 1 means the split was accepted: the split copy replaces the payment
			// ticket. Any other code leaves the current ticket in place and stores it back into
			// the shared main object.
			if (resultCode == 1) {
				if (ticketPreview != null) {
					try {
						// The preview is frozen while the ticket is swapped, and unfrozen only
						// after the save completes. Freeze failures are ignored so that a broken
						// preview cannot block the split.
						ticketPreview.Freeze();
					} catch (Exception e) {}
				}
				cTicket.zTicket zTicket = cTicket.getzTicket();
				cMainObject mainObject = cMainObject.INSTANCE;
				// This copies the split ticket over the payment ticket held in the main object,
				// then re-reads it. The local field must point at the same instance that the rest
				// of the app sees.
				zTicket.DuplicarTicketCompleto(mainObject.getTICKET_COBRO_DIVIDIR(), mainObject.getTICKET_COBRO());
				ticket = mainObject.getTICKET_COBRO();
				// The replaced ticket has no payment lines yet, so the automatic tip is evaluated
				// again for it.
				addAutomaticTip();
				paymentLines.ShowTicket(ticket);
				ticketView.TICKET = ticket;
				ticketView.SaveTicket(new cTicketView.ISaveTicketListener() {
					@Override
					public void OnComplete() {
						if (getTicketPreview(pPayment.this) != null) {
							try {
								ticketPreview.UnFreeze();
							} catch (Exception e) {}
						}
						try {
							if (ticketPreview != null) {
								ticketPreview.ShowTicket(ticket, null);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						refreshTotals();
					}
				});
			} else {
				if (ticketPreview != null) {
					try {
						ticketPreview.UnFreeze();
					} catch (Exception e) {}
				}
				cMainObject.INSTANCE.setTICKET_COBRO(ticket);
			}
		}
		setPaymentActions();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate, as in the other lifecycle hooks.
		psCommon.INSTANCE.isExtendedLog();

		super.onCreate(savedInstanceState);

		SetTitle(R.string.tituloventa);
		this.sHelpCaption = "Ayuda___Cobro";
		this.sHelpBody = cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Tender);

		cashRegister = getIntent().getStringExtra("CAJA");
		zone = getIntent().getStringExtra("ZONA");
		posCode = getIntent().getStringExtra("PUESTO");
		cashCode = getIntent().getIntExtra("CODIGO", 0);
		recobro = getIntent().getBooleanExtra("RECOBRO", false);
		ticket = cMainObject.INSTANCE.getTICKET_COBRO();
		// The listener added here is removed in onDestroy. Both calls use the ticket held in the
		// field, which onActivityResult can replace in between.
		if (ticket != null) ticket.addOnTicketListener(ticketListener);

		loadDefaultCurrency();

		String impr_active = fpConfigData.getConfig("CAJA", "IMPRACTIVA");
		// An empty or missing printing setting defaults to "S", and forced printing always
		// overrides it to "S". The resolved value is written back to the configuration.
		if (!pBasics.isNotNullAndEmpty(impr_active)) impr_active = "S";
		if (cCommon.IsPrintingForced()) impr_active = "S";

		fpConfigData.setConfig("CAJA", "IMPRACTIVA", impr_active);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		paymentInProgress = false;
		autoCheckDisabled = false;

		setScreenView();
		SetActionBar();

		createNfcDispatchSystem();

		// The automatic tip and the cashless state both need the payment lines and payment
		// methods, so they run after setScreenView builds the screen.
		addAutomaticTip();
		refreshCashlessState();

		(new Handler(Looper.getMainLooper())).post(new Runnable() {
			@Override
			public void run() {
				afterCreate(pPayment.this);
			}
		});
		lockObject = AdyenNyc1.Companion.createResultManager(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (ticket != null) ticket.removeOnTicketListener(ticketListener);
		if (ticketPreview != null) {
			ticketPreview.Destroy();
		}
		if (ticketTypes != null) ticketTypes.Destroy();
		if (serviceTypes != null) serviceTypes.Destroy();
		if (ticketView != null) {
			ticketView.TICKET = null;
			ticketView.Destroy();
			ticketView = null;
		}
		serviceTypes = null;
		ticketTypes = null;
		ticketPreview = null;
		devicesInitialized = false;
	}

	@Override
	public void onPause() {
		// The hardware keyboard listener is cleared before pausing, so key presses cannot reach
		// this screen while devices are closed. onResume installs it again.
		fpDeviceKeyboard.setListener(null);
		super.onPause();
		closeDevices();
	}

	@Override
	public void onRestart() {
		psCommon.INSTANCE.isExtendedLog();
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();
		openDevices();
		// The payment keyboard is built only once per activity instance. onDestroy resets the
		// flag, so resuming after a pause does not add buttons twice.
		if (!devicesInitialized) {
			// Large portrait screens place the keyboard in the dedicated button area. The preview
			// refresh is delayed 500 ms so the layout is ready before the ticket is drawn.
			if (pBasics.isPlus8Inch() && (!pBasics.isLandscapeCashRegister())) {
				try {
					keyboard.CreateVisualComponent((LinearLayout) findViewById(R.id.cobro_botonera), this, "default", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								if (getTicketPreview(pPayment.this) != null) {
									ticketPreview.ShowTicket(ticket, null);
								}
							} catch (Exception e) {}
						}
					}, 500L);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Core licenses without the advanced upgrade lose the split and fraction keys.
					// They also lose discount keys unless the region allows global discounts. Key
					// states must be set before CreateVisualComponent builds the buttons.
					if (cLicenseManager.isLicenseCore()) {
						if (!cLicenseManager.isLicenseCoreAddedFunctionality(cLicenseManager.CoreAddedFunctionalityEnum.advanced_upgrade)) {
							keyboard.setKeyState("default", "Dividir", false);
							keyboard.setKeyState("actions", "Fraccionar", false);
							keyboard.setKeyState("actionsnoprt", "Fraccionar", false);

							if (!fpRegionData.getConfigBoolean("ALLOW_GLOBAL_DISCOUNTS")) {
								keyboard.setKeyState("actions", "Discount", false);
								keyboard.setKeyState("actionsnoprt", "Discount", false);
							}
						}
					}
					keyboard.CreateVisualComponent(bottomLayout, this, "default", null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			devicesInitialized = true;
		}

		fpDeviceKeyboard.setListener(new fpDeviceKeyboard.IKeyBoardListener() {
			@Override
			public void onKeyPress(int keycode) {
				psCommon.INSTANCE.isExtendedLog();
				// Key codes 0 to 9 map to digits. Code 10 is ".", 11 is "-", 12 is "*" and 14
				// clears the value. Codes 100 and 101 both confirm the payment. Unknown codes are
				// ignored.
				switch (keycode) {
					case 12:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("*");
						break;
					case 11:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("-");
						break;
					case 10:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress(".");
						break;
					case 0:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("0");
						break;
					case 1:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("1");
						break;
					case 2:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("2");
						break;
					case 3:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("3");
						break;
					case 4:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("4");
						break;
					case 5:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("5");
						break;
					case 6:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("6");
						break;
					case 7:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("7");
						break;
					case 8:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("8");
						break;
					case 9:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.SimulateKeyPress("9");
						break;
					case 100:
					case 101: {
						confirmPayment(pPayment.this, null);
						break;
					}
					case 111:
						resetPayments(pPayment.this);
						break;
					case 14:
						if (getPaymentKeyboard(pPayment.this) != null)
							keyboard.clearValue();
						break;
					case 110:
						pMessage.ShowMessage(pPayment.this, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Daily_close_only_in_main_screen), pEnum.MessageKind.Alert);
						break;
					case 102: {
						fpAction newAction = new fpAction();
						newAction.setCode("cliente");
						doAction(newAction);
						break;
					}
					case 103: {
						fpAction newAction = new fpAction();
						newAction.setCode("descuento");
						doAction(newAction);
						break;
					}
					case 112:
						new printerDevice().feed(pCompliant.getDeviceIdentifier());
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onStop() {
		psCommon.INSTANCE.isExtendedLog();
		super.onStop();
		stopPaymentProcedure();
	}

	public void openDevices() {
		// Each time devices open, the tendered and due amounts and the pending count are reset to
		// zero.
		pendingCount = 0;
		cashTendered = 0.0d;
		cardTendered = 0.0d;
		dueAmount = 0.0d;
		customerDisplay = dDevices.loadDeviceCustomerDisplay();
		drawer = dDevices.loadDeviceDrawer();
		magneticReader = dDevices.loadDeviceMagnetic();
		scanner = dDevices.loadDeviceScanner();

		paymentGateway = dDevices.loadDevicePaymentGateway();

		if (drawer != null) {
			drawer.OpenPort();
		}
		if (magneticReader != null) {
			magneticReader.OpenPort();
			magneticReader.setOnSerialReceiverListener(new SerialReceiverListener(this));
			magneticReader.InitAsync();
		}
		if (scanner != null) {
			scanner.OpenPort();
			scanner.setOnSerialReceiverListener(serialListener);
			scanner.InitAsync();
		}
		if (paymentGateway != null) {
			// The gateway exporter is created and started only once. After that, only its caller
			// activity is refreshed. If no gateway is configured, the exporter is dropped.
			if (exporter == null) {
				exporter = cExporterPaymentSkeleton.instantiatePayment(paymentGateway.getDeviceModel().getDeviceCode(), paymentGateway.getPort());
				if (exporter != null) {
					exporter.startPaymentProcedure(this);
				}
			}
			if (exporter != null) {
				exporter.mCallerActivity = this;
			}
		} else {
			exporter = null;
		}

		if (cCommon.IsPRXDeviceConfigured()) {
			// A configured PRX device registers exactly one callback: Dallas devices use the sales
			// screen receiver, and all others use the card receiver.
			if ((cCommon.IsPRXDallas())) {
				cCommon.AddPRXDeviceCallback(salesScreenReceiver);
			}
			else
			{
				cCommon.AddPRXDeviceCallback(cardReceiver);
			}
		}
	}

	public final void setServiceType(String newServiceCode) {
		if (serviceTypes != null) {
			serviceTypes.SetSurrentSelection(newServiceCode);
		}
		if (serviceTypeButton != null) {
			serviceTypeButton.setText(cPersistTiposServicio.GetTipoServicioNombreInternal(newServiceCode));
		}
	}

	public final void setTicketType(String newTypeCode) {
		if (ticketTypes != null) {
			ticketTypes.SetSurrentSelection(newTypeCode);
		}
		if (ticketTypeButton != null) {
			ticketTypeButton.setText(cPersistTiposTicket.getNombre(newTypeCode));
		}
	}

	public final void addAutomaticTip() {
		if (ticket != null) {
			// The automatic tip is added only when the ticket has no payments yet. This keeps a
			// repeat call, such as after a split, from adding a second tip.
			if (!hasPayments()) {
				if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_ACTIVATED"), "S")) {
					if (pBasics.isEquals(fpConfigData.getConfig("CLNT", "TIPS_MANUALAUTO"), "A")) {
						String tipCode = fpConfigData.getConfig("CLNT", "TIPS_CODIGOPAGO");
						String tipPercentage = fpConfigData.getConfig("CLNT", "TIPS_PORCENTAJE");
						String tipOnlyTables = fpConfigData.getConfig("CLNT", "TIPS_SOLOMESAS");
						String tipPeopleCount = fpConfigData.getConfig("CLNT", "TIPS_COMENSALES");
						String tipBeforeCharges = fpConfigData.getConfig("CLNT", "TIPS_ANTESTAX");
						try {
							// Any non-numeric setting throws, and the catch skips the tip
							// silently. For example, with a 10% rate, an amount of 45.50 and 2
							// decimals, the tip is round(4.55, 2) = 4.55.
							int minCommensales = Integer.valueOf(tipPeopleCount);
							if (ticket.GetCabecera().getComensales().intValue() >= minCommensales) {
								double baseImponible = ticket.GetCabecera().getImporte().doubleValue();
								// "A" bases the tip on the taxable base instead of the ticket
								// amount.
								if (pBasics.isEquals("A", tipBeforeCharges)) {
									baseImponible = ticket.GetCabecera().getBaseImponible().doubleValue();
								}
								double importePropina = pBasics.roundd((baseImponible * Double.valueOf(tipPercentage).doubleValue()) / 100.0d, cMainObject.INSTANCE.getCurrencyDecimals());
								boolean addPropina = true;
								// Unless the setting is "N", the tip applies only to tickets that
								// have a table position set.
								if (!pBasics.isEquals(tipOnlyTables, "N")) {
									if (pBasics.isNotNullAndEmpty(ticket.GetCabecera().getPuesto())) {
										addPropina = true;
									} else {
										addPropina = false;
									}
								}
								if (addPropina) {
									paymentLines.addPayment(tipCode, importePropina, currencyCode);
								}
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}

	public final void refreshCashlessState() {
		// Cashless payment methods are shown only when cashless is enabled and the ticket carries
		// cashless data. Otherwise any loyalty payment lines are removed as well.
		if (fpConfigData.CORE_GetCashLess() && cPersistCashLess.hasTicketCashlessInformation(ticket)) {
			paymentMethods.setShowCashless(true);
			return;
		}
		paymentMethods.setShowCashless(false);
		removeLoyaltyPayments();
	}
}
