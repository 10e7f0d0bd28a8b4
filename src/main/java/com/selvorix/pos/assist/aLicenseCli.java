/*
 * Runs the license activation page of the POS app. On startup it shows a device-derived hardware
 * key, copies that key to the clipboard and probes the license server. The probe's answer sets
 * IsConnected and LOGINCODE, which decide whether activation goes online or offline. Online,
 * PreFetchLicense checks the server's encrypted activation code and then hands it to FetchLicense,
 * which checks it again and stores it. Offline, FetchLicenseOffLine checks the typed registration
 * key directly. A successful path writes the "licensedef" SharedPreferences, sets the cMainObject
 * demo and licensed flags, and calls showLicenseValidity. canClose then allows leaving only in
 * demo mode or once licensed.
 */
package com.selvorix.pos.assist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.pUniqueID;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.data.fpGenericData;
import com.selvorix.base.data.fpGenericDataAction;
import com.selvorix.base.gateway.fpGatewayEditBaseControl;
import com.selvorix.base.gateway.fpGatewayEditButton;
import com.selvorix.base.gateway.fpGatewayEditGridView;
import com.selvorix.base.gateway.fpGatewayEditLabel;
import com.selvorix.base.gateway.fpGatewayEditSwitch;
import com.selvorix.base.gateway.fpGatewayEditText;
import com.selvorix.base.gateway.fpGatewayMessage;
import com.selvorix.base.jsonlicense.cCrypt;
import com.selvorix.base.jsonlicense.cJsonAction;
import com.selvorix.base.jsonlicense.cJsonIdentity;
import com.selvorix.base.jsonlicense.cStructs;
import com.selvorix.base.persistence.fpAction;
import com.selvorix.base.persistence.fpEditor;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cGenericActivity;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.help.cHelpWrapper;
import com.selvorix.pos.licensemgr.cLicenseManager;

import java.security.NoSuchAlgorithmException;
import java.util.Date;

/**
 * Every editor lives in the data view "main", and each handler finds controls by the names given
 * in createFields, so a rename there must be matched in every lookup.
 */
public class aLicenseCli extends fpGenericData {

	/**
	 * Called from showLicenseValidity after an activation succeeds, and only when the region is
	 * Belgium and a listener has been set.
	 */
	public interface OnLicenseCompletedListener {
		public void onLicensedOnBelgiumRegion(Object sender);
	}

	public LinearLayout pageContainer;

	protected fpGatewayEditGridView eGV;

	protected  String ValorAnterior = "";
	/**
	 * Starts false and is set only by the identity probe in viewInitialized. Until the probe
	 * answers, licensing takes the offline path and the registration key field stays editable.
	 */
	protected boolean IsConnected = false;
	/**
	 * Login code returned by the identity probe, reset to empty when the probe fails. It is sent
	 * with both the prefetch and the fetch requests.
	 */
	protected  String LOGINCODE  = "";

	/**
	 * When the region is Belgium and config CLNT/ASISTENTEFINALIZADO equals "S", the user must
	 * first agree to delete all sales; licensing starts only after that delete succeeds. In every
	 * other case licensing starts at once.
	 */
	public fpEditor.OnEditorControlClickListener activateClickListener = new fpEditor.OnEditorControlClickListener() {
		@Override
		public void onClick(Object sender, fpEditor sender1) {
			String clear_sales = fpConfigData.getConfig("CLNT", "ASISTENTEFINALIZADO");
			if (cCommon.IsRegionBelgica() && pBasics.isEquals("S", clear_sales)) {
				pQuestion dlg = new pQuestion(
						cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
						cComponentsCommon.INSTANCE.getLanguageString(R.string._Desea_realmente_borrar_todas_las_ventas_del_programa___Este_paso_no_puede_deshacerse_),
						getQuestionContext(aLicenseCli.this)
				);
				dlg.setOnDialogResult(new pQuestion.OnDialogResult() {
					@Override
					public void onResult(Object sender, pQuestion.DialogResult result) {
						// Any answer other than OK ends here, with no delete and no licensing
						// attempt.
						if (result == pQuestion.DialogResult.OK) {
							// The delete task is created and started through a Handler on the
							// context's main looper, so it begins on the UI thread even if the
							// dialog callback comes from elsewhere.
							new Handler(
									getHandlerContext(aLicenseCli.this).getMainLooper()
							).post(new Runnable() {
								@Override
								public void run() {
									aClearSales.cCallDelete task = new aClearSales.cCallDelete();
									task.theContext = getContext();
									task.setOnTaskCompleted(new aClearSales.OnTaskCompleted() {
										@Override
										public void TaskCompleted(Boolean Success) {
											if (Success==true) {
												// After a successful delete, licensing starts only
												// when the user dismisses this information message.
												pMessage.ShowMessage(
														getSuccessContext(aLicenseCli.this),
														cCommon.getLanguageString(R.string.Informacion_al_usuario),
														cCommon.getLanguageString(R.string.BORRADOSUCESSCONTINUE),
														pEnum.MessageKind.Information,
														()->{
															InitiateLicensingProcess();
														}
												);
											} else
												pMessage.ShowMessage(
														getFailureContext(aLicenseCli.this),
														cCommon.getLanguageString(R.string.Informacion_al_usuario),
														cCommon.getLanguageString(R.string.BORRADOFAILURE)
												);
										}
									});
									task.execute(3);
								}
							});
						}
					}
				});
				// The dialog is non-modal, so onClick returns at once and the rest of the flow
				// runs in the callbacks.
				dlg.RunNoModal();
			} else {
				InitiateLicensingProcess();
			}
		}
	};

