/*
 * Hosts the daily cash pages, either the cash report page (Caja) or the movements page
 * (Movimientos), inside a shared main layout that helper objects fill. onCreate builds the frame,
 * reads the page and report extras and the current user from cMainObject, and creates the external
 * device result launcher. It then builds the helper for the page and the action bar. Both the back
 * key and "Continuar" go through DestroyOption, which lets the active helper refuse to close. The
 * action bar can add a batch close for certain payment gateways and a daily close for an auto
 * drawer. Each asks the user first, then runs the exporter's doClose and reports the outcome in a
 * message.
 */
package com.selvorix.pos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.components.devices.fpDevicePaymentGateway;
import com.selvorix.base.components.fpActionBar;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.pos.adyen.AdyenNyc1;
import com.selvorix.pos.commons.persistence.PaymentGatewayModelChecker;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.components.scale.cScaleVisor;
import com.selvorix.pos.database.cDBUsers;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;
import com.selvorix.pos.exporters.edr.cExporterEDRSkeleton;
import com.selvorix.pos.helpers.cDailyCash;
import com.selvorix.pos.helpers.cDailyCashMovements;
import com.selvorix.pos.themes.api.cInterface;

public class pDailyCash extends cGenericActivity  {
	protected Context context;

	protected LinearLayout mainLayout;
	protected LinearLayout footerLayout;

	/**
	 * At most one of these helpers is set, matching currentCajaPage. DestroyOption nulls it again
	 * once it has closed.
	 */
	public cDailyCash cajaHelper;
	public cDailyCashMovements movementsHelper;

	public View.OnClickListener ClickCerrar= new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	public View.OnClickListener ClickAyuda= new View.OnClickListener() {
		public void onClick(View v) {
			ShowHelp();
		}
	};
	public cCommon.CajaPagesEnum currentCajaPage = cCommon.CajaPagesEnum.None;
	/**
	 * User data loaded in onCreate and copied into whichever helper CreateOption builds.
	 */
	public String nombreUsuario;
	public String codigoUsuario;
	public byte[] fotoUsuario;
	public boolean trainingUsuario;
	public String CajaParte;
	public int CodigoParte;
	/**
	 * Created in onCreate from the Adyen result manager for this activity and handed only to the
	 * movements helper.
	 */
	public Object externalDeviceResultLauncher;

	private void setScreenView() {
		LinearLayout layoutConf = (LinearLayout) this.findViewById(R.id.layout_configuration);
		layoutConf.setBackgroundColor(cInterface.getColorElement(cMainObject.INSTANCE.getCurrentPragma().pragmaKind, "activitybackgroundcolor", ""));

		LinearLayout l = (LinearLayout) findViewById(R.id.assist_cabecera);
		MountCabecera(context, l);

		mainLayout = (LinearLayout) findViewById(R.id.assist_mainlayout);
		footerLayout = (LinearLayout) findViewById(R.id.assist_footer);

		LinearLayout layoutSccaleVisorX = (LinearLayout)findViewById(R.id.layout_scale_visor);
		computeScaleVisor(layoutSccaleVisorX, cScaleVisor.ScaleVisorLocation.OtherScreen, null, new IScaleVisorActions() {
			@Override
			public void clearScaleProduct() {

			}

			@Override
			public void weightChanged() {

			}
		});

		// During onCreate the page is still None at this point, because the LAUNCH extra is read
		// afterwards, so no refresh runs and the page is built later by CreateOption.
		if (currentCajaPage != cCommon.CajaPagesEnum.None)
			ExecuteSequenceRefresh(currentCajaPage);
	}
	