	public fpEditor.OnEditorControlClickListener historyClickListener = new fpEditor.OnEditorControlClickListener() {
		@Override
		public void onClick(Object sender, fpEditor sender1) {
			// Opens the activation history as an unbound card under the same window parent;
			// createLayout("main") builds and shows it.
			aLicenseJsonDetail record = new aLicenseJsonDetail(getWindowParent(),getDetailContext(aLicenseCli.this));
			record.setCardCaption(cCommon.getLanguageString("Detalle Activaciones"));
			record.setCardKind(pEnum.CardKind.Unbound);
			record.setCardParent(getWindowParent());
			record.createLayout("main");
		}
	};

	/**
	 * Recomputes which controls are enabled from the switch value, the licensed flag, IsConnected
	 * and the license persistence kind. It ignores its arguments, which lets setupDemoSwitch and
	 * the identity probe call it with nulls to refresh the page.
	 */
	public fpGatewayEditBaseControl.OnAbstractControlClickListener demoSwitchClickListener = new fpGatewayEditBaseControl.OnAbstractControlClickListener() {
		@Override
		public void onClick(Object sender, fpEditor sender1) {
			// Ejecutamos y nos aseguramos de que aqui no haya un error
			try {
				String sDemoSwitch = (String) getDataViewById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue();

				// "D" is the demo value set by setupDemoSwitch, and "L" is the licensed one. In
				// demo mode every input and the activate button are disabled.
				if (pBasics.isEquals(sDemoSwitch, "D")) {
					fpGatewayEditText editLicencia        = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference();
					fpGatewayEditText editHardware        = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference();
					fpGatewayEditText editContraClave     = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference();
					fpGatewayEditButton btnAccept         = (fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference();

					editLicencia.setEnabled(false);
					editHardware.setEnabled(false);
					editContraClave.setEnabled(false);
					btnAccept.setEnabled(false);
				} else {

					// Unlicensed: the license number can be typed, but the hardware key never can,
					// because viewInitialized fills it from the device. The registration key is
					// editable only offline, since online the server supplies the activation code.
					if (!cMainObject.INSTANCE.isLicensed()) {
						fpGatewayEditText editLicencia        = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference();
						fpGatewayEditText editHardware        = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference();
						fpGatewayEditText editContraClave     = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference();
						fpGatewayEditButton btnAccept         = (fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference();

						editLicencia.setEnabled(true);
						editHardware.setEnabled(false);
						if (!IsConnected) {
							editContraClave.setEnabled(true);
						} else {
							editContraClave.setEnabled(false);
						}
						btnAccept.setEnabled(true);

					} else {
						// Already licensed: all inputs are locked, and the activate button becomes
						// a renew button whose state depends on the persistence kind below.
						fpGatewayEditText editLicencia        = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").getComponentReference();
						fpGatewayEditText editHardware        = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").getComponentReference();
						fpGatewayEditText editContraClave     = (fpGatewayEditText)   getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").getComponentReference();
						fpGatewayEditButton btnRenovar        = (fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_").getComponentReference();

						editLicencia.setEnabled(false);
						editHardware.setEnabled(false);
						editContraClave.setEnabled(false);

						Date fecha = null;

						// Choice of label and button state, by persistence kind: SAAS and INICIAL
						// can renew. INICIAL shows "indefinitely" for perpetual licenses.
						// EXPIRATION shows the end date but cannot renew. Any other kind hides the
						// history button and leaves the label unchanged.
						switch (cLicenseManager.getLicensePersistence()) {
							case SAAS:
								fecha = cLicenseManager.getMontlyUntilDate();
								btnRenovar.setCaption(cCommon.getLanguageString("Renovar"));
								btnRenovar.setEnabled(true);
								((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
								((fpGatewayEditLabel)getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...")+" "+fecha.toLocaleString());
								break;
							case INICIAL:
								fecha = cLicenseManager.getMontlyUntilDate();

								btnRenovar.setCaption(cCommon.getLanguageString("Renovar"));
								btnRenovar.setEnabled(true);
								((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
								if (cLicenseManager.isLicensePerpetual()) {
									((fpGatewayEditLabel)getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa indefinidamente"));
								} else {
									((fpGatewayEditLabel)getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...")+" "+fecha.toLocaleString());
								}
								break;
							case EXPIRATION:
								fecha = cLicenseManager.getMontlyUntilDate();

								btnRenovar.setEnabled(false);
								((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(true);
								((fpGatewayEditLabel)getDataViewById("main").EditorCollectionFindByName("Label_Until").getComponentReference()).SetValue(cCommon.getLanguageString("Licencia activa hasta ...")+" "+fecha.toLocaleString());
								break;
							default:
								btnRenovar.setEnabled(false);
								((fpGatewayEditButton) getDataViewById("main").EditorCollectionFindByName("Btn_Historial").getComponentReference()).setVisible(false);
						}
					}
				}
			} catch (Exception ignored) {

			}
		}
	};

	/**
	 * oParent must be a LinearLayout, because instantiatePage casts it.
	 */
	public aLicenseCli(Object oParent, Context context,
			cGenericActivity activityForm) {
		super(null);
		this.context = context;
		keyFields.add("Codigo");
		// Must run before SetTitle below, because instantiatePage sets the card caption that
		// getCardCaption reads.
		instantiatePage((LinearLayout)oParent, R.string.Registro_de_la_aplicacion);
		this.gsGenericDataKind = pEnum.gsGenericDataKindEnum.Grid;

		HelpInfoSetter.setHelpInfo(activityForm, R.string.Ayuda___Registro_de_la_aplicacion, R.string.HELPREGISTRODROID, "Ayuda___Registro_de_la_aplicacion");
		activityForm.setSHelpMessage(cHelpWrapper.getHelpSection(cHelpWrapper.HelpIndex.Licensing));

		this.addLayer(false, -1, true);

		this.pageLayout = pEnum.PageLayout.Manual;
		this.activityMenu = activityForm.getActivityMenu();
		this.drawerMenu = activityForm.getDrawerMenu();
		this.activityForm = activityForm;
		activityForm.SetTitle(this.getCardCaption());
		// Routes data actions to ActionExecuteListener.
		this.setOnDataActionAlternative(this.ActionExecuteListener);
	}

	private Boolean isAllowed() {
		return true;
	}

	/**
	 * Looks up editors in "main", so it must run after createFields; viewInitialized calls it.
	 * When licensed, the license field is refilled from SharedPreferences "licensedef"/"LICENSE",
	 * with an empty string if nothing is stored.
	 */
	private void setupDemoSwitch() {
		fpGatewayEditSwitch switchDemo = (fpGatewayEditSwitch)getDataViewById("main").EditorCollectionFindByName("Switch_Demo").getComponentReference();
		switchDemo.setOnControlClickListener(demoSwitchClickListener);

		if (cMainObject.INSTANCE.isDemo())
			getDataViewById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("D");
		else {
			getDataViewById("main").EditorCollectionFindByName("Switch_Demo").SetCurrentValue("L");
			// Outside demo mode the switch stays at "L" and is read-only, so only a demo install
			// can change it.
			getDataViewById("main").EditorCollectionFindByName("Switch_Demo").setEditorReadOnly(true);
		}
		if (cMainObject.INSTANCE.isLicensed()) {
			switchDemo.setEnabled(false);
			SharedPreferences prfs = context.getSharedPreferences("licensedef", 0);
			String l = prfs.getString("LICENSE", "");
			getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(l);
		}
		// Refreshes control states now that the switch value and the license field are set.
		demoSwitchClickListener.onClick(null, null);
	}

	public fpGenericDataAction.IActionExecuteListener ActionExecuteListener = new fpGenericDataAction.IActionExecuteListener() {
		@Override
		public boolean executeAction(fpAction action) {
			// The switch has only a default branch, so every action falls through and
			// executeAction returns false.
			switch (action.getToolBarAction()) {
				default:
					break;
			}
			return false;
		}
	};

	/**
	 * These static accessors let the anonymous listeners reach this page's context; every context
	 * accessor here returns the same context field.
	 */
	public static Context getQuestionContext(aLicenseCli target) {
		return target.context;
	}

	public static Context getSuccessContext(aLicenseCli target) {
		return target.context;
	}

	public static Context getFailureContext(aLicenseCli target) {
		return target.context;
	}

	public static Context getHandlerContext(aLicenseCli target) {
		return target.context;
	}

	public static Context getDetailContext(aLicenseCli target) {
		return target.context;
	}

	public static Context getPreferencesContext(aLicenseCli target) {
		return target.context;
	}

	/**
	 * Returns the hosting activity; showLicenseValidity passes it to RestartApp.
	 */
	public static AppCompatActivity getActivityForm(aLicenseCli target) {
		return target.activityForm;
	}

	public static Context getAppContext(aLicenseCli target) {
		return target.context;
	}

	/**
	 * Demo mode: stores LICENSED=false, marks the app demo and unlicensed, and allows closing.
	 * Otherwise closing is blocked with an alert until the app is licensed; once it is,
	 * LICENSED=true is stored and demo is cleared.
	 */
	@Override
	public Boolean canClose() {
		if (pBasics.isEquals((String) getDataViewById("main").EditorCollectionFindByName("Switch_Demo").GetCurrentValue(), "D")) {
			SharedPreferences prfs = context.getSharedPreferences("licensedef", 0);
			SharedPreferences.Editor editor = prfs.edit();
			editor.putBoolean("LICENSED", false);
			// commit writes synchronously, so the flag is on disk before the page closes.
			editor.commit();
			cMainObject.INSTANCE.setDemo(true);
			cMainObject.INSTANCE.setLicensed(false);

			return true;
		} else {

			if (!cMainObject.INSTANCE.isLicensed()) {
				MessageDialogs.showAlert(new fpGatewayMessage(context), pEnum.MessageKind.Alert,  R.string.ParaPoderContinuar, "");
				return false;
			} else {
				SharedPreferences prfs = context.getSharedPreferences("licensedef", 0);
				SharedPreferences.Editor editor = prfs.edit();
				editor.putBoolean("LICENSED", true);
				editor.commit();
				cMainObject.INSTANCE.setDemo(false);

			}
			return true;
		}
	}

	@Override
	public void close() {
		// The base class closes first, then the page views are released. The null check makes a
		// second close call harmless.
		super.close();
		if ( pageContainer != null ) {
			pageContainer.removeAllViews();
			pageContainer.removeAllViewsInLayout();
			pageContainer = null;
		}
	}

	@Override
	public void createFields() {
		addEditor("main", pEnum.EditorKindEnum.Label, "Lbl_", null,
				50, 90, -1, -2,
				cCommon.getLanguageString(R.string.TextoLicenciar), null, true, "", 0);

		// *** SWITCH DEMO/LICENCIA ***
		addEditor("main", pEnum.EditorKindEnum.Switch, "Switch_Demo", null,
				50, 95, 200, 65,
				cCommon.getLanguageString(R.string.Tipo_de_licencia), null, false, "DM_DEMO", 0);

		addEditor("main", pEnum.EditorKindEnum.Edit, "Edit_Licencia", null,
				50, 100, 380, 65,
				cCommon.getLanguageString(R.string.Numero_de_licencia_), null, false, "", 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Edit_Hardware", null,
				50, 110, -1, -2,
				cCommon.getLanguageString(R.string.Clave_del_Equipo_), null, true, "", 0);
		addEditor("main", pEnum.EditorKindEnum.Edit, "Edit_Contraclave", null,
				50, 120, 300, 65,
				cCommon.getLanguageString(R.string.Clave_de_Registro_), null, false, "", 0);

		// *** BOTON ACEPTAR (ACTIVAR LICENCIA) ***
		addEditor("main", pEnum.EditorKindEnum.Button, "Btn_", null,
				50, 140, -2, 65,
				cCommon.getLanguageString(R.string.Activar), null, false, "", 0);

		// *** BOTON HISTORIAL ***
		addEditor("main", pEnum.EditorKindEnum.Button, "Btn_Historial", null,
				50, 140, -2, 65,
				cCommon.getLanguageString("Historial"), null, false, "", 0);

		addEditor("main", pEnum.EditorKindEnum.Label, "Label_Until", null,
				50, 141, -2, 35,
				"", null, false, "", 0);

		// Listeners are attached only after both buttons exist, because the lookups return the
		// editors just added.
		getDataViewById("main").EditorCollectionFindByName("Lbl_").setLabelClass("CENTER");
		// *** EVENTOS ***
		getDataViewById("main").EditorCollectionFindByName("Btn_").setOnControlClickListener(activateClickListener);
		getDataViewById("main").EditorCollectionFindByName("Btn_Historial").setOnControlClickListener(historyClickListener);

	}

	// Crea y configura la página desde fuera.
	public void instantiatePage(LinearLayout ll, int TitleRessource) {
		// pageContainer must be set before anything reads viewRoot, and the layout must contain
		// assistpagebody as a RelativeLayout for the cast.
		pageContainer = createPage(ll, TitleRessource);
		viewRoot = (RelativeLayout) pageContainer.findViewById(R.id.assistpagebody);
		setCardCaption(cCommon.getLanguageString(TitleRessource));
	}

	/**
	 * The page binds no data source and builds no actions, footer, filter bar or toolbar; all of
	 * its values are set in code.
	 */
	@Override
	public void createDataConnection() {
	}

	@Override
	public void createActions() {

	}

	@Override
	public void createFooterBar() {

	}

	/**
	 * Stays null unless a caller sets it; showLicenseValidity checks for null before calling it.
	 */
	public OnLicenseCompletedListener onLicenseCompletedListener = null;
	public void setOnLicenseCompletedListener(OnLicenseCompletedListener value) {
		onLicenseCompletedListener = value;
	}

	//public handlers
	public void FetchLicense(final String activationcode) {
		// Sends the FetchLicense operation with the trimmed license number, the hardware key, the
		// given activation code and LOGINCODE. The activation code also goes into the registration
		// key field, so the page shows the code being used.
		cJsonAction task = new cJsonAction();
		task.theContext = getContext();
		cJsonAction.cInfo info = task.new cInfo();
		info.operation = cJsonAction.LicenseOperation.FetchLicense;
		String licencia = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
		String hardwarekey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();
		final String key = activationcode;

		// Trimmed values are written back, so the fields show exactly what was sent; for example "
		// AB12 " is sent and shown as "AB12".
		if (licencia!=null) {
			licencia = licencia.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(licencia);
		}
		if (hardwarekey!=null) {
			hardwarekey = hardwarekey.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(hardwarekey);
		}

		getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").SetCurrentValue(key);

		info.license = licencia;
		info.hKey = hardwarekey;
		info.activation = activationcode;
		info.loginCode = LOGINCODE;
		// Final copies let the callback store the same trimmed values that were sent.
		final String finalLicencia = licencia;
		final String finalHardwarekey = hardwarekey;
		task.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
			@Override
			public void TaskCompleted(cJsonAction.cInfo Info, cJsonAction.ResultCode aResultCode, Object oJSonA) {
				// A null payload is checked before the result code, so any response without data
				// shows the invalid-code toast.
				if (oJSonA==null) {
					inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
					return;
				}
				switch (aResultCode) {
					case Successful:
						// Creamos el data:
						cStructs.Data data = (cStructs.Data) oJSonA;
						// Realizamos la desencriptación:
						String bodyString;
						try {
							// The returned activation code is decrypted and parsed. Its license
							// and hardware key must equal the request's exactly, or nothing is
							// stored.
							bodyString = new cCrypt().Decrypt(data.activationCode);
							cJsonAction.ParseActivationKey pk = cJsonAction.getActivation(bodyString);
							if (pk==null) {
								inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
								return;
							}
							if (!pBasics.isEquals(pk.license,Info.license) || !pBasics.isEquals(pk.hardwareKey,Info.hKey)) {
								inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
								return;
							}
							switch (cLicenseManager.getLicensePersistence(pk.license)) {
								case SAAS:
								case INICIAL:
									// SAAS and INICIAL only: an activation already recorded is
									// refused, with a message that depends on whether its end date
									// has passed. A new activation whose end date is already
									// before now is refused too. For example, an until value of
									// "2020-01-01 00:00:00" against a later clock gives compareTo
									// < 0.
									if (cLicenseManager.isAlreadyInserted(pk.license, pk.hardwareKey, pk.since, pk.until)) {
										if (cLicenseManager.convertToDateTime(pk.until).compareTo(new Date()) < 0)
											inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
										else {
											// Ya existe esa licencia
											inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
										}
										return;
									} else {
										if (cLicenseManager.convertToDateTime(pk.until).compareTo(new Date()) < 0) {
											// No existe esa licencia; pero la fecha ya pasó
											inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
											return;
										}
									}
									break;
								case EXPIRATION:
								default:
									// No es necesario hacer nada.
							}
						} catch (NoSuchAlgorithmException e1) {
							inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
							return;
						}

						// Success: LICENSED, LICENSE, HARDWAREID and KEY go to "licensedef" with a
						// synchronous commit. KEY is the activation code passed in, not the one
						// returned in this response.
						SharedPreferences prfs = getPreferencesContext(aLicenseCli.this).getSharedPreferences("licensedef", 0);
						SharedPreferences.Editor editor = prfs.edit();
						editor.putBoolean("LICENSED", true);
						editor.putString("LICENSE", finalLicencia);
						editor.putString("HARDWAREID", finalHardwarekey);
						editor.putString("KEY", key);
						editor.commit();

						cMainObject.INSTANCE.setDemo(false);
						cMainObject.INSTANCE.setLicensed(true);
						cLicenseManager.addActivationInfo(finalLicencia, finalHardwarekey, key);
						inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SELVORIX_ha_sido_licenciado_correctamente_));
						// addActivationInfo runs first, so showLicenseValidity sees the activation
						// just recorded.
						showLicenseValidity(key);
						break;
					case Error:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					case Timeout:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					case InvalidUsrPwd:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					case ErrorNoLicense:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					// Already-licensed and activation-limit errors share the "code already used"
					// message; every other failure shows the invalid-code message.
					case ErrorAlreadyLicensed:
					case ErrorLimitActivations:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
					default:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
				}
			}
		});
		task.execute(info);
	}

	/**
	 * Works without the server: the typed registration key is decrypted and parsed locally. Unlike
	 * the online path, there is no persistence-kind or date check.
	 */
	public void FetchLicenseOffLine(final String activationcode) {
		String licencia = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
		String hardwarekey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();
		final String key = activationcode;

		if (licencia!=null) {
			licencia = licencia.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(licencia);
		}
		if (hardwarekey!=null) {
			hardwarekey = hardwarekey.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(hardwarekey);
		}

		String bodyString;
		try {
			bodyString = new cCrypt().Decrypt(activationcode);
			cJsonAction.ParseActivationKey activation = cJsonAction.getActivation(bodyString);
			if (activation!=null) {
				// License numbers must be equal, but the hardware key field only has to start with
				// the activation's key. For example, field "987654321" matches activation key
				// "9876". If the key parses but does not match, the method returns with no toast
				// and no stored change.
				if (pBasics.isEquals(activation.license,licencia) && hardwarekey.startsWith(activation.hardwareKey)) {
					SharedPreferences prfs = context.getSharedPreferences("licensedef", 0);
					SharedPreferences.Editor editor = prfs.edit();
					editor.putBoolean("LICENSED", true);
					editor.putString("LICENSE", licencia);
					editor.putString("HARDWAREID", hardwarekey);
					editor.putString("KEY", key);
					editor.commit();
					cMainObject.INSTANCE.setDemo(false);
					cMainObject.INSTANCE.setLicensed(true);
					// Records the activation before showLicenseValidity reads the persistence
					// kind.
					cLicenseManager.addActivationInfo(licencia, hardwarekey, key);
					inoutToast.ShowInformationLongToast(cCommon.getLanguageString(R.string.SELVORIX_ha_sido_licenciado_correctamente_));
					showLicenseValidity(key);
				}
			} else {
				inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
			}
		} catch (NoSuchAlgorithmException e1) {
			inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		}
	}

	/**
	 * Both activation paths call this right after addActivationInfo. It shows when the new license
	 * ends, fires the Belgium callback, and restarts the app for server licenses.
	 */
	public void showLicenseValidity(String activation) {
		Date until = null;

		switch (cLicenseManager.getLicensePersistence()) {
			case INICIAL:
				// INICIAL licenses whose end date equals the sentinel tested in isPerpetualLicense
				// are reported as permanent; all others show their end date.
				if (isPerpetualLicense(activation)) {
					String message = cCommon.getLanguageString("La licencia estará activa permanentemente.");
					cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information, message, "");
				} else {
					until = getLicenseUntilDate(activation);
					String message = cCommon.getLanguageString("La licencia estará activa hasta el")+" "+until.toLocaleString();
					cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information, message, "");
				}
				break;
			case SAAS:
			case EXPIRATION:
				until = getLicenseUntilDate(activation);
				String message = cCommon.getLanguageString("La licencia estará activa hasta el")+" "+until.toLocaleString();
				cCommon.ShowAbstractMessage(context, pEnum.MessageKind.Information, message, "");
				break;
			// For any other persistence kind no validity message is shown, but the steps below
			// still run.
			default:
				break;
		}

		if (cCommon.IsRegionBelgica()) {
			if (this.onLicenseCompletedListener != null) {
				this.onLicenseCompletedListener.onLicensedOnBelgiumRegion(this);
			}
		}


		if (cLicenseManager.getLicenseKind() == cLicenseManager.LicenseKind.SERVER) {
			// For server licenses the app restarts only after the user dismisses this message. The
			// application context must be a cMain.
			pMessage.ShowMessage(context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.El_programa_se_reiniciara), pEnum.MessageKind.Information, new pMessage.OnMessageCallback(){
				@Override
				public void MessageCallback() {
					((cMain)getAppContext(aLicenseCli.this).getApplicationContext()).RestartApp(getActivityForm(aLicenseCli.this));
				}
			});
		}
	}

	/**
	 * Trims and writes back both fields, then accepts only the four Android license kinds and a
	 * brand that cJsonAction approves. Accepted licenses go online through PreFetchLicense when
	 * connected, or offline with the typed registration key; anything else gets the invalid-code
	 * toast.
	 */
	public void InitiateLicensingProcess() {
		String licencia = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
		String hardwarekey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

		if (licencia!=null) {
			licencia = licencia.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(licencia);
		}
		if (hardwarekey!=null) {
			hardwarekey = hardwarekey.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(hardwarekey);
		}

		cJsonAction.LicenseKind licenseKind = cJsonAction.getLicenseKind(licencia);

		switch (licenseKind) {
			case AndroidCli:
			case AndroidOne:
			case AndroidServer:
			case AndroidPro:
				if (cJsonAction.isBrandSuitable(cJsonAction.getLicenseBrand(licencia))) {
					if (IsConnected)
						PreFetchLicense();
					else
						FetchLicenseOffLine((String)getDataViewById("main").EditorCollectionFindByName("Edit_Contraclave").GetCurrentValue());
				} else
					inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
				break;
			default:
				inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
		}
	}

	/**
	 * First step of online activation. It sends the license number, hardware key and LOGINCODE
	 * without an activation code, and the server answers with an encrypted activation code.
	 */
	public void PreFetchLicense() {
		cJsonAction task = new cJsonAction();
		task.theContext = getContext();
		cJsonAction.cInfo info = task.new cInfo();
		info.operation = cJsonAction.LicenseOperation.PrefetchLicense;
		String licencia = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").GetCurrentValue();
		String hardwarekey = (String)getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").GetCurrentValue();

		if (licencia!=null) {
			licencia = licencia.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Licencia").SetCurrentValue(licencia);
		}
		if (hardwarekey!=null) {
			hardwarekey = hardwarekey.trim();
			getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(hardwarekey);
		}

		info.license = licencia;
		info.hKey = hardwarekey;
		info.loginCode = LOGINCODE;
		task.setOnTaskCompleted(new cJsonAction.OnTaskCompleted() {
			@Override
			public void TaskCompleted(cJsonAction.cInfo Info, cJsonAction.ResultCode aResultCode, Object oJSonA) {
				cStructs.Data data;
				if (oJSonA==null) {
					inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
					return;
				}
				switch (aResultCode) {
					case Successful:
						// Creamos el data:
						data = (cStructs.Data)oJSonA;
						// Realizamos la desencriptación:
						String bodyString;
						try {
							// The prefetched code passes the same match and date checks as in
							// FetchLicense before FetchLicense is called, so they run once on each
							// response.
							bodyString = new cCrypt().Decrypt(data.activationCode);
							cJsonAction.ParseActivationKey activation = cJsonAction.getActivation(bodyString);
							if (activation!=null) {
								if (pBasics.isEquals(activation.license,Info.license) && pBasics.isEquals(activation.hardwareKey,Info.hKey)) {
									switch (cLicenseManager.getLicensePersistence(activation.license)) {
										case SAAS:
										case INICIAL:
											if (cLicenseManager.isAlreadyInserted(activation.license, activation.hardwareKey, activation.since, activation.until)) {
												if (cLicenseManager.convertToDateTime(activation.until).compareTo(new Date()) < 0)
													inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Contacte con su distribuidor."));
												else {
													// Ya existe esa licencia
													inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones pendientes."));
												}
												return;
											} else {
												if (cLicenseManager.convertToDateTime(activation.until).compareTo(new Date()) < 0) {
													// No existe esa licencia; pero la fecha ya pasó
													inoutToast.ShowWarningLongToast(cCommon.getLanguageString("No hay activaciones para la fecha actual. Compruebe que la fecha de sus sistema es correcta o contacte con su distribuidor."));
													return;
												}
											}
											break;
										case EXPIRATION:
										default:
											// No es necesario hacer nada.
									}
									// Passes the still-encrypted code on, and that code becomes
									// the stored KEY.
									FetchLicense(data.activationCode);
								} else {
									inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.No_coinciden_los_tipos_de_licencia__Intentelo_de_nuevo_));
								}
							} else {
								inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
							}
						} catch (NoSuchAlgorithmException e1) {
							inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						}
						break;
					case Error:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					case Timeout:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					case InvalidUsrPwd:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					case ErrorNoLicense:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
						break;
					// Same result-code mapping as FetchLicense: reuse and limit errors share one
					// message, and everything else is reported as an invalid code.
					case ErrorAlreadyLicensed:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
					case ErrorLimitActivations:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_ya_utilizado__Por_favor__contacte_con_su_distribuidor_));
						break;
					default:
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Codigo_de_licencia_invalido__Por_favor__revise_que_el_codigo_sea_correcto_));
				}
			}
		});
		task.execute(info);
	}

	/**
	 * True only when the decrypted end date equals this exact string. A parse failure, a null
	 * result or a crypto exception all give false.
	 */
	public final boolean isPerpetualLicense(String activation) {
		try {
			String bodyString = new cCrypt().Decrypt(activation);
			cJsonAction.ParseActivationKey activationKey = cJsonAction.getActivation(bodyString);
			if (activationKey!=null) {
				if (pBasics.isEquals(activationKey.until, "2999-12-31 23:59:59")) {
					return true;
				}
			}
		} catch (NoSuchAlgorithmException e) {}
		return false;
	}

	/**
	 * Decrypts the activation and converts its end date. If the crypto algorithm is missing, the
	 * fixed 1900-01-01 date is returned instead.
	 */
	public final Date getLicenseUntilDate(String activation) {
		try {
			String bodyString = new cCrypt().Decrypt(activation);
			cJsonAction.ParseActivationKey activationkey = cJsonAction.getActivation(bodyString);
			return cLicenseManager.convertToDateTime(activationkey.until);
		} catch (NoSuchAlgorithmException e) {}
		return cLicenseManager.convertToDateTime("1900-01-01 00:00:00");
	}

	@Override
	public void createFilterBar() {
	}

	@Override
	public void createToolBar() {
	}

	@Override
	@SuppressLint("NewApi")
	public void viewInitialized() {
		// Order matters: editors exist by now, setupDemoSwitch sets the switch and license field,
		// then the hardware key is filled, then the server probe starts.
		CreateValores();
		setupDemoSwitch();
		String deviceKey = "";
		pUniqueID id = new pUniqueID(this.getContext());

		id.getDeviceUuid();
		// The hardware key joins the decimal absolute values of the UUID's two halves; for example
		// halves -5 and 42 give "542". Math.abs leaves Long.MIN_VALUE negative, so that one value
		// would keep its minus sign.
		deviceKey = String.format("%s%s",
				Math.abs(id.getDeviceUuid().getMostSignificantBits()),
				Math.abs(id.getDeviceUuid().getLeastSignificantBits())
		);

		getDataViewById("main").EditorCollectionFindByName("Edit_Hardware").SetCurrentValue(deviceKey);
		// The hardware key is also placed on the clipboard under the label "Hardware KEY".
		android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activityForm.getSystemService(Context.CLIPBOARD_SERVICE);
		android.content.ClipData clip = android.content.ClipData.newPlainText("Hardware KEY",deviceKey);
		clipboard.setPrimaryClip(clip);

		cJsonIdentity task = new cJsonIdentity();
		task.theContext = getContext();
		cJsonIdentity.cInfo info = task.new cInfo();
		// A successful probe stores the login code and sets IsConnected; any other result clears
		// both. Either way the control states are refreshed, because the registration key field
		// depends on IsConnected.
		task.setOnTaskCompleted(new cJsonIdentity.OnTaskCompleted() {
			@Override
			public void TaskCompleted(cJsonIdentity.cInfo Info, cJsonIdentity.ResultCode aResultCode, Object oJSonA) {
				switch (aResultCode) {
					case Successful:
						cStructs.Data dataTokenValidation = (cStructs.Data)oJSonA;
						LOGINCODE = dataTokenValidation.loginCode;
						inoutToast.ShowServerLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_accesible));
						IsConnected = true;
						break;
					default:
						LOGINCODE = "";
						inoutToast.ShowWarningLongToast(cCommon.getLanguageString(R.string.Servidor_de_licencias_inaccesible));
						IsConnected = false;
				}
				demoSwitchClickListener.onClick(null, null);
			}
		});
		task.execute(info);

	}

	/**
	 * Empty; viewInitialized calls it before setupDemoSwitch.
	 */
	public void CreateValores(){

	}
}