	public void CreateOption(cCommon.CajaPagesEnum whichForm) {
		// On phones and small tablets that are not landscape cash registers, the movements page
		// may rotate freely, while the Caja page (and None) is locked to portrait.
		if (!pBasics.isPlus8Inch() && !pBasics.isLandscapeCashRegister()) {
			if (canBeShownInLandscape())
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		switch (whichForm) {
			case Caja:
				// Both branches give the helper the same user fields before calling
				// createLayout("main"). Only the movements helper also gets the result launcher
				// and the report code and cash register passed in through the intent.
				cajaHelper=new cDailyCash(mainLayout,this,this);
				cajaHelper.layoutActionsPDA = layoutActionsPDA;
				cajaHelper.setCodigo_Usuario(getCodigo_Usuario());
				cajaHelper.setNombre_Usuario(getNombre_Usuario());
				cajaHelper.setTraining_Usuario(getTraining_Usuario());
				cajaHelper.setFoto_Usuario(getFoto_Usuario());
				cajaHelper.createLayout("main");
				break;
			case Movimientos:
				movementsHelper=new cDailyCashMovements(mainLayout,this,this);
				movementsHelper.setExternalDeviceResultLauncher(this.externalDeviceResultLauncher);
				movementsHelper.layoutActionsPDA = layoutActionsPDA;
				movementsHelper.setCodigo_Usuario(getCodigo_Usuario());
				movementsHelper.setNombre_Usuario(getNombre_Usuario());
				movementsHelper.setTraining_Usuario(getTraining_Usuario());
				movementsHelper.setFoto_Usuario(getFoto_Usuario());
				movementsHelper.CodigoParte = CodigoParte;
				movementsHelper.CajaParte = CajaParte;
				movementsHelper.createLayout("main");
				break;
		}
	}

	/**
	 * Returns false only when the page's helper exists and its canClose refuses. A missing helper
	 * or any other page counts as closed. On success the helper is closed and dropped, so a later
	 * CreateOption starts fresh.
	 */
	public boolean DestroyOption(cCommon.CajaPagesEnum whichForm) {
		switch (whichForm) {
			case Caja:
				if (cajaHelper!=null) {
					if (cajaHelper.canClose()) {
						cajaHelper.close();
						cajaHelper = null;
						return true;
					} else return false;
				}
				break;
			case Movimientos:
				if (movementsHelper!=null) {
					if (movementsHelper.canClose()) {
						movementsHelper.close();
						movementsHelper = null;
						return true;
					} else return false;
				}
				break;

			default: return true;
		}
		return true;
	}

	public void ExecuteSequenceRefresh(cCommon.CajaPagesEnum whichForm) {
		switch (whichForm) {
			case Caja:
				if (cajaHelper!=null) cajaHelper.refreshView();
				break;
			case Movimientos:
				if (movementsHelper!=null) movementsHelper.refreshView();
				break;


			default:
				break;
		}
	}

	@Override
	public void menuCreated() {

	}

	public boolean canBeShownInLandscape() {
		switch (currentCajaPage) {
			case None:
			case Caja:
				return false;
		}
		// Every page except None and Caja, which in this file means Movimientos, allows landscape.
		return true;
	}

	@Override
	public void doAction(fpAction action) {
		// The three action codes are checked independently and case-insensitively. "Continuar"
		// finishes with RESULT_CANCELED and the original intent, but only once the helper agrees
		// to close.
		if (action.getCode().equalsIgnoreCase("continuar")) {
			if (DestroyOption(currentCajaPage)) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		}
		if (action.getCode().equalsIgnoreCase("BatchClose"))
			confirmBatchClose();

		if (action.getCode().equalsIgnoreCase("EdrClose"))
			confirmEdrClose();
	}

	public String getCodigo_Usuario() {
		return codigoUsuario;
	}

	public byte[] getFoto_Usuario() {
		return fotoUsuario;
	}

	public String getNombre_Usuario() {

		return nombreUsuario;
	}

	public boolean getTraining_Usuario() {
		return trainingUsuario;
	}

	public final void confirmEdrClose() {
		cComponentsCommon masterCommon = cComponentsCommon.INSTANCE;
		pQuestion.RunNoModal(
				masterCommon.getMasterLanguageString("Informacion_al_usuario"),
				masterCommon.getMasterLanguageString("EDR_CLOSE_QUESTION"),
				context,
				(o, result) -> onEdrCloseAnswered(o, result));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 33 rebuilds the menu and redraws the Caja toolbar and position. Request 31
		// always rebuilds the menu, but only a RESULT_FIRST_USER result that carries data reports
		// the closed report. Its CAJA and CODIGO extras (CODIGO defaulting to 0) are passed to
		// ParteClosed.
		switch (requestCode) {
			case 33:
				if (GenericActionBar!=null) GenericActionBar.ConstructMenu(null);
				if (cajaHelper!=null) {
					cajaHelper.redrawToolbar(null);
					cajaHelper.OPC.onPositionChange(null);
				}
				break;
			case 31:
				if (GenericActionBar!=null) GenericActionBar.ConstructMenu(null);
				if (resultCode == RESULT_FIRST_USER) {
					if (cajaHelper!=null) {
						cajaHelper.redrawToolbar(null);
						if (data != null) {
							String caja = data.getStringExtra("CAJA");
							int codigo = data.getIntExtra("CODIGO", 0);
							cajaHelper.ParteClosed(caja, codigo);
						}
					}
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		TAG = "pCaja";
		if (psCommon.INSTANCE.isExtendedLog()) ;
		// The base onCreate runs first. createContent must come before setScreenView, because
		// setScreenView looks up views inside the inflated layout.
		super.onCreate(savedInstanceState);
		context=this;
		SetTitle(R.string.Partes_de_Caja);
		createContent(R.layout.fpos_configuration_page, R.string.Partes_de_Caja);
		setScreenView();
		SetActionBar();

		// LAUNCH and CODIGO default to 0 when absent; the LAUNCH index is mapped through
		// getByIndex.
		this.currentCajaPage = cCommon.CajaPagesEnum.getByIndex(getIntent().getIntExtra("LAUNCH",0));
		this.CajaParte = getIntent().getStringExtra("CAJA");
		this.CodigoParte = getIntent().getIntExtra("CODIGO",0);

		cMainObject mainObject = cMainObject.INSTANCE;

		this.setCodigo_Usuario(mainObject.getUSUARIO());
		this.setNombre_Usuario(mainObject.getUSUARIO_NOMBRE());
		this.setFoto_Usuario(mainObject.getUSUARIO_FOTO());
		this.setTraining_Usuario(mainObject.getTRAINING());

		// The launcher must exist before CreateOption, which passes it to the movements helper.
		externalDeviceResultLauncher = AdyenNyc1.Companion.createResultManager(this);
		CreateOption(currentCajaPage);
		setActionBarActions();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. If the helper refuses to close, the activity simply stays
		// open.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (DestroyOption(currentCajaPage)) {
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
			return true;
		}else return super.onKeyDown(keyCode, event);
	}

	/**
	 * Does nothing when no auto drawer is configured. Otherwise it builds the exporter from the
	 * drawer's device code with an empty port and starts the procedure. It registers the result
	 * callback before doClose, so the result is not missed.
	 */
	public final void performEdrClose() {
		fpBaseDevice autoDrawer = dDevices.loadDeviceAutoDrawer();
		if (autoDrawer != null) {
			cExporterPaymentSkeleton exporterPayment = cExporterPaymentSkeleton.instantiatePayment(autoDrawer.getDeviceModel().getDeviceCode(),"");
			exporterPayment.startPaymentProcedure(this.context);
			exporterPayment.setInvoiceNumber("0001");
			exporterPayment.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {
				@Override
				public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String error, int errorCode, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment paymentTicket) {
					// The result is handled on the main looper so any alert is shown on the UI
					// thread. Success is silent; every other result shows the EDR closing error.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							switch (result) {
								case Success:
									break;
								default:
									cComponentsCommon masterCommon = cComponentsCommon.INSTANCE;
									pMessage.ShowMessage(pDailyCash.this.context
											, masterCommon.getMasterLanguageString("Informacion_al_usuario")
											, masterCommon.getMasterLanguageString("EDR_CLOSING_ERROR")
											, pEnum.MessageKind.Alert);
									break;
							}
						}
					});
				}
			});
			exporterPayment.mCallerActivity = (Activity) this.context;
			((cExporterEDRSkeleton) exporterPayment).doClose(context);
		}
	}

	/**
	 * Asks for confirmation with the global psCommon context instead of this activity. On OK, and
	 * on the main thread, it loads the payment gateway. The close is skipped with no message when
	 * no gateway is configured or no exporter matches its device code and port.
	 */
	public final void confirmBatchClose() {
		cCore core = cCore.INSTANCE;
		pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario")
				, core.getMasterLanguageString("QUESTION_AEVI_BATCH_CLOSE")
				, psCommon.INSTANCE.getContext(), new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult result) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								if (result == pQuestion.DialogResult.OK) {
									fpBaseDevice paymentDevice = dDevices.loadDevicePaymentGateway();
									if (paymentDevice != null) {
										cExporterPaymentSkeleton exporterPayment = cExporterPaymentSkeleton.instantiatePayment(paymentDevice.getDeviceModel().getDeviceCode(), paymentDevice.getPort());
										if (exporterPayment != null) {
											cMainObject mainObject = cMainObject.INSTANCE;
											exporterPayment.setExtraData(null, null, mainObject.getUSUARIO(), mainObject.getUSUARIO_NOMBRE());
											psCommon common = psCommon.INSTANCE;
											exporterPayment.startPaymentProcedure(common.getContext());
											exporterPayment.setOnExporterPaymentCallBack(new cExporterPaymentSkeleton.OnExporterPaymentCallBack() {

												@Override
												public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult result, String error, int errorCode, cTicket.PaymentStructCommon paymentStruct, sdTicketPayment paymentTicket) {
													// Success shows an information message. Any other
													// result shows an alert with the failure text
													// followed by the exporter's error on a new line.
													if (result == cExporterPaymentSkeleton.PaymentResult.Success) {
														Context context = psCommon.INSTANCE.getContext();
														cCore core = cCore.INSTANCE;
														pMessage.ShowMessage(context, core.getMasterLanguageString("Informacion_al_usuario")
																, core.getMasterLanguageString("AEVI_BATCH_CLOSE_SUCCESS")
																, pEnum.MessageKind.Information);
													} else {
														Context context = psCommon.INSTANCE.getContext();
														cCore core = cCore.INSTANCE;
														pMessage.ShowMessage(context, core.getMasterLanguageString("Informacion_al_usuario")
																, core.getMasterLanguageString("AEVI_BATCH_CLOSE_FAILURE") + "\n" + error
																, pEnum.MessageKind.Alert);
													}
												}
											});

											exporterPayment.doClose(common.getContext());
										}

									}
								}
							}
						});
					}
				}
		);
	}

	public final void requestEdrClose() {
		this.confirmEdrClose();
	}

	/**
	 * Posts to the main looper because performEdrClose creates and drives an exporter from the UI.
	 * Any answer other than OK does nothing.
	 */
	public final void onEdrCloseAnswered(Object sender, pQuestion.DialogResult result) {
		new Handler(Looper.getMainLooper()).post(() -> {
			if (result == pQuestion.DialogResult.OK) {
				this.performEdrClose();
			}
		});
	}

	@Override
	public void setActionBarActions() {
		// Reusing an existing bar clears its actions first, so calling this again does not
		// duplicate them.
		if (GenericActionBar == null)
			GenericActionBar = new fpActionBar(context);
		else
			GenericActionBar.ClearActions();


		GenericActionBar.ActivityMenu = ActivityMenu;
		GenericActionBar.DrawerMenu   = DrawerMenu;
		GenericActionBar.setParentView(layoutActionsPDA);

		GenericActionBar.setActionBarKind(fpActionBar.gsActionBarKindEnum.Anchored);
		GenericActionBar.AddAction(CreateAction("Continuar", cCommon.getLanguageString(R.string.Continuar), "aa_continuar"));
		// The customization callback runs after "Continuar" is added and before the
		// device-dependent actions.
		if (customizedElementsCallback!=null) this.customizedElementsCallback.doNow(GenericActionBar);

		fpDevicePaymentGateway deviceOCX = dDevices.loadDevicePaymentGateway();

		if (deviceOCX != null) {
			// Batch close is offered only when the gateway matches one of the two model codes and
			// the user holds the UP_CASHBACK permission.
			if (	(PaymentGatewayModelChecker.isGatewayModel(deviceOCX, "TEF00021")
					||
					PaymentGatewayModelChecker.isGatewayModel(deviceOCX, "TEF00028"))
					&&
					cDBUsers.isUserAllowed(pEnum.UserPermissionsEnum.UP_CASHBACK)
			)
				GenericActionBar.AddAction(CreateAction("BatchClose", cCommon.getLanguageString(R.string.Close_Batch), "aa_finalizar").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon));
		}

		fpBaseDevice autoDrawer = dDevices.loadDeviceAutoDrawer();

		// The daily close action appears only when an auto drawer exists and its device code
		// supports a daily close. Like batch close, it is forced into the top bar as an icon.
		if (autoDrawer != null && cExporterEDRSkeleton.isDailyCloseAvailable(autoDrawer.getDeviceModel().getDeviceCode()))
			GenericActionBar.AddAction(CreateAction("EdrClose", cCommon.getLanguageString(R.string.ACTION_EDR_CLOSE), "aa_finalizar").setTopBarForced(true).setForceShow(fpAction.ForceShowEnum.Icon));

		autoCreateActionBarElements();
		GenericActionBar.CreateVisualComponent();
		GenericActionBar.Show();
	}




	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public void setCodigo_Usuario(String codigo) {
		this.codigoUsuario = codigo;
	}

	public void setFoto_Usuario(byte[] foto) {
		this.fotoUsuario = foto;
	}

	public void setNombre_Usuario(String nombre) {
		this.nombreUsuario = nombre;
	}

	public void setTraining_Usuario(boolean training) {
		this.trainingUsuario = training;
	}
}
